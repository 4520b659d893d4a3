/*
 * Covers the member side of the app: the member and wish-list tabs of Activity_Main, the points,
 * coupon and message pages, the QR dialog, push messages and load-more retries. Members come from
 * Server.loggedInMember, or from logInAs, which posts directly to the login endpoint and fills the
 * static AppStatus fields without the login screen. openTab keeps the activity controller in hub
 * so tests can pause, stop and restart it around a change in login state. text reads a view from
 * whichever of "tab2" and "tab4" is visible.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.service.GeTuiIntentService;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.MyShared;
import teldaren.alvobex.com.cn.view.ArcProgressBar;

@RunWith(AppTestRunner.class)
public class MemberTest {
	private ActivityController<Activity_Main> hub;
	private Activity_Main main;

	@Before
	public void loggedOut() {
		AppStatus.isLogin = false;
		AppStatus.user = null;
	}

	private static void logInAs(String id, String pwd) throws Exception {
		// The id goes in the email field whatever its form. The reply's resultInfo.testLoginBean
		// holds the user as a JSON string, which Gson parses into Bean_User.
		org.json.JSONObject reply = new org.json.JSONObject(Server.post("CustomerBeanController/login.do", "{\"email\":\"" + id + "\",\"pwd\":\"" + pwd + "\"}"));
		AppStatus.user = new com.google.gson.Gson().fromJson(reply.getJSONObject("resultInfo").getString("testLoginBean"), Bean_User.class);
		// Tests call this before openTab, so the activity is built already logged in.
		AppStatus.isLogin = true;
	}

	private void openTab(int tab) throws Exception {
		hub = Robolectric.buildActivity(Activity_Main.class).setup();
		main = hub.get();
		main.findViewById(tab).performClick();
		// ll_tb3 maps to the tag "tab2" and any other tab to "tab4".
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tab == R.id.ll_tb3 ? "tab2" : "tab4") != null);
	}

	/** The text of a view of the tab shown. */
	private String text(int id) {
		for (String tab : new String[] { "tab2", "tab4" }) {
			android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab);
			// Only a visible tab counts, so when neither tab is shown the method returns null.
			if (f != null && f.isVisible() && f.getView().findViewById(id) != null) {
				return ((TextView) f.getView().findViewById(id)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void loggedOutTheMemberTabsAskForALogin() throws Exception {
		main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		main.findViewById(R.id.ll_tb5).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.ll_tb3).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMemberTabShowsCouponsPointsGradeAndSpendingTowardsTheNextGrade() throws Exception {
		logInAs("lili@example.com", "lili1234");
		openTab(R.id.ll_tb5);
		ArcProgressBar progress = (ArcProgressBar) main.findViewById(R.id.apb_progress);
		// 850 spent towards 1200 is 70.8%, and the bar is expected at 70.
		Server.waitFor(() -> progress.getProgress() == 70);
		assertEquals("VIP", text(R.id.tv_lv));
		assertEquals("1200", text(R.id.tv_integral));
		assertEquals("￥850", text(R.id.tv_rmb));
		assertEquals("/￥1200", text(R.id.tv_text));
		assertEquals(70, progress.getProgress());
		assertEquals("王丽", text(R.id.tv_name));

		main.findViewById(R.id.ll_membership_01).performClick();
		// The membership_01 dialog shows a code image at once, while the membership_02 code is a
		// BitmapDrawable that arrives later.
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_onecode)).getDrawable());
		main.findViewById(R.id.ll_membership_02).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		Server.waitFor(() -> ((ImageView) qr.findViewById(R.id.iv_twocode)).getDrawable() instanceof BitmapDrawable);
		assertEquals("1200", ((TextView) qr.findViewById(R.id.tv_point)).getText().toString());
		assertEquals("12", ((TextView) qr.findViewById(R.id.tv_rmb)).getText().toString());

		main.findViewById(R.id.ll_membership_04).performClick();
		Activity_Points points = Robolectric.buildActivity(Activity_Points.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) points.findViewById(R.id.lv_new);
		// Three point records plus the two extra entries. Position 1, the first record, is a
		// deduction of 100.
		Server.waitFor(() -> list.getAdapter().getCount() == 3 + 2);
		assertEquals("-100", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_point)).getText().toString());

		main.findViewById(R.id.ll_grade).performClick();
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Frag_Grade") != null);
		WebView grade = (WebView) main.getSupportFragmentManager().findFragmentByTag("Frag_Grade").getView().findViewById(R.id.wv_mwebview);
		// The grade page is a fragment loading webViewType 6.
		assertEquals(AppStatus.getWebView + "?webViewType=6", shadowOf(grade).getLastLoadedUrl());
	}

	@Test
	public void aQrCodeClosedBeforeItsCodeArrivesCountsNoMore() throws Exception {
		Server.loggedInMember("pass1234");
		openTab(R.id.ll_tb5);
		Dialog qr;
		// The server answers nobody while held, so the code comes after the dialog is closed.
		synchronized (Backend.shared()) {
			main.findViewById(R.id.ll_membership_02).performClick();
			qr = ShadowDialog.getLatestDialog();
			qr.findViewById(R.id.ll_close).performClick();
			// The main looper is idled while the lock is still held, so the close is handled
			// before any reply.
			shadowOf(Looper.getMainLooper()).idle();
		}
		ImageView code = (ImageView) qr.findViewById(R.id.iv_twocode);
		Object blank = code.getDrawable();
		// blank is the image's drawable before the code arrives; the wait ends once the late code
		// is set on the closed dialog.
		Server.waitFor(() -> code.getDrawable() != blank);
		// Two seconds of looper time pass and tv_time still reads 30, so the late code starts no
		// countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("30", ((TextView) qr.findViewById(R.id.tv_time)).getText().toString());
	}

	@Test
	public void aNewMembersCouponsAreThoseClaimedOnTheHomeTab() throws Exception {
		Bean_User user = Server.loggedInMember("pass1234");
		openTab(R.id.ll_tb5);
		Server.waitFor(() -> text(R.id.tv_lv).length() > 0 && text(R.id.tv_text).length() > 0);
		// A new member shows the Welcome grade with 600 as the next target.
		assertEquals("Welcome", text(R.id.tv_lv));
		assertEquals("/￥600", text(R.id.tv_text));
		main.findViewById(R.id.ll_membership_03).performClick();
		Intent coupons = shadowOf(main).getNextStartedActivity();
		Activity_CPON none = Robolectric.buildActivity(Activity_CPON.class, coupons).setup().get();
		// With no coupons, ll_err is shown.
		Server.waitFor(() -> none.findViewById(R.id.ll_err).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.ll_err).getVisibility());

		// A skin coupon claimed through Server.post puts it in the member's coupon list. The same
		// intent is replayed into a new activity so the list is loaded again.
		Server.post("CommonController/sendSkinCoupon.do", "{\"skinId\":\"0\",\"skncpnseq\":\"SC-P1005\",\"seq\":\"P1005\",\"cstmNo\":\"" + user.getCstmNo() + "\"}");
		Activity_CPON cpon = Robolectric.buildActivity(Activity_CPON.class, coupons).setup().get();
		ListView list = (ListView) cpon.findViewById(R.id.lv_new);
		Server.waitFor(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("面膜立减券", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void theWishListShowsTheMembersProductsTwoToARowOrItsEmptyView() throws Exception {
		logInAs("lili@example.com", "lili1234");
		openTab(R.id.ll_tb3);
		ListView list = (ListView) main.findViewById(R.id.lv_new);
		// There are three rows plus the extras while tv_num reads 5, since five products two to a
		// row fill 2 + 2 + 1.
		Server.waitFor(() -> list.getAdapter().getCount() == 3 + 2);
		assertEquals("5", text(R.id.tv_num));
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_l).performClick();
		Server.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("product/P1003"));

		// A new member in a freshly built activity gets the empty view and a count of 0.
		Server.loggedInMember("pass1234");
		openTab(R.id.ll_tb3);
		Server.waitFor(() -> main.findViewById(R.id.ll_err).getVisibility() == View.VISIBLE);
		assertEquals("0", text(R.id.tv_num));
	}

	@Test
	public void theMemberTabsFollowALogInOrOutMadeOverTheHub() throws Exception {
		logInAs("lili@example.com", "lili1234");
		openTab(R.id.ll_tb3);
		main.findViewById(R.id.ll_tb5).performClick();
		Server.waitFor(() -> "王丽".equals(text(R.id.tv_name)));
		// The hub is stopped while the login changes and restarted afterwards, and the test
		// expects the restart alone to bring in the other member's name.
		hub.pause().stop();
		Server.loggedInMember("pass1234");
		hub.restart().start().resume();
		Server.waitFor(() -> "测试".equals(text(R.id.tv_name)));
		assertEquals("测试", text(R.id.tv_name));
		main.findViewById(R.id.ll_tb3).performClick();
		Server.waitFor(() -> main.findViewById(R.id.ll_err) != null && main.findViewById(R.id.ll_err).getVisibility() == View.VISIBLE);
		assertEquals("0", text(R.id.tv_num));

		hub.pause().stop();
		// Logging out through Activity_Set's tv_out happens while the hub is stopped. On restart
		// the home tab is shown and no member tab is visible, so text returns null.
		Robolectric.buildActivity(Activity_Set.class).setup().get().findViewById(R.id.tv_out).performClick();
		hub.restart().start().resume();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
		assertEquals(null, text(R.id.tv_name));
	}

	private static void push(String payload) {
		GTTransmitMessage message = new GTTransmitMessage("app", "task", "msg", "teldaren.alvobex.com.cn.amore", "client", payload.getBytes());
		// handleIntent runs the service's handler directly, so each message is handled before push
		// returns.
		Robolectric.buildIntentService(GeTuiIntentService.class, new Intent().putExtra("message", message)).handleIntent();
	}

	@Test
	public void pushedMessagesAreStoredInOrderAndListedOnTheMessagesPage() throws Exception {
		Server.loggedInMember("pass1234");
		push("{\"title\":\"会员日\",\"message\":\"本周六全场八折\"}");
		push("not json");
		push("{\"title\":\"积分到账\",\"message\":\"签到积分已发放\"}");
		String stored = new MyShared(RuntimeEnvironment.getApplication()).getString("payload", "");
		// Three pushes leave two stored entries joined by "&;%". The non-JSON payload is not kept,
		// and the third push comes second, so arrival order is kept.
		assertEquals(2, stored.split("&;%").length);
		assertTrue(stored.split("&;%")[1].contains("积分到账"));

		Activity_PushMesList messages = Robolectric.buildActivity(Activity_PushMesList.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.lv_new);
		// Two messages plus the two extra entries.
		assertEquals(2 + 2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("会员日", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		first.findViewById(R.id.rl_item).performClick();
		// The row is fetched again after the click, so the expanded state is held by the adapter
		// and not only by the old view.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.rl_message).getVisibility());
	}

	@Test
	public void aPageThatFailedToLoadOfflineIsTheOneLoadedOnceOnline() throws Exception {
		logInAs("jing@example.com", "jing1234");
		ListView coupons = (ListView) Robolectric.buildActivity(Activity_CPON.class).setup().get().findViewById(R.id.lv_new);
		// This member has ten coupons, fifteen point records and five wish-list rows on the first
		// pages, and each retry check expects one more than that.
		Server.waitFor(() -> coupons.getAdapter().getCount() == 10 + 2);
		Server.loadMoreOfflineThenOnline(coupons, 11);
		ListView points = (ListView) Robolectric.buildActivity(Activity_Points.class).setup().get().findViewById(R.id.lv_new);
		Server.waitFor(() -> points.getAdapter().getCount() == 15 + 2);
		Server.loadMoreOfflineThenOnline(points, 16);
		openTab(R.id.ll_tb3);
		ListView wishes = (ListView) main.findViewById(R.id.lv_new);
		Server.waitFor(() -> wishes.getAdapter().getCount() == 5 + 2);
		Server.loadMoreOfflineThenOnline(wishes, 6);
	}
}
