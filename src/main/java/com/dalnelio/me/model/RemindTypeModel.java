/*
 * Holds one remind type as an id and a display name, built directly from both values or parsed
 * from JSON.
 */
package com.dalnelio.me.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：RemindTypeModel<br>
 * 类型：POJO<br>
 */
public class RemindTypeModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = -2651033178370243116L;

	/**
	 * Kept because the two-argument constructor removes Java's implicit no-argument one.
	 */
	public RemindTypeModel(){}
	public RemindTypeModel(String typeId,String typeName){
		this.TypeId = typeId;
		this.TypeName = typeName;
	}
	
	private String TypeId;
	public String getTypeId() {
		return TypeId;
	}
	public void setTypeId(String typeId) {
		TypeId = typeId;
	}

	private String TypeName;
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	
	/**
	 * JSON解析
	 * @param json
	 * @return
	 */
	public static RemindTypeModel parse(String json){
		try {
			return JSON.parseObject(json, RemindTypeModel.class);
		} catch (Exception e) {
			// Parse failures return null, so callers must check the result before using the type.
			return null;
		}
	}
	
}
