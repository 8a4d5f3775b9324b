/*
 * Lets the user sort interest labels between two grids. The top grid holds the user's own labels,
 * read from the user_hobby preferences under the current id as one comma-joined string. The bottom
 * grid holds the remaining labels, fetched on a worker thread. A tap moves a label to the other
 * grid through MoveListener, and OK joins the user's list with commas and stores it under the same
 * key. Each adapter wraps its list directly, so every list change is followed by
 * notifyDataSetChanged.
 */
package com.galveno.meetyou.me;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.LabelEntity;
import com.galveno.meetyou.tools.LabManage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 兴趣标签：点一个标签在“我的”和“其他”之间移动，确定后保存在本机
 */
public class MyHobbyActivity extends Activity {
	private static final String SHAREDPREFERENCES_NAME = "user_hobby";
	GridView userGridView, otherGridView;
	Button btn_hobbyOK;
	ArrayList<String> userList = new ArrayList<String>();
	ArrayList<String> otherList = new ArrayList<String>();
	ArrayAdapter<String> userAdapter, otherAdapter;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_my_hobby);
		userGridView = (GridView) findViewById(R.id.userGridView);
		otherGridView = (GridView) findViewById(R.id.otherGridView);
		btn_hobbyOK = (Button) findViewById(R.id.btn_hobbyOK);

		preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		String hobbies = preferences.getString(MyInfo.me.getId(), "");
		// An empty string means nothing is saved yet; splitting it would add one blank label.
		if (!hobbies.equals("")) {
			userList.addAll(Arrays.asList(hobbies.split(",")));
		}
		userAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, userList);
		otherAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, otherList);
		userGridView.setAdapter(userAdapter);
		otherGridView.setAdapter(otherAdapter);
		userGridView.setOnItemClickListener(new MoveListener(userList, otherList));
		otherGridView.setOnItemClickListener(new MoveListener(otherList, userList));
		btn_hobbyOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(MyInfo.me.getId(), TextUtils.join(",", userList));
				editor.commit();
				finish();
			}
		});
		loadLabel();
	}

	/**
	 * 标签取回后在主线程填入“其他”
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Labels already in the user's list are not added to the bottom grid as well. A saved
			// name the server no longer returns stays in the top grid.
			for (LabelEntity label : (List<LabelEntity>) msg.obj) {
				if (!userList.contains(label.getName())) {
					otherList.add(label.getName());
				}
			}
			otherAdapter.notifyDataSetChanged();
		}
	};

	private void loadLabel() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// The labels are copied into a new list before posting, so the handler iterates a
				// list of its own.
				msg.obj = new ArrayList<LabelEntity>(LabManage.getManage().getLabel());
				handler.sendMessage(msg);
			}
		}).start();
	}

	class MoveListener implements AdapterView.OnItemClickListener {
		ArrayList<String> from, to;

		public MoveListener(ArrayList<String> from, ArrayList<String> to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// remove(position) returns the tapped label, which is appended at the end of the other
			// list. position indexes from because each adapter shows its list in order.
			to.add(from.remove(position));
			userAdapter.notifyDataSetChanged();
			otherAdapter.notifyDataSetChanged();
		}
	}
}
