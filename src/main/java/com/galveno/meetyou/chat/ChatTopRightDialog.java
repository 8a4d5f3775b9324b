/*
 * Menu screen with three image entries that open the block list, the info screen and the safety
 * screen.
 */
package com.galveno.meetyou.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galveno.meetyou.R;
import com.galveno.meetyou.me.MyBlockActivity;
import com.galveno.meetyou.me.MyInfoActivity;
import com.galveno.meetyou.me.MySafeProActivity;

/**
 * 聊天右上角菜单：屏蔽、更多资料、安全
 */
public class ChatTopRightDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_top_right_dialog);
		findViewById(R.id.imageView1).setOnClickListener(this);
		findViewById(R.id.imageView2).setOnClickListener(this);
		findViewById(R.id.imageView3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			startActivity(new Intent(this, MyBlockActivity.class));
			break;
		case R.id.imageView2:
			startActivity(new Intent(this, MyInfoActivity.class));
			break;
		case R.id.imageView3:
			startActivity(new Intent(this, MySafeProActivity.class));
			break;
		}
		// This runs after each of the three clicks, so the menu closes behind whichever screen
		// opened.
		finish();
	}
}
