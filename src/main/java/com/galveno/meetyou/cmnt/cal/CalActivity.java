/*
 * Shows the cmnt_cal layout; goBack takes a View, which fits an android:onClick handler, and
 * finishes the screen.
 */
package com.galveno.meetyou.cmnt.cal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galveno.meetyou.R;

/**
 * 日历
 */
public class CalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmnt_cal);
	}

	public void goBack(View view) {
		finish();
	}
}
