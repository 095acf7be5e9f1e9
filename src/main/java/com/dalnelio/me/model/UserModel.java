/*
 * Serializable user record holding identity, contact and token strings, plus an open id and a code
 * for each of three platforms. A static parse method builds one from JSON through fastjson. Every
 * field is a String with a plain getter and setter, so a partial JSON object leaves the missing
 * fields null.
 */
package com.dalnelio.me.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：UserModel<br>
 * 类型：POJO（登录用户；UserId、Mobile、NickName 同 database.domain.User，Token 随请求头 Hn-Token 发回）<br>
 */
public class UserModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 1L;

	private String UserId;
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}

	private String Mobile;
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	private String NickName;
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}

	/**
	 * Stored exactly as given; nothing here checks or expires it.
	 */
	private String Token;
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}

	private String Email;
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}

	private String Avatar;
	public String getAvatar() {
		return Avatar;
	}
	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	private String WxOpenId;
	public String getWxOpenId() {
		return WxOpenId;
	}
	public void setWxOpenId(String wxOpenId) {
		WxOpenId = wxOpenId;
	}

	/**
	 * Each platform has an open id and a code field next to each other, and all of these are
	 * independent, so they may be set in any combination.
	 */
	private String WxCode;
	public String getWxCode() {
		return WxCode;
	}
	public void setWxCode(String wxCode) {
		WxCode = wxCode;
	}

	private String SinaOpenId;
	public String getSinaOpenId() {
		return SinaOpenId;
	}
	public void setSinaOpenId(String sinaOpenId) {
		SinaOpenId = sinaOpenId;
	}

	private String SinaCode;
	public String getSinaCode() {
		return SinaCode;
	}
	public void setSinaCode(String sinaCode) {
		SinaCode = sinaCode;
	}

	private String QQOpenId;
	public String getQQOpenId() {
		return QQOpenId;
	}
	public void setQQOpenId(String qqOpenId) {
		QQOpenId = qqOpenId;
	}

	private String QQ;
	public String getQQ() {
		return QQ;
	}
	public void setQQ(String qq) {
		QQ = qq;
	}

	/**
	 * JSON解析
	 * @param json
	 * @return
	 */
	public static UserModel parse(String json){
		// If fastjson throws for any reason, this returns null instead of throwing, so a null
		// result can mean malformed input or a failed mapping.
		try {
			return JSON.parseObject(json, UserModel.class);
		} catch (Exception e) {
			return null;
		}
	}

}
