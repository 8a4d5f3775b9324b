/*
 * Shows one activity's header and a pull-to-refresh, pull-to-load list of trails that belong to
 * it. onCreate reads the TrailEntity from the intent and binds the header views. A background
 * thread then re-reads the activity row and its participant count, while loadData fetches the
 * first page of trails on another thread. Worker threads never touch views: they post Messages to
 * handler, which is created with the activity object and updates the shared list, the adapter, the
 * list widget and the header. nextID is shared between loads as the paging cursor.
 */
package com.galveno.meetyou.me.trail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.widget.AutoListViewLess;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;

/**
 * Pull-down calls onRefresh, which runs loadData(0); pull-up calls onLoad, which runs loadData(1).
 */
public class TrailDetailActivity extends Activity implements
		AutoListViewLess.OnRefreshListener, AutoListViewLess.OnLoadListener {

	// 宏，标签
	private final static String TAG=TrailDetailActivity.class.getSimpleName();
	// 默认刷新加载资源个数
	private final int REFRESH_SIZE = 5;
	/**
	 * Each handler branch sets its own page size on the list before completing and afterwards
	 * resets it to DEFAULT_SIZE.
	 */
	private final int LOAD_SIZE = 5;
	private final int ONE_SIZE = 1;
	private final int DEFAULT_SIZE = 5;
	
	// 一些常量
	private final int LOADDEFILED = 101;
	/**
	 * Handler code for ADDONE puts msg.obj, a single TrailEntity, at the head of the list.
	 */
	private final int ADDONE = 103;
	private final int SET_ACT = 102;
	/**
	 * For SET_TRAIL_PIC, arg1 carries the row index and obj carries the TrailAdapter that owns the
	 * row.
	 */
	private final int SET_TRAIL_PIC=104;
	// 启动标志常量
	public final static String SHOW_ONLY = "SHOW_ONLY";

	// 内部类
	 class ActView {
		/**
		 * Header widgets for the activity, looked up once in getView and written by setActView.
		 */
		TextView tv_title;
		TextView tv_publish;
		TextView tv_content;
		TextView tv_location;
		TextView tv_time;
		TextView tv_num;
		ImageView iv_typePic;
	}

	// 变量声明
	private ArrayList<TrailEntity> list = new ArrayList<TrailEntity>();
	private AutoListViewLess lstv;

	TrailEntity trailEntity;
	/**
	 * True when the intent carries a SHOW_ONLY extra; the extra's value is not checked.
	 */
	Boolean isShowOnly;
	Context ctx;
	/**
	 * Trail id of the last row in the most recent batch, sent as the cursor for load-more; it
	 * stays empty until a batch arrives.
	 */
	private String nextID = "";
	private TrailAdapter adapter;
	ActEntity actEntity;
	private ActView actView;

	// 方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("creat", "create activity");
		super.onCreate(savedInstanceState);
		InitView();
	}

	private void InitView() {
		// 获取intent
		Log.i(TAG,"GET INTEN");
		ctx = this;
		isShowOnly = false;
		Intent intent = getIntent();
		// The extra must be present and hold an activity, because getAct() is called on it right
		// away and would fail on null.
		trailEntity = (TrailEntity) intent.getSerializableExtra("trailEntity");
		if (intent.hasExtra(SHOW_ONLY)) {
			isShowOnly = true;
		}
		// 获取相关活动
		actEntity = trailEntity.getAct();
		actView = new ActView();
		Log.i(TAG,"GET INTENT SUCCESS");
		// 设置content
		setContentView(R.layout.info_trail_list_detail);
		getView();
		setView();
		Log.i(TAG,"SET VIEW COMPELETE");
	}

	/**
	 * 获取view
	 */
	private void getView() {
		Log.i(TAG, "GET VIEW");
		lstv = (AutoListViewLess) findViewById(R.id.alv_traildetail);
		// 初始化activity
		actView.tv_title = (TextView) findViewById(R.id.act_item_title);
		actView.tv_publish = (TextView) findViewById(R.id.act_item_publisher);
		actView.tv_content = (TextView) findViewById(R.id.tv_act_content);
		actView.tv_location = (TextView) findViewById(R.id.tv_act_location);
		actView.tv_time = (TextView) findViewById(R.id.tv_act_time);
		actView.tv_num = (TextView) findViewById(R.id.act_item_attend);
		actView.iv_typePic = (ImageView) findViewById(R.id.act_item_pic);
		Log.i(TAG, "SET VIEW");

	}

	private void setView() {
		Log.i(TAG, "SET VIEW");

		Log.i(TAG, "SET ADAPTER");
		// 设置相关adapter
		adapter = new TrailAdapter(this, list);
		Log.i(TAG, "SET auto listview");
		// 追加list
		if(adapter==null){
			Log.i(TAG, "NULL");
		}else{
			Log.i(TAG,new StringBuilder().append(adapter.getCount()).toString());
		}
		// The adapter wraps the same list object that the handler clears and appends to, so
		// notifyDataSetChanged shows those edits.
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		
		lstv.setPageSize(DEFAULT_SIZE);
		// Fills the header from the intent's data first; the SET_ACT message repaints it later
		// with the re-read row.
		setActView();
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataClass dataClass = new DataClass();
				// 加载相关数据
				try {
					// Loads the activity row by id and reads the first row. Any exception here
					// sends LOADDEFILED with obj left null, so the handler shows the toast but
					// completes neither list gesture.
					DataSet dSet = dataClass.GetSelectResult(new Object[] {
							CmdConstant.SQL_SELECT_ACT,
							ToArgsString.toString(new Object[] { actEntity.getId() }) });
					dSet.next();
					actEntity.setId(dSet.getInt("act_id"));
					actEntity.setTitle(dSet.getString("act_title"));
					actEntity.setType(dSet.getString("label_name"));
					// The publisher's id field receives the nickname, and setActView shows getId()
					// as the publisher text.
					actEntity.getPublisher().setId(
							dSet.getString("user_nickname"));
					actEntity.setLocation(dSet.getString("act_location"));
					actEntity.setStartTime(dSet.getString("act_startTime"));
					actEntity.setEndTime(dSet.getString("act_endTime"));
					actEntity.setMinNum(dSet.getInt("act_minNum"));
					actEntity.setMaxNum(dSet.getInt("act_maxNum"));
					actEntity.setContent(dSet.getString("act_content"));
					actEntity.setStatus(dSet.getString("act_actSta"));
					// 获取活动参与人数
					Message msg = new Message();
					// The participant count comes back as a String and travels in msg.obj to the
					// SET_ACT branch, which puts it in tv_num.
					String num = (String) dataClass.ExecuteScalar(new Object[] {
							CmdConstant.SQL_SELECT_ACTNUM,
							ToArgsString.toString(new Object[] { actEntity.getId() }),
							String.class.getName() });
					msg.obj = num;
					msg.what = SET_ACT;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = LOADDEFILED;
					handler.sendMessage(msg);
				}
			}

		}).start();
		Log.i(TAG, "LOAD_DATA");
		// Runs alongside the activity thread above, so the SET_ACT and first-page messages can
		// arrive in either order.
		loadData(0);

		Log.i("create", "create compelete");

	}

	public void share(View v){
		showShare();
	}
	
	/**
	 * Share title and text come from actEntity, so they reflect the re-read data once SET_ACT has
	 * run.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.clover, getString(R.string.app_name));
		// title标题
		oks.setTitle(actEntity.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://share-site.example/");
		// text是分享文本
		oks.setText("#悦见#"+actEntity.getContent());
		
		oks.setUrl("http://share-site.example/");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://share-site.example/");
		
		// 启动分享GUI
		oks.show(this);
		}
	
	private void setActView() {

		actView.tv_title.setText(actEntity.getTitle());
		actView.tv_publish.setText(actEntity.getPublisher().getId());
		actView.tv_content.setText(actEntity.getContent());
		actView.tv_location.setText(actEntity.getLocation());
		// Start and end are joined with a hyphen, e.g. "9:00" and "11:00" become "9:00-11:00".
		actView.tv_time.setText(new StringBuilder()
				.append(actEntity.getStartTime()).append("-")
				.append(actEntity.getEndTime()).toString());
		Log.i(TAG, "SET PIC");
		SetTypePic(actEntity.getType(), actView.iv_typePic);
		Log.i(TAG, "SET PIC COMPELETE");
	}
	
	/**
	 * what selects the query: 0 refetches the first page and 1 fetches the rows after nextID. The
	 * reply's what echoes this value, so it matches handler cases 0 and 1. Any other value leaves
	 * dSet null, and dSet.next() then throws, which reports LOADDEFILED.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// One pooled message serves both outcomes; only one of the two sends happens.
				Message msg = handler.obtainMessage();
				DataClass dataClass = new DataClass();
				DataSet dSet = null;
				ArrayList<TrailEntity> result = new ArrayList<TrailEntity>();
				TrailEntity trailEntity;
				try {
					switch (what) {
					case 0:
						// 刷新数据
						dSet = dataClass
								.GetSelectResult(new Object[] {
										CmdConstant.DETAIL_SQL_SELECT_TRAIL,
										ToArgsString.toString(new Object[] { TrailDetailActivity.this.trailEntity.getAct().getId(),MyInfo.me.getId() }) });
						break;
					case 1:
						dSet = dataClass
								.GetSelectResult(new Object[] {
										CmdConstant.DETAIL_SQL_SELECT_TRAILNEXT,
										ToArgsString.toString(new Object[] { TrailDetailActivity.this.trailEntity.getAct().getId(),nextID,MyInfo.me.getId() })});
						break;
					default:
						break;
					}
					Log.i("act id", new StringBuilder()
							.append(TrailDetailActivity.this.trailEntity.getAct()
									.getId()).toString());

					while (dSet.next()) {
						Log.i("load data", "next");

						trailEntity = new TrailEntity();
						ActEntity actEntity = new ActEntity();
						UserEntity publisher = new UserEntity();
						publisher.setId(dSet.getString("user_id"));
						publisher.setNickname(dSet.getString("user_nickname"));
						actEntity.setId(dSet.getInt("act_id"));
						actEntity.setTitle(dSet.getString("act_title"));
						actEntity.setContent(dSet.getString("act_content"));
						trailEntity.setId(dSet.getInt("trail_id"));
						// Overwritten on each row, so after the loop it holds the last row's id.
						// An empty batch keeps the previous cursor.
						nextID = Integer.toString(trailEntity.getId());
						trailEntity.setPublisher(publisher);
						trailEntity.setTime(dSet.getString("trail_time"));
						trailEntity.setAct(actEntity);
						trailEntity.setLocation(dSet.getString("trail_location"));
						trailEntity.setContent(dSet.getString("trail_content"));
						trailEntity.setVisSta(dSet.getString("trail_visSta_id"));
						
						Log.i("trail", "set praise num");
						// Praise, poke and comment counts and the user's own praise flag come
						// straight from columns of the same row.
						trailEntity.setPraiseNum(dSet.getInt("praiseNum"));
						trailEntity.setPokeNum(dSet.getInt("pokeNum"));
						trailEntity.setCommentNum(dSet.getInt("comNum"));
						trailEntity.setMyPraise(dSet.getInt("myPraise"));
						Log.i("trail", "set praise num compelete");
						if (trailEntity.getPhoto() != null)
							Log.d("trail", "not null");
						else
							Log.d("trail", "null");
						result.add(trailEntity);

					}
					msg.what = what;
					msg.obj = result;

					handler.sendMessage(msg);

					Log.i(TAG, "从数据库拉取活动列表成功");
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = LOADDEFILED;
					msg.obj = what; // 失败的加载类型(0刷新 1加载)，活动信息失败时obj为null
					handler.sendMessage(msg);
					Log.i(TAG, "从数据库拉取活动列表失败");
				}
			}
		}).start();
	}

	/**
	 * 返回键
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}

	/**
	 * 上拉加载事件监听
	 */
	@Override
	public void onLoad() {
		loadData(1);
	}

	/**
	 * 下拉刷新事件监听
	 */
	@Override
	public void onRefresh() {
		loadData(0);
	}
	/**
	 * Handler
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler; worker threads reach the UI only
			// through these branches.
			switch (msg.what) {
			case 0:
				// Refresh completes under REFRESH_SIZE and reports the batch size. E.g. 3 rows
				// arriving sets a result size of 3 before the page size returns to 5.
				lstv.setPageSize(REFRESH_SIZE);
				lstv.onRefreshComplete();
				// Refresh replaces the list, while load (case 1) appends to it.
				list.clear();
				list.addAll((ArrayList<TrailEntity>) msg.obj);
				lstv.setResultSize(((ArrayList<TrailEntity>) msg.obj).size());
				adapter.notifyDataSetChanged();
				lstv.setPageSize(DEFAULT_SIZE);
				break;
			case 1:
				lstv.setPageSize(LOAD_SIZE);
				lstv.onLoadComplete();
				list.addAll((ArrayList<TrailEntity>) msg.obj);
				lstv.setResultSize(((ArrayList<TrailEntity>) msg.obj).size());
				adapter.notifyDataSetChanged();
				lstv.setPageSize(DEFAULT_SIZE);
				break;
			case LOADDEFILED:
				Toast.makeText(
						ctx,
						getString(R.string.warning_internet),
						Toast.LENGTH_SHORT).show();
				// obj 0 ends a refresh and 1 ends a load. A null obj comes from the header thread
				// and ends neither.
				if (Integer.valueOf(0).equals(msg.obj))
					lstv.onRefreshComplete();
				else if (msg.obj != null)
					lstv.onLoadComplete();
				break;
			case SET_ACT:
				actView.tv_num.setText((String) msg.obj);
				setActView();
				break;
			case ADDONE:
				lstv.setPageSize(ONE_SIZE);
				lstv.onLoadComplete();
				// The single trail goes to position 0, and the result size reports one row.
				list.add(0, (TrailEntity) msg.obj);
				lstv.setResultSize(ONE_SIZE);
				adapter.notifyDataSetChanged();
				lstv.setPageSize(DEFAULT_SIZE);
				break;
			case SET_TRAIL_PIC:
				Log.i("trail detail activity","handelr set trail photo");
				int index=msg.arg1;
				TrailAdapter ta=(TrailAdapter)msg.obj;
				// Asks the adapter for the row's view with no convertView, then sets that view's
				// picture from the bitmap stored on the device under the trail's id.
				View v=ta.getView(index, null, null);
				int id=ta.coll.get(index).getId();
				ImageView iv=(ImageView) v.findViewById(R.id.iv_trail_pic);
				Bitmap trailBmp=BitmapOperate.getTrailBmpFromSD(ctx,id);
				iv.setImageBitmap(trailBmp);
				Log.i("trail detail activity","handelr set trail photo compelete");
			default:
				break;
			}

		}

	};

	/**
	 * 根据标签设置相应标签图片
	 * 
	 * @param type
	 *            标签内容
	 * @param iView
	 *            ImageView
	 */
	private void SetTypePic(String type, ImageView iView) {
		// A null label or view leaves the image unchanged.
		if (iView == null || type == null)
			return;
		// Each known label maps to its own drawable; "其他" and any unknown label both get type_els.
		switch (type) {
		case "学习":
			iView.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.type_learn));
			break;
		case "唱K":
			iView.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.type_sing));
			break;
		case "电影":
			iView.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.type_movie));
			break;
		case "美食":
			iView.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.type_food));
			break;
		case "购物":
			iView.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.type_shopping));
			break;
		case "娱乐":
			iView.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.type_fun));
			break;
		case "其他":
			iView.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.type_els));
			break;
		default:
			iView.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.type_els));
			break;
		}

	}
	/**
	 * 内部类
	 */
	class ALVItemCilckListener implements AdapterView.OnItemClickListener {
		/**
		 * Item clicks perform no action.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
	}

}
