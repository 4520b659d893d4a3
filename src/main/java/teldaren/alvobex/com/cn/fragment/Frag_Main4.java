/*
 * Shows stores in two modes that share one paged list: mode 0 lists stores near the device and
 * marks them on a Baidu map, and mode 1 searches by keyword plus a province, city and district
 * picked in dialogs. A one-shot location fix updates the coordinates and reloads the nearby list,
 * and each nearby response redraws the map markers from bList. Every list load uses the same
 * paging state: page, dropdown for replace or append, and the loadingOr gate, which each list
 * response or failure opens again. The picked address codes are kept in uppCd1 to uppCd3 and sent
 * with each search.
 */
package teldaren.alvobex.com.cn.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.adapter.Adapter_Store;
import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_Address;
import teldaren.alvobex.com.cn.bean.Bean_Store;
import teldaren.alvobex.com.cn.dao.BaseFragment;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.dialog.Dialog_Map;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.AppUtils;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.view.MyGridView;
import teldaren.alvobex.com.cn.view.XListView;
import teldaren.alvobex.com.cn.view.XListView.IXListViewListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门门店所
 */
@NBSInstrumented
public class Frag_Main4 extends BaseFragment implements
		OnClickListener,IXListViewListener {

	private XListView lv_new;
	private Adapter_Store adapter;
	private TextView tv_retrieval;

	private ImageView iv_location;

	private RelativeLayout rl_map;
	private LinearLayout ll_lookup;

	private TextView tv_l;
	private TextView tv_r;

	private LinearLayout ll_err;
	private TextureMapView mMapView;
	private BaiduMap mBaiduMap;
	// 百度定位
	private LocationClient mLocClient;
	/**
	 * Registered with mLocClient in init. Each fix it receives updates latitude, longitude and
	 * latlng.
	 */
	public mLocationListenner myListener = new mLocationListenner();

	/**
	 * Backing list shared with the adapter and read by addMyLocations. setLvData replaces or
	 * extends it and then calls notifyDataSetChanged.
	 */
	private List<Bean_Store> bList = new ArrayList<Bean_Store>();
	// 默认名店坐标
	private double latitude = 31.236014;
	/**
	 * Default coordinates sent with the nearby-store request until a fix replaces them. They are
	 * also used when the location permission is refused.
	 */
	private double longitude = 121.484998;
	/**
	 * Null until the first fix. It holds the user's position for the map marker.
	 */
	private LatLng latlng;

	/**
	 * Current mode: 0 is nearby stores with the map, 1 is area search. The two tabs set it in
	 * menuListener, and every load and the item callback read it.
	 */
	int check = 0;

	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private EditText et_keyword;
	
	/**
	 * The single store dialog used in search mode. A new one is made only when none is showing.
	 */
	private Dialog_Map mdialog;
	
	private ImageView iv_backmain;

	@Override
	protected int setLayoutResouceId() {
		return R.layout.fragment_main4;
	}

	@Override
	protected void initView() {

		lv_new = findView(R.id.lv_new);
		// Pull-to-refresh and load-more both call this fragment's onRefresh and onLoadMore, which
		// choose the request by check.
		lv_new.setPullRefreshEnable(true);
		lv_new.setPullLoadEnable(true);
		lv_new.setAutoLoadEnable(true);
		lv_new.setXListViewListener(this);
		adapter = new Adapter_Store(context, bList);
		// Called with the store the adapter picked. In map mode the map is cleared so only that
		// store is marked and centered. In search mode the store opens in a Dialog_Map instead.
		adapter.setLatLngListener(new Adapter_Store.setLatLng() {
			@Override
			public void onSetLatLng(Bean_Store bs) {
				if (check == 0) {
					L.e("Latitude-" + bs.getLatitude()
							+ "\tLongitude-" + bs.getLongitude());
					// The coordinates arrive as strings, and a value that is not a number throws
					// NumberFormatException here.
					LatLng latlng = new LatLng(Double.parseDouble(bs
							.getLatitude()), Double.parseDouble(bs
							.getLongitude()));
					mBaiduMap.clear();
					setUserMapCenter(latlng);
					addMyLocation(latlng, R.drawable.icon_marka);
				} else {
					// While a store dialog is showing, further picks do nothing. Otherwise any old
					// dialog is cancelled and replaced.
					if (mdialog!=null&&mdialog.isShowing()) {
					}else{
						if (mdialog!=null) {
							mdialog.cancel();
							mdialog = null;
						}
						mdialog = new Dialog_Map(context, bs);
						mdialog.show();
					}
				}
			}
		});
		lv_new.setAdapter(adapter);
		tv_retrieval = findView(R.id.tv_retrieval);
		iv_location = findView(R.id.iv_location);
		rl_map = findView(R.id.rl_map);
		ll_lookup = findView(R.id.ll_lookup);

		rl_map.setVisibility(View.VISIBLE);
		ll_lookup.setVisibility(View.GONE);

		tv_l = findView(R.id.tv_l);
		tv_r = findView(R.id.tv_r);

		ll_err = findView(R.id.ll_err);

		tv_l.setOnClickListener(menuListener);
		tv_r.setOnClickListener(menuListener);
		iv_location.setOnClickListener(this);

		tv_1 = findView(R.id.tv_1);
		tv_2 = findView(R.id.tv_2);
		tv_3 = findView(R.id.tv_3);

		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		tv_retrieval.setOnClickListener(this);
		
		et_keyword = findView(R.id.et_keyword);
		et_keyword.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// The key action is not checked, so both the down and up events of Enter can
				// arrive here. The first call closes the loadingOr gate, so the second starts no
				// second search while the first is out. Returning false lets the EditText handle
				// the key too.
				if(keyCode == KeyEvent.KEYCODE_ENTER)
				{
					onRefreshSearch();
					AppUtils.hideSoftInput(et_keyword);
				}
				return false;
			}
		});

		// 地图
		mMapView = findView(R.id.bmapView);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(context);
		// On Android 6.0 and later, location starts only once the runtime permissions are granted,
		// either now or in onRequestPermissionsResult. Earlier versions start it at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkLocationPermission();
		} else {
			init();
		}
	
		iv_backmain = findView(R.id.iv_backmain);
		// The back button hands control to the host activity, calling backFragment and then
		// frag_main4back, so mActivity must be an Activity_Main.
		iv_backmain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				((Activity_Main)mActivity).backFragment();
				((Activity_Main)mActivity).frag_main4back();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	@Override
	protected void initData() {
		// First load runs checkView for the current mode. In mode 0 this fetches nearby stores
		// around the default coordinates until a fix arrives.
		checkView(check);
	}
	
	private void onRefreshLv()
	{
		// Gate: while a request is out, loadingOr is false and this call does nothing. The load
		// runs in a posted Runnable after the current event finishes, and it always restarts at
		// page 1 and replaces the list.
		if(loadingOr)
		{
			loadingOr = false;
			lv_new.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					dropdown = true;
					lv_new.setPullLoadEnable(true);
					page = 1;
					getNearStore(page);
				}
			}, 0);
		}
	}
	
	private void onRefreshSearch()
	{
		// Same as onRefreshLv, but it runs the area search. A call made while a request is out is
		// dropped.
		if(loadingOr)
		{
			loadingOr = false;
			lv_new.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					dropdown = true;
					lv_new.setPullLoadEnable(true);
					page = 1;
					getSrchArea(page);
				}
			}, 0);
		}
	}

	/**
	 * 定位设置
	 */
	private void init() {
		// 注册监听函数
		mLocClient.registerLocationListener(myListener);
		// GPS is on, and coordinates come as bd09ll so they match the map. A scan span of 0 asks
		// for a single fix, and the listener also stops the client after each fix.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(0);
		mLocClient.setLocOption(option);
		// The location button calls start again to get a fresh fix.
		mLocClient.start();
	}

	/**
	 * 设置地图的设置为地理位置中心
	 * 
	 */
	private void setUserMapCenter(LatLng cenpt) {
		// 地图位置
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
				.zoom(17.0f).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * 百度地图定位设置
	 */
	private void addMyLocation(LatLng latlng, int drawable) {
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(drawable);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(latlng).icon(
				bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
	}

	/**
	 * 百度地图定位设置
	 */
	private void addMyLocations() {
		// Clears the map, then draws the user marker, once a fix has given one, before the store
		// markers. All stores in bList are added in one addOverlays call, sharing one icon.
		mBaiduMap.clear();
		if (latlng != null) {
			addMyLocation(latlng, R.drawable.btn_store_map_me);
		}
		// 定义Maker坐标点
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		// Store coordinates are parsed from strings. A non-numeric value throws here before
		// addOverlays runs, and the exception reaches the catch in setLvData.
		for (int j = 0; j < bList.size(); j++) {
			LatLng latlng = new LatLng(Double.parseDouble(bList.get(j)
					.getLatitude()), Double.parseDouble(bList.get(j)
					.getLongitude()));
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(latlng).icon(
					bitmap);
			options.add(option);
		}
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlays(options);
	}

	/**
	 * Tab listener: tv_l selects mode 0 and tv_r selects mode 1. checkView then reloads for that
	 * mode, even when the mode was already selected.
	 */
	private OnClickListener menuListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			switch (v.getId()) {
			case R.id.tv_l:
				check = 0;
				break;
			case R.id.tv_r:
				check = 1;
				break;
			}
			checkView(check);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * 刷新地图与列表
	 * 
	 * @param check
	 */
	private void checkView(int check) {
		// page is reset here as well as in the posted load, so it is 1 even when the gate drops
		// the reload.
		page = 1;
		// Mode 0 shows the map and hides the address picker, and mode 1 does the reverse. The
		// active tab is drawn in black and the other in gray.
		if (check == 0) {
			onRefreshLv();
			tv_l.setTextColor(ContextCompat.getColor(context,R.color.text_black));
			tv_r.setTextColor(ContextCompat.getColor(context,R.color.text_gray));

			rl_map.setVisibility(View.VISIBLE);
			ll_lookup.setVisibility(View.GONE);
		} else {
			tv_r.setTextColor(ContextCompat.getColor(context,R.color.text_black));
			tv_l.setTextColor(ContextCompat.getColor(context,R.color.text_gray));

			rl_map.setVisibility(View.GONE);
			ll_lookup.setVisibility(View.VISIBLE);
			onRefreshSearch();
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		// mLocClient is created in initView before any click can arrive, so this restarts it for a
		// new fix, which mLocationListenner handles.
		case R.id.iv_location:
			if (mLocClient != null) {
				mLocClient.start();
			} else {
				init();
			}
			break;
		case R.id.tv_retrieval:
			onRefreshSearch();
			AppUtils.hideSoftInput(et_keyword);
			break;
		// Each level lists the children of the level above. Level 1 uses parent code "0", level 2
		// uses the picked province uppCd1, and level 3 uses the picked city uppCd2.
		case R.id.tv_1:
			getAddr("1", "0");
			break;
		case R.id.tv_2:
			getAddr("2", uppCd1);
			break;
		case R.id.tv_3:
			getAddr("3", uppCd2);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	// 百度地图定位
	public class mLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix, or a map view that is already gone, stops location without touching the
			// map or the coordinates.
			if (location == null || mMapView == null) {
				mLocClient.stop();
				return;
			}
			L.e("Latitude-" + location.getLatitude() + "\tLongitude-"
					+ location.getLongitude());
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			// The reload is posted, so it runs after this method has set latlng below. If a
			// request is already out, the coordinate check in getNearStore reloads when that
			// request ends.
			onRefreshLv();
			
			// 关闭定位SDK
			mLocClient.stop();
			// latlng is only set here. addMyLocations reads it for the user marker, so store
			// markers drawn before the first fix come without it.
			latlng = new LatLng(location.getLatitude(), location.getLongitude());
			setUserMapCenter(latlng);
			addMyLocation(latlng, R.drawable.btn_store_map_me);
		}
	}

	/**
	 * 获取最近门店的列表
	 * 
	 * @param page
	 */
	private void getNearStore(final int page) {
		// Coordinates go in as Double values and paging values as strings. The response handler
		// compares these Double entries with the current fields to detect a newer fix.
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("longitude", longitude);
		mapUrlData.put("latitude", latitude);
		mapUrlData.put("pageNo", page + "");
		mapUrlData.put("listScale", length + "");
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.e("getNearStore_suc\n" + str);
				try {
					// Only a success resultType with a non-empty nlist reaches setLvData. Other
					// responses and JSON errors leave the list as it was but still open the gate
					// again.
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						String st = jsonObject.getJSONObject("resultInfo")
								.getString("nlist");
						if (!TextUtils.isEmpty(st)) {
							setLvData(st);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The gate must open before the onRefreshLv below, or that reload would be
				// dropped.
				loadingOr = true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
				// A fix that came while this request was out was dropped by the loadingOr gate, so
				// the stores are listed again around it.
				if (!mapUrlData.get("latitude").equals(latitude) || !mapUrlData.get("longitude").equals(longitude)) {
					onRefreshLv();
				}
			}

			@Override
			public void Failure(String sts) {
				loadingOr = true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
				// A failed load-more takes back its page increment, so a failure on page 4 leaves
				// page at 3 for the next pull. Page 1 stays 1.
				if (page != 1) {
					Frag_Main4.this.page--;
				}
				L.e("getNearStore_err\n" + sts);
			}
		});
		requestData.getRqurPost(
				AppStatus.getNearStore, mapUrlData, context);
	}

	/**
	 * Codes of the picked province, city and district, empty when a level is not picked. A pick
	 * clears the levels below it, and getSrchArea sends all three.
	 */
	private String uppCd1 = "";
	private String uppCd2 = "";
	private String uppCd3 = "";

	/**
	 * Keyed by parent code only, so depth is not part of the key.
	 */
	private Map<String, List<Bean_Address>> addressCache = new HashMap<String, List<Bean_Address>>();

	/**
	 * 获取地址列表
	 */
	private void getAddr(final String depth, final String uppCd) {
		// Address levels are cached by parent code in addressCache. A second tap on the same level opens the
		// dialog without a request. An empty or null cached list triggers a fresh fetch.
		if (addressCache.get(uppCd) != null && addressCache.get(uppCd).size() > 0) {
			// Dialog_Retrieval is an inner class, so its picks write straight into this fragment's
			// uppCd fields and into tv_1 to tv_3.
			Dialog dialog = new Dialog_Retrieval(context, depth, addressCache.get(uppCd));
			dialog.show();
		} else {
			Map<String, Object> mapUrlData = new HashMap<String, Object>();
			mapUrlData.put("depth", depth);
			mapUrlData.put("uppCd", uppCd);
			RequestDatas requestData = new RequestDatas();
			requestData.inters(new MyRequestInter() {
				@Override
				public void Successful(String str) {
					L.e("getAddr_suc\n" + str);
					try {
						JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
						String resultType = jsonObject.getString("resultType");
						if (resultType.equals(AppStatus.resultSuc)) {
							String st = jsonObject.getJSONObject("resultInfo")
									.getString("glist");
							if (!TextUtils.isEmpty(st)) {
								List<Bean_Address> lvLists = new ArrayList<Bean_Address>();
								Type listType = new TypeToken<List<Bean_Address>>() {
								}.getType();
								Gson gson = new Gson();
								// Gson builds the list from the glist string. The list is cached
								// under the parent code before the dialog opens.
								lvLists = NBSGsonInstrumentation.fromJson(gson, st, listType);

								addressCache.put(uppCd, lvLists);
								Dialog dialog = new Dialog_Retrieval(context,
										depth, lvLists);
								dialog.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void Failure(String sts) {
					// A failed fetch only logs. Nothing is cached and no dialog opens, so the next
					// tap tries again.
					L.e("getAddr_err\n" + sts);
				}
			});
			requestData.getRqurPost(
					AppStatus.getAddr, mapUrlData, context);
		}
	}

	private void getSrchArea(final int page) {
		// The search sends the trimmed keyword with all three area codes. Levels that are not
		// picked go as empty strings.
		String key = et_keyword.getText().toString().trim();
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("key", key);
		mapUrlData.put("dlvArea", uppCd1);
		mapUrlData.put("dlvAddr1st", uppCd2);
		mapUrlData.put("dlvAddr2nd", uppCd3);
		mapUrlData.put("pageNo", page + "");
		mapUrlData.put("listScale", length + "");
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.e("getSrchArea_suc\n" + str);
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
					String resultType = jsonObject.getString("resultType");
					// Success hides the no-result panel even when addr is empty. In that case the
					// list is left unchanged.
					if (resultType.equals(AppStatus.resultSuc)) {
						ll_err.setVisibility(View.GONE);
						String st = jsonObject.getJSONObject("resultInfo")
								.getString("addr");
						if (!TextUtils.isEmpty(st)) {
							setLvData(st);
						}
					} else if (resultType.equals(AppStatus.resultFai)) {
						// The "no result" panel appears only for a fresh search, which also empties
						// the list, not for a failed load-more. A success response hides it again.
						if (dropdown) {
							ll_err.setVisibility(View.VISIBLE);
							bList.clear();
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Unlike getNearStore, a response here never starts a second load.
				loadingOr = true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
			}

			@Override
			public void Failure(String sts) {
				L.e("getSrchArea_err\n" + sts);
				if (page != 1) {
					Frag_Main4.this.page--;
				}
				loadingOr = true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
			}
		});
		requestData.getRqurPost(
				AppStatus.getSrchArea, mapUrlData, context);
	}

	/**
	 * Parses a store JSON array into bList. dropdown true replaces the list and false appends a
	 * page. An empty result turns off load-more, and on a fresh list or search empties the list.
	 * On an empty result or a parse failure, page is rolled back one step, so a failed load of
	 * page 3 leaves page at 2 for the next try. Page 1 is never rolled below 1.
	 */
	private void setLvData(String str) {
		try {
			List<Bean_Store> lvLists = new ArrayList<Bean_Store>();
			if (!TextUtils.isEmpty(str)) {
				Type listType = new TypeToken<List<Bean_Store>>() {
				}.getType();
				Gson gson = new Gson();
				lvLists = NBSGsonInstrumentation.fromJson(gson, str, listType);
			}
			// A null parse result, which comes from a JSON null, is handled like an empty page.
			if (lvLists != null && lvLists.size() > 0) {
				if (dropdown) {
					bList.clear();
				}
				bList.addAll(lvLists);
				// Markers are redrawn only in map mode. In search mode the map is hidden and left
				// as it was.
				if (check == 0) {
					addMyLocations();
				}
				adapter.notifyDataSetChanged();
			} else {
				if (dropdown) {
					bList.clear();
					adapter.notifyDataSetChanged();
				}
				// An empty page stops load-more until the next refresh or search turns it on
				// again.
				lv_new.setPullLoadEnable(false);
				if (page != 1) {
					page--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (page != 1) {
				page--;
			}
		}
	}

	/**
	 * Grid adapter for one address level. It shows each area's name, highlights the one already
	 * picked at that level, and on a tap stores the pick and closes its dialog dr.
	 */
	class Adapter_Retrieval extends BaseAdapter {
		private List<Bean_Address> data = new ArrayList<Bean_Address>();
		private Context context;
		private Dialog_Retrieval dr;
		private String depth;

		public Adapter_Retrieval(Context _context, String depth,
				List<Bean_Address> data, Dialog_Retrieval dr) {
			context = _context;
			this.data = data;
			this.depth = depth;
			this.dr = dr;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// The grid reuses rows, so text, color and background are all set again on every call.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_gv_retrieval, null);
			}
			TextView tv_name = v.findViewById(R.id.tv_name);
			tv_name.setText(data.get(position).getDlvArea());

			// depth chooses which stored code the row is compared with, so a highlighted row means
			// that area is the current pick.
			String uppCd = "";
			if (depth.equals("1")) {
				uppCd = uppCd1;
			} else if (depth.equals("2")) {
				uppCd = uppCd2;
			} else if (depth.equals("3")) {
				uppCd = uppCd3;
			}
			if (uppCd.equals(data.get(position).getAreaCd())) {
				tv_name.setTextColor(ContextCompat.getColor(context,R.color.white));
				tv_name.setBackgroundResource(R.drawable.log_btn_on);
			} else {
				tv_name.setTextColor(ContextCompat.getColor(context,R.color.text_black));
				tv_name.setBackgroundResource(R.drawable.log_btn_off);
			}

			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// A pick sets its level's code and label and clears every level below it, so
					// an old city or district is not sent with a new province. It does not start a
					// search; that waits for tv_retrieval or Enter.
					if (depth.equals("1")) {
						uppCd1 = data.get(position).getAreaCd();
						tv_1.setText(data.get(position).getDlvArea());

						tv_2.setText("");
						tv_3.setText("");

						uppCd3 = "";
						uppCd2 = "";
					} else if (depth.equals("2")) {
						uppCd2 = data.get(position).getAreaCd();
						tv_2.setText(data.get(position).getDlvArea());

						tv_3.setText("");

						uppCd3 = "";
					} else if (depth.equals("3")) {
						uppCd3 = data.get(position).getAreaCd();
						tv_3.setText(data.get(position).getDlvArea());
					}
					
					dr.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			return v;
		}
	}

	/**
	 * Full-screen picker for one address level. The title follows depth, and the grid's adapter
	 * gets this dialog so that a pick can dismiss it.
	 */
	class Dialog_Retrieval extends Dialog {
		private String title;
		private List<Bean_Address> lvLists;
		private String depth;

		public Dialog_Retrieval(Context context, String depth,
				List<Bean_Address> lvLists) {
			super(context, R.style.MyDialog);
			if (depth.equals("1")) {
				title = "请选择省";
			} else if (depth.equals("2")) {
				title = "请选择市";
			} else if (depth.equals("3")) {
				title = "请选择区";
			}
			this.depth = depth;
			this.lvLists = lvLists;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_address);

			// Makes the window fill the screen instead of the default dialog size.
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			LinearLayout ll_close = findViewById(R.id.ll_close);
			ll_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});

			MyGridView mgv_1 = findViewById(R.id.mgv_1);

			Adapter_Retrieval retrievalAdapter = new Adapter_Retrieval(context, depth,
					lvLists, this);
			mgv_1.setAdapter(retrievalAdapter);

			TextView tv_title = findViewById(R.id.tv_title);
			tv_title.setText(title);
		}
	}

	/**
	 * Page being loaded, starting at 1. length is the page size, sent as listScale.
	 */
	private int page = 1;
	private int length = 10;

	/**
	 * True means the next result replaces bList, as on a refresh or new search. False means it is
	 * appended, as on load-more.
	 */
	private boolean dropdown = true;
	/**
	 * True when no list request is out. Each gated entry point sets it false before posting a
	 * load, and each list response or failure sets it true again.
	 */
	private boolean loadingOr = true;

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 for the current mode and replaces the list.
		if (loadingOr) {
			loadingOr = false;
			lv_new.postDelayed(new Runnable() {
				@Override
				public void run() {
					dropdown = true;

					lv_new.setPullLoadEnable(true);
					page = 1;
					if (check == 0) {
						getNearStore(page);
					} else {
						getSrchArea(page);
					}
				}
			}, 0);
		}
	}

	/**
	 * Load-more: advances page and appends (dropdown false). setLvData undoes the increment if the
	 * page comes back empty or cannot be parsed, and a failed request undoes it too.
	 */
	@Override
	public void onLoadMore() {
		if (loadingOr) {
			loadingOr = false;
			lv_new.postDelayed(new Runnable() {
				@Override
				public void run() {
					dropdown = false;
					page++;

					if (check == 0) {
						getNearStore(page);
					} else {
						getSrchArea(page);
					}
				}
			}, 0);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case AppStatus.BAIDU_READ_PHONE_STATE:
				// Only the first result, coarse location, is checked. On a refusal the nearby
				// stores are still loaded directly, without the loadingOr gate, around the stored
				// coordinates, which are the defaults when no fix has come.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					init();
				}
				else
				{
					getNearStore(page);
					mToast("获取位置权限失败，请手动开启");
				}
				break;
		}
	}

	/**
	 * All three permissions must already be granted for location to start here. Otherwise they are
	 * requested together under request code AppStatus.BAIDU_READ_PHONE_STATE, which onRequestPermissionsResult handles.
	 */
	private void checkLocationPermission() {
		if (ActivityCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			init();
		} else {
			mToast("没有权限,请手动开启定位权限");

			ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_PHONE_STATE }, AppStatus.BAIDU_READ_PHONE_STATE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The Baidu map view is told about each lifecycle step of the fragment so it pauses and
		// resumes with it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Stops any pending location request along with the map view, so the client does not keep
		// running after the fragment is gone.
		mLocClient.stop();
	}
}
