/*
 * Adapts a list of drawables to grid cells, each showing one drawable over one of six backgrounds
 * picked by position. Cells are recycled through a holder kept as the cell's tag. The list is read
 * live, so changes appear after notifyDataSetChanged.
 */
package com.galveno.meetyou.cmnt.change;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galveno.meetyou.R;

import java.util.ArrayList;

public class ChangeAdapter extends BaseAdapter {
	
	private static final String TAG = ChangeAdapter.class.getSimpleName();
	Context ctx;
	/**
	 * Shared with the caller, not copied; getCount, getItem and getView all read it directly.
	 */
	ArrayList<Drawable> coll;
	
	public ChangeAdapter(Context context, ArrayList<Drawable> list) {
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
		Drawable d = coll.get(position);
		ViewHolder holder;
		// A new cell inflates the item layout into a wrapping LinearLayout, and the holder caches
		// its two child views so recycled cells skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout layout = new LinearLayout(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.cmnt_change_item, layout, true);
			holder.layout = layout.findViewById(R.id.cmnt_change_layout);
			holder.goods = (ImageView) layout.findViewById(R.id.cmnt_change_goods);
			layout.setTag(holder);
			convertView = layout;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, recycled or not; a reused cell would otherwise keep the background of
		// the position it last showed.
		holder.layout.setBackgroundDrawable(ctx.getResources().getDrawable(getDrawableID(position)));
		holder.goods.setImageDrawable(d);
		return convertView;
	}
	
	/**
	 * Cycles through six backgrounds: position 7 gives 7%6=1, so color_bg1, while positions 0, 6
	 * and 12 give remainder 0 and keep the default color_bg0.
	 */
	private int getDrawableID(int position){
		int id = R.drawable.color_bg0;
		switch(position%6){
		case 1:
			id = R.drawable.color_bg1;
			break;
		case 2:
			id = R.drawable.color_bg2;
			break;
		case 3:
			id = R.drawable.color_bg3;
			break;
		case 4:
			id = R.drawable.color_bg4;
			break;
		case 5:
			id = R.drawable.color_bg5;
			break;
		}
		return id;
	}
	
	class ViewHolder {
		View layout;
		ImageView goods;
	}
}
