/*
 * Shows a pull-to-refresh, load-more list of activities read from the database, filtered by a
 * label chosen in a spinner. onCreateView wires the spinner and the AutoListView, then initData
 * shows the spinner with only the all-categories label, starts loadType to fetch the labels, and
 * starts a refresh. loadData runs each query on a new thread and posts the parsed rows to handler,
 * which on the main thread replaces the list (what 0) or appends to it (what 1), ends the list's
 * refresh or load state, and notifies the adapter. choseType and nextID are shared between those
 * threads and decide which of four queries runs.
 */
package com.galveno.meetyou.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.galveno.meetyou.ActInfoActivity;
import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.adapter.ListViewAdapter;
import com.galveno.meetyou.autolistview.widget.AutoListView;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.LabelEntity;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.LabManage;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;

/**
 * 这个fragment用于加载所有活动列表信息
 */

public class SpaceFragment extends Fragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {
	Context ctx;
	private static final String TAG = SpaceFragment.class.getSimpleName();

	/**
	 * Message codes for handler, kept apart from 0 and 1, which mean refresh and append.
	 */
	final int UPDATETYPE = 1001;
	final int LOADDEFILED = 404;
	/** Find View **/
	private AutoListView lstv; // 列表显示框
	private Spinner spinner;// 分类选择列表
	int simpleSpinnerItemLayout;

	/** Instance And Reference **/
	private ListViewAdapter adapter;

	/**
	 * Backing list of ListViewAdapter; it is changed only inside handler, right before the adapter
	 * is notified.
	 */
	private ArrayList<ActEntity> list = new ArrayList<ActEntity>();
	/**
	 * Spinner entries; index 0 is the all-categories label, added by the constructor and again by
	 * loadType after each clear.
	 */
	ArrayList<LabelEntity> types = new ArrayList<LabelEntity>();

	/**
	 * Name of the chosen label; the value 全部 makes loadData use the unfiltered queries.
	 */
	String choseType = "全部";

	public SpaceFragment() {
		types.add(new LabelEntity(-1, "全部"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.act_fragment_space,
				container, false);

		// 初始化列表选择框
		spinner = (Spinner) rootView.findViewById(R.id.head_Spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing any entry reloads the list from the top with the new label name as the
				// filter.
				choseType = ((LabelEntity) spinner.getItemAtPosition(position))
						.getName();
				Log.i(TAG, "分类选择了:" + choseType);
				onRefresh();
			}

			// 没有选中时的处理
			public void onNothingSelected(AdapterView<?> parent) {
				choseType = "全部";
			}
		});

