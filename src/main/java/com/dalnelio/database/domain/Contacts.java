/*
 * Maps one address-book friend to table T_Contacts, holding the name, its pinyin forms, a group id
 * and group name, and a UserId. FriendName is the primary key and is not generated, so the caller
 * supplies it, and two friends saved with the same name share one key and so one row.
 */
package com.dalnelio.database.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "T_Contacts")
public class Contacts implements Serializable {

	/**
	 * Changing this id makes earlier serialized contacts fail to deserialize.
	 */
	private static final long serialVersionUID = -1879770696761578901L;

	/*好友名称*/
	@Id
	@NoAutoIncrement
	@Column(column = "FriendName")
	private String FriendName;
	
	/*好友名称拼音*/
	@Column(column = "FriendPinyin")
	private String FriendPinyin;
	
	/*好友名称拼音缩写*/
	@Column(column = "Abbreviation")
	private String Abbreviation;
	
	/*好友名称拼音首字母*/
	@Column(column = "Letters")
	public String Letters;
	
	/*分组Id*/
	@Column(column = "FriendType")
	private String FriendType;
	
	/*通讯录分组名称*/
	@Column(column = "TypeName")
	private String TypeName;
	
	/*用户账号*/
	@Column(column = "UserId")
	public String UserId;
	
	public String getFriendName() {
		return FriendName;
	}

	public void setFriendName(String friendName) {
		this.FriendName = friendName;
	}
	
	public String getFriendPinyin() {
		return FriendPinyin;
	}
	
	public void setFriendPinyin(String friendPinyin) {
		this.FriendPinyin = friendPinyin;
	}
	
	public String getAbbreviation() {
		return Abbreviation;
	}
	
	public void setAbbreviation(String abbreviation) {
		this.Abbreviation = abbreviation;
	}

	public String getFriendType() {
		return FriendType;
	}

	public void setFriendType(String friendType) {
		this.FriendType = friendType;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		this.TypeName = typeName;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	/**
	 * Replaces a null Letters with "" and stores it, so callers comparing or sorting on initials
	 * never get null; code that reads the public Letters field directly skips this guard.
	 */
	public String getLetters() {
		if (Letters == null)
			Letters = "";
		return Letters;
	}

	/**
	 * Accepts null; the next getLetters call turns it into "".
	 */
	public void setLetters(String letters) {
		this.Letters = letters;
	}

}
