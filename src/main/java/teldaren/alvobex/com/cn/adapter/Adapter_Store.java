/*
 * Lists stores with their name, address and phone number. Tapping a row passes its Bean_Store to
 * the setLatLng listener, which must be set through setLatLngListener before any tap because
 * latlng is called without a check. Tapping the phone area opens the dialer with that store's
 * number.
 */
package teldaren.alvobex.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_Store;

import java.util.List;

public class Adapter_Store extends BaseAdapter {

	private List<Bean_Store> data = null;
	private Context context;
	private setLatLng latlng;

	/**
	 * Keeps the caller's list itself, so changes made to it appear after notifyDataSetChanged.
	 */
	public Adapter_Store(Context context, final List<Bean_Store> data) {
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
			v = inflater.inflate(R.layout.item_store, null);
		}
		final Bean_Store info = data.get(position);
		TextView tv_name = v.findViewById(R.id.tv_name);
		TextView tv_address = v.findViewById(R.id.tv_address);
		TextView tv_tel = v.findViewById(R.id.tv_tel);
		LinearLayout ll_tel = v.findViewById(R.id.ll_tel);
		
		tv_name.setText(info.getShopNm());
		// Concatenation turns the address into a String, so a null address shows as the text
		// "null".
		tv_address.setText(info.getAddress() + "");
		tv_tel.setText(info.getTel());


		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    NBSEventTraceEngine.onClickEventEnter(arg0, this);
				latlng.onSetLatLng(info);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		ll_tel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    NBSEventTraceEngine.onClickEventEnter(arg0, this);
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call; FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an
				// Activity.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + info.getTel()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return v;
	}

	public interface setLatLng {
		public void onSetLatLng(Bean_Store info);
	}

	public void setLatLngListener(setLatLng latlng) {
		this.latlng = latlng;
	}
}
