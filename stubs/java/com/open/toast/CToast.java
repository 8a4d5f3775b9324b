// Stand-in for com.open.toast.CToast, which cannot be had: a toast shown for a duration in ms, at
// a gravity and offset, with a custom view. It hands on to android.widget.Toast (short or long,
// whichever covers the duration) and cancels it when the duration is over; like Toast it works on
// any thread that has a Looper.
package com.open.toast;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

public class CToast {
	private final Toast toast;
	private final int duration;

	private CToast(Toast toast, int duration) {
		this.toast = toast;
		this.duration = duration;
	}

	public static CToast makeText(Context context, CharSequence text, int duration) {
		return new CToast(Toast.makeText(context, text,
				duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT), duration);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void setView(View view) {
		toast.setView(view);
	}

	public void show() {
		toast.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
