/*
 * Shows the profess list, read from the database on a worker thread and handed to the main thread
 * through a Handler. onCreate wires the AutoListView to a ProfessAdapter over the shared list and
 * refreshes at once. onRefresh runs the SELECT_PROFESS_TOP query through DataClass, turns each
 * DataSet row into a ProfessEntity and posts the batch with what 0. The handler then swaps the
 * batch into the list and notifies the adapter. Any exception posts UPDATE_DEFULT instead, which
 * stops the refresh indicator and shows a network warning.
 */
package com.galveno.meetyou.cmnt.profess;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.widget.AutoListView;
import com.galveno.meetyou.entity.ProfessEntity;
import com.galveno.meetyou.tools.CmdConstant;

import java.util.ArrayList;

public class ProfessActivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener {
	protected static final String TAG = ProfessActivity.class.getSimpleName();
	
	private final int UPDATE_DEFULT = 1001;
	
	private AutoListView lstv;
	private ProfessAdapter adapter;
	/**
	 * The same instance the adapter reads, so it is cleared and refilled, never replaced.
	 */
	ArrayList<ProfessEntity> list = new ArrayList<ProfessEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		init();
	}

	private void init() {
		setContentView(R.layout.cmnt_profess);
		adapter = new ProfessAdapter(this, list);
		lstv = (AutoListView)findViewById(R.id.profess_autolv);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		
		onRefresh();
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Null for UPDATE_DEFULT messages; only cases 0 and 1 go on to read its size below.
			@SuppressWarnings("unchecked")
			ArrayList<ProfessEntity> result = (ArrayList<ProfessEntity>)msg.obj;
			
			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				list.clear();
				list.addAll(result);

				break;
			case 1:
				lstv.onLoadComplete();
				list.addAll(result);
				
				break;
			case UPDATE_DEFULT:
				// Without this the refresh header would stay open after a failed query.
				lstv.onRefreshComplete();
				Toast.makeText(ProfessActivity.this, getString(R.string.warning_internet), Toast.LENGTH_SHORT).show();
				return ;
			default:
				return ;
			}
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
		
	};
	

	@Override
	public void onRefresh() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ArrayList<ProfessEntity> result = new ArrayList<ProfessEntity>();

					DataClass dataClass = new DataClass();
					// query code for the profess list
					Object [] os = new Object[2];
					// Only the first slot is set; the second stays null.
					os[0] = CmdConstant.SELECT_PROFESS_TOP;
					DataSet dSet = dataClass.GetSelectResult(os);
					
					// Builds one entity per row, reading each field by column name.
					while(dSet.next()){
						ProfessEntity pEntity = new ProfessEntity();
						pEntity.setId(dSet.getInt("profess_id"));				//  专栏id
						pEntity.getPublisher().setId(dSet.getString("profess_publisher"));
						
						pEntity.getPublisher().setNickname(dSet.getString("user_nickname"));
						pEntity.setTime(dSet.getString("profess_time"));
						pEntity.setContent(dSet.getString("profess_content"));
						result.add(pEntity);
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

	@Override
	public void onLoad() {
	}

	public void goBack(View v){
		this.finish();
	}
	
}
