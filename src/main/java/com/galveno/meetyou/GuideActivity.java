/*
 * Runs a one-time intro: four page layouts are inflated into the views list, and a ViewPager shows
 * them through the inner adapter, which adds and removes those same view objects rather than
 * inflating new ones. The start button on the fourth page saves the "isFirstIn" flag as false in
 * the "first_pref" preferences, opens the login screen and closes this one. The list must be
 * filled before setAdapter, since getCount reads its size.
 */
package com.galveno.meetyou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galveno.meetyou.login.login;

import java.util.ArrayList;

/**
 * 首次启动的引导页，最后一页进入登录
 */
public class GuideActivity extends Activity {
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private ViewPager viewPager;
	private ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_guide);
		LayoutInflater inflater = getLayoutInflater();
		views.add(inflater.inflate(R.layout.main_guide_page_one, null));
		views.add(inflater.inflate(R.layout.main_guide_page_two, null));
		views.add(inflater.inflate(R.layout.main_guide_page_three, null));
		views.add(inflater.inflate(R.layout.main_guide_page_fore, null));
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuidePagerAdapter());
		// Index 3 is the fourth layout added above, so changing the order of the adds moves the
		// button lookup to another page.
		views.get(3).findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is written before leaving, so the next launch can skip the guide even
				// though this activity finishes right after.
				setGuided();
				startActivity(new Intent(GuideActivity.this, login.class));
				finish();
			}
		});
	}

	/**
	 * 记录已看过引导，之后启动不再显示
	 */
	private void setGuided() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes to disk before returning and reports success, but the result is not
		// checked here.
		editor.commit();
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets the same instance be added again later, since a View that
			// still has a parent cannot be added to another.
			container.removeView(views.get(position));
		}
	}
}
