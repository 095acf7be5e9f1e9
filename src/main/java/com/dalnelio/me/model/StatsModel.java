/*
 * Serializable statistics row that holds a name, an int count, a float money total and an int
 * colour, each with a plain getter and setter that do no validation.
 */
package com.dalnelio.me.model;

import java.io.Serializable;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：StatsModel<br>
 * 类型：POJO（统计项：名称、笔数、金额；Color 只在客户端画图时用）<br>
 */
public class StatsModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 1L;

	private String TableName;
	public String getTableName() {
		return TableName;
	}
	public void setTableName(String tableName) {
		TableName = tableName;
	}

	private int TotalCount;
	public int getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	private float TotalMoney;
	public float getTotalMoney() {
		return TotalMoney;
	}
	public void setTotalMoney(float totalMoney) {
		TotalMoney = totalMoney;
	}

	/**
	 * Stored as a plain int, with no conversion or range check.
	 */
	private int Color;
	public int getColor() {
		return Color;
	}
	public void setColor(int color) {
		Color = color;
	}

}
