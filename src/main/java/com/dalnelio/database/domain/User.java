/*
 * Holds one row of T_User keyed by a caller-assigned UserId, alongside a mobile number, a password
 * string, a nickname, string timestamps and an integer RecordStatus.
 */
package com.dalnelio.database.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 用户登陆帐号类
 */
@Table(name = "T_User")
public class User implements Serializable {

	/**
	 * Fixed serial version id; changing it makes earlier serialized users fail to deserialize.
	 */
	private static final long serialVersionUID = -181989673956625279L;

	/**
	 * Being the Id and not auto-incremented, UserId must be filled in before the row is saved.
	 */
	@Id
	@NoAutoIncrement
	@Column(column="UserId")
	private String UserId;
	
	@Column(column="Mobile")
	private String Mobile;
	
	/**
	 * Stored exactly as passed to setUserPwd; this class applies no transformation to it.
	 */
	@Column(column="UserPwd")
	private String UserPwd;
	
	@Column(column="NickName")
	private String NickName;
	
	@Column(column="CreateTime")
	private String CreateTime;
	
	/**
	 * Defaults to 0 until set.
	 */
	@Column(column="RecordStatus")
	private int RecordStatus;
	
	@Column(column="ModifyTime")
	private String ModifyTime;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}
	
	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		this.Mobile = mobile;
	}
	
	public String getUserPwd() {
		return UserPwd;
	}

	public void setUserPwd(String pwd) {
		this.UserPwd = pwd;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		this.NickName = nickName;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	public int getRecordStatus() {
		return RecordStatus;
	}

	public void setRecordStatus(int recordStatus) {
		this.RecordStatus = recordStatus;
	}

	public String getModifyTime() {
		return ModifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.ModifyTime = modifyTime;
	}

}
