/*
 * Builds its page in code as a centred TextView with a fixed "no messages" text, without using any
 * layout file.
 */
package com.galveno.meetyou.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 聊天页的第二页（消息），暂无数据来源
 */
public class MsgPageFragment extends Fragment {

	/**
	 * The framework needs the empty public constructor to recreate the fragment after a restore.
	 */
	public MsgPageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText("暂无消息");
		return text;
	}
}
