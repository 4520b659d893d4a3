/*
 * Starts the first activity with login details already stored through MyShared, then checks the
 * static AppStatus that the automatic login leaves behind, against the back end AppTestRunner sets
 * up. Before each test, the shared login state is reset to logged out.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.MyShared;

@RunWith(AppTestRunner.class)
public class AutoLoginTest {

	@Before
	public void loggedOut() {
		AppStatus.isLogin = false;
		AppStatus.user = null;
	}

	/** Starts the app with a saved login. */
	static void startWithSaved(String key, String value, String key2, String value2, boolean union) throws Exception {
		// The values are written before the activity is built, so Activity_First finds them at
		// startup.
		MyShared shared = new MyShared(RuntimeEnvironment.getApplication());
		shared.putBoolean("isSave", true);
		// The password tests pass false with id and pwd, and the social test passes true with type
		// and openId.
		shared.putBoolean("isUnion", union);
		shared.putString(key, value);
		shared.putString(key2, value2);
		Robolectric.buildActivity(Activity_First.class).setup();
	}

	@Test
	public void savedPasswordLogsTheMemberIn() throws Exception {
		startWithSaved("id", "13800138000", "pwd", "lili1234", false);
		// The login completes asynchronously, so the test gives Server.waitFor the condition to
		// wait on before asserting.
		Server.waitFor(() -> AppStatus.isLogin);
		assertTrue(AppStatus.isLogin);
		assertEquals("100001", AppStatus.user.getCstmNo());
		assertEquals("自动登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongSavedPasswordStaysLoggedOutWithoutToast() throws Exception {
		startWithSaved("id", "lili@example.com", "pwd", "wrong", false);
		// A failed login sets no flag to wait on, so the test sleeps and then runs the main
		// looper's pending work. Only then can the missing toast and the null user be checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppStatus.isLogin);
		assertNull(AppStatus.user);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void savedSocialIdentityLogsTheBoundMemberIn() throws Exception {
		// The bound social identity resolves to the same member number as the password login.
		startWithSaved("type", "W", "openId", "weibo-1001", true);
		Server.waitFor(() -> AppStatus.isLogin);
		assertTrue(AppStatus.isLogin);
		assertEquals("100001", AppStatus.user.getCstmNo());
	}
}
