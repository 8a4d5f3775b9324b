/*
 * Main screen that hosts four tab fragments switched by image buttons in a bottom bar, starts
 * ChatService, and forwards message broadcasts to the chat fragment. Touching the create button
 * opens a full-screen popup menu: a touch indicator follows the finger, and the release height
 * picks which screen to open by comparing it with the bottoms of two menu regions. Back must be
 * pressed twice within two seconds to quit, using a static flag that a delayed handler message
 * clears. The logged-in user's profile is loaded into MyInfo.me on a background thread at startup.
 */
package com.galveno.meetyou;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.cmnt.CmntFragment;
import com.galveno.meetyou.fragment.ChatFragment;
import com.galveno.meetyou.fragment.MyinfoFragment;
import com.galveno.meetyou.fragment.SpaceFragment;
import com.galveno.meetyou.inquiry.InquiryPro;
import com.galveno.meetyou.inquiry.InquirySex;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.me.more.takephoto.DisplayUtil;
import com.galveno.meetyou.me.trail.TrailAddActivity;
import com.galveno.meetyou.service.ChatService;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

public class MainActivity extends FragmentActivity implements View.OnTouchListener {
	// 聊天页预先创建，以便广播接收时使用
	private Fragment[] arrayFram = { null, new ChatFragment(), null, null };
	private Button bt_create;
	/**
	 * Position of the shown tab, whose button is kept disabled.
	 */
	private int currentIndex;
	private ImageView[] buttons;
	/**
	 * Bottom Y of each popup menu region, recomputed by initHeight on every release and compared
	 * with the raw touch Y.
	 */
	float trail_height, act_height, null_height;
	PopupWindow popup;
	View image1, image2;
	ImageView imageView;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
	 * activity.
	 */
	MyBroadcastReceiver receiver = new MyBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_main);
		initButtons();
		bt_create.setOnTouchListener(this);
		setButtonsOnClickListener();
		Intent i = new Intent(this, ChatService.class);
		this.startService(i);
		IntentFilter myIntentFilter = new IntentFilter();
		// Only broadcasts with this action reach the receiver.
		myIntentFilter.addAction("org.hqu.my.mes");
		// 注册广播
		registerReceiver(receiver, myIntentFilter);
		loadProfileData();
	}

	@Override
	protected void onDestroy() {
		// 注销广播
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the menu when returning, for example after a screen started from it.
		if (popup != null) {
			popup.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_exit) {
			// Besides finishing, this menu path also stops ChatService.
			finish();
			Log.i("exit", "start activity");
			Intent serviceIntent = new Intent(this, ChatService.class);
			stopService(serviceIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initButtons() {
		bt_create = (Button) findViewById(R.id.bt_creat);

		LinearLayout ll = (LinearLayout) findViewById(R.id.main_ll);
		// Collects the bar's children whose class is exactly ImageView, in layout order, so their
		// order gives tab positions 0 to 3.
		buttons = new ImageView[4];
		int index = 0;
		for (int i = 0; i < ll.getChildCount(); i++) {
			View view = ll.getChildAt(i);
			String viewClass = view.getClass().getName();

			if (viewClass.equals(ImageView.class.getName())) {
				buttons[index] = (ImageView) view;
				buttons[index].setEnabled(true);
				index++;
			}
		}

		currentIndex = 0;
		// The first tab starts selected: its button is disabled and its fragment shown.
		buttons[currentIndex].setEnabled(false);
		setFragmentIndex(currentIndex);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showWindow(v);
			break;
		}
		// Returns false so the button still gets its normal touch handling after the popup opens.
		return false;
	}

	/**
	 * Centers a 140dp indicator on the raw touch point by offsetting half its pixel size; it is
	 * created once, inserted at child index 0 of the popup content, and later only moved and made
	 * visible.
	 */
	private void showMove(float x, float y) {
		int px = DisplayUtil.dip2px(this, 140);
		if (imageView == null) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(px, px));
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.touch));
			imageView.setX(x - (px / 2));
			imageView.setY(y - (px / 2));
			ViewGroup viewGroup = (ViewGroup) popup.getContentView();
			viewGroup.addView(imageView, 0);
		} else {
			imageView.setX(x - (px / 2));
			imageView.setY(y - (px / 2));
			imageView.setVisibility(View.VISIBLE);
		}
	}

	private void startAction(float x, float y) {
		// Only the Y coordinate decides: above the trail region's bottom opens TrailAddActivity,
		// else above the act region's bottom opens CreateActActivity, else the menu closes.
		if (y < trail_height) {
			startActivity(new Intent(MainActivity.this, TrailAddActivity.class));
		} else if (y < act_height) {
			startActivity(new Intent(MainActivity.this, CreateActActivity.class));
		} else {
			if (popup != null) {
				popup.dismiss();
			}
		}
	}

	private void initHeight(View view) {
		View ry_taril = view.findViewById(R.id.ry_taril);
		View ry_act = view.findViewById(R.id.ry_act);
		View ry_null = view.findViewById(R.id.ry_null);
		// Bottom edge is top Y plus height, in the content view's coordinates; the popup fills the
		// screen, so these are compared directly with raw screen Y.
		trail_height = ry_taril.getY() + ry_taril.getHeight();
		act_height = ry_act.getY() + ry_act.getHeight();
		null_height = ry_null.getY() + ry_null.getHeight();
	}

	@SuppressLint("InflateParams")
	private void showWindow(View parent) {
		// The popup and its listeners are built on first use and reused afterwards.
		if (popup == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.pubmenu, null);
			image1 = view.findViewById(R.id.imageView1);
			image2 = view.findViewById(R.id.imageView2);
			popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popup.setAnimationStyle(R.style.popwin_anim_style);
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Animation animation = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.imagehide);
					image1.startAnimation(animation);
					image2.startAnimation(animation);
				}
			});

			// 设置背景后点击popupWindow以外的区域才能使其消失，这里背景设为完全透明
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						showMove(event.getRawX(), event.getRawY());
						break;
					case MotionEvent.ACTION_MOVE:
						showMove(event.getRawX(), event.getRawY());
						break;
					case MotionEvent.ACTION_UP:
						// Region bounds are measured at release, when the popup is laid out, then
						// the action runs and the indicator is hidden.
						initHeight(popup.getContentView());
						startAction(event.getRawX(), event.getRawY());
						imageView.setVisibility(View.GONE);
						break;
					}
					// Returns false so the popup still processes the touch itself.
					return false;
				}
			});
		}

		// Skips showing and replaying the entry animation if the menu is already open.
		if (!popup.isShowing()) {
			popup.showAtLocation(parent.getRootView(), Gravity.CENTER, 0, 0);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.imageshow);
			image1.startAnimation(animation);
			image2.startAnimation(animation);
		}
	}

	/**
	 * Disables the new button before re-enabling the old one; if both were the same it would end
	 * up enabled, which is why the click listener rejects the current tab.
	 */
	private void setCurrentIndex(int position) {
		buttons[position].setEnabled(false);
		buttons[currentIndex].setEnabled(true);
		currentIndex = position;
	}

	/**
	 * Each case swaps the stored fragment instance into R.id.context, creating it only if its slot
	 * is still null.
	 */
	private void setFragmentIndex(int position) {
		switch (position) {
		case 0:
			if (arrayFram[0] == null) {
				arrayFram[0] = new SpaceFragment();
			}
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.context, arrayFram[0]).commit();
			break;
		case 1:
			if (arrayFram[1] == null) {
				arrayFram[1] = new ChatFragment();
			}
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.context, arrayFram[1]).commit();
			break;
		case 2:
			if (arrayFram[2] == null) {
				arrayFram[2] = new CmntFragment();
			}
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.context, arrayFram[2]).commit();
			break;
		case 3:
			if (arrayFram[3] == null) {
				arrayFram[3] = new MyinfoFragment();
			}
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.context, arrayFram[3]).commit();
			break;
		}
	}

	private void setButtonsOnClickListener() {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(new buttonOnClickLisener(i));
		}
	}

	// 监听Back键按下事件
	private static boolean isExit = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	class buttonOnClickLisener implements View.OnClickListener {
		int position;

		public buttonOnClickLisener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Ignores out-of-range positions and taps on the tab already shown.
			if (position >= 0 && position <= buttons.length - 1
					&& currentIndex != position) {
				setFragmentIndex(position);
				setCurrentIndex(position);
			}
		}
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			((ChatFragment) arrayFram[1]).setMsg(bundle);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// super is not called for back, so the default back handling never runs and exit()
			// decides.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			// Ends the whole process after finishing the activity.
			System.exit(0);
		}
	}

	/**
	 * Looks up the user by the "userName" saved in "user_login" preferences, with an empty string
	 * if none was saved; any exception shows a toast on the UI thread instead.
	 */
	public void loadProfileData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				SharedPreferences sp = getSharedPreferences("user_login",
						MODE_PRIVATE);
				String user = sp.getString("userName", "");
				DataClass dataClass = new DataClass();
				try {
					String argsString = ToArgsString.toString(new String[] { user });
					DataSet dSet = dataClass.GetSelectResult(new Object[] {
							CmdConstant.SQL_SEC_ID_USER, argsString });
					// Only the first returned row is read.
					dSet.next();

					MyInfo.me.setId(dSet.getString("user_id"));
					MyInfo.me.setNickname(dSet.getString("user_nickname"));
					MyInfo.me.setName(dSet.getString("user_name"));
					MyInfo.me.setStudentId(dSet.getString("user_studentId"));
					MyInfo.me.setGrade(dSet.getString("user_grade"));
					MyInfo.me.setColloge(dSet.getString("user_colloge"));
					// Profession id and sex code are turned into display names through their
					// lookup classes before storing.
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
				} catch (Exception e) {
					e.printStackTrace();
					// 载入失败时提示用户
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity.this, "个人资料载入失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}
}
