/*
 * Extends BookGiftsModel with a float total and adds a static parser that maps JSON text onto this
 * type through fastjson.
 */
package com.dalnelio.me.model;

import com.alibaba.fastjson.JSON;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：GiftsDataModel<br>
 * 类型：POJO（礼簿的一页收礼记录，另带整本礼簿的合计金额）<br>
 */
public class GiftsDataModel extends BookGiftsModel {

	/** 版本号 */
	private static final long serialVersionUID = 1L;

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
	public static GiftsDataModel parse(String json){
		// Any exception thrown while parsing, such as one caused by malformed JSON, is caught and
		// turned into null, so callers must check the result for null.
		try {
			return JSON.parseObject(json, GiftsDataModel.class);
		} catch (Exception e) {
			return null;
		}
	}

}
