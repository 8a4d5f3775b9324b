// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had:
// the SDK needs no set-up, as nothing is drawn by a native engine.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
