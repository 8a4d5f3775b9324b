/*
 * Shows the signed-in user's profile from MyInfo.me and lets the user change the avatar, nickname,
 * sex, birthday and mail, with further rows that open the hobby screen and a read-only details
 * screen. Each edit runs a DataClass database update on a worker thread and then posts a Message
 * to handler. Because handler runs on the main thread, it writes the new value into its view and
 * into MyInfo.me, then calls cancelDialog. showDialog(String) keeps a non-cancelable progress
 * dialog up while the update runs, and cancelDialog dismisses it and toasts the outcome. The
 * avatar edit chains activity results: gallery or camera, then a square crop, then the upload.
 */
package com.galveno.meetyou.me.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.R;
import com.galveno.meetyou.inquiry.InquirySex;
import com.galveno.meetyou.me.MyHobbyActivity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.me.myinfo_headprofile;
import com.galveno.meetyou.tools.BitmapOperate;
import com.galveno.meetyou.tools.CmdConstant;
import com.galveno.meetyou.tools.MyMethod;
import com.galveno.meetyou.tools.ToArgsString;
import com.galveno.meetyou.tools.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class EditInfoActivity extends Activity {

	/**
	 * 各种类型的Message
	 */
	private static final int SET_PROFILE = 100;
	/**
	 * The SET_ codes (100 to 104) and SERVERS_ERROR (202) are the what values that handler
	 * switches on, so they must stay distinct from each other.
	 */
	private static final int SET_NICKNAME = 101;
	private static final int SET_SEX = 102;
	private static final int SET_BIRTHDAY = 103;
	private static final int SET_MAIL = 104;

	/**
	 * SUCCESS and FAIL are only the argument to cancelDialog, a separate set of values from the
	 * message codes.
	 */
	private final int SUCCESS = 0;
	private final int FAIL = 1;
	private final int SERVERS_ERROR = 202;
	// 使用照相机拍照获取图片
	private static final int CAMERA_REQUEST_CODE = 1;
	// 使用相册中的图片
	private static final int IMAGE_REQUEST_CODE = 0;
	// 裁剪图片后返回结果
	private static final int RESULT_REQUEST_CODE = 2;
	// 用文件保存拍摄的照片
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	RelativeLayout profile;
	RelativeLayout nickname;
	RelativeLayout sex;
	RelativeLayout birthday;
	RelativeLayout label;
	RelativeLayout email;
	RelativeLayout moreInfo;

	ImageView iv_profile;
	TextView tv_nickname;
	TextView tv_sex;
	TextView tv_birthday;
	TextView tv_mail;

	Context ctx;
	ProgressDialog progressDialog;
	Thread profileThread;
	/**
	 * Read once when the activity object is built, so MyInfo.me must already be set by then, or
	 * construction throws a NullPointerException.
	 */
	String userId = MyInfo.me.getId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so every case below may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_PROFILE:
				// The cropped bitmap is used three times: shown at once, kept in MyInfo.me for
				// other screens, and written to storage under userId.
				iv_profile.setImageBitmap((Bitmap) msg.obj);
				MyInfo.me.setProfile((Bitmap) msg.obj);
				BitmapOperate.setUserBmpToSD(userId, (Bitmap) msg.obj);
				cancelDialog(SUCCESS);
				break;
			case SET_NICKNAME:
				tv_nickname.setText((String) msg.obj);
				MyInfo.me.setNickname((String) msg.obj);
				cancelDialog(SUCCESS);
				break;
			case SET_SEX:
				tv_sex.setText((String) msg.obj);
				MyInfo.me.setSex((String) msg.obj);
				cancelDialog(SUCCESS);
				break;
			case SET_BIRTHDAY:
				tv_birthday.setText((String) msg.obj);
				MyInfo.me.setBirthday((String) msg.obj);
				cancelDialog(SUCCESS);
				break;
			case SET_MAIL:
				tv_mail.setText((String) msg.obj);
				MyInfo.me.setMail((String) msg.obj);
				cancelDialog(SUCCESS);
				break;
			case SERVERS_ERROR:
				Toast.makeText(ctx, "连接服务器出问题", Toast.LENGTH_SHORT).show();
				// Every failed update ends here, so the dialog closes as after a success.
				cancelDialog(FAIL);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 结束后台线程，关闭进度框并提示结果
	 * 
	 * @param msg
	 */
	public void cancelDialog(int msg) {
		// Called from handler on the main thread once a worker has posted its result, whether it
		// succeeded or failed.
		Log.i("dismiss dialog", "get the dismiss dialog");
		// Only a thread stored in profileThread is interrupted here, and only the nickname edit
		// stores one; the other edits start their threads without keeping them.
		if (profileThread != null && !profileThread.isInterrupted()) {
			profileThread.interrupt();
		}
		// 已启动的线程不能再次启动
		profileThread = null;
		// The dialog field is not cleared after dismiss, so a later call still finds it and shows
		// a toast.
		if (progressDialog != null) {
			progressDialog.dismiss();
			Toast t = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);

			switch (msg) {
			case SUCCESS:
				t.setText("设置成功");
				break;
			case FAIL:
				t.setText("服务器连接失败");
				break;
			}

			t.show();
		}
	}

	private void showDialog(String msg) {
		// A thread left in profileThread is started here and not by its caller. Its result message
		// is queued on the main looper and is handled only after the current click callback
		// returns, so progressDialog is already set when cancelDialog runs.
		if (profileThread != null) {
			profileThread.start();
		}
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker, camera and crop each return RESULT_CANCELED when the user backs out, and then
		// nothing is uploaded.
		if (resultCode == RESULT_CANCELED)
			return;
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可用，存储照片文件
				if (MyMethod.hasSdcard()) {
					// The camera was told to write to this same file in showDialog(), so
					// rebuilding the path from IMAGE_FILE_NAME finds the photo just taken.
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(ctx, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case IMAGE_REQUEST_CODE:
				// The gallery returns the chosen image as a content Uri in data, which goes
				// straight to the crop step.
				startPhotoZoom(data.getData());
				break;
			case RESULT_REQUEST_CODE:
				// The crop result brings the bitmap inside its extras, not as a file.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 裁剪图片 调整Bitmap的尺寸，此处是裁成正方形，设置了裁剪的形状x:y
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// With return-data set, the cropped 320 by 320 bitmap comes back in the result's extras
		// under "data", which getImageToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	// 提取保存裁剪之后的图片数据，并设置头像部分的View
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The worker gets its own bitmap reference through the final local, and the same
			// object later travels to handler as msg.obj.
			final Bitmap photo = extras.getParcelable("data");
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Log.i("blob", photo.toString());
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
					photo.compress(Bitmap.CompressFormat.PNG, 100, os); // (0
																		// -
																		// 100)压缩文件
					DataClass dataClass = new DataClass();
					try {
						// 转换为字节数组
						byte[] photoByte = os.toByteArray();
						// The string made by tools.GetImageStr from the PNG bytes, not the bytes
						// themselves, is what gets stored.
						String imgString = tools.GetImageStr(photoByte);
						// 更新数据库中的头像
						dataClass.UpdatePhoto(new Object[] { ToArgsString.toString(new String[] { "MY_User", // 表名
								"user_profile", // 要保存的字段名称
								"user_id", // 用户ID对应的字段名
								userId,// 用户ID
								imgString// 要存储的图片
								}) });
						// The message is sent only after UpdatePhoto returns without throwing, so
						// the view and the local cache change only when the store call succeeded.
						Message msg = new Message();
						msg.what = SET_PROFILE;
						msg.obj = photo;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = SERVERS_ERROR;
						handler.sendMessage(msg);
					}
				}
			};
			// This thread is started directly and never stored in profileThread, so showDialog
			// only builds the progress dialog here.
			new Thread(runnable).start();
			showDialog("正在更改头像");
		}
	}

	private void initView() {
		// The layout must be set before getView looks up the views, and ctx must be set before any
		// listener or dialog uses it.
		setContentView(R.layout.info_my_detail_info);
		ctx = this;
		getView();
		setView();
		setListenner();
	}

	private void getView() {
		profile = (RelativeLayout) findViewById(R.id.profile);
		nickname = (RelativeLayout) findViewById(R.id.nickname);
		sex = (RelativeLayout) findViewById(R.id.sex);
		birthday = (RelativeLayout) findViewById(R.id.birthday);
		label = (RelativeLayout) findViewById(R.id.label);
		email = (RelativeLayout) findViewById(R.id.email);
		moreInfo = (RelativeLayout) findViewById(R.id.moreInfo);

		iv_profile = (ImageView) findViewById(R.id.iv_headProfile);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_mail = (TextView) findViewById(R.id.tv_mail);
	}

	private void setView() {
		// With no stored avatar the layout's own image stays in place.
		if (MyInfo.me.getProfile() != null) {
			iv_profile.setImageBitmap(MyInfo.me.getProfile());
		}
		tv_nickname.setText(MyInfo.me.getNickname());
		tv_sex.setText(MyInfo.me.getSex());
		tv_birthday.setText(MyInfo.me.getBirthday());
		tv_mail.setText(MyInfo.me.getMail());
	}

	private void setListenner() {
		iv_profile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, myinfo_headprofile.class);
				// The drawing cache is on only long enough to take a snapshot of the shown avatar;
				// its bytes go to myinfo_headprofile under the "headprofile" extra.
				iv_profile.setDrawingCacheEnabled(true);
				Bitmap bmp = Bitmap.createBitmap(iv_profile.getDrawingCache());
				iv_profile.setDrawingCacheEnabled(false);
				intent.putExtra("headprofile", MyMethod.BmpToByte(bmp));

				Log.i("editinfo ativity", "START ACTIVITY");
				startActivity(intent);
			}
		});
		profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the no-argument showDialog, the avatar source chooser, not the progress
				// dialog.
				showDialog();
			}
		});
		nickname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et = new EditText(ctx);
				et.setText(tv_nickname.getText().toString());
				// The current name is shown pre-selected, so typed text replaces it.
				et.selectAll();
				new AlertDialog.Builder(ctx).setTitle("请输入").setIcon(android.R.drawable.ic_dialog_info).setView(et)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty name is refused with a toast; a name equal to the one
								// shown, for example "Tom" to "Tom", sends no update and shows no
								// dialog.
								if (et.getText().toString().equals("")) {
									Toast.makeText(ctx, "昵称不能为空", Toast.LENGTH_SHORT).show();
								} else if (!et.getText().toString().equals(tv_nickname.getText().toString())) {

									// Stored and not started, because showDialog on the next step
									// starts it, so this assignment must come before that call.
									profileThread = new Thread(new Runnable() {

										@Override
										public void run() {
											// Each worker is a new thread, so preparing its Looper
											// once cannot throw for a second call.
											Looper.prepare();
											try {
												DataClass dataClass = new DataClass();
												dataClass.ExecuteNonQuery(
														new Object[] { CmdConstant.SQL_UPDATE_NICKNAME,
																ToArgsString.toString(new String[] {
																		et.getText().toString(), MyInfo.me.getId() }) });
												Message msg = new Message();
												msg.what = SET_NICKNAME;
												// The text is read again from the field, the same
												// value that was just sent to the database.
												msg.obj = et.getText().toString();
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												Message msg = new Message();
												msg.what = SERVERS_ERROR;
												handler.sendMessage(msg);
											}
										}
									});
									showDialog("正在更改昵称");
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(ctx)
						.setItems(InquirySex.getNameList(), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The list index picks the display name, which is shown and kept
								// in MyInfo.me, while the database gets the id from
								// InquirySex.getId for that name.
								final String sex = InquirySex.getNameList()[which];
								if (!tv_sex.getText().toString().equals(sex)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											Looper.prepare();
											try {
												DataClass dataClass = new DataClass();
												dataClass.ExecuteNonQuery(
														new Object[] { CmdConstant.SQL_UPDATE_SEX,
																ToArgsString.toString(new String[] {
																		InquirySex.getId(sex), MyInfo.me.getId() }) });
												Message msg = new Message();
												msg.what = SET_SEX;
												msg.obj = sex;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												Message msg = new Message();
												msg.what = SERVERS_ERROR;
												handler.sendMessage(msg);
											}
										}
									}).start();
									showDialog("正在更改性别");
								}
							}
						}).create();
				alertDialog.show();
			}
		});
		birthday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final DatePicker dp = new DatePicker(ctx);
				AlertDialog alertDialog = new AlertDialog.Builder(ctx).setTitle("请选择生日").setView(dp)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@SuppressLint("DefaultLocale")
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// DatePicker months count from 0, hence the + 1; 5 March 2001
								// gives month 2 and the string "2001/3/5", with no zero padding.
								// The update runs only if this text differs from the one shown.
								final String birthday = String.format("%d/%d/%d", dp.getYear(), dp.getMonth() + 1,
										dp.getDayOfMonth());
								if (!tv_birthday.getText().toString().equals(birthday)) {
									new Thread(new Runnable() {
										@SuppressLint("DefaultLocale")
										@Override
										public void run() {
											Looper.prepare();
											try {
												DataClass dataClass = new DataClass();
												Log.i("edit info", birthday);
												dataClass.ExecuteNonQuery(new Object[] { CmdConstant.SQL_UPDATE_BIRTHDAY,
														ToArgsString.toString(
																new String[] { birthday, MyInfo.me.getId() }) });
												Message msg = new Message();
												msg.what = SET_BIRTHDAY;
												msg.obj = birthday;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												Message msg = new Message();
												msg.what = SERVERS_ERROR;
												handler.sendMessage(msg);
											}
										}
									}).start();
									showDialog("正在更改生日");
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				alertDialog.show();
			}
		});
		label.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hobbies are edited on their own screen, with no database call from here.
				startActivity(new Intent(EditInfoActivity.this, MyHobbyActivity.class));
			}
		});
		email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et = new EditText(ctx);
				et.setText(tv_mail.getText().toString());
				et.selectAll();
				new AlertDialog.Builder(ctx).setTitle("请输入").setIcon(android.R.drawable.ic_dialog_info).setView(et)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Checks run in order: an empty field, then an unchanged value,
								// then the format via MyMethod.checkValidMail. Only a non-empty,
								// changed and valid address reaches the database.
								if (et.getText().toString().equals("")) {
									Toast.makeText(ctx, "邮箱不能为空", Toast.LENGTH_SHORT).show();
								} else if (!et.getText().toString().equals(tv_mail.getText().toString())) {

									if (!MyMethod.checkValidMail(et.getText().toString())) {
										Toast.makeText(ctx, "邮箱格式不合法", Toast.LENGTH_SHORT).show();
									} else {
										new Thread(new Runnable() {

											@Override
											public void run() {
												Looper.prepare();
												try {
													DataClass dataClass = new DataClass();
													dataClass.ExecuteNonQuery(
															new Object[] { CmdConstant.SQL_UPDATE_MAIL,
																	ToArgsString
																			.toString(new String[] { et.getText().toString(),
																					MyInfo.me.getId() }) });
													Message msg = new Message();
													msg.what = SET_MAIL;
													msg.obj = et.getText().toString();
													handler.sendMessage(msg);

												} catch (Exception e) {
													e.printStackTrace();
													Message msg = new Message();
													msg.what = SERVERS_ERROR;
													handler.sendMessage(msg);
												}
											}
										}).start();
										showDialog("正在更改邮箱地址");
									}
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		moreInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the read-only screen that lists the remaining MyInfo.me fields.
				startActivity(new Intent(EditInfoActivity.this, EditMoreInfoActivity.class));
			}
		});
	}

	private void showDialog() {
		final String[] items = { "选择本地图片", "拍照" };
		new AlertDialog.Builder(this).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the gallery and item 1 the camera, matching the order of items; each
				// result returns to onActivityResult under its own request code.
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				case 1:
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可以用，可用进行存储
					if (MyMethod.hasSdcard()) {

						intentFromCapture
								.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
					}

					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	public void goBack(View v) {
		// The caller is told RESULT_OK however many fields were changed, including none.
		setResult(RESULT_OK);
		finish();
	}
}
