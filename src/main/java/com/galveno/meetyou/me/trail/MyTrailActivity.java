/*
 * Shows the current user's trails in a list with pull-to-refresh and load-more. Refresh and
 * load-more both go through loadData, which runs the query on a new thread, builds one TrailEntity
 * per row and posts the batch to handler. The handler, running on the main thread, replaces or
 * extends the list shared with the adapter and tells the list widget the load is done. nextID,
 * rewritten for every row read, carries the last trail id into the next load-more query. Tapping a
 * row opens its detail, and the add icon opens TrailAddActivity.
 */
package com.galveno.meetyou.me.trail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.widget.AutoListViewLess;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;

public class MyTrailActivity extends Activity implements AutoListViewLess.OnRefreshListener, AutoListViewLess.OnLoadListener{
	
	private static final String TAG = MyTrailActivity.class.getSimpleName();
	
	private ImageView iv_addTrail;
	private TrailAdapter adapter;										//适配器

	/**
	 * The page sizes for refresh and load are set just before the completion call, and
	 * DEFAULT_SIZE is restored after each successful batch.
	 */
	private final int REFRESH_SIZE = 6;
	private final int LOAD_SIZE = 5;
	private final int DEFAULT_SIZE = 5;
	/**
	 * Message code for a failed query, chosen to differ from the load types 0 and 1.
	 */
	private final int LOADDEFILED = 101;   //加载失败

	private AutoListViewLess lstv;                                  //自定义下拉刷新控件
	/**
	 * The same list object is handed to the adapter, and only handler changes it.
	 */
	private ArrayList<TrailEntity> list = new ArrayList<TrailEntity>();
	Context ctx;
	
	/**
	 * Empty until a batch has been read; afterwards it holds the id of the last row of the latest
	 * batch.
	 */
	private String nextID = "";             //要加载的下一条动态的id
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("creat", "create activity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_trail_list);
		lstv = (AutoListViewLess) findViewById(R.id.alv_trail);
		iv_addTrail = (ImageView) findViewById(R.id.iv_addTrail);
		adapter = new TrailAdapter(MyTrailActivity.this, list);  //为listView设置adapter
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new ALVItemCilckListener());
		ctx = this;
		
