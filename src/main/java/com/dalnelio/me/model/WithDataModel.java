/*
 * Holds one with record, parsed from JSON by parse: its id, friend name and type, project type and
 * name, money, date, remark and creation time. CalendarDataModel turns it into a calendar entry,
 * taking Id as the entry id, FriendName as the title and Money as the formatted remark.
 */
package com.dalnelio.me.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Date;

public class WithDataModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 484232592628234482L;

	private String Id;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}

	private String FriendName;
	public String getFriendName() {
		return FriendName;
	}
	public void setFriendName(String friendName) {
		FriendName = friendName;
	}
	
	private String FriendType;
	public String getFriendType() {
		return FriendType;
	}
	public void setFriendType(String friendType) {
		FriendType = friendType;
	}
	
	private String TypeName;
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	
	private String ProjectType;
	public String getProjectType() {
		return ProjectType;
	}
	public void setProjectType(String projectType) {
		ProjectType = projectType;
	}

	private String ProjectName;
	public String getProjectName() {
		return ProjectName;
	}
	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}
	
	/**
	 * Stored as float; CalendarDataModel prints it with two decimals, so 99.999f shows as
	 * "100.00".
	 */
	private float Money;
	public float getMoney() { 
		return Money;
	}
	public void setMoney(float money) {
		Money = money;
	}
	
	/**
	 * WithDate and CreateTime are independent Dates; neither is set from the other.
	 */
	private Date WithDate;
	public Date getWithDate() {
		return WithDate;
	}
	public void setWithDate(Date withDate) {
		WithDate = withDate;
	}
	
	private String Remark;
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	
	private Date CreateTime;
	public Date getCreateTime() {
		return CreateTime;  
	}
	public void setCreateTime(Date createTime) {
		CreateTime = createTime;
	}
	
	/**
	 * JSON解析
	 * @param json
	 * @return
	 */
	public static WithDataModel parse(String json){
		try {
			return JSON.parseObject(json, WithDataModel.class);
		} catch (Exception e) {
			// Any parse exception becomes null, and CalendarDataModel's constructor would then
			// throw NullPointerException if handed that result.
			return null;
		}
	}
}
