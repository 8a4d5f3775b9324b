/*
 * Shows the logged-in user's profile summary (avatar, nickname, level icon, activity and praise
 * ratings) and menu entries that open other screens or log out. onCreateView first fills the
 * widgets from the cached MyInfo.me values, then calls loadData. loadData queries the user's row
 * on a worker thread, writes it into MyInfo.me and posts UPDATE_DATA. The handler refreshes the
 * widgets on the main thread and starts loadProfile, which gets the avatar from the SD card or the
 * network, stores it and posts UPDATE_PROFILE. Logging out needs two taps within TIME seconds,
 * tracked by isExit and reset by a timer thread.
 */
package com.galveno.meetyou.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.inquiry.InquiryPro;
import com.galveno.meetyou.inquiry.InquirySex;
import com.galveno.meetyou.login.login;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.me.MySafeProActivity;
import com.galveno.meetyou.me.date.MyDateActivity;
import com.galveno.meetyou.me.more.MoreActivity;
import com.galveno.meetyou.me.myinfo_headprofile;
import com.galveno.meetyou.me.profile.EditInfoActivity;
import com.galveno.meetyou.me.trail.MyTrailActivity;
import com.galveno.meetyou.service.ChatService;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ImageBroder;
import com.galveno.meetyou.tools.MyMethod;
import com.galveno.meetyou.tools.ToArgsString;

public class MyinfoFragment extends Fragment {
	private final String TAG = MyinfoFragment.class.getName();
	// 消息类型
	private final int UPDATE_DATA = 1001;
	/**
	 * Message codes sent from the worker threads to handler so that widget updates happen on the
	 * main thread.
	 */
	private final int UPDATE_PROFILE = 1002;

	// 控件
	TextView tv_profile, tv_act, tv_trail, tv_control, tv_safePro, tv_exit,
			tv_nickname;
	ImageView tv_level, iv_headProfile;
	RatingBar rb_active, rb_praise;

	// 退出时间
	private final int TIME = 2;
	// 登陆用户信息
	String user = MyInfo.me.getId();
	// 退出参数
	boolean isExit = false;

	// 其他
	Context ctx;
	/**
	 * Set in onCreateView; setLevel depends on it, so setLevel must not run before the view is
	 * created.
	 */
	Resources resources;

	/**
	 * Redraws the avatar as a circle from MyInfo.me; the profile bitmap must be non-null, since
	 * its width is read.
	 */
	public void updatePorfile() {
		Log.i("on result", "get result");
		iv_headProfile.setImageBitmap(ImageBroder.createCircleImage(
				MyInfo.me.getProfile(), MyInfo.me.getProfile().getWidth()));
		tv_nickname.setText(MyInfo.me.getNickname());
		Log.i("on result", "update success");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.info_fragment_myinfo,
				container, false);

		ctx = getActivity();
		resources = this.getResources();

		// 设置点击
		tv_profile = (TextView) rootview.findViewById(R.id.tv_profile);
		tv_act = (TextView) rootview.findViewById(R.id.tv_act);
		tv_trail = (TextView) rootview.findViewById(R.id.tv_trail);
		tv_control = (TextView) rootview.findViewById(R.id.tv_control);
		tv_safePro = (TextView) rootview.findViewById(R.id.tv_safePro);
		tv_exit = (TextView) rootview.findViewById(R.id.tv_exit);
		tv_profile.setOnClickListener(new framelayoutOnClikListenner());
		tv_act.setOnClickListener(new framelayoutOnClikListenner());
		tv_trail.setOnClickListener(new framelayoutOnClikListenner());
		tv_control.setOnClickListener(new framelayoutOnClikListenner());
		tv_safePro.setOnClickListener(new framelayoutOnClikListenner());
		tv_exit.setOnClickListener(new framelayoutOnClikListenner());

		// 设置等级
		tv_level = (ImageView) rootview.findViewById(R.id.tv_level);
		setLevel(tv_level, MyInfo.me.getLevel());

