/*
 * Immutable year option whose value is fixed by the constructor.
 */
package com.dalnelio.me.model;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：SelectYearModel<br>
 * 类型：POJO（年份选择项，0 表示全部年份）<br>
 */
public class SelectYearModel {

	private int Value;

	public SelectYearModel(int year){
		this.Value = year;
	}

	public int getValue() {
		return Value;
	}

	/**
	 * For example, 2020 gives "2020年" and 0 gives "全部".
	 */
	public String getText() {
		return Value == 0 ? "全部" : Value + "年";
	}

}
