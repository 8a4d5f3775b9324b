/*
 * Binds a list of MoodEntity objects to info_mood_item rows showing each mood's date, content and
 * time. A new row inflates the layout into a LinearLayout, finds the three TextViews and stores
 * them in a MoodView, fills them, and keeps that holder in a HashMap tag. A reused row reads the
 * holder back and only refills the text.
 */
package com.galveno.meetyou.me.mood;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.MoodEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class MoodAdapter extends BaseAdapter {

	private Context ctx;
	private static final String TAG = MoodAdapter.class.getSimpleName();
	/**
	 * Held by reference, so rows the owner adds or removes show up once notifyDataSetChanged is
	 * called.
	 */
	private ArrayList<MoodEntity> coll;

	public MoodAdapter(Context ctx, ArrayList<MoodEntity> coll) {
		this.ctx = ctx;
		this.coll = coll;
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
		View view;
		MoodEntity entity = coll.get(position);
		Log.i(TAG, "GET VIEW compelete");
		if (null == convertView) {
			MoodView holder = new MoodView();
			LinearLayout layout = new LinearLayout(ctx);
			view = layout;

			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.info_mood_item, layout, true);
			Log.i("getview", "start get view");
			getView(holder, layout);
			Log.i("getview", "start set view");
			setView(holder, entity);
			Log.i("getview", "set view compelete");

			// The tag is a map. "MyView" holds the holder that reuse reads back, and "TrailEntity"
			// holds the entity the row was first built for.
			HashMap<String, Object> temphash = new HashMap<>();
			temphash.put("MyView", holder);
			temphash.put("TrailEntity", entity);
			layout.setTag(temphash);

		} else {
			Log.i("ELSE", "ELSE");
			HashMap<String, Object> temphash = (HashMap<String, Object>) convertView.getTag();
			MoodView holder = (MoodView) temphash.get("MyView");
			view = convertView;
			Log.i("else set view", "set view");
			// Only the text is rebound on reuse. The child views found at creation stay valid
			// because the layout is the same.
			setView(holder, entity);
		}

		return view;
	}

	/**
	 * Overloads the adapter's getView by parameter list. It only looks up the child views and is
	 * called once per created row.
	 */
	private void getView(MoodView holder, LinearLayout layout) {
		holder.tv_date = (TextView) layout.findViewById(R.id.tv_date);
		holder.tv_content = (TextView) layout.findViewById(R.id.tv_content);
		holder.tv_time = (TextView) layout.findViewById(R.id.tv_time);
	}

	private void setView(MoodView holder, MoodEntity entity) {
		holder.tv_date.setText(entity.getDate());
		holder.tv_content.setText(entity.getContent());
		holder.tv_time.setText(entity.getTime());
	}

	class MoodView {
		TextView tv_date;
		TextView tv_content;
		TextView tv_time;
	}
}
