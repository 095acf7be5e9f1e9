/*
 * Callback that receives every picked date at once, as a list of Strings.
 */
package com.dalnelio.me.interfaces;

import java.util.List;

public interface OnDateSelected {
	void selected(List<String> selectDate);
}
