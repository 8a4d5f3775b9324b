/*
 * Screen for posting a trail entry with text, an optional cropped photo, a location, a visibility
 * and one of the user's activities. On creation it starts a location lookup that fills the
 * location field, and a worker thread that loads the user's activities into a list and shows the
 * first one. Picking a photo chains a gallery or camera result into a 320x320 crop, whose bitmap
 * is kept in a field. Sending runs the insert and an id query on another worker thread, then
 * builds a TrailEntity from the form, hands it back as the activity result and finishes.
 */
package com.galveno.meetyou.me.trail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.utils.Utils;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.inquiry.InquiryVis;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.GPSLoc;
import com.galveno.meetyou.tools.MyMethod;
import com.galveno.meetyou.tools.ToArgsString;
import com.galveno.meetyou.tools.tools;

import java.io.File;
import java.util.ArrayList;

public class TrailAddActivity extends Activity {

	Context ctx;
	ProgressDialog progressDialog;

	// View
	ImageView iv_pic;
	EditText et_content;
	TextView tv_vis;
	TextView tv_loc;
	TextView tv_send;
	TextView tv_act;
	// Thread
	Thread profileThread;

	// GPS
	GPSLoc gpsLoc;

	// activity list
	boolean hasActivity;
	/**
	 * Filled by the worker thread in initActId and read on the UI thread by the tv_act and tv_send
	 * handlers, both of which check hasActivity first.
	 */
	ArrayList<ActEntity> actEntities;
	/**
	 * -1 means no activity chosen; sending is refused while it stays -1.
	 */
	int currentActId;
	/**
	 * Activity handed in through the "act" extra; setReturn puts this one into the returned trail,
	 * while the insert uses currentActId, so the two can differ.
	 */
	ActEntity actEntity;
	/** 保存裁剪的头像的图片 */
	private Bitmap bitmap;

	/** 使用照相机拍照获取图片 */
	private static final int CAMERA_REQUEST_CODE = 1;

	/** 使用相册图片获取图片 */
	private static final int IMAGE_REQUEST_CODE = 0;

	/** 截取图片 */
	private static final int RESULT_REQUEST_CODE = 2;

