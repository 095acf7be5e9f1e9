package com.dalnelio.me.slide;

import java.util.Date;

/**
 * Listener to retrieve the Date when user presses the 'set' button.
 */
public abstract class SlideDateTimeListener {

	public abstract void onDateTimeSet(Date date);

	/**
	 * Empty by default, so subclasses override it only when they need to react to a cancel.
	 */
	public void onDateTimeCancel() {
	}

}
