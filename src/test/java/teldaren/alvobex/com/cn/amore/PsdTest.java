/*
 * Tests the forgotten-password screen Activity_Psd in its two modes against the test server. By
 * email, the server sends a reset-link mail. By phone, a code is sent and checked, and the server
 * answers with a new password sent as text. open() builds a fresh screen before each test, and
 * each test registers its own member.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PsdTest {
	private Activity_Psd psd;

	@Before
	public void open() {
		psd = Robolectric.buildActivity(Activity_Psd.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) psd.findViewById(id)).getText().toString();
	}

	@Test
	public void byEmailTheServerSendsAResetMailAndTheTipShows() throws Exception {
		String phone = Server.newMember("pass1234");
		((EditText) psd.findViewById(R.id.et_id)).setText("m" + phone + "@example.com");
		psd.findViewById(R.id.tv_sendpsd).performClick();
		// The tip becoming visible is the only sign on screen that the request went through. The
		// server side is checked through the recorded mail.
		Server.waitFor(() -> psd.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, psd.findViewById(R.id.tv_tip).getVisibility());
		assertTrue(Server.lastSentTo("m" + phone + "@example.com").startsWith("重置密码链接"));
	}

	@Test
	public void byPhoneACodeSetsANewPasswordAndAWrongCodeIsRefused() throws Exception {
		String phone = Server.newMember("pass1234");
		// tv_r switches to the phone mode. After tv_back, ll_r1 is expected to be visible, so that
		// tap leaves the screen on the ll_r1 panel.
		psd.findViewById(R.id.tv_r).performClick();
		((EditText) psd.findViewById(R.id.et_phone)).setText(phone);
		psd.findViewById(R.id.tv_back).performClick();
		assertEquals(View.VISIBLE, psd.findViewById(R.id.ll_r1).getVisibility());
		psd.findViewById(R.id.tv_send).performClick();
		Server.waitFor(() -> Server.dialogText(R.id.tv_content).equals("已发送验证码"));
		assertEquals("发送成功", Server.dialogText(R.id.tv_title));
		// Once a code is sent, the send label is expected to read the send text followed by an
		// opening bracket.
		assertTrue(text(R.id.tv_send).startsWith("发送验证码("));
		String code = Server.lastSentTo(phone).replace("验证码: ", "");

		((EditText) psd.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
		// A wrong code, chosen as in ProfileTest, must be refused with a toast before the right
		// code is tried.
		psd.findViewById(R.id.tv_verification).performClick();
		Server.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		((EditText) psd.findViewById(R.id.et_code)).setText(code);
		psd.findViewById(R.id.tv_verification).performClick();
		Server.waitFor(() -> Server.dialogText(R.id.tv_title).equals("修改成功"));
		assertEquals("修改成功", Server.dialogText(R.id.tv_title));
		// The new password arrives as exactly eight digits after a fixed prefix.
		assertTrue(Server.lastSentTo(phone).matches("您的新密码: \\d{8}"));
	}
}
