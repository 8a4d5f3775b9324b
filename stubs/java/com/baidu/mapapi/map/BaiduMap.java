// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had:
// the map; it keeps what the code gives it (overlays, my-location data and its look, map status)
// in public fields, so that a run can read it back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	public boolean trafficEnabled;
	public boolean myLocationEnabled;
	public MyLocationData myLocationData;
	public MyLocationConfiguration myLocationConfiguration;
	public MapStatus mapStatus;

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.mapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}
}
