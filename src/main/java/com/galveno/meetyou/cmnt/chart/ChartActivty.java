/*
 * Lists top-ranked activities, optionally filtered by a category tab, and opens a detail screen
 * when a row is tapped. A refresh or a tab click queries the database on a background thread, maps
 * each row to an ActEntity, and posts the result to a main-thread Handler. That handler replaces
 * the contents of the list shared with ChartAdapter and notifies it, so the list changes only on
 * the main thread. Loading more ends at once with zero results.
 */
package com.galveno.meetyou.cmnt.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.widget.AutoListView;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.me.trail.TrailDetailActivity;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;

public class ChartActivty extends Activity implements
						AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	
	protected static final String TAG =  ChartActivty.class.getSimpleName();
	private AutoListView lstv;
	private ChartAdapter adapter;
	
	/**
	 * The same instance is handed to the adapter, so it is cleared and refilled rather than
	 * replaced.
	 */
	private ArrayList<ActEntity> list = new ArrayList<ActEntity>();
    Context context;
    Type type;
    /**
     * The tab's text last selected, null until one is; a pull to refresh reloads it.
     */
    String selType;
    
    /**
     * Message code for a failed load; the handler only ends the refresh and shows a network
     * warning.
     */
    private final int UPDATE_DEFULT = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init(){
		setContentView(R.layout.cmnt_chart);
		context  = this;
		type = new Type();
		adapter = new ChartAdapter(this, list);
		// Order matters: getView must find the list view before setView attaches the adapter and
		// listeners, and both must run before onRefresh, because LoadData calls lstv.onRefreshing.
		getView();
		setView();
		// The first load passes null (no tab selected yet), which selects the unfiltered query.
		onRefresh();
	}
	
	private void getView(){
		type.tv_all = (TextView) findViewById(R.id.tv_all);
		type.tv_delicacy = (TextView) findViewById(R.id.tv_delicacy);
		type.tv_entertain =  (TextView) findViewById(R.id.tv_entertain);
		type.tv_study =  (TextView) findViewById(R.id.tv_study);
		type.tv_movie =  (TextView) findViewById(R.id.tv_movie);
		type.tv_shopping =  (TextView) findViewById(R.id.tv_shopping);
		type.tv_ktv =  (TextView) findViewById(R.id.tv_ktv);
		type.tv_other =  (TextView) findViewById(R.id.tv_other);
		lstv = (AutoListView) findViewById(R.id.chart_autolv);
	}
	
	private void setView(){
		type.tv_all.setOnClickListener(new MyOnCLickListenner());
		type.tv_delicacy.setOnClickListener(new MyOnCLickListenner());
		type.tv_entertain.setOnClickListener(new MyOnCLickListenner());
		type.tv_study.setOnClickListener(new MyOnCLickListenner());
		type.tv_movie.setOnClickListener(new MyOnCLickListenner());
		type.tv_shopping.setOnClickListener(new MyOnCLickListenner());
		type.tv_ktv.setOnClickListener(new MyOnCLickListenner());
		type.tv_other.setOnClickListener(new MyOnCLickListenner());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new ALVItemCilckListener());
	}
	
	/**
	 * Paging is not offered: the load finishes at once and reports a result size of zero.
	 */
	@Override
	public void onLoad() {
		lstv.onLoadComplete();
		lstv.setResultSize(0);
	}

	@Override
	public void onRefresh() {
		LoadData(selType);
	}

	/**
	 * Puts the list into its refreshing state, then runs the query on a new thread; each call
	 * starts its own thread, and results are applied in the order their messages reach the
	 * handler.
	 */
	private void LoadData(final String sType){
		lstv.onRefreshing();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ArrayList<ActEntity> result = new ArrayList<ActEntity>();
					DataClass dataClass = new DataClass();
					DataSet dSet ;
					// 根据类型选择的结果
					if(sType !=null && !sType.trim().equals("全部")){
						dSet = dataClass.GetSelectResult(new Object[]{CmdConstant.SELECT_CHART_TOP_BYTYPE, ToArgsString.toString(new Object[]{sType})});
					}else{
						dSet = dataClass.GetSelectResult(new Object[]{CmdConstant.SELECT_CHART_TOP, null});
					}
					
					// Each row becomes one ActEntity; the rank comes back as a string and goes
					// through Float.parseFloat, so a null or non-numeric rank throws and the whole
					// load goes to the failure path.
					while(dSet.next()) {
						ActEntity actEntity =new ActEntity();
						actEntity.setId(dSet.getInt("actCom_act_id"));
						actEntity.setRank(Float.parseFloat(dSet.getString("actCom_rank")));
						actEntity.getPublisher().setId(dSet.getString("act_publisher"));
						actEntity.getPublisher().setNickname(dSet.getString("user_nickname"));
						actEntity.setTitle(dSet.getString("act_title"));
						actEntity.setType(dSet.getString("label_name"));
						actEntity.setStartTime(dSet.getString("act_startTime"));
						actEntity.setLocation(dSet.getString("act_location"));
						actEntity.setAttend(dSet.getInt("act_attend"));
						result.add(actEntity);
					}
					
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = UPDATE_DEFULT;
					handler.sendMessage(msg);
					Log.i(TAG, "从数据库拉取活动列表失败");
				}
			}
		}).start();
	}
	
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For UPDATE_DEFULT, obj is null, which is harmless because that case returns before
			// result is read.
			ArrayList<ActEntity> result = (ArrayList<ActEntity>) msg.obj;
			switch (msg.what) {
			case UPDATE_DEFULT: {
				lstv.onRefreshComplete();
				Toast.makeText(ChartActivty.this, getString(R.string.warning_internet), Toast.LENGTH_SHORT)
					.show();
				return;
			}
			// Code 0 replaces the list's contents, as a refresh does; code 1 appends them instead,
			// as a further page would.
			case 0:
				lstv.onRefreshComplete();
				list.clear();
				list.addAll(result);
				break;
			case 1:
				lstv.onLoadComplete();
				list.addAll(result);
				break;
			default:
				return;
			}
			// Reached only from cases 0 and 1, where result is the posted list.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	};
	

	
	class ALVItemCilckListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions run one ahead of list indices (position 1 is index 0), so with three
			// items only positions 1 to 3 open the detail screen, and position 0 is ignored.
			if(position-1<list.size() && position>=1){
				Intent intent = new Intent(context,TrailDetailActivity.class);
				TrailEntity trailEntity = new TrailEntity();
				ActEntity actEntity = (ActEntity) parent.getItemAtPosition(position);
				trailEntity.setAct(actEntity);
				intent.putExtra("trailEntity", trailEntity);
				intent.putExtra("SHOW_ONLY", "SHOW_ONLY");
				startActivity(intent);
			}
		}
	}
	
	class MyOnCLickListenner implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Every tab is reset to the default color before the clicked one is highlighted, so
			// after a click exactly one tab stands out.
			int highColor = Color.rgb(204, 204, 0);
			TextView tv = (TextView)v;
			type.setDefaultFontColor();
			tv.setTextColor(highColor);
			
			selType = ((TextView)v).getText().toString();
			LoadData(selType);
		}
		
	}
	
	class Type{
		TextView tv_all;
		TextView tv_delicacy;
		TextView tv_entertain;
		TextView tv_study;
		TextView tv_movie;
		TextView tv_shopping;
		TextView tv_ktv;
		TextView tv_other;
		
		public void setDefaultFontColor(){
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
	
	public void goBack(View v){
		finish();
	}

}
