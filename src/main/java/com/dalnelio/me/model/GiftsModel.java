/*
 * Holds one gift record, parsed from JSON by parse. It stores the gift id, the owning book's id,
 * name and date, the friend's name and type, money, a join count, gift time, remark, creation time
 * and a Number field.
 */
package com.dalnelio.me.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Date;

public class GiftsModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = -2389523844668294644L;
	
	private String GiftsId;
	public String getGiftsId() {
		return GiftsId;
	}
	public void setGiftsId(String giftsId) {
		GiftsId = giftsId;
	}

	/**
	 * BookId, BookName and BookDate repeat BookModel's fields; nothing here ties them to that
	 * record, so they can disagree with it.
	 */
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
	
	/**
	 * Money is float, so two-decimal amounts are approximate; JoinNumber and Number are plain ints
	 * that default to 0 when never set.
	 */
	private float Money;
	public float getMoney() {
		return Money;
	}
	public void setMoney(float money) {
		Money = money;
	}
	
	private int JoinNumber;
	public int getJoinNumber() {
		return JoinNumber;
	}
	public void setJoinNumber(int joinNumber) {
		JoinNumber = joinNumber;
	}

	/**
	 * Three separate Date fields are kept, GiftsTime, BookDate and CreateTime; none is derived
	 * from another, so each must be set on its own.
	 */
	private Date GiftsTime;
	public Date getGiftsTime() {
		return GiftsTime;
	}
	public void setGiftsTime(Date giftsTime) {
		GiftsTime = giftsTime;
	}
	
	private String Remark;
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	
	private Date BookDate;
	public Date getBookDate() {
		return BookDate;
	}
	public void setBookDate(Date bookDate) {
		BookDate = bookDate;
	}

	private Date CreateTime;
	public Date getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(Date createTime) {
		CreateTime = createTime;
	}
	
	private int Number;
	public int getNumber() {
		return Number;
	}
	public void setNumber(int number) {
		Number = number;
	}

	/**
	 * JSON解析
	 * @param json
	 * @return
	 */
	public static GiftsModel parse(String json){
		try {
			return JSON.parseObject(json, GiftsModel.class);
		} catch (Exception e) {
			// Malformed JSON, or any other exception during parsing, yields null rather than an
			// exception.
			return null;
		}
	}
	
}
