/*
 * Hosts a two-page swipe view, a chat page and a message page, with two tab buttons that stay in
 * step with the visible page. The page fragments are made once in the constructor and held in
 * fragmentList, which the adapter reads from. The root view is inflated once and reused, and it is
 * detached from its old parent in onDestroyView so it can be returned again. setMsg hands an
 * incoming message bundle to the chat page, and onStart asks that page to refresh its adapter.
 */
package com.galveno.meetyou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galveno.meetyou.R;
import com.galveno.meetyou.chat.ChatPageFragment;
import com.galveno.meetyou.chat.MsgPageFragment;
import com.galveno.meetyou.me.MyInfo;

import java.util.ArrayList;

public class ChatFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = ChatFragment.class.getSimpleName();
	/**
	 * Read once when this fragment object is constructed, so a later change to MyInfo.me's id is
	 * not seen here.
	 */
	String userId = MyInfo.me.getId();

	private ViewPager mPager;
	private MyFragmentPagerAdapter adapter;
	/**
	 * Order matters: index 0 must be the ChatPageFragment, because onStart and setMsg cast that
	 * entry, and index 1 is the message page.
	 */
	private ArrayList<Fragment> fragmentList;

	Context ctx;
	Button chatButton, msgButton;

	View rootView = null;

	public ChatFragment() {
		Log.i(TAG, "ChatFragment()");
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new ChatPageFragment());
		fragmentList.add(new MsgPageFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i(TAG, "onCreateView>>>>>>");

		// 视图只创建一次，之后复用
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.chat_fragment, container,
					false);

			mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
			chatButton = (Button) rootView.findViewById(R.id.bt_chat);
			msgButton = (Button) rootView.findViewById(R.id.bt_msg);

			// The adapter uses the activity's fragment manager and serves the same two fragment
			// instances each time.
			adapter = new MyFragmentPagerAdapter(getActivity()
					.getSupportFragmentManager(), fragmentList);
			mPager.setAdapter(adapter);
			mPager.setCurrentItem(0);
			// The page listener is attached only after this, so the first tab highlight is set
			// directly.
			selectTab(0);
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());
			chatButton.setOnClickListener(this);
			msgButton.setOnClickListener(this);
		}

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		((ChatPageFragment) fragmentList.get(0)).updateAdapter();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view cannot have two parents, so removing the cached rootView here lets onCreateView
		// hand it back on the next call.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	public void setMsg(Bundle bundle) {
		Log.i(TAG, "新消息");
		((ChatPageFragment) fragmentList.get(0)).setMsg(bundle);
		if (mPager != null) // 聊天页还没打开过时没有视图，打开时自会刷新
			mPager.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_chat:
			// Each button only changes the page when the other page is showing; onPageSelected
			// then updates the tab highlight.
			if (mPager.getCurrentItem() == 1) {
				mPager.setCurrentItem(0);
			}
			break;

		case R.id.bt_msg:
			if (mPager.getCurrentItem() == 0) {
				mPager.setCurrentItem(1);
			}
		default:
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Fires after a swipe or a button-driven page change, keeping the buttons' selected state
		 * matched to the page.
		 */
		@Override
		public void onPageSelected(int index) {
			mPager.setCurrentItem(index);
			selectTab(index);
		}

	}

	/**
	 * Only index 0 selects the chat button, and any other index selects the message button.
	 */
	private void selectTab(int index) {
		if (index == 0) {
			chatButton.setSelected(true);
			msgButton.setSelected(false);
		} else {
			chatButton.setSelected(false);
			msgButton.setSelected(true);
		}
	}

	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		FragmentManager mFragmentManager;
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> list) {
			super(fm);
			mFragmentManager = fm;
			this.list = list;
		}

		/**
		 * The superclass returns a fragment it already holds for this position, or calls getItem
		 * for one from the list.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 得到缓存的fragment
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);

			return fragment;

		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
