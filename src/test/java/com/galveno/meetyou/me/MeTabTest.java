/*
 * Robolectric tests for the me tab of the main screen and the profile editor it opens. Each test
 * logs in as u1, opens the tab or the editor, drives dialogs, pickers and activity results by
 * hand, and checks both the views and the MY_User row read straight from the stub server's
 * database. The static MyInfo.me holds the logged-in user's data shared between the card and the
 * editor, so it is reset before every test. Results from the editor reach the card only when
 * back() feeds them in, as the framework would when the editor closes.
 */
package com.galveno.meetyou.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.UiHelper;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.profile.EditInfoActivity;
import com.galveno.meetyou.me.profile.EditMoreInfoActivity;
import com.galveno.meetyou.tools.BitmapOperate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import stubserver.Server;

/** The me tab: the summary card and the profile screens it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest extends AppTestBase {
	/**
	 * Set by meTab or by a test that logs in itself; back() and the card assertions read it.
	 */
	MainActivity main;

	@Before
	public void freshUser() throws Exception {
		// MyInfo.me is static and would otherwise carry the previous test's profile and mail into
		// this one.
		MyInfo.me = new UserEntity();
		// The head cache and the camera file are written to external storage, which must count as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addUser("u1", "小明", "123456", "001");
	}

	/**
	 * 40 x 40 in one colour, so the centre pixel identifies which picture a view or file holds.
	 */
	static Bitmap solid(int color) {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static int centre(ImageView view) {
		return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	/**
	 * Reads one column of u1's row straight from the database, bypassing the app, so a test can
	 * check what was actually stored.
	 */
	static String user(String column) throws Exception {
		try (Connection c = Server.connect("MY_MeetYou");
				ResultSet rs = c.createStatement().executeQuery("SELECT " + column + " FROM MY_User WHERE user_id='u1'")) {
			rs.next();
			return rs.getString(1);
		}
	}

	/** Logs in, taps the fourth tab (me) and waits for the card to load. */
	void meTab() throws Exception {
		main = login("u1", "123456");
		((ViewGroup) main.findViewById(R.id.main_ll)).getChildAt(4).performClick();
		// The card loads asynchronously; both the head and the mail must be set before a test
		// reads them or opens the editor.
		waitUntil(() -> MyInfo.me.getProfile() != null && MyInfo.me.getMail() != null);
	}

	EditInfoActivity editInfo() throws Exception {
		meTab();
		main.findViewById(R.id.tv_profile).performClick();
		return next(EditInfoActivity.class);
	}

	/** Types into the input dialog just shown and confirms. */
	static void answer(String text) {
		// The input dialog's custom view is expected to be the EditText itself.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm button before the caller
		// checks toasts or views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Back on the edit screen, as the user leaves it: the card gets its result. */
	void back(EditInfoActivity edit) {
		UiHelper.clickText(edit, "返回");
		// Hands main the result code that the editor set when it closed, with no data, so the card
		// refreshes from MyInfo.me.
		shadowOf(main).receiveResult(new Intent(main, EditInfoActivity.class), shadowOf(edit).getResultCode(), null);
	}

	/**
	 * With GraphicsMode NATIVE the red PNG decodes to real pixels. The test expects level 3 to
	 * pick drawable lv3, praise 60 to show as 3 stars and activity 40 as 2, and the head to be
	 * cached under MeetYou/MY_User on external storage.
	 */
	@Test
	public void summaryCardShowsLevelRatingsNicknameAndTheHeadFromTheServerThenCachesIt() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		solid(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
		sql("UPDATE MY_User SET user_level=3, user_praise=60, user_active=40, user_profile=? WHERE user_id='u1'",
				png.toByteArray());
		meTab();
		waitUntil(() -> centre((ImageView) main.findViewById(R.id.iv_headProfile)) == Color.RED);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MeetYou/MY_User/u1.png").exists());
		assertEquals("小明", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals(R.drawable.lv3, shadowOf(((ImageView) main.findViewById(R.id.tv_level)).getDrawable()).getCreatedFromResId());
		assertEquals(3f, ((RatingBar) main.findViewById(R.id.rb_praise)).getRating(), 0.01);
		assertEquals(2f, ((RatingBar) main.findViewById(R.id.rb_active)).getRating(), 0.01);
	}

	@Test
	public void newNicknameIsStoredAndShownOnTheCard() throws Exception {
		EditInfoActivity edit = editInfo();
		edit.findViewById(R.id.nickname).performClick();
		answer("小红");
		waitUntil(() -> "小红".equals(((TextView) edit.findViewById(R.id.tv_nickname)).getText().toString()));
		assertEquals("小红", user("user_nickname"));
		back(edit);
		assertEquals("小红", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
	}

	/**
	 * The server is unreachable while the tab loads, so the head never arrives. Cancelling the
	 * editor must then only show the load-failure toast and leave the profile null.
	 */
	@Test
	public void backFromTheEditorBeforeTheHeadHasLoadedKeepsTheCard() throws Exception {
		main = login("u1", "123456");
		System.setProperty("meetyou.server", "http://127.0.0.1:1/MYService/jaxrs");
		try {
			((ViewGroup) main.findViewById(R.id.main_ll)).getChildAt(4).performClick();
			// Runs the tab's click handling, so the card's load is started before the editor
			// opens.
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.tv_profile).performClick();
			shadowOf(main).receiveResult(new Intent(main, EditInfoActivity.class), Activity.RESULT_CANCELED, null);
			waitUntil(() -> ShadowToast.showedToast("个人资料载入失败"));
		} finally {
			System.setProperty("meetyou.server", server.url());
		}
		assertEquals(null, MyInfo.me.getProfile());
	}

	/**
	 * Choosing the second item in the sex dialog must store "002" and show 女; the stored value and
	 * the label are checked separately because both update asynchronously.
	 */
	@Test
	public void sexIsStoredAsItsId() throws Exception {
		EditInfoActivity edit = editInfo();
		edit.findViewById(R.id.sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(() -> "002".equals(user("user_sex")));
		waitUntil(() -> "女".equals(((TextView) edit.findViewById(R.id.tv_sex)).getText().toString()));
	}

	@Test
	public void birthdayFromThePickerIsStored() throws Exception {
		EditInfoActivity edit = editInfo();
		edit.findViewById(R.id.birthday).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dialog).getView()).updateDate(2001, 4, 6);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "2001/5/6".equals(((TextView) edit.findViewById(R.id.tv_birthday)).getText().toString()));
		assertEquals("2001/5/6", user("user_birthday"));
	}

	@Test
	public void mailIsCheckedThenStored() throws Exception {
		EditInfoActivity edit = editInfo();
		edit.findViewById(R.id.email).performClick();
		// The bad address is refused at once by a toast, with no request to the server, so no
		// waiting is needed.
		answer("xm@school");
		assertEquals("邮箱格式不合法", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.email).performClick();
		answer("xiao.ming@mail.school.edu");
		waitUntil(() -> "xiao.ming@mail.school.edu".equals(((TextView) edit.findViewById(R.id.tv_mail)).getText().toString()));
		assertEquals("xiao.ming@mail.school.edu", user("user_mail"));
	}

	@Test
	public void blankNicknameIsRefusedAndAServerErrorClosesTheProgressDialog() throws Exception {
		EditInfoActivity edit = editInfo();
		edit.findViewById(R.id.nickname).performClick();
		answer("");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// The column holds 64 characters: the server refuses a longer address.
		edit.findViewById(R.id.email).performClick();
		answer("a123456789b123456789c123456789d123456789e123456789f123456789@x.com");
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("u1@example.com", user("user_mail"));
		assertEquals("u1@example.com", ((TextView) edit.findViewById(R.id.tv_mail)).getText().toString());
	}

	@Test
	public void headFromTheGalleryIsCroppedStoredAndShownOnTheCard() throws Exception {
		EditInfoActivity edit = editInfo();
		edit.findViewById(R.id.profile).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", solid(Color.BLUE)));
		// The progress dialog closes when the upload ends; only then are the server copy and the
		// external-storage copy both expected to be blue.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Color.BLUE, centre(BitmapOperate.getUserBmpFromNet("u1")));
		assertEquals(Color.BLUE, centre(BitmapOperate.getUserBmpFromSD("u1")));
		back(edit);
		assertEquals(Color.BLUE, centre((ImageView) main.findViewById(R.id.iv_headProfile)));
	}

	/** The device's media scanner, which Android asks for a content Uri of a camera's output file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Returns the same content Uri in EXTRA_STREAM for every call; the other methods return
		 * nothing and store nothing.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The camera answers RESULT_OK with no data, so the crop must take its input from the file
	 * faceImage.jpg on external storage rather than from the result intent.
	 */
	@Test
	public void cameraShotGoesToTheCropFromItsFile() throws Exception {
		// Registers the stub provider under the media store's authority before the editor asks it
		// for a content Uri.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		EditInfoActivity edit = editInfo();
		edit.findViewById(R.id.profile).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "faceImage.jpg")),
				shadowOf(edit).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void headOpensFullSizeAndATapClosesIt() throws Exception {
		meTab();
		// The head is set directly on MyInfo.me after the card has loaded, so the full-size screen
		// must read it from there.
		MyInfo.me.setProfile(solid(Color.GREEN));
		main.findViewById(R.id.iv_headProfile).performClick();
		myinfo_headprofile photo = next(myinfo_headprofile.class);
		ImageView view = (ImageView) photo.findViewById(R.id.iv_photo);
		assertEquals(Color.GREEN, centre(view));
		view.performClick();
		assertTrue(photo.isFinishing());
	}

	@Test
	public void moreInfoShowsTheAccountFields() throws Exception {
		// Level 2 must show as "lv 2"; the name, college and QQ values are not set in this test.
		sql("UPDATE MY_User SET user_level=2 WHERE user_id='u1'");
		EditInfoActivity edit = editInfo();
		edit.findViewById(R.id.moreInfo).performClick();
		EditMoreInfoActivity more = next(EditMoreInfoActivity.class);
		assertEquals("u1", ((TextView) more.findViewById(R.id.tv_user_id)).getText().toString());
		assertEquals("lv 2", ((TextView) more.findViewById(R.id.tv_level)).getText().toString());
		assertEquals("王小明", ((TextView) more.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("计算机学院", ((TextView) more.findViewById(R.id.tv_colloge)).getText().toString());
		assertEquals("10001", ((TextView) more.findViewById(R.id.tv_qq)).getText().toString());
	}

	@Test
	public void hobbyPickedFromTheLabelsIsKeptForNextTime() throws Exception {
		EditInfoActivity edit = editInfo();
		edit.findViewById(R.id.label).performClick();
		MyHobbyActivity hobby = next(MyHobbyActivity.class);
		GridView other = (GridView) hobby.findViewById(R.id.otherGridView);
		// Nine labels are loaded into the other-labels grid; position 6 is tapped with no view,
		// which is enough for its click listener.
		waitUntil(() -> other.getAdapter().getCount() == 9);
		other.performItemClick(null, 6, 0);
		hobby.findViewById(R.id.btn_hobbyOK).performClick();
		assertTrue(hobby.isFinishing());
		edit.findViewById(R.id.label).performClick();
		// Reopening the hobby screen must show the one label saved before, 其他, in the user's own
		// grid.
		GridView mine = (GridView) next(MyHobbyActivity.class).findViewById(R.id.userGridView);
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals("其他", mine.getAdapter().getItem(0));
	}
}
