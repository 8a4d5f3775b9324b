// Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had:
// one fix, built by LocationClient from an Android Location (and, if asked, a Geocoder address).
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	float radius;
	int locType; // 61 GPS fix, 161 network fix
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
