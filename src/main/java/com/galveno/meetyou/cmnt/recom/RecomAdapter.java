/*
 * Turns a trail list into grid cells. Each cell is inflated from cmnt_recom_item into a
 * RelativeLayout and keeps a ViewHolder in its tag for reuse. Binding fills in the content, the
 * date part of the time, the publisher nickname and the trail picture. The picture comes from the
 * SD copy when there is one; otherwise it is downloaded on a worker thread and handed to the
 * main-thread handler, which applies it only if the ImageView still shows that trail.
 */
package com.galveno.meetyou.cmnt.recom;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.tools.BitmapOperate;

import java.util.ArrayList;
import java.util.Properties;

public class RecomAdapter extends BaseAdapter {

	private static final String TAG = RecomAdapter.class.getSimpleName();
	private Context context;
	/**
	 * This is the caller's own list, not a copy, so the caller's changes appear once it calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<TrailEntity> coll;
	protected static final int SET_PHOTO = 1001;

	public RecomAdapter(Context ctx, ArrayList<TrailEntity> col) {
		context = ctx;
		coll = col;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	/**
	 * The id is only the position, so it changes whenever the list is refilled.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(TAG, "getView>>>>>>");
		TrailEntity entity = coll.get(position);
		// A new cell is built only when no recycled view is passed in; a recycled view is rebound
		// through the holder stored in its tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			RelativeLayout layout = new RelativeLayout(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.cmnt_recom_item, layout, true);
			getHolderView(holder, layout);
			setHolderView(holder, entity);
			layout.setTag(holder);
			convertView = layout;
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			setHolderView(holder, entity);

		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_trail_pic;
		TextView tv_content, tv_time, tv_publisher;
	}

	public void getHolderView(ViewHolder holder, RelativeLayout layout) {
		Log.i(TAG, "getHolderView");
		holder.iv_trail_pic = (ImageView) layout.findViewById(R.id.iv_trail_pic);
		holder.tv_content = (TextView) layout
				.findViewById(R.id.tv_trail_content);
		holder.tv_time = (TextView) layout.findViewById(R.id.tv_time);
		holder.tv_publisher = (TextView) layout
				.findViewById(R.id.tv_publisher);
		Log.i(TAG, "getHolderView success");
	}

	public void setHolderView(ViewHolder holder, TrailEntity entity) {
		Log.i(TAG, "setHolderView");
		// The picture is set first so the ImageView is tagged with the new trail id before any
		// text is bound.
		setTrailPhoto(holder.iv_trail_pic, entity.getId());
		System.out.println(entity.getContent()+(holder.tv_content==null));
		holder.tv_content.setText(entity.getContent());
		// Keeps the text before the first space, so a time with a date part and a clock part shows
		// only the date part. A string with no space is shown whole.
		holder.tv_time.setText(entity.getTime().split(" ")[0]);
		holder.tv_publisher.setText(entity.getPublisher().getNickname());
		Log.i(TAG, "setHolderView success");
	}

	/**
	 * Uses the SD copy when present; otherwise shows the default picture, downloads on a worker
	 * thread, saves it to SD and posts it to the main thread. A failed download sends no message.
	 * The view is tagged with the trail id it now shows.
	 */
	private void setTrailPhoto(final ImageView iv, final int id) {
		// The tag is set before lookup, so a download still running for this view's previous trail
		// no longer matches when it arrives.
		iv.setTag(id);
		Bitmap bmp = BitmapOperate.getTrailBmpFromSD(id);
		if (bmp != null) {
			iv.setImageBitmap(bmp);
		} else {
			iv.setImageResource(R.drawable.default_trail);
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					Bitmap bitmap = BitmapOperate.getTrailBmpFromNet(id);
					if (bitmap != null) {
						BitmapOperate.setTrailBmpToSD(id, bitmap);
						Message msg = new Message();
						// Properties acts as a plain map carrying the target view, the trail id and
						// the bitmap in one message.
						Properties properties = new Properties();
						properties.put("view", iv);
						properties.put("id", id);
						properties.put("data", bitmap);
						msg.what = SET_PHOTO;
						msg.obj = properties;
						// The handler was created together with the adapter on the main thread, so
						// the ImageView is updated there and not on this worker.
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_PHOTO:
				Properties properties = (Properties) msg.obj;
				// "id" was stored as a boxed Integer and the tag is a boxed Integer too, so the
				// check below compares values.
				Bitmap bmp = (Bitmap) properties.get("data");
				ImageView iv = (ImageView) properties.get("view");
				// A row reused for another trail meanwhile keeps its own picture.
				if (properties.get("id").equals(iv.getTag())) {
					iv.setImageBitmap(bmp);
				}
				break;
			default:
				break;
			}
		}
	};
}
