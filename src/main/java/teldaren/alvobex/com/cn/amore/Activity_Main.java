package teldaren.alvobex.com.cn.amore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dao.BaseFragment;
import teldaren.alvobex.com.cn.fragment.Frag_Main1;
import teldaren.alvobex.com.cn.fragment.Frag_Main3;
import teldaren.alvobex.com.cn.fragment.Frag_Main4;
import teldaren.alvobex.com.cn.fragment.Frag_Main5;
import teldaren.alvobex.com.cn.fragment.Frag_SearchResult;
import teldaren.alvobex.com.cn.fragment.Frag_UpInfo;
import teldaren.alvobex.com.cn.service.DownLoadPicService;
import teldaren.alvobex.com.cn.utils.AppStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主页: five tabs over fl_main; pages opened from a tab are added on top of it.
 */
public class Activity_Main extends BaseActivity implements View.OnClickListener {
	/**
	 * The five arrays run in parallel, so index i is the same tab in each. markTab and onClick
	 * walk them by LL_TB.length, so all five must keep the same length and order.
	 */
	private static final int[] LL_TB = { R.id.ll_tb1, R.id.ll_tb2, R.id.ll_tb3, R.id.ll_tb4, R.id.ll_tb5 };
	private static final int[] CB_TB = { R.id.cb_tb1, R.id.cb_tb2, R.id.cb_tb3, R.id.cb_tb4, R.id.cb_tb5 };
	private static final int[] TV_TB = { R.id.tv_tb1, R.id.tv_tb2, R.id.tv_tb3, R.id.tv_tb4, R.id.tv_tb5 };
	private static final int[] TB_ON = { R.drawable.main_1_on, R.drawable.main_2_on, R.drawable.main_3_on, R.drawable.main_4_on, R.drawable.main_5_on };
	private static final int[] TB_OFF = { R.drawable.main_1_off, R.drawable.main_2_off, R.drawable.main_3_off, R.drawable.main_4_off, R.drawable.main_5_off };
	/** Shown fragments, bottom first: the chosen tab's fragment, then pages opened from it. */
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	/** Each tab's fragment, made the first time the tab is chosen. */
	private final Fragment[] tabs = new Fragment[LL_TB.length];
	/** The member the member-only tabs (wish list, member) were made for; null when logged out. */
	private String tabsMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		startService(new Intent(this, DownLoadPicService.class));
	}

	@Override
	protected void initView() {
		for (int id : LL_TB) {
			findView(id).setOnClickListener(this);
		}
		findView(R.id.iv_barcode).setOnClickListener(this);
		setTab(0);
		getWeather();
	}

	/**
	 * Back from a screen where another member logged in, or the member logged out: the member-only
	 * tabs are made again for the member now logged in, and the home tab shows when nobody is.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// This is null when logged out. TextUtils.equals treats two nulls as equal, so staying
		// logged out returns early just as staying the same member does.
		String member = AppStatus.isLogin && AppStatus.user != null ? AppStatus.user.getCstmNo() : null;
		if (TextUtils.equals(member, tabsMember)) {
			return;
		}
		tabsMember = member;
		// This is -1 when nothing is shown or the bottom fragment is not a tab fragment.
		// memberOnly(-1) is false, so no tab is then set again.
		int shown = fragments.isEmpty() ? -1 : Arrays.asList(tabs).indexOf(fragments.get(0));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			// Only the member-only tabs are dropped and nulled, so setTab builds fresh fragments
			// for the new member. The other tabs keep their state.
			if (memberOnly(i) && tabs[i] != null) {
				ft.remove(tabs[i]);
				tabs[i] = null;
			}
		}
		ft.commitAllowingStateLoss();
		// The shown tab's fragment was just removed, so setTab makes it again. With nobody logged
		// in it goes to the home tab instead, because setTab would otherwise open the login
		// screen.
		if (memberOnly(shown)) {
			setTab(member == null ? 0 : shown);
		}
	}

	/** Whether tab index (wish list, member) is only for a logged-in member. */
	private static boolean memberOnly(int index) {
		return index == 2 || index == 4;
	}

	/** The fragment a tab shows, or null for a tab that opens a page of its own. */
	private Fragment newTabFragment(int index) {
		switch (index) {
		case 0:
			return new Frag_Main1();
		case 2:
			return new Frag_Main3();
		case 3:
			return new Frag_Main4();
		case 4:
			return new Frag_Main5();
		default:
			return null;
		}
	}

	/** Shows tab index, closing the pages opened over the tab shown before. */
	private void setTab(int index) {
		// Logged out, a member-only tab only opens the login screen and the current tab stays as
		// it is.
		if (memberOnly(index) && !AppStatus.isLogin) {
			startActivity(new Intent(this, Activity_Login.class));
			return;
		}
		if (tabs[index] == null) {
			tabs[index] = newTabFragment(index);
			// Tab index 1 has no fragment, so nothing changes here; onClick opens the shopping
			// screen for it instead.
			if (tabs[index] == null) {
				return;
			}
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The old tab fragment is hidden so it keeps its state for when it is chosen again; the
		// pages opened over it are removed.
		for (Fragment f : fragments) {
			if (f == fragments.get(0)) {
				ft.hide(f);
			} else {
				ft.remove(f);
			}
		}
		fragments.clear();
		// A tab fragment made before is shown again rather than added a second time under the same
		// container.
		if (tabs[index].isAdded()) {
			ft.show(tabs[index]);
		} else {
			ft.add(R.id.fl_main, tabs[index], "tab" + index);
		}
		// commitAllowingStateLoss does not throw after the activity state is saved, but the change
		// may then be lost.
		ft.commitAllowingStateLoss();
		fragments.add(tabs[index]);
		markTab(index);
	}

	/** Marks tab index as the chosen one. */
	private void markTab(int index) {
		for (int i = 0; i < LL_TB.length; i++) {
			CheckBox cb = findView(CB_TB[i]);
			TextView tv = findView(TV_TB[i]);
			cb.setChecked(i == index);
			cb.setBackgroundResource(i == index ? TB_ON[i] : TB_OFF[i]);
			tv.setTextColor(getColor(i == index ? R.color.main_on : R.color.main_off));
		}
	}

	/** Hides the fragment on top and shows f above it. */
	public void addFragment(Fragment f, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!fragments.isEmpty()) {
			// Only the top fragment is hidden; backFragment pops f and shows the one below again.
			ft.hide(fragments.get(fragments.size() - 1));
		}
		ft.add(R.id.fl_main, f, tag);
		ft.commitAllowingStateLoss();
		fragments.add(f);
	}

	/** Removes the fragment on top and shows the one below it again. */
	public void backFragment() {
		// With an empty stack there is nothing to remove.
		if (fragments.isEmpty()) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(fragments.remove(fragments.size() - 1));
		if (!fragments.isEmpty()) {
			ft.show(fragments.get(fragments.size() - 1));
		}
		ft.commitAllowingStateLoss();
	}

	/** Finds the device's position and has the home tab show the weather there. */
	public void getWeather() {
		final LocationClient client = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A scan span of 0 asks for a single fix; the listener also stops the client on the first
		// result.
		option.setScanSpan(0);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				// The location may be null, and only the home tab's fragment shows the weather.
				if (location != null && tabs[0] != null) {
					((Frag_Main1) tabs[0]).weatherInfo(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
				}
			}
		});
		client.start();
	}

	/** After the store tab closes itself: back to the home tab. */
	public void frag_main4back() {
		setTab(0);
	}

	/** Location permission asked for the store tab goes to it. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the store tab's fragment gets these results, and only once it has been made.
		if (requestCode == AppStatus.BAIDU_READ_PHONE_STATE && tabs[3] != null) {
			((BaseFragment) tabs[3]).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/** The password check before the profile can be edited. */
	public void goPsdyz() {
		startActivityForResult(new Intent(this, Activity_Psdyz.class), AppStatus.GO_PSDYZ);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The password check result wins over the other extras and opens the profile editor.
		if (requestCode == AppStatus.GO_PSDYZ && resultCode == RESULT_OK) {
			addFragment(new Frag_UpInfo(), "Frag_UpInfo");
		} else if (resultCode == RESULT_OK && data != null && "消息返回成功".equals(data.getStringExtra("Message"))) {
			startActivity(new Intent(this, Activity_PushMesList.class));
		} else if (resultCode == RESULT_OK && data != null && (data.hasExtra("catNm") || "搜索".equals(data.getStringExtra("Message")))) {
			// A category chosen in the side menu, or the scanner's search button: the product list.
			Fragment list = new Frag_SearchResult();
			// A category's extras are passed whole; the scanner's search starts the list with
			// empty arguments.
			list.setArguments(data.hasExtra("catNm") ? data.getExtras() : new Bundle());
			addFragment(list, "Frag_SearchResult");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page on top gets the key first; the activity handles it only when the page does not
		// consume it.
		if (!fragments.isEmpty()) {
			Fragment top = fragments.get(fragments.size() - 1);
			if (top instanceof BaseFragment && ((BaseFragment) top).onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_barcode) {
			startActivityForResult(new Intent(this, Activity_Capture.class), AppStatus.CaptureCode);
		} else if (v.getId() == R.id.ll_tb2) {
			startActivityForResult(new Intent(this, Activity_Shopping.class), AppStatus.GO_SHOPPING);
		}
		for (int i = 0; i < LL_TB.length; i++) {
			if (v.getId() == LL_TB[i] && v.getId() != R.id.ll_tb2) {
				setTab(i);
			}
		}
	}
}
