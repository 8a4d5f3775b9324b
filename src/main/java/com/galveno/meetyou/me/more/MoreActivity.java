/*
 * Menu screen where each method takes the tapped View and opens one screen or closes this one. The
 * first two both open ActSelActivity, and only the REQUEST extra tells that screen what to do with
 * the chosen activity.
 */
package com.galveno.meetyou.me.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galveno.meetyou.R;
import com.galveno.meetyou.me.MyInfoActivity;
import com.galveno.meetyou.me.control.ActSelActivity;
import com.galveno.meetyou.me.mood.MoodActivity;

/**
 * 更多：成员位置、活动导航、个人信息、心情
 */
public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_control_main);
	}

	public void showRoad(View view) {
		Intent intent = new Intent(this, ActSelActivity.class);
		// REQUEST_SHOWROAD here versus REQUEST_NAVIGATE below is the only difference between these
		// two entries.
		intent.putExtra(ActSelActivity.REQUEST, ActSelActivity.REQUEST_SHOWROAD);
		startActivity(intent);
	}

	public void navigate(View view) {
		Intent intent = new Intent(this, ActSelActivity.class);
		intent.putExtra(ActSelActivity.REQUEST, ActSelActivity.REQUEST_NAVIGATE);
		startActivity(intent);
	}

	public void myInfo(View view) {
		startActivity(new Intent(this, MyInfoActivity.class));
	}

	public void myMood(View view) {
		startActivity(new Intent(this, MoodActivity.class));
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		finish();
	}
}
