/*
 * Uses the activity given at construction to wipe every key in the private subscribe_info
 * preferences file; commit writes the change synchronously before clearSubscriptions returns.
 */
package com.eldero.android.product.base.subscribe.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * 用户的订阅，保存在 SharedPreferences 文件 "subscribe_info" 中。
 */
public class SubscribeManager {

	private static final String PREFS = "subscribe_info";

	private Activity activity;

	/** handler: may be null; clearing reports nothing. */
	public SubscribeManager(Activity activity, Handler handler) {
		this.activity = activity;
	}

	/**
	 * 清除保存的订阅（注销时调用）。
	 */
	public void clearSubscriptions() {
		activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
