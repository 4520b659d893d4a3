/*
 * Checks the home tab of Activity_Main with the Server helper: the carousels, the best-seller
 * pairs, product links with and without a member session, the weather title bar driven by the
 * device's position, and the skin-based recommendations and coupons. Each test clears the static
 * login state. It then either calls open directly or first puts a member, skin result or location
 * in place, because the activity reads these when it is built. open waits until both carousels
 * have adapters, the first new product is clickable and tv_title1 has text, so assertions run
 * against loaded data.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.fragment.Frag_BestList;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.Shared_Skin;
import teldaren.alvobex.com.cn.view.MyViewPager;

@RunWith(AppTestRunner.class)
public class HomeTest {
	private Activity_Main main;

	@Before
	public void loggedOut() {
		AppStatus.isLogin = false;
		AppStatus.user = null;
	}

	private void open() throws Exception {
		main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		Server.waitFor(() -> pager(R.id.vp_selling).getAdapter() != null && pager(R.id.vp_activity).getAdapter() != null
				&& main.findViewById(R.id.iv_new1).isClickable() && ((TextView) main.findViewById(R.id.tv_title1)).length() > 0);
	}

	private MyViewPager pager(int id) {
		return (MyViewPager) main.findViewById(id);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theHomeTabShowsTheServersBannersBestSellersNewProductsAndVideos() throws Exception {
		open();
		assertEquals(3, pager(R.id.vp_activity).getAdapter().getCount());
		assertEquals(3, ((android.widget.LinearLayout) main.findViewById(R.id.ll_checka)).getChildCount());
		assertEquals("基础护肤步骤", ((TextView) main.findViewById(R.id.tv_title1)).getText().toString());
		main.findViewById(R.id.iv_play1).performClick();
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebViewVideo.class.getName(), video.getComponent().getClassName());
		// Only the ending of the webview_url extra is checked, so the base address does not affect
		// the test.
		assertTrue(video.getStringExtra("webview_url").endsWith("video/1"));
		main.findViewById(R.id.iv_new1).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("webview_url").endsWith("product/P1011"));
	}

	@Test
	public void bestSellersComeInPairsWithTheirRankAndAnOddLastOneAlone() throws Exception {
		open();
		MyViewPager selling = pager(R.id.vp_selling);
		// Four pages hold seven products, as three pairs and a last odd one. The last one's rank
		// icon is number 7 and its right half is hidden.
		assertEquals(4, selling.getAdapter().getCount());
		View first = selling.getChildAt(0);
		assertEquals("焕亮精华液", text(first, R.id.tv_name));
		assertEquals("润泽保湿水", text(first, R.id.tv_name1));
		// The second slot of the first page carries the rank-2 icon, so ranks run left to right
		// across each pair.
		assertEquals(R.drawable.icon_bestseller_no2, shadowOf(((android.widget.ImageView) first.findViewById(R.id.iv_best1)).getDrawable()).getCreatedFromResId());
		// Moving to item 3 makes the pager create the last page. Child order need not match page
		// order, so the page is found by its product name, and the loop keeps the last match.
		selling.setCurrentItem(3);
		View last = null;
		for (int i = 0; i < selling.getChildCount(); i++) {
			if (text(selling.getChildAt(i), R.id.tv_name).equals("柔润唇膏")) {
				last = selling.getChildAt(i);
			}
		}
		// INVISIBLE and not GONE keeps the empty right half's space, so the lone product keeps the
		// left slot's position.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.ll_r).getVisibility());
		assertEquals(R.drawable.icon_bestseller_no7, shadowOf(((android.widget.ImageView) last.findViewById(R.id.iv_best)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aProductOpensThroughTheMembersWebSessionWhenLoggedIn() throws Exception {
		open();
		pager(R.id.vp_selling).getChildAt(0).findViewById(R.id.ll_l).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		// Logged out, the link is the bare product path.
		assertTrue(page.getDataString().endsWith("product/P1002"));

		Bean_User user = Server.loggedInMember("pass1234");
		pager(R.id.vp_selling).getChildAt(0).findViewById(R.id.ll_l).performClick();
		// Logged in, the activity may start later than the click. peekNextStartedActivity leaves
		// the start queued for the getNextStartedActivity that follows.
		Server.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The member's cstmNo and a token made of word characters are appended as query
		// parameters.
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().matches(".*product/P1002\\?cstmNo=" + user.getCstmNo() + "&token=\\w+"));
	}

	@Test
	public void memberTilesSendALoggedOutUserToLogIn() throws Exception {
		open();
		// Both member tiles lead to Activity_Login while AppStatus.isLogin is false.
		main.findViewById(R.id.ll_tp2).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.ll_tp1).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Puts the device at this position. */
	private static void moveTo(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		Context app = RuntimeEnvironment.getApplication();
		// Robolectric's shadow LocationManager serves this as the GPS last-known fix. It must be
		// set before the activity asks for it, which is why moveTo comes before open.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void theWeatherOfTheDevicesPositionFillsTheTitleBar() throws Exception {
		moveTo(39.95, 116.30);
		open();
		Server.waitFor(() -> main.findViewById(R.id.ll_titlebar_default).getVisibility() == View.VISIBLE);
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_ad)).getText().toString());
		assertEquals("PM2.5:85", ((TextView) main.findViewById(R.id.tv_pm)).getText().toString());
		// Tapping the title bar opens the weather panel with marker iv_w24 showing.
		main.findViewById(R.id.ll_titlebar_default).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_weathera).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_w24).getVisibility());
	}

	/** The weather markers shown, each as its row and index (iv_w24 is 24). */
	private List<Integer> markers() {
		List<Integer> shown = new ArrayList<Integer>();
		// Names from iv_w11 to iv_w44 are scanned in ascending order. Numbers with no such id or
		// view are dropped by the null check, so the list holds only the visible markers.
		for (int marker = 11; marker <= 44; marker++) {
			View view = main.findViewById(main.getResources().getIdentifier("iv_w" + marker, "id", main.getPackageName()));
			if (view != null && view.getVisibility() == View.VISIBLE) {
				shown.add(marker);
			}
		}
		return shown;
	}

	@Test
	public void eachWeatherReadingShowsOnlyItsOwnMarkersAndIcon() throws Exception {
		moveTo(30.67, 104.06);
		open();
		Server.waitFor(() -> "成都".equals(text(main.findViewById(R.id.ll_titlebar_default), R.id.tv_ad)));
		// Each reading shows one marker in each of four rows, as the leading digits 1 to 4 show.
		// The first reading hides the iv_weather icon and the second shows it.
		assertEquals(Arrays.asList(11, 22, 34, 42), markers());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_weather).getVisibility());
		moveTo(23.13, 113.26);
		// The title bar tap reads the moved position again, so the second city appears without
		// reopening the activity.
		main.findViewById(R.id.ll_titlebar_default).performClick();
		Server.waitFor(() -> "广州".equals(text(main.findViewById(R.id.ll_titlebar_default), R.id.tv_ad)));
		assertEquals(Arrays.asList(14, 21, 31, 44), markers());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_weather).getVisibility());
	}

	/** The product names on the pages a carousel has made. */
	private static List<String> names(MyViewPager pager) {
		List<String> names = new ArrayList<String>();
		// Only pages the pager has created are children, so the names cover those pages and not
		// the whole adapter.
		for (int i = 0; i < pager.getChildCount(); i++) {
			names.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void aNewSkinResultRefreshesTheRecommendationsAndGuessYouLike() throws Exception {
		Bean_User user = Server.loggedInMember("pass1234");
		Shared_Skin skin = new Shared_Skin(RuntimeEnvironment.getApplication(), user.getCstmNo());
		// The skin result is stored per member under cstmNo, and it is set before the activity is
		// built so that the first load uses type 0.
		skin.putString("relative_skin_result", "0");
		ActivityController<Activity_Main> hub = Robolectric.buildActivity(Activity_Main.class).setup();
		main = hub.get();
		Server.waitFor(() -> pager(R.id.vp_like).getChildCount() > 0 && names(pager(R.id.vp_recommend)).contains("润泽保湿水"));
		skin.putString("relative_skin_result", "1");
		// The controller is kept so the same activity can be paused and resumed; the test expects
		// the resume to pick up type 1 in place.
		hub.pause().resume();
		Server.waitFor(() -> names(pager(R.id.vp_recommend)).contains("控油洁面乳") && names(pager(R.id.vp_like)).contains("润泽保湿水"));
		// Type 1's products and pairs; none of type 0's stays on a page.
		assertTrue(Arrays.asList("控油洁面乳", "清透防晒乳", "焕亮精华液").containsAll(names(pager(R.id.vp_recommend))));
		// Created pages may be fewer than these lists, so the check runs one way: every shown name
		// must belong to type 1's set.
		assertTrue(Arrays.asList("润泽保湿水", "舒缓面膜", "净透卸妆油", "柔润唇膏").containsAll(names(pager(R.id.vp_like))));
	}

	@Test
	public void aMemberWithASkinResultSeesRecommendationsAndClaimsACoupon() throws Exception {
		Bean_User user = Server.loggedInMember("pass1234");
		new Shared_Skin(RuntimeEnvironment.getApplication(), user.getCstmNo()).putString("relative_skin_result", "0");
		open();
		Server.waitFor(() -> main.findViewById(R.id.ll_recommend).getVisibility() == View.VISIBLE && main.findViewById(R.id.ll_like).getVisibility() == View.VISIBLE);
		MyViewPager recommend = pager(R.id.vp_recommend);
		// Type 0 gives three recommendations, and the first is the product that the previous test
		// saw before the change.
		assertEquals(3, recommend.getAdapter().getCount());
		View first = recommend.getChildAt(0);
		assertEquals("润泽保湿水", text(first, R.id.tv_name));
		first.findViewById(R.id.tv_receive).performClick();
		Server.waitFor(() -> Server.dialogText(R.id.tv_content).equals("已发送优惠券"));
		// The dialog is dismissed before the page is checked.
		ShadowDialog.getLatestDialog().dismiss();
		// The page is looked up again after the claim, because the carousel may rebuild its views;
		// the receive button must then be GONE.
		Server.waitFor(() -> pager(R.id.vp_recommend).getChildAt(0).findViewById(R.id.tv_receive).getVisibility() == View.GONE);
		assertEquals(View.GONE, pager(R.id.vp_recommend).getChildAt(0).findViewById(R.id.tv_receive).getVisibility());
	}

	@Test
	public void aCouponClaimedElsewhereIsNotShownAsSent() throws Exception {
		Bean_User user = Server.loggedInMember("pass1234");
		new Shared_Skin(RuntimeEnvironment.getApplication(), user.getCstmNo()).putString("relative_skin_result", "0");
		open();
		Server.waitFor(() -> main.findViewById(R.id.ll_recommend).getVisibility() == View.VISIBLE);
		// The claim is first made directly through Server.post for this member, so the app's own
		// claim afterwards shows the already-claimed message.
		Server.post("CommonController/sendSkinCoupon.do", "{\"skinId\":\"0\",\"skncpnseq\":\"SC-P1001\",\"seq\":\"P1001\",\"cstmNo\":\"" + user.getCstmNo() + "\"}");
		pager(R.id.vp_recommend).getChildAt(0).findViewById(R.id.tv_receive).performClick();
		Server.waitFor(() -> Server.dialogText(R.id.tv_content).length() > 0);
		assertEquals("已领取过该优惠券", Server.dialogText(R.id.tv_content));
	}

	@Test
	public void bestSellerMoreOpensTheWholeListAndBackReturns() throws Exception {
		open();
		main.findViewById(R.id.ll_selling).performClick();
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Frag_BestList") != null);
		Fragment list = main.getSupportFragmentManager().findFragmentByTag("Frag_BestList");
		assertTrue(list instanceof Frag_BestList);
		// Unlike the paged lists, this adapter's count is compared with nothing subtracted: four
		// products.
		Server.waitFor(() -> ((android.widget.ListView) list.getView().findViewById(R.id.lv_new)).getAdapter().getCount() == 4);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Frag_BestList") == null);
		// Back removes the list by tag and leaves the home tab "tab0" visible.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
	}
}
