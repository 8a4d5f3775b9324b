/*
 * Lets the user choose one or more work divisions of an activity and apply to join it. onCreate
 * reads the activity id and publisher from the intent, and a worker thread queries the divisions
 * and hands them to the handler, which lays them out as checkbox rows. Checking boxes fills
 * postIds, and the join button sends one insert per chosen division from a second worker thread.
 * Both threads report back only through handler message codes, and both share one progress dialog
 * that is shown before each thread starts and dismissed when it ends.
 */
package com.galveno.meetyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;

import org.json.JSONObject;

public class JoinActActivity extends Activity implements View.OnClickListener {
	private static final String TAG = JoinActActivity.class.getSimpleName();

	TableLayout tableLayout;

	Button btnJoin;
	CheckBox isSecure;
	CheckBox isHelp;
	ProgressDialog pd;

	/**
	 * Codes the worker threads put in msg.what; the handler switches on them to pick the UI
	 * reaction.
	 */
	private final int LOADFINISH = 1000;
	private final int LOADDEFEATED = 1001;
	private final int ATTENDSUCCESS = 1002;
	private final int ATTENDDEFEATED = 1003;
	private final int ATTENDAGAIN = 1004;

	UserEntity publisher;
	int actId;
	/**
	 * Read once when the activity is constructed, so it holds whatever id MyInfo.me has at that
	 * moment.
	 */
	String userID = MyInfo.me.getId();
	/**
	 * Ids of the currently checked divisions in checking order; the checkbox listener keeps them
	 * unique and attend() reads them on its worker thread.
	 */
	ArrayList<String> postIds = new ArrayList<String>();

	/**
	 * Created during activity construction, so it runs on the main thread and is where the worker
	 * threads' results touch the UI.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADFINISH:
				ArrayList<Post> posts = (ArrayList<Post>) msg.obj;
				// Two divisions per table row.
				setTable(posts, 2);
				break;
			case LOADDEFEATED:
				Toast.makeText(JoinActActivity.this,
						getString(R.string.warning_internet), Toast.LENGTH_SHORT)
						.show();
				break;
			case ATTENDSUCCESS:
				Toast.makeText(JoinActActivity.this, "申请成功", Toast.LENGTH_SHORT)
						.show();
				// A successful application closes this screen.
				finish();
				break;
			case ATTENDAGAIN:
				Toast.makeText(JoinActActivity.this, "你已参加了该活动，无须重复参与",
						Toast.LENGTH_SHORT).show();
				break;
			case ATTENDDEFEATED:
				Toast.makeText(JoinActActivity.this, "申请失败，请检查网络是否正常！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_join_act);
		tableLayout = (TableLayout) findViewById(R.id.join_act_tabPost);
		btnJoin = (Button) findViewById(R.id.join_act_btnJoin);
		btnJoin.setOnClickListener(this);
		isSecure = (CheckBox) findViewById(R.id.join_act_ckbSecure);
		isHelp = (CheckBox) findViewById(R.id.join_act_ckbHelp);

		initDate();
	}

	private void initDate() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must supply extras "id" and "publisher"; attend() later compares the
		// publisher's id with the current user.
		actId = bundle.getInt("id");
		publisher = (UserEntity) bundle.getSerializable("publisher");
		loadDate();
	}

	private void loadDate() {
		showDiag("请稍等...", "加载中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				DataClass dataClass = new DataClass();
				try {
					JSONObject object = new JSONObject();
					// The division query takes a JSON object whose key "0" holds the activity id
					// as a string.
					object.put("0", actId + "");
					DataSet dSet = dataClass.GetSelectResult(new Object[] {
							CmdConstant.SELECT_FROM_MY_WORKDIV, object.toString() });
					ArrayList<Post> result = new ArrayList<>();
					// Each row becomes one Post; with no rows the list is empty, LOADFINISH is
					// still sent and the table stays blank.
					while (dSet.next()) {
						Post p = new Post();
						p.setId(dSet.getString("workDiv_id"));
						p.setValue(dSet.getString("workDiv_name"));
						result.add(p);
					}

					msg.what = LOADFINISH;
					msg.obj = result;
					handler.sendMessage(msg);
					Log.i(TAG, "获取活动岗位设置成功！");
				} catch (Exception e) {
					msg.what = LOADDEFEATED;
					handler.sendMessage(msg);
					Log.i(TAG, "获取活动详情失败！");
					e.printStackTrace();
				} finally {
					// Dismisses the dialog on both the success and failure paths.
					missDiog();
				}
			}
		}).start();

	}

	/**
	 * Splits posts into rows of col items, e.g. 5 posts with col 2 gives i = 0, 2, 4 and rows
	 * [0,1], [2,3], [4]; the inner bound check drops j = 5 from the last row.
	 */
	private void setTable(ArrayList<Post> posts, int col) {
		// 每行放 col 个分工
		for (int i = 0; i < posts.size(); i += col) {
			ArrayList<Post> p = new ArrayList<>();
			for (int j = i; j < (i + col); j++) {
				if (j < posts.size()) {
					p.add(posts.get(j));
				}
			}
			addRow(p);
		}
	}

