/*
 * Binds ActEntity rows to list items showing the publisher avatar, a type icon, nickname, title,
 * attendance, time, place and rank. An avatar found in local storage is applied at once. Otherwise
 * a default shows while a background thread downloads the image, saves it, and posts it to a
 * main-thread Handler. Each avatar view's tag holds the publisher id it was last bound to, and the
 * handler checks that tag before applying a bitmap.
 */
package com.galveno.meetyou.cmnt.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

public class ChartAdapter extends BaseAdapter {
	
	/**
	 * Message code for a downloaded avatar ready to be applied.
	 */
	private final int SET_PHOTO = 101;
	private static final String TAG = ChartAdapter.class.getSimpleName();
	Context ctx;
	ArrayList<ActEntity> coll ;
	
	public ChartAdapter(Context context, ArrayList<ActEntity> list) {
		ctx = context;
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
		Log.i(TAG, "getView>>>>>>");
		ActEntity entity = coll.get(position);
		ViewHolder holder;
		// Only a new row inflates the item layout and caches its eight child views in the holder;
		// a recycled row takes them from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout layout = new LinearLayout(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.cmnt_chart_item, layout, true);
			holder.userHead = (ImageView) layout.findViewById(R.id.recommendation_item_head);
			holder.actType = (ImageView) layout.findViewById(R.id.recommendation_item_type);
			holder.userNickname = (TextView) layout.findViewById(R.id.user_nickname);
			holder.actTitle = (TextView) layout.findViewById(R.id.recommendation_item_title);
			holder.actAttend = (TextView) layout.findViewById(R.id.recommendation_item_attend);
			holder.actTime = (TextView) layout.findViewById(R.id.recommendation_item_time);
			holder.actLocation = (TextView) layout.findViewById(R.id.recommendation_item_place);
			holder.actRank = (TextView) layout.findViewById(R.id.recommendation_item_rank);
			layout.setTag(holder);
			convertView = layout;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A cached avatar is set at once; otherwise the default shows while it is fetched in the
		// background and set later.
		setUserPhoto(holder.userHead, entity.getPublisher().getId());
		// The icon's resource id is looked up from the activity's type label through
		// MyMethod.getTypePic.
		Drawable typeDrawable =ctx.getResources().getDrawable(MyMethod.getTypePic(entity.getType()));
		
		holder.actType.setImageDrawable(typeDrawable);
		holder.userNickname.setText(entity.getPublisher().getNickname());
		holder.actTitle.setText(entity.getTitle());
		// Appending "" turns the count into a string; an int passed straight to setText would be
		// taken as a string resource id.
		holder.actAttend.setText(entity.getAttend()+"");
		holder.actTime.setText(entity.getStartTime());
		holder.actLocation.setText(entity.getLocation());
		// The float rank prints in Java's float format, so 4.5 shows as "4.5".
		holder.actRank.setText(entity.getRank()+"");
		
		return convertView;
	}
	
	
	/**
	 * Created with no looper argument, so it is bound to the thread that built the adapter, the
	 * main thread in ChartActivty, and handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_PHOTO: {
				Properties properties = (Properties) msg.obj;
				Bitmap bmp = (Bitmap) properties.get("data");
				ImageView iv = (ImageView) properties.get("view");
				// A row reused for another publisher meanwhile keeps its own avatar.
				if (properties.get("id").equals(iv.getTag())) {
					iv.setImageBitmap(ImageBroder.createCircleImage(bmp, bmp.getWidth()));
				}
				break;
			}
			}
		}
	};
	
	private void setUserPhoto(final ImageView iv, final String id) {
		Log.e("id", id);
		// Tagging before any lookup lets the handler compare ids later; a later bind of the same
		// view overwrites the tag, so only the newest id matches.
		iv.setTag(id);
		// 如果头像存在本地

		Bitmap bmp = BitmapOperate.getUserBmpFromSD(id);

		if (bmp != null) {
			iv.setImageBitmap(ImageBroder.createCircleImage(bmp,bmp.getWidth()));
		}
		// 头像存在于服务器
		// 将头像拉取下来并设置到ui主线程
		else {
			iv.setImageResource(R.drawable.default_headprofile);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The worker prepares a looper of its own, but the result is still delivered
					// through handler, on the thread handler is bound to.
					Looper.prepare();
					Bitmap bitmap = BitmapOperate.getUserBmpFromNet(id);
					// If the download returns null, nothing is posted and the view keeps the
					// default avatar.
					if (bitmap!= null) {
						// Saved locally first, so later binds for the same id find it on storage
						// and skip the download.
						BitmapOperate.setUserBmpToSD(id, bitmap);
						Message msg = new Message();
						// The target view, the id and the bitmap travel together so the handler
						// knows which ImageView to update, and whether it still shows this id.
						Properties properties = new Properties();
						properties.put("view", iv);
						properties.put("id", id);
						properties.put("data", bitmap);
						msg.what = SET_PHOTO;
						msg.obj = properties;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}

	}
	
	
	class ViewHolder {
		ImageView userHead;
		ImageView actType;
		TextView userNickname;
		TextView actTitle;
		TextView actAttend;
		TextView actTime;
		TextView actLocation;
		TextView actRank;
	}
}
