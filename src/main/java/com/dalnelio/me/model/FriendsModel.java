package com.dalnelio.me.model;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：FriendsModel<br>
 * 类型：POJO（亲友查询结果，与 ContactsModel 同形）<br>
 */
public class FriendsModel extends ContactsModel {

	/** 版本号 */
	private static final long serialVersionUID = 1L;

}
