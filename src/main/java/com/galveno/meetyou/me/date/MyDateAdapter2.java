/*
 * Shows the same rows as MyDateAdapter, from maps with "act", "myStatus" and "isAssessed", but
 * inflates a new info_my_date_item layout on every getView call and never reuses convertView.
 * Because each row starts from the layout's defaults, only the visibilities that differ from them
 * are set. Its status rule checks the user's status first and the activity's status only after
 * that.
 */
package com.galveno.meetyou.me.date;

import android.annotation.SuppressLint;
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

public class MyDateAdapter2 extends BaseAdapter {

	ArrayList<HashMap<String, Object>> coll = null;
	Context context;

	public MyDateAdapter2(Context context, ArrayList<HashMap<String, Object>> coll) {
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

	/**
	 * The lint warning about not reusing convertView is suppressed because a new view is built
	 * each time.
	 */
	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> date = coll.get(position);
		
		LinearLayout layout = new LinearLayout(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.info_my_date_item, layout, true);
		ImageView iView = (ImageView) layout.findViewById(R.id.act_item_pic);
		TextView tvTitle = (TextView) layout.findViewById(R.id.act_item_title);
		TextView tvAttend = (TextView) layout.findViewById(R.id.act_item_attend);
		TextView tvPublisher = (TextView) layout.findViewById(R.id.act_item_publisher);
		TextView tvStatus = (TextView) layout.findViewById(R.id.my_date_act_status);
		TextView btnCom = (TextView) layout.findViewById(R.id.my_date_actCom);
		// Opens ActComActivity with this row's ActEntity as the "act" extra.
		btnCom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击评论发起新的action
				Intent intent = new Intent(context,ActComActivity.class);
				intent.putExtra("act", (ActEntity) date.get("act"));
				context.startActivity(intent);
			}
		});
		

		iView.setImageDrawable(context.getResources().getDrawable(
				MyMethod.getTypePic(((ActEntity) date.get("act")).getType())));
		tvTitle.setText(((ActEntity) date.get("act")).getTitle());
		tvAttend.setText(((ActEntity) date.get("act")).getAttend() + "");
		tvPublisher.setText(((ActEntity) date.get("act")).getPublisher().getId());
		// A user who is not approved ("通过") sees their own status and no comment button. myStatus
		// must be non-null here.
		if (!date.get("myStatus").equals("通过")) {
			tvStatus.setText((String) date.get("myStatus"));
			tvStatus.setVisibility(View.VISIBLE);
			btnCom.setVisibility(View.GONE);
		} else {
			// Approved users see the activity status. Only for ended ("已结束") activities does
			// isAssessed choose between that label and the comment button, so an unassessed ended
			// activity shows just the button. Other statuses keep the layout's default visibility.
			tvStatus.setText(((ActEntity) date.get("act")).getStatus());
			if (((ActEntity) date.get("act")).getStatus().equals("已结束")) {
				if((Boolean) date.get("isAssessed") ) {
					btnCom.setVisibility(View.GONE);
					tvStatus.setVisibility(View.VISIBLE);
				}else{
					btnCom.setVisibility(View.VISIBLE);
					tvStatus.setVisibility(View.GONE);
				}
			}
		}
		return layout;
	}

}