		//为添加动态ImageView设置单击规则
		iv_addTrail.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ctx, TrailAddActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
				    startActivity(intent);
				}
			}
		);
		// The first load goes through the refresh path, so the list is filled by replacement.
		loadData(0);
		Log.i("create", "create compelete");
	}

	/**
	 * @see 从数据库中查询最新动态
     * 从数据库中拉取最新或更多动态列表
     * 放入ArrayList中,通过handler发送
     * what：加载类型的整形标记 0为刷新 1为加载
     */
    private void loadData(final int what) {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                // Obtained before the query so that both the success path and the catch path send
                // this same message.
                Message msg = handler.obtainMessage();
                DataClass dataClass = new DataClass();
                ArrayList<TrailEntity> result = new ArrayList<TrailEntity>();
                try {
                	DataSet dSet = null;
                    // Only 0 and 1 are passed in. Any other value would leave dSet null, make
                    // dSet.next() throw, and be reported through the catch block.
                    switch (what)
                    {
                        case 0:
                        	// Refresh query: the user id is passed twice as arguments.
                        	dSet = dataClass.GetSelectResult(new Object[] {CmdConstant.SQL_SELECT_TRAIL, ToArgsString.toString(new String[]{MyInfo.me.getId(), MyInfo.me.getId()})});
                        	break;
                        case 1:
                        	// Load-more query: nextID sits between two copies of the user id. For
                        	// example, if the previous batch ended with trail 42, nextID is "42".
                        	dSet = dataClass.GetSelectResult(new Object[] {CmdConstant.SQL_SELECT_TRAILNEXT, ToArgsString.toString(new String[]{MyInfo.me.getId(), nextID, MyInfo.me.getId() })});
                            break;
                    }
                        while (dSet.next()) {
                            TrailEntity trailEntity = new TrailEntity();
                            ActEntity actEntity = new ActEntity();
                            UserEntity publisher = new UserEntity();
                            publisher.setId(dSet.getString("user_id"));
                            publisher.setNickname(dSet.getString("user_nickname"));
                            actEntity.setId(dSet.getInt("act_id"));
                            actEntity.setTitle(dSet.getString("act_title"));
                            actEntity.setContent(dSet.getString("act_content"));
                            trailEntity.setId(dSet.getInt("trail_id"));
                            // Overwritten on every row, so after the loop it is the last row's id.
                            nextID = Integer.toString(trailEntity.getId());
                            trailEntity.setPublisher(publisher);
                            trailEntity.setTime(dSet.getString("trail_time"));
                            trailEntity.setAct(actEntity);
                            trailEntity.setLocation(dSet.getString("trail_location"));
                            trailEntity.setContent(dSet.getString("trail_content"));
                            trailEntity.setVisSta(dSet.getString("trail_visSta_id"));
                            Log.i("trail", "set praise num");
                            trailEntity.setPraiseNum(dSet.getInt("praiseNum"));
                            trailEntity.setPokeNum(dSet.getInt("pokeNum"));
                            trailEntity.setCommentNum(dSet.getInt("comNum"));
                            trailEntity.setMyPraise(dSet.getInt("myPraise"));
                            Log.i("trail", "set praise num compelete");
                            if(trailEntity.getPhoto() != null)
                            	Log.d("trail", "not null");
                            else
                            	Log.d("trail", "null");
                            result.add(trailEntity);
                        }
                        // Echoing the load type lets handler choose between replacing and
                        // appending.
                        msg.what = what;
                        msg.obj = result;
                        handler.sendMessage(msg);
                        Log.i(TAG, "从数据库拉取活动列表成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = LOADDEFILED;
                    msg.arg1 = what;                              // 失败的加载类型，handler据此结束列表的刷新或加载
                    handler.sendMessage(msg);
                    Log.i(TAG, "从数据库拉取活动列表失败");
                }
            }
        }).start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // On a failure message obj is not set, so this is null; that case returns before
            // result is used.
            ArrayList<TrailEntity> result = (ArrayList<TrailEntity>) msg.obj;
            switch (msg.what) {
                // Refresh: the new batch replaces the whole list.
                case 0:
                    lstv.setPageSize(REFRESH_SIZE);
                    lstv.onRefreshComplete();
                    list.clear();
                    list.addAll(result);
                    break;
                // Load-more: the batch is appended. For example, 5 shown plus 3 fetched gives 8
                // rows, while setResultSize below receives 3.
                case 1:
                    lstv.setPageSize(LOAD_SIZE);
                    lstv.onLoadComplete();
                    list.addAll(result);
                    break;
                case LOADDEFILED:                                 //获取服务器数据失败
                	Toast.makeText(ctx, getString(R.string.warning_internet), Toast.LENGTH_SHORT).show();
                	// arg1 holds the failed load type, so the matching refresh or load state is
                	// ended.
                	if (msg.arg1 == 0)
                		lstv.onRefreshComplete();
                	else
                		lstv.onLoadComplete();
                return;                                           //直接退出，不进入下一步
            }
            // Receives the size of this batch, not the total length of the list.
            lstv.setResultSize(result.size());               //设置数据列表ListView中结果size
            adapter.notifyDataSetChanged();                 //通知活动列表适配器数据已改变
            lstv.setPageSize(DEFAULT_SIZE);
        }
    };

	/**
	 * 
	 * @param v
	 * @see 返回按钮onClick事件
	 */
	public void goBack(View v) {
		this.finish();
	}
	
	/**
     * 内部类 ALV自定义控件内部点击子项监听器
     */
    class ALVItemCilckListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent intent = new Intent(ctx, TrailDetailActivity.class);
            // putExtra accepts this only because TrailEntity is Serializable or Parcelable; the
            // detail screen receives it under the key "trailEntity".
            intent.putExtra("trailEntity", (TrailEntity)parent.getItemAtPosition(position));
            startActivity(intent);
        }
    }

    /**
     * Called by AutoListViewLess for load-more; the query continues after nextID.
     */
    public void onLoad() {
        loadData(1);          //加载更多
    }

    /**
     * Called by AutoListViewLess on pull-down; the query starts again from the latest trails.
     */
    public void onRefresh() {
        loadData(0);        //加载最新
    }
}
