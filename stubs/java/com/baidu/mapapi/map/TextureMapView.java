// Stand-in for the Baidu map SDK's map view (no map tiles here): a plain view that draws its
// map's markers as dots around the centre, scaled by the zoom level.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TextureMapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	/**
	 * These do nothing here; the SDK's view pauses, resumes and frees its renderer.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MapStatus status = map.getMapStatus();
		if (status.target == null) {
			return;
		}
		// about 2^zoom pixels a degree, as a web map scales
		double scale = Math.pow(2, status.zoom) / 100;
		for (MarkerOptions m : map.getMarkers()) {
			float x = (float) (getWidth() / 2 + (m.getPosition().longitude - status.target.longitude) * scale);
			float y = (float) (getHeight() / 2 - (m.getPosition().latitude - status.target.latitude) * scale);
			paint.setColor(Color.rgb(0xC8, 0x10, 0x2E));
			canvas.drawCircle(x, y, 12, paint);
		}
	}
}
