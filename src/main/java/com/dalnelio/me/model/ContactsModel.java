/*
 * Carries one contact, with user id, friend name, friend type, type name and a letters field,
 * either copied from a Contacts record or filled through setters.
 */
package com.dalnelio.me.model;

import com.dalnelio.database.domain.Contacts;

import java.io.Serializable;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：ContactsModel<br>
 * 类型：POJO<br>
 */
public class ContactsModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 7472480062527790919L;

	/**
	 * Needed because the copying constructor removes Java's implicit no-argument one.
	 */
	public ContactsModel(){}
	/**
	 * Copies four fields from the Contacts record; letters is not among them and stays null until
	 * setLetters is called. A null contacts argument throws NullPointerException.
	 */
	public ContactsModel(Contacts contacts){
		this.userId = contacts.getUserId();
		this.friendName = contacts.getFriendName();
		this.friendType = contacts.getFriendType();
		this.typeName = contacts.getTypeName();
	}
	
	private String userId;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	private String friendName;
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	
	private String letters;
	public String getLetters() {
		return letters;
	}
	public void setLetters(String letters) {
		this.letters = letters;
	}

	private String friendType;
	public String getFriendType() {
		return friendType;
	}
	public void setFriendType(String friendType) {
		this.friendType = friendType;
	}
	
	private String typeName;
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
}
