/*
 * Shows the member's coupons as a paged pull-to-refresh list: onCreate loads page 1, onRefresh
 * reloads page 1 and replaces the list, and onLoadMore requests the next page and appends it.
 * getLvData posts the member number, page and page size, and its success callback passes
 * resultInfo.cplist to setLvData, which fills the lvList shared with the adapter. The loadingOr
 * flag blocks a new gesture until a callback has run. When a later page fails or comes back empty,
 * page is stepped back so the next load-more asks for it again.
 */
package teldaren.alvobex.com.cn.amore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.adapter.Adapter_CPON;
import teldaren.alvobex.com.cn.bean.Bean_CPON;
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
public class Activity_CPON extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private Activity_CPON context;
	private ImageView iv_back;
	private XListView lv_new;
	private LinearLayout ll_err;
	/**
	 * The same list instance the adapter was built with, so it is changed in place with clear and
	 * addAll and never reassigned.
	 */
	private List<Bean_CPON> lvList = new ArrayList<Bean_CPON>();
	private Adapter_CPON adapter;
	private boolean dropdown = true;// 是否为下拉刷新（刷新时替换列表数据）
	private boolean loadingOr = true;// 当前是否可发起新的请求
	/**
	 * One-based page number of the last requested page, sent as pageNo.
	 */
	private int page = 1;
	/**
	 * Page size, sent as listScale.
	 */
	private int length = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cpon);
		context = this;
		initView();
		getLvData(1);
	}

	@Override
	protected void initView() {
		iv_back = findView(R.id.iv_back);
		iv_back.setOnClickListener(this);

		lv_new = findView(R.id.lv_new);
		ll_err = findView(R.id.ll_err);
		lv_new.setPullRefreshEnable(true);
		lv_new.setPullLoadEnable(true);
		lv_new.setAutoLoadEnable(true);
		lv_new.setXListViewListener(this);

		// Because the adapter holds lvList itself, setLvData only has to mutate the list and call
		// notifyDataSetChanged.
		adapter = new Adapter_CPON(context, lvList);
		lv_new.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			context.finish();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * 列表数据
	 */
	private void getLvData(int page) {
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		// Requires AppStatus.user to be set, otherwise getCstmNo throws before any request is
		// made.
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());// 会员号
		mapUrlData.put("pageNo", page + "");// 页数
		mapUrlData.put("listScale", length + "");// 长度
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				L.e("getMyCouponsList_suc\n" + result);
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
						String datas = resultInfo.getString("cplist");
						// An empty cplist skips setLvData, so the list, the page counter and the
						// empty view all stay as they were.
						if (!TextUtils.isEmpty(datas)) {
							setLvData(datas);
						}
					} else if (page != 1) {
						Activity_CPON.this.page--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mToast("没有更多优惠券信息");
					if (page != 1)
						Activity_CPON.this.page--;
				}
				// Runs whether or not parsing succeeded, so the list can take a new gesture and
				// both indicators stop spinning.
				loadingOr = true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
			}

			@Override
			public void Failure(String result) {
				loadingOr = true;
				lv_new.stopRefresh();
				lv_new.stopLoadMore();
				// 加载更多失败时页数回退，下次仍加载这一页
				if (page != 1)
					Activity_CPON.this.page--;
				L.e("getMyCouponsList_err\n" + result);
			}
		});
		requestData.getRqurPost(AppStatus.getMyCouponsList, mapUrlData, context);
	}

	/**
	 * 设置列表数据
	 * 
	 * @param string
	 */
	private void setLvData(String string) {
		try {
			List<Bean_CPON> lvLists = new ArrayList<Bean_CPON>();
			if (!TextUtils.isEmpty(string)) {
				Type type = new TypeToken<List<Bean_CPON>>() {
				}.getType();
				Gson gson = new Gson();
				lvLists = NBSGsonInstrumentation.fromJson(gson, string, type);
			}
			// A null result from Gson and an empty list both take the else branch.
			if (lvLists != null && lvLists.size() > 0) {
				// Example: a refresh returning 10 items clears the list and then adds 10, while a
				// load-more of page 3 returning 4 items grows the list from 20 to 24.
				if (dropdown) {
					lvList.clear();
					ll_err.setVisibility(View.GONE);
					lv_new.setVisibility(View.VISIBLE);
				}
				lvList.addAll(lvLists);
				adapter.notifyDataSetChanged();
			} else {
				if (dropdown) {
					ll_err.setVisibility(View.VISIBLE);
					lv_new.setVisibility(View.GONE);
				}
				// No more pages are offered once one comes back empty; onRefresh turns load-more
				// back on.
				lv_new.setPullLoadEnable(false);
				// Example: load-more raised page to 4 and got nothing, so page returns to 3.
				if (page != 1)
					page--;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (page != 1)
				page--;
		}
	}

	@Override
	public void onRefresh() {
		if (loadingOr) {
			loadingOr = false;
			// The posted runnable runs from the view's UI message queue after the current gesture
			// handling returns.
			lv_new.postDelayed(new Runnable() {
				@Override
				public void run() {
					dropdown = true;
					lv_new.setPullLoadEnable(true);
					page = 1;
					getLvData(page);
				}
			}, 0);
		}
	}

	@Override
	public void onLoadMore() {
		if (loadingOr) {
			loadingOr = false;
			lv_new.postDelayed(new Runnable() {@Override public void run() {
					// Append mode, so setLvData keeps the existing rows.
					dropdown = false;
					page++;
					getLvData(page);
				}
			}, 0);
		}
	}
}
