// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had:
// a change of the map status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus mapStatus;

	MapStatusUpdate(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}
}
