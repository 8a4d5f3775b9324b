package com.galveno.meetyou.me.more.takephoto;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp to whole pixels for the screen's density.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
