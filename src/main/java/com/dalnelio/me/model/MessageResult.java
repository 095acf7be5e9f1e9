package com.dalnelio.me.model;

import com.alibaba.fastjson.JSON;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：MessageResult<br>
 * 类型：POJO（服务端返回信封：code 为 0 表示成功）<br>
 */
public class MessageResult {

	private int Code;
	public int getCode() {
		return Code;
	}
	public void setCode(int code) {
		Code = code;
	}

	private String Msg;
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}

	/**
	 * A JSON object or array under "data" is kept as its JSON text (fastjson turns it into a
	 * String for a String property), ready for parseObject/parseArray or *Model.parse.
	 */
	private String Data;
	public String getData() {
		return Data;
	}
	public void setData(String data) {
		Data = data;
	}

	/**
	 * JSON解析
	 * @param json
	 * @return
	 */
	public static MessageResult parse(String json){
		try {
			return JSON.parseObject(json, MessageResult.class);
		} catch (Exception e) {
			return null;
		}
	}

}
