/*
 * An adapter that shows one row per entry of a shared list of maps, each row with a nickname, a
 * title and an agree and a refuse control. Agree runs two database commands on a worker thread.
 * Refuse first asks for a reason in a dialog, then runs one command with that reason. Both paths
 * post a message to the handler; on success it slides the row out, then removes every entry with
 * the same userId and actId from the list. One progress dialog field is reused by all operations.
 */
package com.galveno.meetyou.me.date;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.R;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;
import java.util.HashMap;

public class ActAppAdapter extends BaseAdapter {

	Context context;
	/**
	 * Holds the caller's list by reference, so the removals in onAnimationEnd also change the list
	 * the caller passed in.
	 */
	ArrayList<HashMap<String, Object>> coll;
	/**
	 * Message codes read by handler; the worker threads send one of them per operation.
	 */
	private final int SET_SUCCESS = 0;
	private final int SET_FAILED = 1;
	/**
	 * Created on the first showDiag call and reused after that.
	 */
	ProgressDialog pd;

	public ActAppAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		HashMap<String, Object> map = coll.get(position);
		ViewHolder holder;
		// A new row is inflated into a LinearLayout wrapper, and its child views are cached in a
		// ViewHolder stored as the tag, so recycled rows skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = new LinearLayout(context);
			inflater.inflate(R.layout.act_app_list_item, layout, true);
			holder.head = (ImageView) layout
					.findViewById(R.id.act_app_list_item_head);
			holder.userNickname = (TextView) layout
					.findViewById(R.id.act_app_list_item_nickname);
			holder.actTitle = (TextView) layout
					.findViewById(R.id.act_app_list_title);
			holder.agreeView = layout.findViewById(R.id.act_app_list_item_agree);
			holder.refuseView = layout
					.findViewById(R.id.act_app_list_item_refuse);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold non-null "nickname" and "title" values, because toString is called on
		// them directly.
		holder.userNickname.setText(map.get("nickname")
				.toString());
		holder.actTitle.setText(map.get("title")
				.toString());
		
		// Listeners are set again on every bind so a recycled row captures its current position
		// rather than the one it was first built for.
		holder.agreeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The grandparent of the clicked control is taken as the row to animate, which
				// depends on the control sitting two levels below the row in the item layout; flag
				// 0 selects the leftward slide.
				SetAgree(((View)v.getParent().getParent()), position ,0);
			}
		});
		
		holder.refuseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flag 1 makes removeListItem use the rightward slide.
				SetRefuse(((View)v.getParent().getParent()), position, 1);
			}
		});
		return convertView;
	}
	protected void SetAgree(final View rowView, final int positon, final int falg){
		showDiag("请稍等...", "操作中...");
		// 点击时的那一项：此后别的行移除会使下标变化
		final HashMap<String, Object> item = coll.get(positon);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String userId = (String)item.get("userId");
				String actId = (String)item.get("actId");
				try {
					DataClass dataClass = new DataClass();
					// The result update runs before the insert; if it throws, the insert is
					// skipped and a failure message is sent instead.
					dataClass.ExecuteNonQuery(new Object[]{CmdConstant.UPDATE_MY_ACTAPP_SET_ACTAPP_RESULT, 
							ToArgsString.toString(new String[]{"通过",
									actId, userId})});
					dataClass.ExecuteNonQuery(new Object[]{CmdConstant.INSERT_INTO_MY_ACTDIVMG,
							ToArgsString.toString(new String[]{actId, userId})
					});
					// The row view, the item and the flag travel in a map so the handler can run
					// the animation on its own thread.
					Message msg = new Message();
					msg.what = SET_SUCCESS;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("view", rowView);
					map.put("item", item);
					map.put("falg", falg);
					msg.obj = map;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = SET_FAILED;
					handler.sendMessage(msg);
				}finally{
					// Runs after both outcomes, so the progress dialog is dismissed whether the
					// commands succeed or fail.
					missDiog();
				}
			}
		}).start();
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * the adapter, and the toasts and list removal happen there.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_SUCCESS:
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
				View view = (View)map.get("view");
				HashMap<String, Object> item = (HashMap<String, Object>)map.get("item");
				int falg = (Integer)map.get("falg");
				// falg=0为同意申请   falg=1为拒绝申请
				removeListItem(view, item, falg);
				break;
			case SET_FAILED:
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * The item is taken at click time, before the dialog opens, so later removals of other rows
	 * cannot change which entry is refused. Cancel dismisses the dialog and does nothing else.
	 */
	protected void SetRefuse(final View rowView, final int positon, final int falg) {
		final HashMap<String, Object> item = coll.get(positon);
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context).setTitle("请填写原因")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(input)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			// 操作确认执行
			showDiag("请稍等...", "操作中...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String userId = (String)item.get("userId");
					String actId = (String)item.get("actId");
					// The typed text is read only when the worker runs and is joined after the
					// fixed prefix; typing "busy" gives the prefix followed by "busy".
					String reason = "拒绝原因："+ input.getText();
					DataClass dataClass = new DataClass();
					try {
						// Refusal sends only the result update; there is no second insert as in
						// SetAgree.
						dataClass.ExecuteNonQuery(new Object[]{CmdConstant.UPDATE_MY_ACTAPP_SET_ACTAPP_RESULT, 
								ToArgsString.toString(new String[]{reason, actId, userId})});
						Message msg = new Message();
						msg.what = SET_SUCCESS;
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("view", rowView);
						map.put("item", item);
						map.put("falg", falg);
						msg.obj = map;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = SET_FAILED;
						handler.sendMessage(msg);
					}finally{
						missDiog();
					}
				}
			}).start();
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * 带动画删除ListView项
	 * 
	 * @param rowView
	 * @param item 要移除的申请
	 * @param falg
	 *            0为向左移出，1为向右移出
	 */
	protected void removeListItem(View rowView, final HashMap<String, Object> item, int falg) {
		// Flag 0 loads the leftward animation; any other value loads the rightward one.
		Animation animation;
		if (falg == 0) {
			animation = AnimationUtils.loadAnimation(rowView.getContext(),
					R.anim.item_anim_toleft);
		} else {
			animation = AnimationUtils.loadAnimation(rowView.getContext(),
					R.anim.item_anim_toright);
		}
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal waits for the animation to end so the row stays visible while it moves.
				// 10020/10021 act on every division row of this applicant, so all of them go.
				for (int i = coll.size() - 1; i >= 0; i--) {
					if (coll.get(i).get("userId").equals(item.get("userId"))
							&& coll.get(i).get("actId").equals(item.get("actId")))
						coll.remove(i);
				}
				// Tells the ListView to rebind rows against the shortened list.
				notifyDataSetChanged();
				animation.cancel();
			}
		});
		rowView.startAnimation(animation);
	}

	/**
	 * head is found in getView but never given an image there.
	 */
	class ViewHolder {
		ImageView head;
		TextView userNickname;
		TextView actTitle;
		View agreeView;
		View refuseView;
	}
	
	/**
	 * Reuses the existing dialog by changing its title and message instead of building a new one.
	 */
	private void showDiag(String title, String msg) {
		if (pd == null) {
			pd = ProgressDialog.show(context, title, msg);
		} else {
			pd.setTitle(title);
			pd.setMessage(msg);
			pd.show();
		}
	}
	
	/**
	 * Does nothing if showDiag was never called.
	 */
	private void missDiog(){
		if (pd != null) {
			pd.dismiss();
		}
	}
}
