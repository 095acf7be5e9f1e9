/*
 * Adds a name string to the name, count, money and colour fields it inherits from StatsModel, and
 * is serializable through that base class.
 */
package com.dalnelio.me.model;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：ProjectStatsModel<br>
 * 类型：POJO（按事由统计，名称在 ProjectName）<br>
 */
public class ProjectStatsModel extends StatsModel {

	/** 版本号 */
	private static final long serialVersionUID = 1L;

	private String ProjectName;
	public String getProjectName() {
		return ProjectName;
	}
	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

}
