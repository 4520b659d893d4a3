/*
 * Shows the full best-seller list in a ListView through Adapter_Best, which holds the same bList
 * that the request fills. initData posts category "UZ" and class "LT01" to AppStatus.mbestSeller.
 * On success, the "clist" JSON is parsed into rows of products that replace bList, and the adapter
 * is told to redraw. Both the back image and the hardware back key return through
 * Activity_Main.backFragment.
 */
package teldaren.alvobex.com.cn.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import teldaren.alvobex.com.cn.adapter.Adapter_Best;
import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_CTRG;
import teldaren.alvobex.com.cn.dao.BaseFragment;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热销商品: the whole best-seller list, two to a row with their rank badges.
 */
public class Frag_BestList extends BaseFragment implements View.OnClickListener {
	/**
	 * Each element is one row of products, held as an array. The list object is shared with the
	 * adapter, so the list is updated in place with clear and addAll, followed by
	 * notifyDataSetChanged.
	 */
	private List<Bean_CTRG[]> bList = new ArrayList<Bean_CTRG[]>();
	private Adapter_Best adapter;

	@Override
	protected int setLayoutResouceId() {
		return R.layout.fragment_bestlist;
	}

	@Override
	protected void initView() {
		findView(R.id.iv_back).setOnClickListener(this);
		// Giving rl_bg a listener makes it clickable, so taps on it are consumed there; onClick
		// has no branch for it.
		findView(R.id.rl_bg).setOnClickListener(this);
		ListView lv_new = findView(R.id.lv_new);
		adapter = new Adapter_Best(context, bList, true);
		lv_new.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("CatCd01", "UZ");
		mapUrlData.put("ClCd", "LT01");
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("mbestSeller_suc\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					// Only a resultType equal to AppStatus.resultSuc is read; any other result is
					// dropped without a message.
					if (jsonObject.getString("resultType").equals(AppStatus.resultSuc)) {
						String st = jsonObject.getJSONObject("resultInfo").getString("clist");
						// An empty clist leaves the current list as it was instead of clearing it.
						if (!TextUtils.isEmpty(st)) {
							List<Bean_CTRG[]> list = new Gson().fromJson(st, new TypeToken<List<Bean_CTRG[]>>() {
							}.getType());
							bList.clear();
							bList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.i("mbestSeller_err\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.mbestSeller, mapUrlData, context);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			((Activity_Main) mActivity).backFragment();
		}
	}

	/**
	 * Returns true after going back one fragment on a back-key press. Key-up events and other keys
	 * return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			((Activity_Main) mActivity).backFragment();
			return true;
		}
		return false;
	}
}
