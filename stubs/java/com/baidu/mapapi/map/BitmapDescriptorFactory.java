// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had:
// makes marker images.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
