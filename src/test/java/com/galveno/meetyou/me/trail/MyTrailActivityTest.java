/*
 * Drives the trail list screen end to end under Robolectric against the stub server's database.
 * Each test seeds rows with sql and addTrail, logs in through meTab, opens the list with myTrails,
 * and then checks what the rows show and what was written back. The list adapter keeps one extra
 * row before the trails and one after, so the first trail sits at position 1 and n trails give a
 * count of n + 2. The static helpers here are reused by the other trail tests. Races between
 * background loads and row reuse are forced by holding table locks on a second connection while
 * rows are rebound.
 */
package com.galveno.meetyou.me.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.TrailEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import stubserver.Server;

public class MyTrailActivityTest extends AppTestBase {

	/** u1 with one running activity (id 1); login, then the me tab. */
	static MainActivity meTab() throws Exception {
		// Mounted external storage lets the screens save downloaded photos as files under the
		// external storage directory, which later checks look for with File.exists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addUser("u1", "小明", "123456", "001");
		// The table is empty at this point, so this row becomes activity id 1, the id addTrail
		// writes into every trail.
		sql("INSERT INTO MY_Act (act_title, act_type, act_publisher, act_content, act_actSta) VALUES ('爬山', 1, 'u1', '周末爬山', '004')");
		MainActivity main = login("u1", "123456");
		// the 4th ImageView of main_ll (bt_creat stands between the 2nd and 3rd)
		((LinearLayout) main.findViewById(R.id.main_ll)).getChildAt(4).performClick();
		// The me tab's views exist only after the click has been handled, so callers get the
		// activity back only once tv_trail can be found and clicked.
		waitUntil(() -> main.findViewById(R.id.tv_trail) != null);
		return main;
	}

