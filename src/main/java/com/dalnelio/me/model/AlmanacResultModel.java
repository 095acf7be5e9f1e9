/*
 * Holds an almanac query response, made of reason text, a numeric error code and an AlmanacModel
 * result, built from a JSON string by parse.
 */
package com.dalnelio.me.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：AlmanacResultModel<br>
 * 类型：POJO<br>
 */
public class AlmanacResultModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 369809296244328751L;
	
	private String reason;
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	private AlmanacModel result;
	public AlmanacModel getResult() {
		return result;
	}
	public void setResult(AlmanacModel result) {
		this.result = result;
	}
	
	private int error_code;
	public int getError_code() {
		return error_code;
	}
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}
	
	/**
	 * JSON解析
	 * @param json
	 * @return
	 */
	public static AlmanacResultModel parse(String json){
		try {
			return JSON.parseObject(json, AlmanacResultModel.class);
		} catch (Exception e) {
			// Any exception from fastjson, such as one raised by malformed JSON, is swallowed and
			// turned into null, so callers must null-check before reading fields.
			return null;
		}
	}
	
}
