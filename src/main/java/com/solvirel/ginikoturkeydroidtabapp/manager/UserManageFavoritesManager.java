/*
 * Adds one channel to the user's favorites or removes it, on a background thread, then tells the
 * command handler to dismiss its progress dialog. The request goes through UserSessionManager with
 * the user stored in GlobalSettings, not with the session id passed to the constructor.
 */
package com.solvirel.ginikoturkeydroidtabapp.manager;

import android.app.ProgressDialog;
import android.util.Log;

import com.solvirel.ginikoturkeydroidtabapp.IAsyncCommandHandler;
import com.solvirel.ginikoturkeydroidtabapp.dao.UserSessionManager;
import com.solvirel.ginikoturkeydroidtabapp.dto.ChannelDTO;
import com.solvirel.ginikoturkeydroidtabapp.util.GlobalSettings;

public class UserManageFavoritesManager implements Runnable {

	/**
	 * Receives only the dismissDialog call, with no result attached.
	 */
	private IAsyncCommandHandler commandHandler;
	private String sessionId;
	private ProgressDialog initializingDialog;
	private boolean isAdding;
	private ChannelDTO channel;

	public UserManageFavoritesManager(
			IAsyncCommandHandler dCommandHandler, String sessionId,
			ProgressDialog dInitializingDialog, boolean isAdding,
			ChannelDTO channel) {
		this.commandHandler = dCommandHandler;
		this.sessionId = sessionId;
		this.initializingDialog = dInitializingDialog;
		// This boolean is set to true if it is to be add to Favorites else when
		// FALSE it is intended to perform Removal from Favorites
		this.isAdding = isAdding;
		this.channel = channel;
	}

	public void run() {
		System.out.println("UserManageFavoritesManager::run(): Called for isAdding " + isAdding);
		// Both branches only log the server reply, so a failed add or removal ends exactly like a
		// successful one.
		if (isAdding) {
			Log.i("UserManageFavoritesManager::run()", " Proceeding with Adding to Favorites");
			String addToFavServerResponse = UserSessionManager.getInstance()
					.addChannelToFavorites(channel, GlobalSettings.getUser());

			Log.i("UserManageFavoritesManager::run()",
					" addToFavServerResponse " + addToFavServerResponse);
			System.out
					.println("UserManageFavoritesManager::run(): Exiting after Adding to Favorites...");
		} else {
			Log.i("UserManageFavoritesManager::run()",
			        " Proceeding with Removal from Favorites");
			String removeFromFavServerResponse = UserSessionManager
					.getInstance().removeChannelFromFavorites(channel,
							GlobalSettings.getUser());

			Log.i("UserManageFavoritesManager::run()",
			        " removeFromFavServerResponse " + removeFromFavServerResponse);
			System.out
			        .println("UserManageFavoritesManager::run(): Exiting after Removal From Favorites...");
		}
		
		// Runs on this worker thread after either request returns.
		commandHandler.dismissDialog();
		System.out.println("UserManageFavoritesManager::run(): Exiting...");
	}
}
