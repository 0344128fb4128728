import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;

import com.solvirel.ginikoturkeydroidtabapp.ChannelListingScreenActivity;
import com.solvirel.ginikoturkeydroidtabapp.R;
import com.solvirel.ginikoturkeydroidtabapp.UserLoginScreenActivity;
import com.solvirel.ginikoturkeydroidtabapp.dao.UserSessionManager;
import com.solvirel.ginikoturkeydroidtabapp.dto.ChannelDTO;
import com.solvirel.ginikoturkeydroidtabapp.dto.UserSession;
import com.solvirel.ginikoturkeydroidtabapp.manager.MessagesHandlerManager;
import com.solvirel.ginikoturkeydroidtabapp.manager.UserKeepAliveManager;
import com.solvirel.ginikoturkeydroidtabapp.service_access_layer.SolvirelClient;
import com.solvirel.ginikoturkeydroidtabapp.util.GlobalSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/* The app's jobs, driven from its screens against the stand-in service in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	/**
	 * System property holding the service base URL. If it is set before the tests run, no server
	 * is started and that URL is used.
	 */
	private static final String BASE_URL = "solvirel.serviceBaseURL";

	@BeforeClass
	public static void startService() throws IOException {
		if (System.getProperty(BASE_URL) == null) {
			// Port 0 lets the system pick a free port, which is read back from the started server.
			int port = TvServiceStandIn.start(0, "stubs/accounts.tsv").getAddress().getPort();
			// The URL ends in ? so that operation parameters can be appended straight onto it, as
			// dvrListIsTheLinksBodyOrNull does.
			System.setProperty(BASE_URL, "http://127.0.0.1:" + port + TvServiceStandIn.PATH + "?");
		}
	}

	@Test
	public void logInFromTheLauncher() {
		UserLoginScreenActivity login = Robolectric.buildActivity(UserLoginScreenActivity.class).setup().get();
		// An empty e-mail ends the attempt with no dialog, so the next attempt is the one whose
		// refusal is checked.
		typeAndLogIn(login, "", "secret");
		typeAndLogIn(login, "viewer@example.com", "wrong");
		waitFor(() -> latest(AlertDialog.class) != null);
		// The server's refusal text reaches the alert dialog unchanged, and the wait dialog is
		// closed with it.
		assertEquals("Error: wrong e-mail or password", shadowOf(latest(AlertDialog.class)).getMessage());
		assertFalse(latest(ProgressDialog.class).isShowing());
		assertNull(shadowOf(login).peekNextStartedActivity());

		typeAndLogIn(login, "viewer@example.com", "secret");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(ChannelListingScreenActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Sports One", GlobalSettings.getUser().getUserSubscribedChannels().get(1).getName());
	}

	@Test
	public void listingShowsThePlansChannels() {
		assertEquals(Arrays.asList("News 24", "Sports One", "Movies"), rows(logIn().findViewById(R.id.channel_list)));
	}

	@Test
	public void keepAliveRunsUntilTheServiceRefusesTheSession() throws InterruptedException {
		logIn();
		// Wakes the keep-alive thread early so the test need not wait out its sleep.
		GlobalSettings.stopUserKeepAliveThread();
		waitFor(() -> keepAliveReplies().equals(Arrays.asList(" serverResponse OK")));
		// Ends the session on the server directly, without setting the logging-out flag, so the
		// next keep-alive is refused.
		UserSessionManager.getInstance().doUserLogout(GlobalSettings.getUser());
		GlobalSettings.stopUserKeepAliveThread();
		waitFor(() -> keepAliveReplies().size() == 2);
		assertEquals(" serverResponse Error: no such session", keepAliveReplies().get(1));
		// After one refused keep-alive the thread is expected to have ended, so a further
		// interrupt must log no third reply.
		Thread.sleep(200);
		GlobalSettings.stopUserKeepAliveThread();
		Thread.sleep(300);
		assertEquals(2, keepAliveReplies().size());
	}

	@Test
	public void tapOnAChannelTogglesItsFavouriteOnTheService() {
		ListView list = logIn().findViewById(R.id.channel_list);
		shadowOf(list).performItemClick(0);
		waitFor(() -> rows(list).get(0).equals("★ News 24"));
		// Fetches the list again from the server, so this checks the stored state and not just the
		// local flag.
		assertTrue(channelsOnTheService().get(0).isFavorite());
		shadowOf(list).performItemClick(0);
		waitFor(() -> rows(list).get(0).equals("News 24"));
		assertFalse(channelsOnTheService().get(0).isFavorite());
	}

	@Test
	public void logoutEndsTheSessionAndTheKeepAlive() throws InterruptedException {
		ChannelListingScreenActivity listing = logIn();
		String sessionId = GlobalSettings.getUser().getSessionID();
		listing.findViewById(R.id.logout_button).performClick();
		// Logout runs on a worker thread; the screen finishing marks it done.
		waitFor(listing::isFinishing);
		assertTrue(UserSessionManager.getInstance().sendKeepAlive(sessionId).startsWith("Error"));
		Thread.sleep(300);
		// The keep-alive thread started by the listing must end without logging any reply.
		assertTrue(keepAliveReplies().isEmpty());
	}

	@Test
	public void handlerMessagesReachTheirScreen() {
		UserLoginScreenActivity screen = Robolectric.buildActivity(UserLoginScreenActivity.class).setup().get();
		MessagesHandlerManager handler = new MessagesHandlerManager(screen);
		send(handler, MessagesHandlerManager.SUCCESS, "Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// Used only to open a wait dialog for the DISMISS message to close.
		typeAndLogIn(screen, "", "");
		send(handler, MessagesHandlerManager.DISMISS, null);
		assertFalse(latest(ProgressDialog.class).isShowing());
		// Runs on the test thread with an empty session id; the test expects this to end in an
		// error dialog whose message is just Error:.
		new UserKeepAliveManager(screen, handler, "").run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error:", shadowOf(latest(AlertDialog.class)).getMessage());
		send(handler, MessagesHandlerManager.CLEANUP, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void dvrListIsTheLinksBodyOrNull() {
		String baseURL = System.getProperty(BASE_URL);
		// The server has no context for dvr.php and answers 404, for which the client is expected
		// to give null.
		assertNull(SolvirelClient.getDVRListForChannel("sid", baseURL.replace("service.php", "dvr.php")));
		InputStream body = SolvirelClient.getDVRListForChannel("sid", baseURL + "operation=keepAlive&sid=none");
		assertEquals("{\"result\":\"Error: no such session\"}", new Scanner(body, "UTF-8").useDelimiter("\\A").next());
	}

	@Test
	public void reservedCharactersInCredentialsReachTheService() {
		// The server splits the login token at its first raw colon, so this logs in only if the
		// client encodes the colon, ampersand and spaces inside both parts.
		UserSession session = UserSessionManager.getInstance("a&b c:d@example.com", "p&ss: word", "udid").doUserLogin();
		assertFalse(session.getSessionID().startsWith("Error"));
		assertEquals("Kids", UserSessionManager.getInstance().getUserSubscribedChannels(session).get(0).getName());
	}

	@Test
	public void refusedSessionGivesErrorTextsAndKeepsState() {
		UserSessionManager sessionMgr = UserSessionManager.getInstance();
		UserSession stale = new UserSession("stale");
		// A stale session gives null and leaves its refusal text in GlobalSettings.
		assertNull(sessionMgr.getUserSubscribedChannels(stale));
		assertEquals("Error: no such session", GlobalSettings.getErrMessage());
		ChannelDTO channel = new ChannelDTO("1", "News 24", false);
		assertTrue(sessionMgr.addChannelToFavorites(channel, stale).startsWith("Error"));
		// A refused favourite change leaves the local flag as it was.
		assertFalse(channel.isFavorite());
	}

	/**
	 * Logs in through the login screen, then builds the listing screen from the intent that the
	 * login started.
	 */
	private static ChannelListingScreenActivity logIn() {
		UserLoginScreenActivity login = Robolectric.buildActivity(UserLoginScreenActivity.class).setup().get();
		typeAndLogIn(login, "viewer@example.com", "secret");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ChannelListingScreenActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
	}

	private static void typeAndLogIn(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	private static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i));
		}
		return rows;
	}

	private static List<ChannelDTO> channelsOnTheService() {
		return UserSessionManager.getInstance().getUserSubscribedChannels(GlobalSettings.getUser());
	}

	private static List<String> keepAliveReplies() {
		List<String> replies = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserKeepAliveManager::run()")) {
			if (item.msg.startsWith(" serverResponse")) {
				replies.add(item.msg);
			}
		}
		return replies;
	}

	private static <T extends Dialog> T latest(Class<T> type) {
		T latest = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Matches the exact class because ProgressDialog is itself an AlertDialog and would
			// otherwise count as one. The last shown dialog of that class wins.
			if (dialog.getClass() == type) {
				latest = type.cast(dialog);
			}
		}
		return latest;
	}

	private static void send(MessagesHandlerManager handler, int command, String response) {
		Bundle bnd = new Bundle();
		bnd.putInt(MessagesHandlerManager.CMD_KEY, command);
		bnd.putString(MessagesHandlerManager.CMD_RESPONSE, response);
		Message msg = new Message();
		msg.setData(bnd);
		handler.sendMessage(msg);
		// Runs the queued message now, so the caller can assert on its effect at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) {
		// Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
		// posted UI work and handler messages run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
