/*
 * Signs a user in. The button handler refuses a blank id or password. Otherwise login() sends the
 * id and the password's digest to the server on a worker thread. handler then either saves the id
 * and opens the main screen, or shows a toast. The worker and the main thread share only the
 * Message it posts: what is one of the three codes below, and obj carries the typed id.
 */
package com.galveno.meetyou.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.CipherUtil;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

/**
 * 登录界面
 * 
 */
public class login extends Activity {
	EditText userId;
	EditText userPassword;
	Button btn_login;
	/**
	 * These are the message codes that the worker posts and handleMessage switches on; they only
	 * need to differ from each other.
	 */
	private final int LOGIN_SUCCESS = 0;
	private final int LOGIN_FAIL = 1;
	private final int ERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_login);
		userId = (EditText) findViewById(R.id.userId);
		userPassword = (EditText) findViewById(R.id.userPassword);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = userId.getText().toString();
				String pwd = userPassword.getText().toString();
				// The values are trimmed only for this check, so an id such as " a " passes and is
				// sent with its spaces.
				if (id.trim().equals("") || pwd.trim().equals("")) {
					Toast.makeText(login.this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					login(id, pwd);
				}
			}
		});
	}

	/**
	 * 在主线程处理登录结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				String id = (String) msg.obj;
				// MainActivity reads the id back from here for its profile query.
				SharedPreferences.Editor editor = getSharedPreferences("user_login", MODE_PRIVATE).edit();
				editor.putString("userName", id);
				editor.commit();
				// Set before MainActivity is built: its chat page copies the id when constructed.
				MyInfo.me.setId(id);
				startActivity(new Intent(login.this, MainActivity.class));
				// Finishing here means Back from the main screen does not return to the login
				// form.
				finish();
				break;
			case LOGIN_FAIL:
				Toast.makeText(login.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
				break;
			case ERROR:
				Toast.makeText(login.this, getString(R.string.warning_internet), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void login(final String id, final String pwd) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The query arguments carry CipherUtil's MD5 hex of the password, not the
					// typed text; any row coming back means the id and digest matched.
					DataSet dSet = new DataClass().GetSelectResult(new Object[] { CmdConstant.CMD_LOGIN,
							ToArgsString.toString(new Object[] { id, CipherUtil.generatePassword(pwd) }) });
					// Any exception skips these two lines and becomes ERROR instead, so obj is
					// left null in that case.
					msg.what = dSet.next() ? LOGIN_SUCCESS : LOGIN_FAIL;
					msg.obj = id;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = ERROR;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
