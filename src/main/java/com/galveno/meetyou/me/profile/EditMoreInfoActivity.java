/*
 * Shows read-only account details (id, level, name, grade, college, major, phone and QQ) copied
 * from the static MyInfo.me into text views when the screen is created. It does not write any data
 * back; goBack only closes the screen.
 */
package com.galveno.meetyou.me.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.me.MyInfo;

public class EditMoreInfoActivity extends Activity {

	TextView tv_user;
	TextView tv_level;
	TextView tv_name;
	TextView tv_grade;
	TextView tv_colloge;
	TextView tv_pro;
	TextView tv_phone;
	TextView tv_qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	public void goBack(View v) {
		finish();
	}

	private void initView() {
		setContentView(R.layout.info_my_more_info);
		getView();
		setView();
	}

	private void getView() {
		tv_user = (TextView) findViewById(R.id.tv_user_id);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_colloge = (TextView) findViewById(R.id.tv_colloge);
		tv_pro = (TextView) findViewById(R.id.tv_pro);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
	}

	private void setView() {
		tv_user.setText(MyInfo.me.getId());
		// The %d pattern needs an integer level, so a level of 3 shows as "lv 3".
		tv_level.setText(String.format("lv %d", MyInfo.me.getLevel()));
		tv_name.setText(MyInfo.me.getName());
		tv_grade.setText(MyInfo.me.getGrade());
		tv_colloge.setText(MyInfo.me.getColloge());
		tv_pro.setText(MyInfo.me.getPro_name());
		tv_phone.setText(MyInfo.me.getPhone());
		tv_qq.setText(MyInfo.me.getQq());
	}
}
