/*
 * One display row built on WithDataModel, which is either a year summary or a single record, as
 * told by DataType. The no-argument and copying constructors set DataType to 1. The three-argument
 * constructor sets it to 0 and fills in only the year and the totals.
 */
package com.dalnelio.me.model;

import java.text.SimpleDateFormat;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：WithExModel<br>
 * 类型：POJO（随礼列表的一行：DataType 0 为年份合计行，1 为随礼记录行）<br>
 */
public class WithExModel extends WithDataModel {

	/** 版本号 */
	private static final long serialVersionUID = 1L;

	public WithExModel(){
		this.DataType = 1;
	}
	/** 年份合计行 */
	public WithExModel(String year,int totalCount,float totalMoney){
		this.DataType = 0;
		this.Year = year;
		this.TotalCount = totalCount;
		this.TotalMoney = totalMoney;
	}
	/** 随礼记录行 */
	public WithExModel(WithDataModel with){
		// Copies each inherited field through its accessor, so a field added to WithDataModel is
		// not carried over unless it is also copied here.
		this.DataType = 1;
		setId(with.getId());
		setFriendName(with.getFriendName());
		setFriendType(with.getFriendType());
		setTypeName(with.getTypeName());
		setProjectType(with.getProjectType());
		setProjectName(with.getProjectName());
		setMoney(with.getMoney());
		setWithDate(with.getWithDate());
		setRemark(with.getRemark());
		setCreateTime(with.getCreateTime());
	}

	private int DataType;
	public int getDataType() {
		return DataType;
	}

	private String Year;
	public String getYear() {
		return Year;
	}

	private int TotalCount;
	public int getTotalCount() {
		return TotalCount;
	}

	private float TotalMoney;
	public float getTotalMoney() {
		return TotalMoney;
	}

	/**
	 * A null date gives an empty string. Otherwise a March date gives "03月", and getDay gives "07"
	 * for the 7th.
	 */
	public String getMonth() {
		return getWithDate() == null ? "" : new SimpleDateFormat("MM月").format(getWithDate());
	}

	public String getDay() {
		return getWithDate() == null ? "" : new SimpleDateFormat("dd").format(getWithDate());
	}

}