		// 加载头像
		iv_headProfile = (ImageView) rootview.findViewById(R.id.iv_headProfile);
		if (MyInfo.me.getProfile() != null)
			iv_headProfile.setImageBitmap(ImageBroder.createCircleImage(
					MyInfo.me.getProfile(), MyInfo.me.getProfile()
							.getWidth()));
		else {
			// No avatar is cached in memory yet, so the copy on the SD card is read with this
			// context.
			Bitmap bmp = BitmapOperate.getUserBmpFromSD(ctx, MyInfo.me.getId());
			iv_headProfile.setImageBitmap(ImageBroder.createCircleImage(bmp,
					bmp.getWidth()));
		}
		tv_nickname = (TextView) rootview.findViewById(R.id.tv_nickname);
		if (MyInfo.me.getNickname() != null)
			tv_nickname.setText(MyInfo.me.getNickname());
		rb_active = (RatingBar) rootview.findViewById(R.id.rb_active);
		// Treats the stored value as a percentage of five stars: an activity of 60 gives
		// 60*5/100.0 = 3.0 stars.
		rb_active.setRating((float) (MyInfo.me.getActive() * 5 / 100.0));
		rb_praise = (RatingBar) rootview.findViewById(R.id.rb_praise);
		rb_praise.setRating((float) (MyInfo.me.getPraise() * 5 / 100.0));

