/*
 * Describes one app release by its name, creation time and release notes; the notes are stored raw
 * and reformatted on every read.
 */
package com.dalnelio.me.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：AppModel<br>
 * 类型：POJO<br>
 */
public class AppModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 4240140585017016737L;
	private String AppName;
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	
	private Date CreateTime;
	public Date getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(Date createTime) {
		CreateTime = createTime;
	}
	
	private String ReleaseContent;
	public String getReleaseContent() {
		// Returns the formatted notes, not the stored text, so passing this value back into the
		// setter would format it a second time.
		return getString(ReleaseContent);
	}
	public void setReleaseContent(String releaseContent) {
		ReleaseContent = releaseContent;
	}
	
	/**
	 * Turns a semicolon-separated list into dash bullets, one per line: "a;b" becomes "-a\n-b".
	 * Null or empty text gives an empty string.
	 */
	private String getString(String string){
		if(!TextUtils.isEmpty(string)){
			return ("-" + string).replace(";","\n-");
		}
		return "";
	}
	
}
