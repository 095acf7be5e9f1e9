/*
 * Maps one row of table T_AccountBook through xUtils annotations: the ORM reads and writes the
 * annotated fields by their column names, and app code goes through the constructors and
 * getter/setter pairs. BookId is the primary key and is marked NoAutoIncrement, so the database
 * will not generate it and the caller must set it before saving. Besides name and date, each row
 * carries a UserId, type and category strings, a remark, string timestamps and an integer
 * RecordStatus.
 */
package com.dalnelio.database.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "T_AccountBook")
public class AccountBook implements Serializable {

	/**
	 * This fixed version id keeps serialized books readable after compatible edits; changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1123345524044453345L;

	/* 账本Id */
	@Id
	@NoAutoIncrement
	@Column(column = "BookId")
	private String BookId;
	
	/* 用户Id */
	@Column(column = "UserId")
	private String UserId;
	
	/* 账本类型Id */
	@Column(column = "ProjectType")
	private String ProjectType;
	
	/* 账本类别 */
	@Column(column = "ProjectName")
	private String ProjectName;
	
	/* 账本名称 */
	@Column(column = "BookName")
	private String BookName;
	
	/* 账本时间 */
	@Column(column = "BookDate")
	private Date BookDate;
	
	/* 备注 */
	@Column(column = "Remark")
	private String Remark;
	
	/* 创建时间 */
	@Column(column = "CreateTime")
	private String CreateTime;
	
	/* 记录状态 */
	@Column(column = "RecordStatus")
	private int RecordStatus;
	
	/* 更新时间 */
	@Column(column = "ModifyTime")
	private String ModifyTime;
	
	/**
	 * The no-argument constructor leaves every reference null and RecordStatus 0, which is the
	 * form the ORM fills when it builds objects from rows.
	 */
	public AccountBook() {
		
	}
	
	/**
	 * Sets only the key and the name; RecordStatus stays 0 and every other field stays null until
	 * its setter is called.
	 */
	public AccountBook(String bookId, String bookName) {
		this.BookId = bookId;
		this.BookName = bookName;
	}
	
	/**
	 * Same as the two-argument form plus the date; all other fields keep their defaults.
	 */
	public AccountBook(String bookId, String bookName, Date bookDate) {
		this.BookId = bookId;
		this.BookName = bookName;
		this.BookDate = bookDate;
	}
	
	public String getBookId() {
		return BookId;
	}

	public void setBookId(String bookId) {
		this.BookId = bookId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getProjectType() {
		return ProjectType;
	}

	public void setProjectType(String projectType) {
		this.ProjectType = projectType;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		this.ProjectName = projectName;
	}

	public String getBookName() {
		return BookName;
	}

	public void setBookName(String bookName) {
		this.BookName = bookName;
	}

	public Date getBookDate() {
		return BookDate;
	}

	public void setBookDate(Date bookDate) {
		this.BookDate = bookDate;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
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
