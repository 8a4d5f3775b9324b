// Stand-in for ShareSDK (cn.sharesdk), which cannot be had: sharing goes through Android's own
// share chooser (see OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
