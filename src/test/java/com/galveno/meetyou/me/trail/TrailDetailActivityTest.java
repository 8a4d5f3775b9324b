/*
 * Checks the screen that lists every trail of one activity. It is reached either by tapping a
 * trail in my trails or from the long-press menu of a joined activity in my activities. seedMovie
 * adds activity 2, published by p1 with u1 as its one approved member, and alternates its trails
 * between u1 and p1. My trails therefore shows only u1's trails, while the activity screen shows
 * both users'. Header fields, paging, sharing and failed loads are checked as on the trail list,
 * reusing that test's static helpers.
 */
package com.galveno.meetyou.me.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.UiHelper;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.me.date.MyDateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TrailDetailActivityTest extends AppTestBase {

	static String text(TrailDetailActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Activity 2 看电影 of p1 (label 电影, one member u1), with trails of u1 and p1. */
	static void seedMovie(int trails) throws Exception {
		addUser("p1", "阿发", "123456", "001");
		// act_endTime has no seconds part; the time header shows start and end joined by a dash,
		// exactly as stored.
		sql("INSERT INTO MY_Act (act_id, act_title, act_type, act_publisher, act_location, act_startTime, act_endTime,"
				+ " act_minNum, act_maxNum, act_content, act_actSta) VALUES (2, '看电影', 3, 'p1', '万达影城',"
				+ " '2024-05-01 19:00:00', '2024-05-01 21:00', 2, 8, '新片首映', '004')");
		sql("INSERT INTO MY_ActApp (actApp_act_id, actApp_user_id, actApp_workDiv_id, actApp_result) VALUES (2, 'u1', '2001', '通过')");
		sql("INSERT INTO MY_ActDivMg (actDivMg_act_id, actDivMg_participant, actDivMg_workDiv_id) VALUES (2, 'u1', '2001')");
		// Odd i gives u1's trails and even i gives p1's, all with the same timestamp. With seven
		// trails, u1 owns the first, third, fifth and seventh.
		for (int i = 1; i <= trails; i++)
			sql("INSERT INTO MY_Trail (trail_user_id, trail_time, trail_act_id, trail_content, trail_visSta_id) VALUES (?, '2024-05-01 20:00:00', 2, ?, '003')",
					i % 2 == 0 ? "p1" : "u1", "影评" + i);
	}

	@Test
	public void anActivitysTrailsFromMyTrailsWithLoadMoreAndShare() throws Exception {
		MainActivity main = MyTrailActivityTest.meTab();
		// meTab has already created activity 1, so the explicit act_id 2 does not clash.
		seedMovie(7);
		main.findViewById(R.id.tv_trail).performClick();
		MyTrailActivity trails = next(MyTrailActivity.class);
		ListView mine = trails.findViewById(R.id.alv_trail);
		// Position 1 is u1's newest trail; tapping it opens the screen for that trail's activity.
		mine.performItemClick(MyTrailActivityTest.firstRow(mine), 1, 0); // 影评7

		TrailDetailActivity screen = next(TrailDetailActivity.class);
		ListView list = screen.findViewById(R.id.alv_traildetail);
		// The member count and the first page, six of the seven trails, both load in the
		// background, so the test waits for the two together.
		waitUntil(() -> "1".equals(text(screen, R.id.act_item_attend)) && list.getAdapter().getCount() == 6 + 2);
		assertEquals("看电影", text(screen, R.id.act_item_title));
		assertEquals("阿发", text(screen, R.id.act_item_publisher));
		assertEquals("万达影城", text(screen, R.id.tv_act_location));
		assertEquals("新片首映", text(screen, R.id.tv_act_content));
		assertEquals("2024-05-01 19:00:00-2024-05-01 21:00", text(screen, R.id.tv_act_time));
		// Activity type 3 selects the movie type icon.
		assertEquals(R.drawable.type_movie, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.act_item_pic)).getDrawable()).getCreatedFromResId());
		// Position 2 is the sixth trail, which is p1's, so other users' trails show here too,
		// newest first.
		assertEquals("阿发", ((TrailEntity) list.getItemAtPosition(2)).getPublisher().getNickname()); // 影评6
		screen.findViewById(R.id.more).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 7 + 2);
		// After load more, the last trail row is the first one inserted.
		assertEquals("影评1", ((TrailEntity) list.getItemAtPosition(7)).getContent());

		UiHelper.clickText(screen, "分享");
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("看电影", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// On this screen the shared text is built from the activity's content, not from a trail's.
		assertEquals("#悦见#新片首映 http://share-site.example/", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aFailedLoadMoreOrRefreshStopsItsSpinner() throws Exception {
		MainActivity main = MyTrailActivityTest.meTab();
		seedMovie(7);
		main.findViewById(R.id.tv_trail).performClick();
		ListView mine = next(MyTrailActivity.class).findViewById(R.id.alv_trail);
		mine.performItemClick(MyTrailActivityTest.firstRow(mine), 1, 0);
		TrailDetailActivity screen = next(TrailDetailActivity.class);
		ListView list = screen.findViewById(R.id.alv_traildetail);
		waitUntil(() -> "1".equals(text(screen, R.id.act_item_attend)) && list.getAdapter().getCount() == 6 + 2);
		sql("DROP TABLE MY_Trail");
		MyTrailActivityTest.failedLoadMoreThenPull(screen, list);
	}

	@Test
	public void footprintsOfAnActivityIJoinedFromMyActivities() throws Exception {
		MainActivity main = MyTrailActivityTest.meTab();
		seedMovie(2);
		// Every trail gets the same location, so any row can be checked for it.
		sql("UPDATE MY_Trail SET trail_location='万达影城3号厅'");
		main.findViewById(R.id.tv_act).performClick();
		MyDateActivity date = next(MyDateActivity.class);
		ListView joined = date.findViewById(R.id.my_date_listview_join);
		// Long-pressing the first joined activity opens a menu; the wanted item is found by its
		// label, not by a fixed index.
		MyTrailActivityTest.firstRow(joined).performLongClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		int item = 0;
		while (!"查看足迹".equals(menu.getItemAtPosition(item).toString()))
			item++;
		menu.performItemClick(null, item, item);

		TrailDetailActivity screen = next(TrailDetailActivity.class);
		ListView list = screen.findViewById(R.id.alv_traildetail);
		waitUntil(() -> "阿发".equals(text(screen, R.id.act_item_publisher)) && list.getAdapter().getCount() == 2 + 2);
		// p1's trail, inserted later, lists first.
		assertEquals("影评2", ((TrailEntity) list.getItemAtPosition(1)).getContent());
		// A row built fresh from the adapter shows the trail's location.
		assertEquals("万达影城3号厅", MyTrailActivityTest.text(list.getAdapter().getView(1, null, list), R.id.tv_location));
	}
}