	/**
	 * Stores the bitmap as full-quality PNG bytes. Every trail gets the same timestamp, activity
	 * 1, location and visibility code, so trails differ only by user, content, photo and the id
	 * the database assigns, which also names the photo file saved later (the eighth trail becomes
	 * 8.png).
	 */
	static void addTrail(String user, String content, Bitmap photo) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		sql("INSERT INTO MY_Trail (trail_user_id, trail_time, trail_act_id, trail_photo, trail_content, trail_location, trail_visSta_id)"
				+ " VALUES (?, '2024-05-01 10:00:00', 1, ?, ?, '山顶', '003')", user, png.toByteArray(), content);
	}

	/**
	 * Opens the list from the me tab and returns only after the first trail's row is laid out, so
	 * callers can read or click rows straight away.
	 */
	static MyTrailActivity myTrails() throws Exception {
		meTab().findViewById(R.id.tv_trail).performClick();
		MyTrailActivity trails = next(MyTrailActivity.class);
		ListView list = trails.findViewById(R.id.alv_trail);
		firstRow(list);
		return trails;
	}

	/** The first trail's row, once laid out. */
	static View firstRow(ListView list) throws Exception {
		// Waiting until position 2 is visible ensures that the first trail's row and the row after
		// it are both laid out. getChildAt counts from the first visible row, hence the
		// subtraction.
		waitUntil(() -> list.getLastVisiblePosition() >= 2);
		return list.getChildAt(1 - list.getFirstVisiblePosition());
	}

	@Test
	public void myTrailsShowNewestFirstWithPhotosAndLoadMore() throws Exception {
		// Eight trails are more than one page: the first load shows six, and load more fetches the
		// remaining two.
		for (int i = 1; i <= 8; i++)
			addTrail("u1", "足迹" + i, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		MyTrailActivity trails = myTrails();
		ListView list = trails.findViewById(R.id.alv_trail);
		assertEquals(6 + 2, list.getAdapter().getCount());
		// The last inserted trail lists first, with its publisher's nickname and its activity's
		// title filled in on the entity.
		TrailEntity first = (TrailEntity) list.getItemAtPosition(1);
		assertEquals("足迹8", first.getContent());
		assertEquals("小明", first.getPublisher().getNickname());
		assertEquals("爬山", first.getAct().getTitle());

		trails.findViewById(R.id.more).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 8 + 2);
		// After load more, position 8 holds the last of the eight trails, which is the first one
		// inserted.
		assertEquals("足迹1", ((TrailEntity) list.getItemAtPosition(8)).getContent());

		// The eighth trail's photo is written to the cache directory in the background, so the
		// test only waits for the file to appear.
		File photo = new File(Environment.getExternalStorageDirectory(), "MeetYou/MY_Trail/8.png");
		waitUntil(() -> photo.exists());
	}

	@Test
	public void aFailedLoadMoreOrRefreshStopsItsSpinner() throws Exception {
		for (int i = 1; i <= 8; i++)
			addTrail("u1", "足迹" + i, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		MyTrailActivity trails = myTrails();
		// With the table dropped, every further load on this screen fails.
		sql("DROP TABLE MY_Trail");
		failedLoadMoreThenPull(trails, trails.findViewById(R.id.alv_trail));
	}

	/** A load more, then a pull, on a screen whose loads now fail: each says so and ends its spinner. */
	static void failedLoadMoreThenPull(Activity screen, ListView list) throws Exception {
		screen.findViewById(R.id.more).performClick();
		// Each failure is expected to show exactly one toast, so the toast count tells which load
		// has finished.
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
		pullDown(list);
		// pullDown, from the test base, shows the refresh spinner at once, before the failing load
		// returns.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.refreshing).getVisibility());
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(View.GONE, screen.findViewById(R.id.refreshing).getVisibility());
	}

	@Test
	public void aReusedRowShowsItsOwnTrailsPlaceAndComments() throws Exception {
		// Trail 1 has a location and two comments. Trail 2 has a later time, no photo, an empty
		// location and no comments, so it lists at position 1 and trail 1 at position 2.
		addTrail("u1", "山顶", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		sql("INSERT INTO MY_TrailCom (trailCom_comUser, trailCom_trail_id, trailCom_content) VALUES ('u1', 1, '好'), ('u1', 1, '美')");
		sql("INSERT INTO MY_Trail (trail_user_id, trail_time, trail_act_id, trail_content, trail_location, trail_visSta_id) VALUES ('u1', '2024-05-02 10:00:00', 1, '山脚', '', '003')");
		ListView list = myTrails().findViewById(R.id.alv_trail);
		View row = list.getChildAt(2 - list.getFirstVisiblePosition()); // 山顶
		assertEquals("山顶|2", text(row, R.id.tv_location) + "|" + text(row, R.id.tv_comment));
		// Rebinding this view to position 1, as the list does when it recycles rows, must clear
		// the location and show the plain comment label instead of keeping trail 1's values.
		list.getAdapter().getView(1, row, list); // 山脚
		assertEquals("|评论", text(row, R.id.tv_location) + "|" + text(row, R.id.tv_comment));
	}

	static int shownWidth(View row) {
		// Width of the bitmap now shown in the row's photo view, used to tell the 8-pixel and
		// 16-pixel photos apart.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_trail_pic)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void aLateTrailPhotoLandsOnlyOnItsOwnRowAndOpensInFull() throws Exception {
		addTrail("u1", "山顶", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// Trail 2 (16 px) lists at position 1 and trail 1 (8 px) at position 2.
		addTrail("u1", "山脚", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		MyTrailActivity trails = myTrails();
		ListView list = trails.findViewById(R.id.alv_trail);
		File photo1 = new File(Environment.getExternalStorageDirectory(), "MeetYou/MY_Trail/1.png");
		File photo2 = new File(Environment.getExternalStorageDirectory(), "MeetYou/MY_Trail/2.png");
		// The first bindings cache both photos. Trail 1's file is then deleted, so binding it
		// again has to download it anew.
		waitUntil(() -> photo1.exists() && photo2.exists());
		View first = list.getChildAt(1 - list.getFirstVisiblePosition());
		View second = list.getChildAt(2 - list.getFirstVisiblePosition());
		photo1.delete();
		try (Connection lock = Server.connect("MY_MeetYou")) {
			// A write lock on MY_Trail held by this connection stalls that download, so the views
			// can be rebound while it is still pending.
			lock.createStatement().execute("LOCK TABLES MY_Trail WRITE");
			list.getAdapter().getView(2, first, list); // 山顶, its photo downloading
			list.getAdapter().getView(2, second, list);
			list.getAdapter().getView(1, first, list); // 山脚 again, from the card
			lock.createStatement().execute("UNLOCK TABLES");
		}
		letWorkersEnd(); // both downloads have saved the photo before their messages read it
		// The second row, still bound to trail 1, receives the late 8-pixel photo. The first row
		// was rebound to trail 2 before the download ended, so it keeps the 16-pixel one.
		waitUntil(() -> shownWidth(second) == 8);
		assertEquals(16, shownWidth(first));
		second.findViewById(R.id.iv_trail_pic).performClick();
		// Tapping the photo starts a viewer with the PNG bytes in the headprofile extra; decoding
		// them shows it is the row's own photo.
		byte[] png = shadowOf(trails).getNextStartedActivity().getByteArrayExtra("headprofile");
		assertEquals(8, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
	}

	@Test
	public void aPraiseStaysOnARedrawnRowAndASecondQuickTapCountsNothing() throws Exception {
		addTrail("u1", "山顶", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		ListView list = myTrails().findViewById(R.id.alv_trail);
		View row = firstRow(list);
		// Two taps with no wait between them: the second comes while the first write may still be
		// running, and it must add nothing.
		touchUp(row.findViewById(R.id.tv_praise));
		touchUp(row.findViewById(R.id.tv_praise));
		waitUntil(() -> ShadowToast.shownToastCount() >= 1);
		letWorkersEnd();
		// After the workers end, every queued main-thread message is run, so a toast caused by the
		// second tap would already be counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("1", text(row, R.id.tv_praise));
		try (Connection c = Server.connect("MY_MeetYou"); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM MY_TrailPra")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
		// Rebinding must take the praised state from the item, so both the count and the praised
		// icon survive a redraw.
		list.getAdapter().getView(1, row, list); // scrolled away and back
		assertEquals("1", text(row, R.id.tv_praise));
		assertEquals(R.drawable.praised, shadowOf(((TextView) row.findViewById(R.id.tv_praise)).getCompoundDrawables()[0]).getCreatedFromResId());
	}

	static void touchUp(View v) {
		// Sends a lone ACTION_UP at (10, 10) with no ACTION_DOWN before it; the vote buttons
		// respond to this alone.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void praiseThenPokeUpdatesCountsIconsAndVote() throws Exception {
		addUser("u2", "小红", "123456", "001");
		addTrail("u1", "山顶", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// u2's earlier praise makes the starting count 1, so u1's praise should raise it to 2.
		sql("INSERT INTO MY_TrailPra (trailPra_praise, trailPra_praUser, trailPra_trail_id) VALUES (1, 'u2', 1)");
		MyTrailActivity trails = myTrails();
		View row = firstRow(trails.findViewById(R.id.alv_trail));
		TextView praise = row.findViewById(R.id.tv_praise);
		assertEquals("1", text(row, R.id.tv_praise));

		touchUp(praise);
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("2", text(row, R.id.tv_praise));
		assertEquals("赞 +1", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(R.drawable.praised, shadowOf(praise.getCompoundDrawables()[0]).getCreatedFromResId());
		// A praise is stored as 1 in u1's MY_TrailPra row.
		assertEquals(1, vote("u1"));

		// Poking after praising switches u1's vote: the praise count drops back to 1, the poke
		// count becomes 1, and the value read back for u1 becomes -1.
		touchUp(row.findViewById(R.id.tv_poke));
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("1", text(row, R.id.tv_praise));
		assertEquals("1", text(row, R.id.tv_poke));
		assertEquals("踩 +1", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(-1, vote("u1"));
	}

	@Test
	public void aFailedVoteRollsTheRowBack() throws Exception {
		addTrail("u1", "山顶", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		MyTrailActivity trails = myTrails();
		View row = firstRow(trails.findViewById(R.id.alv_trail));
		// The row first shows the vote before the write finishes. When the write fails, the row
		// returns to the bare label, and no toast is shown.
		voteThatFails(row.findViewById(R.id.tv_praise), () -> "1".equals(text(row, R.id.tv_praise)));
		waitUntil(() -> "赞".equals(text(row, R.id.tv_praise)));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aFailedPokeTakesBackOnlyThePoke() throws Exception {
		addTrail("u1", "山顶", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// With two praises already stored, a failed poke must undo only its own change and leave
		// the praise count at 2.
		sql("INSERT INTO MY_TrailPra (trailPra_praise, trailPra_praUser, trailPra_trail_id) VALUES (1, 'u2', 1), (1, 'u3', 1)");
		View row = firstRow(myTrails().findViewById(R.id.alv_trail));
		voteThatFails(row.findViewById(R.id.tv_poke), () -> "1".equals(text(row, R.id.tv_poke)));
		waitUntil(() -> "踩".equals(text(row, R.id.tv_poke)) && "2".equals(text(row, R.id.tv_praise)));
	}

	@Test
	public void shareATrailOpensTheShareChooser() throws Exception {
		addTrail("u1", "山顶", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		MyTrailActivity trails = myTrails();
		firstRow(trails.findViewById(R.id.alv_trail)).findViewById(R.id.trail_item_share).performClick();
		Intent chooser = shadowOf(trails).getNextStartedActivity();
		// The chooser wraps an ACTION_SEND whose subject is the trail's activity title and whose
		// text joins a hashtag, the trail content and a share link.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("爬山", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("#悦见#山顶 http://share.example/MYService/", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Taps; once the row shows the vote while its write waits on a lock, the write fails. */
	static void voteThatFails(View button, Callable<Boolean> shown) throws Exception {
		try (Connection lock = Server.connect("MY_MeetYou")) {
			// The app's write on MY_TrailPra blocks behind this connection's write lock. Once the
			// row shows the vote, the table is dropped on the locking connection, so the blocked
			// write fails when it can go on.
			lock.createStatement().execute("LOCK TABLES MY_TrailPra WRITE");
			touchUp(button);
			waitUntil(shown);
			lock.createStatement().execute("DROP TABLE MY_TrailPra");
		}
	}

	/**
	 * Reads a user's stored vote: 1 after a praise, -1 after a poke, 0 when the user has no row.
	 */
	static int vote(String user) throws Exception {
		try (Connection c = Server.connect("MY_MeetYou"); ResultSet rs = c.createStatement()
				.executeQuery("SELECT trailPra_praise FROM MY_TrailPra WHERE trailPra_praUser='" + user + "'")) {
			return rs.next() ? rs.getInt(1) : 0;
		}
	}
}
