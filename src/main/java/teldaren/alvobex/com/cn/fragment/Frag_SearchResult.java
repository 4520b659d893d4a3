/*
 * Lists products page by page from AppStatus.productSearch in an XListView, with pull-to-refresh
 * off and auto-load on. When the arguments hold catCd01, the request carries tp, catCd01 and
 * catCd02; otherwise it carries the keyword typed in et_search. For that reason, the search box is
 * hidden in category mode, and initData loads at once only in that mode. search(n) asks for page
 * n: page 1 replaces the list and later pages append to it, and the footer stays enabled while
 * more results remain. getArguments must return a Bundle, since both initView and search read it
 * without a null check.
 */
package teldaren.alvobex.com.cn.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表: the products of a category chosen in the side menu (arguments tp, catCd01, catCd02,
 * catNm), or, with no category, of a keyword typed in its search box; two to a row, paged.
 */
public class Frag_SearchResult extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
	private XListView lv_new;
	private EditText et_search;
	private View ll_err1;
	private Adapter_Type adapter;
	private List<Bean_CTRG[]> bList = new ArrayList<Bean_CTRG[]>();
	private String keyword = "";
	/**
	 * page is the last page that loaded successfully. length is the listScale sent with every
	 * request, and it is also used against totalCount to decide whether more remain.
	 */
	private int page = 1, length = 4;

	@Override
	protected int setLayoutResouceId() {
		return R.layout.fragment_searchresult;
	}

	@Override
	protected void initView() {
		Bundle args = getArguments();
		((TextView) findView(R.id.tv_title)).setText(args.getString("catNm", "商品搜索"));
		// In category mode the request ignores the keyword, so the keyword bar is hidden.
		findView(R.id.ll_search).setVisibility(args.containsKey("catCd01") ? View.GONE : View.VISIBLE);
		et_search = findView(R.id.et_search);
		ll_err1 = findView(R.id.ll_err1);
		findView(R.id.iv_search).setOnClickListener(this);
		findView(R.id.iv_del).setOnClickListener(this);
		findView(R.id.iv_back).setOnClickListener(this);
		findView(R.id.rl_bg).setOnClickListener(this);
		lv_new = findView(R.id.lv_new);
		// Refreshing is turned off, so onRefresh is never reached. Auto-load fires onLoadMore when
		// the user scrolls to the last row.
		lv_new.setPullRefreshEnable(false);
		lv_new.setAutoLoadEnable(true);
		lv_new.setXListViewListener(this);
		adapter = new Adapter_Type(context, bList);
		lv_new.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		// In keyword mode nothing loads until the user taps iv_search with a non-empty keyword.
		if (getArguments().containsKey("catCd01")) {
			search(1);
		}
	}

	/** Asks for page pages of the products; the first page replaces the list. */
	private void search(final int pages) {
		Bundle args = getArguments();
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		if (args.containsKey("catCd01")) {
			mapUrlData.put("tp", args.getString("tp"));
			mapUrlData.put("catCd01", args.getString("catCd01"));
			mapUrlData.put("catCd02", args.getString("catCd02"));
		} else {
			mapUrlData.put("keyword", keyword);
		}
		mapUrlData.put("pageNo", pages + "");
		mapUrlData.put("listScale", length + "");
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				L.e("productSearch_suc\n" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("resultType").equals(AppStatus.resultSuc)) {
						JSONObject info = jsonObject.getJSONObject("resultInfo");
						List<Bean_CTRG[]> rows = new Gson().fromJson(info.getString("productList"), new TypeToken<List<Bean_CTRG[]>>() {
						}.getType());
						// Clearing on page 1 means a new keyword search, or the first category
						// load, replaces any earlier results.
						if (pages == 1) {
							bList.clear();
						}
						bList.addAll(rows);
						// page advances only on a successful reply, so after a failure the next
						// load-more asks for the same page again.
						page = pages;
						// For example, with length 4 and totalCount 9, page 2 gives 8 < 9, so the
						// footer stays for one more load; with totalCount 8 it is hidden. This
						// call also resets the footer's loading state.
						lv_new.setPullLoadEnable(pages * length < info.getInt("totalCount"));
						// ll_err1 is the empty-result view, shown only when no products are in the
						// list.
						ll_err1.setVisibility(bList.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						mToast(jsonObject.getString("resultMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every reply, including non-success results and JSON errors, so the
				// footer always leaves its loading state; Failure does the same.
				lv_new.stopLoadMore();
			}

			@Override
			public void Failure(String result) {
				L.e("productSearch_err\n" + result);
				lv_new.stopLoadMore();
			}
		});
		requestData.getRqurPost(AppStatus.productSearch, mapUrlData, context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			// The keyword is trimmed. An empty keyword only shows a toast and sends no request.
			keyword = et_search.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				mToast("请输入商品名称");
			} else {
				search(1);
			}
			break;
		case R.id.iv_del:
			et_search.setText("");
			break;
		case R.id.iv_back:
			((Activity_Main) mActivity).backFragment();
			break;
		}
	}

	/**
	 * Left empty because pull-to-refresh is disabled in initView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last successful one; search sets page when that reply
		// arrives.
		search(page + 1);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			((Activity_Main) mActivity).backFragment();
			return true;
		}
		return false;
	}
}
