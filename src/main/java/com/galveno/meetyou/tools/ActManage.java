/*
 * Caches the current user's activities in one static list shared by the process, fetching from the
 * server only while the list is marked stale. getActing fills it on demand, clearActList empties
 * it and marks it stale, and callers get the live list itself, so a later clear empties what they
 * hold. An empty server result leaves the flag false, so the next getActing queries again.
 */
package com.galveno.meetyou.tools;

import android.util.Log;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.me.MyInfo;

import java.util.ArrayList;
import java.util.List;

public class ActManage{
	
	public static  ActManage actManage=null;
	private static final String TAG=ActManage.class.getSimpleName();
	private static List<ActEntity> defaultaActEntities=new ArrayList<ActEntity>();
	private  boolean actExist=false;
	
	/**
	 * 获得ActManage对象
	 * 
	 * @return
	 */
	public static ActManage getManage() {
		if (actManage == null) {
			actManage = new ActManage();
		}
		return actManage;
	}
	
	public List<ActEntity> getActing() {
		if(!actExist)
			getActingFromNet();
		return defaultaActEntities;
	}
	
	public void clearActList(){
		defaultaActEntities.clear();
		actExist=false;
	}
	
	private void getActingFromNet() {
		Log.i(TAG, "网络获取活动列表");
		DataClass dataClass=new DataClass();
		ArrayList<ActEntity> actEntities=new ArrayList<ActEntity>();
		try {
			// The user's id fills both argument slots of the command.
			DataSet dSet = dataClass.GetSelectResult(new Object[]{CmdConstant.SELECT_ALL_ACT_ID,ToArgsString.toString(
																																new String[]{MyInfo.me.getId(),MyInfo.me.getId()})});
			Log.i(TAG, "get all id");
			while (dSet.next()) {
				ActEntity actEntity=new ActEntity();
				actEntity.setId(dSet.getInt("act_id"));
				actEntity.setTitle(dSet.getString("act_title"));
				actEntities.add(actEntity);
			}
			Log.i(TAG, "get all id compelete");
			if(actEntities==null||actEntities.isEmpty()){
				Log.e(TAG, "did not find any act");
			}else{
				Log.i(TAG, "get all id compelete "+actEntities.size());
				defaultaActEntities.clear();
				defaultaActEntities.addAll(actEntities);
				actExist=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
