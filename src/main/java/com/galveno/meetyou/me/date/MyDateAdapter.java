/*
 * Binds a list of maps to rows of info_my_date_item. Each map holds an ActEntity under "act", the
 * user's own status string under "myStatus" and a Boolean under "isAssessed". Rows are built once
 * and reused through a ViewHolder kept as the view's tag. The activity's status and the user's
 * status together decide whether a row shows a status label or a comment button. The button opens
 * ActComActivity with the row's ActEntity as the "act" extra.
 */
package com.galveno.meetyou.me.date;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.tools.MyMethod;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDateAdapter extends BaseAdapter {

	/**
	 * Backing rows, held by reference. getCount and getView read it on each call, so changes to it
	 * show once the adapter is notified.
	 */
	ArrayList<HashMap<String, Object>> coll = null;
	Context context;

	public MyDateAdapter(Context context, ArrayList<HashMap<String, Object>> coll) {
		this.context = context;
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
		final HashMap<String, Object> date = coll.get(position);
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			LinearLayout layout = new LinearLayout(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.info_my_date_item, layout, true);
			holder.iView = (ImageView) layout.findViewById(R.id.act_item_pic);
			holder.tvTitle = (TextView) layout.findViewById(R.id.act_item_title);
			holder.tvAttend = (TextView) layout.findViewById(R.id.act_item_attend);
			holder.tvPublisher = (TextView) layout
					.findViewById(R.id.act_item_publisher);
			holder.tvStatus = (TextView) layout.findViewById(R.id.my_date_act_status);
			holder.btnCom = (TextView) layout.findViewById(R.id.my_date_actCom);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind, not only when the row is created, because a
		// reused row would otherwise open the activity captured for its earlier position.
		holder.btnCom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击评论发起新的action
				Intent intent = new Intent(context,ActComActivity.class);
				intent.putExtra("act", (ActEntity) date.get("act"));
				context.startActivity(intent);
			}
		});
		
		holder.type = ((ActEntity) date.get("act")).getType();
		holder.iView.setImageDrawable(context.getResources().getDrawable(
				MyMethod.getTypePic(holder.type)));
		holder.tvTitle.setText(((ActEntity) date.get("act")).getTitle());
		holder.tvAttend.setText(((ActEntity) date.get("act")).getAttend() + "");
		holder.tvPublisher.setText(((ActEntity) date.get("act")).getPublisher().getId());
		String myStatus = (String) date.get("myStatus");
		String actStatus = ((ActEntity) date.get("act")).getStatus();
		// Unboxed directly, so every map must hold a non-null Boolean under "isAssessed".
		boolean isAssessed = ((Boolean)date.get("isAssessed"));
		// Each case sets the visibility of both the button and the label, since a reused row may
		// carry either state from its last position. For example, status "已结束" with myStatus "通过"
		// and isAssessed false shows only the comment button. The same row with isAssessed true
		// shows the label "已结束" instead.
		switch (actStatus) {
		// While the activity is recruiting or running, an approved user ("通过") sees the activity's
		// status and anyone else sees their own status.
		case "招募中":
			holder.btnCom.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.VISIBLE);
			if(myStatus.equals("通过"))
				holder.tvStatus.setText(actStatus);
			else{
				holder.tvStatus.setText(myStatus);
			}
			break;
		case "进行中":
			holder.btnCom.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.VISIBLE);
			if(myStatus.equals("通过"))
				holder.tvStatus.setText(actStatus);
			else{
				holder.tvStatus.setText(myStatus);
			}
			break;
		case "已结束":
			// A user who left ("已退出") sees that state even after the activity ended, and is not
			// offered the comment button.
			if(myStatus.equals("已退出")){
				holder.tvStatus.setText(myStatus);
				holder.btnCom.setVisibility(View.GONE);
				holder.tvStatus.setVisibility(View.VISIBLE);
			}
			else{
				if(myStatus.equals("通过") && !isAssessed){
					holder.btnCom.setVisibility(View.VISIBLE);
					holder.tvStatus.setVisibility(View.GONE);
				}
				else{
					holder.tvStatus.setText(actStatus);
					holder.btnCom.setVisibility(View.GONE);
					holder.tvStatus.setVisibility(View.VISIBLE);
				}
			}
			break;
		case "已取消":
			holder.btnCom.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.VISIBLE);
			// Cancelled activities show the status prefixed with "活动", whatever the user's own
			// status.
			holder.tvStatus.setText("活动"+actStatus);
			break;
		}
		return convertView;
	}


	/**
	 * Caches the row's child views so findViewById runs only when a row is first built. type holds
	 * the ActEntity type that picks the row icon.
	 */
	class ViewHolder {
		ImageView iView;
		TextView tvTitle;
		TextView tvAttend;
		TextView tvStatus;
		TextView tvPublisher;
		String type;
		TextView btnCom;
	}

}
