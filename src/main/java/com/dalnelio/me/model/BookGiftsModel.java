/*
 * Groups one book's id, name and date with the list of GiftsModel entries recorded in it.
 */
package com.dalnelio.me.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BookGiftsModel implements Serializable{

	/** 版本号 */
	private static final long serialVersionUID = -8971800118027741027L;
	
	private String BookId;
	public String getBookId() {
		return BookId;
	}
	public void setBookId(String bookId) {
		BookId = bookId;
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

	/**
	 * Data has no initializer, so it stays null until setData is called.
	 */
	private List<GiftsModel> Data;
	public List<GiftsModel> getData() {
		return Data;
	}
	public void setData(List<GiftsModel> data) {
		Data = data;
	}
	
}
