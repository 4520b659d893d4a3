/*
 * Tests the settings screen Activity_Set: logging in and out from its own form, and the push
 * switch. open() resets the login in AppStatus before building the screen, so ll_login shows
 * first. The tests check which panel shows, what MyShared holds and, for push, what PushManager
 * reports.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.MyShared;

@RunWith(AppTestRunner.class)
public class SetTest {
	private Activity_Set set;

	@Before
	public void open() {
		AppStatus.isLogin = false;
		AppStatus.user = null;
		set = Robolectric.buildActivity(Activity_Set.class).setup().get();
	}

	@Test
	public void logInFromSettingsThenLogOut() throws Exception {
		assertEquals(View.VISIBLE, set.findViewById(R.id.ll_login).getVisibility());
		// The version label separates its parts with tab characters.
		assertEquals("APP\tversion\t1.0", ((TextView) set.findViewById(R.id.tv_versionname)).getText().toString());
		String phone = Server.newMember("pass1234");
		((EditText) set.findViewById(R.id.et_id)).setText(phone);
		((EditText) set.findViewById(R.id.et_psd)).setText("pass1234");
		set.findViewById(R.id.tv_login).performClick();
		Server.waitFor(() -> AppStatus.isLogin);
		assertEquals(View.VISIBLE, set.findViewById(R.id.ll_info).getVisibility());
		// The id shown is the member's email, m plus the phone, as Server.newMember registers it.
		assertEquals("m" + phone + "@example.com", ((TextView) set.findViewById(R.id.tv_id)).getText().toString());
		// Logging in here stores no password.
		assertEquals("", new MyShared(set).getString("pwd", ""));

		set.findViewById(R.id.tv_out).performClick();
		// Logging out takes effect at once, with no wait.
		assertFalse(AppStatus.isLogin);
		assertEquals(View.VISIBLE, set.findViewById(R.id.ll_login).getVisibility());
		assertEquals("", new MyShared(set).getString("pwd", ""));
	}

	@Test
	public void pushToggleIsSavedAndTurnsPushOnAndOff() {
		set.findViewById(R.id.cb_push).performClick();
		// The read defaults to false, so this passes only if the tap wrote true.
		assertTrue(new MyShared(set).getBoolean("isPush", false));
		assertTrue(PushManager.getInstance().isPushTurnedOn(set));
		set.findViewById(R.id.cb_push).performClick();
		// The read defaults to true this time, so this passes only if the second tap wrote false.
		assertFalse(new MyShared(set).getBoolean("isPush", true));
		assertFalse(PushManager.getInstance().isPushTurnedOn(set));
	}
}
