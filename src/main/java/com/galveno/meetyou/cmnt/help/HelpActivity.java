/*
 * Shows a pull-to-refresh list of help requests backed by HelpAdapter. onCreate sets up the
 * AutoListView and starts a refresh at once. onRefresh builds entries on a worker thread and posts
 * them to the handler, which runs on the main thread and rewrites the list the adapter reads. That
 * list is one instance shared with the adapter, so it is changed in place and the adapter is then
 * notified. A thrown exception posts UPDATE_DEFULT, which only shows a network warning.
 */
package com.galveno.meetyou.cmnt.help;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.widget.AutoListView;
import com.galveno.meetyou.entity.ProfessEntity;

import java.util.ArrayList;

public class HelpActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	protected static final String TAG = HelpActivity.class.getSimpleName();
	
	protected static final int UPDATE_DEFULT = 1000;

	private AutoListView listView;
	
	private HelpAdapter adapter;

	/**
	 * Passed to HelpAdapter as is; only the handler changes it, on the main thread.
	 */
	ArrayList<ProfessEntity> list = new ArrayList<ProfessEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}

	private void init() {
		setContentView(R.layout.cmnt_help);
		listView = (AutoListView)findViewById(R.id.help_autolv);
		adapter = new HelpAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		
		// Starts the first load without waiting for a pull gesture.
		onRefresh();
	}

	public void goBack(View v){
		this.finish();
	}
	
	/**
	 * Created while the activity is built, so it runs on the main thread, where the list and views
	 * may be touched.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			@SuppressWarnings("unchecked")
			ArrayList<ProfessEntity> result = (ArrayList<ProfessEntity>)msg.obj;
			
			// What 0 replaces the contents and what 1 appends to them. Other values return before
			// result.size() is read, since their messages carry no list.
			switch (msg.what) {
			case 0:
				listView.onRefreshComplete();
				list.clear();
				list.addAll(result);
				
				break;
			case 1:
				listView.onLoadComplete();
				list.addAll(result);
				
				break;
			case UPDATE_DEFULT:
				Toast.makeText(HelpActivity.this, getString(R.string.warning_internet), Toast.LENGTH_SHORT).show();
				return ;
			default:
				return ;
			} 
			listView.setResultSize(result.size());
			adapter.notifyDataSetChanged();	
		}
	};
	
	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<ProfessEntity> result = new ArrayList<ProfessEntity>();
				
				try {
					Thread.sleep(500);
					String [] ids = {
							"1000000001",
							"1000000002",
							"100000003",
							"1000000004"
					};
					String [] contents = {
							"好望角快递到啦，求帮带",
							"11月22号是我的生日。。。",
							"有要去鼓浪屿的吗？求。。",
							"外卖到了==不想下楼。。"
					};

					// Both arrays are read by the same index, so they need the same length; four
					// pairs give four entries.
					for(int i = 0; i < ids.length;i++){
						ProfessEntity pEntity = new ProfessEntity();
						pEntity.getPublisher().setId(ids[i]);
						
						pEntity.setContent(contents[i]);
						result.add(pEntity);
					}
					
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = UPDATE_DEFULT;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onLoad() {
	}

}
