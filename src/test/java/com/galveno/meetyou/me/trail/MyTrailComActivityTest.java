/*
 * Checks the comment screen for one trail, reached from the trail list by tapping a row's comment
 * count. The tests cover listing and paging comments, posting one, failed loads, head images on
 * reused rows, and voting from this screen. comments() seeds the users, trail 1 and n comments,
 * then walks the trail list path with that test's static helpers, so each test starts on trail 1's
 * comment screen with u1 logged in. As on the trail list, the adapter count is the number of
 * comments plus two extra rows.
 */
package com.galveno.meetyou.me.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ComEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import stubserver.Server;

public class MyTrailComActivityTest extends AppTestBase {

	/** My trails → the comment count of u1's trail → its comment screen. */
	static MyTrailComActivity comments(int count) throws Exception {
		// u1 is added later by meTab inside myTrails. Every seeded comment is u2's, on trail 1,
		// with one shared timestamp.
		addUser("u2", "小红", "123456", "001");
		MyTrailActivityTest.addTrail("u1", "山顶", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		for (int i = 1; i <= count; i++)
			sql("INSERT INTO MY_TrailCom (trailCom_comUser, trailCom_trail_id, trailCom_time, trailCom_content) VALUES ('u2', 1, '2024-05-01 11:00:00', ?)", "评论" + i);
		MyTrailActivity trails = MyTrailActivityTest.myTrails();
		MyTrailActivityTest.firstRow(trails.findViewById(R.id.alv_trail)).findViewById(R.id.tv_comment).performClick();
		return next(MyTrailComActivity.class);
	}

	static String text(MyTrailComActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void readCommentsLoadMoreAndAddOne() throws Exception {
		MyTrailComActivity screen = comments(8);
		// The header count covers all eight comments, although the first page lists only six.
		assertEquals("8", text(screen, R.id.tv_comment));
		assertEquals("山顶", text(screen, R.id.tv_content));
		ListView list = screen.findViewById(R.id.alv_traildetail);
		waitUntil(() -> list.getAdapter().getCount() == 6 + 2);
		assertEquals("小红", ((ComEntity) list.getItemAtPosition(1)).getComUser().getNickname());

		screen.findViewById(R.id.more).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 8 + 2);
		// Load more appends the last two comments, and position 8 holds the eighth one inserted,
		// so comments list in insertion order.
		assertEquals("评论8", ((ComEntity) list.getItemAtPosition(8)).getContent());

		((EditText) screen.findViewById(R.id.et_comment)).setText("好风景");
		screen.findViewById(R.id.tv_send).performClick();
		// The new comment is added at the end and the header count rises to 9. Its row is stored
		// for the logged-in u1 on trail 1.
		waitUntil(() -> list.getAdapter().getCount() == 9 + 2);
		assertEquals("评论+1", ShadowToast.getTextOfLatestToast());
		assertEquals("9", text(screen, R.id.tv_comment));
		assertEquals("好风景", ((ComEntity) list.getItemAtPosition(9)).getContent());
		try (Connection c = Server.connect("MY_MeetYou"); ResultSet rs = c.createStatement().executeQuery(
				"SELECT trailCom_comUser, trailCom_trail_id FROM MY_TrailCom WHERE trailCom_content='好风景'")) {
			rs.next();
			assertEquals("u1", rs.getString(1));
			assertEquals(1, rs.getInt(2));
		}
	}

	@Test
	public void aFailedLoadMoreOrRefreshStopsItsSpinner() throws Exception {
		MyTrailComActivity screen = comments(8);
		ListView list = screen.findViewById(R.id.alv_traildetail);
		waitUntil(() -> list.getAdapter().getCount() == 6 + 2);
		// From here on comment loads fail, for both load more and pull to refresh.
		sql("DROP TABLE MY_TrailCom");
		MyTrailActivityTest.failedLoadMoreThenPull(screen, list);
	}

	static int headWidth(View row) {
		// Width of the head image in a comment row: 16 for u3's profile, which the test tells
		// apart from u2's.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.trail_comment_head)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void aLateHeadLandsOnlyOnItsOwnCommentRow() throws Exception {
		addUser("u3", "小刚", "123456", "001");
		// u3 gets a 16-pixel profile and an earlier comment than u2's. The test does not rely on
		// the list order and looks up u3's position while running.
		sql("UPDATE MY_User SET user_profile=? WHERE user_id='u3'", png(16));
		sql("INSERT INTO MY_TrailCom (trailCom_comUser, trailCom_trail_id, trailCom_time, trailCom_content) VALUES ('u3', 1, '2024-05-01 10:30:00', '早')");
		MyTrailComActivity screen = comments(1);
		ListView list = screen.findViewById(R.id.alv_traildetail);
		File head3 = new File(Environment.getExternalStorageDirectory(), "MeetYou/MY_User/u3.png");
		File head2 = new File(Environment.getExternalStorageDirectory(), "MeetYou/MY_User/u2.png");
		waitUntil(() -> list.getAdapter().getCount() == 2 + 2);
		// gang is 1 or 2, so 3 - gang is the position of the other comment, u2's.
		int gang = "早".equals(((ComEntity) list.getItemAtPosition(1)).getContent()) ? 1 : 2;
		// A fresh row for u3, built outside the ListView's own children, so the test alone decides
		// how it is reused.
		View row = list.getAdapter().getView(gang, null, list); // 小刚
		waitUntil(() -> head3.exists() && head2.exists()); // 小红's too, from her first row
		letWorkersEnd();
		// Finish the downloads and their main-thread messages, so the row shows u3's cached head.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16, headWidth(row));
		// u2 gets a new 8-pixel profile and her cached file is deleted. Binding her comment
		// therefore starts a download, which the lock on MY_User keeps pending.
		sql("UPDATE MY_User SET user_profile=? WHERE user_id='u2'", png(8));
		head2.delete();
		try (Connection lock = Server.connect("MY_MeetYou")) {
			lock.createStatement().execute("LOCK TABLES MY_User WRITE");
			list.getAdapter().getView(3 - gang, row, list); // 小红, her head downloading
			// While her head is still pending, the row must no longer show u3's head.
			assertNotEquals(16, headWidth(row));
			list.getAdapter().getView(gang, row, list); // 小刚 again, from the card
			lock.createStatement().execute("UNLOCK TABLES");
		}
		waitUntil(() -> head2.exists());
		letWorkersEnd();
		shadowOf(Looper.getMainLooper()).idle();
		// The late download for u2 has finished, but the row was rebound to u3 in the meantime, so
		// it still shows u3's 16-pixel head.
		assertEquals(16, headWidth(row));
	}

	@Test
	public void praiseHereAndAFailedPokeRollsBack() throws Exception {
		// With no comments, only the trail's own praise and poke buttons on this screen are
		// exercised.
		MyTrailComActivity screen = comments(0);
		View praise = screen.findViewById(R.id.tv_praise);
		MyTrailActivityTest.touchUp(praise);
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("1", text(screen, R.id.tv_praise));
		// The vote lands in the same MY_TrailPra table used by the trail list.
		assertEquals(1, MyTrailActivityTest.vote("u1"));

		MyTrailActivityTest.voteThatFails(screen.findViewById(R.id.tv_poke), () -> "1".equals(text(screen, R.id.tv_poke)));
		waitUntil(() -> "1".equals(text(screen, R.id.tv_praise)) && "踩".equals(text(screen, R.id.tv_poke)));
		// The failed poke leaves the praise at 1, the poke label is restored, and no second toast
		// appears.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
