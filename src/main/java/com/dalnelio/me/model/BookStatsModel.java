/*
 * Pairs one BookModel with a list of StatsModel entries held as friendTypeStats; neither field is
 * initialized, so both read as null until their setters run.
 */
package com.dalnelio.me.model;

import java.io.Serializable;
import java.util.List;

public class BookStatsModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = -9222788545415800733L;

	private BookModel book;
	public BookModel getBook() {
		return book;
	}
	public void setBook(BookModel book) {
		this.book = book;
	}

	private List<StatsModel> friendTypeStats;
	public List<StatsModel> getFriendTypeStats() {
		return friendTypeStats;
	}
	public void setFriendTypeStats(List<StatsModel> friendTypeStats) {
		this.friendTypeStats = friendTypeStats;
	}
	
}
