/*
 * Changes the user's password. checkPwd validates the three fields on the main thread, then
 * changePwd hashes the old and new passwords with CipherUtil and sends one update command on a
 * worker thread. The count of rows the update affects decides the outcome, which the handler
 * receives as a message code and shows as a toast; on success it stops ChatService, opens the
 * login screen and closes this one. A progress dialog covers the background call.
 */
package com.galveno.meetyou.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.R;
import com.galveno.meetyou.login.login;
import com.galveno.meetyou.service.ChatService;
import com.galveno.meetyou.tools.CipherUtil;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

/**
 * 密码修改模块
 * 
 */
public class MyPwdChangeActivity extends Activity {
	EditText oldPwd;
	EditText newPwd;
	EditText againPwd;
	/**
	 * Read once when the activity is constructed, so the update always targets the id that was
	 * current then.
	 */
	String userId = MyInfo.me.getId();
	Button submit;
	private final int CHANGE_SUCCESS = 0;
	private final int CHANGE_FAIL = 1;
	private final int ERROR = 2;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_my_change_pwd);
		oldPwd = (EditText) findViewById(R.id.change_pwd_old);
		newPwd = (EditText) findViewById(R.id.change_pwd_new);
		againPwd = (EditText) findViewById(R.id.change_pwd_again);
		submit = (Button) findViewById(R.id.change_pwd_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkPwd()) {
					changePwd();
				}

			}
		});
	}
	

	/**
	 * Built on the main thread, so the worker's result messages are handled where toasts and
	 * activity changes are allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_SUCCESS:
				showToast("密码修改成功，请重新登录");
				// The service is stopped and this screen closed so that the user has to sign in
				// again with the new password.
				Intent i=new Intent(MyPwdChangeActivity.this, ChatService.class);  
				stopService(i);
				startActivity(new Intent(MyPwdChangeActivity.this, login.class));
				finish();
				Log.i("exit", "start activity compelete");
				break;
			case CHANGE_FAIL:
				showToast("原始密码错误");
				break;
			case ERROR:
				showToast("操作失败");
				break;
			}
		}
	};
	private void changePwd() {
		showDiag("请稍等...", "操作中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataClass dc = new DataClass();
				try {
					// Both passwords are hashed the same way so the command can match the stored
					// old hash; the arguments are sent as new hash, user id, old hash.
					String newpwdString=CipherUtil.generatePassword(newPwd.getText().toString());
					String oldpwdString=CipherUtil.generatePassword(oldPwd.getText().toString());
					String args = ToArgsString.toString(new String[] { newpwdString, userId,oldpwdString});
					Object[] objects = { CmdConstant.UPDATE_MY_USER_SET_USER_PASSWORD, args };
					int result = dc.ExecuteNonQuery(objects);
					Message msg = new Message();
					// Zero affected rows is reported as a wrong original password; any other count
					// is treated as success.
					if (result == 0) 
					{
						msg.what = CHANGE_FAIL;
					} 
					else 
					{
						msg.what = CHANGE_SUCCESS;
					}
					handler.sendMessage(msg);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception, whether from hashing or from the command, ends as ERROR and
					// not as CHANGE_FAIL.
					Message msg = new Message();
					msg.what = ERROR;
					handler.sendMessage(msg);
				} finally
				{
					missDiog();
				}
			}
		}).start();
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		finish();
	}

	/**
	 * 校验密码
	 * 
	 * @return
	 */
	private boolean checkPwd()
	{
		boolean flag = false;
		// The checks run in order and only the first failure is shown. Blankness uses trimmed
		// text, so six spaces count as empty, but the length check does not trim.
		if (oldPwd.getText().toString().trim().equals("") || newPwd.getText().toString().trim().equals(""))
		{
			showToast("密码不能为空");
		}
		else if (!newPwd.getText().toString().equals(againPwd.getText().toString()))
		{
			showToast("两次输入的密码不一致");
		}
		else if (newPwd.getText().length() < 6) 
		{
			// Example: "abc12" typed the same in both fields passes the first two checks and stops
			// here, because 5 < 6.
			showToast("密码长度不得小于6位字符");
		}
		else 
		{
			flag = true;
		}
		return flag;
	}
	private void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		
	}
	/**
	 * 弹出旋转
	 * 
	 * @param title
	 * @param body
	 */
	private void showDiag(String title, String body)
	{
		// On the first call the dialog is created; after that the same dialog is updated and shown
		// again.
		if (pd == null)
		{
			pd = ProgressDialog.show(this, title, body);
		}
		else 
		{
			pd.setTitle(title);
			pd.setMessage(body);
			pd.show();
		}
	}

	/**
	 * 关闭旋转
	 */
	private void missDiog() 
	{
		if (pd != null) 
		{
			pd.dismiss();
		}
	}
	
}
