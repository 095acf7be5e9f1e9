/*
 * Holds note totals for two sides, gifts and with, each as a count and a float money sum, plus a
 * free-text remark.
 */
package com.dalnelio.me.model;

import java.io.Serializable;

public class NoteStatsModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = -9025653969384862550L;

	/**
	 * No constructor or parse helper is declared, so counts and sums start at 0 and the remark at
	 * null until their setters run.
	 */
	private int giftsNumber;
	public int getGiftsNumber() {
		return giftsNumber;
	}
	public void setGiftsNumber(int giftsNumber) {
		this.giftsNumber = giftsNumber;
	}

	private float giftsMoney;
	public float getGiftsMoney() {
		return giftsMoney;
	}
	public void setGiftsMoney(float giftsMoney) {
		this.giftsMoney = giftsMoney;
	}

	private int withNumber;
	public int getWithNumber() {
		return withNumber;
	}
	public void setWithNumber(int withNumber) {
		this.withNumber = withNumber;
	}
	
	private float withMoney;
	public float getWithMoney() {
		return withMoney;
	}
	public void setWithMoney(float withMoney) {
		this.withMoney = withMoney;
	}

	private String remark;
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
