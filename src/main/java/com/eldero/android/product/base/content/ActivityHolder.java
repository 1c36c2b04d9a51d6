/*
 * Pairs an Activity reference with an active flag that starts out false.
 */
package com.eldero.android.product.base.content;

import android.app.Activity;

public class ActivityHolder {

	private Activity activity;
	private boolean active = false;

	public ActivityHolder(Activity activity){
		this.activity = activity;
	}


}
