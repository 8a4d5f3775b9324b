/*
 * Drives the activity detail screen and the join screen it opens, end to end against the test
 * server. Each test seeds two users and one activity published by 小红, logs in through the real
 * login screen, and opens the first row of the main list. Fields fill in only after the app's
 * worker threads get the server's reply, so checks on loaded text go through waitUntil, which
 * pumps the main looper between polls. The other test classes reuse these helpers.
 */
package com.galveno.meetyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galveno.meetyou.chat.ChatActivity;
import com.galveno.meetyou.entity.UserEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ActInfoActivityTest extends AppTestBase {

	/**
	 * Callers read this inside waitUntil because the fields are filled only after the reply
	 * arrives.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Logs in, waits for the first tab's list and taps its first row. */
	static ActInfoActivity openFirstRow(String user) throws Exception {
		MainActivity main = login(user, "123456");
		ListView list = SpaceFragmentTest.list(main);
		waitUntil(() -> SpaceFragmentTest.rows(list) > 0);
		// Position 1 is the first row here; these tests index the lists from 1, as pickPlace's
		// loop also does.
		list.performItemClick(SpaceFragmentTest.row(list, 1), 1, 0);
		return next(ActInfoActivity.class);
	}

	static void twoUsersAndAnActivity() throws Exception {
		addUser("u1", "小明", "123456", "001");
		addUser("u2", "小红", "123456", "001");
		SpaceFragmentTest.openAct(1, "读书会", 1);
		// Adds two work divisions, which the join screen shows as the checkboxes of its single
		// table row; the apply test checks that column 1 is 后勤.
		sql("INSERT INTO MY_WorkDiv VALUES('1001','摄影',2,1),('1002','后勤',3,1)");
	}

	static JoinActActivity openJoin(ActInfoActivity info) throws Exception {
		info.findViewById(R.id.act_detail_info_iwanna).performClick();
		JoinActActivity join = next(JoinActActivity.class);
		// A single row here means the divisions have arrived from the server.
		waitUntil(() -> ((TableLayout) join.findViewById(R.id.join_act_tabPost)).getChildCount() == 1);
		return join;
	}

	static void tick(JoinActActivity join, int column) {
		TableRow row = (TableRow) ((TableLayout) join.findViewById(R.id.join_act_tabPost)).getChildAt(0);
		((CheckBox) row.getChildAt(column)).setChecked(true);
	}

	@Test
	public void aRowOpensItsDetailsWithACountdownToTheStart() throws Exception {
		twoUsersAndAnActivity();
		ActInfoActivity info = openFirstRow("u1");
		waitUntil(() -> "小红".equals(text(info, R.id.act_detail_info_publisher)));
		assertEquals("读书会", text(info, R.id.act_detail_info_title));
		assertEquals("学习", text(info, R.id.act_detail_info_type));
		assertEquals("图书馆", text(info, R.id.act_detail_info_location));
		assertEquals("2-5", text(info, R.id.act_detail_info_num));
		assertEquals("一起来", text(info, R.id.act_detail_info_content));
		// The pattern accepts 23 hours and 50 to 59 minutes left, so the check holds however long
		// the test has run so far.
		waitUntil(() -> text(info, R.id.act_detail_info_deadline).matches("0天23小时5\\d分"));
		assertTrue(info.findViewById(R.id.act_detail_info_iwanna).isEnabled());
	}

	@Test
	public void theCountdownStopsWhenTheDetailsAreClosed() throws Exception {
		twoUsersAndAnActivity();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActInfoActivity.class);
		// The screen is built directly with these extras, so the test holds both screens'
		// lifecycles.
		intent.putExtra("id", 1);
		intent.putExtra("publisher", new UserEntity());
		ActivityController<ActInfoActivity> shown = Robolectric.buildActivity(ActInfoActivity.class, intent).setup();
		waitUntil(() -> text(shown.get(), R.id.act_detail_info_deadline).matches("0天23小时5\\d分"));
		// a second one is left before its details come in
		ActivityController<ActInfoActivity> left = Robolectric.buildActivity(ActInfoActivity.class, intent).setup();
		// Both screens are destroyed, and the looper is idled once to flush anything already
		// posted before the text is blanked. Any countdown still running would rewrite the text
		// within the next 1.5 s, so both fields must stay empty.
		shown.pause().stop().destroy();
		left.pause().stop().destroy();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) shown.get().findViewById(R.id.act_detail_info_deadline)).setText("");
		((TextView) left.get().findViewById(R.id.act_detail_info_deadline)).setText("");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(shown.get(), R.id.act_detail_info_deadline));
		assertEquals("", text(left.get(), R.id.act_detail_info_deadline));
	}

	@Test
	public void anActivityPastItsStartCanNoLongerBeJoined() throws Exception {
		twoUsersAndAnActivity();
		// Puts the start a minute in the past, so the join button must show 已截止 and be disabled.
		sql("UPDATE MY_Act SET act_startTime = NOW() - INTERVAL 1 MINUTE");
		ActInfoActivity info = openFirstRow("u1");
		waitUntil(() -> "已截止".equals(text(info, R.id.act_detail_info_deadline)));
		assertEquals("已截止", text(info, R.id.act_detail_info_iwanna));
		assertFalse(info.findViewById(R.id.act_detail_info_iwanna).isEnabled());
	}

	@Test
	public void applyingWithAChosenDivisionIsStoredAndASecondApplicationRefused() throws Exception {
		twoUsersAndAnActivity();
		ActInfoActivity info = openFirstRow("u1");
		JoinActActivity join = openJoin(info);
		assertEquals("后勤", ((CheckBox) ((TableRow) ((TableLayout) join.findViewById(R.id.join_act_tabPost))
				.getChildAt(0)).getChildAt(1)).getText().toString());
		tick(join, 1);
		join.findViewById(R.id.join_act_btnJoin).performClick();
		waitUntil(join::isFinishing);
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		// One row proves that a single application was stored, for division 1002 and pending
		// review.
		assertEquals("u1,1002,审核中", CreateActActivityTest.query("SELECT actApp_user_id,actApp_workDiv_id,actApp_result FROM MY_ActApp"));

		JoinActActivity again = openJoin(info);
		tick(again, 0);
		again.findViewById(R.id.join_act_btnJoin).performClick();
		waitUntil(() -> "你已参加了该活动，无须重复参与".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal keeps the join screen open, whereas a success finishes it.
		assertFalse(again.isFinishing());
	}

	@Test
	public void joiningNeedsADivisionAndNotOnesOwnActivity() throws Exception {
		twoUsersAndAnActivity();
		// Logs in as u2, the publisher. The missing division is refused first, so the own-activity
		// refusal appears only after one is ticked.
		JoinActActivity join = openJoin(openFirstRow("u2"));
		join.findViewById(R.id.join_act_btnJoin).performClick();
		assertEquals("您还没有选择希望参与的分工", ShadowToast.getTextOfLatestToast());
		tick(join, 0);
		join.findViewById(R.id.join_act_btnJoin).performClick();
		assertEquals("该活动是由您创建", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDetailsOpenAChatWithThePublisher() throws Exception {
		twoUsersAndAnActivity();
		ActInfoActivity info = openFirstRow("u1");
		waitUntil(() -> "小红".equals(text(info, R.id.act_detail_info_publisher)));
		info.findViewById(R.id.act_detail_chat).performClick();
		ChatActivity chat = next(ChatActivity.class);
		assertEquals("小红", text(chat, R.id.chat_contact_name));
		((EditText) chat.findViewById(R.id.chat_bottom_edittext)).setText("几点集合？");
		chat.findViewById(R.id.chat_bottom_sendbutton).performClick();
		// Sender u1 and receiver u2 show that the chat was opened with the publisher, not with the
		// viewer.
		waitUntil(() -> CreateActActivityTest.query("SELECT chatMg_sender,chatMg_recieve,chatMg_content FROM MY_ChatMg")
				.equals("u1,u2,几点集合？"));
	}
}
