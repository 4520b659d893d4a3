/*
 * Shows a store in a full-screen dialog: its name, address and phone, and a map centred on it at
 * zoom 17 with a marker. A tap on the phone row opens the dialer with the number filled in; a tap
 * on the close row dismisses the dialog.
 */
package teldaren.alvobex.com.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_Store;

/**
 * 门店详情: a found store's name, address and phone, and a map with its marker.
 */
public class Dialog_Map extends Dialog implements View.OnClickListener {
	private final Bean_Store store;

	public Dialog_Map(Context context, Bean_Store store) {
		super(context, R.style.MyDialog);
		this.store = store;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_map);
		// Set after setContentView so the dialog fills the screen instead of wrapping its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((TextView) findViewById(R.id.tv_name)).setText(store.getShopNm());
		((TextView) findViewById(R.id.tv_address)).setText(store.getAddress());
		((TextView) findViewById(R.id.tv_tel)).setText(store.getTel());
		// The coordinates come as strings; a null value makes parseDouble throw
		// NullPointerException, and a non-numeric one throws NumberFormatException.
		LatLng latlng = new LatLng(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()));
		BaiduMap map = ((TextureMapView) findViewById(R.id.bmapView)).getMap();
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latlng).zoom(17).build()));
		map.addOverlay(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
		findViewById(R.id.ll_tel).setOnClickListener(this);
		findViewById(R.id.ll_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the phone and close rows have this listener, so the else branch is the close row.
		if (v.getId() == R.id.ll_tel) {
			// ACTION_DIAL only fills in the number in the dialer; it places no call, so no call
			// permission is needed.
			getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store.getTel())));
		} else {
			dismiss();
		}
	}
}
