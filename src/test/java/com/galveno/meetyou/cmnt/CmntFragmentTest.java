/*
 * Robolectric tests for the community tab of the main screen. Each test logs in as u1, taps one of
 * the tab's entries and checks the screen it opens against rows written straight into the stub
 * server's database with sql(). The helpers read list rows by joining their text views' texts, and
 * check that a recycled row view does not keep the previous row's picture. Rows are loaded
 * asynchronously, so every read waits on waitUntil first, and a test that points the app at a dead
 * server restores the server URL in a finally block.
 */
package com.galveno.meetyou.cmnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.HomeWaitActivity;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.UiHelper;
import com.galveno.meetyou.autolistview.widget.AutoListView;
import com.galveno.meetyou.cmnt.cal.CalActivity;
import com.galveno.meetyou.cmnt.change.ChangeActivity;
import com.galveno.meetyou.cmnt.chart.ChartActivty;
import com.galveno.meetyou.cmnt.chart.ChartAdapter;
import com.galveno.meetyou.cmnt.help.HelpActivity;
import com.galveno.meetyou.cmnt.profess.ProfessActivity;
import com.galveno.meetyou.cmnt.recom.RecomActivity;
import com.galveno.meetyou.cmnt.talk.TalkActivity;
import com.galveno.meetyou.cmnt.wish.WishActivity;
import com.galveno.meetyou.entity.ActEntity;
import com.galveno.meetyou.entity.ProfessEntity;
import com.galveno.meetyou.entity.TrailEntity;
import com.galveno.meetyou.me.trail.MyTrailComActivity;
import com.galveno.meetyou.me.trail.TrailDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;


/** The community tab (third tab): each entry opens its screen, as the user reaches it after login. */
public class CmntFragmentTest extends AppTestBase {

