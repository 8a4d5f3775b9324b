/*
 * Has no layout of its own. It takes the selected activity from the intent, looks up its location
 * text on a worker thread, and opens a geo: view intent that searches for that text. On any
 * exception it shows the network warning instead.
 */
package com.galveno.meetyou.me.control;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

/**
 * 导航到活动地点：读出活动地点后交给设备上的地图应用
 */
public class RouteGuide extends Activity {
	private final int LOCATION = 0;
	private final int FAIL = 1;
	ActEntity actEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actEntity = (ActEntity) getIntent().getSerializableExtra(ActSelActivity.DATA);
		loadLocation();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION:
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("geo:0,0?q=" + Uri.encode((String) msg.obj)));
				startActivity(intent);
				break;
			case FAIL:
				Toast.makeText(RouteGuide.this, getString(R.string.warning_internet), Toast.LENGTH_SHORT).show();
				break;
			}
			// The screen finishes on both outcomes, so the user is returned to the previous screen
			// either way.
			finish();
		}
	};

	private void loadLocation() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					DataSet dSet = new DataClass().GetSelectResult(new Object[] { CmdConstant.SELECT_ACTINFO_FROM_MYACT,
							ToArgsString.toString(new String[] { actEntity.getId() + "" }) });
					dSet.next();
					msg.what = LOCATION;
					msg.obj = dSet.getString("act_location");
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
