/*
 * Tests the change-password screen Activity_PsdUp. The change helper fills the old, new and
 * confirmation fields and taps tv_y, and each test reads the verdict from dialog or toast text. A
 * successful change must end the session in AppStatus, clear the stored password and finish the
 * screen. The login screen must then accept the new password.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.MyShared;

@RunWith(AppTestRunner.class)
public class PsdUpTest {

	/**
	 * Returns right after the tap, so callers wait themselves for any server reply.
	 */
	private Activity_PsdUp change(String old, String psdn, String psdnc) {
		Activity_PsdUp up = Robolectric.buildActivity(Activity_PsdUp.class).setup().get();
		((EditText) up.findViewById(R.id.et_psd)).setText(old);
		((EditText) up.findViewById(R.id.et_psdn)).setText(psdn);
		((EditText) up.findViewById(R.id.et_psdnc)).setText(psdnc);
		up.findViewById(R.id.tv_y).performClick();
		return up;
	}

	@Test
	public void aChangedPasswordLogsOutAndIsTheOneThatLogsInAfter() throws Exception {
		String phone = Server.loggedInMember("pass1234").getMbl();
		// A saved password is planted first, so the check below shows that the change clears it.
		new MyShared(org.robolectric.RuntimeEnvironment.getApplication()).putString("pwd", "pass1234");
		Activity_PsdUp up = change("pass1234", "next5678", "next5678");
		Server.waitFor(() -> Server.dialogText(R.id.tv_title).equals("修改成功"));
		// The dialog is kept so that this same one can be dismissed. The logout is awaited only
		// after the dismissal.
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("修改成功", Server.dialogText(R.id.tv_title));
		done.dismiss();
		Server.waitFor(() -> !AppStatus.isLogin);
		assertFalse(AppStatus.isLogin);
		assertNull(AppStatus.user);
		// The read defaults to empty, so empty means the pwd entry is missing or blank.
		assertEquals("", new MyShared(up).getString("pwd", ""));
		assertTrue(up.isFinishing());

		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		((EditText) login.findViewById(R.id.et_id)).setText(phone);
		((EditText) login.findViewById(R.id.et_psd)).setText("next5678");
		login.findViewById(R.id.tv_login).performClick();
		Server.waitFor(() -> AppStatus.isLogin);
		assertTrue(AppStatus.isLogin);
	}

	@Test
	public void aWrongOldPasswordIsRefusedAndMarked() throws Exception {
		Server.loggedInMember("pass1234");
		Activity_PsdUp up = change("nope", "next5678", "next5678");
		Server.waitFor(() -> Server.dialogText(R.id.tv_content).equals("原密码错误"));
		assertEquals("原密码错误", Server.dialogText(R.id.tv_content));
		// The old-password underline must turn to the error colour; the cast needs its background
		// to be a ColorDrawable.
		assertEquals(up.getColor(R.color.login_line_er), ((ColorDrawable) up.findViewById(R.id.line_psd).getBackground()).getColor());
		// A refused change leaves the member logged in.
		assertTrue(AppStatus.isLogin);
	}

	@Test
	public void newPasswordAndConfirmationMustMatch() throws Exception {
		Server.loggedInMember("pass1234");
		// No wait follows, so the mismatch toast must appear at once, before any server call.
		change("pass1234", "next5678", "next9999");
		assertEquals("输入新密码不一致", ShadowToast.getTextOfLatestToast());
	}
}
