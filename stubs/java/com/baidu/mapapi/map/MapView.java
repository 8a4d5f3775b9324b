// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had:
// the map's view, a plain View holding the BaiduMap that keeps what the code puts on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The SDK releases the map here; a plain View holds nothing to release. */
	public void onDestroy() {
	}
}
