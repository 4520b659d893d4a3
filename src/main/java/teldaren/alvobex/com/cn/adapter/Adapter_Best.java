/*
 * Backs a two-column product list. Each row holds one or two Bean_CTRG, shown left and right with
 * name, price and image, and each half opens its product page through MyUtils.goWebView. When
 * isShow is set, each item also gets a bestseller badge chosen by its place in the flattened list:
 * the BestIds entries for ranks one to ten, then bg_null.
 */
package teldaren.alvobex.com.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_CTRG;
import teldaren.alvobex.com.cn.dao.ImageLoaderListener;
import teldaren.alvobex.com.cn.utils.MyUtils;

import java.util.List;

public class Adapter_Best extends BaseAdapter {
	/**
	 * One entry per row: [0] is the left item and [1], when present, the right one.
	 */
	private List<Bean_CTRG[]> data = null;
	private Context context;
	private boolean isShow = false;
	/**
	 * Badges for ranks 1 to 10 in order, indexed by the item's overall number counted from zero.
	 */
	int[] BestIds = { R.drawable.icon_bestseller_no1,
			R.drawable.icon_bestseller_no2, R.drawable.icon_bestseller_no3,
			R.drawable.icon_bestseller_no4, R.drawable.icon_bestseller_no5,
			R.drawable.icon_bestseller_no6, R.drawable.icon_bestseller_no7,
			R.drawable.icon_bestseller_no8, R.drawable.icon_bestseller_no9,
			R.drawable.icon_bestseller_no10 };
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisc(true).build();

	public Adapter_Best(Context context, List<Bean_CTRG[]> data, boolean isShow) {
		this.context = context;
		this.isShow = isShow;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		// A recycled row is reused, but its views are looked up again on every call and the whole
		// row is rebound.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_like, null);
		}
		final Bean_CTRG[] info = data.get(position);
		final TextView tv_name = v.findViewById(R.id.tv_name);
		final TextView tv_price = v.findViewById(R.id.tv_price);
		final ImageView iv_icon = v.findViewById(R.id.iv_icon);
		final ImageView iv_best = v.findViewById(R.id.iv_best);
		final TextView tv_name1 = v.findViewById(R.id.tv_name1);
		final TextView tv_price1 = v.findViewById(R.id.tv_price1);
		final ImageView iv_icon1 = v.findViewById(R.id.iv_icon1);
		final ImageView iv_best1 = v.findViewById(R.id.iv_best1);
		final LinearLayout ll_l = v.findViewById(R.id.ll_l);
		final LinearLayout ll_r = v.findViewById(R.id.ll_r);

		tv_name.setText(info[0].getPrdNm());
		tv_price.setText("￥" + info[0].getSalPrc());
		ImageLoader.getInstance().displayImage(info[0].getImgUrl(), iv_icon,
				options, new ImageLoaderListener());

		if (info.length > 1) {
			ll_r.setVisibility(View.VISIBLE);
			tv_name1.setText(info[1].getPrdNm());
			tv_price1.setText("￥" + info[1].getSalPrc());
			ImageLoader.getInstance().displayImage(info[1].getImgUrl(),
					iv_icon1, options, new ImageLoaderListener());
			ll_r.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NBSEventTraceEngine.onClickEventEnter(arg0, this);
					MyUtils.goWebView(context, info[1].getProductUrl());
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			// INVISIBLE rather than GONE, so the empty right half still keeps its space in the
			// layout.
			ll_r.setVisibility(View.INVISIBLE);
		}

		if (isShow) {
			iv_best.setVisibility(View.VISIBLE);
			iv_best1.setVisibility(View.VISIBLE);
			// Example: in row 4 the left item is overall index 8 and gets no9, and the right is
			// index 9 and gets no10. In row 5, index 10 gets bg_null.
			iv_best.setImageResource(getBestId(position * 2));
			if (info.length > 1) {
				iv_best1.setImageResource(getBestId(position * 2 + 1));
			}
		} else {
			// GONE, so the hidden badges take no space.
			iv_best.setVisibility(View.GONE);
			iv_best1.setVisibility(View.GONE);
		}

		// Set on every binding, so a recycled row opens the product it now shows.
		ll_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				MyUtils.goWebView(context, info[0].getProductUrl());
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return v;
	}

	/**
	 * Any index past the last badge falls back to bg_null instead of reading past the array.
	 */
	private int getBestId(int position) {
		if (position < BestIds.length) {
			return BestIds[position];
		} else {
			return R.drawable.bg_null;
		}
	}
}
