/*
 * Maps one reminder row of T_Remind with xUtils annotations. RemindId is the primary key and is
 * marked NoAutoIncrement, so it must be set before saving. The row holds a UserId, a type id with
 * a type name, the content, date and time as strings, a lunar calendar string, two boolean flags,
 * integer repeat and remind modes, string timestamps and an integer RecordStatus.
 */
package com.dalnelio.database.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "T_Remind")
public class Remind implements Serializable {

	/**
	 * Fixed serial version id; changing it stops earlier serialized reminders from deserializing.
	 */
	private static final long serialVersionUID = -5492082926333534008L;

	/**
	 * Caller-assigned key; saving two reminders with the same id targets a single row.
	 */
	@Id
	@NoAutoIncrement
	@Column(column = "RemindId")
	private String RemindId;
	
	@Column(column = "UserId")
	private String UserId;
	
	/**
	 * The type id and TypeName are separate columns, so changing one here does not update the
	 * other.
	 */
	@Column(column = "TypeId")
	private String TypeId;
	
	@Column(column = "TypeName")
	private String TypeName;
	
	@Column(column = "Content")
	private String Content;
	
	/* 提醒日期 */
	@Column(column = "RemindDate")
	private String RemindDate;
	
	@Column(column = "LunarCalendar")
	private String LunarCalendar;
	
	/**
	 * Primitive boolean, so a new reminder reads false until setIsRemind is called; its getter is
	 * named getIsRemind.
	 */
	@Column(column = "IsRemind")
	private boolean IsRemind;
	
	/*重复类型*/
	@Column(column = "RepeatMode")
	private int RepeatMode;
	
	/**
	 * Integer code with no range check in this class, like RepeatMode; callers must agree on its
	 * values.
	 */
	@Column(column = "RemindMode")
	private int RemindMode;
	
	/* 提醒时间 */
	@Column(column = "RemindTime")
	private String RemindTime;
	
	/* 是否已过期 */
	@Column(column = "IsExpire")
	private boolean IsExpire;
	
	@Column(column = "CreateTime")
	private String CreateTime;
	
	/**
	 * Starts at 0 on a new object, as do RepeatMode and RemindMode.
	 */
	@Column(column = "RecordStatus")
	private int RecordStatus;
	
	@Column(column = "ModifyTime")
	private String ModifyTime;
	
	public String getRemindId() {
		return RemindId;
	}

	public void setRemindId(String remindId) {
		this.RemindId = remindId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getTypeId() {
		return TypeId;
	}

	public void setTypeId(String typeId) {
		this.TypeId = typeId;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		this.TypeName = typeName;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getRemindDate() {
		return RemindDate;
	}

	public void setRemindDate(String remindDate) {
		this.RemindDate = remindDate;
	}

	public String getLunarCalendar() {
		return LunarCalendar;
	}

	public void setLunarCalendar(String lunarCalendar) {
		this.LunarCalendar = lunarCalendar;
	}

	public boolean getIsRemind() {
		return IsRemind;
	}

	public void setIsRemind(boolean isRemind) {
		this.IsRemind = isRemind;
	}
	
	public int getRepeatMode() {
		return RepeatMode;
	}

	public void setRepeatMode(int repeatMode) {
		this.RepeatMode = repeatMode;
	}
	
	public int getRemindMode() {
		return RemindMode;
	}

	public void setRemindMode(int remindMode) {
		this.RemindMode = remindMode;
	}
	
	public String getRemindTime() {
		return RemindTime;
	}

	public void setRemindTime(String remindTime) {
		this.RemindTime = remindTime;
	}
	
	public boolean getIsExpire() {
		return IsExpire;
	}

	public void setIsExpire(boolean isExpire) {
		this.IsExpire = isExpire;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	public int getRecordStatus() {
		return RecordStatus;
	}

	public void setRecordStatus(int recordStatus) {
		this.RecordStatus = recordStatus;
	}

	public String getModifyTime() {
		return ModifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.ModifyTime = modifyTime;
	}

}
