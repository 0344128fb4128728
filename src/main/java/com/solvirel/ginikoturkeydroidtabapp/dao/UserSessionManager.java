/*
 * Sends each request through SolvirelClient, reads the whole reply as one JSON object and returns
 * its result text. A reply that is missing, empty, not JSON or without a result gives NO_REPLY, so
 * callers get a text starting with Error rather than an exception. The credentials live on the
 * singleton and only doUserLogin uses them.
 */
package com.solvirel.ginikoturkeydroidtabapp.dao;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solvirel.ginikoturkeydroidtabapp.dto.ChannelDTO;
import com.solvirel.ginikoturkeydroidtabapp.dto.UserSession;
import com.solvirel.ginikoturkeydroidtabapp.service_access_layer.SolvirelClient;
import com.solvirel.ginikoturkeydroidtabapp.util.GlobalSettings;

/*
 * The single access point to the user's session on the server. Every server reply is
 * a JSON object whose "result" holds the answer, or a text starting "Error" when refused.
 */
public class UserSessionManager {

	/**
	 * Starts with Error, so the callers' startsWith("Error") checks treat a lost or unreadable
	 * reply like a refusal.
	 */
	private static final String NO_REPLY = "Error: no reply from the server";
	private static UserSessionManager instance;

	private String email;
	private String password;
	private String deviceUDID;

	/**
	 * Overwrites the credentials on the shared instance, so doUserLogin sends whatever the last
	 * caller set.
	 */
	public static synchronized UserSessionManager getInstance(String email, String password, String deviceUDID) {
		UserSessionManager sessionMgr = getInstance();
		sessionMgr.email = email;
		sessionMgr.password = password;
		sessionMgr.deviceUDID = deviceUDID;
		return sessionMgr;
	}

	public static synchronized UserSessionManager getInstance() {
		if (instance == null) {
			instance = new UserSessionManager();
		}
		return instance;
	}

	public UserSession doUserLogin() {
		// The result text becomes the session id even when refused, so callers must check whether
		// getSessionID starts with Error.
		return new UserSession(resultOf(readReply(SolvirelClient.loginUser(email, password, deviceUDID))));
	}

	public ArrayList<ChannelDTO> getUserSubscribedChannels(UserSession user) {
		JSONObject reply = readReply(SolvirelClient.getUserChannels(user.getSessionID()));
		String result = resultOf(reply);
		// A refusal is stored in GlobalSettings and null is returned. For a stale session the text
		// is Error: no such session.
		if (result.startsWith("Error")) {
			GlobalSettings.setErrMessage(result);
			return null;
		}
		ArrayList<ChannelDTO> channels = new ArrayList<ChannelDTO>();
		// A reply without a channels array gives an empty list; missing fields become an empty
		// text or false.
		JSONArray list = reply.optJSONArray("channels");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject channel = list.optJSONObject(i);
			channels.add(new ChannelDTO(channel.optString("id"), channel.optString("name"), channel.optBoolean("favorite")));
		}
		return channels;
	}

	public String sendKeepAlive(String sessionId) {
		return resultOf(readReply(SolvirelClient.keepAliveUser(sessionId)));
	}

	public String doUserLogout(UserSession user) {
		return resultOf(readReply(SolvirelClient.logoutUser(user.getSessionID())));
	}

	public String addChannelToFavorites(ChannelDTO channel, UserSession user) {
		// The request is sent while the arguments are evaluated, before keepFavorite reads its
		// reply.
		return keepFavorite(channel, true, SolvirelClient.addChannelToFavorites(user.getSessionID(), channel.getId()));
	}

	public String removeChannelFromFavorites(ChannelDTO channel, UserSession user) {
		return keepFavorite(channel, false, SolvirelClient.removeChannelFromFavorites(user.getSessionID(), channel.getId()));
	}

	// a change the server accepts is kept on the channel
	private static String keepFavorite(ChannelDTO channel, boolean favorite, InputStream reply) {
		String result = resultOf(readReply(reply));
		if (!result.startsWith("Error")) {
			channel.setFavorite(favorite);
		}
		return result;
	}

	// reads the whole reply, which also hands the connection back to the client
	private static JSONObject readReply(InputStream reply) {
		try (Scanner scanner = new Scanner(reply, "UTF-8")) {
			// The \A delimiter makes the whole stream one token. An empty stream makes next throw,
			// and any failure here gives null.
			return new JSONObject(scanner.useDelimiter("\\A").next());
		} catch (Exception e) {
			return null;
		}
	}

	private static String resultOf(JSONObject reply) {
		return reply == null ? NO_REPLY : reply.optString("result", NO_REPLY);
	}
}
