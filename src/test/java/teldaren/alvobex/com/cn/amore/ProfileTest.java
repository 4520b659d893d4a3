/*
 * Drives two profile-editing flows against the test server. One is the form reached after
 * registering (Activity_UpInfo). The other is the Frag_UpInfo editor that Activity_Main shows
 * behind a password check. Codes are read back through Server.lastSentTo, and each asynchronous
 * step is awaited with Server.waitFor until a toast or dialog text appears. Results are checked on
 * the shared AppStatus.user. openEditor and tags find the editor by its fragment tag
 * "Frag_UpInfo".
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.fragment.Frag_UpInfo;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.view.flowlayout.TagFlowLayout;

@RunWith(AppTestRunner.class)
public class ProfileTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Sends a code to a new email on that screen and confirms it. */
	private static void checkNewMail(Activity a, String mail) throws Exception {
		type(a, R.id.et_mail, mail);
		a.findViewById(R.id.send_mail).performClick();
		// Waits until the server has recorded a message for this address. The code is that message
		// with its fixed "验证码: " prefix stripped.
		Server.waitFor(() -> Server.lastSentTo(mail) != null);
		type(a, R.id.code_mail, Server.lastSentTo(mail).replace("验证码: ", ""));
		a.findViewById(R.id.confirm_mail).performClick();
		// Success is detected through the dialog's tv_content text, not a toast.
		Server.waitFor(() -> Server.dialogText(R.id.tv_content).equals("邮箱已验证成功"));
	}

	@Test
	public void afterRegisteringTheMemberChecksANewPhoneAMailANicknameAndConsents() throws Exception {
		// The mail is built from a phone the server has just accepted for a new member, so it
		// differs between members.
		String mail = "new" + Server.loggedInMember("pass1234").getMbl() + "@example.com";
		Activity_Succ succ = Robolectric.buildActivity(Activity_Succ.class).setup().get();
		// Robolectric starts nothing by itself, so the intent that tv_perfect recorded is replayed
		// into a built Activity_UpInfo.
		succ.findViewById(R.id.tv_perfect).performClick();
		Activity_UpInfo up = Robolectric.buildActivity(Activity_UpInfo.class, shadowOf(succ).getNextStartedActivity()).setup().get();

		type(up, R.id.et_phone, "18600007777");
		up.findViewById(R.id.send_phone).performClick();
		Server.waitFor(() -> Server.lastSentTo("18600007777") != null);
		String code = Server.lastSentTo("18600007777").replace("验证码: ", "");
		// Picks a code that surely differs from the real one: 111111 if the sent code is 000000,
		// otherwise 000000.
		type(up, R.id.code_phone, code.equals("000000") ? "111111" : "000000");
		up.findViewById(R.id.confirm_phone).performClick();
		Server.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(up, R.id.code_phone, code);
		up.findViewById(R.id.confirm_phone).performClick();
		Server.waitFor(() -> Server.dialogText(R.id.tv_content).equals("手机号码已验证成功"));
		checkNewMail(up, mail);

		// The wait expects the taken-nickname toast, so the server must already hold the nickname
		// lili.
		type(up, R.id.code_name, "lili");
		up.findViewById(R.id.confirm_name).performClick();
		Server.waitFor(() -> "该昵称已被占用".equals(ShadowToast.getTextOfLatestToast()));
		// Appending the phone makes the second nickname unique to this member.
		type(up, R.id.code_name, "小敏18600007777");
		up.findViewById(R.id.confirm_name).performClick();
		Server.waitFor(() -> Server.dialogText(R.id.tv_content).equals("用户名已验证成功"));

		up.findViewById(R.id.tv_ally).performClick();
		// Tapping tv_ally is expected to check rb_y5 without any other tap. rb_wm then sets the
		// sex that is read back below as F.
		assertTrue(((RadioButton) up.findViewById(R.id.rb_y5)).isChecked());
		up.findViewById(R.id.rb_wm).performClick();
		up.findViewById(R.id.tv_up).performClick();
		Server.waitFor(() -> Server.dialogText(R.id.tv_title).equals("提交成功"));
		// After submission, every verified field must have reached AppStatus.user. AuthMblNum Y
		// marks the phone as verified.
		assertEquals("18600007777", AppStatus.user.getMbl());
		assertEquals(mail, AppStatus.user.getEmail());
		assertEquals("Y", AppStatus.user.getAuthMblNum());
		assertEquals("小敏18600007777", AppStatus.user.getCstmNickNm());
		assertEquals("F", AppStatus.user.getSex());
	}

	/** Opens the profile editor from Activity_Main behind the password check. */
	private static Activity_Main openEditor(String pwd) throws Exception {
		// goPsdyz starts the password screen for a result. The test builds that screen from the
		// recorded request and later hands its result code back.
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		main.goPsdyz();
		Intent check = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity_Psdyz psdyz = Robolectric.buildActivity(Activity_Psdyz.class, check).setup().get();
		type(psdyz, R.id.et_psd, pwd);
		// Counting toasts first lets one wait end on either outcome: the password screen
		// finishing, or a new toast appearing.
		int toasts = ShadowToast.shownToastCount();
		psdyz.findViewById(R.id.tv_n).performClick();
		Server.waitFor(() -> psdyz.isFinishing() || ShadowToast.shownToastCount() > toasts);
		// A password screen still open means the password was refused, so null is returned and the
		// editor is not opened.
		if (!psdyz.isFinishing()) {
			return null;
		}
		// The result is delivered with null data, so the editor must open from the result code
		// alone.
		shadowOf(main).receiveResult(check, shadowOf(psdyz).getResultCode(), null);
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Frag_UpInfo") != null);
		Frag_UpInfo info = (Frag_UpInfo) main.getSupportFragmentManager().findFragmentByTag("Frag_UpInfo");
		// Waiting for the third flow layout to gain tags keeps callers from tapping tags before
		// the server's lists have filled them.
		Server.waitFor(() -> ((TagFlowLayout) info.getView().findViewById(R.id.id_flowlayout3)).getChildCount() > 0);
		return main;
	}

	private static TagFlowLayout tags(Activity_Main main, int id) {
		return (TagFlowLayout) main.getSupportFragmentManager().findFragmentByTag("Frag_UpInfo").getView().findViewById(id);
	}

	@Test
	public void editingTheProfileNeedsThePasswordAndSavedChoicesComeBackPreselected() throws Exception {
		Bean_User user = Server.loggedInMember("pass1234");
		// After the first wrong try, the toast reports 4 tries left.
		assertNull(openEditor("wrong"));
		assertEquals("密码错误，还可输入4次", ShadowToast.getTextOfLatestToast());

		Activity_Main main = openEditor("pass1234");
		assertEquals(user.getMbl(), ((EditText) main.findViewById(R.id.et_phone)).getText().toString());
		TagFlowLayout skin = tags(main, R.id.id_flowlayout1), job = tags(main, R.id.id_flowlayout3);
		// A member made by newMember has no skin choices saved yet.
		assertEquals(0, skin.getCheck().size());
		skin.getChildAt(0).performClick();
		skin.getChildAt(2).performClick();
		tags(main, R.id.id_flowlayout2).getChildAt(4).performClick();
		job.getChildAt(1).performClick();
		job.getChildAt(3).performClick();
		// Tapping job 1 and then job 3 leaves only J04 checked. This layout keeps one choice, and
		// the second tap replaces the first.
		assertEquals(Arrays.asList("J04"), job.getCheck());
		String mail = "new" + user.getMbl() + "@example.com";
		checkNewMail(main, mail);
		// The password is changed in the same save, so the reopen with fresh999 below also proves
		// that it was stored.
		type(main, R.id.et_psd, "fresh999");
		type(main, R.id.et_psd2, "fresh999");
		main.findViewById(R.id.tv_r).performClick();
		Server.waitFor(() -> Server.dialogText(R.id.tv_title).equals("修改成功"));
		ShadowDialog.getLatestDialog().dismiss();
		// main is reassigned below, so the lambda needs this effectively final copy.
		Activity_Main edited = main;
		// The editor is expected to close once the success dialog is dismissed.
		Server.waitFor(() -> edited.getSupportFragmentManager().findFragmentByTag("Frag_UpInfo") == null);
		assertNull(edited.getSupportFragmentManager().findFragmentByTag("Frag_UpInfo"));
		assertEquals(mail, AppStatus.user.getEmail());

		main = openEditor("fresh999");
		assertNotNull(main);
		// Skin tags 0 and 2 come back as S01 and S03, and layout 2's tag at index 4 as P05. This
		// shows the saved choices are preselected.
		assertEquals(Arrays.asList("S01", "S03"), tags(main, R.id.id_flowlayout1).getCheck());
		assertEquals(Arrays.asList("P05"), tags(main, R.id.id_flowlayout2).getCheck());
		assertEquals(Arrays.asList("J04"), tags(main, R.id.id_flowlayout3).getCheck());
	}
}
