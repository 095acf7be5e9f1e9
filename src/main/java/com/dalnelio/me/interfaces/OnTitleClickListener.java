/*
 * Callback with no arguments, fired when a title is clicked.
 */
package com.dalnelio.me.interfaces;

public interface OnTitleClickListener {

	void onClick();
	
}
