package com.galveno.meetyou.tools;

import com.baidu.mapapi.model.LatLng;

/**
 * Nearby-search options that return their center point and radius as strings ready for query
 * parameters.
 */
public class PoiNearbySearchOption extends PoiBaseSearchOption {

	LatLng location;
	int radius=2000;

	public String getLocation() {
		// Gives "lat,lng", for example "39.9,116.4"; location must be set first.
		return location.latitude+","+location.longitude;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public String getRadius() {
		// Default 2000, returned as "2000".
		return radius+"";
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
	

}
