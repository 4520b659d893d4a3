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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
		assertTrue(video.getStringExtra("webview_url").endsWith("video/1"));
		main.findViewById(R.id.iv_new1).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("webview_url").endsWith("product/P1011"));
	}

	@Test
	public void bestSellersComeInPairsWithTheirRankAndAnOddLastOneAlone() throws Exception {
		open();
		MyViewPager selling = pager(R.id.vp_selling);
		assertEquals(4, selling.getAdapter().getCount());
		View first = selling.getChildAt(0);
		assertEquals("焕亮精华液", text(first, R.id.tv_name));
		assertEquals("润泽保湿水", text(first, R.id.tv_name1));
		assertEquals(R.drawable.icon_bestseller_no2, shadowOf(((android.widget.ImageView) first.findViewById(R.id.iv_best1)).getDrawable()).getCreatedFromResId());
		selling.setCurrentItem(3);
		View last = null;
		for (int i = 0; i < selling.getChildCount(); i++) {
			if (text(selling.getChildAt(i), R.id.tv_name).equals("柔润唇膏")) {
				last = selling.getChildAt(i);
			}
		}
		assertEquals(View.INVISIBLE, last.findViewById(R.id.ll_r).getVisibility());
		assertEquals(R.drawable.icon_bestseller_no7, shadowOf(((android.widget.ImageView) last.findViewById(R.id.iv_best)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aProductOpensThroughTheMembersWebSessionWhenLoggedIn() throws Exception {
		open();
		pager(R.id.vp_selling).getChildAt(0).findViewById(R.id.ll_l).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertTrue(page.getDataString().endsWith("product/P1002"));

		Bean_User user = Server.loggedInMember("pass1234");
		pager(R.id.vp_selling).getChildAt(0).findViewById(R.id.ll_l).performClick();
		Server.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().matches(".*product/P1002\\?cstmNo=" + user.getCstmNo() + "&token=\\w+"));
	}

	@Test
	public void memberTilesSendALoggedOutUserToLogIn() throws Exception {
		open();
		main.findViewById(R.id.ll_tp2).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.ll_tp1).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWeatherOfTheDevicesPositionFillsTheTitleBar() throws Exception {
		Location beijing = new Location(LocationManager.GPS_PROVIDER);
		beijing.setLatitude(39.95);
		beijing.setLongitude(116.30);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, beijing);
		open();
		Server.waitFor(() -> main.findViewById(R.id.ll_titlebar_default).getVisibility() == View.VISIBLE);
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_ad)).getText().toString());
		assertEquals("PM2.5:85", ((TextView) main.findViewById(R.id.tv_pm)).getText().toString());
		main.findViewById(R.id.ll_titlebar_default).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_weathera).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_w24).getVisibility());
	}

	@Test
	public void aMemberWithASkinResultSeesRecommendationsAndClaimsACoupon() throws Exception {
		Bean_User user = Server.loggedInMember("pass1234");
		new Shared_Skin(RuntimeEnvironment.getApplication(), user.getCstmNo()).putString("relative_skin_result", "0");
		open();
		Server.waitFor(() -> main.findViewById(R.id.ll_recommend).getVisibility() == View.VISIBLE && main.findViewById(R.id.ll_like).getVisibility() == View.VISIBLE);
		MyViewPager recommend = pager(R.id.vp_recommend);
		assertEquals(3, recommend.getAdapter().getCount());
		View first = recommend.getChildAt(0);
		assertEquals("润泽保湿水", text(first, R.id.tv_name));
		first.findViewById(R.id.tv_receive).performClick();
		Server.waitFor(() -> Server.dialogText(R.id.tv_content).equals("已发送优惠券"));
		ShadowDialog.getLatestDialog().dismiss();
		Server.waitFor(() -> pager(R.id.vp_recommend).getChildAt(0).findViewById(R.id.tv_receive).getVisibility() == View.GONE);
		assertEquals(View.GONE, pager(R.id.vp_recommend).getChildAt(0).findViewById(R.id.tv_receive).getVisibility());
	}

	@Test
	public void bestSellerMoreOpensTheWholeListAndBackReturns() throws Exception {
		open();
		main.findViewById(R.id.ll_selling).performClick();
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Frag_BestList") != null);
		Fragment list = main.getSupportFragmentManager().findFragmentByTag("Frag_BestList");
		assertTrue(list instanceof Frag_BestList);
		Server.waitFor(() -> ((android.widget.ListView) list.getView().findViewById(R.id.lv_new)).getAdapter().getCount() == 4);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Frag_BestList") == null);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
	}
}
