/*
 * Holds the session id from login and the channel list. The id is the raw result text, so it may
 * start with Error, and the list stays null until set.
 */
package com.solvirel.ginikoturkeydroidtabapp.dto;

import java.util.ArrayList;

public class UserSession {

	private String sessionID;
	private ArrayList<ChannelDTO> userSubscribedChannels;

	public UserSession(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public ArrayList<ChannelDTO> getUserSubscribedChannels() {
		return userSubscribedChannels;
	}

	public void setUserSubscribedChannels(ArrayList<ChannelDTO> userSubscribedChannels) {
		this.userSubscribedChannels = userSubscribedChannels;
	}
}
