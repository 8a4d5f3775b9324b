/*
 * An activity that lists the people taking part in one activity, whose id comes in the intent's
 * "actId" extra. A worker thread runs two queries: first the publisher rows, labelled with a fixed
 * role text, then the division rows, labelled with their division name. The handler then copies
 * the result into the list the adapter shows. A final message always hides the loading view.
 * Tapping a row opens a chat with that person as the receiver.
 */
package com.galveno.meetyou.me.date;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.chat.ChatActivity;
import com.galveno.meetyou.entity.ChatMgEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ImageBroder;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;

/**
 * 活动报名列表
 * 
 */
@SuppressLint("HandlerLeak")
public class ActAttendListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	ListView ll;
	/**
	 * Read in onCreate; Bundle.getInt gives 0 if the key is absent, and getExtras must not be
	 * null.
	 */
	int actId;
	View loading;
	private final int LOAD_SUCCESS = 0;
	private final int LOAD_FAILED = 1;
	private final int VIEW_GONE = 2;

	/**
	 * Shared with the adapter by reference; the handler refills it in place so the adapter sees
	 * the new entries.
	 */
	ArrayList<UserEntity> list = new ArrayList<UserEntity>();
	AttendListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_attend_list);

		ll = (ListView) findViewById(R.id.act_attend_ll);
		loading = findViewById(R.id.act_attend_loading);

		Intent intent = getIntent();
		actId = intent.getExtras().getInt("actId");

		// The adapter is in place before LoadData starts, so a LOAD_SUCCESS message always finds
		// it.
		adapter = new AttendListAdapter(this, list);
		ll.setAdapter(adapter);

		ll.setOnItemClickListener(this);
		LoadData();
	}

	private void LoadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				loading.setVisibility(View.VISIBLE);
				DataClass dataClass = new DataClass();
				try {
					// Rows gather in a separate list, and the shown list changes only on the
					// handler's thread.
					ArrayList<UserEntity> result = new ArrayList<UserEntity>();
					// actId + "" turns the number into text, e.g. 7 becomes "7", as the single
					// query argument.
					DataSet dSet = dataClass
							.GetSelectResult(new Object[] {
									CmdConstant.SELECT_ACT_PUBLISHER_USER_NICKNAME_FROM_MY_ACT,
									ToArgsString
											.toString(new String[] { actId
													+ "" }) });
					while (dSet.next()) {
						UserEntity entity = new UserEntity();
						entity.setId(dSet.getString("act_publisher"));
						entity.setNickname(dSet.getString("user_nickname"));
						entity.setName("创建人");
						result.add(entity);
					}
					// The second query runs after the first, so publisher entries always come
					// before division entries in the result.
					dSet = dataClass.GetSelectResult(new Object[] {
							CmdConstant.SELECT_ACTDIVMG_FROM_MY_ACTDIVMG,
							ToArgsString.toString(new String[] { actId + "" }) });
					while (dSet.next()) {
						UserEntity entity = new UserEntity();
						entity.setId(dSet.getString("actDivMg_participant"));
						entity.setNickname(dSet.getString("user_nickname"));
						entity.setName(dSet.getString("workDiv_name"));
						result.add(entity);
					}
					Message msg = new Message();
					msg.what = LOAD_SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = LOAD_FAILED;
					handler.sendMessage(msg);
				} finally {
					// Sent after the success or failure message, so the handler hides the loading
					// view last either way.
					Message msg = new Message();
					msg.what = VIEW_GONE;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAILED:
				Toast.makeText(ActAttendListActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				break;
			case LOAD_SUCCESS:
				ArrayList<UserEntity> result = (ArrayList<UserEntity>) msg.obj;
				// Clear and addAll keep the same list object the adapter holds, so one notify is
				// enough.
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
				break;
			case VIEW_GONE:
				loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	public void goBack(View view) {
		finish();
	}
	class AttendListAdapter extends BaseAdapter {

		Context context;
		ArrayList<UserEntity> coll;

		public AttendListAdapter(Context context, ArrayList<UserEntity> list) {
			this.context = context;
			coll = list;
		}

		@Override
		public int getCount() {
			return coll.size();
		}

		@Override
		public Object getItem(int position) {
			return coll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			UserEntity user = coll.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = new LinearLayout(context);
				inflater.inflate(R.layout.act_attend_list_item, layout, true);
				holder.head = (ImageView) layout
						.findViewById(R.id.act_attend_list_item_head);
				holder.nickname = (TextView) layout
						.findViewById(R.id.act_attend_list_item_nickname);
				holder.workdiv = (TextView) layout
						.findViewById(R.id.act_attend_list_item_workdiv);
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row gets the same default head image, whatever the user.
			SetHead(holder.head);
			holder.nickname.setText(user.getNickname());
			holder.workdiv.setText(user.getName());
			return convertView;
		}

		class ViewHolder {
			ImageView head;
			TextView nickname;
			TextView workdiv;
		}

		/**
		 * Decodes the default drawable on each call and crops it to a circle whose size is the
		 * bitmap's width.
		 */
		private void SetHead(ImageView view) {
			// 获取本地默认头像
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.default_headprofile);
			// 获取圆形边框
			view.setImageBitmap(ImageBroder.createCircleImage(bitmap,
					bitmap.getWidth()));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ChatActivity.class);
		Bundle bundle = new Bundle();
		ChatMgEntity cEntity = new ChatMgEntity();
		// The position is used directly as the index into list; only the receiver is set on the
		// message entity passed to the chat screen.
		cEntity.setRecieve(list.get(position));
		bundle.putSerializable("msg", cEntity);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
