/*
 * Holds per-friend expense figures split into two sides, gifts and with. Each side has a money
 * total, a count and an id, and the friend's name, type and type name sit alongside them.
 */
package com.dalnelio.me.model;

import java.io.Serializable;

public class ExpensesStatsModel implements Serializable{

	/** 版本号 */
	private static final long serialVersionUID = 872620510394347910L;
	
	private String friendName;
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	
	/**
	 * Money is float and counts are int, so a side with no entries reads 0 and 0 until set, and
	 * its id stays null.
	 */
	private float giftsMoney;
	public float getGiftsMoney() {
		return giftsMoney;
	}
	public void setGiftsMoney(float giftsMoney) {
		this.giftsMoney = giftsMoney;
	}
	
	private int giftsCount;
	public int getGiftsCount() {
		return giftsCount;
	}
	public void setGiftsCount(int giftsCount) {
		this.giftsCount = giftsCount;
	}

	private String giftsId;
	public String getGiftsId() {
		return giftsId;
	}
	public void setGiftsId(String giftsId) {
		this.giftsId = giftsId;
	}
	
	private float withMoney;
	public float getWithMoney() {
		return withMoney;
	}
	public void setWithMoney(float withMoney) {
		this.withMoney = withMoney;
	}
	
	private int withCount;
	public int getWithCount() {
		return withCount;
	}
	public void setWithCount(int withCount) {
		this.withCount = withCount;
	}
	
	private String withId;
	public String getWithId() {
		return withId;
	}
	public void setWithId(String withId) {
		this.withId = withId;
	}
	
	/**
	 * No constructor or parse method is declared, so instances come from the default constructor
	 * and are filled through the setters.
	 */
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
