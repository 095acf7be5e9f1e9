package com.dalnelio.me.model;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：FriendTypeModel<br>
 * 类型：POJO（亲友类型，与 RemindTypeModel 同形：TypeId、TypeName）<br>
 */
public class FriendTypeModel extends RemindTypeModel {

	/** 版本号 */
	private static final long serialVersionUID = 1L;

}
