/*
 * Loads the teacher list on a background thread and lets the user pick one teacher. The worker
 * runs the SELECT_TEACHER query through DataClass and turns each row into a UserEntity in the
 * shared list. It then posts LOADSUCCESS or LOADDEFILED to the handler, which runs on the main
 * thread and either binds an adapter or shows a network warning. The list has no adapter until the
 * worker finishes, so taps can only reach rows that are fully loaded. A tapped row returns its
 * UserEntity as the "teacher" extra with result code 0.
 */
package com.galveno.meetyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.tools.CmdConstant;

import java.util.ArrayList;
import java.util.List;

public class SelectTeacherActivity extends Activity implements AdapterView.OnItemClickListener{
	EditText et_search;
	ListView lv_teacher;
	List<UserEntity> list=new ArrayList<UserEntity>();
	/**
	 * These are message codes that the worker thread sends to the handler.
	 */
	final int LOADSUCCESS=200;
	final int LOADDEFILED=404;
	protected static final String TAG = SelectTeacherActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.act_select_teacher);// 填充布局
		findView();
		init();
	}

	private void findView() {
		et_search=(EditText) findViewById(R.id.et_search);
		lv_teacher=(ListView) findViewById(R.id.lv_teacher);
		lv_teacher.setOnItemClickListener(this);
	}
	/**
	 * The handler is created during field initialisation on the UI thread, so handleMessage can
	 * touch views safely.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOADSUCCESS:
				// ArrayAdapter shows each UserEntity's toString() as the row text.
				ArrayAdapter<UserEntity> adapter=new ArrayAdapter<UserEntity>(SelectTeacherActivity.this
						,android.R.layout.simple_list_item_1, list);
				lv_teacher.setAdapter(adapter);
				Log.i(TAG, "类型列表更新完成");
				break;
			case LOADDEFILED:
				Toast.makeText(SelectTeacherActivity.this, getString(R.string.warning_internet), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataClass dc = new DataClass();
					// Only slot 0, which holds the command constant, is filled; slot 1 stays null.
					Object[] os = new Object[2];
					os[0] = CmdConstant.SELECT_TEACHER;
					DataSet dSet= dc.GetSelectResult(os);
					// Each result row becomes one UserEntity, with each column copied through its
					// matching setter.
					while (dSet.next()) {
						UserEntity user=new UserEntity();
						user.setId(dSet.getString("user_id"));
						user.setNickname(dSet.getString("user_nickname"));
						user.setName(dSet.getString("user_name"));
						user.setSex(dSet.getString("sex_name"));
						user.setColloge(dSet.getString("user_colloge"));
						user.setPhone(dSet.getString("user_phone"));
						user.setQq(dSet.getString("user_qq"));
						user.setMail(dSet.getString("user_mail"));
						user.setPro_name(dSet.getString("pro_name"));
						list.add(user);
					}
					Message msg=new Message();
					msg.what=LOADSUCCESS;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg=new Message();
					msg.what=LOADDEFILED;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data=new Intent();
		// position indexes list directly because the adapter was built on this same list.
		data.putExtra("teacher", list.get(position));
		setResult(0, data);
		finish();
	}
	public void goBack(View v){
		finish();
	}
}
