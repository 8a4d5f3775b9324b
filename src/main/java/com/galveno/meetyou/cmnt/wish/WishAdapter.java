/*
 * Binds WishEntity items to grid cells and recycles cells through a ViewHolder stored in each
 * cell's tag. setHolderView fills the text, a background that cycles by position through
 * getDrawable, the fixed button background, and the publisher's avatar. setTrailPhoto takes the
 * avatar from SD storage, or starts a download thread whose result reaches the handler. The
 * handler sets the avatar only if the ImageView's tag still holds the same publisher id, since the
 * cell may have been rebound in the meantime.
 */
package com.galveno.meetyou.cmnt.wish;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.WishEntity;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.ImageBroder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class WishAdapter extends BaseAdapter {

	// Marker id for the button background in getDrawable
	protected static final int BTN_BG = 348927;
	private static final String TAG = WishAdapter.class.getSimpleName();
	private Context context;
	/**
	 * The caller's list itself; the activity refills it and then calls notifyDataSetChanged.
	 */
	private ArrayList<WishEntity> coll;

	class ViewHolder {
		LinearLayout ll_wish;
		Button btn_wish;
		ImageView iv_headprofile;
		TextView tv_publisher;
		TextView tv_content;
	}

	public WishAdapter(Context ctx, ArrayList<WishEntity> col) {
		context = ctx;
		coll = col;

	}

	/**
	 * 用Handler更新GridView的头像
	 */
	protected static final int SET_PHOTO = 1001;
	/**
	 * Created with the adapter. The no-argument Handler binds to the Looper of the creating
	 * thread, which is the main thread when the activity builds the adapter in onCreate, so avatar
	 * updates run where views may be changed.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_PHOTO:
				Log.i(TAG, "set photo");
				// msg.obj carries the target view under "view", its publisher under "id" and the
				// bitmap under "data".
				Properties pro = (Properties) msg.obj;
				Bitmap bmp = (Bitmap) pro.get("data");
				ImageView iv = (ImageView) pro.get("view");
				// A row reused for another publisher meanwhile keeps its own avatar.
				if (pro.get("id").equals(iv.getTag())) {
					iv.setImageBitmap(ImageBroder.createCircleImage(bmp,
							bmp.getWidth()));
				}
				Log.i(TAG, "set photo successful");
				break;

			}
		}
	};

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
		final WishEntity wishEntity = coll.get(position);
		View view;
		ViewHolder holder;
		// A new cell is inflated and its holder filled once; a recycled cell reuses the holder
		// from its tag.
		if (convertView == null) {
			Log.i(TAG, "convertview is null");
			holder = new ViewHolder();
			LinearLayout layout = new LinearLayout(context);
			view = layout;
			Log.i(TAG, "get layout success");
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(inflater);
			// With attachToRoot true, the item views go inside layout, so getHolderView can find
			// them there.
			li.inflate(R.layout.cmnt_wish_item, layout, true);
			getHolderView(holder, layout);
			setHolderView(holder, wishEntity, position);
			HashMap<String, Object> hmp = new HashMap<String, Object>();
			hmp.put("ViewHolder", holder);
			hmp.put("WishEntity", wishEntity);
			// When the cell is recycled, only the ViewHolder entry of this tag map is read back.
			layout.setTag(hmp);
		} else {
			view = convertView;
			HashMap<String, Object> hmp = (HashMap<String, Object>) view
					.getTag();
			holder = (ViewHolder) hmp.get("ViewHolder");
			// Rebinding overwrites all five holder views, including the avatar tag, so nothing
			// from the previous item stays shown.
			setHolderView(holder, wishEntity, position);
		}
		return view;
	}

	public void getHolderView(ViewHolder holder, LinearLayout layout) {
		Log.i(TAG, "getHolderView");
		holder.iv_headprofile = (ImageView) layout
				.findViewById(R.id.iv_headProfile);
		holder.btn_wish = (Button) layout.findViewById(R.id.btn_wish);
		holder.ll_wish = (LinearLayout) layout.findViewById(R.id.ll_wish);
		holder.tv_content = (TextView) layout.findViewById(R.id.tv_content);
		holder.tv_publisher = (TextView) layout.findViewById(R.id.tv_publisher);
		Log.i(TAG, "getHolderView success");
	}

	public void setHolderView(ViewHolder holder, WishEntity wishEntity,
			int position) {
		int BG_BASE = 0;
		int bgindex = position % 5;
		int btnindex = (bgindex + 4) % 5;
		Log.i(TAG, "setHolderView bgindex=" + bgindex + " btnindex=" + btnindex
				+ " position=" + position);
		// Must run on every bind so the ImageView tag moves to the new publisher before any older
		// download arrives.
		setTrailPhoto(holder.iv_headprofile, wishEntity.getPublisher().getId());
		// BG_BASE is 0, so the colour follows position % 6: position 7 gives 1, so color_bg1.
		holder.ll_wish.setBackgroundDrawable(getDrawable(position+BG_BASE));// 设置LinearLayout背景颜色
		holder.btn_wish.setBackgroundDrawable(getDrawable(BTN_BG));
		holder.tv_content.setText(wishEntity.getContent());
		holder.tv_publisher.setText(wishEntity.getPublisher().getNickname());
		Log.i(TAG, "setHolderView success");
	}

	/**
	 * Uses the bitmap stored on SD when present. Otherwise it shows the default head, downloads on
	 * a worker thread, stores the result, and posts it to the handler. A null download leaves the
	 * default head. The ImageView is tagged with the id it now shows.
	 */
	private void setTrailPhoto(final ImageView iv, final String id) {
		iv.setTag(id);
		Bitmap bmp = BitmapOperate.getUserBmpFromSD(id);
		if (bmp != null) {
			iv.setImageBitmap(ImageBroder.createCircleImage(bmp, bmp.getWidth()));
		} else {
			iv.setImageResource(R.drawable.default_headprofile);
			new Thread(new Runnable() {
				@SuppressWarnings("static-access")
				public void run() {
					Looper.prepare();
					Bitmap bmp = BitmapOperate.getUserBmpFromNet(id);
					if (bmp != null) {
						// Saved so that later binds of this publisher take the SD branch instead
						// of downloading again.
						BitmapOperate.setUserBmpToSD(id, bmp);
						Message msg = new Message();
						Properties pro = new Properties();
						// The view, id and bitmap travel together so the handler can compare the
						// id with the view's tag when the message is delivered.
						pro.put("view", iv);
						pro.put("id", id);
						pro.put("data", bmp);
						msg.what = SET_PHOTO;
						msg.obj = pro;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * Returns btn_bg for the BTN_BG marker and otherwise picks one of six colours by id % 6. A
	 * negative id matches no case and also gets btn_bg.
	 */
	private Drawable getDrawable(int id) {
		Drawable db = context.getResources().getDrawable(R.drawable.btn_bg);
		if (id != BTN_BG) {
			switch (id % 6) {
			case 0:
				db = context.getResources().getDrawable(R.drawable.color_bg0);
				break;
			case 1:
				db = context.getResources().getDrawable(R.drawable.color_bg1);
				break;
			case 2:
				db = context.getResources().getDrawable(R.drawable.color_bg2);
				break;
			case 3:
				db = context.getResources().getDrawable(R.drawable.color_bg3);
				break;
			case 4:
				db = context.getResources().getDrawable(R.drawable.color_bg4);
				break;
			case 5:
				db = context.getResources().getDrawable(R.drawable.color_bg5);
				break;
			}
		}
		return db;
	}

}
