/*
 * Logs the current user out on a background thread. The constructor already raises the global
 * logging-out flag, so the keep-alive loop ends at its next check. Run then stops the keep-alive
 * thread and sends the logout for the user held in GlobalSettings. It either opens the login
 * screen or asks the activity to clean up, depending on where the channel listing was opened from.
 * An empty session id skips all of this and sends an error bundle to the handler instead.
 */
package com.solvirel.ginikoturkeydroidtabapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvirel.ginikoturkeydroidtabapp.IAsyncCommandHandler;
import com.solvirel.ginikoturkeydroidtabapp.UserLoginScreenActivity;
import com.solvirel.ginikoturkeydroidtabapp.dao.UserSessionManager;
import com.solvirel.ginikoturkeydroidtabapp.util.GlobalSettings;

public class UserLogoutManager implements Runnable{

	private Activity parentActivity;
	private Handler handler;
	private String sessionId;
	private ProgressDialog initializingDialog;
	
	/**
	 * The flag is raised here, before any thread runs, so UserKeepAliveManager returns if its
	 * sleep is interrupted and stops at its next loop test.
	 */
	public UserLogoutManager(Activity dActivity, Handler dHandler, String dSessionId, ProgressDialog dInitializingDialog) {
		this.parentActivity = dActivity;
		this.handler = dHandler;
		this.sessionId	= dSessionId;
		this.initializingDialog = dInitializingDialog;
		//Set the flag to TRUE when user clicks on Logout Button from Channel Listing Screen
		GlobalSettings.setLoggingOut(true);
	}
	
	public void run() {
		String serverResponse = null;
		
		System.out.println("UserLogoutManager::run(): logging out... ");
		// check if sessionId is empty or not, if it IS EMPTY then report the error and EXIT
		if ( (sessionId.isEmpty()) || (sessionId.equals("")) ) {
			Bundle bnd = new Bundle();
			bnd.putString(MessagesHandlerManager.ERR_KEY, "Error in logging user out!!!");
			Message msg = new Message();
			msg.setData(bnd);
			
			handler.sendMessage(msg);
			System.out
					.println("LaunchLoginActivity::run(): Exiting after Login Screen Activity Launched...");
		} else {
			Log.i("UserLogoutManager::run()", " Proceeding with logout/");
			// kill the Thread that is keeping the user session alive
			GlobalSettings.stopUserKeepAliveThread();
			// Perform the actual logout and get the serverResponse from it.
			serverResponse = UserSessionManager.getInstance().doUserLogout(GlobalSettings.getUser());
			
			// The server reply is only logged; the screen moves on whatever it says.
			Log.i("UserLogoutManager::run()", " logoutServerResponse "
						+ serverResponse);
			// check if the Channel Listing Screen was attempted from Splash Screen or Not?
			if (GlobalSettings.isChannelListingLoadedFromSplashScreen()) {
				//IF user Logged In from Splash Screen, then launch Login Activity
				Intent intent = new Intent(parentActivity, UserLoginScreenActivity.class);
				// The login screen launch is posted to the UI thread together with the progress
				// dialog.
				parentActivity.runOnUiThread(new LaunchNewActivityManager(intent, parentActivity, initializingDialog));
			} else {
				//IF user Logged In from Channel Listing Screen, then just Cleanup and Finish this Screen to return back
				((IAsyncCommandHandler)parentActivity).activityCleanup();
			}

			System.out.println("LaunchLoginActivity::run(): Exiting after Auto Login...");
		}
	}
}
