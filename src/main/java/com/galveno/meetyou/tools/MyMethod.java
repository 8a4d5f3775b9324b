/*
 * Static helpers for images, validation, dialogs and the current activity. They convert images
 * between SQL blobs, byte arrays and bitmaps, scale bitmaps, check mail addresses and external
 * storage, build simple dialogs, map activity-type labels to icons, and load GPS rows.
 * writeCurrentAct and getCurrentAct share the CURRENT_ACT file and its "id&&title" format, so a
 * read only succeeds after a successful write. getGps packs the activity id into a JSON argument
 * string with ToArgsString, runs a select through DataClass and maps each returned row to a
 * GpsEntity.
 */
package com.galveno.meetyou.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.GpsEntity;
import com.galveno.meetyou.entity.UserEntity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.List;

public class MyMethod {

	/**
	 * Name of the app-private file that holds the current activity as one "id&&title" string.
	 */
	private static final String CURRENT_ACT = "CURRENT_ACT";
	/**
	 * getCurrentAct needs exactly two parts after splitting on this, so "12&&Dinner" reads back
	 * but a title such as "a&&b" gives three parts and a null result.
	 */
	private static final String GET_ACT_SPLIT = "&&";
	
	//将SQL的BLOB类型转化为位图
	public static Bitmap BmpToBlob(Blob blob) {
		// Stays null when the blob is null, empty, unreadable or not a decodable image, because
		// every exception is swallowed.
		Bitmap bitmap = null;
		if (blob != null) {
			try {
				// blob大小
				long nLen = blob.length();
				// The length is narrowed to int to size the buffer, so the blob must fit in one
				// int-sized array.
				int nSize = (int) nLen;
				// 得到二进制流对象
				InputStream inStream = blob.getBinaryStream();
				// 创建类型为nSize的数组
				byte[] data = new byte[nSize];
				// 使用read方法将所有数据读到
				new DataInputStream(inStream).readFully(data);
				inStream.close();
				// 不为空
				if (data.length != 0) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} catch (Exception ex) {
			}
		}
		return bitmap;
	}
	
	//将位图转换为数据库的BLOB
	public static byte[] BmpToByte(Bitmap bmp){
		// A null bitmap gives a null array.
		byte[] data = null;
		if(bmp == null){
		}else{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			data = baos.toByteArray();
		}
		
		return data;
	}
	
