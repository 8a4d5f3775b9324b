/*
 * Binds each profess entry to a row that shows its content on a background colour picked by
 * position. It reads the list owned by ProfessActivity directly, so count and items follow that
 * list, and rows change after the owner calls notifyDataSetChanged. getView builds a row only when
 * none is recycled and keeps the row's views in a ViewHolder set as its tag.
 */
package com.galveno.meetyou.cmnt.profess;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ProfessEntity;

import java.util.ArrayList;

public class ProfessAdapter extends BaseAdapter {
	private static final String TAG = ProfessAdapter.class.getSimpleName();
	ArrayList<ProfessEntity> coll;
	Context ctx;

	
	public ProfessAdapter(Context context,ArrayList<ProfessEntity> list){
		coll = list;
		ctx = context;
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
		// The id is the position, so it shifts when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		Log.i(TAG, "getView>>>>>>");
		
		ProfessEntity entity = coll.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			
			// The inflated item goes inside this new LinearLayout, which becomes the row root;
			// profess_item_layout is looked up inside it.
			LinearLayout layout = new LinearLayout(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.cmnt_profess_item, layout, true);
			
			holder.layout = (LinearLayout)layout.findViewById(R.id.profess_item_layout);

			holder.content = (TextView)layout.findViewById(R.id.profess_content);

			layout.setTag(holder);
			convertView = layout;
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// The background follows the position on every bind, so a recycled row takes its new colour.
		holder.layout.setBackgroundDrawable(ctx.getResources().getDrawable(getDrawableID(position)));
		holder.content.setText(entity.getContent());
		return convertView;
	}

	private int getDrawableID(int position){
		int id = R.drawable.color_bg0;
		
		// Cycles six backgrounds: position 7 gives 1 and color_bg1, while position 12 gives 0 and
		// falls to the default color_bg0.
		switch(position%6){
		case 1:
			id=R.drawable.color_bg1;
			
			break;
		case 2:
			id=R.drawable.color_bg2;
			
			break;
		case 3:
			id=R.drawable.color_bg3;
			
			break;
		case 4:
			id=R.drawable.color_bg4;
			
			break;
		case 5:
			id=R.drawable.color_bg5;
			
			break;
		}
		
		
		return id;
	}
	
	class ViewHolder{
		LinearLayout layout;
		TextView content;
	}	
	
	
}
