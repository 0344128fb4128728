/*
 * Runnable that closes the given wait dialog, starts the intent's activity and then finishes the
 * parent, so the parent is not left in the back stack behind the new screen.
 */
package com.solvirel.ginikoturkeydroidtabapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

public class LaunchNewActivityManager implements Runnable {

	private Intent intent;
	private Activity parentActivity;
	private ProgressDialog initializingDialog;

	public LaunchNewActivityManager(Intent dIntent, Activity dActivity, ProgressDialog dInitializingDialog) {
		this.intent = dIntent;
		this.parentActivity = dActivity;
		this.initializingDialog = dInitializingDialog;
	}

	public void run() {
		initializingDialog.dismiss();
		parentActivity.startActivity(intent);
		parentActivity.finish();
	}
}
