/*
 * Carries four values, each with a getter and setter: OpenId, Avatar, NickName and an
 * EnumAuthLogin login type. The fields keep their capitalised names, and setters assign them
 * without this because the parameter names are lower case.
 */
package com.dalnelio.me.model;

import com.dalnelio.me.common.SysEnums;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：AuthLoginModel<br>
 * 类型：POJO（第三方登录/绑定的结果）<br>
 */
public class AuthLoginModel {

	private String OpenId;
	public String getOpenId() {
		return OpenId;
	}
	public void setOpenId(String openId) {
		OpenId = openId;
	}

	private String Avatar;
	public String getAvatar() {
		return Avatar;
	}
	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	private String NickName;
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}

	private SysEnums.EnumAuthLogin AuthLoginType;
	public SysEnums.EnumAuthLogin getAuthLoginType() {
		return AuthLoginType;
	}
	public void setAuthLoginType(SysEnums.EnumAuthLogin authLoginType) {
		AuthLoginType = authLoginType;
	}

}
