/*
 * Fetches and stores user profile and trail images, either from the server through
 * DataClass.GetPhotoWithMax or as PNG files under FileOperate.AppName/<table>/<id>.png. The plain
 * variants return null when nothing comes back, while the Context variants replace a null result
 * with a bundled default image.
 */
package com.galveno.meetyou.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.R;

public class BitmapOperate{
	/**
	 * Each table name doubles as the local folder name: user 7's profile is server table MY_User,
	 * column user_profile, key user_id, and local file AppName/MY_User/7.png.
	 */
	private static final String USER_TABLE_NAME="MY_User";
	private static final String TRAIL_TABLE_NAME="MY_Trail";
	private static final String USER_COL_NAME="user_profile";
	private static final String TRAIL_COL_NAME="trail_photo";
	private static final String USER_ID_NAME="user_id";
	private static final String TRAIL_ID_NAME="trail_id";
	
	/**
	 * Any exception is printed and turns into a null result.
	 */
	private static Bitmap getNetBitmap(String tableName,String colName,String idName,String id){
		Bitmap temp=null;
		try {
			DataClass dataClass=new DataClass();
			temp=dataClass.GetPhotoWithMax(new Object[]{tableName,colName,idName,id});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	public static Bitmap getUserBmpFromNet(String id){
		return getNetBitmap(USER_TABLE_NAME, USER_COL_NAME, USER_ID_NAME, id);
	}
	
	public static Bitmap getTrailBmpFromNet(int id){
		return getNetBitmap(TRAIL_TABLE_NAME, TRAIL_COL_NAME, TRAIL_ID_NAME, Integer.toString(id));
	}
	
	public static Bitmap getUserBmpFromSD(String id){
		return FileOperate.readBitmap(FileOperate.AppName+'/'+USER_TABLE_NAME, id+".png");
	}
	
	public static Bitmap getTrailBmpFromSD(int id){
		return FileOperate.readBitmap(FileOperate.AppName+'/'+TRAIL_TABLE_NAME, id+".png");
	}
	
	
	public static void setUserBmpToSD(String id,Bitmap data){
		FileOperate.write(FileOperate.AppName+'/'+USER_TABLE_NAME, id+".png", data);
	}
	public static void setTrailBmpToSD(int id,Bitmap data){
		FileOperate.write(FileOperate.AppName+'/'+TRAIL_TABLE_NAME, id+".png", data);
	}

	/**
	 * Makes the same request as getNetBitmap and substitutes the default profile drawable when it
	 * yields null.
	 */
	public static Bitmap getUserBmpFromNet(Context context, String id) {
		Bitmap temp=null;
		try {
			DataClass dataClass=new DataClass();
			temp=dataClass.GetPhotoWithMax(new Object[]{USER_TABLE_NAME, USER_COL_NAME, USER_ID_NAME, id});
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(temp==null){
			// The cast requires the resource to load as a BitmapDrawable.
			BitmapDrawable  defaultImage=(BitmapDrawable)context.getResources().getDrawable(R.drawable.default_headprofile);
			temp=defaultImage.getBitmap();
		}
		return temp;
	}
	

	public static Bitmap getTrailBmpFromNet(Context context, int id) {
		Bitmap temp= getNetBitmap(TRAIL_TABLE_NAME, TRAIL_COL_NAME, TRAIL_ID_NAME, Integer.toString(id));
		if(temp==null){
			BitmapDrawable  defaultImage=(BitmapDrawable)context.getResources().getDrawable(R.drawable.default_trail);
			temp=defaultImage.getBitmap();
		}
		return temp;
	}
	
	

	/**
	 * Reads the stored file; a null read gives the default profile image instead.
	 */
	public static Bitmap getUserBmpFromSD(Context context, String id) {
		Bitmap temp=FileOperate.readBitmap(FileOperate.AppName+'/'+USER_TABLE_NAME, id+".png");
		if(temp==null){
			BitmapDrawable  defaultImage=(BitmapDrawable)context.getResources().getDrawable(R.drawable.default_headprofile);
			temp=defaultImage.getBitmap();
		}
		return temp;
	}

	public static Bitmap getTrailBmpFromSD(Context context, int id) {
		Bitmap temp= FileOperate.readBitmap(FileOperate.AppName+'/'+TRAIL_TABLE_NAME, id+".png");
		if(temp==null){
			BitmapDrawable  defaultImage=(BitmapDrawable)context.getResources().getDrawable(R.drawable.default_trail);
			temp=defaultImage.getBitmap();
		}
		return temp;
	} 

}
