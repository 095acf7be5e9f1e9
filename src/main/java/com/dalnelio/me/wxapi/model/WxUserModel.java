/*
 * Serializable holder of three strings with a getter and a setter each; nothing is checked or
 * converted, and a field stays null until set. The fixed serialVersionUID of 1 lets stored
 * instances be read back after later changes to the class.
 */
package com.dalnelio.me.wxapi.model;

import java.io.Serializable;

/**
 * 微信用户信息（userinfo 的 nickname、headimgurl、unionid），随 "wx_user_info" 广播传给登录/绑定页。
 */
public class WxUserModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nickname;
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	private String headimgurl;
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	private String unionid;
	public String getUnionid() {
		return unionid;
	}
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

}
