/*
 * Runs a one-to-one chat screen with the user carried in the starting intent's "msg" entity. Each
 * bubble is a HashMap row in chatList with keys person, head, text, status and time, shown by
 * MyChatAdapter. The list starts with up to 20 stored records, grows as the user sends and as
 * broadcasts arrive, and is redrawn through the handler. Sending adds a SEND_ING row; a background
 * thread posts it with DataClass, reports the outcome as STATUS, writes it to the local chat store
 * and requests a redraw. On leaving, the last row becomes the activity result.
 */
package com.galveno.meetyou.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.utils.Utils;
import com.galveno.meetyou.entity.ChatMgEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.ChatListMemory;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatActivity extends Activity {

	ImageButton senderInfoButton, addButton;
	EditText edittext;
	Button sendButton;
	Button msgButton;
	TextView senderName;
	ListView chatListView;
	
	MyBroadcastReceiver receiver;
	
	ArrayList<HashMap<String, Object>> chatList = null;
	protected MyChatAdapter adapter = null;
	
	/**
	 * ME and OTHER are the values stored under "person"; the SEND_ values are the values stored
	 * under "status".
	 */
	public static final int ME = 0;
	public static final int OTHER = 1;
	public static final int SEND_ING = 2;// 发送中
	public static final int SEND_SUCCESS = 3;// 发送成功
	public static final int SEND_FAIL = 4;// 发送失败
	private final int UPDATE = 1001;
	private final int NEWMSG = 1002;
	private final int STATUS = 1003;// 发送结果，在主线程写入 chatList

	UserEntity other;
	/**
	 * Read from MyInfo.me when the activity object is created, so that must already be set by
	 * then.
	 */
	String userId = MyInfo.me.getId();

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("ChatActivity", "广播注册");
		IntentFilter myIntentFilter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		myIntentFilter.addAction("org.hqu.my.mes"); //消息过滤
		//注册广播        
		this.registerReceiver(receiver, myIntentFilter); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("ChatActivity", "广播注销");
		//注销广播
		this.unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		setReturnResult();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initView();
		init();
	}

	private void initView() {
		senderName = (TextView) findViewById(R.id.chat_contact_name);
		msgButton = (Button) findViewById(R.id.chat_msg_button);
		senderInfoButton = (ImageButton) findViewById(R.id.chat_contact_button);
		edittext = (EditText) findViewById(R.id.chat_bottom_edittext);
		sendButton = (Button) findViewById(R.id.chat_bottom_sendbutton);
		addButton = (ImageButton) findViewById(R.id.chat_bottom_add);
		chatListView = (ListView) findViewById(R.id.chat_list);
	}

	private void init() {
		ChatMgEntity entity=(ChatMgEntity) getIntent().getSerializableExtra("msg"); //获取发送实体
		other=entity.getRecieve();
		
		Log.e("other_id",other.getId()+"\\"+other.getNickname());
		senderName.setText(other.getNickname());
		chatList = new ArrayList<HashMap<String, Object>>();
		
		LoadChatRecode(); //读取聊天记录

		adapter = new MyChatAdapter(this, chatList,handler);
		chatListView.setAdapter(adapter);
		// Scrolls to the last row; the list already holds the stored history because
		// LoadChatRecode ran before the adapter was made.
		chatListView.setSelection(chatListView.getAdapter().getCount() - 1); //将聊天记录setSelection选择到最后一条
		sendButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				
				// Messages addressed to one's own id are refused before anything is added or sent.
				if(other.getId().equals(userId)){
					Toast.makeText(ChatActivity.this, "不允许和自己聊天", Toast.LENGTH_SHORT).show();
				}else{
				
					String myWord = ("" + edittext.getText()).toString();
					if (myWord.length() == 0) {
						return;
					}
					edittext.setText("");
					// The returned index is what SendMsg and the STATUS message use to find this
					// row, e.g. after 20 loaded rows the first new message gets index 20.
					int index=addTextToList(myWord, ME);//添加到chatList中
					
					Message msg=new Message();
					msg.what=UPDATE;
					handler.sendMessage(msg);
					
					SendMsg(index);
				}
			}
		});

	}
	
	/**
	      * @Title: LoadChatRecode
	      * @Description: 加入前20条聊天记录
	      * @return void 
	 */
	private void LoadChatRecode(){
		ArrayList<ChatMgEntity> chatList=ChatListMemory.readChatList(this, other.getId(), 20);
		for(ChatMgEntity entity : chatList){
			if(entity.getSender().getId().equals(userId)){
				addTextToList(entity.getContent(), ME, SEND_SUCCESS);
			}else {
				addTextToList(entity.getContent(), OTHER);
 			}
			// addTextToList stamps the current time, so the stored send time replaces it for
			// loaded records.
			this.chatList.get(this.chatList.size() - 1).put("time", entity.getSendtime());
		}
	}

	private void SendMsg(final int index)
	{
		new Thread(new Runnable() {
			public void run() {
				// The row is found by its index; rows are only appended in this class, so the
				// position stays the same.
				String text = (String) chatList.get(index).get("text");
				try {
					DataClass dc = new DataClass();
					
					String str = ToArgsString.toString(
							new Object[] {userId, other.getId(), Utils.getCurrentTime(), text});
					//发送到服务器
					dc.ExecuteNonQuery(new Object[] {CmdConstant.INSERT_INTO_MYCHATMG, str});

					// STATUS is queued before the UPDATE sent at the end of run, so the list is
					// redrawn after the new status is stored on the main thread.
					handler.obtainMessage(STATUS, index, SEND_SUCCESS).sendToTarget();
					
					//发送成功写入本地文件
					ChatMgEntity entity=new ChatMgEntity();
					entity.setContent(text);
					entity.setRead(true);
					entity.setRecieve(other);
					entity.setSender(MyInfo.me);
					entity.setSendtime(Utils.getCurrentTime());
					
					ChatListMemory.writeChat(ChatActivity.this, entity); //写入本地文件，更新信息

 				} catch (Exception e) {
					e.printStackTrace(); //发送失败
					handler.obtainMessage(STATUS, index, SEND_FAIL).sendToTarget();
										
					//写入本地文件
					ChatMgEntity entity=new ChatMgEntity();
					// A failed message is still kept in the local store, with its text prefixed by
					// [发送失败].
					entity.setContent("[发送失败]"+text);
					entity.setRead(true);
					entity.setRecieve(other);
					entity.setSender(MyInfo.me);
					entity.setSendtime(Utils.getCurrentTime());
					
					ChatListMemory.writeChat(ChatActivity.this, entity); //写入本地文件，更新信息
				}
				Message msg=new Message();
				msg.what=UPDATE;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void ReSend(String myWord)
	{
		int index=addTextToList(myWord, ME);
				
		Message msg=new Message();
		msg.what=UPDATE;
		handler.sendMessage(msg);
		
		SendMsg(index);
	}
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {		 
			switch(msg.what)
			{
				case UPDATE:
					adapter.notifyDataSetChanged();
					chatListView.setSelection(chatList.size() - 1);
					break;
				case STATUS:
					// arg1 is the row index and arg2 is SEND_SUCCESS or SEND_FAIL; the redraw
					// comes from the UPDATE that follows.
					chatList.get(msg.arg1).put("status", msg.arg2);
					break;
				case NEWMSG:
					String msgStr=msgButton.getText().toString();
					// Takes the number between the parentheses of the button text and adds one,
					// e.g. 消息(3) becomes 消息(4).
					int num=Integer.parseInt(msgStr.substring(msgStr.indexOf("(")+1,msgStr.indexOf(")")));
					num++;
					msgButton.setText("消息("+num+")");
					break;
				case SEND_FAIL:		
					// A SEND_FAIL message carries the text in obj and sends it again as a new row
					// at the end of the list.
					String text = (String) msg.obj;
					ReSend(text);
					break;
			}
		}	
	};
	
	// 增加最新聊天记录，并返回保存index
	protected int addTextToList(String text,int who) {
		if(who==ME) return addTextToList(text, who, SEND_ING);
		return addTextToList(text, who, SEND_SUCCESS);
 	}
	
	protected int addTextToList(String text,int who,int status) {
		HashMap<String, Object> myHashMap = new HashMap<String, Object>();
		myHashMap.put("person", who);
		// The own avatar comes from MyInfo.me, and the other user's from the bitmap stored for
		// their id.
		myHashMap.put("head",who==ME ? MyInfo.me.getProfile() : BitmapOperate.getUserBmpFromSD(this,other.getId()));
		myHashMap.put("text", text);
		myHashMap.put("status", status); //param: status
		myHashMap.put("time", Utils.getCurrentTime());
  		chatList.add(myHashMap);

		return chatList.size() - 1;		// indexOf会找到内容相同的前一条
	}

	public void goBack(View view) {
		setReturnResult();
		finish();
	}

	public void btnchatright(View view) {
		Intent intent = new Intent(this, ChatTopRightDialog.class);
		startActivity(intent);
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
        public void onReceive(Context context, Intent intent) {
			ChatMgEntity newChat=(ChatMgEntity) intent.getExtras().getSerializable("msg");
			// Only messages from the current partner are added to this chat; any other sender just
			// raises the count on the message button.
			String sender=newChat.getSender().getId();
			if(sender.equals(other.getId())){
				addTextToList(newChat.getContent(), OTHER);
				Message msg=new Message();
				msg.what=UPDATE;
				handler.sendMessage(msg);
			} else {
				Message msg=new Message();
				msg.what=NEWMSG;
				handler.sendMessage(msg);
			}
        }       
	}

	private void setReturnResult() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		// Nothing is set when the list is empty; otherwise the newest row becomes a ChatMgEntity
		// whose sender id is the own id for ME rows and the partner's id otherwise.
		if (chatList.size() > 0) {
			// 获取消息
			HashMap<String, Object> chatmsg = chatList.get(chatList.size() - 1);// 最后发送的聊天记录
			// 构造消息
			ChatMgEntity entity = new ChatMgEntity();
			entity.setContent((String) chatmsg.get("text"));
			entity.setSendtime((String) chatmsg.get("time"));
			
			String sender=((Integer) chatmsg.get("person") == ME) ? userId : other.getId();
			entity.getSender().setId(sender);
			// 传递消息
			bundle.putSerializable("msg", entity);
			data.putExtras(bundle);
			setResult(Activity.RESULT_OK, data);
			Log.i("ChatActivity", "设置result");
		}
	}

}