	private void addRow(ArrayList<Post> posts) {
		TableRow tableRow = new TableRow(this);
		for (Post post : posts) {
			addCol(tableRow, post);
		}
		tableLayout.addView(tableRow);
	}

	private void addCol(TableRow tableRow, final Post p) {
		CheckBox cBox = new CheckBox(this);
		cBox.setText(p.getValue());
		// Checking adds the division id unless it is already present, and unchecking removes it,
		// so postIds mirrors the visible checkboxes.
		cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					postIds.remove(p.getId());
				} else {
					if (!postIds.contains(p.getId()))
						postIds.add(p.getId());
				}
			}
		});
		tableRow.addView(cBox);
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// At least one division must be checked before anything is sent.
		if (postIds.size() < 1) {
			Toast.makeText(this, "您还没有选择希望参与的分工", Toast.LENGTH_SHORT).show();
		} else {
			attend();
		}
	}

	private void attend() {
		// The publisher cannot apply to their own activity; no thread is started in that case.
		if (publisher.getId().equals(userID)) {
			Toast.makeText(this, "该活动是由您创建", Toast.LENGTH_SHORT).show();
		} else {
			showDiag("请稍等...", "操作中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					DataClass dataClass = new DataClass();
					try {
						// Looks for an existing application by activity id and user id; if one
						// exists nothing is inserted and ATTENDAGAIN is sent.
						if (!dataClass.GetExist(new Object[] {
								CmdConstant.SELECT_ISEXTIS_FROM_MYACTAPP,
								ToArgsString
										.toString(new Object[] { actId, userID }) })) {
							Log.i(TAG, "不存在");
							// One insert per chosen division; if an insert throws, the ones
							// already done stay and ATTENDDEFEATED is sent.
							for (String postId : postIds) {
								String args = ToArgsString.toString(new Object[] {
										actId + "",
										userID,
										postId
										});
								
								dataClass.ExecuteNonQuery(new Object[] {
										CmdConstant.INSERT_INTO_MY_ACTAPP,
										args });
							}
							msg.what = ATTENDSUCCESS;
							handler.sendMessage(msg);
						} else {
							msg.what = ATTENDAGAIN;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						msg.what = ATTENDDEFEATED;
						handler.sendMessage(msg);
						Log.i(TAG, "申请参加活动失败");
						e.printStackTrace();
					} finally {
						missDiog();
					}
				}
			}).start();
		}
	}

	/**
	 * Keeps a single dialog: the first call creates it and later calls only retitle and reshow it.
	 */
	private void showDiag(String title, String msg) {
		if (pd == null) {
			pd = ProgressDialog.show(this, title, msg);
		} else {
			pd.setTitle(title);
			pd.setMessage(msg);
			pd.show();
		}
	}

	private void missDiog() {
		if (pd != null) {
			pd.dismiss();
		}
	}

}
