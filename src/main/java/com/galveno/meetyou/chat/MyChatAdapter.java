/*
 * Binds one chat thread's messages to a list. It uses two row layouts: the other person's messages
 * and the user's own. Each row is a map of values. For the user's rows, a status value shows a
 * sending spinner or a failure icon. Tapping the failure icon hands the message text back to the
 * caller's handler as a SEND_FAIL message.
 */
package com.galveno.meetyou.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.tools.ImageBroder;

import java.util.ArrayList;
import java.util.HashMap;

public class MyChatAdapter extends BaseAdapter {

	Context context = null;
	/**
	 * Each row map is read by key: person, text and head, plus status for the user's own rows.
	 */
	ArrayList<HashMap<String, Object>> chatList = null;
	private LayoutInflater mInflater;
	/**
	 * The caller's handler; this adapter only sends it SEND_FAIL messages when a failure icon is
	 * tapped.
	 */
	Handler handler;
	
	public MyChatAdapter(Context cxt, ArrayList<HashMap<String, Object>> list, Handler handler) {
		context = cxt;
		chatList = list;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return chatList.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		HashMap<String, Object> item = chatList.get(position);
		
		// person is unboxed through a cast, so a row without an Integer under that key throws
		// here.
		int person = (int)item.get("person");
		
		if (person == ChatActivity.OTHER) {
			return 1;//对于单独的Item的type值，设置为1，代表他说的话
		}else{
			return 0;//对于单独的Item的type值，设置为0，代表我说的话
		}
	}
	@Override
	public int getViewTypeCount() {
		return 2;//两种布局：他说的话和我说的话
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final HashMap<String, Object> item = chatList.get(position);
		
		int person = (int)item.get("person");
		ViewHolder holder;
		
		// The layout is chosen only when inflating. Recycled views still match person because
		// getItemViewType splits rows the same way.
		if(view == null){
			if (person == ChatActivity.OTHER) {
				view = mInflater.inflate(R.layout.chat_he, null);
			}else {
				view = mInflater.inflate(R.layout.chat_me, null);
			}
			
			holder = new ViewHolder();
			holder.text = (TextView)view.findViewById(R.id.chatlist_text);
			holder.head = (ImageView)view.findViewById(R.id.chatlist_image_head);
			holder.MsgLoding = (ProgressBar)view.findViewById(R.id.chatlist_msg_status);
			holder.MsgFail = (ImageView)view.findViewById(R.id.chatlist_msg_fail);
			view.setTag(holder);
		}else {
			holder = (ViewHolder)view.getTag();
		}
		
        holder.text.setText((String)item.get("text"));
        
        Bitmap head = (Bitmap)item.get("head");
        // A row without a head bitmap falls back to the default drawable before it is cropped to a
        // circle as wide as the image.
        if (head == null) {
			head = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_headprofile);
		}
		holder.head.setImageBitmap(ImageBroder.createCircleImage(head, head.getWidth()));
        
        // Only the user's own rows set the status views. A status other than the three values
        // leaves them as the recycled view had them.
        if (person == ChatActivity.ME) {
        	// 状态：2 发送中，3 发送成功，4 发送失败
        	if ((int)item.get("status") == ChatActivity.SEND_ING) {
        		holder.MsgLoding.setVisibility(View.VISIBLE);
        		holder.MsgFail.setVisibility(View.GONE);
        	}else if ((int)item.get("status") == ChatActivity.SEND_SUCCESS) {
        		holder.MsgLoding.setVisibility(View.GONE);
        		holder.MsgFail.setVisibility(View.GONE);
        	}else if ((int)item.get("status") == ChatActivity.SEND_FAIL) {
        		holder.MsgLoding.setVisibility(View.GONE);
        		holder.MsgFail.setVisibility(View.VISIBLE);
    		}
        	// The listener is set again on every bind, so it captures this row's map rather than a
        	// recycled row's.
        	holder.MsgFail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = ChatActivity.SEND_FAIL;
					msg.obj = item.get("text");
					handler.sendMessage(msg);
				}
			});
		}
		
        
		return view;
	}

	static class ViewHolder {
		ImageView head;//头像
		ImageView MsgFail;//发送失败
		ProgressBar MsgLoding;//发送中
		TextView text;//文本
	}

}
