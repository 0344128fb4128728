/*
 * Shows the subscribed channels of the user held in GlobalSettings. A tap toggles that channel's
 * favourite mark and the logout button ends the session, each on a worker thread behind a wait
 * dialog. onCreate also starts the keep-alive thread. Workers report back through the
 * IAsyncCommandHandler and IErrorHandler methods.
 */
package com.solvirel.ginikoturkeydroidtabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solvirel.ginikoturkeydroidtabapp.dto.ChannelDTO;
import com.solvirel.ginikoturkeydroidtabapp.manager.MessagesHandlerManager;
import com.solvirel.ginikoturkeydroidtabapp.manager.UserKeepAliveManager;
import com.solvirel.ginikoturkeydroidtabapp.manager.UserLogoutManager;
import com.solvirel.ginikoturkeydroidtabapp.manager.UserManageFavoritesManager;
import com.solvirel.ginikoturkeydroidtabapp.util.GlobalSettings;

import java.util.ArrayList;

public class ChannelListingScreenActivity extends Activity implements IAsyncCommandHandler, IErrorHandler {

	/**
	 * Built on this screen and handed to the logout and keep-alive workers; the favourites worker
	 * gets the activity itself instead.
	 */
	private MessagesHandlerManager handler;
	/**
	 * Replaced by each new action, so closeProgressDialog only reaches the most recent dialog. It
	 * is null until the first action.
	 */
	private ProgressDialog progressDialog;
	private ListView channelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_listing_screen);
		handler = new MessagesHandlerManager(this);
		channelList = findViewById(R.id.channel_list);
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row's position is also its index in channels(), because showChannels builds
				// the rows from that same list in the same order.
				manageFavorite(channels().get(position));
			}
		});
		findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(ChannelListingScreenActivity.this, null, getString(R.string.please_wait));
				new Thread(new UserLogoutManager(ChannelListingScreenActivity.this, handler,
						GlobalSettings.getUser().getSessionID(), progressDialog)).start();
			}
		});
		// Needs GlobalSettings to hold a user whose channel list is already set.
		showChannels();

		Thread keepAliveThread = new Thread(new UserKeepAliveManager(this, handler, GlobalSettings.getUser().getSessionID()));
		// Stored before it starts so GlobalSettings.stopUserKeepAliveThread can reach it; a later
		// onCreate replaces the stored thread.
		GlobalSettings.setUserKeepAliveThread(keepAliveThread);
		keepAliveThread.start();
	}

	private ArrayList<ChannelDTO> channels() {
		return GlobalSettings.getUser().getUserSubscribedChannels();
	}

	private void showChannels() {
		ArrayList<String> rows = new ArrayList<String>();
		for (ChannelDTO channel : channels()) {
			// A favourite uses the favorite_channel format around its name; in the tests a
			// favourite News 24 shows as ★ News 24.
			rows.add(channel.isFavorite() ? getString(R.string.favorite_channel, channel.getName()) : channel.getName());
		}
		channelList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private void manageFavorite(ChannelDTO channel) {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
		// Asks for the opposite of the current flag: add when not a favourite, remove when it is.
		// The flag itself is not changed here; UserSessionManager.keepFavorite sets it only once
		// the server accepts.
		new Thread(new UserManageFavoritesManager(this, GlobalSettings.getUser().getSessionID(),
				progressDialog, !channel.isFavorite(), channel)).start();
	}

	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void successMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	// called from worker threads too
	public void dismissDialog() {
		// Both steps touch views, so they are posted to the UI thread. Rebuilding the rows makes a
		// favourite change stored on the ChannelDTO visible.
		runOnUiThread(new Runnable() {
			public void run() {
				closeProgressDialog();
				showChannels();
			}
		});
	}

	public void activityCleanup() {
		runOnUiThread(new Runnable() {
			public void run() {
				closeProgressDialog();
				finish();
			}
		});
	}

	public void showErrorDialog(String title, String message, String buttonText,
			DialogInterface.OnClickListener listener, Activity activity) {
		closeProgressDialog();
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, listener).show();
	}
}