	//位图的缩放
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		Log.i("zoom", "zoombitmap");
		if (bitmap == null) {
			Log.i("bitmap", "null");
			return null;
		} else
			Log.i("bitmap", "not null");
		int width = bitmap.getWidth();
		Log.i("zoom", "get h");
		int height = bitmap.getHeight();
		Log.i("h,w", height+"  "+width);
		Matrix matrix = new Matrix();
		// Width and height are scaled separately, so the aspect ratio is not kept: a 200x100
		// bitmap zoomed to w=100, h=100 gives factors 0.5 and 1.0 and a 100x100 result.
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		Log.i("zoom", "zoom bitmap compelete");
		return newbmp;
	}
	
	//将字节流转化为位图
	public static Bitmap ByteToBmp(byte[] data) {
		// Null, empty or undecodable data all give null.
		Bitmap bitmap = null;
		// 不为空
		if (data != null && data.length != 0) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bitmap;
	}
	//判断邮箱是不是有效
		public static boolean checkValidMail(String mail) {
			boolean b = false;	
	
			if ((mail != null) && (!mail.trim().isEmpty())
					&& (mail.trim().equals(mail))) {

				int at = mail.indexOf("@");                     //分离@

				if (at > 0) {
					int seat = mail.indexOf("@", at + 1);

					// A second '@' anywhere after the first rejects the address.
					if (seat == -1) {
						int point = mail.indexOf(".", at);            // 分离@后的第一个点

						// With no dot after '@', indexOf gives -1, so the difference is negative and
						// the check fails. A dot right after '@' also fails.
						if ((point - at > 1) && (point < mail.length() - 1)) {
							// 域名可有多个点, 但不能连着或在结尾
							int sepoint = mail.indexOf("..", point);

							// The search for ".." starts at the first dot after '@', so "a@b..c"
							// fails while dots before '@' are not checked here.
							if (sepoint == -1 && !mail.endsWith(".")) {
								b = true;
							}
						}
					}
				}
			}

			return b;
		}
		public static boolean hasSdcard(){
			String state=Environment.getExternalStorageState();
			// Any other state, such as a read-only mount, returns false.
			if(state.equals(Environment.MEDIA_MOUNTED)){
				return true;
			}else{
				return false;
			}
		}
		    //showdialog
		public static void showViewDialog(Context ctx,final String[] items,final TextView view){
			Dialog alertDialog = new AlertDialog.Builder(ctx)
			.setItems(items, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The chosen item's text replaces the view's text; the items array must stay
					// indexed as it was shown.
					view.setText(items[which]);
				}
			}).create();
			alertDialog.show();
		}
		//progressdialog
		public static ProgressDialog getProgressDialog(Context ctx,String str){
			ProgressDialog progressDialog = new ProgressDialog(ctx);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(str);
			progressDialog.setCancelable(true);
			// Returned without being shown; the caller calls show() and dismiss().
			return progressDialog;
		}
		
		//找到匹配的图标
		public static int getTypePic(String str){
			// str must not be null or the switch throws; any unlisted label falls through to
			// type_els.
			switch(str){
			case "唱K":
				return R.drawable.type_sing;
			case "学习":
				return R.drawable.type_learn;
			case "美食":
				return R.drawable.type_food;
			case "电影":
				return R.drawable.type_movie;
			case "娱乐":
				return R.drawable.type_fun;
			case "购物":
				return R.drawable.type_shopping;
			case "其他":
				return R.drawable.type_els;
			}
			return R.drawable.type_els;
			
		} 
		//获取当前的活动
		public static ActEntity getCurrentAct(Context context){
			Log.i("MyMethod getCurrentAct", "start to get current act");
			ActEntity act=new ActEntity();
			// If the file is missing the exception is printed and this stays "", which splits into
			// one part, so the method returns null.
			String actstring="";
			try {
				FileInputStream instream = context.openFileInput(CURRENT_ACT);
				//字节数组流的输出
				ByteArrayOutputStream stream = new ByteArrayOutputStream();  
				//使用字节数组来读文件
				byte[] buffer = new byte[1024];  
				int length = -1;  
				//获取流中的数据
				while((length = instream.read(buffer) ) != -1)   
				{    
				   stream.write(buffer, 0, length);  
				}   
				// Bytes are decoded with the platform default charset, matching getBytes() in
				// writeCurrentAct.
				actstring = stream.toString(); 
				instream.close();  
				stream.close();
				Log.i("MyMethod getCurrentAct", "read string successfully");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(actstring==null){
				Log.e("MyMethod getCurrentAct", "no act in current");
				return null;
			}
			String[] str=actstring.split(GET_ACT_SPLIT);
			if(str.length!=2){
				StringBuffer sb=new StringBuffer("act format error ->");
				sb.append(actstring);
				Log.e("MyMethod getCurrentAct", "act format error ->"+actstring.length()+"  "+actstring);
				return null;
			}
			try{
				// The id part must parse as an int: "abc&&x" throws NumberFormatException and
				// gives null.
				int id=Integer.parseInt(str[0]);
				act.setId(id);
				act.setTitle(str[1]);
			}catch(NumberFormatException e){
				e.printStackTrace();
				return null;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			Log.i("MyMethod getCurrentAct", "get current act sucessful");
			return act;
		}
		
		public static boolean writeCurrentAct(ActEntity act,Context context){
			Log.i("MyMethod writeCurrentAct", "start to write current act");
			boolean is_Succeed=false;
			if(act==null){
				Log.e("MyMethod writeCurrentAct", "current act is null");
				return false;
			}
			try {
				StringBuffer sb=new StringBuffer();
				sb.append(act.getId());
				sb.append(GET_ACT_SPLIT);
				sb.append(act.getTitle());
				// MODE_PRIVATE replaces any earlier content, so only the last written activity is
				// kept.
				FileOutputStream out = context.openFileOutput(CURRENT_ACT, Context.MODE_PRIVATE);
				out.write(sb.toString().getBytes());
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return is_Succeed;
			} catch (IOException e) {
				e.printStackTrace();
				return is_Succeed;
			}
			Log.i("MyMethod writeCurrentAct", "write current act sucessful");
			return true;
		}
		public static List<GpsEntity> getGps(int act_id){
			// Empty when no rows match; null when any step throws.
			List<GpsEntity> gpsentitys=new ArrayList<GpsEntity>();
			Log.i("MyMethod getGps", "get gps");
			try {
				DataClass dc = new DataClass();
				// For act_id 5 this builds a JSON object with key "0" mapped to 5.
				String strargs = ToArgsString.toString(new Object[] { act_id });
				DataSet dSet = dc.GetSelectResult(new Object[] { CmdConstant.SELECT_GPS_LAST, strargs});
				// Each row carries the gps fields plus the user's id, nickname and name, which are
				// nested into a UserEntity.
				while (dSet.next()) {
					Log.i("MyMethod getGps", "get gps "+gpsentitys.size());
					GpsEntity entity=new GpsEntity();
					entity.setId(dSet.getString("gps_id"));
					UserEntity user=new UserEntity();
					user.setId(dSet.getString("user_id"));
					user.setNickname(dSet.getString("user_nickname"));
					user.setName(dSet.getString("user_name"));
					entity.setUser(user);
					entity.setDatetime(dSet.getString("gps_datetime"));
					entity.setLatitude(dSet.getDouble("gps_latitude"));
					entity.setLongitude(dSet.getDouble("gps_longitude"));
					gpsentitys.add(entity);
				}
				return gpsentitys;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
}
