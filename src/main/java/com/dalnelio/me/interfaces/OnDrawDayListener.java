/*
 * Callback asked to draw extra content for one day at canvas position x, y.
 */
package com.dalnelio.me.interfaces;

import android.graphics.Canvas;

import java.util.Date;

public interface OnDrawDayListener {
	void onDrawDay(Canvas canvas, float x, float y, Date day);
}
