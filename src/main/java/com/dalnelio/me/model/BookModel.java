/*
 * Holds one book record, with its id, name, date, project type and name, remark, gift count and
 * total money, either parsed from JSON or built from the three core fields.
 */
package com.dalnelio.me.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Date;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：BookModel<br>
 * 类型：POJO<br>
 */
public class BookModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = -3330927483994313696L;

	/**
	 * Written out because declaring the three-argument constructor removes Java's implicit
	 * no-argument one, which JSON.parseObject in parse relies on.
	 */
	public BookModel(){}
	/**
	 * Sets only id, name and date; ProjectType, ProjectName and Remark stay null, GiftsCount 0 and
	 * TotalMoney 0.0f until their setters run.
	 */
	public BookModel(String bookId,String bookName,Date bookDate){
		this.BookId = bookId;
		this.BookName = bookName;
		this.BookDate = bookDate;
	}
	
	private String BookId;
	private String ProjectType;
	public String getBookId() {
		return BookId;
	}
	public void setBookId(String bookId) {
		BookId = bookId;
	}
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
	
	private String BookName;
	public String getBookName() {
		return BookName;
	}
	public void setBookName(String bookName) {
		BookName = bookName;
	}
	
	private Date BookDate;
	public Date getBookDate() {
		return BookDate;
	}
	public void setBookDate(Date bookDate) {
		BookDate = bookDate;
	}

	private String Remark;
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}

	private int GiftsCount;
	public int getGiftsCount() {
		return GiftsCount;
	}
	public void setGiftsCount(int giftsCount) {
		GiftsCount = giftsCount;
	}
	
	/**
	 * Stored as float: from 131072 upward, adjacent float values are 1/64 apart, which is more
	 * than a cent.
	 */
	private float TotalMoney;
	public float getTotalMoney() {
		return TotalMoney;
	}
	public void setTotalMoney(float totalMoney) {
		TotalMoney = totalMoney;
	}

	/**
	 * JSON解析
	 * @param json
	 * @return
	 */
	public static BookModel parse(String json){
		try {
			return JSON.parseObject(json, BookModel.class);
		} catch (Exception e) {
			// Any parse error returns null instead of throwing.
			return null;
		}
	}
	
}
