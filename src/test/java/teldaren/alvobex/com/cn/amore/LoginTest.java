/*
 * Drives Activity_Login through its id and password fields with the Server helper. It checks
 * on-screen validation, the error and lock messages and whether the password is kept in MyShared.
 * logIn fills both fields and taps the login button. lineColor reads an underline's colour, which
 * the tests expect to turn to login_line_er on an error. The static login state is cleared before
 * each activity is built.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.MyShared;

@RunWith(AppTestRunner.class)
public class LoginTest {
	private Activity_Login login;

	@Before
	public void open() {
		AppStatus.isLogin = false;
		AppStatus.user = null;
		login = Robolectric.buildActivity(Activity_Login.class).setup().get();
	}

	private void logIn(String id, String pwd) {
		((EditText) login.findViewById(R.id.et_id)).setText(id);
		((EditText) login.findViewById(R.id.et_psd)).setText(pwd);
		login.findViewById(R.id.tv_login).performClick();
	}

	private int lineColor(int id) {
		// The underline's background must be a ColorDrawable; any other drawable makes this cast
		// throw.
		return ((ColorDrawable) login.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void rightPasswordLogsInAndRemembersTheLogin() throws Exception {
		String phone = Server.newMember("pass1234");
		// cb_common is ticked before logging in, so the login both sets isSave and keeps the
		// password.
		login.findViewById(R.id.cb_common).performClick();
		logIn(phone, "pass1234");
		Server.waitFor(() -> AppStatus.isLogin);
		assertTrue(AppStatus.isLogin);
		assertEquals(phone, AppStatus.user.getMbl());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A successful login finishes the activity.
		assertTrue(login.isFinishing());
		MyShared shared = new MyShared(login);
		assertTrue(shared.getBoolean("isSave", false));
		assertEquals("pass1234", shared.getString("pwd", ""));
	}

	@Test
	public void withoutRememberThePasswordIsNotSavedUntilSettingsRemembersIt() throws Exception {
		String phone = Server.newMember("pass1234");
		logIn(phone, "pass1234");
		Server.waitFor(() -> AppStatus.isLogin);
		MyShared shared = new MyShared(login);
		// Without the box ticked, the stored password stays empty. The shared object is read again
		// after each click, so it shows the current value.
		assertEquals("", shared.getString("pwd", ""));
		Activity_Set set = Robolectric.buildActivity(Activity_Set.class).setup().get();
		// Ticking cb_common1 in settings stores the logged-in password, and unticking it clears it
		// again.
		set.findViewById(R.id.cb_common1).performClick();
		assertEquals("pass1234", shared.getString("pwd", ""));
		set.findViewById(R.id.cb_common1).performClick();
		assertEquals("", shared.getString("pwd", ""));
	}

	@Test
	public void anIdThatIsNeitherPhoneNorEmailIsCaughtOnScreen() {
		// "12345" is rejected without waiting and marks the id underline; a valid email with an
		// empty password is caught next.
		logIn("12345", "pass1234");
		assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
		assertEquals(login.getColor(R.color.login_line_er), lineColor(R.id.tv_id_line));
		logIn("lili@example.com", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String phone = Server.newMember("pass1234");
		logIn(phone, "wrong");
		Server.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The first wrong password leaves four attempts.
		assertEquals("密码错误，还可输入4次", ShadowToast.getTextOfLatestToast());
		assertEquals(login.getColor(R.color.login_line_er), lineColor(R.id.tv_psd_line));
		assertFalse(AppStatus.isLogin);
	}

	@Test
	public void fiveWrongPasswordsLockTheAccountEvenForTheRightOne() throws Exception {
		String phone = Server.newMember("pass1234");
		// The loop checks the count going down: i = 0 expects 4 left and i = 3 expects 1. expected
		// is a fresh local on each pass, so the lambda can capture it. The fifth wrong password
		// then locks the account.
		for (int i = 0; i < 4; i++) {
			logIn(phone, "wrong");
			String expected = "密码错误，还可输入" + (4 - i) + "次";
			Server.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		}
		logIn(phone, "wrong");
		Server.waitFor(() -> Server.dialogText(R.id.tv_title).equals("账户已锁定"));
		Dialog lock = ShadowDialog.getLatestDialog();
		assertTrue(lock.isShowing());
		lock.findViewById(R.id.tv_n).performClick();
		// The lock dialog's tv_n button leads to Activity_Psd.
		assertEquals(Activity_Psd.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		logIn(phone, "pass1234");
		// The wait requires a dialog other than the lock dialog, or the old one's text could
		// satisfy it. The right password is still refused while the account is locked.
		Server.waitFor(() -> ShadowDialog.getLatestDialog() != lock && Server.dialogText(R.id.tv_content).contains("30分钟"));
		assertTrue(Server.dialogText(R.id.tv_content).contains("30分钟"));
		assertFalse(AppStatus.isLogin);
	}
}
