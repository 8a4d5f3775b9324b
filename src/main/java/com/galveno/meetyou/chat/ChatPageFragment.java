/*
 * Lists the user's chat conversations, one row per conversation partner, and keeps that list in
 * step with new and sent messages. A refresh runs the SELECT_CHATLIST query on a worker thread and
 * posts the rows to handler. handler changes the shared list, which the adapter also reads, and
 * then redraws. setMsg merges an incoming message into the matching row or appends a new one. A
 * row click opens ChatActivity, and onActivityResult writes that chat's latest message back into
 * the same row, using the index saved at click time.
 */
package com.galveno.meetyou.chat;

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
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.widget.AutoListView;
import com.galveno.meetyou.entity.ChatMgEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;

public class ChatPageFragment extends Fragment implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	private static final String TAG = ChatPageFragment.class.getSimpleName();
	private AutoListView chatListView;
	private ChatListAdapter adapter;
	private int index;//点击对话条目的下标
	
	Context ctx;
	
	/**
	 * Handler codes for a failed load and a redraw-only update. They sit apart from the 0 and 1
	 * that loadData uses for refresh and load, so the handler's switch cases never collide.
	 */
	final int REFRESH_SUCCESS = 1001;
	final int REFRESH_FAIL = 1002;
	final int UPDATE = 1003;
	
	/**
	 * Read once, when the fragment object is constructed, so the query and the read-flag rule both
	 * use whichever user MyInfo.me held at that moment.
	 */
	String userId = MyInfo.me.getId();
	
	/**
	 * The adapter is built over this same list object, so rows are changed in place (add, clear,
	 * addAll) and the list is never replaced.
	 */
	private ArrayList<ChatMgEntity> list = new ArrayList<>();
	
	public ChatPageFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * isFirst and root keep the first inflated view. Later onCreateView calls return that same
	 * view and adapter instead of inflating again and reloading.
	 */
	boolean isFirst = true;
	View root;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView>>>>>>");
		if(isFirst){
			root = inflater.inflate(R.layout.chat_chatpage_fragment, container, false);
			chatListView = (AutoListView)root.findViewById(R.id.chat_list);
			adapter = new ChatListAdapter(getActivity(), list);
			chatListView.setAdapter(adapter);
			chatListView.setOnRefreshListener(this);
			chatListView.setOnLoadListener(this);
			chatListView.setOnItemClickListener(new ChatItemCilckListener());
			
			// init runs only on the first creation, so the automatic refresh happens once; later
			// passes only redraw.
			init();
			isFirst = false;
		}else{//切换调用onCreateView()
			adapter.notifyDataSetChanged();
		}
		return root;
	}
	
	/**
	 * 接收对方消息
	 * @param bundle
	 */
	public void setMsg(Bundle bundle){
		Log.i(TAG, "setMsg");
		ChatMgEntity msg = new ChatMgEntity();
		msg = (ChatMgEntity) bundle.getSerializable("msg");

		// The incoming sender is matched against each row's receiver id. A match updates that row
		// in place; otherwise a new conversation row is appended, with the sender as its partner.
		for (ChatMgEntity item : list) {
			if (item.getRecieve().getId().equals(msg.getSender().getId())) {
				item.setContent(msg.getContent());
				item.setSendtime(msg.getSendtime());
				item.setRead(msg.isRead());
				
				// The redraw goes through handler, so notifyDataSetChanged runs on the handler's
				// thread rather than on the caller's.
				Message message = new Message();
				message.what = UPDATE;
				handler.sendMessage(message);
				return;
			}
		}
		//收到陌生人的第一条信息：每行的接收人是对方，广播里的接收人是自己
		ChatMgEntity row = new ChatMgEntity();
		row.setSender(msg.getSender());
		row.setRecieve(msg.getSender());
		row.setContent(msg.getContent());
		row.setSendtime(msg.getSendtime());
		list.add(row);
		Message message = new Message();
		message.what = UPDATE;
		handler.sendMessage(message);
	}
	
	/**
	 * 刷新适配器数据
	 */
	public void updateAdapter(){
		// ctx is set only in init, so before the first onCreateView this call does nothing.
		if (ctx != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void init() {
		ctx=getActivity();
		onRefresh();
	}

	/**
	 * @param what 指定方法的标识位（0 刷新，1 加载）
	 */
	private void loadData(int what){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				DataClass dataClass = new DataClass();
				ArrayList<ChatMgEntity> result = new ArrayList<>();
				try {
					switch (what) {
					case 0:
						Log.i(TAG, "REFRESH");

						// The current user's id fills both arguments of the SELECT_CHATLIST
						// command.
						String argsString = ToArgsString.toString(new String[] {
								userId, userId});
						DataSet dSet = dataClass.GetSelectResult(new Object[] {
								CmdConstant.SELECT_CHATLIST, argsString});
						
						while (dSet.next()) {
							ChatMgEntity item = new ChatMgEntity();
							item.getRecieve().setId(dSet.getString("rece"));
							item.getSender().setId(dSet.getString("chatMg_sender"));
							item.getRecieve().setNickname(dSet.getString("user_nickname"));
							item.setContent(dSet.getString("chatMg_content"));
							item.setSendtime(dSet.getString("chatMg_time"));
							
							// Messages this user sent always count as read; for other senders, the
							// stored chatMg_read column decides.
							if (item.getSender().getId().equals(userId)) {
								item.setRead(true);
							}else {
								item.setRead(dSet.getBoolean("chatMg_read"));
							}
							result.add(item);
						}
						break;
					case 1:
						// The load mode collects no rows, so handler case 1 appends an empty
						// result and reports a size of 0.
						Log.i(TAG, "LOAD");
						break;
					}
					
					// what carries the mode (0 or 1), which is how handleMessage tells a refresh
					// from a load.
					msg.what = what;
					msg.obj = result;
					handler.sendMessage(msg);

					Log.i(TAG, "获取聊天列表成功");
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = REFRESH_FAIL;
					handler.sendMessage(msg);
					Log.i(TAG, "聊天通信录获取失败");
				}
			}
		}).start();
	}
	
	
	/**
	 * 0 replaces the whole list and 1 appends to it; both then update the result size.
	 * REFRESH_FAIL (after ending the refresh) and UPDATE return early and never use msg.obj.
	 */
	Handler handler = new Handler() {

		// Created without a Looper argument, so the handler is bound to the thread that constructs
		// the fragment.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is null for REFRESH_FAIL and UPDATE; both of those cases return before
			// result is used.
			ArrayList<ChatMgEntity> result = (ArrayList<ChatMgEntity>) msg.obj;

			switch (msg.what) {
			case 0:
				chatListView.onRefreshComplete();
				chatListView.setFooterVisibility(false);
				// A refresh replaces every row. For example, a list of 5 rows with a result of 3
				// leaves 3 rows.
				list.clear();
				list.addAll(result);
				break;
			case 1:
				chatListView.onLoadComplete();
				list.addAll(result);
				break;
			case REFRESH_FAIL:
				chatListView.onRefreshComplete();
				Toast.makeText(ctx, "刷新失败！", Toast.LENGTH_SHORT).show();
				return;
			
			case UPDATE:
				if (ctx != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			// Only cases 0 and 1 reach this point. The list view gets the size of the fetched
			// batch, not the size of the whole list.
			chatListView.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}

	};



	/**
	 * Pulling to load more starts no request, so no load-complete message ever follows.
	 */
	@Override
	public void onLoad() {
		
	}



	@Override
	public void onRefresh() {
		// Each pull-to-refresh, like the first init, starts a new worker thread that reloads the
		// full list.
		loadData(0);
	}



	
	class ChatItemCilckListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is shifted down by one to index list. For example, position 1
			// reads list.get(0). index is kept for onActivityResult.
			index = position-1;
			ChatMgEntity item = list.get(index);
			if (item != null) {
				item.setRead(true);
				Message msg = new Message();
				msg.what = UPDATE;
				handler.sendMessage(msg);
				
				Log.i(TAG, "点击了对话，对方id="+item.getSender().getId());
				Intent intent = new Intent(ctx, ChatActivity.class);
				// The whole row goes to ChatActivity under the key msg. Request code 0 is the one
				// onActivityResult checks.
				intent.putExtra("msg", item);
				startActivityForResult(intent, 0);
			}	
		}
		
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the returned message's content, sender and time into the row saved in index and
		// marks it read. A result with no data leaves the row unchanged.
		if (requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			ChatMgEntity item = list.get(index);
			ChatMgEntity msg = (ChatMgEntity) bundle.getSerializable("msg");
			
			item.setContent(msg.getContent());
			item.setSender(msg.getSender());
			item.setSendtime(msg.getSendtime());
			item.setRead(true);
			
			Message message = new Message();
			message.what = UPDATE;
			handler.sendMessage(message);
		}
	}
}
