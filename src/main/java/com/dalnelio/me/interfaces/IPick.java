/*
 * Contract for a date picker: callers set one or several selected dates, the highlight color and
 * the lunar-display and select-today flags, then register callbacks for the chosen dates and for
 * title clicks.
 */
package com.dalnelio.me.interfaces;

import java.util.Date;
import java.util.List;

public interface IPick {

	/**
	 * 設置選中日期
	 */
	void setSelectDate(Date selectDate);
	
	/**
	 * 設置選中日期（多個）
	 */
	void setSelectDate(List<Date> selectedDate);
	
	/**
	 * 設置選中顏色
	 */
	void setColor(int color);
	
	/**
	 * 是否顯示農曆
	 */
	void isLunarDisplay(boolean isLunarDisplay);
	
	/**
	 * 選中今天
	 */
	void isSelectToday(boolean isSelectToday);
	
	/**
	 * 監聽返回結果
	 * @param onDateSelected
	 */
	void setOnDateSelected(OnDateSelected onDateSelected);
	
	void setOnTitleClick(OnTitleClickListener onTitleClickListener);
	
}
