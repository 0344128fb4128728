/*
 * Callback a screen offers its workers to close the wait dialog and show a one-button error
 * dialog.
 */
package com.solvirel.ginikoturkeydroidtabapp;

import android.app.Activity;
import android.content.DialogInterface;

public interface IErrorHandler {

	void showErrorDialog(String title, String message, String buttonText,
			DialogInterface.OnClickListener listener, Activity activity);
}
