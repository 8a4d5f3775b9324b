package com.galveno.meetyou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

public class SpaceFragmentTest extends AppTestBase {

	/** An open activity (招募中) of u2, starting tomorrow; label ids follow schema.sql (1 学习, 6 娱乐). */
	static void openAct(int id, String title, int label) throws Exception {
		sql("INSERT INTO MY_Act(act_id,act_title,act_type,act_publisher,act_location,act_startTime,act_endTime,"
				+ "act_minNum,act_maxNum,act_content,act_actSta) VALUES(?,?,?,'u2','图书馆',NOW() + INTERVAL 1 DAY,"
				+ "NOW() + INTERVAL 2 DAY,2,5,'一起来',?)", id, title, label, "003");
	}

	static ListView list(MainActivity main) throws Exception {
		return (ListView) main.findViewById(R.id.meetyou_ll);
	}

	/** The rows shown, without the pull header and the load-more footer. */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	void settle() throws Exception {
		letWorkersEnd();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row shown at a list position (1 is the first under the header). */
	static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void twelveActs() throws Exception {
		addUser("u1", "小明", "123456", "001");
		addUser("u2", "小红", "123456", "001");
		for (int i = 1; i <= 12; i++) {
			openAct(i, "活动" + i, i % 2 == 0 ? 1 : 6);
		}
	}

	@Test
	public void theFirstTabListsOpenActivitiesTenAtATimeAndRefreshesOnPull() throws Exception {
		twelveActs();
		sql("UPDATE MY_User SET user_profile=? WHERE user_id='u2'",
				Files.readAllBytes(Paths.get("src/main/res/drawable/pic_del.png")));
		sql("INSERT INTO MY_Act(act_id,act_title,act_type,act_publisher,act_actSta) VALUES(13,'待审核',1,'u2','001')");
		sql("INSERT INTO MY_ActDivMg(actDivMg_act_id,actDivMg_participant) VALUES(12,'u1')");
		// two participants of one activity on the next page (10013 counts them, one row)
		sql("INSERT INTO MY_ActDivMg(actDivMg_act_id,actDivMg_participant) VALUES(2,'u1'),(2,'u3')");
		MainActivity main = login("u1", "123456");
		ListView list = list(main);
		// the categories are in and the reload their coming in starts is over before more is tapped
		waitUntil(() -> ((Spinner) main.findViewById(R.id.head_Spinner)).getCount() == 10 && rows(list) == 10);
		settle();
		View row = row(list, 1);
		assertEquals("活动12", text(row, R.id.act_item_title));
		assertEquals("小红", text(row, R.id.act_item_username));
		assertEquals("约会（2~5人）", text(row, R.id.act_item_num));
		assertEquals("图书馆", text(row, R.id.act_item_location));
		assertEquals("1", text(row, R.id.act_item_attend));
		ImageView head = (ImageView) row.findViewById(R.id.act_item_userhead);
		waitUntil(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 32);

		main.findViewById(R.id.more).performClick();
		waitUntil(() -> rows(list) == 12);
		assertEquals("活动1", ((com.galveno.meetyou.entity.ActEntity) list.getItemAtPosition(12)).getTitle());
		assertEquals(2, ((com.galveno.meetyou.entity.ActEntity) list.getItemAtPosition(11)).getAttend());

		openAct(14, "新活动", 1);
		pullDown(list);
		waitUntil(() -> rows(list) == 10
				&& "新活动".equals(((com.galveno.meetyou.entity.ActEntity) list.getItemAtPosition(1)).getTitle()));
	}

	@Test
	public void aReusedRowShowsItsOwnPublishersHeadNotALateOne() throws Exception {
		addUser("u1", "小明", "123456", "001");
		addUser("u2", "小红", "123456", "001");
		addUser("u3", "小刚", "123456", "001");
		sql("UPDATE MY_User SET user_profile=? WHERE user_id='u2'",
				Files.readAllBytes(Paths.get("src/main/res/drawable/pic_del.png")));
		openAct(1, "活动1", 1);
		openAct(2, "活动2", 1);
		sql("UPDATE MY_Act SET act_publisher='u3' WHERE act_id=2");
		MainActivity main = login("u1", "123456");
		ListView list = list(main);
		waitUntil(() -> rows(list) == 2);
		settle();
		// a row is bound to u2's activity (row 2) and its head downloaded; before that comes in the
		// view is reused for u3's (row 1), whose head cannot be had
		View view = list.getAdapter().getView(2, null, list);
		letWorkersEnd();
		System.setProperty("meetyou.server", "http://127.0.0.1:1/MYService/jaxrs");
		try {
			list.getAdapter().getView(1, view, list);
			settle();
		} finally {
			System.setProperty("meetyou.server", server.url());
		}
		ImageView head = (ImageView) view.findViewById(R.id.act_item_userhead);
		assertEquals(R.drawable.default_headprofile, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aFailedLoadMoreEndsItsIndicator() throws Exception {
		twelveActs();
		MainActivity main = login("u1", "123456");
		ListView list = list(main);
		waitUntil(() -> rows(list) == 10);
		settle();
		System.setProperty("meetyou.server", "http://127.0.0.1:1/MYService/jaxrs");
		try {
			main.findViewById(R.id.more).performClick();
			waitUntil(() -> main.getString(R.string.warning_internet).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
			assertEquals(View.VISIBLE, main.findViewById(R.id.more).getVisibility());
		} finally {
			System.setProperty("meetyou.server", server.url());
		}
	}

	@Test
	public void theSpinnerFiltersByCategoryAndLoadsMoreOfIt() throws Exception {
		twelveActs();
		for (int i = 15; i <= 24; i++) {
			openAct(i, "学习" + i, 1);
		}
		openAct(25, "娱乐25", 6);
		// two participants of the category's newest activity (10012 counts them, one row)
		sql("INSERT INTO MY_ActDivMg(actDivMg_act_id,actDivMg_participant) VALUES(24,'u1'),(24,'u3')");
		MainActivity main = login("u1", "123456");
		Spinner spinner = (Spinner) main.findViewById(R.id.head_Spinner);
		ListView list = list(main);
		// each step lets every load it started come in (a selection may reload twice): a late reload
		// would replace the rows, and its rows give the next page's start
		waitUntil(() -> spinner.getCount() == 10 && rows(list) == 10);
		settle();
		assertEquals("学习", spinner.getItemAtPosition(1).toString());
		spinner.setSelection(1);
		waitUntil(() -> rows(list) == 10 && text(row(list, 1), R.id.act_item_title).equals("学习24"));
		settle();
		assertEquals("2", text(row(list, 1), R.id.act_item_attend));

		main.findViewById(R.id.more).performClick();
		waitUntil(() -> rows(list) == 16);
		assertEquals("活动2", ((com.galveno.meetyou.entity.ActEntity) list.getItemAtPosition(16)).getTitle());
	}
}