	/** 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	/**
	 * Of these codes handleMessage acts only on ERROR; SUCCESS and FAIL also pick the toast text
	 * in cancelDialog.
	 */
	private final int ERROR = 101;
	private final int SUCCESS = 1001;
	private final int FAIL = 1010;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		this.ctx = this;
		setContentView(R.layout.info_trail_add);
		// init value
		bitmap = null;
		// The listener stops this lookup once a fix of the accepted type arrives.
		this.gpsLoc = new GPSLoc(ctx, new MyLocationListener());
		this.gpsLoc.start();
		this.hasActivity = false;
		this.currentActId = -1;
		this.actEntities = new ArrayList<ActEntity>();
		// The worker touches tv_act only through runOnUiThread, which queues behind this onCreate
		// call, so getView has assigned tv_act before that code runs.
		this.initActId();
		getView();
		setView();
	}

	private void initActId() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("trail add activity", "init act id");
				Looper.prepare();
				try {
					DataClass dataClass = new DataClass();
					// 获取我的活动列表
					DataSet dSet = dataClass
							.GetSelectResult(new Object[] {
									CmdConstant.SELECT_ALL_ACT_ID_ING,
									ToArgsString
											.toString(new String[] {
													MyInfo.me.getId(),
													MyInfo.me.getId(),
													MyInfo.me.getId() }) });
					Log.i("trail add activity", "get all id");
					// Each returned row becomes an ActEntity holding only its id and title, kept
					// in row order.
					while (dSet.next()) {
						Log.i("trail add activity", "get id ");
						ActEntity actEntity = new ActEntity();
						actEntity.setId(dSet.getInt("act_id"));
						actEntity.setTitle(dSet.getString("act_title"));
						actEntities.add(actEntity);
					}
					// With no rows, get(0) below throws and the catch posts FAIL; hasActivity is
					// already true but currentActId stays -1, so a send still shows the
					// pick-an-activity toast.
					hasActivity = true;
					final ActEntity first = actEntities.get(0);
					// 视图只能在界面线程改动
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_act.setText(first.getTitle());
							// The label and the id are set together on the UI thread, so the send
							// handler sees a matching pair.
							currentActId = first.getId();
						}
					});
					Log.i("trail add activity", "init act id compelete");
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/********************** 初始化区 ***********************************/
	/** 获取组件 */
	private void getView() {
		// Null when the caller sent no "act" extra; the returned trail then carries a null
		// activity.
		actEntity = (ActEntity) getIntent().getSerializableExtra("act");
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_vis = (TextView) findViewById(R.id.tv_vis);
		tv_loc = (TextView) findViewById(R.id.tv_loc);
		tv_act = (TextView) findViewById(R.id.tv_act);
	}

	/********************** 其他方法区 ***********************************/
	/** 取消ProgressDialog */
	public void cancelDialog(int msg) {

		Log.i("dismiss dialog", "get the dismiss dialog");
		if (profileThread != null && !profileThread.isInterrupted()) {
			profileThread.interrupt();
		}
		// A toast is shown only when a progress dialog exists; it is created with empty text, and
		// a code other than SUCCESS or FAIL leaves it empty.
		if (progressDialog != null) {
			progressDialog.dismiss();
			Toast t = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			switch (msg) {
			case SUCCESS:
				t.setText("发布成功");
				break;
			case FAIL:
				t.setText("服务器连接失败");
				break;
			default:
				break;
			}
			t.show();
		}
	}

	/** 显示ProgressDialog */
	private void showDialog(String msg) {
		if (profileThread != null) {
			profileThread.start();
		}
		// Not cancelable, so it stays up until cancelDialog dismisses it.
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/** 设置监听 */
	private void setView() {

		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择图片
				showDialog();
			}
		});

		tv_vis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen visibility name is shown in tv_vis and turned into an id by
				// InquiryVis.getId only when sending.
				MyMethod.showViewDialog(ctx, InquiryVis.getNameList(), tv_vis);
			}
		});

		tv_act.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasActivity) {
					// Titles are listed in load order, so dialog positions match actEntities
					// positions.
					String[] title = new String[actEntities.size()];
					for (int i = 0; i < actEntities.size(); ++i) {
						title[i] = actEntities.get(i).getTitle();
					}
					MyMethod.showViewDialog(ctx, title, tv_act);
				} else {
					Toast.makeText(ctx, "正在载入活动列表，请稍等。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		tv_loc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et = new EditText(ctx);
				et.setText(tv_loc.getText().toString());
				et.selectAll();
				new AlertDialog.Builder(ctx)
						.setTitle("请输入地点")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(et)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only an exactly empty entry is refused; whitespace alone
										// is accepted as a place.
										if (et.getText().toString().equals("")) {
											Toast.makeText(ctx, "地点不能为空",
													Toast.LENGTH_SHORT).show();
										} else {
											tv_loc.setText(et.getText()
													.toString());
										}
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("click", "send");
				// the activity picked in tv_act's dialog: read when sending, since the dialog
				// returns before the pick
				if (hasActivity)
					for (ActEntity actEntity : actEntities) {
						// The first activity whose title equals the label wins, so with duplicate
						// titles the earliest loaded one is used.
						if (actEntity.getTitle().equals(
								tv_act.getText().toString())) {
							currentActId = actEntity.getId();
							break;
						}
					}
				if (!hasActivity || currentActId == -1) {
					Toast.makeText(ctx, "请选择当前活动", Toast.LENGTH_SHORT).show();
				} else {
					// Trimming makes content made only of whitespace count as empty.
					if (et_content.getText().toString().trim().equals("")) {
						Toast.makeText(ctx, "还是说点东西吧", Toast.LENGTH_SHORT)
								.show();
					} else {
						final Bitmap bmp;
						if (bitmap != null) {
							bmp = bitmap;
						} else {
							Drawable d = ctx.getResources().getDrawable(
									R.drawable.default_trail);
							// The cast needs default_trail to be a bitmap resource; setReturn
							// falls back to the same image.
							bmp = ((BitmapDrawable) d).getBitmap();
						}
						// The dialog is shown before the worker starts, so it covers the whole
						// upload.
						showDialog("正在发布足迹");

						new Thread(new Runnable() {
							@Override
							public void run() {
								Looper.prepare();
								Message msg = new Message();
								try {
									DataClass dataClass = new DataClass();
									// Built in column order: user id, current time, activity id, a
									// ? placeholder for the photo, then content, location and
									// visibility id; single quotes in content and location are
									// doubled, so it's becomes 'it''s'.
									String sqlString = "INSERT INTO MY_Trail (trail_user_id,trail_time,trail_act_id,trail_photo,trail_content,trail_location,trail_visSta_id) VALUES('";
									sqlString += MyInfo.me.getId() + "','";
									sqlString += Utils.getCurrentTime() + "','";
									sqlString += currentActId + "',";
									sqlString += "?" + ",'";
									// 用户输入中的单引号需转义
									sqlString += et_content.getText()
											.toString().replace("'", "''")
											+ "','";
									sqlString += tv_loc.getText().toString()
											.replace("'", "''")
											+ "','";
									sqlString += InquiryVis.getId(tv_vis
											.getText().toString())
											+ "')";
									// The photo goes in as the string tools.GetImageStr makes from
									// bmp, passed alongside the statement meant for the
									// placeholder.
									dataClass.UpdatePhotoForSQL(sqlString,
											tools.GetImageStr(bmp));
									// 查询刚发布足迹的 id
									String result = (String) dataClass
											.ExecuteScalar(new Object[] {
													CmdConstant.SQL_TRAI_ID,
													ToArgsString
															.toString(new String[] { MyInfo.me
																	.getId() }),
													String.class.getName() });
									// A null or non-numeric result throws NumberFormatException
									// here and the FAIL branch runs.
									int id = Integer.parseInt(result);
									msg.what = SUCCESS;
									// handleMessage ignores SUCCESS, so the dialog is closed by
									// the cancelDialog call queued below.
									handler.sendMessage(msg);
									Log.i("return", "get id");
									// 提示在界面线程显示，本线程随即结束
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											cancelDialog(SUCCESS);
										}
									});
									// Runs on this worker thread after the dismissal has been
									// queued; it reads the form fields and finishes the activity.
									setReturn(id);
								} catch (Exception e) {
									msg.what = FAIL;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											cancelDialog(FAIL);
										}
									});
									handler.sendMessage(msg);
								}
							}
						}).start();
					}
				}
			}
		});
	}

	public void goBack(View v) {
		finish();
	}

	/**
	 * The photo is chosen as in the send handler; the counters and the user's own praise start at
	 * 0, since the entry is new.
	 */
	private void setReturn(int id) {
		Log.i("return", "set return");
		TrailEntity trailEntity = new TrailEntity();
		trailEntity.setId(id);
		trailEntity.setPublisher(MyInfo.me);
		trailEntity.setAct(actEntity);
		if (bitmap != null) {
			trailEntity.setPhoto(bitmap);
		} else {
			Drawable d = ctx.getResources()
					.getDrawable(R.drawable.default_trail);
			trailEntity.setPhoto(((BitmapDrawable) d).getBitmap());
		}
		trailEntity.setContent(et_content.getText().toString());
		trailEntity.setVisSta(tv_vis.getText().toString());
		trailEntity.setCommentNum(0);
		trailEntity.setPraiseNum(0);
		trailEntity.setPokeNum(0);
		trailEntity.setMyPraise(0);
		Intent intent = new Intent();
		intent.putExtra("trail", trailEntity);
		this.setResult(RESULT_OK, intent);
		finish();
		Log.i("return", "finish");
	}

	/** 选择图片来源 */
	private void showDialog() {
		// Item positions equal the request codes (0 gallery, 1 camera), so the switch below can
		// compare which against them.
		String[] items = { "选择本地图片", "拍照" };
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 选择本地照片
						case IMAGE_REQUEST_CODE:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						// 拍照
						case CAMERA_REQUEST_CODE:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (MyMethod.hasSdcard()) {
								// With a card present, the camera writes the full photo to
								// IMAGE_FILE_NAME at the storage root; onActivityResult reads it
								// from that same path.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}

							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 选择本地照片或拍照回调方法
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户没有进行有效的设置操作时不处理结果
		if (resultCode != RESULT_CANCELED) {
			// A gallery result carries the picked image's uri in data; a camera result is read
			// back from the file.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// The card is checked again because the photo exists only as that file.
				if (MyMethod.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(ctx, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}

				break;
			// Cropping ends the chain; only this result sets the bitmap.
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			default:
				break;
			}
		}

		// Called for every result, cancelled ones too.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 截取照片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// A 1:1 crop scaled to 320x320; return-data true sends the bitmap back in the "data" extra
		// read by getImageToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 显示裁剪后的图片
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			bitmap = (Bitmap) extras.getParcelable("data");
			// The background is cleared so no placeholder shows around the cropped picture.
			iv_pic.setBackground(null);
			iv_pic.setImageBitmap(bitmap);
		}
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 161: 网络定位结果
			if (null != location
					&& location.getLocType() == 161) {
				tv_loc.setText(location.getAddrStr());
				// Stopping after the first accepted fix means later fixes cannot overwrite the
				// address, including text the user typed afterwards.
				gpsLoc.stop();
			}
		}
	}

	/**
	 * Created when the activity is constructed, so it is bound to the main looper and
	 * handleMessage runs on the UI thread; only ERROR shows a toast, using msg.obj as its text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				Toast.makeText(ctx, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};
}
