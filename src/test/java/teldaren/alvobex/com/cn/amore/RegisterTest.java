/*
 * Tests the registration screen Activity_Register and the terms links it shares with
 * Activity_UnionLogin. Before each test, open() clears the login in AppStatus and builds a fresh
 * screen. fill and pickBirthday set the form, and each test taps tv_register. It then reads the
 * outcome from AppStatus, the next started activity or the latest toast. The local checks are
 * asserted one by one, each fixed before the next is triggered.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.MyShared;

@RunWith(AppTestRunner.class)
public class RegisterTest {
	private Activity_Register register;

	@Before
	public void open() {
		// Clearing the shared login keeps a member logged in by another test from leaking into
		// this one.
		AppStatus.isLogin = false;
		AppStatus.user = null;
		register = Robolectric.buildActivity(Activity_Register.class).setup().get();
	}

	/**
	 * Name and first password are fixed, so any psd2 other than newpass1 makes the two passwords
	 * differ.
	 */
	private void fill(String mail, String phone, String psd2) {
		((EditText) register.findViewById(R.id.et_mail)).setText(mail);
		((EditText) register.findViewById(R.id.et_phone)).setText(phone);
		((EditText) register.findViewById(R.id.et_name)).setText("赵敏");
		((EditText) register.findViewById(R.id.et_psd)).setText("newpass1");
		((EditText) register.findViewById(R.id.et_psd2)).setText(psd2);
	}

	/** Picks 1996-03-07 on the birthday wheels. */
	private void pickBirthday() {
		// The date picker is a dialog, taken as the latest one shown after the tap.
		register.findViewById(R.id.tv_birthy).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(1996);
		((NumberPicker) picker.findViewById(R.id.month)).setValue(3);
		((NumberPicker) picker.findViewById(R.id.day)).setValue(7);
		// Month 3 is March. After saving, the field shows 1996/03/07 and the member record stores
		// 19960307.
		picker.findViewById(R.id.tv_save).performClick();
	}

	@Test
	public void aNewMemberIsRegisteredLoggedInAndWelcomed() throws Exception {
		fill("zhaomin@example.com", "15800001111", "newpass1");
		pickBirthday();
		assertEquals("1996/03/07", ((TextView) register.findViewById(R.id.tv_birthy)).getText().toString());
		// Both server tests tick the consent box before registering.
		register.findViewById(R.id.cb_common).performClick();
		register.findViewById(R.id.tv_register).performClick();
		Server.waitFor(() -> AppStatus.isLogin);
		Intent next = shadowOf(register).getNextStartedActivity();
		// A successful registration logs the member in and starts Activity_Succ.
		assertEquals(Activity_Succ.class.getName(), next.getComponent().getClassName());
		assertTrue(AppStatus.isLogin);
		assertEquals("19960307", AppStatus.user.getBrthdate());
		assertEquals("zhaomin@example.com", AppStatus.user.getEmail());
		// Registration must leave no password in MyShared.
		assertEquals("", new MyShared(register).getString("pwd", ""));
	}

	@Test
	public void aTakenPhoneIsRefusedByTheServer() throws Exception {
		String phone = Server.newMember("pass1234");
		// The phone is taken on purpose, and a different mail keeps the refusal down to the phone
		// alone.
		fill("other" + phone + "@example.com", phone, "newpass1");
		pickBirthday();
		register.findViewById(R.id.cb_common).performClick();
		register.findViewById(R.id.tv_register).performClick();
		Server.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该手机号已被注册", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void checksRunInOrderBeforeAnythingIsSent() {
		// Each tap fixes only the field that failed last, so the toasts show the order: email,
		// then birthday, then password match. No wait is used, so all three checks are local.
		fill("not-an-email", "15800002222", "newpass1");
		register.findViewById(R.id.tv_register).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		fill("ab@example.com", "15800002222", "newpass1");
		register.findViewById(R.id.tv_register).performClick();
		assertEquals("请输入生日", ShadowToast.getTextOfLatestToast());
		pickBirthday();
		// The birthday set by pickBirthday stays, because fill does not touch it.
		fill("ab@example.com", "15800002222", "other");
		register.findViewById(R.id.tv_register).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
	}

	/** The terms and privacy links show beside the check box and open pages 4 and 5. */
	private static void assertTermsLinksOpen(Activity screen) throws Exception {
		// Widths stay 0 until layout runs, so the test waits for tv_privacy to be measured.
		Server.waitFor(() -> screen.findViewById(R.id.tv_privacy).getWidth() > 0);
		// Each pair holds a link view and the webViewType its page URL must carry.
		int[][] links = { { R.id.tv_use, 4 }, { R.id.tv_privacy, 5 } };
		for (int[] link : links) {
			TextView view = (TextView) screen.findViewById(link[0]);
			// The view must be at least as wide as its drawn text, so the link is not cut off.
			assertTrue(view.getWidth() >= view.getPaint().measureText(view.getText().toString()));
			view.performClick();
			assertEquals(AppStatus.getWebView + "?webViewType=" + link[1], shadowOf(screen).getNextStartedActivity().getStringExtra("webview_url"));
		}
	}

	@Test
	public void theTermsLinksOfRegisterAndUnionLoginCanBeTapped() throws Exception {
		assertTermsLinksOpen(register);
		Intent sns = new Intent().putExtra("openId", "wx-terms").putExtra("name", "阿敏").putExtra("type", "X");
		Activity_UnionLogin union = Robolectric.buildActivity(Activity_UnionLogin.class, sns).setup().get();
		// All five boxes are ticked and tv_next pressed before the union screen's links are
		// checked.
		for (int id : new int[] { R.id.cb_1, R.id.cb_2, R.id.cb_3, R.id.cb_4, R.id.cb_5 }) {
			union.findViewById(id).performClick();
		}
		union.findViewById(R.id.tv_next).performClick();
		assertTermsLinksOpen(union);
	}
}