		// 点击头像打开头像页面
		iv_headProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						myinfo_headprofile.class);

				iv_headProfile.setDrawingCacheEnabled(true);
				Bitmap bmp = MyInfo.me.getProfile();
				// The avatar may not be loaded yet, so the bundled default image is sent instead.
				if (bmp == null) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_headprofile);
				}
				iv_headProfile.setDrawingCacheEnabled(false);
				// The bitmap is passed to the next screen as a byte array in the intent extras.
				intent.putExtra("headprofile", MyMethod.BmpToByte(bmp));
				Log.i(TAG, "START ACTIVITY");
				startActivity(intent);
			}
		});

		// 加载数据
		Log.i(TAG, "正在载入数据");
		// Runs in the background; the widgets filled above are refreshed when UPDATE_DATA arrives.
		loadData();

		return rootview;
	}

	// 当页面返回时调用
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 头像还没载入时不设置，载入完成后由UPDATE_PROFILE设置
		if (MyInfo.me.getProfile() != null)
			iv_headProfile.setImageBitmap(ImageBroder.createCircleImage(MyInfo.me
					.getProfile(), MyInfo.me.getProfile().getWidth()));
		// Every request code is handled the same way, and the nickname is always refreshed because
		// the edit screen may have changed it.
		tv_nickname.setText(MyInfo.me.getNickname());

		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 实现监听
	 */
	class framelayoutOnClikListenner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener class serves all six menu entries and picks the action by view id.
			Log.i(TAG, "SWITCH " + v.getId());
			switch (v.getId()) {
			case R.id.tv_profile:
				// Started for a result so that onActivityResult refreshes the avatar and nickname
				// when the edit screen closes.
				startActivityForResult(new Intent(getActivity(),
						EditInfoActivity.class), 0);
				break;
			case R.id.tv_act:
				startActivity(new Intent(getActivity(), MyDateActivity.class));
				break;
			case R.id.tv_trail:
				startActivity(new Intent(getActivity(), MyTrailActivity.class));
				break;
			case R.id.tv_control:
				startActivity(new Intent(getActivity(), MoreActivity.class));
				break;
			case R.id.tv_safePro:
				startActivity(new Intent(getActivity(), MySafeProActivity.class));
				break;
			case R.id.tv_exit:
				Log.i("fl_exit", "exit " + isExit);
				// Second tap while armed: close this activity, stop ChatService and open the login
				// screen.
				if (isExit) {
					Log.i("if", "set isExit");
					isExit = false;
					// 删除界面
					getActivity().finish();
					// 打开新界面
					Log.i("exit", "start activity");
					Intent stopIntent = new Intent(getActivity(),
							ChatService.class);
					getActivity().stopService(stopIntent);
					startActivity(new Intent(getActivity(), login.class));
					Log.i("exit", "start activity compelete");
				} else {
					// First tap only shows a hint, arms isExit and starts the timer that disarms
					// it.
					Toast.makeText(getActivity(), "请再按一次退出当前登陆",
							Toast.LENGTH_SHORT).show();
					isExit = true;
					// 开启计时器
					SetTimer();
				}
				break;
			}
		}

	}

	/*
	 * 设置计时器
	 */
	private void SetTimer() {
		// Sleeps TIME*1000 ms, which is 2000 ms for TIME = 2, then clears isExit so that a later
		// tap starts the two-tap cycle again.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					Log.i("thread", "sleep "
							+ Integer.toString(MyinfoFragment.this.TIME));
					Thread.sleep(TIME * 1000);
					Log.i("thread", "set false");
					isExit = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/*
	 * 加载头像
	 */
	private void loadProfile() {
		// Tries the SD card first and asks the server only when that gives null; whichever bitmap
		// results is stored in MyInfo.me and written back to the SD card.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// 获取用户头像
				Bitmap profile = BitmapOperate.getUserBmpFromSD(MyInfo.me
						.getId());
				if (profile == null) {// SD卡没有发现头像
					// 尝试从服务器获取头像
					profile = BitmapOperate.getUserBmpFromNet(getActivity(),
							MyInfo.me.getId());
				}
				// 设置头像
				MyInfo.me.setProfile(profile);
				// 将头像存放在SD卡里
				BitmapOperate.setUserBmpToSD(MyInfo.me.getId(), profile);
				// Tells the main thread to draw the new avatar.
				Message msg = new Message();
				msg.what = UPDATE_PROFILE;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * 加载数据
	 */
	private void loadData() {
		// Fetches the user's row by id through DataClass and copies each column into MyInfo.me
		// before signalling the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Message msg = new Message();

				DataClass dataClass = new DataClass();
				DataSet dSet;
				try {
					String argsString = ToArgsString
							.toString(new String[] { user });
					dSet = dataClass.GetSelectResult(new Object[] { CmdConstant.SQL_SEC_ID_USER,
							argsString });
					// Moves onto the first result row; the getters below read from that row.
					dSet.next();
					// 设置个人资料
					MyInfo.me.setId(dSet.getString("user_id"));
					MyInfo.me.setNickname(dSet.getString("user_nickname"));
					MyInfo.me.setName(dSet.getString("user_name"));
					MyInfo.me.setStudentId(dSet.getString("user_studentId"));
					MyInfo.me.setGrade(dSet.getString("user_grade"));
					MyInfo.me.setColloge(dSet.getString("user_colloge"));
					// Programme and sex are stored as codes and turned into display names here.
					MyInfo.me.setPro_name(InquiryPro.getName(dSet
							.getString("user_pro_id")));
					MyInfo.me.setSex(InquirySex.getName(dSet
							.getString("user_sex")));
					MyInfo.me.setBirthday(dSet.getString("user_birthday"));
					MyInfo.me.setPhone(dSet.getString("user_phone"));
					MyInfo.me.setQq(dSet.getString("user_qq"));
					MyInfo.me.setMail(dSet.getString("user_mail"));
					MyInfo.me.setLevel(dSet.getInt("user_level"));
					MyInfo.me.setPraise(dSet.getInt("user_praise"));
					MyInfo.me.setActive(dSet.getInt("user_active"));
					msg.what = UPDATE_DATA;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// Any failure in the query or in reading columns lands here, and the toast is
					// posted so that it shows on the main thread.
					e.printStackTrace();
					// 载入失败时提示用户
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ctx, "个人资料载入失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/*
	 * 处理多线程数据
	 */
	Handler handler = new Handler() {
		// Built as a field initializer with no looper argument, so it runs on the looper of the
		// thread that constructs this fragment.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DATA:
				// 设置昵称
				tv_nickname.setText(MyInfo.me.getNickname());
				// The avatar is loaded only after the profile data has arrived, so loadProfile
				// starts from here rather than from onCreateView.
				Log.i(TAG, "SET PROFILE");
				// 设置等级
				setLevel(tv_level, MyInfo.me.getLevel());
				// 设置活跃度
				rb_active.setRating((float) (MyInfo.me.getActive() * 5 / 100.0));
				// 设置赞
				rb_praise.setRating((float) (MyInfo.me.getPraise() * 5 / 100.0));
				// 加载头像
				loadProfile();
				break;

			case UPDATE_PROFILE:
				iv_headProfile.setImageBitmap(ImageBroder.createCircleImage(MyInfo.me.getProfile(), MyInfo.me
								.getProfile().getWidth()));
				break;
			default:
				break;
			}
		}

	};

	/*
	 * 设置等级
	 */
	private void setLevel(ImageView view, int level) {
		// Levels 1 to 5 select the matching icon, and any other value, including 0 or negative,
		// shows lv0.
		switch (level) {
		case 1:
			view.setImageDrawable(resources.getDrawable(R.drawable.lv1));
			break;

		case 2:
			view.setImageDrawable(resources.getDrawable(R.drawable.lv2));
			break;
		case 3:
			view.setImageDrawable(resources.getDrawable(R.drawable.lv3));
			break;
		case 4:
			view.setImageDrawable(resources.getDrawable(R.drawable.lv4));
			break;
		case 5:
			view.setImageDrawable(resources.getDrawable(R.drawable.lv5));
			break;
		default:
			view.setImageDrawable(resources.getDrawable(R.drawable.lv0));
			break;
		}
	}
}
