/*
 * Shows the current user's points records from AppStatus.getMyPointList in a paged XListView, 15
 * per page, with pull-to-refresh and load-more. onRefresh and onLoadMore set dropdown and page and
 * then call getLvData. Its callbacks feed setLvData, restore loadingOr and stop the list spinners.
 * Unlike Activity_NewList, an empty refresh clears the list, and load-more is switched off only
 * when a page comes back empty.
 */
package teldaren.alvobex.com.cn.amore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.adapter.Adapter_Points;
import teldaren.alvobex.com.cn.bean.Bean_Points;
import teldaren.alvobex.com.cn.dao.BaseActivity;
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
public class Activity_Points extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private Activity_Points context;
	private ImageView iv_back;
	private XListView lv_new;
	private Adapter_Points adapter;
	/**
	 * Shared with Adapter_Points and only changed in place, so notifyDataSetChanged reflects every
	 * edit.
	 */
	private List<Bean_Points> lvList=new ArrayList<>();
	//dropdown：下拉刷新标识；loadingOr：无请求进行中时才响应刷新/加载
	private boolean dropdown=true,loadingOr=true;
	/**
	 * page is the page last requested, and length is the listScale page size.
	 */
	private int page=1,length=15;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points);
		context=this;
		initView();
		// Loads page 1 directly. dropdown is already true, so the result replaces the empty list.
		getLvData(1);
	}
	@Override
	protected void initView() {
		iv_back=findView(R.id.iv_back);
		iv_back.setOnClickListener(this);

		lv_new=findView(R.id.lv_new);
		lv_new.setPullRefreshEnable(true);
		lv_new.setPullLoadEnable(true);
		lv_new.setAutoLoadEnable(true);
		lv_new.setXListViewListener(this);
		adapter=new Adapter_Points(context, lvList);
		lv_new.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.iv_back://退出
				context.finish();
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	/**
	 * 获取积分列表数据
     */
	private void getLvData(int page){
		Map<String, Object> mapUrlData = new HashMap<>();
		// The parameter page hides the field of the same name. The parameter is what gets sent,
		// while the rollbacks below decrement the field through Activity_Points.this.
		mapUrlData.put("pageNo",page+"");
		mapUrlData.put("listScale",length+"");
		// AppStatus.user must be non-null here, because its cstmNo scopes the list.
		mapUrlData.put("cstmNo",AppStatus.user.getCstmNo());
		RequestDatas requestData=new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.e("getMyPointList_suc\n" + str);
				try {
					 JSONObject jsonObject =NBSJSONObjectInstrumentation.init(str);
					String resultType=jsonObject.getString("resultType");
					// A non-success result on a later page rolls the field back. A rejected page 2
					// sets page to 1, so the next load-more asks for 2 again.
					if(resultType.equals(AppStatus.resultSuc)){
						String st=jsonObject.getJSONObject("resultInfo").getString("pllist");
						if(!TextUtils.isEmpty(st))setLvData(st);
					}else if(page!=1) Activity_Points.this.page--;
				} catch (JSONException e) {
					e.printStackTrace();
					if(page!=1) Activity_Points.this.page--;
				}
				// Reset on every success path, including JSON errors, so the list accepts the next
				// pull.
				loadingOr=true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
			}
			
			@Override
			public void Failure(String sts) {
				loadingOr=true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
				//加载更多失败时页数回退，下次仍加载这一页
				if(page!=1) Activity_Points.this.page--;
				L.e("getMyPointList_err\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.getMyPointList, mapUrlData, context);
	}

	/**
	 * 	刷新列表数据
	 */
	private void setLvData(String str){
		try{
			List<Bean_Points> lvLists = new ArrayList<>();
			if(!TextUtils.isEmpty(str)){
				Type type = new TypeToken<List<Bean_Points>>() {
				}.getType();
				Gson gson = new Gson();
				// Parses a JSON array of records into Bean_Points objects.
				lvLists = NBSGsonInstrumentation.fromJson( gson,str,type);
			}
			if(lvLists != null && lvLists.size()>0){
				if(dropdown)lvList.clear();
				lvList.addAll(lvLists);
				adapter.notifyDataSetChanged();
			}else{
				// An empty refresh clears stale rows so the list shows nothing instead of old
				// data. Any empty result also switches load-more off and, past page 1, steps page
				// back.
				if(dropdown){lvList.clear();adapter.notifyDataSetChanged();}
				lv_new.setPullLoadEnable(false);
				if(page!=1) page--;
			}
		}catch(Exception e){
			// Parse failures roll page back like an empty result but leave load-more enabled.
			e.printStackTrace();
			if(page!=1) page--;
		}
	}
	@Override
	public void onRefresh() {
		// Ignored while a request is running. loadingOr is cleared here and set back in the
		// callbacks.
		if(loadingOr){
			loadingOr=false;
			lv_new.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dropdown=true;
					// Re-enables load-more, which an empty page may have switched off.
					lv_new.setPullLoadEnable(true);
					page=1;
					getLvData(page);
				}
			}, 0);
		}
	
	}

	@Override
	public void onLoadMore() {
		if(loadingOr){
			loadingOr=false;
			lv_new.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dropdown=false;
					// page is incremented before the request and stepped back in the callbacks if
					// the page fails or comes back empty.
					page++;
					getLvData(page);
				}
			}, 0);
		}

	}

}
