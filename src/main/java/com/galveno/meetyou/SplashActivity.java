/*
 * Shows the splash screen and routes to either the guide or the login screen. The "isFirstIn" flag
 * in "first_pref" decides the route. On a first run, GO_GUIDE fires after 800 ms. Otherwise a
 * worker thread runs two init commands and posts GO_HOME immediately on success, while a fallback
 * GO_HOME is already queued for 1500 ms. The hasOpen counter in the handler makes sure only the
 * first GO_HOME to arrive opens login.
 */
package com.galveno.meetyou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.login.login;
import com.galveno.meetyou.tools.CmdConstant;

public class SplashActivity extends Activity {

	private static final long SPLASH_DELAY_MILLIS = 800;
	boolean isFirstIn = false;

	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	/**
	 * Handler:跳转到不同界面
	 */
	private Handler mHandler = new Handler() {

		// hasOpen counts GO_HOME messages handled; only the one that sees 0 calls goHome.
		private int hasOpen = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				if (hasOpen++ < 1) {
					// This drops the other queued GO_HOME so it cannot arrive after the screen has
					// changed.
					mHandler.removeMessages(GO_HOME, null);
					goHome();
				}

				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_splash);
		init();
	}

	private void goHome() {
		Intent intent = new Intent(SplashActivity.this, login.class);
		startActivity(intent);
		// Clearing the handler queue before finishing stops any leftover message from firing
		// later.
		mHandler.removeCallbacksAndMessages(null);
		finish();

	}

	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	private void init() {

		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// A missing key reads as true, so a fresh install is routed to the guide; nothing in this
		// class writes the flag.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			initLoad();
			// The 800 + 700 = 1500 ms fallback still reaches login if the init commands fail or
			// are slow.
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS + 700);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}

	}

	/**
	 * 软件启动,初始化各种数据
	 */
	private void initLoad() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					DataClass dc = new DataClass();
					Object[] os = new Object[2];
					os[0] = CmdConstant.SQL_LOGIN_INITDATA0;
					dc.ExecuteNonQuery(os);
					Object[] os1 = new Object[2];
					os1[0] = CmdConstant.SQL_LOGIN_INITDATA1;
					dc.ExecuteNonQuery(os1);
					// With a delay of 0 this is handled as soon as the main thread is free; on an
					// exception only the delayed fallback remains.
					mHandler.sendEmptyMessageDelayed(GO_HOME, 0);
					Log.i("SplashActivity", "SQL_LOGIN_INITDATA SUCCESS!!!");
				} catch (Exception e) {
					e.printStackTrace();
					Log.w("SplashActivity", "SQL_LOGIN_INITDATA DEFULT!!!");
				}
				
			}
		}).start();
		
	}

}
