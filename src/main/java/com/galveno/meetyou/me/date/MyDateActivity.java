/*
 * Shows the current user's activities in three tabs: the ones they signed up for, the ones they
 * published, and pending applications on activities they manage. Each list is filled by a worker
 * thread that runs a query through DataClass, turns each DataSet row into a HashMap (an ActEntity
 * under "act" plus status flags), and posts the result to the single handler. The handler swaps
 * the rows into the backing list and notifies the adapter on the main thread. Long-press menus on
 * the first two lists offer actions that depend on status; they run update queries on worker
 * threads and report back with OPERATE_SUCCESS, OPERATE_FAIL or ACT_EXIT messages. The message
 * codes and the paging offsets joinLoaded and issueLoaded are shared by the loaders and the
 * handler.
 */
package com.galveno.meetyou.me.date;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.Toast;

import com.galveno.meetyou.ActInfoActivity;
import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.utils.Utils;
import com.galveno.meetyou.autolistview.widget.AutoListView;
import com.galveno.meetyou.autolistview.widget.AutoListView.OnLoadListener;
import com.galveno.meetyou.autolistview.widget.AutoListView.OnRefreshListener;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.me.trail.TrailDetailActivity;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.Constant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDateActivity extends Activity {
	
	private static final String TAG = MyDateActivity.class.getSimpleName();
	
	/**
	 * Read once when the activity object is constructed, and every query in this class uses this
	 * id, so a later change to MyInfo.me is not seen by this screen.
	 */
	String userId = MyInfo.me.getId();
	
	/** 我参加的活动 */
	AutoListView LVjoin;
	/**
	 * The adapter holds this same list object, so the handler only changes it in place with clear
	 * and addAll and then notifies; it never reassigns it.
	 */
	ArrayList<HashMap<String, Object>> myJoin = new ArrayList<>();
	MyDateAdapter adapter_join = new MyDateAdapter(this, myJoin);
	/**
	 * Message codes and click tags are matched by one Handler switch, so every value here must
	 * differ from the others; JOIN_REFRESH and JOIN_LOAD also serve as the mode argument of
	 * LoadData_Issue.
	 */
	private final int JOIN_REFRESH = 0;
	private final int JOIN_LOAD = 1;
	private final int JOIN_CLICK = 10;
	/**
	 * Paging offset for the join list: a refresh sets it to 10, and each load-more passes it to
	 * the query and then adds 10, e.g. 10 → 20 → 30 after two loads.
	 */
	int joinLoaded = 0;
	
	/** 我发布的活动 */
	AutoListView LVissue;
	ArrayList<HashMap<String, Object>> myIssue = new ArrayList<>();
	MyDateAdapter2 adapter_issue = new MyDateAdapter2(this, myIssue);
	private final int ISSUE_REFRESH = 2;
	private final int ISSUE_LOAD = 3;
	private final int ISSUE_CLICK = 20;
	/**
	 * Paging offset for the issue list, kept the same way as joinLoaded by LoadData_Issue.
	 */
	int issueLoaded = 0;
	
	private final int REFRESH_FAIL = 4;
	private final int LOAD_FAIL = 5;
	private final int OPERATE_SUCCESS = 6;
	private final int OPERATE_FAIL = 7;
	private final int ACT_EXIT = 8;
	
	/** 我管理的活动 */
	ListView lVactapp;
	/**
	 * Rows for the manage tab, each with userId, nickname, actId, title and workname keys built in
	 * LoadData_Actapp.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<>();		//活动列表
	ActAppAdapter adapter_actapp = new ActAppAdapter(MyDateActivity.this, list);
	private final int ACT_APP_LOAD = 9;
	private final int ACTAPP_LOADING_VIEW_GONE = 30;
	
	/**
	 * Made visible by LoadData_Actapp when a load starts and hidden again by the
	 * ACTAPP_LOADING_VIEW_GONE message.
	 */
	View actappLoading;		//我管理的活动加载进度条
	View actappNodata;		//我管理的活动无内容显示View
	
	private TabHost tabHost;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_my_date);
		LVjoin = (AutoListView) findViewById(R.id.my_date_listview_join);		
		LVissue = (AutoListView) findViewById(R.id.my_date_listview_issue);
		lVactapp = (ListView) findViewById(R.id.act_app_list);
		actappLoading = findViewById(R.id.act_app_list_loading);
		actappNodata = findViewById(R.id.act_app_list_nodata);
		setupViewComponent();
		LVjoin.setAdapter(adapter_join);
		LVissue.setAdapter(adapter_issue);
		lVactapp.setAdapter(adapter_actapp);
		// Listeners are attached only after the views are found and the adapters set, because the
		// menu builders index the backing lists directly.
		setListener();
		// The tab listener is installed after tab 0 is already selected, so no load fires on
		// startup; this call fills the first tab.
		LoadData_Join(JOIN_REFRESH);		//默认tab1
	}
	
	/**
	 * Wires pull-to-refresh and load-more on both paged lists to their loaders, item taps to the
	 * detail screen, and long-press to menus. Menu items carry group 0 for the join list and group
	 * 1 for the issue list, and onContextItemSelected uses the group to pick the list.
	 */
	private void setListener() {
		LVjoin.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				LoadData_Join(JOIN_REFRESH);
			}
		});
		LVjoin.setOnLoadListener(new OnLoadListener() {				
			@Override
			public void onLoad() {
				LoadData_Join(JOIN_LOAD);
			}
		});
		LVissue.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// LoadData_Issue takes the JOIN_* codes as its mode and answers with ISSUE_REFRESH
				// or ISSUE_LOAD messages.
				LoadData_Issue(JOIN_REFRESH);
			}
		});
		LVissue.setOnLoadListener(new OnLoadListener() {				
			@Override
			public void onLoad() {
				LoadData_Issue(JOIN_LOAD);
			}
		});
		
		LVjoin.setOnItemClickListener(new MyDateOnItemClick(JOIN_CLICK));
		LVissue.setOnItemClickListener(new MyDateOnItemClick(ISSUE_CLICK));
		LVjoin.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info=(AdapterContextMenuInfo) menuInfo;
                // The menu info id is used directly as the index into myJoin;
                // onContextItemSelected reads it back the same way.
                int index = (int) info.id;
                String myStatus = myJoin.get(index).get("myStatus").toString();
                String actStatus = ((ActEntity)myJoin.get(index).get("act")).getStatus();
                // Leaving is offered only while the activity is recruiting or running and the
                // user's application is under review or accepted; e.g. an accepted user on an
                // ended activity gets no exit item.
                if((actStatus.equals("招募中") || actStatus.equals("进行中")) && ((myStatus.equals("审核中") || (myStatus.equals("通过"))))){
                	menu.add(0, 0, 0, "退出参与");
                }
                // Accepted or exited members can see the attendee list; the trail item is added
                // too unless the activity is still recruiting.
                if(myStatus.equals("通过") || myStatus.equals("已退出")){
                	if(!actStatus.equals("招募中"))
                		menu.add(0, 4, 0, "查看足迹");
                	menu.add(0, 1, 0, "查看已参与人");
                }
                // Item 2 has no case in onContextItemSelected, so choosing it only closes the
                // menu.
                menu.add(0, 2, 0, "返回");
			}
		});
		LVissue.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info=(AdapterContextMenuInfo) menuInfo;
                int index = (int) info.id;
                ActEntity act = (ActEntity) myIssue.get(index).get("act");
                // Item ids in group 1: 0 start, 1 cancel, 2 attendees, 3 back, 4 trail, 5
                // complete. A status not listed here adds no items.
                switch (act.getStatus()) {
				case "审核中":
					menu.add(1, 1, 0, "取消活动");
					menu.add(1, 3, 0, "返回");
					break;
				case "未通过":
					menu.add(1, 3, 0, "返回");
					break;
				case "招募中":
					menu.add(1, 0, 0, "开始活动");
					menu.add(1, 1, 0, "取消活动");
					menu.add(1, 2, 0, "查看已参与人");
					menu.add(1, 3, 0, "返回");
					break;
				case "进行中":
					menu.add(1, 5, 0, "活动完成");
					menu.add(1, 4, 0, "查看足迹");
					menu.add(1, 1, 0, "取消活动");
					menu.add(1, 2, 0, "查看已参与人");
					menu.add(1, 3, 0, "返回");
					break;
				case "已结束":
					menu.add(1, 4, 0, "查看足迹");
					menu.add(1, 2, 0, "查看已参与人");
					menu.add(1, 3, 0, "返回");
					break;
				case "已取消":
					menu.add(1, 4, 0, "查看足迹");
					menu.add(1, 2, 0, "查看已参与人");
					menu.add(1, 3, 0, "返回");
					break;

				default:
					break;
				}
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Both lists use info.id as the row index; the group id set by the menu builders decides
		// which list it indexes.
		AdapterView.AdapterContextMenuInfo info=(AdapterContextMenuInfo) item.getMenuInfo();
        int index = (int) info.id;
        if(item.getGroupId() == 0){
        	final HashMap<String, Object> dateJoin = myJoin.get(index);
        	switch (item.getItemId()) {
			case 0:
				new AlertDialog.Builder(MyDateActivity.this)        
	            .setTitle("确认")
	            .setMessage("确定退出活动吗？")
	            .setPositiveButton("是", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialogInterface, int i) {
	                	 // An application still under review is removed outright with a null
	                	 // reason. Otherwise a reason is asked for, and even an empty entry is a
	                	 // non-null string, so it takes the recorded-exit path in exitAct.
	                	 if(!dateJoin.get("myStatus").toString().equals("审核中")){
	                		 final EditText input = new EditText(MyDateActivity.this); 
	                		 new AlertDialog.Builder(MyDateActivity.this)        
	                			 .setTitle("请填写原因")    
	                			 .setIcon(android.R.drawable.ic_dialog_info)        
	                			 .setView(input)        
	                			 .setPositiveButton("确定", new DialogInterface.OnClickListener() {             
	                				 public void onClick(DialogInterface dialog, int which) {
	                					 String reason = input.getText().toString();
	                					 exitAct((ActEntity)dateJoin.get("act"), reason);
	                				 }        
	                			 })       
	                			 .setNegativeButton("取消", null)    
	                			 .show();
	                	 }else{
	                		 exitAct((ActEntity)dateJoin.get("act"), null);
	                	 }
	                 }
	            })
	            .setNegativeButton("否", null)
	            .show();  

				break;
			case 1:
				// Only the activity id is passed, under the "actId" key.
				Intent intent1 = new Intent(this, ActAttendListActivity.class);
          		Bundle bundle1 = new Bundle();
          		bundle1.putInt("actId", ((ActEntity)dateJoin.get("act")).getId());
          		intent1.putExtras(bundle1);
          		startActivity(intent1);
				break;
			case 4:
				Intent intent2 = new Intent(this, TrailDetailActivity.class);
				// A TrailEntity carrying just the activity is passed as an extra under
				// "trailEntity".
				TrailEntity tr = new TrailEntity();
				tr.setAct((ActEntity)dateJoin.get("act"));
				intent2.putExtra("trailEntity", tr);
				startActivity(intent2);
				break;
			default:
				break;
			}
        	
        }else{
        	final HashMap<String, Object> dateIssue = myIssue.get(index);
        	switch (item.getItemId()) {
			case 0:
				new AlertDialog.Builder(MyDateActivity.this)        
	            .setTitle("确认")
	            .setMessage("确定开始活动吗？")
	            .setPositiveButton("是", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialogInterface, int i) {
	                	 // The database call runs on its own thread, and the outcome is reported
	                	 // through handler so that the toast is shown on the main thread.
	                	 new Thread(new Runnable(){
							@Override
							public void run() {
								DataClass dataClass = new DataClass();
								try {
									// The new status comes first and the activity id second, the
									// same argument order as the other
									// UPDATE_MY_ACT_SET_ACT_ACTSTA calls in this class.
									String sqlArgs = ToArgsString.toString(new String[]{"进行中", ((ActEntity)dateIssue.get("act")).getId() + ""});
									dataClass.ExecuteNonQuery(new Object[]{CmdConstant.UPDATE_MY_ACT_SET_ACT_ACTSTA, sqlArgs});
									// Reloads the issue tab from inside the worker. LoadData_Issue
									// starts its own thread, so the list update and this success
									// toast reach the handler as separate messages.
									LoadData_Issue(JOIN_REFRESH);
									Message msg = new Message();
									msg.what = OPERATE_SUCCESS;
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.what = OPERATE_FAIL;
									handler.sendMessage(msg);
								}
							}
	                	 }).start();
	                 }
	            })
	            .setNegativeButton("否", null)
	            .show();  
				
				break;
			case 1:
				new AlertDialog.Builder(MyDateActivity.this)        
	            .setTitle("确认")
	            .setMessage("确定取消活动吗？")
	            .setPositiveButton("是", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialogInterface, int i) {
	                	 new Thread(new Runnable() {
							@Override
							public void run() {
								// While the activity is still under review, it is set straight to
								// "已取消". Otherwise a reason is asked for and query 10025 files it
								// with status "审核中". The ACT_EXIT toast then reports this as
								// waiting for an administrator.
								if(((ActEntity)dateIssue.get("act")).getStatus().equals("审核中")){
									DataClass dataClass = new DataClass();
									try {
										// Constant.ACT_CANCEL supplies the status value here
										// instead of a string literal.
										String sqlArgs = ToArgsString.toString(new String[]{Constant.ACT_CANCEL, ((ActEntity)dateIssue.get("act")).getId() + ""});
										dataClass.ExecuteNonQuery(new Object[]{CmdConstant.UPDATE_MY_ACT_SET_ACT_ACTSTA, sqlArgs});
										LoadData_Issue(JOIN_REFRESH);
										Message msg = new Message();
										msg.what = OPERATE_SUCCESS;
										handler.sendMessage(msg);
									} catch (Exception e) {
										e.printStackTrace();
										Message msg = new Message();
										msg.what = OPERATE_FAIL;
										handler.sendMessage(msg);
									}
								}else{
									// 对话框只能在主线程中创建
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											final EditText input = new EditText(MyDateActivity.this); 
				                			 new AlertDialog.Builder(MyDateActivity.this)        
				                				 .setTitle("请填写原因")    
				                				 .setIcon(android.R.drawable.ic_dialog_info)        
				                				 .setView(input)        
				                				 .setPositiveButton("确定", new DialogInterface.OnClickListener() {             
				                					 public void onClick(DialogInterface dialog, int which) {
				                						 final String reason = input.getText().toString();
				                						 // 10025 runs on a worker like the other calls here
				                						 new Thread(new Runnable() { public void run() {
				                						 DataClass dataClass = new DataClass();
				                						 try {
				                							 // The arguments are id, reason, status, in that
				                							 // order, unlike the status-first update calls.
				                							 String sqlArgs = ToArgsString.toString(new String[]{((ActEntity)dateIssue.get("act")).getId() + "", reason, "审核中"});
				                							 dataClass.ExecuteNonQuery(new Object[]{CmdConstant.INSERT_INTO_MY_ACTDIS, sqlArgs});
				                							 Message msg = new Message();
				                							 // ACT_EXIT shows the waiting-for-review toast; the
				                							 // issue list is not reloaded on this path.
				                							 msg.what = ACT_EXIT;
				                							 handler.sendMessage(msg);
														 } catch (Exception e) {
															 e.printStackTrace();
															 Message msg = new Message();
															 msg.what = OPERATE_FAIL;
															 handler.sendMessage(msg);
														 }
				                						 } }).start();
				                					 }        
				                				 })       
				                				 .setNegativeButton("取消", null)    
				                				 .show();
										}
									});
									}
								}
	                	 }).start();
	                 }
	            })
	            .setNegativeButton("否", null)
	            .show();  
				
				break;
			case 2:
				// Same attendee screen as the join list's item 1, reached here through item 2.
				Intent intent1 = new Intent(this, ActAttendListActivity.class);
          		Bundle bundle1 = new Bundle();
          		bundle1.putInt("actId", ((ActEntity)dateIssue.get("act")).getId());
          		intent1.putExtras(bundle1);
          		startActivity(intent1);
				break;
			case 4:
				Intent intent2 = new Intent(this, TrailDetailActivity.class);
				TrailEntity tr = new TrailEntity();
				tr.setAct((ActEntity)dateIssue.get("act"));
				intent2.putExtra("trailEntity", tr);
				startActivity(intent2);
				break;
			case 5:
				new AlertDialog.Builder(MyDateActivity.this)        
	            .setTitle("确认")
	            .setMessage("确定将该活动标记为已完成吗？")
	            .setPositiveButton("是", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialogInterface, int i) {
	                	 new Thread(new Runnable() {
							@Override
							public void run() {
								DataClass dataClass = new DataClass();
								try {
									// Marks the activity "已结束"; after the reload its menu offers
									// only trail, attendees and back.
									String sqlArgs = ToArgsString.toString(new String[]{"已结束", ((ActEntity)dateIssue.get("act")).getId() + ""});
									dataClass.ExecuteNonQuery(new Object[]{CmdConstant.UPDATE_MY_ACT_SET_ACT_ACTSTA, sqlArgs});
									LoadData_Issue(JOIN_REFRESH);
									Message msg = new Message();
									msg.what = OPERATE_SUCCESS;
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.what = OPERATE_FAIL;
									handler.sendMessage(msg);
								}
							}
	                	 }).start();
					}
				})
				.setNegativeButton("否", null)
				.show(); 
				break;
				
			default:
				break;
			}
        }
        
		// The super call's result is returned for every item, handled or not.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Runs the exit on a worker thread. A null reason means the application was still under
	 * review, so its row is deleted by activity id and user id. Otherwise the result is set to
	 * "已退出", the user's DIVMG rows are deleted, and a chat message with the title and reason is
	 * inserted from the user to the publisher. Both paths post OPERATE_SUCCESS, or OPERATE_FAIL if
	 * any step throws.
	 */
	private void exitAct(final ActEntity act, final String reason){
		new Thread(new Runnable() {
			@Override
			public void run() {
		   		DataClass dataClass = new DataClass();
		   		try {
		   			String sqlArgs;
		   			if(reason == null){
		   				sqlArgs = ToArgsString.toString(new String[]{act.getId() + "", userId});
		   				dataClass.ExecuteNonQuery(new Object[]{CmdConstant.SQL_DELETE_MY_ACTAPP, sqlArgs});
		   				// The join list reload starts before the success message is sent, so the
		   				// two messages can reach the handler in either order.
		   				LoadData_Join(JOIN_REFRESH);
		   			}else{
		   				sqlArgs = ToArgsString.toString(new String[]{"已退出", act.getId() + "", userId});
		   				dataClass.ExecuteNonQuery(new Object[]{CmdConstant.UPDATE_MY_ACTAPP_SET_ACTAPP_RESULT, sqlArgs});
		   				LoadData_Join(JOIN_REFRESH);
		   				sqlArgs = ToArgsString.toString(new String[]{userId});
		   				dataClass.ExecuteNonQuery(new Object[]{CmdConstant.DELETE_MY_ACTDIVMG, sqlArgs});
		   				// E.g. title "Hike" with reason "sick" gives the body
		   				// "我退出了活动(Hike)\n原因:sick".
		   				String body = "我退出了活动" + "(" + act.getTitle() + ")" + "\n";
		   				body += "原因:" + reason;
		   				// Arguments are sender, receiver, timestamp and body; the receiver is the
		   				// publisher taken from act.getPublisher().
		   				sqlArgs = ToArgsString.toString(new String[]{userId, act.getPublisher().getId(), Utils.getCurrentTime(), body});
		   				dataClass.ExecuteNonQuery(new Object[]{CmdConstant.INSERT_INTO_MY_CHATMG, sqlArgs});
		   			}
		   			Message msg = new Message();
		   			msg.what = OPERATE_SUCCESS;
		   			handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
		   			msg.what = OPERATE_FAIL;
		   			handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Created during field initialization on the thread that constructs the activity, the main
	 * thread, so every case below runs there and may touch views and adapters. Each case matches
	 * one what-code posted by the loaders or the menu actions.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case JOIN_REFRESH:
				// A refresh replaces the whole list, while load-more below appends. Both pass the
				// batch size to the list view through setResultSize.
				ArrayList<HashMap<String, Object>> result = (ArrayList<HashMap<String, Object>>) msg.obj;
				LVjoin.onRefreshComplete();
				myJoin.clear();
				myJoin.addAll(result);
				LVjoin.setResultSize(result.size());
				adapter_join.notifyDataSetChanged();
				break;
			case JOIN_LOAD:
				ArrayList<HashMap<String, Object>> result_join = (ArrayList<HashMap<String, Object>>) msg.obj;
				LVjoin.onLoadComplete();
				myJoin.addAll(result_join);
				LVjoin.setResultSize(result_join.size());
				adapter_join.notifyDataSetChanged();
				break;
			case ISSUE_REFRESH:
				ArrayList<HashMap<String, Object>> result_issue = (ArrayList<HashMap<String, Object>>) msg.obj;
				LVissue.onRefreshComplete();
				myIssue.clear();
				myIssue.addAll(result_issue);
				LVissue.setResultSize(result_issue.size());
				adapter_issue.notifyDataSetChanged();
				break;
			case ISSUE_LOAD:
				ArrayList<HashMap<String, Object>> result_issue2 = (ArrayList<HashMap<String, Object>>) msg.obj;
				LVissue.onLoadComplete();
				myIssue.addAll(result_issue2);
				LVissue.setResultSize(result_issue2.size());
				adapter_issue.notifyDataSetChanged();
				break;
			case REFRESH_FAIL:
				// obj 为刷新失败的列表（我管理的活动失败时为空）
				if (msg.obj != null)
					((AutoListView) msg.obj).onRefreshComplete();
				Toast.makeText(MyDateActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_FAIL:
				((AutoListView) msg.obj).onLoadComplete();
				Toast.makeText(MyDateActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			case OPERATE_SUCCESS:
				Toast.makeText(MyDateActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case OPERATE_FAIL:
				Toast.makeText(MyDateActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				break;
				
			case ACT_EXIT:
				Toast.makeText(MyDateActivity.this, "已提交申请，请耐心等待管理员审核", Toast.LENGTH_SHORT).show();
				break;
			case ACT_APP_LOAD:
				list.clear();
				list.addAll((ArrayList<HashMap<String, Object>>)msg.obj);
				// An empty result shows the no-data view, and any row hides it again.
				if (list.size() < 1) 
					actappNodata.setVisibility(View.VISIBLE);
				else 
					actappNodata.setVisibility(View.GONE);
				adapter_actapp.notifyDataSetChanged();
				break;
			case ACTAPP_LOADING_VIEW_GONE:
				// Sent from the finally block of LoadData_Actapp, so it arrives after the success
				// or failure message of the same load.
				actappLoading.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Builds the three tabs over the layout's tab1 to tab3 containers, and colors the selected
	 * tab's indicator light green and the others light yellow.
	 */
	private void setupViewComponent() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();// 初始化TabHost组件
		// 创建tab按钮并设置其内容和名称
		TabHost.TabSpec spec = tabHost.newTabSpec("tab1");
		spec.setContent(R.id.tab1);
		spec.setIndicator("我报名", this.getResources().getDrawable(R.drawable.my_join));
		tabHost.addTab(spec);
		// 创建第二个tab按钮
		tabHost.addTab(tabHost.newTabSpec("tab2").setContent(R.id.tab2)
				.setIndicator("我发布", this.getResources().getDrawable(R.drawable.my_issue)));
		// 创建第三个tab按钮
		tabHost.addTab(tabHost.newTabSpec("tab3").setContent(R.id.tab3)
				.setIndicator("我管理", this.getResources().getDrawable(R.drawable.my_seek)));
		// Called before the change listener is set, so selecting tab 0 here loads nothing.
		tabHost.setCurrentTab(0);
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View vvv = tabHost.getTabWidget().getChildAt(i);
			if (tabHost.getCurrentTab() == i)
				vvv.setBackgroundColor(Color.argb(255, 204, 255, 204));
			else
				vvv.setBackgroundColor(Color.argb(255, 255, 255, 203));
		}
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Repaints every indicator on each change, because the previous tab has to return
				// to yellow as well.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					View vvv = tabHost.getTabWidget().getChildAt(i);
					if (tabHost.getCurrentTab() == i)
						vvv.setBackgroundColor(Color.argb(255, 204, 255, 204));
					else
						vvv.setBackgroundColor(Color.argb(255, 255, 255, 203));
				}
				// Each selection reloads its tab from scratch: tabs 1 and 2 do a full refresh, and
				// tab 3 shows the spinner and queries again.
				switch (tabId) {
				case "tab1":
					LoadData_Join(JOIN_REFRESH);
					break;
				case "tab2":
					LoadData_Issue(JOIN_REFRESH);
					break;
				case "tab3":
					LoadData_Actapp();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Queries the joined activities on a worker thread. JOIN_REFRESH passes the user id twice and
	 * resets the offset to 10; JOIN_LOAD adds the current offset as a third argument and advances
	 * it by 10. Any other mode returns without posting. Success posts JOIN_REFRESH or JOIN_LOAD
	 * with the rows. Failure posts REFRESH_FAIL or LOAD_FAIL carrying LVjoin, so the handler can
	 * end that list's spinner.
	 */
	private void LoadData_Join(final int what){
		new Thread(new Runnable() {
			public void run() {
		   		DataClass dataClass = new DataClass();
		   		ArrayList<HashMap<String, Object>> result = new ArrayList<>();
		   		try {	
		   			DataSet dSet;
		   			switch (what) {
					case JOIN_REFRESH:
			   			String sqlArgs1 = ToArgsString.toString(new String[]{userId, userId});
			   			dSet = dataClass.GetSelectResult(new Object[]{CmdConstant.SELECT_FROM_MY_ACT_JOIN_REFRESH, sqlArgs1});
			   			joinLoaded = 10;
						break;
					case JOIN_LOAD:
			   			String sqlArgs2 = ToArgsString.toString(new Object[]{userId, userId, joinLoaded});
			   			dSet = dataClass.GetSelectResult(new Object[]{CmdConstant.SELECT_FROM_MY_ACT_JOIN_LOAD, sqlArgs2});
			   			joinLoaded += 10;
						break;
					default:
						return;
					}	
		   			while(dSet.next()){
		   				ActEntity actEntity = new ActEntity();
						HashMap<String, Object> map = new HashMap<>();
						actEntity.setId(dSet.getInt("act_id"));
						actEntity.setTitle(dSet.getString("act_title"));
						actEntity.setType(dSet.getString("label_name"));
						actEntity.getPublisher().setId(dSet.getString("act_publisher"));
						actEntity.setAttend(dSet.getInt("act_attend"));
						actEntity.setStatus(dSet.getString("actSta_name"));
						map.put("act", actEntity);
						// myStatus comes from actApp_result, which the join menu builder compares
						// with the review, accepted and exited strings.
						map.put("myStatus", dSet.getString("actApp_result"));
						// isAssessed is false only when the assessed column is 0; any other number
						// gives true.
						if(dSet.getInt("assessed") == 0)
							map.put("isAssessed", false);
						else 
							map.put("isAssessed", true);
						result.add(map);
		   			}
		   			Message msg = new Message();
		   			msg.obj = result;
		   			if (what == JOIN_REFRESH)
						msg.what = JOIN_REFRESH;
					else 
						msg.what = JOIN_LOAD;
		   			handler.sendMessage(msg);
		   		} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					if (what == JOIN_REFRESH)
						msg.what = REFRESH_FAIL;
					else 
						msg.what = LOAD_FAIL;
					msg.obj = LVjoin;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Same flow as LoadData_Join, but over the published-activity queries and issueLoaded. It
	 * answers with ISSUE_REFRESH or ISSUE_LOAD and passes LVissue on failure.
	 */
	private void LoadData_Issue(final int what){
		new Thread(new Runnable() {
			public void run() {
		   		DataClass dataClass = new DataClass();
		   		ArrayList<HashMap<String, Object>> result = new ArrayList<>();
		   		try {	
		   			DataSet dSet;
		   			switch (what) {
					case JOIN_REFRESH:
			   			String sqlArgs1 = ToArgsString.toString(new String[]{userId, userId});
			   			dSet = dataClass.GetSelectResult(new Object[]{CmdConstant.SELECT_FROM_MY_ACT_ISSUE_REFRESH, sqlArgs1});
			   			issueLoaded = 10;
						break;
					case JOIN_LOAD:
			   			String sqlArgs2 = ToArgsString.toString(new Object[]{userId, userId, issueLoaded});
			   			dSet = dataClass.GetSelectResult(new Object[]{CmdConstant.SELECT_FROM_MY_ACT_ISSUE_LOAD, sqlArgs2});
			   			issueLoaded += 10;
						break;
					default:
						return;
					}	
		   			while(dSet.next()){
		   				ActEntity actEntity = new ActEntity();
						HashMap<String, Object> map = new HashMap<>();
						actEntity.setId(dSet.getInt("act_id"));
						actEntity.setTitle(dSet.getString("act_title"));
						actEntity.setType(dSet.getString("label_name"));
						actEntity.getPublisher().setId(dSet.getString("act_publisher"));
						actEntity.setAttend(dSet.getInt("act_attend"));
						actEntity.setStatus(dSet.getString("actSta_name"));
						map.put("act", actEntity);
						// Every published row gets a fixed "通过" in the slot that the join tab
						// fills from actApp_result.
						map.put("myStatus", "通过");
						if(dSet.getInt("assessed") == 0)
							map.put("isAssessed", false);
						else 
							map.put("isAssessed", true);
						result.add(map);
		   			}
		   			Message msg = new Message();
		   			msg.obj = result;
		   			if (what == JOIN_REFRESH)
						msg.what = ISSUE_REFRESH;
					else 
						msg.what = ISSUE_LOAD;
		   			handler.sendMessage(msg);
		   		} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					if (what == JOIN_REFRESH)
						msg.what = REFRESH_FAIL;
					else 
						msg.what = LOAD_FAIL;
					msg.obj = LVissue;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Loads applications still "审核中" on activities the user manages; the spinner is shown first,
	 * on the calling main thread. It posts ACT_APP_LOAD with one map per applicant, the
	 * workDiv_name column going under "workname". A failure posts REFRESH_FAIL with no obj, and
	 * the handler copes with that by checking for null.
	 */
	private void LoadData_Actapp() {
		actappLoading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "LoadData_Actapp正在连接数据库>>>>>");
				try {
					ArrayList<HashMap<String, Object>> result = new ArrayList<>();
					DataClass dataClass = new DataClass();		
					DataSet dSet;
		   			String sqlArgs2 = ToArgsString.toString(new String[]{userId, "审核中"});
		   			dSet = dataClass.GetSelectResult(new Object[]{CmdConstant.SELECT_FROM_MY_ACTAPP, sqlArgs2});
					while(dSet.next()){
						HashMap<String, Object> map = new HashMap<>();
						map.put("userId", dSet.getString("user_id"));
						map.put("nickname", dSet.getString("user_nickname"));
						// act_id is read as a string here, unlike the int ids read by the other
						// two loaders.
						map.put("actId", dSet.getString("act_id"));
						map.put("title", dSet.getString("act_title"));
						map.put("workname", dSet.getString("workDiv_name"));
						result.add(map);						
					}
					Message msg = new Message();
					msg.what = ACT_APP_LOAD;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = REFRESH_FAIL;
					handler.sendMessage(msg);
				} finally{
					Message msg = new Message();
					msg.what = ACTAPP_LOADING_VIEW_GONE;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void goBack(View view) {
		this.finish();
	}
	
	/**
	 * 添加“我的约会”
	 * @param view
	 */
	public void addDate(View view){
		Toast.makeText(MyDateActivity.this, "待完善", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * One listener class serves both paged lists: page holds JOIN_CLICK or ISSUE_CLICK to pick the
	 * backing list, and any other value ignores the tap.
	 */
	class MyDateOnItemClick implements AdapterView.OnItemClickListener{
		int page;
		public MyDateOnItemClick(int p) {
			this.page = p;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			HashMap<String, Object> date = null;
			switch (page) {
			case JOIN_CLICK:
				// The tapped position is one past the backing index, e.g. position 1 opens
				// myJoin.get(0).
				date = MyDateActivity.this.myJoin.get(position-1);
				break;
			case ISSUE_CLICK:
				date = MyDateActivity.this.myIssue.get(position-1);
				break;
			default:
				return;
			}
			if (date != null) {
				Log.i(TAG, "点击了活动id=" + ((ActEntity)date.get("act")).getId());
				Intent intent = new Intent(MyDateActivity.this, ActInfoActivity.class);
				Bundle bundle = new Bundle(); // 创建bundle对象
				// ActInfoActivity receives id, title, type, the publisher as a Serializable and
				// the attend count as separate extras, not the ActEntity itself.
				bundle.putInt("id", ((ActEntity)date.get("act")).getId());
				bundle.putString("title", ((ActEntity)date.get("act")).getTitle());
				bundle.putString("type", ((ActEntity)date.get("act")).getType());
				bundle.putSerializable("publisher", ((ActEntity)date.get("act")).getPublisher());
				bundle.putInt("attend", ((ActEntity)date.get("act")).getAttend());
				intent.putExtras(bundle);
				MyDateActivity.this.startActivity(intent);
			}
		}
	}
}
