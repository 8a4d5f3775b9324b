/*
 * Shows the info_my_set_power layout and has no logic of its own apart from closing.
 */
package com.galveno.meetyou.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galveno.meetyou.R;

public class MyPowerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_my_set_power);
	}
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		// goBack takes a View, the signature an android:onClick handler needs.
		finish();
	}
}
