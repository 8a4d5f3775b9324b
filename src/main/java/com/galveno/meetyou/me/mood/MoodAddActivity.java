/*
 * Screen for writing a new mood. Pressing save starts a thread that reads the current time and
 * inserts the user id, the typed text, the date and the time with SQL_INSERT_MOOD. The thread then
 * posts SUCCESS or FAIL to handler, which closes the progress dialog and shows a toast. On success
 * setReturn also returns the mood under "mood" with RESULT_OK and finishes, which is how
 * MoodActivity adds it to its list without a new fetch.
 */
package com.galveno.meetyou.me.mood;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.utils.Utils;
import com.galveno.meetyou.entity.MoodEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

public class MoodAddActivity extends Activity {

	EditText et_content;

	// view
	TextView tv_save;

	// context
	Context ctx;

	// thread
	Thread profileThread;

	// 加载
	ProgressDialog progressDialog;

	/**
	 * Result codes carried as msg.what from the save thread to cancelDialog.
	 */
	private final int SUCCESS = 100;
	private final int FAIL = 101;
	/**
	 * 从发布心情页面返回
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 初始化ui
	 */
	private void initView() {
		setContentView(R.layout.info_mood_add);
		ctx = this;
		// 获取view
		getView();
		// 设置组件监听
		setView();
	}

	/**
	 * 获得初始化的ui
	 */
	private void getView() {
		// 组件
		tv_save = (TextView) this.findViewById(R.id.tv_save);
		et_content = (EditText) this.findViewById(R.id.et_content);

	}

	/**
	 * 设置ui
	 */
	private void setView() {
		// 鼠标事件:发动态
		tv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread((new Runnable() {
					public void run() {
						Looper.prepare();
						// Utils.getCurrentTime is split on a double space, so it must give the
						// date before that separator and the time after it. dateTime[0] and
						// dateTime[1] become the stored date and time.
						String[] dateTime = Utils.getCurrentTime().split("  ");
						Log.i("mood add", Utils.getCurrentTime()+"  "+dateTime.length);
						final String[] parm = new String[] {MyInfo.me.getId(),et_content.getText().toString(),dateTime[0],dateTime[1]};
						Message msg = new Message();
						DataClass dataClass = new DataClass();
						try {
							dataClass.ExecuteNonQuery(new Object[]{CmdConstant.SQL_INSERT_MOOD,ToArgsString.toString(parm)});
							msg.what = SUCCESS;
							handler.sendMessage(msg);
							// Called only after the insert call returned without an exception, so
							// a failed save keeps the screen open with the typed text.
							setReturn(dateTime);
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = FAIL;
							handler.sendMessage(msg);
						}
					}
				})).start();
				// The dialog is created after the thread starts. Handler messages run on the main
				// thread only after this click returns, so progressDialog is set before
				// cancelDialog reads it.
				showDialog("正在发布心情");
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelDialog(msg.what);
		}
	};

	/**
	 * 关闭加载dialog并提示结果
	 * 
	 * @param msg
	 */
	public void cancelDialog(int msg) {
		Log.i("dismiss dialog", "get the dismiss dialog");
		if (null != profileThread && !profileThread.isInterrupted()) {
			profileThread.interrupt();
		}
		// The toast appears only while a dialog exists. SUCCESS and FAIL pick its text, and any
		// other code shows it empty.
		if (null != progressDialog) {
			progressDialog.dismiss();
			Toast t = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			switch (msg) {
			case SUCCESS:
				t.setText("发布成功");
				break;
			case FAIL:
				t.setText("服务器连接失败");
				break;
			default:
				break;
			}
			t.show();
		}
	}

	/**
	 * 加载dialog
	 */
	private void showDialog(String msg) {
		if (profileThread != null)
			profileThread.start();
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}


	/**
	 * Builds the returned mood from the same date and time strings that were inserted, with the
	 * current user as publisher. No id is set on it.
	 */
	private void setReturn(String[] str) {
		Log.i("return", "set return");
		MoodEntity moodEntity = new MoodEntity();
		moodEntity.setDate(str[0]);
		moodEntity.setTime(str[1]);
		moodEntity.setContent(et_content.getText().toString());
		moodEntity.setPublisher(MyInfo.me);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mood", moodEntity);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
		Log.i("return", "finish");
	}

}
