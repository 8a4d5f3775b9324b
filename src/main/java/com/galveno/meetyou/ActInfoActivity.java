/*
 * Shows one activity's details. onCreate wires the buttons and reads the launching intent's extras
 * into an ActEntity, which is displayed at once. A worker thread then queries the full record
 * through DataClass and posts a message to the main-thread handler, which enables chat and
 * redraws. Once start and end times are known, display schedules a once-per-second timer task that
 * counts down to the start time and disables joining when it passes. The entity is shared by the
 * worker thread, the handler and the timer, and onDestroy's flag keeps a late load from
 * rescheduling the cancelled timer.
 */
package com.galveno.meetyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.autolistview.utils.Utils;
import com.galveno.meetyou.chat.ChatActivity;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.ChatMgEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActInfoActivity extends Activity {

	private static final String TAG = ActInfoActivity.class.getSimpleName();
	ActEntity aEntity;
	TextView tvTitle;
	TextView tvType;
	TextView tvAttend;
	TextView tvDeadline;
	TextView tvPublisher;
	TextView tvLocation;
	TextView tvTime;
	TextView tvNum;
	TextView tvContent;
	Button iButton;
	View chat;
	View more;
	ProgressDialog pd;
	/**
	 * Message codes sent by loadData's thread: UPDATE_AC after the query returns without error,
	 * UPDATE_DEFULT after any exception.
	 */
	final int UPDATE_AC = 1001;
	final int UPDATE_DEFULT = 1002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate>>>"); 
		setContentView(R.layout.act_detail_info);

		tvTitle = (TextView) findViewById(R.id.act_detail_info_title);
		tvType = (TextView) findViewById(R.id.act_detail_info_type);
		tvAttend = (TextView) findViewById(R.id.act_detail_info_attend);
		tvDeadline = (TextView) findViewById(R.id.act_detail_info_deadline);
		tvPublisher = (TextView) findViewById(R.id.act_detail_info_publisher);
		tvLocation = (TextView) findViewById(R.id.act_detail_info_location);
		tvTime = (TextView) findViewById(R.id.act_detail_info_time);
		tvNum = (TextView) findViewById(R.id.act_detail_info_num);
		tvContent = (TextView) findViewById(R.id.act_detail_info_content);
		iButton = (Button) findViewById(R.id.act_detail_info_iwanna);
		chat = findViewById(R.id.act_detail_chat);
		more = findViewById(R.id.act_detail_more);
		iButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到joinActivity
				Intent intent = new Intent(ActInfoActivity.this, JoinActActivity.class);
				Bundle bundle = new Bundle();
				// aEntity is built in initDate during onCreate, so it already exists when a click
				// arrives.
				bundle.putInt("id", aEntity.getId());
				bundle.putSerializable("publisher", aEntity.getPublisher());
				intent.putExtras(bundle);
				ActInfoActivity.this.startActivity(intent);
				
			}
		});
		chat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActInfoActivity.this, ChatActivity.class);
				Bundle bundle = new Bundle();
				ChatMgEntity cEntity = new ChatMgEntity();
				cEntity.setRecieve(aEntity.getPublisher());
				bundle.putSerializable("msg", cEntity);
				intent.putExtras(bundle);
				ActInfoActivity.this.startActivity(intent);
			}
		});
		// Chat stays off until the details load, since the publisher's id is only filled in by
		// loadData. Set after the listener, which would make the view clickable again.
		chat.setClickable(false);
		more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(ActInfoActivity.this, "待完善！", Toast.LENGTH_SHORT).show();
			}
		});
		
		Intent intent = getIntent();
		initDate(intent);

	}

	/**
	 * The starting intent must carry extras and a non-null "publisher", because display and
	 * loadData call methods on it. Missing title and type become empty strings and a missing
	 * attend count becomes 0.
	 */
	private void initDate(Intent intent) {
		aEntity = new ActEntity();
		Bundle bundle = intent.getExtras();
		aEntity.setId(bundle.getInt("id"));
		aEntity.setTitle(bundle.getString("title", ""));
		aEntity.setType(bundle.getString("type", ""));
		aEntity.setPublisher((UserEntity) bundle.getSerializable("publisher"));
		aEntity.setAttend(bundle.getInt("attend", 0));
		// Shows the caller's values first so the page is not blank while the query runs.
		display();
		//启动线程获取活动详情，重新显示所有参数
		loadData();
	}
	
	private void loadData(){
	 	showDiag("请稍等...", "载入中...");
	 	new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				DataClass dataClass = new DataClass();
				try {
					JSONObject object = new JSONObject();
					object.put("0", aEntity.getId()+"");
					// If the query returns no rows, the entity keeps its earlier values and
					// UPDATE_AC is still sent. If it returns several rows, the last row's values
					// are the ones kept.
					DataSet dSet = dataClass.GetSelectResult(new Object[]{CmdConstant.SELECT_ACTINFO_FROM_MYACT, 
							ToArgsString.toString(new String[]{aEntity.getId()+""})});
					while (dSet.next()) {
						aEntity.setTitle(dSet.getString("act_title"));
						aEntity.getPublisher().setId(dSet.getString("act_publisher"));
						aEntity.getPublisher().setNickname(dSet.getString("user_nickname"));
						aEntity.setLocation(dSet.getString("act_location"));
						aEntity.setStartTime(dSet.getString("act_startTime"));
						aEntity.setEndTime(dSet.getString("act_endTime"));
						aEntity.setMinNum(dSet.getInt("act_minNum"));
						aEntity.setMaxNum(dSet.getInt("act_maxNum"));
						aEntity.setContent(dSet.getString("act_content"));
						aEntity.setStatus(dSet.getString("actSta_name"));
					}
					// Views may only be touched on the main thread, so the result is handed to the
					// handler rather than displayed here.
					msg.what = UPDATE_AC;
					handler.sendMessage(msg);
					Log.i(TAG, "获取活动详情成功！");
				} catch (Exception e) {
					msg.what = UPDATE_DEFULT;
					handler.sendMessage(msg);
					Log.i(TAG, "获取活动详情失败！");
					e.printStackTrace();
				}finally{
					// Runs on both outcomes, so the dialog never stays up after the query ends.
					missDiog();
				}
				
			}
		}).start();
	}
	
	/**
	 * Built during field initialisation, which runs on the main thread, so the no-argument Handler
	 * binds to the main looper and handleMessage runs there.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_AC:
				chat.setClickable(true);
				display();
				break;
			case UPDATE_DEFULT:
				Toast.makeText(ActInfoActivity.this, getString(R.string.warning_internet), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};

	/**
	 * Writes only the fields that are set, so the first call from initDate leaves layout defaults
	 * in place. The publisher's nickname appears only once loadData has filled in the publisher's
	 * id.
	 */
	private void display(){
		if (aEntity.getTitle()!=null) {
			tvTitle.setText(aEntity.getTitle());
		}
		if (aEntity.getType()!=null) {
			tvType.setText(aEntity.getType());
		}
		tvAttend.setText(aEntity.getAttend()+"");
		if (aEntity.getPublisher().getId()!=null) {
			tvPublisher.setText(aEntity.getPublisher().getNickname());
		}
		if (aEntity.getLocation()!=null) {
			tvLocation.setText(aEntity.getLocation());
		}
		if (aEntity.getStartTime()!=null&&aEntity.getEndTime()!=null) {
			tvTime.setText(aEntity.getStartTime()+"-"+aEntity.getEndTime());
			// 页面结束后才到的详情不再启动已取消的计时器
			if (!destroyed)
				timer.schedule(task, 1000, 1000);
		}
		tvNum.setText(aEntity.getMinNum()+"-"+aEntity.getMaxNum());
		if (aEntity.getContent()!=null) {
			tvContent.setText(aEntity.getContent());
		}
		// Joining stays enabled when the status is unknown (before the load) or equals the
		// recruiting value. Any other status disables the button and shows the status as its
		// label.
		if (aEntity.getStatus()==null) {
			iButton.setEnabled(true);
		}else if(aEntity.getStatus().trim().equals("招募中")){
			iButton.setEnabled(true);
		}else{
			iButton.setEnabled(false);
			iButton.setText(aEntity.getStatus());
		}

	}
	
	Timer timer = new Timer();
	boolean destroyed = false;
	/**
	 * Runs on the Timer's own thread every second, so the work is posted to the UI thread.
	 */
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Date dead = Utils.getDate(aEntity.getStartTime());
					// A start time Utils.getDate cannot turn into a date stops the countdown for
					// good.
					if (dead==null) {
						Log.d("aEntity", aEntity.getStartTime());
						timer.cancel();
					}else {
						Date curDate = new Date(System.currentTimeMillis());
						long diff = dead.getTime()-curDate.getTime();
						if(diff>0){
							// Whole units are cut off by integer division, for example diff
							// 90,061,000 ms gives 1 day, leaving 3,661,000 ms, which gives 1 hour
							// and then 1 minute; the remaining seconds are dropped.
							long days=diff / (1000 * 60 * 60 * 24);
							long hours=(diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
							long minutes=(diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60); 
							tvDeadline.setText(days+"天"+hours+"小时"+minutes+"分");
						}else {
							Log.d("diff", diff+"");							
							tvDeadline.setText("已截止");
							iButton.setEnabled(false);
							iButton.setText("已截止");
							timer.cancel();
						}
					}					
				}
			});
		}
	};

	
	@Override
	protected void onDestroy() {
		// 倒计时随页面结束
		destroyed = true;
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Its View parameter matches the signature Android requires for handlers named in a layout's
	 * onClick attribute.
	 */
	public void goBack(View view){
		finish();
	}
	
	public void createAct(View view){
		startActivity(new Intent(this, CreateActActivity.class));
	}
	
	/**
	 * Keeps one dialog: the first call creates and shows it, and later calls change its text and
	 * show it again.
	 */
	private void showDiag(String title, String msg){
		if (pd==null) {
			pd = ProgressDialog.show(this, title, msg);
		}else {
			pd.setTitle(title);
			pd.setMessage(msg);
			pd.show();
		}
	}
	
	/**
	 * Does nothing when no dialog has been created.
	 */
	private void missDiog(){
		if (pd!=null) {
			pd.dismiss();
		}
	}
	
}
