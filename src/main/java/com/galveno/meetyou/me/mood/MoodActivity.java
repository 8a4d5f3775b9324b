/*
 * Lists the current user's moods in an AutoListViewLess, fetching them on background threads and
 * applying the results on the main thread through handler. loadMood(0) fetches from the start;
 * loadMood(1) fetches the rows after nextID, which each fetch sets to the mood_id of the last row
 * it read. Handler messages replace the list (0), append to it (1), prepend the mood returned by
 * MoodAddActivity (ADDONE), or end the spinner and show a toast (LOADDEFILED). list is the same
 * ArrayList that MoodAdapter displays, and it is changed only inside the handler, each time
 * followed by notifyDataSetChanged.
 */
package com.galveno.meetyou.me.mood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.widget.AutoListViewLess;
import com.galveno.meetyou.entity.MoodEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;

public class MoodActivity extends Activity implements AutoListViewLess.OnRefreshListener,
		AutoListViewLess.OnLoadListener {
	// view
	private AutoListViewLess alv_mood;
	private ImageView iv_addMood;

	/**
	 * Message codes kept apart from 0 and 1 so they cannot collide with the fetch modes, which are
	 * sent directly as msg.what.
	 */
	private final int LOADDEFILED = 101;
	private final int ADDONE = 100;

	/**
	 * Page sizes given to the list for each kind of update. Each handler case sets its own size,
	 * reports how many rows arrived, then restores DEFAULT_SIZE.
	 */
	private final int REFRESH_SIZE = 7;
	private final int LOAD_SIZE = 5;
	private final int ONE_SIZE = 1;
	// autolistview 构造时 运行之前
	private final int DEFAULT_SIZE = 5;
	// adapter
	private MoodAdapter moodAdapter = null;

	// ctx
	Context ctx;

	// handler
	// -came from toquery
	private ArrayList<MoodEntity> list = new ArrayList<>();

	// handler
	// -to send lv refresh
	Handler handler = new Handler() {

		// Created during field initialization on the main thread, so messages from the loader
		// threads are handled here on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新
			case 0:
				alv_mood.setPageSize(REFRESH_SIZE);
				// 刷新完成后.需要告诉autoListView
				alv_mood.onRefreshComplete();
				// A refresh swaps the contents in place rather than assigning a new list, because
				// the adapter holds this exact list object.
				list.clear();
				list.addAll((ArrayList<MoodEntity>) msg.obj);
				Log.i(TAG, ((ArrayList<MoodEntity>) msg.obj).size() + "  "
						+ nextID);
				alv_mood.setResultSize(((ArrayList<MoodEntity>) msg.obj)
						.size());
				moodAdapter.notifyDataSetChanged();
				// now what's listview is stand in? default
				alv_mood.setPageSize(DEFAULT_SIZE);
				break;
			// 添加一条
			case ADDONE:
				alv_mood.setPageSize(ONE_SIZE);
				// 刷新完成后.需要告诉autoListView
				alv_mood.onLoadComplete();
				// The new mood goes to index 0 so the freshly published entry appears at the top.
				list.add(0, (MoodEntity) msg.obj);
				alv_mood.setResultSize(ONE_SIZE);
				moodAdapter.notifyDataSetChanged();
				// now what's listview is stand in? default
				alv_mood.setPageSize(DEFAULT_SIZE);
				break;
			// 加载
			case 1:
				alv_mood.setPageSize(LOAD_SIZE);
				alv_mood.onLoadComplete();
				Log.i(TAG, ((ArrayList<MoodEntity>) msg.obj).size() + "  "
						+ nextID);
				list.addAll((ArrayList<MoodEntity>) msg.obj);
				alv_mood.setResultSize(((ArrayList<MoodEntity>) msg.obj)
						.size());
				moodAdapter.notifyDataSetChanged();
				// now what's listview is stand in? default
				alv_mood.setPageSize(DEFAULT_SIZE);
				break;
			// arg1 carries the failed fetch mode, so the matching refresh or load spinner is
			// closed before the toast.
			case LOADDEFILED:
				// arg1 为失败的获取模式 0刷新 1加载
				if (msg.arg1 == 0)
					alv_mood.onRefreshComplete();
				else
					alv_mood.onLoadComplete();
				Toast.makeText(ctx, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};
	
	private static final String TAG = MoodActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 初始化ui
	 */
	private void initView() {
		setContentView(R.layout.info_mood);
		ctx = this;
		getView();
		setView();
		// 下拉刷新列表
		loadMood(0);
	}

	/**
	 * 获得初始化的ui
	 */
	private void getView() {
		// LV
		alv_mood = (AutoListViewLess) this.findViewById(R.id.alv_mood);
		iv_addMood = (ImageView) this.findViewById(R.id.iv_addMood);

	}

	/**
	 * 设置ui
	 */
	private void setView() {
		// new adapter
		moodAdapter = new MoodAdapter(ctx, list);
		// lv setting
		alv_mood.setPageSize(DEFAULT_SIZE);
		alv_mood.setAdapter(moodAdapter);
		alv_mood.setOnRefreshListener(this);
		alv_mood.setOnLoadListener(this);
		// 添加心情按钮
		iv_addMood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, MoodAddActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * 用户发布心情后返回
	 * 这儿完成运行时列表的更新(添加新的心情)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result means MoodAddActivity closed without publishing, for instance through its
		// back button, so nothing is added.
		if (data != null) {
			Log.i(TAG, "GET RESULTCODE " + requestCode);
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 0:
				MoodEntity moodEntity = (MoodEntity) data.getExtras()
						.getSerializable("mood");
				if (moodEntity == null)
					Log.i(TAG, "trail is null");
				else {
					Log.i(TAG, "trail is not null");
					// The mood is routed through the ADDONE handler case so the list and page
					// sizes update the same way as for fetched rows.
					Message msg = new Message();
					msg.what = ADDONE;
					msg.obj = moodEntity;
					handler.sendMessage(msg);
					Log.i(TAG, "send load message");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获得心情列表
	 * 
	 * @param what 获取模式 0刷新 1加载
	 */
	private void loadMood(final int what) {
		// Runs the query off the main thread. The result or the failure is delivered as a message
		// rather than applied here.
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				Looper.prepare();
				Message msg = handler.obtainMessage();
				DataClass dataClass = new DataClass();
				DataSet rSet = null;
				ArrayList<MoodEntity> result = new ArrayList<MoodEntity>();
				try {
					switch (what) {
					// 从头获取
					case 0:
						rSet = dataClass
								.GetSelectResult(new Object[] {
										CmdConstant.SQL_SELECT_MOOD,
										ToArgsString.toString(new String[] {
												MyInfo.me.getId() }) });
						break;
					// 从上一条心情之后获取
					case 1:
						rSet = dataClass
								.GetSelectResult(new Object[] {
										CmdConstant.SQL_SELECT_MOODNEXT,
										ToArgsString.toString(new String[] {
												MyInfo.me.getId(), nextID }) });

						break;
					default:
						break;
					}
					// 从resulset中获得数据封装进moodentity
					while (rSet.next()) {
						MoodEntity moodEntity = new MoodEntity();
						UserEntity publisher = new UserEntity();
						publisher.setId(rSet.getString("user_id"));
						publisher.setNickname(rSet.getString("user_nickname"));
						moodEntity.setId(rSet.getInt("mood_id"));
						// Overwritten for every row, so after the loop nextID names the last row
						// read. An empty result leaves it unchanged.
						nextID = Integer.toString(moodEntity.getId());
						Log.d(TAG, nextID);
						moodEntity.setPublisher(publisher);
						moodEntity.setContent(rSet.getString("mood_content"));
						moodEntity.setDate(rSet.getString("mood_date"));
						moodEntity.setTime(rSet.getString("mood_time"));

						result.add(moodEntity);
					}
					msg.what = what;
					msg.obj = result;
					handler.sendMessage(msg);
					Log.i(TAG, "从数据库拉取活动列表成功");
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = LOADDEFILED;
					msg.arg1 = what;
					// On failure arg1 keeps the mode and obj holds the network warning text.
					msg.obj = getString(R.string.warning_internet);
					handler.sendMessage(msg);
					Log.i(TAG, "从数据库拉取活动列表失败");
				}

			}
		}).start();

	}

	/**
	 * 从mood页面返回
	 */
	public void goBack(View v) {
		finish();
	}

	/**
	 * Paging cursor, written by the loader threads and read by onLoad. onRefresh clears it because
	 * a refresh restarts from the first mood.
	 */
	String nextID;

	@Override
	public void onLoad() {
		Log.d(TAG, "load" + nextID);
		loadMood(1);
	}

	@Override
	public void onRefresh() {
		Log.d(TAG, "refresh" + nextID);
		nextID = "";
		loadMood(0);
	}

}
