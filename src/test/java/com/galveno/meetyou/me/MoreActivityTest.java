/*
 * Drives the More screen reached from the main screen and checks where each of its entries leads.
 * It also checks the profile editor behind personal info and the moods list with its paging,
 * posting and a failed page load. Each test first resets MyInfo.me and adds u1 in freshUser, then
 * more() logs u1 in and walks the main screen to MoreActivity. Moods are seeded straight into
 * MY_Mood through sql, and what a post stored is read back over a Server connection to the
 * MY_MeetYou database.
 */
package com.galveno.meetyou.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.UiHelper;
import com.galveno.meetyou.entity.MoodEntity;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.me.control.ActSelActivity;
import com.galveno.meetyou.me.mood.MoodActivity;
import com.galveno.meetyou.me.mood.MoodAddActivity;
import com.galveno.meetyou.me.more.MoreActivity;
import com.galveno.meetyou.me.profile.EditInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;

import stubserver.Server;

/** More, from the me tab, and the personal info and moods screens it opens. */
public class MoreActivityTest extends AppTestBase {

	@Before
	public void freshUser() throws Exception {
		// MyInfo.me is a static field, so it is replaced with a new UserEntity before each test
		// adds u1.
		MyInfo.me = new UserEntity();
		addUser("u1", "小明", "123456", "001");
	}

	/**
	 * Logs u1 in with the password from freshUser, clicks the child at index 4 of main_ll and
	 * idles the main looper so that click's posted work runs before tv_control is looked up;
	 * returns the MoreActivity the last click starts.
	 */
	static MoreActivity more() throws Exception {
		MainActivity main = login("u1", "123456");
		((ViewGroup) main.findViewById(R.id.main_ll)).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.tv_control).performClick();
		return next(MoreActivity.class);
	}

	/**
	 * Robolectric's getNextStartedActivity takes the intents off the queue one at a time, so each
	 * call must follow its own click in order.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void moreOpensItsFourEntriesAndGoesBack() throws Exception {
		MoreActivity more = more();
		UiHelper.clickText(more, "成员位置");
		// Both map entries open ActSelActivity and differ only in the REQUEST extra, so the extra
		// is compared; 0 comes back if it is missing.
		assertEquals(ActSelActivity.REQUEST_SHOWROAD, started().getIntExtra(ActSelActivity.REQUEST, 0));
		UiHelper.clickText(more, "活动导航");
		assertEquals(ActSelActivity.REQUEST_NAVIGATE, started().getIntExtra(ActSelActivity.REQUEST, 0));
		UiHelper.clickText(more, "个人信息");
		assertEquals(MyInfoActivity.class.getName(), started().getComponent().getClassName());
		UiHelper.clickText(more, "我的心情");
		assertEquals(MoodActivity.class.getName(), started().getComponent().getClassName());
		// 返回 finishes More itself instead of starting another screen.
		UiHelper.clickText(more, "返回");
		assertTrue(more.isFinishing());
	}

	@Test
	public void personalInfoOpensTheProfileEditor() throws Exception {
		UiHelper.clickText(more(), "个人信息");
		// The editor is reached through MyInfoActivity's my_info_edit button, and the nickname is
		// polled for rather than asserted at once.
		next(MyInfoActivity.class).findViewById(R.id.my_info_edit).performClick();
		EditInfoActivity edit = next(EditInfoActivity.class);
		waitUntil(() -> "小明".equals(((TextView) edit.findViewById(R.id.tv_nickname)).getText().toString()));
	}

	@Test
	public void moodsListNewestFirstLoadMoreAndAPostedMoodGoesOnTop() throws Exception {
		// Nine moods by u1 with the same date and time, so newest-first cannot come from those
		// columns; 心情9, the last inserted, is expected on top.
		for (int i = 1; i <= 9; i++)
			sql("INSERT INTO MY_Mood (mood_publisher, mood_content, mood_date, mood_time) VALUES ('u1', ?, '2024-05-01', '08:00:00')",
					"心情" + i);
		// A mood by u2 that must stay out of u1's list; after loading more the count would be 10 +
		// 2 instead of 9 + 2 if it leaked in.
		sql("INSERT INTO MY_Mood (mood_publisher, mood_content, mood_date, mood_time) VALUES ('u2', '别人的', '2024-05-01', '09:00:00')");
		UiHelper.clickText(more(), "我的心情");
		MoodActivity moods = next(MoodActivity.class);
		ListView list = (ListView) moods.findViewById(R.id.alv_mood);
		// The first page holds 7 moods plus two more list positions, one of them before the moods,
		// so the newest, 心情9, sits at position 1.
		waitUntil(() -> list.getAdapter().getCount() == 7 + 2);
		assertEquals("心情9", ((MoodEntity) list.getItemAtPosition(1)).getContent());
		moods.findViewById(R.id.more).performClick();
		// Loading more adds the last 2 moods, and the oldest, 心情1, lands at position 9: 8 moods
		// and the leading position before it.
		waitUntil(() -> list.getAdapter().getCount() == 9 + 2);
		assertEquals("心情1", ((MoodEntity) list.getItemAtPosition(9)).getContent());

		moods.findViewById(R.id.iv_addMood).performClick();
		MoodAddActivity add = next(MoodAddActivity.class);
		((EditText) add.findViewById(R.id.et_content)).setText("晴天");
		add.findViewById(R.id.tv_save).performClick();
		waitUntil(() -> add.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The posted mood reaches the list by hand: receiveResult passes MoodAddActivity's result
		// intent to moods with RESULT_OK, and the new mood must then show at position 1.
		shadowOf(moods).receiveResult(new Intent(moods, MoodAddActivity.class), Activity.RESULT_OK,
				shadowOf(add).getResultIntent());
		waitUntil(() -> "晴天".equals(((MoodEntity) list.getItemAtPosition(1)).getContent()));
		// The newest u1 row by mood_id is the posted one; its date is compared with the database's
		// CURDATE(), so the post is stored with today's date.
		try (Connection c = Server.connect("MY_MeetYou"); ResultSet rs = c.createStatement()
				.executeQuery("SELECT mood_content, mood_date = CURDATE() FROM MY_Mood WHERE mood_publisher='u1' ORDER BY mood_id DESC")) {
			rs.next();
			assertEquals("晴天", rs.getString(1));
			assertTrue(rs.getBoolean(2));
		}
	}

	@Test
	public void aFailedLoadMoreOfMoodsSaysSoAndLetsTheListLoadAgain() throws Exception {
		for (int i = 1; i <= 9; i++)
			sql("INSERT INTO MY_Mood (mood_publisher, mood_content, mood_date, mood_time) VALUES ('u1', ?, '2024-05-01', '08:00:00')",
					"心情" + i);
		UiHelper.clickText(more(), "我的心情");
		MoodActivity moods = next(MoodActivity.class);
		ListView list = (ListView) moods.findViewById(R.id.alv_mood);
		waitUntil(() -> list.getAdapter().getCount() == 7 + 2);
		// Renaming the table makes the next mood query fail without losing rows; renaming it back
		// restores all 9.
		sql("RENAME TABLE MY_Mood TO MY_Mood_away");
		moods.findViewById(R.id.more).performClick();
		waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		sql("RENAME TABLE MY_Mood_away TO MY_Mood");
		// After the failure the loading view is hidden, and a second click on more loads the rest,
		// so the list is not left stuck mid-load.
		assertEquals(View.GONE, moods.findViewById(R.id.loading).getVisibility());
		moods.findViewById(R.id.more).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 9 + 2);
	}
}
