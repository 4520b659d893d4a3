/*
 * Shows shop categories two per row and, unless tp is "2", lets a row open a nested list of the
 * tapped category's subcategories. getData pairs the input into rows, and getView draws each row
 * from the shared state check (the open row), length (the open half) and mMap (cached
 * subcategories by code). A tap either reports the category through Back, or toggles check and
 * length, redraws, and fills the nested list from mMap or through getLvData, whose reply goes to
 * setLvData. The inner Adapter_cShop pairs subcategories the same way and reports their taps
 * through the same Back, so setBackListener must be called before any tap that reports.
 */
package teldaren.alvobex.com.cn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_ShopTpye;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class Adapter_Shop extends BaseAdapter {

	/**
	 * Rows to draw: each element holds, in getcShopTpye, one or two categories from the list given
	 * to the constructor or to setData.
	 */
	private List<Bean_ShopTpye> pdata = null;
	private Context context;
	private Back back;
	/**
	 * Position of the row whose nested list is open, or -1 when none is; it indexes pdata.
	 */
	private int check = -1;
	private String tp;
	/**
	 * Nested list of the row tapped most recently; setLvData fills it when a reply arrives, after
	 * the tap handler has returned.
	 */
	private MyListView lv_er;
	/**
	 * Which half of the open row is selected: 0 for the left category, 1 for the right, used as an
	 * index into that row's getcShopTpye.
	 */
	private int length = 0;
	/**
	 * Subcategory lists keyed by category code; only setLvData adds to it, and only non-empty
	 * lists, so a code is requested again on each open until a reply with items arrives.
	 */
	private Map<String, List<Bean_ShopTpye>> mMap = new HashMap<String, List<Bean_ShopTpye>>();

	public Adapter_Shop(Context context, final List<Bean_ShopTpye> data,
			String tp) {
		this.tp = tp;
		this.context = context;
		// tp is assigned first because getData reads it.
		pdata = getData(data);
	}

	public void setBackListener(Back back) {
		this.back = back;
	}

	/**
	 * Replaces the rows; with tp "2" getData also closes any open row, otherwise check and length
	 * keep their values and now refer to whatever new row sits at that position.
	 */
	public void setData(List<Bean_ShopTpye> data, String tp) {
		this.tp = tp;
		pdata = getData(data);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pdata.size();
	}

	@Override
	public Object getItem(int position) {
		return pdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_lv_shop1, null);
		}
		final Bean_ShopTpye info = pdata.get(position);
		TextView tv_name = v.findViewById(R.id.tv_name);
		TextView tv_name1 = v.findViewById(R.id.tv_name1);
		TextView line_er = v.findViewById(R.id.line_er);
		final MyListView lv_er = v.findViewById(R.id.lv_er);

		// getData gives every row at least one category, so index 0 is always present.
		tv_name.setText(info.getcShopTpye().get(0).getCatNm());
		if (info.getcShopTpye().size() > 1) {
			tv_name1.setVisibility(View.VISIBLE);
			tv_name1.setText(info.getcShopTpye().get(1).getCatNm());
		} else {
			// INVISIBLE, unlike GONE, keeps the right slot's space in the layout for a row with a
			// single category.
			tv_name1.setVisibility(View.INVISIBLE);
		}
		// The open row shows its nested list and colors the selected half main_on and the other
		// half text_black.
		if (check == position) {
			lv_er.setVisibility(View.VISIBLE);
			line_er.setVisibility(View.VISIBLE);
			// A row drawn again, or into a reused view, lists the open category's kept
			// subcategories, or none while they load.
			String catCd = info.getcShopTpye().get(length).getCatCd();
			lv_er.setAdapter(mMap.get(catCd) == null ? null : new Adapter_cShop(context, mMap.get(catCd), catCd));
			if (length == 0) {
				tv_name.setTextColor(ContextCompat.getColor(context,R.color.main_on));
				tv_name1.setTextColor(ContextCompat.getColor(context,R.color.text_black));
			} else {
				tv_name1.setTextColor(ContextCompat.getColor(context,R.color.main_on));
				tv_name.setTextColor(ContextCompat.getColor(context,R.color.text_black));
			}
		} else {
			// Recycled views may still carry an open row's colors and visibility, so closed rows
			// reset all of them.
			tv_name.setTextColor(ContextCompat.getColor(context,R.color.text_black));
			tv_name1.setTextColor(ContextCompat.getColor(context,R.color.text_black));
			lv_er.setVisibility(View.GONE);
			line_er.setVisibility(View.GONE);
		}
		tv_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    NBSEventTraceEngine.onClickEventEnter(arg0, this);
				// With tp "2" rows never open: the left category is reported with an empty
				// subcategory code.
				if (tp.equals("2")) {
					back.onBack(tp, info.getcShopTpye().get(0).getCatCd(), "",
							info.getcShopTpye().get(0).getCatNm());
				} else {
					// Tapping the left name of a row already open on its left half closes it; any
					// other tap selects this row's left half, e.g. check 3 and length 1, then a
					// tap on the left of row 3, gives check 3 and length 0.
					if (position == check && length == 0) {
						check = -1;
						Adapter_Shop.this.notifyDataSetChanged();
					} else {
						check = position;
						length = 0;

						// The redraw is requested before the nested list is filled here; getView
						// also fills it from mMap when this row is drawn again.
						Adapter_Shop.this.notifyDataSetChanged();

						// Kept so that setLvData, which runs after the request returns, can reach
						// this row's nested list.
						Adapter_Shop.this.lv_er = lv_er;
						String catCd = info.getcShopTpye().get(0).getCatCd();
						if (mMap.get(catCd) != null) {
							Adapter_cShop adapter = new Adapter_cShop(context,
									mMap.get(catCd), catCd);
							lv_er.setAdapter(adapter);
						} else {
							getLvData(catCd);
						}
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		tv_name1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				L.e(tp + "002");
				if (tp.equals("2")) {
					back.onBack(tp, info.getcShopTpye().get(1).getCatCd(), "",
							info.getcShopTpye().get(1).getCatNm());
					L.e("heh");
				} else {
					// Same as for the left name, with length 1 and the row's second category.
					if (position == check && length == 1) {
						check = -1;
						L.e("hehe");
						Adapter_Shop.this.notifyDataSetChanged();
					} else {
						L.e("heh11");
						check = position;
						length = 1;
						Adapter_Shop.this.notifyDataSetChanged();

						Adapter_Shop.this.lv_er = lv_er;
						String catCd = info.getcShopTpye().get(1).getCatCd();
						if (mMap.get(catCd) != null) {
							Adapter_cShop adapter = new Adapter_cShop(context,
									mMap.get(catCd), catCd);
							lv_er.setAdapter(adapter);
						} else {
							getLvData(catCd);
						}
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return v;
	}

	/**
	 * Receives tp, the parent category code, the subcategory code (empty for a top-level tap with
	 * tp "2") and the tapped name.
	 */
	public interface Back {
		public void onBack(String tp, String pTpye, String catCd, String catNm);
	}

	/**
	 * Requests the subcategories of catCd01; on success the result is cached and shown in lv_er
	 * while that category is still the open one. A failure or an empty CateList leaves the row
	 * open with no subcategories.
	 */
	private void getLvData(final String catCd01) {
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("tp", tp);
		mapUrlData.put("catCd01", catCd01);
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String urlString) {
				L.e("productMenu_suc\n" + urlString);
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(urlString);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						String st = jsonObject.getJSONObject("resultInfo")
								.getString("CateList");
						// An empty CateList string leaves mMap unchanged, so the next open of this
						// category asks again.
						if (!TextUtils.isEmpty(st)) {
							setLvData(st, catCd01);

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String urlString) {
				L.e("productMenu_err\n" + urlString);
			}
		});
		requestData
				.getRqurPost(
						AppStatus.productMenu,
						mapUrlData, context);
	}

	/**
	 * Parses result as a JSON array of Bean_ShopTpye with Gson and, when it holds items, caches it
	 * under catCd01 and shows it; any exception, a parse error included, is printed and nothing is
	 * cached.
	 */
	private void setLvData(String result, String catCd01) {

		try {
			List<Bean_ShopTpye> lvLists = new ArrayList<Bean_ShopTpye>();
			if (!TextUtils.isEmpty(result)) {
				Type type = new TypeToken<List<Bean_ShopTpye>>() {
				}.getType();
				Gson gson = new Gson();
				lvLists = NBSGsonInstrumentation.fromJson(gson, result, type);
			}
			if (lvLists != null && lvLists.size() > 0) {
				mMap.put(catCd01, lvLists);
				Adapter_cShop adapter = new Adapter_cShop(context, lvLists,
						catCd01);
				// lv_er is the list of the most recently tapped row, so a slow reply fills it only
				// if its category is the one open there.
				if (check != -1 && pdata.get(check).getcShopTpye().get(length).getCatCd().equals(catCd01)) {
					lv_er.setAdapter(adapter);
				}
				// The redraw lets getView pick up the new mMap entry for the open row.
				Adapter_Shop.this.notifyDataSetChanged();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	// Groups the categories into rows of two; an odd last item gets a row of its own.
	private List<Bean_ShopTpye> getData(List<Bean_ShopTpye> datas) {
		List<Bean_ShopTpye> data = new ArrayList<Bean_ShopTpye>();
		// Rows cannot open with tp "2", so any remembered open row is cleared; Adapter_cShop also
		// calls this method, so it clears check as well when tp is "2".
		if (tp.equals("2")) {
			check = -1;
		}
		if (datas.size() % 2 == 0) {
			for (int i = 0; i < datas.size() / 2; i++) {
				List<Bean_ShopTpye> mNew = new ArrayList<Bean_ShopTpye>();
				mNew.add(datas.get(i * 2));
				mNew.add(datas.get(i * 2 + 1));
				Bean_ShopTpye bn = new Bean_ShopTpye();
				bn.setcShopTpye(mNew);
				data.add(bn);
			}
		} else {
			// For an odd count, e.g. 5 items, this runs 5 / 2 + 1 = 3 times: i 0 takes items 0 and
			// 1, i 1 takes 2 and 3, and i 2, equal to 5 / 2, takes item 4 alone.
			for (int i = 0; i < datas.size() / 2 + 1; i++) {
				if (i == datas.size() / 2) {
					List<Bean_ShopTpye> mNew = new ArrayList<Bean_ShopTpye>();
					mNew.add(datas.get(i * 2));
					Bean_ShopTpye bn = new Bean_ShopTpye();
					bn.setcShopTpye(mNew);
					data.add(bn);
				} else {
					List<Bean_ShopTpye> mNew = new ArrayList<Bean_ShopTpye>();
					mNew.add(datas.get(i * 2));
					mNew.add(datas.get(i * 2 + 1));
					Bean_ShopTpye bn = new Bean_ShopTpye();
					bn.setcShopTpye(mNew);
					data.add(bn);
				}
			}
		}

		return data;
	}

	/**
	 * Adapter for the nested list of an open row: it pairs subcategories two per row with the
	 * outer getData and reports each tap through the outer Back, with its parent code pTpye and
	 * the item's getCatCd02.
	 */
	class Adapter_cShop extends BaseAdapter {

		private String pTpye;
		private List<Bean_ShopTpye> cdata;
		private Context context;

		public Adapter_cShop(Context context, final List<Bean_ShopTpye> data,
				String pTpye) {
			this.context = context;
			this.pTpye = pTpye;
			cdata = getData(data);
		}

		@Override
		public int getCount() {
			return cdata.size();
		}

		@Override
		public Object getItem(int position) {
			return cdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_lv_shop2, null);
			}
			final Bean_ShopTpye c = cdata.get(position);
			TextView tv_name = v.findViewById(R.id.tv_name);
			TextView tv_name1 = v.findViewById(R.id.tv_name1);
			tv_name.setText(c.getcShopTpye().get(0).getCatNm());
			if (c.getcShopTpye().size() > 1) {
				tv_name1.setVisibility(View.VISIBLE);
				tv_name1.setText(c.getcShopTpye().get(1).getCatNm());
			} else {
				// Here a lone item leaves no empty slot, because GONE removes the right name from
				// the layout.
				tv_name1.setVisibility(View.GONE);
			}
			tv_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				    NBSEventTraceEngine.onClickEventEnter(arg0, this);
					// tp is the outer adapter's value at the moment of the tap.
					back.onBack(tp, pTpye, c.getcShopTpye().get(0).getCatCd02(), c.getcShopTpye().get(0).getCatNm());
					NBSEventTraceEngine.onClickEventExit();
				}
			});

			tv_name1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				    NBSEventTraceEngine.onClickEventEnter(arg0, this);
					back.onBack(tp, pTpye, c.getcShopTpye().get(1).getCatCd02(), c.getcShopTpye().get(1).getCatNm());
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			return v;
		}

	}
}
