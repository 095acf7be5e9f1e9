/*
 * Summarizes a gifts book as its name, date, total count, total money and the GiftsModel entries
 * it holds.
 */
package com.dalnelio.me.model;

import java.io.Serializable;
import java.util.List;

public class GiftsBookModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = -4284607502671834021L;
	
	private String BookName;
	public String getBookName() {
		return BookName;
	}
	public void setBookName(String bookName) {
		BookName = bookName;
	}
	
	/**
	 * Unlike in BookModel and GiftsModel, the date here is a String, so its format is whatever the
	 * producer wrote.
	 */
	private String BookDate;
	public String getBookDate() {
		return BookDate;
	}
	public void setBookDate(String bookDate) {
		BookDate = bookDate;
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
	
	/**
	 * The field is named List like its type; Java resolves a bare List used as an expression in
	 * this class to the field.
	 */
	private List<GiftsModel> List;
	public List<GiftsModel> getList() {
		return List;
	}
	public void setList(List<GiftsModel> list) {
		List = list;
	}
}
