/*
 * An activity for rating and commenting on one activity, passed as a serializable ActEntity in the
 * "act" extra. init fills the header from that entity, makes four rating bars echo their score
 * into a label, and makes the comment box show how many of 500 characters remain. submit runs one
 * insert on a worker thread with the user id, the activity id, the overall and destination ratings
 * and the comment text. The handler shows a toast and closes the screen on success; the organiser
 * and member bars only update their labels here.
 */
package com.galveno.meetyou.me.date;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.MyMethod;
import com.galveno.meetyou.tools.ToArgsString;

public class ActComActivity extends Activity {
	/**
	 * Message codes the submit worker sends to handler.
	 */
	private static final int COM_SUCCESS = 0;
	private static final int COM_DEFULT = 1;
	ImageView img_act_type;
	TextView tv_act_title;
	TextView tv_act_publisher;
	TextView tv_act_attend;
	TextView tv_act_time;
	RatingBar ratingBar_actcom;
	TextView act_com_lv;
	RatingBar rb_destination;
	TextView tv_destination;
	RatingBar rb_organ;
	TextView tv_organ;
	RatingBar rb_menber;
	TextView tv_menber;
	EditText ed_com;
	TextView tv_free;
	String actId;
	/**
	 * Read when the activity object is built, so MyInfo.me must already be set by then.
	 */
	String userId = MyInfo.me.getId();
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_com);

		img_act_type = (ImageView) findViewById(R.id.act_com_type_img);
		tv_act_title = (TextView) findViewById(R.id.act_com_title);
		tv_act_publisher = (TextView) findViewById(R.id.act_com_publisher);
		tv_act_attend = (TextView) findViewById(R.id.act_com_attend);
		tv_act_time = (TextView) findViewById(R.id.act_com_time);

		ratingBar_actcom = (RatingBar) findViewById(R.id.rb_active);
		act_com_lv = (TextView) findViewById(R.id.act_com_ratingbar_num);

		rb_destination = (RatingBar) findViewById(R.id.act_com_rb_lv1);
		tv_destination = (TextView) findViewById(R.id.act_com_tv_lv1);

		rb_organ = (RatingBar) findViewById(R.id.act_com_rb_lv2);
		tv_organ = (TextView) findViewById(R.id.act_com_tv_lv2);

		rb_menber = (RatingBar) findViewById(R.id.act_com_rb_lv3);
		tv_menber = (TextView) findViewById(R.id.act_com_tv_lv3);
		ed_com = (EditText) findViewById(R.id.act_com_et_com);
		tv_free = (TextView) findViewById(R.id.act_com_tv_free);

		init(getIntent());
	}

	private void init(Intent intent) {
		// The "act" extra must hold an ActEntity; if it is missing, the getType call below fails.
		ActEntity actEntity = (ActEntity) intent
				.getSerializableExtra("act");
		img_act_type.setImageDrawable(getResources().getDrawable(
				MyMethod.getTypePic(actEntity.getType())));
		// 设置活动标题
		tv_act_title.setText(actEntity.getTitle());
		// 设置发布者
		tv_act_publisher.setText(actEntity.getPublisher().getId());
		// 设置参与人数
		tv_act_attend.setText(actEntity.getAttend() + "");
		// 设置开始时间
		tv_act_time.setText(actEntity.getStartTime());

		// Kept as text because it is passed as a string argument to the insert.
		actId = actEntity.getId() + "";

		// 设置默认级别操作监听
		ratingBar_actcom
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar.setRating(rating);
						// The float rating is shown with a unit suffix, e.g. a rating of 3.5 shows
						// "3.5" followed by that suffix.
						act_com_lv.setText(rating + "分");
					}
				});
		// 设置目的地
		rb_destination
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar.setRating(rating);
						tv_destination.setText(rating + "分");
					}
				});
		// 设置活动组织者
		rb_organ.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar.setRating(rating);
				tv_organ.setText(rating + "分");
			}
		});
		// 设置成员素质
		rb_menber.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar.setRating(rating);
				tv_menber.setText(rating + "分");
			}
		});
		ed_com.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = ed_com.getText().toString();
				// Remaining count is 500 minus the current length; 120 characters typed shows 380.
				int free = 500 - content.length();
				tv_free.setText(free + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void goBack(View v) {
		finish();
	}

	public void submit(View view) {
		showDiag("请稍等...", "操作中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataClass dataClass = new DataClass();
				try {
					// Argument order is userId, actId, overall rating, destination rating, comment
					// text; the ratings are floats read from the bars when the worker runs.
					dataClass.ExecuteNonQuery(new Object[] {
							CmdConstant.INSERT_INTO_MY_ACTCOM,
							ToArgsString.toString(new Object[] { userId, actId,
									ratingBar_actcom.getRating(),
									rb_destination.getRating(),
									ed_com.getText().toString() }) });
					Message msg = new Message();
					msg.what = COM_SUCCESS;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = COM_DEFULT;
					handler.sendMessage(msg);
				} finally {
					// Dismisses the dialog after both success and failure.
					missDiog();
				}
			}
		}).start();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COM_SUCCESS:
				Toast.makeText(ActComActivity.this, "评论成功", Toast.LENGTH_SHORT)
						.show();
				// Closes only on success, so after a failure the entered ratings and text stay on
				// screen for another try.
				finish();
				break;
			case COM_DEFULT:
				Toast.makeText(ActComActivity.this, "评论失败", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The first call creates the dialog; later calls reuse it with a new title and message.
	 */
	private void showDiag(String title, String msg) {
		if (pd == null) {
			pd = ProgressDialog.show(this, title, msg);
		} else {
			pd.setTitle(title);
			pd.setMessage(msg);
			pd.show();
		}
	}

	/**
	 * Does nothing when no dialog was ever created.
	 */
	private void missDiog() {
		if (pd != null) {
			pd.dismiss();
		}
	}
}
