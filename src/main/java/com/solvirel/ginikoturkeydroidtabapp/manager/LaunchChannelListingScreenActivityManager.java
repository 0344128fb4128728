/*
 * Runnable that closes the given wait dialog and then starts the intent's activity from the
 * parent. Unlike LaunchNewActivityManager it leaves the parent open, so the parent stays in the
 * back stack behind the new screen.
 */
package com.solvirel.ginikoturkeydroidtabapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

public class LaunchChannelListingScreenActivityManager implements Runnable {

	private Activity parentActivity;
	private ProgressDialog initializingDialog;
	private Intent intent;

	public LaunchChannelListingScreenActivityManager(Activity dActivity, ProgressDialog dInitializingDialog, Intent dIntent) {
		this.parentActivity = dActivity;
		this.initializingDialog = dInitializingDialog;
		this.intent = dIntent;
	}

	public void run() {
		initializingDialog.dismiss();
		parentActivity.startActivity(intent);
	}
}
