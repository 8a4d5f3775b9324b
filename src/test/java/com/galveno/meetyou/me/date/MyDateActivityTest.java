/*
 * Exercises MyDateActivity, the screen behind tv_act on the me tab, across its three tabs:
 * activities u1 applied to (tab 0), activities u1 published (tab 1) and the applications to u1's
 * activities (tab 2). seed and apply write the data straight into the MY_MeetYou tables, and open
 * logs u1 in and picks the tab. Tests find rows by their visible text with row and drive them
 * through long-press menus, dialogs and buttons. Each outcome is checked on the screen through
 * status, title and list counts, and in the database through query, which flattens a result set
 * into one string.
 */
package com.galveno.meetyou.me.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.UiHelper;
import com.galveno.meetyou.chat.ChatActivity;
import com.galveno.meetyou.entity.ActEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Server;

public class MyDateActivityTest extends AppTestBase {

	/** u1 (小明) logs in → the me tab (4th ImageView of main_ll, after the 发布 button) → 我的活动 on the given tab. */
	private static MyDateActivity open(int tab) throws Exception {
		MainActivity main = login("u1", "123456");
		((LinearLayout) main.findViewById(R.id.main_ll)).getChildAt(4).performClick();
		// The me tab's views exist only once the click is processed, so tv_act is polled for.
		waitUntil(() -> main.findViewById(R.id.tv_act) != null);
		main.findViewById(R.id.tv_act).performClick();
		MyDateActivity screen = next(MyDateActivity.class);
		// a tap on a tab (Robolectric's TabHost keeps the tabs without their indicator views)
		if (tab > 0)
			((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTab(tab);
		return screen;
	}

	/** Users u1 小明, p1 阿发, u2 小红; activity ids 1.. of the publisher in the state, each with division "<id>001" 参与者. */
	private static void seed(String publisher, String state, int count) throws Exception {
		// Users are added here, so a test calls seed once and only then apply or addUser for
		// others.
		addUser("u1", "小明", "123456", "001");
		addUser("p1", "阿发", "123456", "001");
		addUser("u2", "小红", "123456", "001");
		for (int id = 1; id <= count; id++) {
			// Explicit act_id values give ids 1..count, which apply and the division ids rely on;
			// every activity has the same start time.
			sql("INSERT INTO MY_Act (act_id, act_title, act_type, act_publisher, act_location, act_startTime, act_minNum,"
					+ " act_maxNum, act_content, act_actSta) VALUES (?, ?, 1, ?, '图书馆', '2030-01-01 09:00:00', 1, 10, '一起学习', ?)",
					id, "活动" + id, publisher, state);
			sql("INSERT INTO MY_WorkDiv VALUES (?, '参与者', 10, ?)", id + "001", id);
		}
	}

	/**
	 * Files the user's application for the activity's one division; only a 通过 result also puts the
	 * user in MY_ActDivMg, as an approval does in the tests below, so the two tables agree.
	 */
	private static void apply(String user, int act, String result) throws Exception {
		sql("INSERT INTO MY_ActApp (actApp_act_id, actApp_user_id, actApp_workDiv_id, actApp_result) VALUES (?, ?, ?, ?)",
				act, user, act + "001", result);
		if (result.equals("通过"))
			sql("INSERT INTO MY_ActDivMg (actDivMg_act_id, actDivMg_participant, actDivMg_workDiv_id) VALUES (?, ?, ?)", act, user, act + "001");
	}

	/**
	 * Columns are joined with | and rows with ;, so an empty result is "" and one value is just
	 * that value, as in 1|下雨|审核中.
	 */
	private static String query(String select) throws Exception {
		try (Connection c = Server.connect("MY_MeetYou"); ResultSet rs = c.createStatement().executeQuery(select)) {
			List<String> rows = new ArrayList<>();
			while (rs.next()) {
				List<String> cols = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					cols.add(rs.getString(i));
				rows.add(String.join("|", cols));
			}
			return String.join(";", rows);
		}
	}

	private static String title(ListView list, int position) {
		// Each list item is a HashMap whose act entry holds the ActEntity.
		return ((ActEntity) ((HashMap<?, ?>) list.getItemAtPosition(position)).get("act")).getTitle();
	}

	private static ListView list(MyDateActivity screen, int id, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(id);
		// The list shows the activities plus two more positions, so the count is polled until
		// loading has put in all rows.
		waitUntil(() -> list.getCount() == rows + 2);
		return list;
	}

	/** The row (a child of the list) that shows the text. */
	private static View row(ListView list, String text) {
		// The text must be shown in the list; the loop climbs from its view to the list's direct
		// child, so ids are then looked up within that one row.
		View v = UiHelper.findText(list, text);
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}

	private static String status(ListView list, String title) {
		return ((TextView) row(list, title).findViewById(R.id.my_date_act_status)).getText().toString();
	}

	/** Long-presses the row: the titles of its context menu. */
	private static List<String> menuItems(ListView list, String title) {
		row(list, title).performLongClick();
		// The long press shows the context menu as an AlertDialog, whose ListView holds the item
		// titles.
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++)
			titles.add(items.getItemAtPosition(i).toString());
		return titles;
	}

	/** Long-presses the row and picks the item of its context menu. */
	private static void menu(ListView list, String title, String item) {
		// The item must be in the menu, since indexOf gives -1 otherwise; the click goes by that
		// position.
		int i = menuItems(list, title).indexOf(item);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, i, i);
	}

