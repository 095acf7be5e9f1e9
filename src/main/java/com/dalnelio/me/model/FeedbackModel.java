/*
 * Holds one feedback entry as three strings: a remark, a content and a creation time.
 */
package com.dalnelio.me.model;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：FeedbackModel<br>
 * 类型：POJO（意见反馈；Content 为回复）<br>
 */
public class FeedbackModel {

	private String Remark;
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}

	private String Content;
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}

	/**
	 * The time is kept as a String, so its format is whatever the caller sets; nothing here parses
	 * it.
	 */
	private String CreateTime;
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

}