		lstv = (AutoListView) rootView.findViewById(R.id.meetyou_ll);
		adapter = new ListViewAdapter(getActivity(), list);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new ALVItemCilckListener());
		initData();
		return rootView;
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		simpleSpinnerItemLayout = android.R.layout.simple_spinner_item;
		ctx = getActivity();

		// Posts the spinner update now, while types holds only the default label, so the spinner
		// has an entry before loadType replaces the list.
		Message msg = new Message();
		msg.what = UPDATETYPE;
		handler.sendMessage(msg);

		/** DataLoad **/
		loadType();
		onRefresh();
	}

	/**
	 * 从数据库加载类型
	 */
	private void loadType() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					LabManage labManage = LabManage.getManage();
					// types is rebuilt on this worker thread; the spinner sees the new entries
					// only when handler processes UPDATETYPE.
					types.clear();
					types.add(new LabelEntity(-1, "全部"));
					types.addAll(labManage.getLabel());
					Log.i(TAG, "活动类型数据获取成功" + types.size());
					msg.what = UPDATETYPE;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = LOADDEFILED;
					handler.sendMessage(msg);
					Log.i(TAG, "活动类型数据获取失敗" + e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Paging cursor: the act_id of the last row read by any query, sent as the starting point of
	 * the next append query.
	 */
	private int nextID = 0;

	/*
	 * 加载数据
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				// The message is sent both on success and on any exception, so the list leaves its
				// refreshing or loading state either way.
				Message msg = handler.obtainMessage();
				DataClass dataClass = new DataClass();
				ArrayList<ActEntity> result = new ArrayList<ActEntity>();
				try {
					DataSet dSet = null;
					// 根据不同情况使用不同的查询SQL
					switch (what) {
					// 刷新
					case 0:
						if (choseType.equals("全部")) {
							Log.i(TAG, "全部");
							dSet = dataClass.GetSelectResult(CmdConstant.SELECT_ACTLIST_FROM_MY_ACT, null);

						} else {
							Log.i(TAG, "其他分类");
							String arg = ToArgsString.toString(choseType);
							dSet = dataClass
									.GetSelectResult(CmdConstant.SELECT_ACTLIST_BYTYPE_FROM_MY_ACT, arg);
						}
						break;
					// 追加更多
					case 1:
						if (choseType.equals("全部")) {
							String arg = ToArgsString.toString(nextID + "");
							dSet = dataClass
									.GetSelectResult(CmdConstant.SELECT_ACTLISTNEXT_FROM_MY_ACT, arg);

						} else {
							String arg = ToArgsString.toString(nextID + "",
									choseType);
							dSet = dataClass
									.GetSelectResult(CmdConstant.SELECT_ACTLISTNEXT_BYTYPE_FROM_MY_ACT, arg);

						}
						break;
					}
					// 逐条封装到ActEntity中
					while (dSet.next()) {
						ActEntity aEntity = new ActEntity();
						aEntity.setId(dSet.getInt("act_id"));
						// Overwritten on each row, so after the loop nextID holds the last row's
						// id; rows read in the order 30, 29, 28 leave 28 for the next append.
						nextID = aEntity.getId();
						aEntity.setTitle(dSet.getString("act_title"));
						aEntity.setType(dSet.getString("label_name"));
						aEntity.getPublisher().setNickname(
								dSet.getString("user_nickname"));
						aEntity.setLocation(dSet.getString("act_location"));
						aEntity.setStartTime(dSet.getString("act_startTime"));
						aEntity.setMinNum(dSet.getInt("act_minNum"));
						aEntity.setMaxNum(dSet.getInt("act_maxNum"));
						aEntity.setContent(dSet.getString("act_content"));
						aEntity.getPublisher().setId(
								dSet.getString("act_publisher"));
						aEntity.setAttend(dSet.getInt("act_attend"));

						result.add(aEntity);
					}
					msg.what = what;
					msg.obj = result;
					handler.sendMessage(msg);
					Log.i(TAG, "从数据库拉取活动列表成功");
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = LOADDEFILED;
					msg.arg1 = what;		// 失败的是刷新(0)还是追加(1)，handler据此结束列表的状态
					handler.sendMessage(msg);
					Log.i(TAG, "从数据库拉取活动列表失败");
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// msg.obj is null for UPDATETYPE and LOADDEFILED, which is why those cases return
			// before result is used below.
			ArrayList<ActEntity> result = (ArrayList<ActEntity>) msg.obj;
			switch (msg.what) {
			// 对列表进行刷新
			case 0:
				lstv.onRefreshComplete();
				list.clear();

				list.addAll(result);
				break;
			// 对列表进行追加
			case 1:
				lstv.onLoadComplete();
				list.addAll(result);
				break;
			// 刷新下拉选择框
			case UPDATETYPE:
				// This local ArrayAdapter hides the field only inside the switch; the notify call
				// after the switch still uses the list's ListViewAdapter.
				ArrayAdapter<LabelEntity> adapter = new ArrayAdapter<LabelEntity>(
						ctx, simpleSpinnerItemLayout, types);
				adapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
				spinner.setAdapter(adapter);

				Log.i(TAG, "类型列表更新完成");
				return;
			case LOADDEFILED:
				// arg1 holds the failed what (0 or 1), so the matching refresh or load state is
				// ended before the network warning is shown.
				if (msg.arg1 == 0)
					lstv.onRefreshComplete();
				else
					lstv.onLoadComplete();
				Toast.makeText(ctx, ctx.getString(R.string.warning_internet),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only from cases 0 and 1; the AutoListView is told how many rows this page
			// brought.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onLoad() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	/*
	 * 列表点击侦听器类
	 */
	class ALVItemCilckListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// ListView中多一个头部,所以下面的position-1
			if (position - 1 < list.size() && position >= 1) {

				ActEntity aEntity = list.get(position - 1);
				if (null != aEntity) {
					Log.i(TAG, "点击了活动id=" + aEntity.getId());

					// The detail screen gets only id, title, type, publisher and attend through
					// the bundle.
					Intent intent = new Intent(ctx,ActInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", aEntity.getId());
					bundle.putString("title", aEntity.getTitle());
					bundle.putString("type", aEntity.getType());
					bundle.putSerializable("publisher", aEntity.getPublisher());
					bundle.putInt("attend", aEntity.getAttend());
					intent.putExtras(bundle);

					startActivity(intent);
				}
			}

		}
	}

}
