/*
 * Adapts a list of PoiInfo search results for a list view. Each row is inflated once from
 * poi_search_list_item and reused through a ViewHolder kept as the view's tag. getView fills in
 * the title, an optional rating, the first tag word with the address, a distance text and an
 * optional comment count.
 */
package com.galveno.meetyou.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PoiListAdapter
 * @Description: 搜索结果页，列表Adapter
 */
public class PoiListAdapter extends BaseAdapter
{
	private static final String TAG = PoiListAdapter.class.getSimpleName();
	
	Context context;
	List<PoiInfo> pois = new ArrayList<PoiInfo>();
	
	public PoiListAdapter(Context context,List<PoiInfo> pois)
	{
		this.context = context;
		this.pois = pois;
	}
	
	@Override
	public int getCount() {
		return pois.size();
	}
	@Override
	public Object getItem(int position) {
		return pois.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.i(TAG, "getView>>>>>>");
		 ViewHolder holder;
		 
		 PoiInfo poiInfo = pois.get(position);
		 // A new row inflates the layout into a fresh LinearLayout, looks up each child once and
		 // tags the row with the holder; a recycled row just reads the holder back, so every field
		 // below must be set on both paths.
		 if(convertView == null)
		 {
			 holder = new ViewHolder();
			 LinearLayout layout =new LinearLayout(context);
			 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 	 inflater.inflate(R.layout.poi_search_list_item, layout, true);
		 	 
			 holder.img = (ImageView)layout.findViewById(R.id.poi_item_img);
			 
			 holder.title = (TextView)layout.findViewById(R.id.poi_item_title);
			 
			 holder.rating = (RatingBar)layout.findViewById(R.id.poi_item_rating);
			 
			 holder.tag = (TextView)layout.findViewById(R.id.poi_item_tag);
			 
			 holder.distance = (TextView)layout.findViewById(R.id.poi_item_distance);
			 
			 holder.comment = (TextView)layout.findViewById(R.id.poi_item_comment);
			 
			 convertView = layout;
			 //将结构体保存在View中
			 convertView.setTag(holder);
		 }
		 else {
			//取出ViewHolder示例
			holder = (ViewHolder)convertView.getTag();
		}
		//填充数据
		holder.title.setText(poiInfo.getName());
		// The rating string is parsed as a float, so "4.5" shows four and a half stars; a null
		// rating hides the bar, and the VISIBLE call restores it when a recycled row gets a rated
		// item.
		if(poiInfo.getOverall_rating() == null)
		{
			holder.rating.setVisibility(View.GONE);
		}
		else 
		{
			holder.rating.setRating(Float.parseFloat(poiInfo.getOverall_rating()));
			holder.rating.setVisibility(View.VISIBLE);
		}
		
		// Only the text before the first space of the tag is shown, directly followed by the
		// address with no separator.
		String[] tags = poiInfo.getTag().split(" ");
		holder.tag.setText(tags[0] + poiInfo.getAddress());
		
		// Under 100 shows "<100", 100 to 999 shows metres such as "350m", and larger values are
		// divided by 1000 and shown to one decimal, e.g. 2360 becomes "2.4km".
		if(poiInfo.getDistance() < 100)
		{
			holder.distance.setText("<100");
		}
		else if(poiInfo.getDistance() < 1000)
		{
			holder.distance.setText(poiInfo.getDistance() + "m");
		}
		else 
		{
			double f = poiInfo.getDistance() / 1000.0;
			holder.distance.setText(String.format("%.1f",f) +"km");
		}
		
		if(poiInfo.getComment_num() == null)
		{
			holder.comment.setVisibility(View.GONE);
		}
		else {
			holder.comment.setText(poiInfo.getComment_num() + "条网友评论");
			holder.comment.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder
	{
		ImageView img;
		TextView title;
		RatingBar rating;
		TextView tag;
		TextView distance;
		TextView comment;
	}
	
}
