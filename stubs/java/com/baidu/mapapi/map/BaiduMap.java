// Stand-in for the Baidu map SDK's map (a map renderer is not rebuilt here): it keeps the centre,
// zoom and markers it is given, which its TextureMapView draws as plain shapes.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final TextureMapView view;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private MapStatus status = new MapStatus.Builder().build();
	private boolean myLocationEnabled;

	BaiduMap(TextureMapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public void addOverlay(OverlayOptions options) {
		// Only markers: other overlay types throw ClassCastException here, unlike the SDK.
		markers.add((MarkerOptions) options);
		view.invalidate();
	}

	public void addOverlays(List<OverlayOptions> options) {
		for (OverlayOptions o : options) {
			addOverlay(o);
		}
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.invalidate();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}
}
