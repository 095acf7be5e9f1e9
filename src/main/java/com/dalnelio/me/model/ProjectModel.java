/*
 * Serializable holder that pairs an id string with a name string, each with a plain getter and
 * setter.
 */
package com.dalnelio.me.model;

import java.io.Serializable;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：ProjectModel<br>
 * 类型：POJO（事由；库表见 database.domain.Project）<br>
 */
public class ProjectModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id is a plain String and defaults to null; nothing here rejects empty or duplicate ids.
	 */
	private String ProjectId;
	public String getProjectId() {
		return ProjectId;
	}
	public void setProjectId(String projectId) {
		ProjectId = projectId;
	}

	private String ProjectName;
	public String getProjectName() {
		return ProjectName;
	}
	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

}
