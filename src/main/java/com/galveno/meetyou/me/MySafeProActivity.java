/*
 * Menu screen with three views that open the permission, password-change and block-list screens.
 * init attaches their click listeners, so it has to run after the findViewById calls that fill
 * those fields.
 */
package com.galveno.meetyou.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galveno.meetyou.R;

public class MySafeProActivity extends Activity {
	View power;
	View myBlock;
	View changePwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_my_safe_and_privaty);
		power=findViewById(R.id.my_safe_powerSetting);
		changePwd=findViewById(R.id.my_safe_changePwd);
		myBlock=findViewById(R.id.my_safe_myBlock);
		init();
	}
	private void init()
	{
		// Each listener only starts its activity and does not finish this screen, so Back returns
		// here.
		power.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MySafeProActivity.this,
						MyPowerActivity.class);
				startActivity(intent);
			}
		});
		changePwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
				Intent intent = new Intent(MySafeProActivity.this,
						MyPwdChangeActivity.class);
				startActivity(intent);
			}
		});
		myBlock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MySafeProActivity.this,
						MyBlockActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void goBack(View view)
	{
		// Reached through a View argument, the signature android:onClick needs.
		finish();
	}
	
}
