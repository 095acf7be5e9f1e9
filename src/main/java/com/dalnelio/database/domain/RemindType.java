/*
 * Maps one reminder type row of T_RemindType, keyed by a caller-assigned TypeId, with a UserId, a
 * display name, string creation and modification times and an integer RecordStatus. Its columns
 * match those of FriendType one for one.
 */
package com.dalnelio.database.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "T_RemindType")
public class RemindType implements Serializable {

	/**
	 * Fixed serial version id; changing it breaks deserialization of earlier instances.
	 */
	private static final long serialVersionUID = 8038842287958108712L;

	/**
	 * NoAutoIncrement means the database will not generate this key; set it before saving.
	 */
	@Id
	@NoAutoIncrement
	@Column(column = "TypeId")
	private String TypeId;
	
	@Column(column = "UserId")
	private String UserId;
	
	@Column(column = "TypeName")
	private String TypeName;
	
	@Column(column = "CreateTime")
	private String CreateTime;
	
	/**
	 * Defaults to 0 when not set.
	 */
	@Column(column = "RecordStatus")
	private int RecordStatus;
	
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
