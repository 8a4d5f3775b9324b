/*
 * Lists the activities currently in progress and, on a tap, opens either the member map or route
 * guidance for the chosen one. onCreate calls initData, which reads the request mode, binds the
 * ListView to an adapter over actList and calls loadAct. loadAct fetches on a worker thread and
 * posts either the list or FAIL to the handler. On the main thread the handler refills actList and
 * refreshes the adapter. The adapter holds the same list object, so actList is changed in place
 * and never reassigned.
 */
package com.galveno.meetyou.me.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.tools.ActManage;

import java.util.ArrayList;

public class ActSelActivity extends Activity {
	/**
	 * Extra key under which the chosen ActEntity goes to the next screen; ShowRoadActivity reads
	 * it back under this same key.
	 */
	public static final String DATA = "ACT_SEL_DATA";
	/**
	 * Key of the extra that picks which screen navigate opens; callers put REQUEST_SHOWROAD or
	 * REQUEST_NAVIGATE under it.
	 */
	public static final String REQUEST = "REQUEST";
	public static final int REQUEST_SHOWROAD = 0x001;
	public static final int REQUEST_NAVIGATE = 0x002;
	public static final int RESULT_SHOWROAD = 0x003;
	public static final int RESULT_NAVIGATE = 0x004;

	private final String TAG = ActSelActivity.class.getName();

	Context context;
	ListView alv_act;
	ArrayList<ActEntity> actList;
	ActApater actApater;
	int request;
	
	/**
	 * Handler code for a failed fetch, kept apart from 0, which carries the loaded list.
	 */
	private final int FAIL = 10100;
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handle message");
			switch (msg.what) {
			case 0:
				Log.i(TAG, "refresh");
				ArrayList<ActEntity> list = (ArrayList<ActEntity>) msg.obj;
				// Clearing and refilling keeps the list object the adapter was built with;
				// assigning a new list would leave the adapter showing the old rows.
				actList.clear();
				actList.addAll(list);
				actApater.notifyDataSetChanged();
				Log.i(TAG, "refresh compelete");
				break;
			case FAIL:
				// Shown when loadAct's fetch threw, telling the user the network connection
				// failed.
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_control_select_act);
		initData();

	}

	private void initData() {
		context = this;
		Intent intent = getIntent();
		// A missing REQUEST extra gives REQUEST_SHOWROAD, so a tap then opens the member map.
		request = intent.getIntExtra(REQUEST, REQUEST_SHOWROAD);
		getView();
		actList = new ArrayList<>();
		actApater = new ActApater(context, actList);
		// The adapter is attached before loadAct starts, so the handler's notifyDataSetChanged
		// always has an adapter to refresh.
		alv_act.setAdapter(actApater);
		loadAct();

	}

	private void getView() {
		Log.i(TAG, "get view");
		alv_act = (ListView) findViewById(R.id.alv_act);
		alv_act.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter, so the position indexes straight into actList.
				ActEntity actEntity = (ActEntity) parent.getAdapter().getItem(
						position);
				navigate(actEntity);
			}

		});
		Log.i(TAG, "get view compelete");
	}

	private void navigate(ActEntity actEntity) {
		// Any request value other than the two constants falls to default, and the tap does
		// nothing.
		switch (request) {
		case REQUEST_SHOWROAD:
			Intent intentShow = new Intent(ActSelActivity.this,ShowRoadActivity.class);
			intentShow.putExtra(DATA, actEntity);
			startActivity(intentShow);
			break;
		case REQUEST_NAVIGATE:
			Intent intentNavi = new Intent(ActSelActivity.this,RouteGuide.class);
			intentNavi.putExtra(DATA, actEntity);
			startActivity(intentNavi);
			break;
		default:
			break;
		}
	}

	private void loadAct() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Log.i(TAG, "load act");
				try {
					ActManage actManage = ActManage.getManage();
					// Any exception here, from getActing or from the cast of its result, sends
					// FAIL instead of the list.
					ArrayList<ActEntity> actEntities = (ArrayList<ActEntity>) actManage
							.getActing();

					Message msg = new Message();
					msg.what = 0;
					msg.obj = actEntities;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Draws each ActEntity as a plain TextView with its title, reading actList by reference.
	 */
	class ActApater extends BaseAdapter {
		Context context;
		ArrayList<ActEntity> coll;

		public ActApater(Context ctx, ArrayList<ActEntity> actEntities) {
			coll = actEntities;
			context = ctx;
		}

		public int getCount() {
			return coll.size();
		}

		public Object getItem(int position) {
			return coll.get(position);
		}

		/**
		 * A row's id is just its position.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TextView text = null;
			// A recycled row keeps its size and padding and only gets new text; both are set once,
			// when the TextView is created.
			if (convertView == null) {
				text = new TextView(context);
				text.setTextSize(24);
				text.setPadding(0, 30, 0, 30);
			} else {
				text = (TextView) convertView;
			}
			text.setText(coll.get(position).getTitle());
			return text;
		}
	}
}
