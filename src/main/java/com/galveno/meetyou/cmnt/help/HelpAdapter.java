package com.galveno.meetyou.cmnt.help;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ProfessEntity;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.ImageBroder;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Adapter over a list it shares with its activity. The constructor keeps the caller's list, not a
 * copy.
 */
public class HelpAdapter extends BaseAdapter{
	private static final String TAG = HelpAdapter.class.getSimpleName();

	protected static final int SET_PHOTO = 1001;

	ArrayList<ProfessEntity> coll = new ArrayList<ProfessEntity>();
	Context ctx;

	public HelpAdapter(Context context,ArrayList<ProfessEntity> list){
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
		ViewHolder holder = null;
		Log.i(TAG, "getView>>>>>>");
		
		ProfessEntity entity = coll.get(position);
		// A row is built only when there is nothing to recycle; a reused row rebinds its head photo
		// and its text.
		if(convertView == null){
			holder = new ViewHolder();
			
			LinearLayout layout = new LinearLayout(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The item layout is attached inside the new LinearLayout, and the findViewById calls
			// below search that wrapper.
			inflater.inflate(R.layout.cmnt_help_item, layout, true);

			holder.iv_headprofile = (ImageView)layout.findViewById(R.id.help_civ_head);
			
			holder.tv_content = (TextView)layout.findViewById(R.id.help_tv_content);
			holder.btn_help = (Button)layout.findViewById(R.id.help_bt_submit);

			layout.setTag(holder);
			convertView = layout;
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		setTrailPhoto(holder.iv_headprofile,entity.getPublisher().getId());
		holder.tv_content.setText(entity.getContent());
		
		return convertView;
	}


	class ViewHolder{
		ImageView iv_headprofile;
		TextView tv_content;
		Button btn_help;
	}	

	/**
	 * Uses the SD copy if one exists. Otherwise it shows the default head, downloads on a worker
	 * thread, stores the result on SD, and posts it to the handler. If the download returns null,
	 * nothing is posted and the default head stays. The view is tagged with the id it now shows.
	 */
	private void setTrailPhoto(final ImageView iv,final String id){
		iv.setTag(id);
		Bitmap bmp = BitmapOperate.getUserBmpFromSD(id);
		
		if(bmp != null){
			iv.setImageBitmap(ImageBroder.createCircleImage(bmp,bmp.getWidth()));
		}else{
			iv.setImageResource(R.drawable.default_headprofile);
			// 从网络上下载
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Prepares a Looper for this worker thread. Looper.loop() is never called.
					Looper.prepare();
					Bitmap bitmap = BitmapOperate.getUserBmpFromNet(id);
					
					if(bitmap != null){
						BitmapOperate.setUserBmpToSD(id, bitmap);
						Message msg = new Message();
						// The keys "view", "id" and "data" must match what handleMessage reads.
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

	/**
	 * Bound to the thread that constructs the adapter. HelpActivity builds it in onCreate, so
	 * image updates run on the main thread.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case SET_PHOTO:
				Log.i(TAG, "set photo");
				
				Properties properties = (Properties)msg.obj;
				Bitmap bmp = (Bitmap)properties.get("data");
				ImageView iv = (ImageView)properties.get("view");
				
				// The circle's size comes from the bitmap's width. A row reused for another
				// publisher meanwhile keeps its own head.
				if(properties.get("id").equals(iv.getTag())){
					iv.setImageBitmap(ImageBroder.createCircleImage(bmp,bmp.getWidth()));
				}

				Log.i(TAG, "set photo successful");
				break;

			default:
				break;
			}
		}
		
	};
}
