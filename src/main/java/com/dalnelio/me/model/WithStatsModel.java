/*
 * Pairs one overall StatsModel with a list of StatsModel entries stored as projectStats; both are
 * null until set.
 */
package com.dalnelio.me.model;

import java.io.Serializable;
import java.util.List;

public class WithStatsModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 7942918549751598520L;
	
	private StatsModel stats;
	public StatsModel getStats() {
		return stats;
	}
	public void setStats(StatsModel stats) {
		this.stats = stats;
	}
	
	private List<StatsModel> projectStats;
	public List<StatsModel> getProjectStats() {
		return projectStats;
	}
	public void setProjectStats(List<StatsModel> projectStats) {
		this.projectStats = projectStats;
	}
	
}
