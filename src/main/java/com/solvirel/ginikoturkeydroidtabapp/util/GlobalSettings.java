/*
 * Process-wide static state shared by the screens and their worker threads: the logged-in session,
 * the last error text, the logging-out flag and the keep-alive thread. The fields are volatile, so
 * a write on one thread is seen by reads on others, though no two fields change together
 * atomically.
 */
package com.solvirel.ginikoturkeydroidtabapp.util;

import com.solvirel.ginikoturkeydroidtabapp.dto.UserSession;

public class GlobalSettings {

	private static volatile UserSession user;
	private static volatile String errMessage = "";
	private static volatile boolean loggingOut;
	private static volatile Thread userKeepAliveThread;

	public static UserSession getUser() {
		return user;
	}

	public static void setUser(UserSession dUser) {
		user = dUser;
	}

	public static String getErrMessage() {
		return errMessage;
	}

	public static void setErrMessage(String dErrMessage) {
		errMessage = dErrMessage;
	}

	public static boolean isLoggingOut() {
		return loggingOut;
	}

	public static void setLoggingOut(boolean dLoggingOut) {
		loggingOut = dLoggingOut;
	}

	public static void setUserKeepAliveThread(Thread dThread) {
		userKeepAliveThread = dThread;
	}

	// interrupts the keep-alive's sleep: it then ends when logging out, else sends a keep-alive at once
	public static void stopUserKeepAliveThread() {
		// Read once into a local so the check and the interrupt use the same thread even if the
		// field is replaced meanwhile.
		Thread thread = userKeepAliveThread;
		if (thread != null) {
			thread.interrupt();
		}
	}

	// this program has no splash screen: the channel listing always opens from the login screen
	public static boolean isChannelListingLoadedFromSplashScreen() {
		return false;
	}
}
