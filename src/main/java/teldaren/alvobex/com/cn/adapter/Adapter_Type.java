/*
 * Shows products two per row, each row built from one Bean_CTRG array whose first element fills
 * the left half and whose optional second element fills the right. For each half getView sets the
 * name and price, loads the image through the shared ImageLoader with caching options, and shows
 * the best and new badges unless their flag is "N". A tap on a half passes that product's URL to
 * MyUtils.goWebView. When an array has a single element the right half is hidden.
 */
package teldaren.alvobex.com.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Adapter_Type extends BaseAdapter {

	/**
	 * Each array must hold at least one product, since getView reads index 0 without a check; only
	 * indexes 0 and 1 are shown.
	 */
	private List<Bean_CTRG[]> data = null;
	private Context context;
	/**
	 * Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel instead
	 * of four for ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisc(true).build();

	public Adapter_Type(Context context, List<Bean_CTRG[]> data) {
		this.context = context;
		this.data = data;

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_ctrg, null);

		}
		final Bean_CTRG[] info = data.get(position);
		TextView tv_name = v.findViewById(R.id.tv_name);
		TextView tv_price = v.findViewById(R.id.tv_price);
		ImageView iv_icon = v.findViewById(R.id.iv_icon);
		ImageView iv_best = v.findViewById(R.id.iv_best);
		ImageView iv_new = v.findViewById(R.id.iv_new);

		TextView tv_name1 = v.findViewById(R.id.tv_name1);
		TextView tv_price1 = v.findViewById(R.id.tv_price1);
		ImageView iv_icon1 = v.findViewById(R.id.iv_icon1);
		ImageView iv_best1 = v.findViewById(R.id.iv_best1);
		ImageView iv_new1 = v.findViewById(R.id.iv_new1);
		LinearLayout ll_l = v.findViewById(R.id.ll_l);
		LinearLayout ll_r = v.findViewById(R.id.ll_r);

		tv_name.setText(info[0].getPrdNm());
		tv_price.setText("￥"+info[0].getSalPrc());

		ImageLoader.getInstance().displayImage(info[0].getImgUrl(), iv_icon,
				options, new ImageLoaderListener());
		ll_l.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    NBSEventTraceEngine.onClickEventEnter(arg0, this);
				MyUtils.goWebView(context, info[0].getProductUrl());
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// "N".equals is null-safe: a null flag or any value other than "N" shows the badge.
		if ("N".equals(info[0].getBestFl())) {
			iv_best.setVisibility(View.GONE);
		} else {
			iv_best.setVisibility(View.VISIBLE);
		}

		if ("N".equals(info[0].getNewFl())) {
			iv_new.setVisibility(View.GONE);
		} else {
			iv_new.setVisibility(View.VISIBLE);
		}

		// Because views are recycled, the right half is made visible again and all its fields are
		// rewritten whenever a second product exists.
		if (info.length > 1) {
			ll_r.setVisibility(View.VISIBLE);
			tv_name1.setText(info[1].getPrdNm());
			tv_price1.setText("￥"+info[1].getSalPrc());
			if ("N".equals(info[1].getBestFl())) {
				iv_best1.setVisibility(View.GONE);
			} else {
				iv_best1.setVisibility(View.VISIBLE);
			}

			if ("N".equals(info[1].getNewFl())) {
				iv_new1.setVisibility(View.GONE);
			} else {
				iv_new1.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(info[1].getImgUrl(),
					iv_icon1, options, new ImageLoaderListener());
			ll_r.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				    NBSEventTraceEngine.onClickEventEnter(arg0, this);
					MyUtils.goWebView(context, info[1].getProductUrl());
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			// INVISIBLE, unlike GONE, keeps the right half's space in the row's layout.
			ll_r.setVisibility(View.INVISIBLE);
		}

		return v;
	}

}
