/*
 * Builds the service's request URLs and performs the HTTP calls, returning each reply body as an
 * InputStream, or null on any failure. All calls except keep-alive share one lazily created
 * HttpClient with fixed timeouts. Keep-alive uses a throwaway client that buffers the body before
 * shutdown. A non-200 status or an I/O error yields a null response, and the public methods turn
 * that into a null stream by catching the exception thrown when getEntity is called on it. The
 * base URL can be replaced through the solvirel.serviceBaseURL system property.
 */
package com.solvirel.ginikoturkeydroidtabapp.service_access_layer;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SolvirelClient {

	/**
	 * Every request URL below appends to this, so it must end with "?" or "&" for the operation
	 * parameter to join correctly; the default ends with "?".
	 */
	private static final String serviceBaseURL = System.getProperty("solvirel.serviceBaseURL", "http://www.tvservice.example/api/v2/android/service.php?");
	private static final String loginRequestURL = serviceBaseURL + "operation=userLogin";
	// the credentials go in the POST body, so they stay out of the URL and the logs that keep it
	private static final String loginRequestBody = "loginToken=%s:%s&udid=%s";
	private static final String keepAliveRequestURL = serviceBaseURL + "operation=keepAlive&sid=%s";
	private static final String getSubscribedChannelsRequestURL = serviceBaseURL + "operation=getSubscribedPlanChannels&sid=%s";
	/**
	 * String.format fills the %s slots in order, so channelId comes before sid here, and values
	 * are inserted without encoding.
	 */
	private static final String addToFavoritesRequestURL = serviceBaseURL + "operation=addChannelToUserFavorites&channelId=%s&sid=%s";
	private static final String removeFromFavoritesRequestURL = serviceBaseURL + "operation=removeChannelFromUserFavorites&channelId=%s&sid=%s";
	private static final String logoutRequestURL = serviceBaseURL + "operation=logoutUser&sid=%s";

	/**
	 * Created on first use by getHttpClient and reused for the life of the process.
	 */
	private static HttpClient singularHttpClientInst;

	/**
	 * Milliseconds: 12 s to connect, 21 s of silence while reading, and 12 s to obtain a
	 * connection from the client's connection manager.
	 */
	private static final int HTTP_CONNECT_TIMEOUT = 12000;
	private static final int HTTP_RECEIVE_TIMEOUT = 21000;
	private static final int HTTP_SEND_TIMEOUT = 12000;

	private static HttpClient getHttpClient() {
		if (singularHttpClientInst == null) {
			singularHttpClientInst = new DefaultHttpClient();
			HttpParams tempParams = singularHttpClientInst.getParams();
			HttpConnectionParams.setConnectionTimeout(tempParams,
					HTTP_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(tempParams, HTTP_RECEIVE_TIMEOUT);
			// This bounds the wait for a connection from the manager, not the sending of the
			// request.
			ConnManagerParams.setTimeout(tempParams, HTTP_SEND_TIMEOUT);
		}
		return singularHttpClientInst;
	}

	private static HttpResponse getHttpResponseForURL(String urlString) {
		return getHttpResponseForURL(new HttpGet(urlString));
	}

	/**
	 * On status 200 the response is returned with its body unread, so the caller holds the
	 * connection until the stream is read or closed. If execute throws, httpResp stays null and
	 * null is returned.
	 */
	private static HttpResponse getHttpResponseForURL(HttpUriRequest httpRequest) {

		HttpClient localHttpClient = getHttpClient();
		HttpResponse httpResp = null;
		try {
			httpResp = localHttpClient.execute(httpRequest);

			int serverStatusCode = httpResp.getStatusLine().getStatusCode();
			if (serverStatusCode != 200) {
				Log.e("getHttpResponseForURL()",
						"HTTP error, invalid server status code: "
								+ httpResp.getStatusLine());
				// hand the shared client's connection back, or every later call fails
				EntityUtils.consumeQuietly(httpResp.getEntity());
				return null;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpResp;
	}

	/**
	 * Keep-alive calls go through here, so they never use the shared client.
	 */
	private static HttpResponse getHttpResponseForURLUsingNewClient(
			String urlString) {

		HttpGet httpGet = new HttpGet(urlString);
		HttpClient localHttpClient = new DefaultHttpClient();
		HttpParams tempParams = localHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(tempParams, HTTP_CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(tempParams, HTTP_RECEIVE_TIMEOUT);
		ConnManagerParams.setTimeout(tempParams, HTTP_SEND_TIMEOUT);
	
		
		HttpResponse httpResp = null;
		try {
			httpResp = localHttpClient.execute(httpGet);

			int serverStatusCode = httpResp.getStatusLine().getStatusCode();
			if (serverStatusCode != 200) {
				Log.e("getHttpResponseForURL()",
						"HTTP error, invalid server status code: "
								+ httpResp.getStatusLine());
				// This path returns without buffering, but the finally block still shuts the
				// client down.
				return null;
			}
			// read the reply before this one-call client is shut down
			httpResp.setEntity(new BufferedHttpEntity(httpResp.getEntity()));

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down releases this client's connections; the reply survives only because
			// its body was buffered first.
			localHttpClient.getConnectionManager().shutdown();
		}
		return httpResp;
	}

	// URL-encodes a single query parameter value
	private static String encodeQueryParam(String value) {
		// String.valueOf turns null into the text "null"; URLEncoder with UTF-8 turns, for
		// example, "a b&c" into "a+b%26c".
		String plainValue = String.valueOf(value);
		try {
			return URLEncoder.encode(plainValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return plainValue;
		}
	}
	
	/*
	 * Method called to perform the actual user Login
	 * @param username
	 * @param password
	 * @param deviceUDID
	 * @return InputStream actual server Response
	 */
	public static InputStream loginUser(String username, String password, String deviceUDID) {

        InputStream resInputStream = null;
		// Encoding each part turns any ':' inside the username or password into %3A, so the single
		// ':' between them stays the only raw separator.
		String localLoginBody = String.format(loginRequestBody, encodeQueryParam(username),
				encodeQueryParam(password), encodeQueryParam(deviceUDID));

		try {
			HttpPost loginPost = new HttpPost(loginRequestURL);
			StringEntity loginEntity = new StringEntity(localLoginBody, "UTF-8");
			loginEntity.setContentType("application/x-www-form-urlencoded");
			loginPost.setEntity(loginEntity);
			HttpResponse httpRes = getHttpResponseForURL(loginPost);
			// A null response from a non-200 reply makes getEntity throw; the catch below leaves
			// the stream null.
			resInputStream = httpRes.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resInputStream;
	}
	
	/**
	 * Synchronized on the class, so logout, favorites and keep-alive calls run one at a time,
	 * while login and channel fetches are not serialized with them.
	 */
	public synchronized static InputStream logoutUser(String sessionID) {

        InputStream resInputStream = null;
        //Create the url for logout by inserting the sessionId into it
		String localLogutURL = String.format(logoutRequestURL, sessionID);

		try {
			HttpResponse httpRes = getHttpResponseForURL(localLogutURL);
			resInputStream = httpRes.getEntity().getContent();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resInputStream;
	}
	
	public synchronized static InputStream addChannelToFavorites(String sessionID, String channelID) {

        InputStream resInputStream = null;
        //Create the url for adding a given Channel as favorite by inserting sessionId and channelId into it
		String localAddToFavURL = String.format(addToFavoritesRequestURL, channelID, sessionID);

		try {
			HttpResponse httpRes = getHttpResponseForURL(localAddToFavURL);
			resInputStream = httpRes.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resInputStream;
	}
	
	public synchronized static InputStream removeChannelFromFavorites(String sessionID, String channelID) {

        InputStream resInputStream = null;
        //Create the url for removing a given Channel as favorite by inserting sessionId and channelId into it
		String localRemFromFavURL = String.format(removeFromFavoritesRequestURL, channelID, sessionID);

		try {
			HttpResponse httpRes = getHttpResponseForURL(localRemFromFavURL);
			resInputStream = httpRes.getEntity().getContent();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resInputStream;
	}
	
	public static InputStream getUserChannels(String sessionId) {

        InputStream resInputStream = null;
		String localGetUserChannelsURL = String.format(getSubscribedChannelsRequestURL, sessionId);

		try {
			HttpResponse httpRes = getHttpResponseForURL(localGetUserChannelsURL);
			resInputStream = httpRes.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resInputStream;
	}

	/**
	 * The link is requested exactly as given; sessionId is not added to it.
	 */
	public static InputStream getDVRListForChannel(String sessionId, String dvrLink) {

		InputStream resInputStream = null;
		
		try {
			HttpResponse httpRes = getHttpResponseForURL(dvrLink);
			resInputStream = httpRes.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resInputStream;
	}

	/*
	 * Method called to indicate the server to keep the User's session alive, using a separate http client
	 * @param sessionId
	 * @return InputStream actual server Response
	 */
	public synchronized static InputStream keepAliveUser(String sessionId) {

        InputStream resInputStream = null;
		String localKeepAliveURL = String.format(keepAliveRequestURL, sessionId);

		try {
			HttpResponse httpRes = getHttpResponseForURLUsingNewClient(localKeepAliveURL);
			// The stream reads from the buffered copy, so it stays readable after the throwaway
			// client is shut down.
			resInputStream = httpRes.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resInputStream;
	}
}
