/*
 * Bundles the reference lists for friend types, books, projects and remind types, which arrive
 * together in one JSON payload and are read through parse.
 */
package com.dalnelio.me.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：BaseDataModel<br>
 * 类型：POJO<br>
 */
public class BaseDataModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = -511284541159061055L;

	/**
	 * No list is initialized here, so a list the payload never set stays null and must be checked
	 * before iterating.
	 */
	private List<FriendTypeModel> FriendTypes;
	public List<FriendTypeModel> getFriendTypes() {
		return FriendTypes;
	}
	public void setFriendTypes(List<FriendTypeModel> friendTypes) {
		FriendTypes = friendTypes;
	}
	
	private List<BookModel> Books;
	public List<BookModel> getBooks() {
		return Books;
	}
	public void setBooks(List<BookModel> books) {
		Books = books;
	}
	
	private List<ProjectModel> Projects;
	public List<ProjectModel> getProjects() {
		return Projects;
	}
	public void setProjects(List<ProjectModel> projects) {
		Projects = projects;
	}

	private List<RemindTypeModel> RemindTypes;
	public List<RemindTypeModel> getRemindTypes() {
		return RemindTypes;
	}
	public void setRemindTypes(List<RemindTypeModel> remindTypes) {
		RemindTypes = remindTypes;
	}
	
	/**
	 * JSON解析
	 * @param json
	 * @return
	 */
	public static BaseDataModel parse(String json){
		try {
			return JSON.parseObject(json, BaseDataModel.class);
		} catch (Exception e) {
			// A failed parse anywhere, including inside one nested list element, yields null for
			// the whole object rather than a partial result.
			return null;
		}
	}
	
}
