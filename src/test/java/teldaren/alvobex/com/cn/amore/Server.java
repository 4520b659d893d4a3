package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.utils.AppStatus;

/** The tests' side of the back-end stand-in: new members through its register endpoint, and waiting for answers. */
public class Server {
	/**
	 * The counter restarts in each sandbox, so numbers may already be taken; newMember skips them.
	 */
	private static int next = 0;

	/** Posts params to the server's endpoint as the app does and returns its reply. */
	public static String post(String endpoint, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url() + endpoint).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			// The body is one form field, "params", holding the JSON, URL-encoded as UTF-8 because
			// the JSON holds Chinese text.
			out.write(("params=" + URLEncoder.encode(params, "UTF-8")).getBytes("UTF-8"));
		}
		// On an HTTP error status getInputStream throws, so a failing endpoint fails the calling
		// test.
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Registers a new member with this password and returns its phone number; its email is
	 * m<phone>@example.com. Numbers already taken (by a test of another sandbox, whose counter
	 * starts again) are skipped.
	 */
	public static synchronized String newMember(String pwd) throws Exception {
		while (true) {
			// next = 42 gives "13900000042": seven fixed digits plus four. Past 9999 the number
			// grows to twelve digits.
			String mbl = String.format("1390000%04d", next++);
			String reply = post("CustomerBeanController/register.do", "{\"email\":\"m" + mbl + "@example.com\",\"mbl\":\"" + mbl
					+ "\",\"cstmNm\":\"测试\",\"brthdate\":\"19900101\",\"pwd\":\"" + pwd + "\",\"chcd\":\"A\"}");
			// Any other reply moves on to the next number; if the server refused every number this
			// would never end.
			if (reply.contains("\"resultType\":\"0\"")) {
				return mbl;
			}
		}
	}

	/** A new member with this password, logged in as the app keeps a login. */
	public static Bean_User loggedInMember(String pwd) throws Exception {
		String mbl = newMember(pwd);
		// Login takes the phone in the "email" field.
		JSONObject reply = new JSONObject(post("CustomerBeanController/login.do", "{\"email\":\"" + mbl + "\",\"pwd\":\"" + pwd + "\"}"));
		// testLoginBean is a JSON string inside resultInfo, so it is parsed a second time into the
		// bean.
		AppStatus.user = new Gson().fromJson(reply.getJSONObject("resultInfo").getString("testLoginBean"), Bean_User.class);
		AppStatus.isLogin = true;
		return AppStatus.user;
	}

	private static String url() throws Exception {
		return Backend.shared().url();
	}

	/** The last text sent to that phone or email. */
	public static String lastSentTo(String to) {
		try {
			return Backend.shared().lastSentTo(to);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of that view in the dialog shown last, or "" when it has none. */
	public static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No dialog and no such view both give "", so callers can use equals without a null check.
		View view = dialog == null ? null : dialog.findViewById(id);
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}

	/** Runs the step with the device offline (requests then fail at once), then brings the network back. */
	public static void offline(Runnable step) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// The current network is kept so it can be restored afterwards.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		step.run();
		// Queued main-looper tasks run while still offline, so the failure is handled before the
		// network returns.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(online);
	}

	/** Taps a paged list's footer offline, then online, and waits for the list to hold rows rows. */
	public static void loadMoreOfflineThenOnline(ListView list, int rows) throws InterruptedException {
		// The first tap fails offline, the second loads; rows + 2 counts the two rows around the
		// loaded ones.
		offline(() -> list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick());
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == rows + 2);
		assertEquals(rows + 2, list.getAdapter().getCount());
	}

	/** Lets the main looper run until done holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, i.e. 10 s. A timeout returns silently, so callers assert
		// afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One last idle runs whatever the final check left queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
