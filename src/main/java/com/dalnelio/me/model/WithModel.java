/*
 * Groups with records by year, as a year label, total count, total money and the list of
 * WithDataModel entries, built directly or parsed from JSON.
 */
package com.dalnelio.me.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：WithModel<br>
 * 类型：POJO<br>
 */
public class WithModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = -3258276695310295998L;

	/**
	 * Leaves every field at its default, so ListData is null until set.
	 */
	public WithModel(){}
	public WithModel(String year,int totalCount,float totalMoney,List<WithDataModel> listData){
		// A null list is replaced by an empty ArrayList, so getListData on an instance built here
		// returns a list unless setListData later stores null. The totals are taken as given and
		// not checked against the list.
		listData = listData == null ? new ArrayList<WithDataModel>() :listData;
		this.Year = year;
		this.TotalCount = totalCount;
		this.TotalMoney = totalMoney;
		this.ListData = listData;
	}
	
	private String Year;
	public String getYear() {
		return Year;
	}
	public void setYear(String year) {
		Year = year;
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

	private List<WithDataModel> ListData;
	public List<WithDataModel> getListData() {
		return ListData;
	}
	public void setListData(List<WithDataModel> listData) {
		ListData = listData;
	}
	
	/**
	 * JSON解析
	 * @param json
	 * @return
	 */
	public static WithModel parse(String json){
		try {
			return JSON.parseObject(json, WithModel.class);
		} catch (Exception e) {
			return null;
		}
	}
	
}
