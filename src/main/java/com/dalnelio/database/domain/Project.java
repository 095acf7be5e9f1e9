/*
 * Serializable bean for one 事由 row, which xUtils DbUtils reads and writes through the annotated
 * fields; the getters and setters are plain field accessors with no checks or conversion.
 */
package com.dalnelio.database.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 事由. Maps to T_Project, keyed by the server's ProjectId (NoAutoIncrement), with the same
 * CreateTime, RecordStatus and ModifyTime columns as FriendType.
 */
@Table(name = "T_Project")
public class Project implements Serializable {

	/**
	 * Java serialization compares this value with the reading class, so changing it makes Project
	 * objects serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/*事由Id*/
	@Id
	@NoAutoIncrement
	@Column(column = "ProjectId")
	private String ProjectId;

	/*用户Id*/
	@Column(column = "UserId")
	private String UserId;

	/*事由名称*/
	@Column(column = "ProjectName")
	private String ProjectName;

	/*创建时间*/
	@Column(column = "CreateTime")
	private String CreateTime;

	/*记录状态*/
	@Column(column = "RecordStatus")
	private int RecordStatus;

	/*更新时间*/
	@Column(column = "ModifyTime")
	private String ModifyTime;

	public String getProjectId() {
		return ProjectId;
	}

	/**
	 * With NoAutoIncrement the database never generates the key, so this must be set before the
	 * entity is saved.
	 */
	public void setProjectId(String projectId) {
		this.ProjectId = projectId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		this.ProjectName = projectName;
	}

	/**
	 * Times are kept as strings, and nothing here checks their format.
	 */
	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	/**
	 * Primitive int, so a row or object that never had a status set reads as 0.
	 */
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
