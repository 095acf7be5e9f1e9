/*
 * Callback pair: one receives an activity result's codes and Intent, the other asks for a refresh.
 */
package com.dalnelio.me.listener;

import android.content.Intent;

public interface OnTabActivityResultListener {

	void onTabActivityResult(int requestCode, int resultCode, Intent data);
	
	void onRefresh();
	
}
