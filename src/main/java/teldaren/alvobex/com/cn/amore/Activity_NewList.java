/*
 * Shows a paged list fetched from AppStatus.getImgList in an XListView that supports
 * pull-to-refresh and load-more. Each row the server returns is an array of Bean_New, and
 * Adapter_New renders the shared lvList. A refresh resets page to 1 and replaces the list, while
 * load-more increments page and appends. loadingOr is cleared when a request starts and set again
 * in both network callbacks, so only one request runs at a time. dropdown tells setLvData whether
 * to replace or append, and a failed or empty load-more steps page back so the next attempt asks
 * for the same page.
 */
package teldaren.alvobex.com.cn.amore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.adapter.Adapter_New;
import teldaren.alvobex.com.cn.bean.Bean_New;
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
public class Activity_NewList extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private Activity_NewList context;
	private ImageView iv_back,iv_list;
	private TextView tv_close;
	private XListView lv_new;
	private Adapter_New adapter;
	/**
	 * The list is shared with the adapter and only changed in place, never reassigned, so
	 * notifyDataSetChanged sees every change.
	 */
	private List<Bean_New[]> lvList=new ArrayList<>();
	/**
	 * dropdown is true when the current load replaces the list (refresh) and false when it
	 * appends. loadingOr is true only when no request is running.
	 */
	private boolean dropdown=true,loadingOr=true;
	/**
	 * page is the page last requested. length is sent as listScale and is also the item count
	 * below which load-more is switched off.
	 */
	private int page=1,length=4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newlist);
		context = this;
		initView();
		// Marks a request as running, so pulls during the first load are ignored until a callback
		// sets the flag back.
		loadingOr = false;
		getLvData(1);
	}

	@Override
	protected void initView() {
		lv_new = findView(R.id.lv_new);
		iv_back = findView(R.id.iv_back);
		iv_list = findView(R.id.iv_list);
		tv_close = findView(R.id.tv_close);
		iv_back.setOnClickListener(this);
		iv_list.setOnClickListener(this);
		tv_close.setOnClickListener(this);

		lv_new.setPullRefreshEnable(true);
		lv_new.setPullLoadEnable(true);
		lv_new.setAutoLoadEnable(true);
		lv_new.setXListViewListener(this);
		adapter = new Adapter_New(context, lvList);
		lv_new.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.iv_back:
				context.finish();
				break;
			case R.id.tv_close:
				context.finish();
				break;
			case R.id.iv_list:
				context.finish();
				break;

		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void getLvData(int pages) {
		RequestDatas requestData = new RequestDatas();
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		// The request sends the field page, so callers set page before calling this.
		mapUrlData.put("pageNo", ""+page);
		mapUrlData.put("listScale", ""+length);
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.e("getImgList_suc\n" + str);
				try {
					 JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
					String resultType = jsonObject.getString("resultType");
					// Only a successful resultType with a non-empty tImgList reaches setLvData.
					// Any other result on a later page steps page back: a rejected page 3 leaves
					// page at 2, so the next load-more asks for 3 again.
					if (resultType.equals(AppStatus.resultSuc)) {
						String st = jsonObject.getJSONObject("resultInfo").getString("tImgList");
						if (!TextUtils.isEmpty(st))	setLvData(st);
					} else if(page!=1) page--;
				} catch (JSONException e) {
					e.printStackTrace();
					if(page!=1) page--;
				}
				// This runs after every success path, including JSON errors, so the list accepts
				// the next pull and its header and footer spinners stop.
				loadingOr = true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
			}
			@Override
			public void Failure(String sts) {
				L.e("getImgList_err\n" + sts);
				if(page!=1) page--;
				loadingOr = true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
			}
		});
		requestData.getRqurPost	(AppStatus.getImgList,mapUrlData, context);
	}



	/**
	 * 	刷新列表数据
	 */
	private void setLvData(String str){
		try{
			List<Bean_New[]> lvLists = new ArrayList<>();
			if(!TextUtils.isEmpty(str)){
				Type type = new TypeToken<List<Bean_New[]>>() {
				}.getType();
				Gson gson = new Gson();
				// Parses a JSON array of arrays into one Bean_New[] per row.
				lvLists = NBSGsonInstrumentation.fromJson( gson,str,type);
			}
			if(lvLists != null && lvLists.size()>0){
				// A refresh clears old rows only when new rows arrived, so an empty refresh leaves
				// the existing list shown.
				if(dropdown)lvList.clear();
				if(!dropdown){
					// On load-more, the loop counts items across all rows. Rows of 2 and 1 items
					// give 3, which is below length 4, so load-more is switched off as the last
					// page. Rows of 2 and 2 give 4, so load-more stays on.
					int num = 0;
					for(int i=0; i<lvLists.size();i++){
						num =  num+ lvLists.get(i).length;
					}
					if(num < length) lv_new.setPullLoadEnable(false);
				}
				lvList.addAll(lvLists);
				adapter.notifyDataSetChanged();
			}else{
				// A null or empty result disables the footer and moves page back to the last page
				// that had data.
				lv_new.setPullLoadEnable(false);
				if(page!=1) page--;
			}
		}catch(Exception e){
			// Gson parse errors land here and roll page back the same way.
			e.printStackTrace();
			if(page!=1) page--;
		}
	}

	@Override
	public void onLoadMore() {

		// Ignored while a request is in flight. The flag is cleared here and restored in the
		// network callbacks.
		if(loadingOr){
			loadingOr=false;
			// Posting with zero delay runs the state change and the request on a later pass of the
			// UI thread's queue, after the list's own callback returns.
			lv_new.postDelayed(new Runnable() {

				@Override
				public void run() {
					dropdown = false;
					page++;
					getLvData(page);
				}
			}, 0);
		}
	}

	@Override
	public void onRefresh() {
		if(loadingOr){
			loadingOr=false;
			lv_new.postDelayed(new Runnable() {

				@Override
				public void run() {
					dropdown = true;
					// Refresh re-enables load-more, which an earlier short or empty page may have
					// switched off.
					lv_new.setPullLoadEnable(true);
					page = 1;
					getLvData(page);
				}
			}, 0);
		}
	}
}
