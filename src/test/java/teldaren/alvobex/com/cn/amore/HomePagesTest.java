/*
 * Drives the home screen's feature tiles under Robolectric with the Server helper, each test
 * tapping a tile and checking the page it opens. The setup clears the static login state in
 * AppStatus before building Activity_Main, so every test starts logged out unless it logs a member
 * in itself. Pages added as fragments are reached through tap, which looks the page up by its
 * fragment tag. List pages are read through their adapters. Position 1 is the first item and the
 * last position is the footer, so the tests take an item count as the adapter count minus two.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.utils.AppStatus;

@RunWith(AppTestRunner.class)
public class HomePagesTest {
	private Activity_Main main;

	@Before
	public void open() throws Exception {
		// These statics outlive a single test, so a member logged in by an earlier test would
		// otherwise change what the tiles open.
		AppStatus.isLogin = false;
		AppStatus.user = null;
		main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// Tests tap tiles only after the first new-product tile has turned clickable.
		Server.waitFor(() -> main.findViewById(R.id.iv_new1).isClickable());
	}

	/** Taps the home tile and returns the page it added on top. */
	private Fragment tap(int tile, String tag) throws Exception {
		main.findViewById(tile).performClick();
		// The fragment may be added after the click returns, so the tag lookup is repeated once
		// the condition given to Server.waitFor holds.
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is the adapter's last position; a fresh view is built with no convertView, so
		// its clickable state comes from the adapter's current state and not from a recycled row.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	private void back() {
		// Back goes through the activity's own onKeyDown and not a dispatched key event, so only
		// that handler is exercised.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void videosPageByFourAndLoadMoreStopsOnTheLastPage() throws Exception {
		Fragment videos = tap(R.id.ll_tp4, "Frag_mVideo");
		ListView list = (ListView) videos.getView().findViewById(R.id.lv_video);
		// The first page holds four videos. After the footer click the count reaches five, so the
		// second page had only one, and the footer then stops being clickable.
		Server.waitFor(() -> list.getAdapter().getCount() - 2 == 4);
		footer(list).performClick();
		Server.waitFor(() -> list.getAdapter().getCount() - 2 == 5);
		assertEquals(5, list.getAdapter().getCount() - 2);
		assertFalse(footer(list).isClickable());
		// Position 1 is the first video. Its click starts MyWebViewVideo, read with
		// getNextStartedActivity, which also removes it from the shadow's queue.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(MyWebViewVideo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		back();
		// Back removes the video page by tag, and the home tab "tab0" is visible again beneath it.
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Frag_mVideo") == null);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
	}

	@Test
	public void aVideoLoadMoreThatFailsAsksForTheSamePageAgain() throws Exception {
		Fragment videos = tap(R.id.ll_tp4, "Frag_mVideo");
		ListView list = (ListView) videos.getView().findViewById(R.id.lv_video);
		Server.waitFor(() -> list.getAdapter().getCount() - 2 == 4);
		// The count passed is the five that the previous test reaches after its one load-more.
		Server.loadMoreOfflineThenOnline(list, 5);
	}

	/** Today's cell of the calendar. */
	private static TextView today(View view) {
		// Today's cell is recognised by its text colour alone. The search is depth first and
		// returns the first TextView drawn in base_color, or null if none is found.
		if (view instanceof TextView && ((TextView) view).getCurrentTextColor() == view.getContext().getColor(R.color.base_color)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = today(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean signedMark(View cell) {
		// A cell counts as signed when its background drawable was created from the check-in
		// resource; a cell with no background counts as unsigned.
		return cell.getBackground() != null && shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.dailycheck_event_checkin;
	}

	@Test
	public void aMemberSignsInOnceADay() throws Exception {
		Server.loggedInMember("pass1234");
		View sign = tap(R.id.ll_tp2, "Frag_Sign").getView();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero based, hence the +1, and the header has no zero padding: month
		// index 2 is shown as the year, a dot and 3.
		assertEquals(now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1), ((TextView) sign.findViewById(R.id.tv_date)).getText().toString());
		today(sign.findViewById(R.id.sing_view)).performClick();
		Server.waitFor(() -> Server.dialogText(R.id.tv_title).equals("签到成功"));
		assertEquals("签到成功，本月已签到1天", Server.dialogText(R.id.tv_content));
		back();

		// Reopening the tile builds the calendar again, so the mark on today's cell shows that the
		// sign-in was kept, and a second tap is refused with a toast.
		View again = tap(R.id.ll_tp2, "Frag_Sign").getView();
		Server.waitFor(() -> signedMark(today(again.findViewById(R.id.sing_view))));
		assertTrue(signedMark(today(again.findViewById(R.id.sing_view))));
		today(again.findViewById(R.id.sing_view)).performClick();
		Server.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
		// iv_r moves the calendar forward one month. Adding one month to now also rolls the year
		// over in December, so the expected header follows.
		again.findViewById(R.id.iv_r).performClick();
		now.add(Calendar.MONTH, 1);
		assertEquals(now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1), ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
	}

	@Test
	public void brandStoryShowsTheChosenTabAndMapPage() throws Exception {
		View story = tap(R.id.ll_tp5, "Frag_Story").getView();
		WebView web = (WebView) story.findViewById(R.id.wv_mwebview);
		// Each tab loads the same web page with a different webViewType query: the default is 1,
		// tv_2 gives 2, and ll_bt3 under tv_3 gives 9.
		assertEquals(AppStatus.getWebView + "?webViewType=1", shadowOf(web).getLastLoadedUrl());
		story.findViewById(R.id.tv_2).performClick();
		assertEquals(AppStatus.getWebView + "?webViewType=2", shadowOf(web).getLastLoadedUrl());
		story.findViewById(R.id.tv_3).performClick();
		// tv_3 makes the ll_bt bar visible, and its ll_bt3 button then loads the page.
		assertEquals(View.VISIBLE, story.findViewById(R.id.ll_bt).getVisibility());
		story.findViewById(R.id.ll_bt3).performClick();
		assertEquals(AppStatus.getWebView + "?webViewType=9", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theContributionTabLoadsTheMapPointItHighlights() throws Exception {
		View story = tap(R.id.ll_tp5, "Frag_Story").getView();
		WebView web = (WebView) story.findViewById(R.id.wv_mwebview);
		story.findViewById(R.id.tv_3).performClick();
		story.findViewById(R.id.ll_bt3).performClick();
		// After leaving for tv_0 and coming back, tv_3 loads type 7, not the type 9 chosen
		// earlier, and the first map icon is drawn from its on resource.
		story.findViewById(R.id.tv_0).performClick();
		story.findViewById(R.id.tv_3).performClick();
		assertEquals(AppStatus.getWebView + "?webViewType=7", shadowOf(web).getLastLoadedUrl());
		ImageView first = (ImageView) story.findViewById(R.id.map_icon1);
		assertEquals(R.drawable.home_brandstory_map_icon1_on, shadowOf(first.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void newProductsOpenThisMonthAndPastMonthsPageTwoToARow() throws Exception {
		main.findViewById(R.id.ll_tp3).performClick();
		// This tile starts Activity_New instead of adding a fragment, so the intent is taken from
		// the shadow and replayed into a freshly built activity.
		Intent cover = shadowOf(main).getNextStartedActivity();
		Activity_New now = Robolectric.buildActivity(Activity_New.class, cover).setup().get();
		// The cover page URL must end in "new/" followed by six digits.
		assertTrue(shadowOf((WebView) now.findViewById(R.id.wv_mwebview)).getLastLoadedUrl().matches(".*new/\\d{6}"));
		now.findViewById(R.id.iv_list).performClick();
		Activity_NewList past = Robolectric.buildActivity(Activity_NewList.class, shadowOf(now).getNextStartedActivity()).setup().get();
		ListView list = (ListView) past.findViewById(R.id.lv_new);
		// Past months come in three steps of two, four and five items, and after the third step
		// the footer is no longer clickable.
		Server.waitFor(() -> list.getAdapter().getCount() - 2 == 2);
		footer(list).performClick();
		Server.waitFor(() -> list.getAdapter().getCount() - 2 == 4);
		footer(list).performClick();
		Server.waitFor(() -> list.getAdapter().getCount() - 2 == 5);
		assertFalse(footer(list).isClickable());
		View row = list.getAdapter().getView(1, null, list);
		// iv_src0 is the first image of the row at position 1; the page it starts must carry
		// getTitle set to true.
		row.findViewById(R.id.iv_src0).performClick();
		Intent month = shadowOf(past).getNextStartedActivity();
		assertEquals(MyWebViewUrl.class.getName(), month.getComponent().getClassName());
		assertTrue(month.getBooleanExtra("getTitle", false));
	}

	@Test
	public void aPastMonthsLoadMoreThatFailsAsksForTheSamePageAgain() throws Exception {
		// This activity is built without the cover's intent, yet it still loads two items. The
		// retry check expects four, the count that a successful second page gives in the test
		// above.
		Activity_NewList past = Robolectric.buildActivity(Activity_NewList.class).setup().get();
		ListView list = (ListView) past.findViewById(R.id.lv_new);
		Server.waitFor(() -> list.getAdapter().getCount() - 2 == 2);
		Server.loadMoreOfflineThenOnline(list, 4);
	}
}
