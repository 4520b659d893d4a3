/*
 * Shows a paged video list with pull-to-refresh and automatic load-more. initView wires the back
 * button and the XListView to this fragment, and initData fetches page 1. getVideoList posts the
 * page number and page size; on a success result its callback hands the JSON array to setLvData,
 * which replaces the list on refresh or appends on load-more. The loadingOr flag lets only one
 * request run at a time: onRefresh and onLoadMore start only when it is true and clear it, and
 * every callback sets it again. The page counter is stepped back when a page fails or comes back
 * empty.
 */
package teldaren.alvobex.com.cn.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import teldaren.alvobex.com.cn.adapter.Adapter_Video;
import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_mVideo;
import teldaren.alvobex.com.cn.dao.BaseFragment;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class Frag_mVideo extends BaseFragment implements XListView.IXListViewListener{
	
	private Adapter_Video adapter;
	private ImageView iv_back;
	private RelativeLayout rl_bg;
	private XListView lv_video;
	/**
	 * The list handed to the adapter in initView; setLvData changes it in place with clear and
	 * addAll and then notifies the adapter.
	 */
	private List<Bean_mVideo> lvList = new ArrayList<Bean_mVideo>();
	/**
	 * True when the next result should replace the list (initial load and refresh), false when it
	 * should be appended (load-more).
	 */
	private boolean dropdown = true;
	/**
	 * True while no request is running; initData clears it before the first fetch.
	 */
	private boolean loadingOr = true;
	/**
	 * Current page number, starting at 1. It is moved forward by load-more and moved back when a
	 * page turns out empty or fails to load.
	 */
	private int page = 1;
	/**
	 * Page size sent as listScale; a load-more page shorter than this is taken as the last page.
	 */
	private int length = 4;

	@Override
	protected int setLayoutResouceId() {
		return R.layout.fragment_mvideo;
	}

	@Override
	protected void initView() {
		iv_back = findView(R.id.iv_back);//返回
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity_Main)getActivity()).backFragment();
			}
		});
		rl_bg = findView(R.id.rl_bg);
		// An empty listener makes the background clickable, so taps on it are consumed here
		// instead of reaching views behind it.
		rl_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		lv_video = findView(R.id.lv_video);
		lv_video.setPullRefreshEnable(true);
		lv_video.setPullLoadEnable(true);
		lv_video.setAutoLoadEnable(true);
		lv_video.setXListViewListener(this);
		adapter = new Adapter_Video(context, lvList);
		lv_video.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		loadingOr = false;
		getVideoList(1);
	}
	/**
	 * 获取产品视频列表
	 */
	private void getVideoList(int page) {
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		// This is the parameter, which hides the field; the callbacks reach the field through
		// Frag_mVideo.this.page.
		mapUrlData.put("pageNo", page+"");
		mapUrlData.put("listScale", length+"");
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.e("getVideoList_suc\n"+str);
				try{
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if(resultType.equals(AppStatus.resultSuc)){
						JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
						String VideoList = resultInfo.getString("VideoList");
						if(!TextUtils.isEmpty(VideoList))
							setLvData(VideoList);
					}else if(Frag_mVideo.this.page != 1)Frag_mVideo.this.page --;
				}catch (JSONException e){
					e.printStackTrace();
					if(Frag_mVideo.this.page != 1)Frag_mVideo.this.page --;
				}
				// Runs after every success-path outcome, including parse errors, so the list can
				// request again and its spinners stop.
				loadingOr = true;
				lv_video.stopRefresh();
				lv_video.stopLoadMore();
			}
			@Override
			public void Failure(final String sts) {
				L.e("getVideoList_err\n"+sts);
				if(Frag_mVideo.this.page != 1)Frag_mVideo.this.page --;
				loadingOr = true;
				lv_video.stopRefresh();
				lv_video.stopLoadMore();
			}
		});
		requestData.getRqurPost(AppStatus.getVideoList,mapUrlData,context);
	}
	/**
	 * 解析数据
	 */
	private void setLvData(String str)  {
		try {
			List<Bean_mVideo> lvLists = new ArrayList<Bean_mVideo>();
			if(!TextUtils.isEmpty(str)){
				Type listType = new TypeToken<List<Bean_mVideo>>(){}.getType();
				Gson gson = new Gson();
				lvLists = gson.fromJson(str, listType);
			}
			if(lvLists!=null&&lvLists.size()>0){
				if(dropdown)lvList.clear();
				// Example: on load-more with length 4, a page of 3 items is still added but
				// load-more is switched off; onRefresh switches it back on.
				if(!dropdown&&lvLists.size() <length)lv_video.setPullLoadEnable(false);
				lvList.addAll(lvLists);
				adapter.notifyDataSetChanged();
			}else{
				// An empty or null parse result disables load-more and undoes the page step made
				// by onLoadMore.
				lv_video.setPullLoadEnable(false);
				if(page != 1)page --;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(page != 1)page --;
		}
	}

	@Override
	public void onLoadMore() {
		if(loadingOr){
			loadingOr = false;
			// A zero delay runs the request on a later pass of the message loop, after the list's
			// callback has returned.
			lv_video.postDelayed(new Runnable() {
				@Override
				public void run() {
					dropdown = false;
					page++;
					getVideoList(page);
				}
			}, 0);
		}
	}

	@Override
	public void onRefresh() {
		if(loadingOr){
			loadingOr = false;
			lv_video.postDelayed(new Runnable() {
				@Override
				public void run() {
					dropdown = true;
					lv_video.setPullLoadEnable(true);
					page = 1;
					getVideoList(page);
				}
			}, 0);
		}
	}
	/**
	 * 监控/拦截/屏蔽系统消息键盘事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the press (ACTION_DOWN) of the back key is handled; returning true marks it as
		// consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			ret = true;
			((Activity_Main)mActivity).backFragment();
		}
		return ret;
	}
}
