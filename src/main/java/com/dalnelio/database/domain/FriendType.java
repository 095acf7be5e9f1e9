/*
 * Maps one contact group row of T_FriendType, keyed by a caller-assigned TypeId and carrying a
 * UserId, a display name, string creation and modification times and an integer RecordStatus.
 */
package com.dalnelio.database.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "T_FriendType")
public class FriendType implements Serializable {

	/**
	 * Fixed serial version id; altering it breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 1846281252464936900L;

	/*分组Id*/
	@Id
	@NoAutoIncrement
	@Column(column = "TypeId")
	private String TypeId;
	
	/*用户Id*/
	@Column(column = "UserId")
	private String UserId;
	
	/*通讯录分组名称*/
	@Column(column = "TypeName")
	private String TypeName;
	
	/*创建时间*/
	@Column(column = "CreateTime")
	private String CreateTime;
	
	/*记录状态*/
	@Column(column = "RecordStatus")
	private int RecordStatus;
	
	/*更新时间*/
	@Column(column = "ModifyTime")
	private String ModifyTime;

	public String getTypeId() {
		return TypeId;
	}

	public void setTypeId(String typeId) {
		this.TypeId = typeId;
	}
	
	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		this.TypeName = typeName;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	/**
	 * Timestamps are plain strings, so their format is whatever callers pass in, and sorting by
	 * these columns compares text rather than time.
	 */
	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	public int getRecordStatus() {
		return RecordStatus;
	}

	/**
	 * RecordStatus is a primitive int, so a new object reads 0 until this is called.
	 */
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
