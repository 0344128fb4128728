/*
 * Turns messages posted by worker threads into calls on the owning activity, on the thread this
 * handler's looper belongs to. The bundle's CMD_KEY picks the success, dismiss or cleanup
 * callback. Any other value is treated as an error, including a bundle without that key, and its
 * ERR_KEY text is shown in a dialog. The activity must implement both IAsyncCommandHandler and
 * IErrorHandler, since both casts are unchecked.
 */
package com.solvirel.ginikoturkeydroidtabapp.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvirel.ginikoturkeydroidtabapp.IAsyncCommandHandler;
import com.solvirel.ginikoturkeydroidtabapp.IErrorHandler;

public class MessagesHandlerManager extends Handler{
	
	public static final String ERR_KEY = "error_msg";
	public static final String CMD_KEY = "CMD_MSG";
	public static final String CMD_RESPONSE = "CMD_RESPONSE";
	public static final int SUCCESS = 1;
	public static final int DISMISS = 2;
	public static final int CLEANUP = 3;
	public static final int ERROR = -1;
	private Activity parentActivity;
	
	public MessagesHandlerManager(Activity dActivity) {
		this.parentActivity = dActivity;
	}
	
	public void handleMessage(Message msg) {

		if (msg == null) {
			return;
		}
		
		Bundle bnd = msg.getData();
		
		if (bnd == null) {
			return;
		}
		
		// A missing key yields ERROR, so the error bundles sent by the login, logout and
		// keep-alive workers, which set only ERR_KEY, fall through to the dialog below.
		int cmdMsg = bnd.getInt(CMD_KEY, ERROR);
		
		boolean isCustomCmd = true;
		switch (cmdMsg) {
			case SUCCESS:
				((IAsyncCommandHandler) parentActivity).successMessage(bnd.getString(CMD_RESPONSE));
				break;
			case DISMISS:
				((IAsyncCommandHandler) parentActivity).dismissDialog();
				break;
			case CLEANUP:
				((IAsyncCommandHandler) parentActivity).activityCleanup();
				break;
			default:
				isCustomCmd = false;
		}
		
		if (isCustomCmd) {
			return;
		}
		
		String text = bnd.getString(ERR_KEY, "");
		Log.i("MessagesHandlerManager::handleMessage(): ", "ERR_KEY " + text);
		((IErrorHandler) parentActivity).showErrorDialog("Error", text, "OK", null, parentActivity);
	}	

}
