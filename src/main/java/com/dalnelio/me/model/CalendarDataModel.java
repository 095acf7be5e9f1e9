/*
 * Flattens two kinds of calendar entry, a Remind and a WithDataModel, into one shape of id, type
 * tag, title, remark and source object. Both kinds are then read through the same getters, with
 * getDataType telling them apart and getDataExtend returning the original object for a cast.
 */
package com.dalnelio.me.model;

import com.dalnelio.database.domain.Remind;
import com.dalnelio.me.common.SysEnums;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.MessageFormat;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：CalendarDataModel<br>
 * 类型：POJO<br>
 */
public class CalendarDataModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 6974383186870660187L;

	/**
	 * Formats money with exactly two decimals and no grouping; field initializers run before any
	 * constructor body, so the WithDataModel constructor can use it.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	public CalendarDataModel(){}
	/**
	 * Maps a Remind: its id, content and remind time become dataId, dataTitle and dataRemark. A
	 * null remind throws NullPointerException.
	 */
	public CalendarDataModel(Remind remind){
		this.dataId = remind.getRemindId();
		this.dataTitle = remind.getContent();
		this.dataType = SysEnums.EnumCalendarDataType.Remind;
		this.dataRemark = remind.getRemindTime();
		this.dataExtend = remind;
	}
	public CalendarDataModel(WithDataModel withData){
		this.dataId = withData.getId();
		this.dataTitle = withData.getFriendName();
		this.dataType = SysEnums.EnumCalendarDataType.With;
		// Example: money 1200.5f formats to "1200.50", giving the remark "￥1200.50"; MessageFormat
		// inserts the already formatted String unchanged.
		this.dataRemark = MessageFormat.format("￥{0}", df.format(withData.getMoney()));
		this.dataExtend = withData;
	}
	
	private String dataId;
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	private SysEnums.EnumCalendarDataType dataType;
	public SysEnums.EnumCalendarDataType getDataType() {
		return dataType;
	}
	public void setDataType(SysEnums.EnumCalendarDataType dataType) {
		this.dataType = dataType;
	}

	private String dataTitle;
	public String getDataTitle() {
		return dataTitle;
	}
	public void setDataTitle(String dataTitle) {
		this.dataTitle = dataTitle;
	}

	private String dataRemark;
	public String getDataRemark() {
		return dataRemark;
	}
	public void setDataRemark(String dataRemark) {
		this.dataRemark = dataRemark;
	}
	
	private Object dataExtend;
	public Object getDataExtend() {
		return dataExtend;
	}
	public void setDataExtend(Object dataExtend) {
		this.dataExtend = dataExtend;
	}

}
