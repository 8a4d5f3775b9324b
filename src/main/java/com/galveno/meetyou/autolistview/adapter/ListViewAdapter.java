/*
 * Shows a list of ActEntity activities, filling each act_list_space_act row with a type picture,
 * title, publisher nickname, people range, content, time, location and attend count. Publisher
 * avatars come from setTrailPhoto, which shows a bitmap stored for that id at once. Otherwise it
 * shows a default image while a background thread downloads and stores the bitmap, then passes it
 * to the handler, which draws it as a circle. The avatar view is tagged with the publisher id so a
 * late download is dropped when the row has been reused.
 */
package com.galveno.meetyou.autolistview.adapter;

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
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.ImageBroder;
import com.galveno.meetyou.tools.MyMethod;

import java.util.ArrayList;
import java.util.Properties;

public class ListViewAdapter extends BaseAdapter{

	private static final String  TAG=ListViewAdapter.class.getSimpleName();
	
	private ArrayList<ActEntity> coll=null;
 	private Context ctx=null;

 	public ListViewAdapter(Context context,ArrayList<ActEntity> coll){
 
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
		Log.i(TAG, "getView>>>>>>");
		ActEntity entity=coll.get(position);
		ViewHolder holder=null;
		// Rows are built only when no recycled view is given and keep their child views in a
		// ViewHolder tag; everything shown is set again below so reused rows don't keep the
		// previous item's text.
		if(convertView==null){
			holder=new ViewHolder();
			LinearLayout layout = new LinearLayout(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.act_list_space_act, layout, true);
			
			holder.iView = (ImageView) layout
					.findViewById(R.id.act_item_pic);
			holder.tvTitle=(TextView) layout
					.findViewById(R.id.act_item_title);
			
			holder.userhead=(ImageView) layout
					.findViewById(R.id.act_item_userhead);
			holder.username=(TextView) layout
					.findViewById(R.id.act_item_username);
			holder.username.setText(entity.getPublisher().getNickname());
			holder.num=(TextView) layout
					.findViewById(R.id.act_item_num);
			holder.content=(TextView) layout
					.findViewById(R.id.act_item_content);
			holder.acttime=(TextView) layout
					.findViewById(R.id.act_item_time);
			holder.location=(TextView) layout
					.findViewById(R.id.act_item_location);
			holder.tvAttend=(TextView) layout
					.findViewById(R.id.act_item_attend);
			
			convertView=layout;
			
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
			
		}
 		
		// The type value is turned into a drawable resource id by MyMethod.getTypePic.
		holder.iView.setImageDrawable(ctx.getResources().getDrawable(MyMethod.getTypePic(entity.getType())));
 		holder.tvTitle.setText(entity.getTitle());
  		holder.username.setText(entity.getPublisher().getNickname());
  		// Shows the people range, e.g. a minimum of 2 and maximum of 5 gives 约会（2~5人）.
  		holder.num.setText("约会（"+entity.getMinNum()+"~"+entity.getMaxNum()+"人）");
  		holder.content.setText(entity.getContent());
  		holder.acttime.setText(entity.getStartTime());
  		holder.location.setText(entity.getLocation());
  		holder.tvAttend.setText(entity.getAttend()+"");
  		
  		
  		
  		setTrailPhoto(holder.userhead,entity.getPublisher().getId()); //根据用户id获取头像
  
		return convertView;
	}
	
	class ViewHolder {

 		
		ImageView iView;
		TextView tvTitle;
		ImageView userhead;//头像
		TextView username;//用户名
		TextView num;//约会人数
		TextView content;//内容
		TextView acttime;//时间
		TextView location;//地点
		TextView tvAttend;
	}

	
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the adapter;
	 * download threads post SET_PHOTO here so the views are only touched on that thread.
	 */
	Handler handler=new Handler(){
 		public void handleMessage(Message msg) {
 			
 			switch (msg.what){
 			case SET_PHOTO:
 				Properties data=(Properties) msg.obj;
 				Bitmap bmp=(Bitmap) data.get("data");
				ImageView iv=(ImageView) data.get("view");
				// 行已被复用给别的发布者时不设置
				if (data.get("id").equals(iv.getTag()))
					iv.setImageBitmap(ImageBroder.createCircleImage(bmp, bmp.getWidth()));
 				break;
 	 		}
 		}
 	};
	
	private final int SET_PHOTO=101;
	/**
	 * Tagging the view with the id before anything else lets the handler compare the tag with the
	 * id of the finished download.
	 */
	private void setTrailPhoto(ImageView iv,final String id) {//根据用户id获取头像
 		Bitmap bmp=BitmapOperate.getUserBmpFromSD(id);
		iv.setTag(id);
		if (bmp != null) {
			iv.setImageBitmap(ImageBroder.createCircleImage(bmp, bmp.getWidth()));
		} else {
			iv.setImageResource(R.drawable.default_headprofile);
			// The download runs off the calling thread; a null result leaves the default image in
			// place and sends no message.
			Thread trailThread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					//网络获取
					Bitmap bmp=BitmapOperate.getUserBmpFromNet(id);
					if (bmp != null) {
						BitmapOperate.setUserBmpToSD(id, bmp); //保存头像
						//更新UI
						Message msg = new Message();
						Properties data = new Properties();
						data.put("view", iv);
						data.put("data", bmp);
						data.put("id", id);
						msg.what = SET_PHOTO;
						msg.obj = data;
						handler.sendMessage(msg);
					}
 				}
			});
			trailThread.start();
		}
	}
}
