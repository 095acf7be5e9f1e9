/*
 * Maps one date entry of T_DateData: the date string is the caller-assigned primary key, so each
 * distinct string is one row, paired with a UserId and a record count.
 */
package com.dalnelio.database.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "T_DateData")
public class DateData implements Serializable {

	private static final long serialVersionUID = 5468360834550899124L;

	/*日期*/
	@Id
	@NoAutoIncrement
	@Column(column = "Date")
	private String Date;
	
	/*用户Id*/
	@Column(column = "UserId")
	private String UserId;
	
	/*该日期下记录总数*/
	@Column(column = "TotalRecord")
	private int TotalRecord;
	
	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}
	
	public String getDate() {
		return Date;
	}
	
	public void setDate(String date) {
		this.Date = date;
	}
	
	public int getTotalRecord() {
		return TotalRecord;
	}
	
	/**
	 * Stores the count as given; nothing here keeps it at or above 0.
	 */
	public void setTotalRecord(int value) {
		this.TotalRecord = value;
	}

}
