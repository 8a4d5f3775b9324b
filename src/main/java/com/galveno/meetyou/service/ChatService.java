/*
 * Keeps two background timers feeding one main-thread handler. Every 15 seconds one timer fetches
 * this user's chat rows from the server, broadcasts each inside the app and posts it to the
 * handler, which plays a sound, saves it locally and shows a notification; an update command with
 * the user's id then follows. Every 5 minutes the other timer reloads the user's activities and,
 * if there are any, posts a copy to the handler, which starts a location fix whose listener
 * uploads one position record per activity. Each start also checks the app version on a new thread
 * and may show an update dialog.
 */
package com.galveno.meetyou.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.chat.ChatActivity;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.ChatMgEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.ActManage;
import com.galveno.meetyou.tools.ChatListMemory;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.GPSLoc;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatService extends Service {
	private static final String TAG = ChatService.class.getSimpleName();
	
	public final static String NEW_MSG_ACTION = "org.hqu.my.mes";
	
	/**
	 * Read from MyInfo.me once, when the service object is built; the chat poll uses this
	 * reference for its queries and as each message's receiver.
	 */
	UserEntity user=MyInfo.me;
	/**
	 * In milliseconds: 15*1000 = 15000, used as both the first delay and the period of the chat
	 * poll.
	 */
	long chat_delay=15*1000;				//定时发送消息的延时
	long gps_delay=60*5*1000;				//5分钟发送GPS消息的延时
	/**
	 * A non-null timer means its task is already scheduled; the Start methods check this so a
	 * repeated onStart keeps one task of each kind.
	 */
	Timer chatTimer=null,gpsTimer=null;
	
	/**
	 * Created on the first SEND_GPS message and reused by later rounds; the listener stops it
	 * after each fix.
	 */
	GPSLoc gpsLoc;
	
	private static final int SEND_GPS=101;			//发送GPS消息
	private static final int UPDATA=102;			//更新
	private static final int NEW_CHAT=103;			//新消息
	
	
	/**
	 * Returns null, so the service can't be bound and runs only through startService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on every start; the timer guards make repeats harmless for polling, but checkUpdata
	 * runs again each time.
	 */
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		StartChatTimer();
		StartGpsTimer();
		checkUpdata();
	}

	private void StartChatTimer() {
		if(chatTimer!=null)
			return;		// 已在轮询：再次onStart不再加一个任务
		chatTimer=new Timer();
		// The task runs on the Timer's own thread, so the blocking server calls stay off the main
		// thread; sound, storage and notification work is handed to the handler.
		chatTimer.schedule(new TimerTask(){
			public void run() {
				DataClass dataClass=new DataClass();
				try {
					Log.i("Server","userId="+user.getId() );
					DataSet dSet=dataClass.GetSelectResult(new Object[]{CmdConstant.SELECT_USER_NICKNAME_FROM_MY_CHATMG,ToArgsString.toString(new String[]{user.getId()})});
					while (dSet.next()) {
						ChatMgEntity chatEntity=new ChatMgEntity();
						chatEntity.getSender().setId(dSet.getString("chatMg_sender"));
						chatEntity.getSender().setNickname(dSet.getString("user_nickname"));
						chatEntity.setRecieve(user);
						chatEntity.setContent(dSet.getString("chatMg_content"));
						chatEntity.setSendtime(dSet.getString("chatMg_time"));
						chatEntity.setRead(false);
						// Each row goes two ways: an in-app broadcast now, and a NEW_CHAT message
						// so the handler sounds, stores and notifies on the main thread.
						sendBroadcast(chatEntity);
						Message msg=new Message();
						msg.what=NEW_CHAT;
						msg.obj=chatEntity;
						handler.sendMessage(msg);
					}
					
					// Reached only when the query and the whole loop finished without an
					// exception.
					dataClass.ExecuteNonQuery(new Object[]{CmdConstant.UPDATE_MY_CHATMG_SET_CHATMG_READ,ToArgsString.toString(new String[]{user.getId()})});
				} catch (Exception e) {
						e.printStackTrace();		// 不stopSelf()：它会停掉轮询，下一轮再试
				}
			}
		},chat_delay,chat_delay);
	}
	
	private void StartGpsTimer() {
		
		if(gpsTimer!=null)
			return;		// already reporting: another onStart adds no second report task
		gpsTimer=new Timer();
		ActManage.getManage().clearActList();		// the cached list is the last user's: read this user's anew
		gpsTimer.schedule(new TimerTask(){
			public void run() {
				try {
					ActManage actManage=ActManage.getManage();
					actManage.clearActList();		// 每轮重新查询：进行中的活动会变
					// Since actExist was just reset, this always queries the server; it returns
					// ActManage's shared list, hence the copy below.
					List<ActEntity> acts=actManage.getActing();
					// Null or empty means no activity this round; the round ends and the timer
					// keeps running.
					if(acts==null||acts.size()<=0){
						Log.i(TAG, "no act find");		// no stopSelf(): it ended the chat polling too; the next round looks again
						return;
					}
					Log.i(TAG, "act num:"+acts.size());
					Message msg=new Message();
					msg.what=SEND_GPS;
					msg.obj=new ArrayList<ActEntity>(acts);		// 本轮的活动，下一轮清空共用的列表也不影响
					handler.sendMessage(msg);
					
				}catch(Exception e){
					e.printStackTrace();
					// Any other failure stops the whole service, and onDestroy then cancels both
					// timers.
					stopSelf();
				}
			}
		},gps_delay,gps_delay);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(chatTimer!=null) chatTimer.cancel();
		if(gpsTimer!=null) gpsTimer.cancel();
		if(gpsLoc!=null) gpsLoc.stop();		// 还在等定位时不再定位、不再上报
		if(soundPool!=null) soundPool.release();
		Log.i(TAG, "service服务停止");
	}
	
	/**
	 * Limited to this app's package by setPackage; receivers find the message under the key msg,
	 * so ChatMgEntity must be Serializable.
	 */
	private void sendBroadcast(ChatMgEntity chat){
		Intent intent = new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("msg", chat);
		intent.putExtras(bundle);
		intent.setAction(NEW_MSG_ACTION);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	/**
	 * Called on the main thread through NEW_CHAT; the order is sound, local write to chat.db
	 * through ChatListMemory, then the notification.
	 */
	private void onNewChat(ChatMgEntity newChat) {
		playSound();
		Log.i(TAG, "新消息");
		ChatListMemory.writeChat(this, newChat);
		showNotify(newChat);
	}
	
	SoundPool soundPool;		// 上一条消息的声音池：下一条消息来或服务停止时释放
	
	/**
	 * SoundPool loads asynchronously, so playback happens in the load-complete callback;
	 * play(sampleId, 1, 1, 0, 0, 1) means full left and right volume, priority 0, no loop, normal
	 * rate.
	 */
	public void playSound() {
		Log.i(TAG, "playSound()");
		
		if(soundPool!=null) soundPool.release();
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC,5);
		soundPool.load(this, R.raw.msg_new, 1);
		
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool,int sampleId, int status) {
				Log.i(TAG, "开始播放声音");
				soundPool.play(sampleId, 1, 1, 0, 0, 1);
				Log.i(TAG, "播放声音完成");
			}
		});
	}
	
	/**
	 * Set together with gpsLoc on the first SEND_GPS; later rounds only swap its acts.
	 */
	MyLocationListenner locListener;
	/**
	 * Created with the service on the main thread, so handleMessage runs there and its cases run
	 * one after another.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SEND_GPS:
					if (gpsLoc == null)
						gpsLoc = new GPSLoc(ChatService.this, locListener = new MyLocationListenner((List<ActEntity>)msg.obj));
					locListener.acts = (List<ActEntity>)msg.obj;		// 监听器按本轮的活动上报
					gpsLoc.start();
					break;
				case UPDATA:
					updata((String)msg.obj);
					break;
				case NEW_CHAT:
					onNewChat((ChatMgEntity)msg.obj);
					break;
			}
		};
	};
	
	/**
	 * 发送GPS消息的地址监听器
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {
		
		/**
		 * Activities of the current round; written by the handler on the main thread and read by
		 * the upload thread.
		 */
		List<ActEntity> acts;
		
		public MyLocationListenner(List<ActEntity> actEntities) {
			super();
			this.acts=actEntities;
		}
		
		
		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location != null) {
				Log.i(TAG, "send gps");
				new Thread(new Runnable() {
					public void run() {
						Long time=System.currentTimeMillis();
						// Layout: record id, user id, activity id, latitude, longitude;
						// acts.get(0) needs a non-empty list, which the GPS timer ensures before
						// posting.
						Object[] tempPara = new Object[]{ MyInfo.me.getId()+time, MyInfo.me.getId(), acts.get(0).getId(),
																						location.getLatitude(), location.getLongitude() };
						gpsLoc.stop();
						int size=acts.size();
						for(int i=0;i<size;i++){
							// The parentheses add i to the time before string concatenation: for
							// user id u1 and time 1000, i=1 gives u11001, while without them it
							// would be u110001.
							tempPara[0]=MyInfo.me.getId()+(time+i);
							tempPara[2]=acts.get(i).getId();	// each report carries its own activity, not acts.get(0)'s
							try {
								DataClass dataClass=new DataClass();
								// A failed upload is logged and the loop moves on to the next
								// activity.
								dataClass.ExecuteNonQuery(new Object[]{CmdConstant.GPS_SINGLE,ToArgsString.toString(tempPara)});
								Log.i(TAG, "send success gps:"+i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}
		
		public void onReceivePoi(BDLocation poiLocation) {}
		
	}
	
	/**
	 * Compares the server's trimmed version text with this package's versionName; any difference,
	 * not only a newer one, posts UPDATA with the server's description text, and errors are only
	 * logged.
	 */
	private void checkUpdata(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataClass dataClass=new DataClass();
					DataSet dSet=dataClass.getVersions();
					String vcode=dSet.getString("version").trim();
					String content=dSet.getString("content");
					PackageManager manager=getPackageManager();
					PackageInfo info=manager.getPackageInfo(getPackageName(), 0);
					String version=info.versionName.trim();
					Log.i(TAG, "versions:"+version);
					if(!vcode.equals(version)){
						Message msg=new Message();
						msg.what=UPDATA;
						msg.obj=content;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the main thread; a service has no activity window, so the dialog uses the system
	 * alert window type.
	 */
	private void updata(String content){
		AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.setTitle("检测到新版本");
		dialog.setMessage(content);
		dialog.setButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url="https://updates.example/download/app_2.apk";
				// Opens the download address in a viewer app; NEW_TASK is needed to start an
				// activity from a service context.
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse(url)); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
				startActivity(intent); 
			}
		});
		dialog.setButton2("忽略", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
/**
 * Builds a copy with sender and receiver swapped, so the user is the sender in the entity passed
 * to ChatActivity under msg.
 */
public void showNotify(ChatMgEntity newChat){
		
		ChatMgEntity mmChatMgEntity=new ChatMgEntity();
		mmChatMgEntity.setSender(newChat.getRecieve());
		mmChatMgEntity.setRecieve(newChat.getSender());
		mmChatMgEntity.setContent(newChat.getContent());
		mmChatMgEntity.setSendtime(newChat.getSendtime());
		mmChatMgEntity.setRead(false);
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.clover;
		CharSequence tickerText = newChat.getSender().getNickname()+"发来一条消息";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags=Notification.FLAG_AUTO_CANCEL|Notification.FLAG_SHOW_LIGHTS;
		
		Context context = getApplicationContext();
		CharSequence contentTitle = newChat.getSender().getNickname();
		CharSequence contentText = newChat.getContent();
		Intent notificationIntent = new Intent(this,ChatActivity.class);
		notificationIntent.putExtra("msg", mmChatMgEntity);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the newest chat.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
		// The fixed id 1 makes each new message replace the previous notification;
		// FLAG_AUTO_CANCEL removes it once tapped.
		mNotificationManager.notify(1, notification);
	}
}
