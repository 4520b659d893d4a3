/*
 * Robolectric tests of signing in through the platforms in PLATFORMS, started from the login,
 * settings and shopping screens. Each test sets an identity in the system property
 * social.<platform>, as an id optionally followed by a comma and a display name. It then clicks
 * one of the iv_s1..iv_s4 buttons and uses Server.waitFor until AppStatus or a started activity
 * shows the outcome. An identity no member is bound to leads to Activity_UnionLogin, which
 * registerBySNS fills in to register or bind a member. noIdentity runs around every test, so no
 * identity or login carries over.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.MyShared;

@RunWith(AppTestRunner.class)
public class SocialLoginTest {
	/**
	 * Only used to build the social.<name> keys that noIdentity clears; a platform a test sets
	 * must appear here, or its value would survive into later tests.
	 */
	private static final String[] PLATFORMS = { "SinaWeibo", "Wechat", "QQ", "Alipay" };

	@Before
	@After
	public void noIdentity() {
		for (String p : PLATFORMS) {
			System.clearProperty("social." + p);
		}
		// AppStatus fields are static and outlive a single test in the same JVM, so they are reset
		// by hand.
		AppStatus.isLogin = false;
		AppStatus.user = null;
	}

	/**
	 * setup() takes the activity through create, start and resume before it is returned.
	 */
	private static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Fills the union login's registration form and sends it. */
	private static void registerBySNS(Activity_UnionLogin union, String mail, String phone, String psd) {
		// All five service checkboxes are ticked before tv_next; the Wechat test shows that
		// tv_next with none ticked only toasts 请选择会员专属服务.
		for (int id : new int[] { R.id.cb_1, R.id.cb_2, R.id.cb_3, R.id.cb_4, R.id.cb_5 }) {
			union.findViewById(id).performClick();
		}
		union.findViewById(R.id.tv_next).performClick();
		((EditText) union.findViewById(R.id.et_mail)).setText(mail);
		((EditText) union.findViewById(R.id.et_phone)).setText(phone);
		((EditText) union.findViewById(R.id.et_name)).setText("周芷若");
		((EditText) union.findViewById(R.id.et_psd)).setText(psd);
		((EditText) union.findViewById(R.id.et_psd2)).setText(psd);
		// tv_birthy opens a picker dialog, taken as the latest dialog shown; its year wheel is set
		// to 1992 and tv_save confirms it.
		union.findViewById(R.id.tv_birthy).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(1992);
		picker.findViewById(R.id.tv_save).performClick();
		union.findViewById(R.id.cb_common).performClick();
		union.findViewById(R.id.tv_register).performClick();
	}

	@Test
	public void aBoundWeiboIdentityLogsTheMemberIn() throws Exception {
		// An openId and a display name, split by the comma; the member bound to weibo-1001 is
		// expected to be customer 100001.
		System.setProperty("social.SinaWeibo", "weibo-1001,丽丽");
		Activity_Login login = open(Activity_Login.class);
		login.findViewById(R.id.iv_s1).performClick();
		Server.waitFor(() -> AppStatus.isLogin);
		assertEquals("100001", AppStatus.user.getCstmNo());
		MyShared shared = new MyShared(login);
		// A successful sign-in is remembered in MyShared as a union login with type W and the
		// platform's openId.
		assertTrue(shared.getBoolean("isUnion", false));
		assertEquals("W", shared.getString("type", ""));
		assertEquals("weibo-1001", shared.getString("openId", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void aNewWechatIdentityRegistersAMemberBoundToIt() throws Exception {
		System.setProperty("social.Wechat", "wx-new-1,小周");
		Activity_Login login = open(Activity_Login.class);
		login.findViewById(R.id.iv_s2).performClick();
		// An identity with no member does not log in; the login screen instead starts
		// Activity_UnionLogin for a result, carrying type X and the platform's name.
		Server.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals("X", intent.getStringExtra("type"));
		assertEquals("小周", intent.getStringExtra("name"));

		// The intent the login screen sent is used to build the registration screen, so it gets
		// the same extras.
		Activity_UnionLogin union = Robolectric.buildActivity(Activity_UnionLogin.class, intent).setup().get();
		union.findViewById(R.id.tv_next).performClick();
		assertEquals("请选择会员专属服务", ShadowToast.getTextOfLatestToast());
		registerBySNS(union, "zhouzr@example.com", "15900003333", "zhou1234");
		Server.waitFor(() -> AppStatus.isLogin);
		// On success ll_3 is shown and RESULT_OK is set; the nickname comes from the Wechat name,
		// not from et_name.
		assertEquals(View.VISIBLE, union.findViewById(R.id.ll_3).getVisibility());
		assertEquals(Activity.RESULT_OK, shadowOf(union).getResultCode());
		assertEquals("小周", AppStatus.user.getCstmNickNm());

		// Logging out by hand and signing in again with the same Wechat identity must now log
		// straight in; the email from the registration proves it is the member just created.
		AppStatus.isLogin = false;
		open(Activity_Login.class).findViewById(R.id.iv_s2).performClick();
		Server.waitFor(() -> AppStatus.isLogin);
		assertEquals("zhouzr@example.com", AppStatus.user.getEmail());
	}

	@Test
	public void aTakenEmailAndPhoneOfferBindingWithThatMembersPassword() throws Exception {
		// newMember returns the new member's phone; it is used as the phone and inside the email,
		// so the dialog is expected to flag both as taken.
		String phone = Server.newMember("pass1234");
		Intent intent = new Intent().putExtra("openId", "wx-taken-" + phone).putExtra("name", "阿敏").putExtra("type", "X");
		Activity_UnionLogin union = Robolectric.buildActivity(Activity_UnionLogin.class, intent).setup().get();
		registerBySNS(union, "m" + phone + "@example.com", phone, "wrong123");
		// The conflict dialog is recognised by its tv_mbl showing the taken phone.
		Server.waitFor(() -> Server.dialogText(R.id.tv_mbl).equals(phone));
		Dialog conflict = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, conflict.findViewById(R.id.tv_email_err).getVisibility());
		assertEquals(View.VISIBLE, conflict.findViewById(R.id.tv_mbl_err).getVisibility());
		// tv_n leads to a second dialog showing the taken email; its tv_n tries to bind with the
		// form's password wrong123, which is not the member's, and a failure toast follows.
		conflict.findViewById(R.id.tv_n).performClick();
		assertEquals("m" + phone + "@example.com", Server.dialogText(R.id.tv_email));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_n).performClick();
		Server.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误，绑定失败", ShadowToast.getTextOfLatestToast());

		// A second attempt from the same intent: only the phone is taken, so tv_email_err stays
		// GONE and the bind dialog shows the phone; with the member's own password the bind logs
		// that member in.
		union = Robolectric.buildActivity(Activity_UnionLogin.class, intent).setup().get();
		registerBySNS(union, "other" + phone + "@example.com", phone, "pass1234");
		// The check against conflict keeps the wait from matching the dialog left from the first
		// attempt, which shows the same phone.
		Server.waitFor(() -> Server.dialogText(R.id.tv_mbl).equals(phone) && ShadowDialog.getLatestDialog() != conflict);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_email_err).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_n).performClick();
		assertEquals(phone, Server.dialogText(R.id.tv_email));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_n).performClick();
		Server.waitFor(() -> AppStatus.isLogin);
		assertEquals(phone, AppStatus.user.getMbl());
	}

	@Test
	public void alipayFromSettingsGoesOnToBindingAndARefusalToasts() throws Exception {
		// No social.Alipay property is set yet, so authorization fails with the 授权失败 toast.
		Activity_Set set = open(Activity_Set.class);
		set.findViewById(R.id.iv_s3).performClick();
		Server.waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());

		// No comma, so no name; the id still has to come back as openId with type A.
		System.setProperty("social.Alipay", "2088000000000001");
		set.findViewById(R.id.iv_s3).performClick();
		Server.waitFor(() -> shadowOf(set).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals("A", intent.getStringExtra("type"));
		assertEquals("2088000000000001", intent.getStringExtra("openId"));
	}

	/**
	 * Registers a package named com.tencent.mobileqq with the shadow package manager; without it
	 * the QQ button only toasts.
	 */
	private static void installQq(Activity on) {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(on.getPackageManager()).installPackage(qq);
	}

	@Test
	public void qqNeedsTheQqAppAndThenSignsIn() throws Exception {
		Activity_Login login = open(Activity_Login.class);
		login.findViewById(R.id.iv_s4).performClick();
		assertEquals("需要安装QQ才能使用", ShadowToast.getTextOfLatestToast());

		installQq(login);
		System.setProperty("social.QQ", "QQ-OPENID-7,企鹅");
		login.findViewById(R.id.iv_s4).performClick();
		Server.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals("Q", intent.getStringExtra("type"));
		assertEquals("QQ-OPENID-7", intent.getStringExtra("openId"));
		assertEquals("企鹅", intent.getStringExtra("name"));
	}

	@Test
	public void qqFromSettingsAndTheSideMenuSignsInAsFromTheLoginScreen() throws Exception {
		String phone = Server.newMember("pass1234");
		// Binds QQ-<phone> to the new member directly, so that identity is known while
		// QQ-NEW-<phone> is not.
		Server.post("CommonController/bindSNSID.do", "{\"snsType\":\"Q\",\"userId\":\"QQ-" + phone + "\",\"email\":\"" + phone + "\",\"pwd\":\"pass1234\"}");
		Activity_Set set = open(Activity_Set.class);
		installQq(set);
		System.setProperty("social.QQ", "QQ-NEW-" + phone + ",企鹅");
		// An unbound QQ identity from settings leads to binding, as from the login screen.
		set.findViewById(R.id.iv_s4).performClick();
		Server.waitFor(() -> shadowOf(set).peekNextStartedActivityForResult() != null);
		assertEquals("QQ-NEW-" + phone, shadowOf(set).getNextStartedActivityForResult().intent.getStringExtra("openId"));

		System.setProperty("social.QQ", "QQ-" + phone + ",企鹅");
		// Activity_Shopping carries the same iv_s4 button; with the bound identity it logs that
		// member in.
		open(Activity_Shopping.class).findViewById(R.id.iv_s4).performClick();
		Server.waitFor(() -> AppStatus.isLogin);
		assertEquals(phone, AppStatus.user.getMbl());
	}

	@Test
	public void aCancelledSignInToastsAndTheButtonsWorkAgain() throws Exception {
		Activity_Login login = open(Activity_Login.class);
		// With no social.Wechat property the sign-in is cancelled and R.string.auth_cancel toasts;
		// the Weibo click after it proves the buttons still respond.
		login.findViewById(R.id.iv_s2).performClick();
		Server.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());
		System.setProperty("social.SinaWeibo", "weibo-1001,丽丽");
		login.findViewById(R.id.iv_s1).performClick();
		Server.waitFor(() -> AppStatus.isLogin);
		assertTrue(AppStatus.isLogin);
	}

	@Test
	public void aFailedAlipaySignRequestLeavesTheSignInButtonsWorking() throws Exception {
		System.setProperty("social.SinaWeibo", "weibo-1001,丽丽");
		// Same check on all three screens with the buttons; isLogin is reset each pass so waitFor
		// cannot pass on the previous screen's login.
		for (Class<? extends Activity> cls : Arrays.asList(Activity_Login.class, Activity_Set.class, Activity_Shopping.class)) {
			AppStatus.isLogin = false;
			Activity screen = open(cls);
			// The Alipay click runs inside Server.offline, so its sign request fails; the Weibo
			// click after it must still log in.
			Server.offline(() -> screen.findViewById(R.id.iv_s3).performClick());
			screen.findViewById(R.id.iv_s1).performClick();
			Server.waitFor(() -> AppStatus.isLogin);
			// The screen's class name is the failure message, naming the screen whose buttons
			// stopped working.
			assertTrue(cls.getSimpleName(), AppStatus.isLogin);
		}
	}
}
