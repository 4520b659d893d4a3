/*
 * Shows a paged list fetched from the getMyWishList endpoint for the current customer, with
 * pull-to-refresh and load-more on an XListView. initData asks for page 1; onRefresh resets to
 * page 1 and replaces the list, while onLoadMore advances the page counter and appends, the
 * dropdown flag telling setLvData which of the two to do. The loadingOr flag lets only one request
 * run at a time: both list callbacks clear it and each request callback sets it back. A failed or
 * empty page after the first steps the page counter back, so the next load-more retries that page.
 */
package teldaren.alvobex.com.cn.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.adapter.Adapter_Type;
import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_CTRG;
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
public class Frag_Main3 extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener{
	private XListView lv_new;
	private List<Bean_CTRG[]> bList=new ArrayList<Bean_CTRG[]>();
	private Adapter_Type adapter;
	private TextView tv_num;
	/**
	 * dropdown is true for a refresh, whose results replace the list and choose between list and
	 * error view, and false for load-more, whose results are appended; loadingOr is true while no
	 * request is pending.
	 */
	private boolean dropdown = true,loadingOr=true;
	/**
	 * page is the next page to ask for, starting at 1; length is sent as listScale, the page size.
	 */
	private int page=1,length=10;
	private LinearLayout ll_err;
	@Override
	protected int setLayoutResouceId() {
		return R.layout.fragment_main3;
	}

	@Override
	protected void initView() {
		tv_num=findView(R.id.tv_num);
		ll_err=findView(R.id.ll_err);
		// The count shows 0 until a successful reply writes totalCount.
		tv_num.setText("0");
		lv_new=findView(R.id.lv_new);
		lv_new.setPullRefreshEnable(true);
		lv_new.setPullLoadEnable(true);
		lv_new.setAutoLoadEnable(true);
		lv_new.setXListViewListener(this);
		adapter=new Adapter_Type(context, bList);
		lv_new.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		getMyWishList(1);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.iv_back:
			((Activity_Main)mActivity).backFragment();
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * Inside the callbacks the parameter page shadows the field, so the checks read the page that
	 * was requested while Frag_Main3.this.page is the field that gets decremented. Example:
	 * load-more asks for page 3, the server answers without success, and the field drops from 3 to
	 * 2.
	 */
	private void getMyWishList(int page) {
		Map<String, Object> mapUrlData=new HashMap<String, Object>();
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
		mapUrlData.put("pageNo", page+"");
		mapUrlData.put("listScale", length+"");
		RequestDatas requestData=new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				L.e("getMyWishList_suc\n"+result);
				try {
					JSONObject jsonObject=NBSJSONObjectInstrumentation.init(result);
					String resultType=jsonObject.getString("resultType");
					if(resultType.equals(AppStatus.resultSuc)){
						JSONObject resultInfo=jsonObject.getJSONObject("resultInfo");
						String totalCount=resultInfo.getString("totalCount");
						tv_num.setText(totalCount);
						String wlist=resultInfo.getString("wlist");
						// An empty wlist skips setLvData, so the list and its visibility stay as
						// they were.
						if(!TextUtils.isEmpty(wlist)){
							setLvData(wlist);
						}
					}else if(page!=1){
						Frag_Main3.this.page--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(page!=1){
						Frag_Main3.this.page--;
					}
				}
				
				// Runs after both the success and the JSON-error paths, so the list's indicators
				// stop and a new pull can start.
				loadingOr = true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
			}
			
			@Override
			public void Failure(String errorMsg) {
				loadingOr = true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
				// A failed load-more steps the counter back, so the next one asks for that page again.
				if(page!=1){
					Frag_Main3.this.page--;
				}
				L.e("getMyWishList_err\n"+errorMsg);
			}
		});
		requestData.getRqurPost(AppStatus.getMyWishList, mapUrlData, context);
	}
	
	private void setLvData(String json) {
		try {
			List<Bean_CTRG[]> lvLists = new ArrayList<Bean_CTRG[]>();
			if (!TextUtils.isEmpty(json)) {
				// The anonymous TypeToken subclass keeps the generic type List<Bean_CTRG[]> at run
				// time, so Gson reads the JSON as an array whose items are themselves arrays.
				Type type = new TypeToken<List<Bean_CTRG[]>>() {}.getType();
				Gson gson = new Gson();
				lvLists = NBSGsonInstrumentation.fromJson(gson, json, type);
			}
			
			if(lvLists!=null&&lvLists.size()>0){
				if(dropdown){
					bList.clear();
					ll_err.setVisibility(View.GONE);
					lv_new.setVisibility(View.VISIBLE);
				}
				// bList is changed in place, not reassigned, because the adapter was built on this
				// list object; notifyDataSetChanged then redraws it.
				bList.addAll(lvLists);
				adapter.notifyDataSetChanged();
			}else{
				// On an empty page a refresh shows the error view instead of the list; in either
				// mode load-more is switched off until the next refresh turns it back on, and a
				// page past the first is handed back.
				if(dropdown){
					ll_err.setVisibility(View.VISIBLE);
					lv_new.setVisibility(View.GONE);
				}
				lv_new.setPullLoadEnable(false);
				if(page!=1){
					page--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(page!=1){
				page--;
			}
		}
	}
	
	@Override
	public void onRefresh() {
		if(loadingOr){
			loadingOr = false;
			// Posting with zero delay runs the request on a later pass of the UI thread's message
			// queue rather than inside the list's callback.
			lv_new.postDelayed(new Runnable() {
				@Override
				public void run() {
					dropdown=true;
					lv_new.setPullLoadEnable(true);
					page = 1;
					getMyWishList(page);
				}
			}, 0);
		}
	}

	@Override
	public void onLoadMore() {
		if(loadingOr){
			loadingOr = false;
			lv_new.postDelayed(new Runnable() {
				@Override
				public void run() {
					dropdown=false;
					// Incremented before the request; the callbacks and setLvData undo this if the
					// page fails or comes back empty.
					page++;
					getMyWishList(page);
				}
			}, 0);
		}
	}
}