	/** Presses the positive button of the latest dialog, typing the text first into its EditText if given. */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
			editText(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's handler run, including any next dialog it
		// shows, before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText editText(View v) {
		// Depth-first search that returns the first EditText or null; a view that is neither an
		// EditText nor a ViewGroup ends at once.
		if (v instanceof EditText)
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = editText(((ViewGroup) v).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	private static void toast(String text) throws Exception {
		// The toasts follow background calls, so the text is polled for rather than read once.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void appliedActivitiesNewestFirstWithMyResultAndLoadMore() throws Exception {
		seed("p1", "003", 11);
		for (int id = 1; id <= 11; id++)
			apply("u1", id, id == 11 ? "通过" : "审核中");
		ListView list = list(open(0), R.id.my_date_listview_join, 10);
		assertEquals("活动11", title(list, 1));
		// A passed application shows the activity's state (招募中), a pending one shows the
		// application result (审核中).
		assertEquals("招募中", status(list, "活动11"));
		assertEquals("审核中", status(list, "活动10"));
		// The publisher field shows the id p1, not the nickname 阿发.
		assertEquals("p1", ((TextView) row(list, "活动11").findViewById(R.id.act_item_publisher)).getText().toString());
		list.findViewById(R.id.more).performClick();
		waitUntil(() -> list.getCount() == 11 + 2);
		// After loading more all 11 are in, with 活动1 last at position 11.
		assertEquals("活动1", title(list, 11));
	}

	@Test
	public void aFailedLoadMoreLetsTheListLoadAgain() throws Exception {
		seed("p1", "003", 11);
		for (int id = 1; id <= 11; id++)
			apply("u1", id, "审核中");
		ListView list = list(open(0), R.id.my_date_listview_join, 10);
		// Renaming MY_ActApp makes the load-more query fail; once it is renamed back, the hidden
		// loading view and a working second click show the list can load again.
		sql("RENAME TABLE MY_ActApp TO MY_ActApp_away");
		list.findViewById(R.id.more).performClick();
		toast("加载失败");
		sql("RENAME TABLE MY_ActApp_away TO MY_ActApp");
		assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
		list.findViewById(R.id.more).performClick();
		waitUntil(() -> list.getCount() == 11 + 2);
	}

	@Test
	public void publishedActivitiesWithTheirStateAndLoadMore() throws Exception {
		seed("u1", "001", 11);
		ListView list = list(open(1), R.id.my_date_listview_issue, 10);
		// A published state-001 activity shows 审核中 on this tab.
		assertEquals("审核中", status(list, "活动11"));
		list.findViewById(R.id.more).performClick();
		waitUntil(() -> list.getCount() == 11 + 2);
		assertEquals("活动1", title(list, 11));
	}

	@Test
	public void withdrawAPendingApplication() throws Exception {
		seed("p1", "003", 1);
		apply("u1", 1, "审核中");
		ListView list = list(open(0), R.id.my_date_listview_join, 1);
		menu(list, "活动1", "退出参与");
		// A pending application is withdrawn after one confirmation: its MY_ActApp row is deleted
		// and the list keeps only its 2 extra positions.
		answer(null);
		toast("操作成功");
		assertEquals("", query("SELECT * FROM MY_ActApp"));
		waitUntil(() -> list.getCount() == 2);
	}

	@Test
	public void quitAnApprovedActivityWithAReasonTellsThePublisher() throws Exception {
		seed("p1", "004", 1);
		apply("u1", 1, "通过");
		apply("u2", 1, "通过");
		ListView list = list(open(0), R.id.my_date_listview_join, 1);
		menu(list, "活动1", "退出参与");
		// The first answer confirms; the second types 临时有事 into the reason dialog that follows.
		answer(null);
		answer("临时有事");
		toast("操作成功");
		// u1's application turns to 已退出, u1 leaves MY_ActDivMg while u2 stays, and a message from
		// u1 to p1 names the activity and the reason.
		assertEquals("已退出", query("SELECT actApp_result FROM MY_ActApp WHERE actApp_user_id='u1'"));
		assertEquals("u2", query("SELECT actDivMg_participant FROM MY_ActDivMg"));
		assertEquals("u1|p1|我退出了活动(活动1)\n原因:临时有事", query("SELECT chatMg_sender, chatMg_recieve, chatMg_content FROM MY_ChatMg"));
	}

	@Test
	public void startMyActivity() throws Exception {
		seed("u1", "003", 1);
		ListView list = list(open(1), R.id.my_date_listview_issue, 1);
		menu(list, "活动1", "开始活动");
		answer(null);
		toast("操作成功");
		// Starting a state-003 activity sets 004, and the row then shows 进行中.
		assertEquals("004", query("SELECT act_actSta FROM MY_Act"));
		waitUntil(() -> "进行中".equals(status(list, "活动1")));
	}

	@Test
	public void cancelAStartedActivityFilesTheReasonForReview() throws Exception {
		seed("u1", "004", 1);
		ListView list = list(open(1), R.id.my_date_listview_issue, 1);
		menu(list, "活动1", "取消活动");
		answer(null);
		// The reason dialog comes after the confirmation, so its EditText is polled for before the
		// table is locked.
		waitUntil(() -> editText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()) != null);
		AtomicBoolean released = new AtomicBoolean();
		try (Connection c = Server.connect("MY_MeetYou")) {
			// 10025 waits while MY_ActDis is locked; the click must still come back at once (the call is on a worker)
			c.createStatement().execute("LOCK TABLES MY_ActDis WRITE");
			// released is set just before the unlock, so it could only be true at the assert if
			// answer had waited for the unlock.
			Thread unlock = new Thread(() -> {
				try {
					Thread.sleep(2000);
					released.set(true);
					c.createStatement().execute("UNLOCK TABLES");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			unlock.start();
			answer("下雨");
			assertFalse("10025 ran on the UI thread", released.get());
			// The locking connection must stay open until the unlock has run, so the thread is
			// joined inside the try.
			unlock.join();
		}
		toast("已提交申请，请耐心等待管理员审核");
		// A cancel of a started activity files a request in MY_ActDis for activity 1 with the
		// typed reason and 审核中.
		assertEquals("1|下雨|审核中", query("SELECT actDis_act_id, actDis_reason, actDis_result FROM MY_ActDis"));
	}

	@Test
	public void cancellingAnActivityUnderReviewCancelsItAtOnce() throws Exception {
		seed("u1", "001", 1);
		ListView list = list(open(1), R.id.my_date_listview_issue, 1);
		// For a state-001 activity the menu holds only 取消活动 and 返回, and cancelling sets 006 at
		// once and files nothing in MY_ActDis.
		assertEquals(List.of("取消活动", "返回"), menuItems(list, "活动1"));
		menu(list, "活动1", "取消活动");
		answer(null);
		toast("操作成功");
		assertEquals("006", query("SELECT act_actSta FROM MY_Act"));
		assertEquals("", query("SELECT * FROM MY_ActDis"));
	}

	@Test
	public void markMyActivityFinished() throws Exception {
		seed("u1", "004", 1);
		ListView list = list(open(1), R.id.my_date_listview_issue, 1);
		menu(list, "活动1", "活动完成");
		answer(null);
		toast("操作成功");
		// 活动完成 on a state-004 activity sets 005.
		assertEquals("005", query("SELECT act_actSta FROM MY_Act"));
	}

	@Test
	public void participantsListedWithTheirDivisionAndOneOpensAChat() throws Exception {
		seed("u1", "003", 1);
		apply("u2", 1, "通过");
		ListView list = list(open(1), R.id.my_date_listview_issue, 1);
		menu(list, "活动1", "查看已参与人");
		ActAttendListActivity attend = next(ActAttendListActivity.class);
		ListView people = (ListView) attend.findViewById(R.id.act_attend_ll);
		// Two rows: the one showing 创建人, and u2's, which shows u2's division name.
		waitUntil(() -> people.getCount() == 2);
		assertTrue(UiHelper.findText(people, "创建人") != null);
		View u2 = row(people, "小红");
		assertEquals("参与者", ((TextView) u2.findViewById(R.id.act_attend_list_item_workdiv)).getText().toString());
		// Position 1 is u2's row; the chat it opens is titled with the nickname 小红, and the sent
		// text is stored from u1 to u2.
		people.performItemClick(u2, 1, 1);
		ChatActivity chat = next(ChatActivity.class);
		assertEquals("小红", ((TextView) chat.findViewById(R.id.chat_contact_name)).getText().toString());
		((EditText) chat.findViewById(R.id.chat_bottom_edittext)).setText("几点集合？");
		chat.findViewById(R.id.chat_bottom_sendbutton).performClick();
		waitUntil(() -> query("SELECT chatMg_sender, chatMg_recieve, chatMg_content FROM MY_ChatMg").equals("u1|u2|几点集合？"));
	}

	/** u2 and u3 apply to u1's activity; the applications list shows both, waiting (审核中). */
	private ListView twoApplications() throws Exception {
		seed("u1", "003", 1);
		addUser("u3", "小刚", "123456", "001");
		apply("u2", 1, "审核中");
		apply("u3", 1, "审核中");
		// This list has no extra positions, so its count is the number of pending applications.
		ListView apps = (ListView) open(2).findViewById(R.id.act_app_list);
		waitUntil(() -> apps.getCount() == 2);
		return apps;
	}

	@Test
	public void approveOneApplicationAndRefuseAnotherWithAReason() throws Exception {
		ListView apps = twoApplications();
		row(apps, "小红").findViewById(R.id.act_app_list_item_agree).performClick();
		toast("操作成功");
		assertEquals("通过", query("SELECT actApp_result FROM MY_ActApp WHERE actApp_user_id='u2'"));
		// Approving u2 sets 通过 and adds u2 to MY_ActDivMg for division 1001.
		assertEquals("1|u2|1001", query("SELECT actDivMg_act_id, actDivMg_participant, actDivMg_workDiv_id FROM MY_ActDivMg"));
		// The approved row leaves the list only after the main looper moves a second on, so the
		// count drops to 1 after this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> apps.getCount() == 1);
		row(apps, "小刚").findViewById(R.id.act_app_list_item_refuse).performClick();
		// Refusing asks for a reason, which is stored as the result after the 拒绝原因： prefix.
		answer("人满了");
		waitUntil(() -> query("SELECT actApp_result FROM MY_ActApp WHERE actApp_user_id='u3'").equals("拒绝原因：人满了"));
	}

	@Test
	public void twoApplicantsApprovedBeforeTheFirstRowHasSlidOutBothGo() throws Exception {
		ListView apps = twoApplications();
		// both answers are in before the main looper runs, so neither row has slid out yet
		row(apps, "小红").findViewById(R.id.act_app_list_item_agree).performClick();
		// Each click is followed by letWorkersEnd, and the main looper moves on only after both;
		// the list must still end empty.
		letWorkersEnd();
		row(apps, "小刚").findViewById(R.id.act_app_list_item_agree).performClick();
		letWorkersEnd();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> apps.getCount() == 0);
	}

	@Test
	public void approvingAnApplicantWhoTickedTwoDivisionsTakesBothRowsOut() throws Exception {
		seed("u1", "003", 1);
		sql("INSERT INTO MY_WorkDiv VALUES ('1002', '记录员', 10, 1)");
		apply("u2", 1, "审核中");
		// A second division, 1002, and a second application by u2 to it without a result, so the
		// list shows two 小红 rows.
		sql("INSERT INTO MY_ActApp (actApp_act_id, actApp_user_id, actApp_workDiv_id) VALUES (1, 'u2', '1002')");
		MyDateActivity screen = open(2);
		ListView apps = (ListView) screen.findViewById(R.id.act_app_list);
		waitUntil(() -> apps.getCount() == 2);
		// row finds the first 小红 row; one approval must take both rows out and write 2 rows to
		// MY_ActDivMg.
		row(apps, "小红").findViewById(R.id.act_app_list_item_agree).performClick();
		toast("操作成功");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> apps.getCount() == 0);
		assertEquals("2", query("SELECT count(*) FROM MY_ActDivMg"));
	}

	@Test
	public void rateAFinishedActivityAndTheRowShowsItRated() throws Exception {
		seed("p1", "005", 1);
		apply("u1", 1, "通过");
		MyDateActivity screen = open(0);
		ListView list = list(screen, R.id.my_date_listview_join, 1);
		View button = row(list, "活动1").findViewById(R.id.my_date_actCom);
		// The rating button shows for a state-005 activity whose application passed.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		ActComActivity com = next(ActComActivity.class);
		((RatingBar) com.findViewById(R.id.rb_active)).setRating(4);
		((RatingBar) com.findViewById(R.id.act_com_rb_lv1)).setRating(3.5f);
		((EditText) com.findViewById(R.id.act_com_et_com)).setText("很好");
		// A 4 rating reads 4.0分, and the counter reads 498 once the two-character text 很好 is
		// typed.
		assertEquals("4.0分", ((TextView) com.findViewById(R.id.act_com_ratingbar_num)).getText().toString());
		assertEquals("498", ((TextView) com.findViewById(R.id.act_com_tv_free)).getText().toString());
		UiHelper.clickText(com, "提交");
		toast("评论成功");
		assertTrue(com.isFinishing());
		// The stored comment keeps the user, activity id, both ratings (4 and 3.5) and the text.
		assertEquals("u1|1|4|3.5|很好", query("SELECT actCom_comUser, actCom_act_id, actCom_rank, actCom_place, actCom_content FROM MY_ActCom"));
		TabHost tabs = (TabHost) screen.findViewById(R.id.tabhost);
		tabs.setCurrentTab(1);
		// Switching tabs away and back makes the joined list load again, after which the rated row
		// shows 已结束 and hides its button.
		tabs.setCurrentTab(0);
		waitUntil(() -> "已结束".equals(status(list, "活动1")));
		assertEquals(View.GONE, row(list, "活动1").findViewById(R.id.my_date_actCom).getVisibility());
	}

	@Test
	public void aRowReusedForAnEndedActivityILeftShowsThatAndNoRating() throws Exception {
		seed("p1", "005", 1);
		apply("u1", 1, "通过");
		MyDateActivity screen = open(0);
		ListView list = list(screen, R.id.my_date_listview_join, 1);
		assertEquals(View.VISIBLE, row(list, "活动1").findViewById(R.id.my_date_actCom).getVisibility());
		// Changed behind the screen: after the reload the same row must show 已退出 and hide the
		// rating button it showed before.
		sql("UPDATE MY_ActApp SET actApp_result = '已退出'");
		TabHost tabs = (TabHost) screen.findViewById(R.id.tabhost);
		tabs.setCurrentTab(1);
		tabs.setCurrentTab(0);
		waitUntil(() -> "已退出".equals(status(list, "活动1")));
		assertEquals(View.VISIBLE, row(list, "活动1").findViewById(R.id.my_date_act_status).getVisibility());
		assertEquals(View.GONE, row(list, "活动1").findViewById(R.id.my_date_actCom).getVisibility());
	}

	@Test
	public void aFailedRatingSaysSoAndTheScreenStays() throws Exception {
		seed("p1", "005", 1);
		apply("u1", 1, "通过");
		ListView list = list(open(0), R.id.my_date_listview_join, 1);
		row(list, "活动1").findViewById(R.id.my_date_actCom).performClick();
		ActComActivity com = next(ActComActivity.class);
		// Dropping MY_ActCom makes the submit fail, so 评论失败 shows and the screen stays open.
		sql("DROP TABLE MY_ActCom");
		UiHelper.clickText(com, "提交");
		toast("评论失败");
		assertFalse(com.isFinishing());
	}
}
