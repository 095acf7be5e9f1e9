/*
 * Summarizes one friend's records as a total count and total money, tagged with the friend's type
 * code and type name.
 */
package com.dalnelio.me.model;

import java.io.Serializable;

/**
 * 個人禮記 with<br>
 * -----------------------<br>
 * 類名：FriendStatsModel<br>
 * 類型：POJO<br>
 */
public class FriendStatsModel implements Serializable {

	/** 版本號 */
	private static final long serialVersionUID = -7148287313813120456L;

	private String friendName;
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	
	private int totalCount;
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	/**
	 * The total is stored as float, which cannot hold most cent values exactly; for example, 0.1f
	 * is slightly above 0.1.
	 */
	private float totalMoney;
	public float getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(float totalMoney) {
		this.totalMoney = totalMoney;
	}
	
	/**
	 * friendType and typeName are separate fields, so nothing here keeps a code and its display
	 * name in step.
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
