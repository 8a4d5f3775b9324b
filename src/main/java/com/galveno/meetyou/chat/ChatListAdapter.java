/*
 * Shows the conversation list, filling one chat_listview_item row per ChatMgEntity with the
 * receiver's avatar and nickname, an unread marker, the content and the send time. SetHeadPic
 * shows a stored avatar bitmap if one exists. Otherwise it downloads the bitmap on a background
 * thread and hands it to the handler. The handler draws it as a circle only if the view still
 * carries the same user id as its tag.
 */
package com.galveno.meetyou.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ChatMgEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.ImageBroder;

import java.util.ArrayList;
import java.util.Properties;

/**
      * @ClassName: ChatListAdapter
      * @Description: 消息列表Adapter
 */
class ChatListAdapter extends BaseAdapter 
{
	private ArrayList<ChatMgEntity> coll; //消息人员列表
	private Context ctx=null;
 	
 	public ChatListAdapter(Context context,ArrayList<ChatMgEntity> coll){ 
 		this.ctx = context;
  		this.coll=coll;      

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
		Log.i("ChatListAdapter", "getView>>>>>>");
 		ChatMgEntity item=coll.get(position);
		// A new row looks up its views, fills them and stores the holder as the layout's tag; a
		// recycled row refills the same views from the holder, so both branches must set every
		// field.
		if(convertView==null){
			ViewHolder holder=new ViewHolder();
			LinearLayout layout = new LinearLayout(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.chat_listview_item, layout, true);
			
			holder.head = (ImageView) layout
					.findViewById(R.id.chat_list_item_head);
			
			String id=item.getSender().getId();
			if(id==MyInfo.me.getId())
			{
			}
 			// The avatar and nickname always come from the entity's receiver, whatever its sender
 			// is.
 			id=item.getRecieve().getId(); //显示接收人的头像
  			SetHeadPic( holder.head, id);
 			
			holder.tip_new = (ImageView) layout
					.findViewById(R.id.chat_list_item_new);
			// The new-message marker is visible only while the entity is unread.
			holder.tip_new.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);// 显示是否有新消息
			
			holder.tvNickName=(TextView) layout
					.findViewById(R.id.chat_list_item_nickname);
			holder.tvNickName.setText(item.getRecieve().getNickname());
			
			holder.tvMessage=(TextView) layout
					.findViewById(R.id.chat_list_item_message);
			holder.tvMessage.setText(item.getContent());
			
			holder.tvTime=(TextView) layout
					.findViewById(R.id.chat_list_item_time);
			holder.tvTime.setText(item.getSendtime());
			
			layout.setTag(holder);
			convertView=layout;
		} else {
			ViewHolder holder=(ViewHolder) convertView.getTag();
 			String id=item.getSender().getId();
			if(id==MyInfo.me.getId())
			{
			}
 			id=item.getRecieve().getId(); //显示接收人的头像
  			SetHeadPic( holder.head, id);
  			holder.tip_new.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);// 显示是否有新消息
 			holder.tvNickName.setText(item.getRecieve().getNickname());
 			holder.tvMessage.setText(item.getContent());
 			holder.tvTime.setText(item.getSendtime());
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView head;
		ImageView tip_new;
		TextView tvNickName;
		TextView tvMessage;
		TextView tvTime;
		
	}
	
	private final int SET_PHOTO=101;
	/**
	 * Constructed without a Looper, so it handles messages on the thread that created the adapter;
	 * download threads only reach the views through it.
	 */
	Handler handler=new Handler(){
 		public void handleMessage(Message msg) {
 			
 			switch (msg.what){
 			case SET_PHOTO:
 				Properties data=(Properties) msg.obj;
 				ImageView v=(ImageView) data.get("view");
				Bitmap bmp=(Bitmap) data.get("data");
				if(data.get("id").equals(v.getTag()))		// 行已被复用给别人时不设
					v.setImageBitmap(ImageBroder.createCircleImage(bmp, bmp.getWidth()));
 				break;
 	 		}
 		}
 	};
	
	/**
	      * @Title: SetHeadPic
	      * @Description: 设置头像
	      * @param v
	      * @param id
	      * @return void 
	 */
	private void SetHeadPic(final ImageView v,final String id){
		// The tag is set before any loading so that a download started for an earlier user of this
		// view is dropped by the handler.
		v.setTag(id);		// 这一行现在显示的人
 		Bitmap bitmap=BitmapOperate.getUserBmpFromSD(id);
		// A stored bitmap is drawn at once; otherwise the default avatar stays until a download
		// succeeds, and a null download result leaves it and sends no message.
		if (bitmap != null) {
			v.setImageBitmap(ImageBroder.createCircleImage(bitmap, bitmap.getWidth()));
		} else {
			v.setImageResource(R.drawable.default_headprofile);		// 下载完成前显示默认头像
			Thread trailThread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
  					Bitmap bmp = BitmapOperate.getUserBmpFromNet(id);
					if (bmp != null) {
						// The download is saved to storage first, so later rows for this id take
						// the stored-bitmap path above.
						BitmapOperate.setUserBmpToSD(id, bmp);
						
  						Properties data=new Properties();
						data.put("view", v);
						data.put("data", bmp);
						data.put("id", id);
						
						Message msg=new Message();
						msg.what=SET_PHOTO;
						msg.obj=data;
						handler.sendMessage(msg); //设置UI
					}
				}
			});
			trailThread.start();
		}
	}
 }
