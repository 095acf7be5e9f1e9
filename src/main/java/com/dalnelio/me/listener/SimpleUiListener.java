/*
 * Every IUiListener callback is a no-op, so cancel, completion and error events are dropped unless
 * a subclass overrides them.
 */
package com.dalnelio.me.listener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 空实现的 IUiListener，供子类按需覆写
 */
public class SimpleUiListener implements IUiListener{

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onComplete(Object response) {
		
	}

	@Override
	public void onError(UiError error) {
		
	}
	

}
