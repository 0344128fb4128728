/*
 * Logs a user in on a background thread and hands the outcome back to the screen. It asks
 * UserSessionManager for a session, then for the user's subscribed channels. On success it stores
 * the user in GlobalSettings, clears the logging-out flag and posts the channel listing launch to
 * the UI thread. Any failure goes to the handler as an ERR_KEY bundle, which
 * MessagesHandlerManager shows in an error dialog.
 */
package com.solvirel.ginikoturkeydroidtabapp.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvirel.ginikoturkeydroidtabapp.ChannelListingScreenActivity;
import com.solvirel.ginikoturkeydroidtabapp.dao.UserSessionManager;
import com.solvirel.ginikoturkeydroidtabapp.dto.ChannelDTO;
import com.solvirel.ginikoturkeydroidtabapp.dto.UserSession;
import com.solvirel.ginikoturkeydroidtabapp.util.GlobalSettings;

import java.util.ArrayList;

public class UserLoginManager implements Runnable{
	
	private Activity parentActivity;
	private Handler handler;
	private String email;
	private String password;
	private ProgressDialog initializingDialog;
	private String deviceUDID;
	
	public UserLoginManager(Activity dActivity, Handler dHandler, String dEmail, String dPassword, String deviceUDID,ProgressDialog dInitializingDialog) {
		this.parentActivity = dActivity;
		this.handler = dHandler;
		this.email	= dEmail;
		this.password	= dPassword;
		this.initializingDialog = dInitializingDialog;
		this.deviceUDID = deviceUDID;
	}
	
	public String getDeviceUDID() {
		return deviceUDID;
	}

	public void setDeviceUDID(String deviceUDID) {
		this.deviceUDID = deviceUDID;
	}


	public void run() {
		UserSession globalUser = null;
		System.out.println("UserLoginManager::run(): logging...");
		// check if username is empty or not, if it IS EMPTY then EXIT
		if ( (email.isEmpty()) || (email.equals("")) ) {
			System.out
					.println("LaunchLoginActivity::run(): Exiting after Login Screen Activity Launched...");
		} else {
			String sessionId = "";
			Log.i("LaunchLoginActivity::run()", " Proceeding with login");
			
			// Get the Instance of the Single DAO
			UserSessionManager userSessionMgr = UserSessionManager.getInstance(
					email, password, deviceUDID);
			
			// Perform the actual Login and get the Session ID from it.
			globalUser = userSessionMgr.doUserLogin();

			// A null user leaves sessionId empty, so the check below reports an error with empty
			// text.
			if (globalUser != null) {
				sessionId = globalUser.getSessionID();
			}

			Log.i("LaunchLoginActivity::run()", " sessionId received");

			// IF There was an error, pass it on to the parent thread's handler
			if ((sessionId.isEmpty()) || (sessionId.equals(""))
					|| (sessionId.startsWith("Error"))) {
				// Both an empty id and a server reply starting with "Error" are passed on
				// unchanged as the dialog text.
				sendServerErrorToParentThreadHandler(sessionId);
			} else {
				// Get the list of user's subscribed channels.
				ArrayList<ChannelDTO> userSubscribedChannels = userSessionMgr
						.getUserSubscribedChannels(globalUser);
				// The user is stored globally before the channel check, so after a failed channel
				// fetch GlobalSettings still holds the user that was just logged out.
				globalUser
						.setUserSubscribedChannels(userSubscribedChannels);
				// Set the current user globally
				GlobalSettings.setUser(globalUser);

				if (userSubscribedChannels == null) {
					// handle the error, the message is taken from app's global settings
					userSessionMgr.doUserLogout(globalUser);

					// The dialog shows whatever error text GlobalSettings holds at this point, not
					// a reply from this request.
					sendServerErrorToParentThreadHandler(GlobalSettings
							.getErrMessage());
				} else {
					// I am logged in and ready to open some other screen. So
					// put the boolean appropriately
					GlobalSettings.setLoggingOut(false);
					// Open the Channel Listing Screen
					Intent intent = new Intent(parentActivity,
							ChannelListingScreenActivity.class);
					// Starting the activity and handling the progress dialog are posted to the UI
					// thread; this worker thread only hands over the intent.
					parentActivity.runOnUiThread(new LaunchChannelListingScreenActivityManager(parentActivity, initializingDialog, intent));
				}
			}

			System.out
					.println("LaunchLoginActivity::run(): Exiting after Auto Login...");
		}
	}
	
	private void sendServerErrorToParentThreadHandler(String errMessage) {
		Bundle bnd = new Bundle();
		bnd.putString(MessagesHandlerManager.ERR_KEY, errMessage);
		Message msg = new Message();
		msg.setData(bnd);
		
		handler.sendMessage(msg);
	}

}
