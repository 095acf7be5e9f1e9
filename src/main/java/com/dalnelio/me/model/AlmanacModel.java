/*
 * Serializable holder for the two strings yi and ji, which are reachable through their getters and
 * setters.
 */
package com.dalnelio.me.model;

import java.io.Serializable;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：AlmanacModel<br>
 * 类型：POJO（聚合数据老黄历 result，字段名同其 JSON）<br>
 */
public class AlmanacModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 1L;

	/** 宜 */
	private String yi;
	public String getYi() {
		return yi;
	}
	public void setYi(String yi) {
		this.yi = yi;
	}

	/** 忌 */
	private String ji;
	public String getJi() {
		return ji;
	}
	public void setJi(String ji) {
		this.ji = ji;
	}

}
