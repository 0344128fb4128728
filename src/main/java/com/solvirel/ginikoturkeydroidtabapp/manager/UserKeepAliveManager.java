/*
 * Keeps a server session alive on a background thread: it waits 60 seconds, sends one keep-alive
 * for the stored session id, and repeats until the reply contains "Error" or GlobalSettings
 * reports a logout. The first keep-alive therefore goes out a full minute after start. An empty
 * session id is sent to the caller's handler instead, which MessagesHandlerManager shows as an
 * error dialog. Every exit except an interrupt during logout clears the thread reference held in
 * GlobalSettings.
 */
package com.solvirel.ginikoturkeydroidtabapp.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvirel.ginikoturkeydroidtabapp.dao.UserSessionManager;
import com.solvirel.ginikoturkeydroidtabapp.util.GlobalSettings;

public class UserKeepAliveManager implements Runnable{
	
	private Activity parentActivity;
	private Handler handler;
	private String sessionId;
	
	public UserKeepAliveManager(Activity dActivity, Handler dHandler, String sessionId) {
		this.parentActivity = dActivity;
		this.handler = dHandler;
		this.sessionId = sessionId;
	}

	public void run() {
		UserSessionManager userSessionMgr = UserSessionManager.getInstance();
		String serverResponse = "";

		System.out.println("UserKeepAliveManager::run(): starting...");

		// start of the loop which must be called every 60 seconds
		if ((sessionId.isEmpty())
				|| (sessionId.equals(""))) {
			sendServerErrorToParentThreadHandler("Error:");
		} else {
			do {
				// An interrupted sleep ends the thread only while a logout is in progress;
				// otherwise the keep-alive is sent early and the loop carries on.
				try {
					//keep sleeping for 60 seconds
					Thread.sleep(60*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					if (GlobalSettings.isLoggingOut()) {
						return;
					}
				}

				Log.i("UserKeepAliveManager::run()", " Sending/Checking... ");
				serverResponse = userSessionMgr.sendKeepAlive(sessionId);
				
				Log.i("UserKeepAliveManager::run()", " serverResponse "
						+ serverResponse);
			} while ( ((serverResponse.contains("Error")) == false) && !GlobalSettings.isLoggingOut());
			// check if serverResponse contains "Error" or not, if not repeat after 60 seconds interval
			// till it does show an error which means that the session is not valid anymore 
			// or if user logged out
		}
		
		GlobalSettings.setUserKeepAliveThread(null);

		System.out
				.println("LaunchLoginActivity::run(): Exiting after Auto Login...");
	}
	
	private void sendServerErrorToParentThreadHandler(String errMessage) {
		Bundle bnd = new Bundle();
		bnd.putString(MessagesHandlerManager.ERR_KEY, errMessage);
		Message msg = new Message();
		msg.setData(bnd);
		
		handler.sendMessage(msg);
	}

}
