/*
 * Callback that receives a single picked date as a String.
 */
package com.dalnelio.me.interfaces;

public interface OnDateClicked {
	void clicked(String selectDate);
}
