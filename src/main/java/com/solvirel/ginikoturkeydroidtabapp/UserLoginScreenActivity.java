/*
 * Login screen: reads the typed e-mail and password and the device's ANDROID_ID, then runs
 * UserLoginManager on a new thread behind a cancelable wait dialog. The worker answers through the
 * IAsyncCommandHandler and IErrorHandler methods. Here those methods touch views directly, so they
 * must be called on the UI thread.
 */
package com.solvirel.ginikoturkeydroidtabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solvirel.ginikoturkeydroidtabapp.manager.MessagesHandlerManager;
import com.solvirel.ginikoturkeydroidtabapp.manager.UserLoginManager;

public class UserLoginScreenActivity extends Activity implements IAsyncCommandHandler, IErrorHandler {

	private MessagesHandlerManager handler;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		handler = new MessagesHandlerManager(this);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		String email = ((EditText) findViewById(R.id.email)).getText().toString();
		String password = ((EditText) findViewById(R.id.password)).getText().toString();
		// Sent as the device id together with the credentials.
		String deviceUDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// cancelable: an empty e-mail ends the login without a word, and the screen must stay usable
		progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true);
		new Thread(new UserLoginManager(this, handler, email, password, deviceUDID, progressDialog)).start();
	}

	public void successMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void dismissDialog() {
		// Null before the first login attempt. Each attempt replaces the field, so only the latest
		// dialog is closed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void activityCleanup() {
		// Closes the wait dialog before finishing so it does not outlive the screen.
		dismissDialog();
		finish();
	}

	public void showErrorDialog(String title, String message, String buttonText,
			DialogInterface.OnClickListener listener, Activity activity) {
		// The error dialog is built on the given activity, which need not be this one.
		dismissDialog();
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, listener).show();
	}
}
