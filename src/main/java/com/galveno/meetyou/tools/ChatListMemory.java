/*
 * Keeps chat messages in the app-private SQLite database chat.db, table MY_ChatMg, where each row
 * has an autoincrement _id, sender and receiver ids, time, content and a read flag. writeChat
 * creates the table if needed and appends one row per message; readChatList returns the messages
 * exchanged in either direction between two ids, oldest first. Every call opens and closes its own
 * database handle.
 */
package com.galveno.meetyou.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galveno.meetyou.entity.ChatMgEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.MyInfo;

import java.util.ArrayList;

public class ChatListMemory{
	private static final String TAG=ChatListMemory.class.getName();
	private static final String dbName="chat.db";
	
	//读记录
	public static ArrayList<ChatMgEntity> readChatList(Context context,String Myid,String otherId,int limit) {
		if(Myid == null || context == null || otherId == null){
			Log.e(TAG, "context or myid or otherid  is null");
			return null;
		}
		Log.i(TAG, "start to read");
		ArrayList<ChatMgEntity> chatMgList = new ArrayList<ChatMgEntity>();
		SQLiteDatabase db=context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		Cursor c = null;
		try {
			// Example: with 120 rows and limit 50, the inner query takes _id 120 down to 71 and
			// the outer one returns them as 71 to 120. A negative limit returns the whole
			// conversation; 0 returns none.
			if(limit>=0){
				c = db.rawQuery("SELECT * FROM (SELECT * FROM MY_ChatMg WHERE "	// the newest limit ones, oldest first
						+ "(senderId=? AND recieveId=?) OR (senderId=? AND recieveId=?) ORDER BY _id desc limit ?) ORDER BY _id asc", new String[]{Myid,otherId,otherId,Myid,Integer.toString(limit)});
			}else{
				c = db.rawQuery("SELECT * FROM MY_ChatMg WHERE "
						+ "(senderId=? AND recieveId=?) OR (senderId=? AND recieveId=?) ORDER BY _id asc", new String[]{Myid,otherId,otherId,Myid});
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
			return chatMgList;
		}

		while (c.moveToNext()) {
			ChatMgEntity chatMgEntity = new ChatMgEntity();
			UserEntity sender = new UserEntity();
			UserEntity receive = new UserEntity();
			sender.setId(c.getString(c.getColumnIndex("senderId")));
			receive.setId(c.getString(c.getColumnIndex("recieveId")));
			chatMgEntity.setSender(sender);
			chatMgEntity.setRecieve(receive);
			chatMgEntity.setContent(c.getString(c.getColumnIndex("content")));
			chatMgEntity.setSendtime(c.getString(c.getColumnIndex("sendtime")));
			// Any nonzero stored value counts as read.
			int read=c.getInt(c.getColumnIndex("read"));
			if(read==0)
				chatMgEntity.setRead(false);
			else
				chatMgEntity.setRead(true);
			String chatData="sender_id="+chatMgEntity.getSender().getId();
			chatData+=" receive_id="+chatMgEntity.getRecieve().getId();
			chatData+=" content="+chatMgEntity.getContent();
			chatData+=" sendtime="+chatMgEntity.getSendtime();
			chatData+=" is_read="+chatMgEntity.isRead();
			Log.i(TAG, chatData);
			chatMgList.add(chatMgEntity);
		}
		c.close();
		db.close();
		Log.i(TAG, "read compelete");
		return chatMgList;
	}
	
	//读记录
	public static ArrayList<ChatMgEntity> readChatList(Context context,String otherId,int limit) {
		// Uses MyInfo.me's id as the first party.
		return readChatList(context, MyInfo.me.getId(),otherId,limit);
	}
	
	//读记录
	public static ArrayList<ChatMgEntity> readChatList(Context context,String otherId) {
		// Defaults to the newest 50 messages.
		return readChatList(context, otherId,50);
	}
	
	//写聊天记录
	public static void writeChat(Context context,ChatMgEntity chatMgEntity) {
		if(chatMgEntity == null || context == null){
			Log.e(TAG, "ChatMgEntity or context is null");
			return;
		}
			
		Log.i(TAG, "start to write");
		SQLiteDatabase db=context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		
		String createTable=" CREATE TABLE IF NOT EXISTS MY_ChatMg (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"senderId VARCHAR,recieveId VARCHAR,"
				+"sendtime VARCHAR,content VARCHAR,"
				+" read SMALLINT)";
		try {
			db.execSQL(createTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// The null _id lets SQLite assign the next id, which is the order reads use; the
			// boolean isRead is bound as 1 or 0.
			db.execSQL("INSERT INTO MY_ChatMg VALUES (null,?, ?, ?, ?, ?)",
					new Object[]{chatMgEntity.getSender().getId(),chatMgEntity.getRecieve().getId(),chatMgEntity.getSendtime(),chatMgEntity.getContent(),chatMgEntity.isRead()});
			Log.i(TAG, "INSERT SUCCESSFUL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		Log.i(TAG, "write compelete");
	}
	
	//写聊天记录
	public static void writeChat(Context context,ArrayList<ChatMgEntity> chatMgList) {
		if(chatMgList == null || context == null){
			Log.e(TAG, "ArrayList<ChatMgEntity> or context is null");
			return;
		}
			
		// Each message opens and closes the database on its own, and a null entry is logged and
		// skipped.
		for(ChatMgEntity entity: chatMgList){
			writeChat(context, entity);
		}
			
		
	}
	
	
}
