/*
 * Maps one setting row of T_UserSetting as a caller-assigned SettingId plus a string key and an
 * integer value, so every setting stored here must fit in an int.
 */
package com.dalnelio.database.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "T_UserSetting")
public class UserSetting implements Serializable {

	private static final long serialVersionUID = 2296114020116402825L;

	/* 主键 */
	@Id
	@NoAutoIncrement
	@Column(column = "SettingId")
	private String SettingId;

	/* 键名 */
	@Column(column = "Key")
	private String Key;
	
	/* 键值 */
	@Column(column = "Value")
	private int Value;

	public String getSettingId() {
		return SettingId;
	}

	public void setSettingId(String settingId) {
		this.SettingId = settingId;
	}
	
	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		this.Key = key;
	}

	public int getValue() {
		return Value;
	}

	/**
	 * Value is a primitive int, so an unset setting reads back as 0 rather than null.
	 */
	public void setValue(int value) {
		this.Value = value;
	}

}
