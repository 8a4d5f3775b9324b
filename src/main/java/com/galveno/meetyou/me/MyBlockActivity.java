/*
 * Lets the user edit a list of blocked user ids, shown as editable table rows, and write the whole
 * list back through DataClass commands. onCreate calls loadData, which reads the current list on a
 * worker thread into myBlock and posts LOAD_SUCCESS, so the handler builds one row per entry on
 * the main thread. The submit button runs saveBlock, which checks every row; if none is blank,
 * saveInDateBase replaces the stored list on another worker thread and posts a result code that
 * the handler shows as a toast. myBlock is shared by the worker threads and the main thread, and a
 * progress dialog covers each background operation.
 */
package com.galveno.meetyou.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.ToArgsString;

import java.util.ArrayList;

public class MyBlockActivity extends Activity implements View.OnClickListener {
	/**
	 * Read once when the activity object is constructed, so later changes to MyInfo.me do not
	 * reach this screen.
	 */
	String userId = MyInfo.me.getId();
	TableLayout tableLayout;
	ProgressDialog pd;
	/**
	 * Message codes that the worker threads post and handler dispatches; the four values only need
	 * to differ from each other.
	 */
	private final int LOAD_SUCCESS = 0;
	private final int LOAD_FAIL = 1;
	private final int UPDATE_SUCCESS = 3;
	private final int UPDATE_FAIL = 2;
	Button submit;
	/**
	 * Entries from the last load or the last successful save; worker threads write it, and init
	 * and the rollback in saveInDateBase read it.
	 */
	ArrayList<String> myBlock = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_my_block);
		submit=(Button) findViewById(R.id.my_block_setting_submit);
		submit.setOnClickListener(this);
		tableLayout=(TableLayout) findViewById(R.id.my_block_setting_tabWork);
		// Rows are built later, when the worker posts LOAD_SUCCESS, so no loaded entries show
		// until then.
		loadData();
	}
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and can
	 * touch views and show toasts for messages posted from worker threads.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case LOAD_SUCCESS:
				init();
				break;
			case LOAD_FAIL:
				Toast.makeText(MyBlockActivity.this, "数据获取失败",Toast.LENGTH_SHORT).show();
			break;
			case UPDATE_FAIL:
				Toast.makeText(MyBlockActivity.this, "操作失败",Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_SUCCESS:
				Toast.makeText(MyBlockActivity.this, "操作成功",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private void init()
	{
		for( String block :myBlock)
		{
			addRow(block);
		}
	}
	/**
	 * The EditText is added as the row's first child because saveBlock reads each row by that
	 * position.
	 */
	public void addRow(String block)
	{
		TableRow tablerow = new TableRow(this);
		EditText et = new EditText(this);
		et.setWidth(200);
		et.setText(block);
		Button del = new Button(this);
		del.setBackground(getResources().getDrawable(R.drawable.pic_del));
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's parent is its TableRow, so this removes the whole row and drops the
				// entry from the next save; nothing is written until submit.
				tableLayout.removeView((View) v.getParent());
				
			}
		});
		tablerow.addView(et);
		tablerow.addView(del);
		tableLayout.addView(tablerow);
	}
	/**
	 * 增加条纹
	 * 
	 * @param view
	 */
	public void addBlock(View view) 
	{
		// The new row stays blank, so saveBlock rejects the save until the row is filled or
		// deleted.
		addRow("");
	}
	
	public void goBack(View view) 
	{
		finish();
	}
	@Override
	public void onClick(View v)
	{
		if (saveBlock() == false)
			return;
	}
	private boolean saveBlock()
	{
		int rowNum = tableLayout.getChildCount();
		boolean statu = false;
		ArrayList<String> blockAll = new ArrayList<String>();
		// Starts at child 1, so the table's first child is never read; if the table has only that
		// child, an empty list is saved and the stored list is cleared.
		for (int index = 1; index < rowNum; index++)
		{
			ViewGroup vg = (ViewGroup) tableLayout.getChildAt(index);
			EditText tempView = ((EditText) vg.getChildAt(0));// 第一个为EditText
			if (tempView.getText().toString().trim().equals("")) 
			{
				// 输入框不能为空
				Toast.makeText(this, "信息不能为空,请检查您的输入!",Toast.LENGTH_SHORT).show();
				// Returns at the first blank row, before anything is sent, so a table with some
				// valid rows and one blank row saves nothing.
				return statu;
			} 
			else
			{
				// Blankness is tested on trimmed text, but the untrimmed text is stored, so " 34 "
				// is saved with its spaces.
				blockAll.add(tempView.getText().toString());
			}
		}
		
		//=================将数据存入数据库
		saveInDateBase(blockAll);
		// True only means the save has started; the result arrives later as UPDATE_SUCCESS or
		// UPDATE_FAIL.
		statu = true;
		return statu;
	}
	
	private void saveInDateBase(final ArrayList<String> arrayList) 
	{
		showDiag("请稍等...", "操作中...");
		Log.i("MyBlockActivity","showDiag");
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				DataClass dataclass = new DataClass();
				try 
				{
					// If an insert throws, the list last stored (myBlock) is put back and UPDATE_FAIL
					// is shown.
					storeBlockList(dataclass, arrayList);
					// 现在库里的黑名单
					myBlock.clear();
					// With the clear above, this replaces myBlock only after every insert has
					// succeeded, so myBlock stays the source for the restore after a later
					// failure.
					myBlock.addAll(arrayList);
					Message msg = new Message();
					msg.what = UPDATE_SUCCESS;
					handler.sendMessage(msg);
					Log.i("MyBlockActivity", "保存成功");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// 恢复原有的黑名单
					try
					{
						// The restore can fail as well; that error is only printed, and
						// UPDATE_FAIL is still sent.
						storeBlockList(dataclass, myBlock);
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
					Message msg = new Message();
					msg.what = UPDATE_FAIL;
					handler.sendMessage(msg);
					Log.i("MyBlockActivity", "保存失败");
				} 
				finally
				{
					missDiog();
				}
			}
		}).start();
	}

	/** Stores arrayList as the block list: the current one is cleared, then each entry inserted. */
	private void storeBlockList(DataClass dataclass, ArrayList<String> arrayList) throws Exception
	{
		//====================删除当前黑名单========================
		String strOS = ToArgsString.toString(new String[] { userId });
		Object[] osj = { CmdConstant.CMD_DELETE_FROM_MY_BLOMG, strOS };// 10016
		// The delete runs before any insert, so a failed insert leaves the stored list cleared or
		// partly written until the caller's restore runs.
		dataclass.ExecuteNonQuery(osj);
		//====================将新的黑名单添加数据库==================
		for (String blockedUserId : arrayList )
		{
			// The row id is the user id's length, ':' and both ids, so user "12" blocking "34"
			// ("2:1234") and "123" blocking "4" ("3:1234") differ.
			String id = userId.length() + ":" + userId + blockedUserId;
			String strObject = ToArgsString.toString(new String[] {id, userId ,blockedUserId });
			Object[] obj = { CmdConstant.INSERT_INTO_MY_BLOMG, strObject };// 10017
			// One command runs per entry, so an empty list leaves the stored list empty, and a
			// duplicate entry is sent twice with the same row id.
			dataclass.ExecuteNonQuery(obj);
		}
	}
	
	private void loadData() 
	{
		showDiag("请稍等...", "载入中...");
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				DataClass dataclass = new DataClass();
				try 
				{
					Object[] obj = { CmdConstant.SELECT_BLOMG_USERBLOCKED_FROM_MY_BLOMG,
							ToArgsString.toString(new String[] { userId })};// 10018
					DataSet dSet = dataclass.GetSelectResult(obj);
					while (dSet.next()) 
					{
						// Appends without clearing first; if reading throws partway through, the
						// rows already read stay in myBlock and LOAD_FAIL is posted.
						myBlock.add(dSet.getString("bloMg_userBlocked"));
					}
					Message msg = new Message();
					msg.what = LOAD_SUCCESS;
					handler.sendMessage(msg);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					handler.sendMessage(msg);
				} 
				finally
				{
					missDiog();
				}
			}
		}).start();
	}
	/**
	 * Creates the dialog on the first call and reuses it afterwards, setting the new title and
	 * message before showing it again.
	 */
	private void showDiag(String title, String body)
	{
		if(pd==null)
		{
			pd=ProgressDialog.show(this, title, body);
		}
		else
		{
			pd.setTitle(title);
			pd.setMessage(body);
			pd.show();
		}
	}
	
	private void missDiog() 
	{
		if(pd != null)
		{
			pd.dismiss();
		}
	}
}
