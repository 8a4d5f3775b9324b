/*
 * Shows the info_my_info layout with an edit button that starts EditInfoActivity. The back handler
 * only finishes this screen.
 */
package com.galveno.meetyou.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galveno.meetyou.R;
import com.galveno.meetyou.me.profile.EditInfoActivity;

/**
 * 个人信息界面
 * 
 */
public class MyInfoActivity extends Activity {
	Button btnEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_my_info);
		btnEdit = (Button) findViewById(R.id.my_info_edit);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this, EditInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Takes a View so it fits the signature of an android:onClick handler.
	 */
	public void goBack(View v) {
		finish();
	}

}