	/** Logs in as u1 and opens the community tab. */
	private static MainActivity openTab() throws Exception {
		// The tab bar's children are counted by ImageView only, so other kinds of child between
		// the images do not shift which one is the third.
		addUser("u1", "小明", "123456", "001");
		MainActivity main = login("u1", "123456");
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_ll);
		int images = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The `&&` increments the counter only for ImageView children, so `images` reaches 3
			// exactly once, on the third image.
			if (tabs.getChildAt(i) instanceof ImageView && ++images == 3) {
				tabs.getChildAt(i).performClick();
			}
		}
		// The tab's fragment is attached after the click, so its first entry's view is awaited
		// before callers look up entries by id.
		waitUntil(() -> main.findViewById(R.id.main_one_1) != null);
		return main;
	}

	/** Taps one of the tab's entries. */
	private static void tapEntry(int entry) throws Exception {
		openTab().findViewById(entry).performClick();
	}

	/** The text views of the list's row at position (counting the list's header rows). */
	private static String row(AbsListView list, int position) throws Exception {
		// The list fills asynchronously; waiting for more children than `position` keeps
		// getChildAt from returning null.
		waitUntil(() -> list.getChildCount() > position);
		StringBuilder s = new StringBuilder();
		// Child indexes count from the first visible row, so subtracting getFirstVisiblePosition
		// turns an adapter position into a child index.
		texts(list.getChildAt(position - list.getFirstVisiblePosition()), s);
		// trim drops the separator that texts appends after the last text.
		return s.toString().trim();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first walk that appends every TextView's text followed by one space, in layout order.
	 * Views that are neither TextView nor ViewGroup, such as images, add nothing.
	 */
	private static void texts(View v, StringBuilder s) {
		if (v instanceof TextView) {
			s.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	/** The width of the picture that a row's image view shows. */
	private static int width(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	/** Once row `from` shows its 30 px picture, binds its view to row `to` and gives the width it shows then. */
	private static int widthReusedFor(AbsListView list, int from, int to, int id) throws Exception {
		// The same View object is later passed to getView as the convert view, which is how a
		// scrolling list recycles a row.
		View view = list.getChildAt(from);
		// The picture loads asynchronously, so the row must show the 30 px picture before the
		// rebind; otherwise a stale picture could not be told apart from one that never loaded.
		waitUntil(() -> width(view, id) == 30);
		list.getAdapter().getView(to, view, list);
		return width(view, id);
	}

	private static void act(int id, String title, int label, String publisher) throws Exception {
		// Location, start time, content, member limits and status are fixed for every activity,
		// which is why the expected rows all read 2016-05-01 09:00:00 and 图书馆.
		sql("INSERT INTO MY_Act (act_id, act_title, act_type, act_publisher, act_location, act_startTime, act_content,"
				+ " act_minNum, act_maxNum, act_actSta) VALUES (?,?,?,?,'图书馆','2016-05-01 09:00:00','内容',1,9,'005')", id, title, label, publisher);
	}

	private static void trail(int id, int act, String content, String vis) throws Exception {
		// Every trail belongs to u2, so each expected row shows u2's nickname 小红; the visibility
		// value is the only field that varies between the trails.
		sql("INSERT INTO MY_Trail (trail_id, trail_user_id, trail_time, trail_act_id, trail_content, trail_location,"
				+ " trail_visSta_id) VALUES (?,'u2','2016-05-02 10:00:00',?,?,'厦门',?)", id, act, content, vis);
	}

	/**
	 * Trail 11 gets a picture and one praise from u2. Trail 13 has a different visibility value
	 * from trails 11 and 12, and the grid is expected to hold only those two.
	 */
	@Test
	public void recommendedTrailsByCategoryOpenTheirComments() throws Exception {
		addUser("u2", "小红", "123456", "001");
		act(1, "吃火锅", 4, "u2");
		act(2, "自习", 1, "u2");
		trail(11, 1, "火锅好吃", "003");
		trail(12, 2, "好好学习", "003");
		trail(13, 1, "只给自己看", "001");
		// A 30 px picture, so that any later width other than 30 shows the row no longer displays
		// it.
		sql("UPDATE MY_Trail SET trail_photo=? WHERE trail_id=11", png(30));
		sql("INSERT INTO MY_TrailPra (trailPra_praise, trailPra_praUser, trailPra_trail_id) VALUES (1,'u2',11)");
		tapEntry(R.id.main_one_1);
		RecomActivity recom = next(RecomActivity.class);
		AbsListView grid = (AbsListView) recom.findViewById(R.id.gv_trail);
		waitUntil(() -> grid.getCount() == 2);
		assertEquals("火锅好吃 小红 2016-05-02", row(grid, 0));
		assertEquals("好好学习 小红 2016-05-02", row(grid, 1));
		// Row 0's view reused for trail 12, which has no picture: the default one, not trail 11's.
		assertEquals(160, widthReusedFor(grid, 0, 1, R.id.iv_trail_pic));

		// Filtering by category: only trail 12's activity has label 1, so picking 学习 leaves one
		// cell. Picking 电影 leaves none and shows the empty-list view.
		UiHelper.clickText(recom, "学习");
		waitUntil(() -> grid.getCount() == 1);
		assertEquals("好好学习 小红 2016-05-02", row(grid, 0));
		UiHelper.clickText(recom, "电影");
		waitUntil(() -> grid.getCount() == 0 && recom.findViewById(R.id.list_nodata).getVisibility() == View.VISIBLE);

		UiHelper.clickText(recom, "全部");
		waitUntil(() -> grid.getCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The comments screen reloads the trail (10064): place and praises were not in the row.
		MyTrailComActivity com = next(MyTrailComActivity.class);
		waitUntil(() -> "厦门".equals(text(com, R.id.tv_location)) && "1".equals(text(com, R.id.tv_praise)));
		assertEquals("火锅好吃", text(com, R.id.tv_content));
		// u2's praise is not u1's own: u1's tap adds a second one.
		com.findViewById(R.id.tv_praise).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// The toast marks the end of the praise request; the counter is read only after it, when
		// it should read 1 + 1 = 2.
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("2", text(com, R.id.tv_praise));
	}

	/**
	 * Ratings are averages of actCom_rank: activity 2 has 4 and 5, giving 4.5, and activity 1 has
	 * 3, giving 3.0. The list ranks 4.5 first. The last field is the number of MY_ActDivMg
	 * participants: 2 for activity 2, 0 for activity 1. Activity 3 has no comments and no row.
	 */
	@Test
	public void theChartRanksCommentedActivitiesAndOpensTheirTrails() throws Exception {
		addUser("u2", "小红", "123456", "001");
		act(1, "吃火锅", 4, "u2");
		act(2, "自习", 1, "u2");
		act(3, "没人评", 1, "u2");
		trail(14, 1, "锅底很辣", "003");
		sql("INSERT INTO MY_ActCom (actCom_comUser, actCom_act_id, actCom_rank, actCom_place) VALUES"
				+ " ('u1',1,3,4), ('u1',2,4,4), ('u2',2,5,3)");
		sql("INSERT INTO MY_ActDivMg (actDivMg_act_id, actDivMg_participant) VALUES (2,'u1'), (2,'u2')");
		tapEntry(R.id.main_one_2);
		ChartActivty chart = next(ChartActivty.class);
		AutoListView list = (AutoListView) chart.findViewById(R.id.chart_autolv);
		// A count of 4 for two activities means the adapter also counts the AutoListView's header
		// and footer, so the first activity sits at position 1.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("小红 自习 4.5 2016-05-01 09:00:00 图书馆 2", row(list, 1));
		assertEquals("小红 吃火锅 3.0 2016-05-01 09:00:00 图书馆 0", row(list, 2));

		UiHelper.clickText(chart, "美食");
		// Under 美食 only 吃火锅 is left: 1 activity plus header and footer gives 3.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("小红 吃火锅 3.0 2016-05-01 09:00:00 图书馆 0", row(list, 1));
		// A pull to refresh reloads the selected tab's list.
		chart.onRefresh();
		View refreshing = list.findViewById(R.id.refreshing);
		// The refreshing indicator is hidden again when the reload ends; the count must be
		// unchanged afterwards.
		waitUntil(() -> refreshing.getVisibility() == View.GONE);
		assertEquals(3, list.getAdapter().getCount());
		// A row reused for a publisher without a head shows the default one, not the last one's.
		sql("UPDATE MY_User SET user_profile=? WHERE user_id='u2'", png(30));
		// The adapter is fed two hand-built activities directly: u2, whose head was just set to 30
		// px, then u1, who has none. Rebinding the first row's view for u1 must show the 96 px
		// default.
		ArrayList<ActEntity> acts = new ArrayList<ActEntity>();
		for (String publisher : new String[] { "u2", "u1" }) {
			ActEntity a = new ActEntity();
			a.setType("美食");
			a.getPublisher().setId(publisher);
			acts.add(a);
		}
		ChartAdapter heads = new ChartAdapter(chart, acts);
		View head = heads.getView(0, null, list);
		waitUntil(() -> width(head, R.id.recommendation_item_head) == 30);
		heads.getView(1, head, list);
		assertEquals(96, width(head, R.id.recommendation_item_head));
		list.performItemClick(list.getChildAt(1), 1, 0);
		TrailDetailActivity detail = next(TrailDetailActivity.class);
		AbsListView trails = (AbsListView) detail.findViewById(R.id.alv_traildetail);
		// Three adapter items are the activity's single trail (14) plus the header and footer,
		// which puts trail 14 at position 1.
		waitUntil(() -> "小红".equals(text(detail, R.id.act_item_publisher)) && trails.getAdapter().getCount() == 3);
		assertEquals("吃火锅", text(detail, R.id.act_item_title));
		assertEquals("锅底很辣", ((TrailEntity) trails.getItemAtPosition(1)).getContent());
	}

	/**
	 * Two posts from u2 on different days; the wall lists the newer one, 第二条, first, right after
	 * the header row.
	 */
	@Test
	public void theProfessWallShowsTheLatestPostsWithTheirPublisher() throws Exception {
		addUser("u2", "小红", "123456", "001");
		sql("INSERT INTO MY_Profess (profess_publisher, profess_time, profess_content) VALUES"
				+ " ('u2','2016-05-01 10:00:00','第一条'), ('u2','2016-05-03 10:00:00','第二条')");
		tapEntry(R.id.main_one_3);
		ProfessActivity profess = next(ProfessActivity.class);
		AutoListView list = (AutoListView) profess.findViewById(R.id.profess_autolv);
		// 2 posts plus the list's header and footer make 4.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("第二条", row(list, 1));
		assertEquals("第一条", row(list, 2));
		// The row keeps its publisher's nickname, not the column's name (ProfessActivity).
		assertEquals("小红", ((ProfessEntity) list.getItemAtPosition(1)).getPublisher().getNickname());
	}

	/**
	 * Eight fixed topics with no server data; the count is read without waiting, so the grid is
	 * filled when the screen opens.
	 */
	@Test
	public void topicsAreShownAsHashTags() throws Exception {
		tapEntry(R.id.main_one_4);
		AbsListView grid = (AbsListView) next(TalkActivity.class).findViewById(R.id.cmnt_gv_talk);
		assertEquals(8, grid.getCount());
		assertEquals("#校园热点#", row(grid, 0));
		assertEquals("#家有萌宠#", row(grid, 1));
	}

	/**
	 * The help list's rows come from the stub server's own data; the test adds only a user with id
	 * 1000000001 and a 30 px head. Row 3's publisher has no head, so the reused view must fall
	 * back to the 96 px default.
	 */
	@Test
	public void helpRequestsShowEachPublishersHead() throws Exception {
		addUser("1000000001", "小刚", "123456", "001");
		sql("UPDATE MY_User SET user_profile=? WHERE user_id='1000000001'", png(30));
		tapEntry(R.id.main_one_5);
		AutoListView list = (AutoListView) next(HelpActivity.class).findViewById(R.id.help_autolv);
		waitUntil(() -> list.getAdapter().getCount() == 6);
		assertEquals("好望角快递到啦，求帮带 帮忙", row(list, 1));
		assertEquals("有要去鼓浪屿的吗？求。。 帮忙", row(list, 3));
		// Row 1's view reused for row 3, whose publisher has no head: the default one, not row 1's.
		assertEquals(96, widthReusedFor(list, 1, 3, R.id.help_civ_head));
	}

	@Test
	public void theExchangeGridShowsTheSixGoods() throws Exception {
		tapEntry(R.id.main_one_6);
		AbsListView grid = (AbsListView) next(ChangeActivity.class).findViewById(R.id.cmnt_gv_change);
		assertEquals(6, grid.getCount());
		// Called only to wait until the grid has laid out at least two cells, so getChildAt(1)
		// exists.
		row(grid, 1);
		assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.cmnt_change_goods)).getDrawable());
	}

	@Test
	public void theCalendarOpensAndGoesBack() throws Exception {
		tapEntry(R.id.main_one_7);
		CalActivity cal = next(CalActivity.class);
		// The first child of the content frame is the layout's root; its second child is expected
		// to be the calendar itself.
		ViewGroup screen = (ViewGroup) ((ViewGroup) cal.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(screen.getChildAt(1) instanceof CalendarView);
		UiHelper.clickText(cal, "返回");
		assertTrue(cal.isFinishing());
	}

	/**
	 * The picked wish (已被摘) is left out, and the rest are ordered newest first: u1's wish of 05-02
	 * before u2's of 05-01. u1 has no head, u2 has a 30 px one.
	 */
	@Test
	public void wishesListTheUnpickedNewestFirst() throws Exception {
		addUser("u2", "小红", "123456", "001");
		sql("INSERT INTO MY_Wish (wish_publisher, wish_content, wish_date, wish_isPicked) VALUES"
				+ " ('u2','帮我带饭','2016-05-01 10:00:00',0), ('u1','想看电影','2016-05-02 10:00:00',0),"
				+ " ('u2','已被摘','2016-05-03 10:00:00',1)");
		sql("UPDATE MY_User SET user_profile=? WHERE user_id='u2'", png(30));
		tapEntry(R.id.main_one_8);
		WishActivity wish = next(WishActivity.class);
		AbsListView grid = (AbsListView) wish.findViewById(R.id.gv_wish);
		waitUntil(() -> grid.getCount() == 2);
		assertEquals("小明 想看电影 摘取", row(grid, 0));
		assertEquals("小红 帮我带饭 摘取", row(grid, 1));
		assertEquals(View.GONE, wish.findViewById(R.id.list_loading).getVisibility());
		// Row 1's view reused for 小明, who has no head: the default one, not 小红's.
		assertEquals(96, widthReusedFor(grid, 1, 0, R.id.iv_headProfile));
	}

	/**
	 * Loopback port 1 refuses connections, so every request from both screens fails. The system
	 * property is JVM-wide, so the finally block restores the stub server's URL for later tests.
	 */
	@Test
	public void aFailedLoadStopsTheChartsRefreshAndTheWishesWait() throws Exception {
		MainActivity main = openTab();
		// No server answers now: the screens' loads fail.
		System.setProperty("meetyou.server", "http://127.0.0.1:1/MYService/jaxrs");
		try {
			main.findViewById(R.id.main_one_2).performClick();
			View refreshing = next(ChartActivty.class).findViewById(R.id.chart_autolv).findViewById(R.id.refreshing);
			// After a failed load, the chart's refresh indicator must still be hidden, and the
			// wishes screen must swap its loading view for the empty-list view.
			waitUntil(() -> refreshing.getVisibility() == View.GONE);
			main.findViewById(R.id.main_one_8).performClick();
			WishActivity wish = next(WishActivity.class);
			waitUntil(() -> wish.findViewById(R.id.list_loading).getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, wish.findViewById(R.id.list_nodata).getVisibility());
		} finally {
			System.setProperty("meetyou.server", server.url());
		}
	}

	@Test
	public void aViewWithoutItsOwnCaseOpensTheWaitingScreen() throws Exception {
		// The listener is called with the fragment's own root view, not one of its entries, which
		// sends it to the waiting screen; the 200 x 200 size is awaited because the GIF view is
		// sized after layout.
		CmntFragment tab = (CmntFragment) openTab().getSupportFragmentManager().findFragmentById(R.id.context);
		tab.new myOnClickListener().onClick(tab.getView());
		HomeWaitActivity wait = next(HomeWaitActivity.class);
		View gif = wait.findViewById(R.id.gifView);
		waitUntil(() -> gif.getWidth() == 200 && gif.getHeight() == 200);
	}
}
