/*
 * Shows a grid of recommended trails, filtered by a category picked from a row of text labels.
 * onCreate builds the views, gives every label the same click listener and starts a first load.
 * Each load runs a database query on a worker thread and posts the rows to the main-thread
 * handler, tagged with the load's sequence number. The handler ignores any reply that is not the
 * latest, refills the shared trailList in place so the adapter sees it, and switches the loading
 * and empty views. Tapping a grid cell opens MyTrailComActivity with that trail.
 */
package com.galveno.meetyou.cmnt.recom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.trail.MyTrailComActivity;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;

public class RecomActivity extends Activity {
	private final int UPDATE = 101;
	private final String TAG = RecomActivity.class.getName();
	Context context;
	Type type;
	/**
	 * Holds the trimmed text of the selected label. The initial value is the one the worker
	 * replaces with "%" before querying.
	 */
	public String TYPE = "全部";
	private int loads;// 已发起的载入次数，只显示最后一次的结果
	GridView gv_trail;
	View Loading,Nodata;
	ArrayList<TrailEntity> trailList; 
	RecomAdapter trailAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		context=this;
		setContentView(R.layout.cmnt_recom);
		type = new Type();
		getView();
		setView();
		getData();
	}
	private void getData() {
		Loading.setVisibility(View.VISIBLE);
		// Each call takes the next number, and only a reply carrying the current value of loads is
		// applied. For example, quick taps on two categories give loads 2 and 3, so the reply for
		// 2 is dropped even if it arrives last.
		final int load = ++loads;
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				Log.i(TAG, "get data");
				DataClass dataClass = new DataClass();
				ArrayList<TrailEntity> result = new ArrayList<TrailEntity>();
				try {
					// TYPE is written both here on the worker thread and by the click listener on
					// the main thread. The swap to "%" stays in the field, so after this load TYPE
					// holds "%" rather than the label text.
					if(TYPE.equals("全部")){TYPE="%";}
					Log.i(TAG, "get view===> type is "+TYPE);
					// Sends the recommend command with TYPE as its single argument. Each returned
					// row becomes one TrailEntity that carries its publisher and activity.
					DataSet dSet = dataClass.GetSelectResult(new Object[] {CmdConstant.SELECT_TRAIL_RECOMMEND,
							ToArgsString.toString(new Object[] {TYPE})});
					while (dSet.next()) { // 轨迹列表
						TrailEntity trailEntity = new TrailEntity();

						ActEntity actEntity = new ActEntity();
						UserEntity publisher=new UserEntity();
						// 轨迹对应的用户实体
						publisher.setId(dSet.getString("user_id"));
						publisher.setNickname(dSet.getString("user_nickname"));
						
						// 轨迹对应的活动实体
						actEntity.setId(dSet.getInt("act_id"));
						actEntity.setTitle(dSet.getString("act_title"));
						
						trailEntity.setId(dSet.getInt("trail_id"));
						Log.i(TAG, "trail "+trailEntity.getId());
						trailEntity.setPublisher(publisher);
						trailEntity.setTime(dSet.getString("trail_time"));
						trailEntity.setAct(actEntity);
						trailEntity.setContent(dSet.getString("trail_content"));
						result.add(trailEntity);
						Log.i(TAG, "get data success");
					}
					// The full list goes to the handler in one message, with arg1 set to this
					// load's number so staleness can be checked on the main thread.
					Message msg = new Message();
					msg.what = UPDATE;
					msg.obj = result;
					msg.arg1 = load;
						handler.sendMessage(msg);
						Log.i(TAG, "从数据库拉取活动列表成功");
					
				} catch (Exception e) {
					e.printStackTrace();
					// On any exception a what=0 message with the same load number is still sent,
					// so the loading view is hidden and the current rows are kept.
					handler.obtainMessage(0, load, 0).sendToTarget();
				}
			}
		}).start();
	}
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 != loads) return;// 之前点的类别，结果已过时
			switch (msg.what) {
			case UPDATE:
				Log.i(TAG, "msg.obj is null ?"+(msg.obj==null));
				ArrayList<TrailEntity> result = (ArrayList<TrailEntity>) msg.obj;
				Log.i(TAG, "result is null ?"+(result==null)+"  "+result.size());
				Log.i(TAG, result.toString());
				// The list object is cleared and refilled rather than replaced, because the
				// adapter holds this exact reference.
				trailList.clear();
				trailList.addAll(result);
				trailAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			// Runs after both success and failure. The empty view follows the list after the
			// update, so a failed load over earlier rows keeps showing those rows.
			Loading.setVisibility(View.GONE);
			if (trailList.size() < 1) {
				Nodata.setVisibility(View.VISIBLE);
			} else {
				Nodata.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Shared by every category label: it resets all labels to the default colour, highlights the
	 * tapped one, stores its text in TYPE and starts a new load.
	 */
	class MyOnCLickListenner implements View.OnClickListener {
		public void onClick(View v) {
			int highColor = Color.rgb(204, 204, 0);
			TextView tv = (TextView) v;
			type.setDefaultFontColor();
			tv.setTextColor(highColor);
			TYPE = tv.getText().toString().trim();
			getData();
		}
	};

	/**
	 * Groups the eight category labels so setDefaultFontColor can reset them together before one
	 * is highlighted.
	 */
	class Type {
		TextView tv_delicacy;
		TextView tv_study;
		TextView tv_movie;
		TextView tv_ktv;
		TextView tv_entertain;
		TextView tv_shopping;
		TextView tv_all;
		TextView tv_other;

		public void setDefaultFontColor() {
			int color = Color.rgb(153, 153, 102);
			tv_all.setTextColor(color);
			tv_delicacy.setTextColor(color);
			tv_entertain.setTextColor(color);
			tv_study.setTextColor(color);
			tv_movie.setTextColor(color);
			tv_shopping.setTextColor(color);
			tv_ktv.setTextColor(color);
			tv_other.setTextColor(color);
		}
	}

	/**
	 * Must run after setContentView and before setView, which dereferences every label filled
	 * here.
	 */
	private void getView() {
		type.tv_all = (TextView) this.findViewById(R.id.tv_all);
		type.tv_delicacy = (TextView) this.findViewById(R.id.tv_delicacy);
		type.tv_entertain = (TextView) this.findViewById(R.id.tv_entertain);
		type.tv_study = (TextView) this.findViewById(R.id.tv_study);
		type.tv_movie = (TextView) this.findViewById(R.id.tv_movie);
		type.tv_shopping = (TextView) this.findViewById(R.id.tv_shopping);
		type.tv_ktv = (TextView) this.findViewById(R.id.tv_ktv);
		type.tv_other = (TextView) this.findViewById(R.id.tv_other);
		Loading = this.findViewById(R.id.list_loading);
		Nodata = this.findViewById(R.id.list_nodata);
	}

	private void setView() {
		type.tv_all.setOnClickListener(new MyOnCLickListenner());
		type.tv_delicacy.setOnClickListener(new MyOnCLickListenner());
		type.tv_entertain.setOnClickListener(new MyOnCLickListenner());
		type.tv_study.setOnClickListener(new MyOnCLickListenner());
		type.tv_movie.setOnClickListener(new MyOnCLickListenner());
		type.tv_shopping.setOnClickListener(new MyOnCLickListenner());
		type.tv_ktv.setOnClickListener(new MyOnCLickListenner());
		type.tv_other.setOnClickListener(new MyOnCLickListenner());
		gv_trail=(GridView) this.findViewById(R.id.gv_trail);
		// Created before the first getData, and the adapter reads this same list, so the handler's
		// clear and addAll show up after notifyDataSetChanged.
		trailList = new ArrayList<TrailEntity>();
		trailAdapter = new RecomAdapter(context, trailList);
		gv_trail.setAdapter(trailAdapter);
		gv_trail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// The tapped TrailEntity is passed under "trailadapter", together with a
				// "SEND_COMMEND" extra.
				Intent intent = new Intent(context, MyTrailComActivity.class);
				intent.putExtra("trailadapter",(TrailEntity) parent.getItemAtPosition(position));
				intent.putExtra("SEND_COMMEND", "SEND_COMMEND");
				startActivity(intent);
			}
		});
	}

	public void goBack(View v) {
		finish();
	}
}
