/*
 * Tests the store tab of Activity_Main: stores sorted by distance from the device, Baidu map
 * markers, area and keyword search, and going back. openAt sets a GPS location with permissions
 * granted, opens Main, taps the fourth tab and waits until the map has a centre and the list holds
 * the eight stores. The list adapter has two rows besides the stores, so eight stores count 8 + 2
 * and store(i) reads row i + 1. Each test starts logged out.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.utils.AppStatus;

@RunWith(AppTestRunner.class)
public class StoreTest {
	/**
	 * at() grants all three; tests that grant or deny by hand pass the same array to
	 * onRequestPermissionsResult.
	 */
	private static final String[] LOCATION = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE };
	/**
	 * Set by open(): the activity, and the root view of the tab3 fragment that every lookup goes
	 * through.
	 */
	private Activity_Main main;
	private View tab;

	@Before
	public void loggedOut() {
		AppStatus.isLogin = false;
		AppStatus.user = null;
	}

	/** Opens the store tab with the device at lat/lon, its location permission granted. */
	private void openAt(double lat, double lon) throws Exception {
		at(lat, lon);
		open();
		Server.waitFor(() -> map().getMapStatus().target != null && list().getAdapter().getCount() == 8 + 2);
	}

	/** Puts the device at lat/lon and grants the location permission. */
	private static void at(double lat, double lon) {
		Context app = RuntimeEnvironment.getApplication();
		// Granted on the application, so it holds for every activity built afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		// Only a last known GPS location is set; no location updates are sent.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private void open() throws Exception {
		main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// The tab3 fragment may be added after the click, so its view is read only once waitFor
		// sees it.
		main.findViewById(R.id.ll_tb4).performClick();
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab3") != null);
		tab = main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
	}

	private ListView list() {
		return (ListView) tab.findViewById(R.id.lv_new);
	}

	private BaiduMap map() {
		return ((TextureMapView) tab.findViewById(R.id.bmapView)).getMap();
	}

	private String store(int i) {
		// A fresh row view is built with no convertView each call.
		return ((TextView) list().getAdapter().getView(i + 1, null, list()).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void theNearestStoresComeFirstAndAreMarkedAroundTheUser() throws Exception {
		// In central Shanghai 南京东路店 comes first, 陆家嘴店 second and 福田中心店 last of eight; the map
		// centres on the user with one user marker and eight store markers.
		openAt(31.2372, 121.4776);
		assertEquals("南京东路店", store(0));
		assertEquals("陆家嘴店", store(1));
		assertEquals("福田中心店", store(7));
		assertEquals(31.2372, map().getMapStatus().target.latitude, 1e-6);
		assertEquals(1 + 8, map().getMarkers().size());
		// Row 2 is the second store, 陆家嘴店; tapping it recentres the map on that store and leaves
		// only its marker.
		list().getAdapter().getView(2, null, list()).performClick();
		assertEquals(31.2360, map().getMapStatus().target.latitude, 1e-6);
		assertEquals(1, map().getMarkers().size());

		// A second openAt moves the device to Beijing, and the nearest stores become 中关村店 and
		// 三里屯店.
		openAt(39.9800, 116.3200);
		assertEquals("中关村店", store(0));
		assertEquals("三里屯店", store(1));
	}

	@Test
	public void withoutLocationPermissionTheDefaultPositionIsUsed() throws Exception {
		open();
		// All three permissions denied: a toast asks for them, the list still loads with 南京东路店
		// first, and the map has eight markers and none for the user.
		main.onRequestPermissionsResult(AppStatus.BAIDU_READ_PHONE_STATE, LOCATION, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertEquals("获取位置权限失败，请手动开启", ShadowToast.getTextOfLatestToast());
		Server.waitFor(() -> list().getAdapter().getCount() == 8 + 2);
		assertEquals("南京东路店", store(0));
		assertEquals("the stores, without a mark for the user", 8, map().getMarkers().size());
	}

	/** Chooses the named area in the picker a tap on the level opened. */
	private void pick(int level, String name) throws Exception {
		// level is the id of tv_1, tv_2 or tv_3; its tap opens a dialog whose mgv_1 grid lists
		// that level's areas, which may fill in later.
		tab.findViewById(level).performClick();
		Server.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.mgv_1) != null && ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.mgv_1)).getAdapter().getCount() > 0);
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.mgv_1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((TextView) cell.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
				cell.performClick();
				return;
			}
		}
		// The name matched no cell, so the test fails naming it.
		throw new AssertionError(name);
	}

	@Test
	public void searchingByAreaAndKeywordFindsTheStoresAndAnEmptySearchShowsNothing() throws Exception {
		openAt(31.2372, 121.4776);
		// tv_r opens the search; run with nothing chosen it finds no stores, as the next test
		// shows.
		tab.findViewById(R.id.tv_r).performClick();
		pick(R.id.tv_1, "上海市");
		pick(R.id.tv_2, "上海市");
		// Choosing another province clears the city shown in tv_2.
		pick(R.id.tv_1, "广东省");
		assertEquals("", ((TextView) tab.findViewById(R.id.tv_2)).getText().toString());
		pick(R.id.tv_2, "广州市");
		pick(R.id.tv_3, "天河区");
		tab.findViewById(R.id.tv_retrieval).performClick();
		Server.waitFor(() -> list().getAdapter().getCount() == 1 + 2);
		assertEquals("天河城店", store(0));
		list().getAdapter().getView(1, null, list()).performClick();
		Dialog store = ShadowDialog.getLatestDialog();
		assertEquals("天河城店", ((TextView) store.findViewById(R.id.tv_name)).getText().toString());
		// ll_tel starts a dial intent whose data is tel: plus the store's number.
		store.findViewById(R.id.ll_tel).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals("tel:020-85590006", dial.getDataString());

		((EditText) tab.findViewById(R.id.et_keyword)).setText("不存在的店");
		// The keyword 不存在的店 matches no store, so ll_err is shown.
		tab.findViewById(R.id.tv_retrieval).performClick();
		Server.waitFor(() -> tab.findViewById(R.id.ll_err).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_err).getVisibility());
	}

	@Test
	public void aSearchThatFindsNothingListsNoStoresAndALaterOneListsThemAgain() throws Exception {
		openAt(31.2372, 121.4776);
		tab.findViewById(R.id.tv_r).performClick();
		Server.waitFor(() -> tab.findViewById(R.id.ll_err).getVisibility() == View.VISIBLE);
		// No stores, only the two extra rows.
		assertEquals(0 + 2, list().getAdapter().getCount());
		((EditText) tab.findViewById(R.id.et_keyword)).setText("天河");
		tab.findViewById(R.id.tv_retrieval).performClick();
		Server.waitFor(() -> list().getAdapter().getCount() == 1 + 2);
		assertEquals("天河城店", store(0));
		assertEquals(View.GONE, tab.findViewById(R.id.ll_err).getVisibility());
		// tv_l leaves the search and brings back all eight stores, nearest first.
		tab.findViewById(R.id.tv_l).performClick();
		Server.waitFor(() -> list().getAdapter().getCount() == 8 + 2);
		assertEquals("南京东路店", store(0));
	}

	@Test
	public void backFromTheStoreTabReturnsToTheHomeTab() throws Exception {
		open();
		// iv_backmain must make the fragment tagged tab0 visible again.
		tab.findViewById(R.id.iv_backmain).performClick();
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
	}

	@Test
	public void aFixThatComesWhileTheFirstStoresAreLoadingListsTheStoresAroundTheUser() throws Exception {
		open();
		// The location is set after the tab is open and the grant is reported by hand, so the fix
		// arrives while the first stores load; the list must end up ordered from Beijing, with the
		// user's marker.
		at(39.9800, 116.3200);
		main.onRequestPermissionsResult(AppStatus.BAIDU_READ_PHONE_STATE, LOCATION, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		Server.waitFor(() -> list().getAdapter().getCount() == 8 + 2 && "中关村店".equals(store(0)));
		assertEquals("中关村店", store(0));
		assertEquals(1 + 8, map().getMarkers().size());
	}
}
