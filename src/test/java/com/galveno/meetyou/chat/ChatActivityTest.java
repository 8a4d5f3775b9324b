/*
 * Tests the chat tab and the conversation screen against the database. It covers the partner list
 * with its last message, unread dot and head picture, a failed refresh, local history, sending and
 * resending, the top-right menu and the message page. Each test first adds three users. chatTab
 * logs in as u1, opens the second tab, waits until the list adapter holds the expected row count
 * plus two, and keeps the main screen in the static main for later steps. Some tests rename
 * MY_ChatMg away to make server calls fail, then rename it back.
 */
package com.galveno.meetyou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.UiHelper;
import com.galveno.meetyou.entity.ChatMgEntity;
import com.galveno.meetyou.me.MyBlockActivity;
import com.galveno.meetyou.me.MyInfoActivity;
import com.galveno.meetyou.me.MySafeProActivity;
import com.galveno.meetyou.tools.ChatListMemory;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

public class ChatActivityTest extends AppTestBase {

	/**
	 * Static so that the static chatTab can set it. Each call to chatTab replaces it.
	 */
	static MainActivity main;

	@Before
	public void users() throws Exception {
		addUsers();
	}

	/**
	 * Static, so it can be called without a test instance.
	 */
	public static void addUsers() throws Exception {
		addUser("u1", "小明", "pw", "001");
		addUser("u2", "小红", "pw", "001");
		addUser("u3", "小刚", "pw", "001");
	}

	/** Logs in as u1, opens the chat tab and waits for its conversation list of so many rows. */
	public static ListView chatTab(int rows) throws Exception {
		main = login("u1", "pw");
		((android.view.ViewGroup) main.findViewById(R.id.main_ll)).getChildAt(1).performClick();
		// The list view may not exist until the tab's page is created, so the wait checks for null
		// first.
		waitUntil(() -> main.findViewById(R.id.chat_list) != null
				&& ((ListView) main.findViewById(R.id.chat_list)).getAdapter().getCount() == rows + 2);
		return (ListView) main.findViewById(R.id.chat_list);
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theChatTabListsEachPartnerWithTheLastMessageAndAnUnreadDot() throws Exception {
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u2','u1','2024-05-01 10:00:00','在吗')");
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u1','u3','2024-05-01 09:00:00','明天见')");
		sql("UPDATE MY_User SET user_profile=? WHERE user_id='u2'", png(20));
		ListView list = chatTab(2);

		// Row 1 is expected to be u3 and row 2 u2. Only u2's message to u1 shows the unread dot;
		// u1's own message to u3 does not.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小刚", text(row, R.id.chat_list_item_nickname));
		assertEquals(View.GONE, row.findViewById(R.id.chat_list_item_new).getVisibility());
		row = list.getAdapter().getView(2, null, list);
		assertEquals("小红", text(row, R.id.chat_list_item_nickname));
		assertEquals("在吗", text(row, R.id.chat_list_item_message));
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_list_item_new).getVisibility());
		ImageView head = (ImageView) row.findViewById(R.id.chat_list_item_head);
		// The head loads in the background, so the test waits until the picture shown has the 20
		// px width stored for u2.
		waitUntil(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 20);
	}

	@Test
	public void aRowReusedBeforeItsHeadCameInShowsItsOwnPartnersHead() throws Exception {
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u2','u1','2024-05-01 10:00:00','在吗')");
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u1','u3','2024-05-01 09:00:00','明天见')");
		ListView list = chatTab(2);
		// The picture is stored only after the list has loaded.
		sql("UPDATE MY_User SET user_profile=? WHERE user_id='u2'", png(20));

		View row = list.getAdapter().getView(2, null, list);	// 小红's head is downloading
		list.getAdapter().getView(1, row, list);	// the row now shows 小刚, who has none
		// A fresh view for row 2 waits until the picture arrives. letWorkersEnd then gives any
		// late result of the first download the chance to land on the reused row.
		ImageView hers = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.chat_list_item_head);
		waitUntil(() -> ((BitmapDrawable) hers.getDrawable()).getBitmap().getWidth() == 20);	// her head is in
		letWorkersEnd();
		waitUntil(() -> true);
		assertEquals("小刚", text(row, R.id.chat_list_item_nickname));
		// The reused row now shows u3 and must not show the 20 px head meant for row 2.
		assertNotEquals(20, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.chat_list_item_head)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aFailedRefreshEndsTheRefreshingHeader() throws Exception {
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u2','u1','2024-05-01 10:00:00','在吗')");
		ListView list = chatTab(1);
		// With the table renamed away, the server query fails and the refresh reports it with a
		// toast.
		sql("RENAME TABLE MY_ChatMg TO MY_ChatMgAway");
		pullDown(list);
		waitUntil(() -> "刷新失败！".equals(ShadowToast.getTextOfLatestToast()));
		sql("RENAME TABLE MY_ChatMgAway TO MY_ChatMg");
		// A fresh view at position 0 holds the refresh header, and its refreshing indicator must
		// be gone after the failure.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.refreshing).getVisibility());
	}

	@Test
	public void openingAConversationShowsItsLocalHistory() throws Exception {
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u2','u1','2024-05-01 10:00:00','在吗')");
		for (int i = 0; i < 23; i++) { // 22 with u2, then one with u3
			ChatMgEntity e = new ChatMgEntity();
			e.getSender().setId(i == 22 ? "u3" : i % 2 == 0 ? "u2" : "u1");
			e.getRecieve().setId(i % 2 == 0 ? "u1" : "u2");
			e.setContent("m" + i);
			ChatListMemory.writeChat(RuntimeEnvironment.getApplication(), e);
		}
		ListView list = chatTab(1);
		// Position 1 is the only conversation, the one with u2.
		list.performItemClick(null, 1, 1);
		ChatActivity chat = next(ChatActivity.class);

		assertEquals("小红", text(chat.getWindow().getDecorView(), R.id.chat_contact_name));
		ListView history = (ListView) chat.findViewById(R.id.chat_list);
		// Of the 22 local messages with u2, only the last 20 are shown: m0 and m1 drop off, so the
		// list runs from m2 to m21. The u3 message m22 is left out.
		assertEquals(20, history.getAdapter().getCount());
		assertEquals("m2", text(history.getAdapter().getView(0, null, history), R.id.chatlist_text));
		assertEquals("m21", text(history.getAdapter().getView(19, null, history), R.id.chatlist_text));
	}

	@Test
	public void aMessageIsSentAFailedOneIsResentFromItsRowAndAnEmptyOneIsNot() throws Exception {
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u2','u1','2024-05-01 10:00:00','在吗')");
		ListView list = chatTab(1);
		list.performItemClick(null, 1, 1);
		ChatActivity chat = next(ChatActivity.class);
		ListView msgs = (ListView) chat.findViewById(R.id.chat_list);
		View send = chat.findViewById(R.id.chat_bottom_sendbutton);
		send.performClick();
		// With the input empty, sending adds no row.
		assertEquals(0, msgs.getAdapter().getCount());

		// With the table gone, sending fails and the message's row must show its fail mark.
		sql("RENAME TABLE MY_ChatMg TO MY_ChatMgAway");
		((EditText) chat.findViewById(R.id.chat_bottom_edittext)).setText("你好");
		send.performClick();
		waitUntil(() -> msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.chatlist_msg_fail).getVisibility() == View.VISIBLE);
		sql("RENAME TABLE MY_ChatMgAway TO MY_ChatMg");
		// Tapping the fail mark after the table is restored resends the message.
		msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.chatlist_msg_fail).performClick();
		// The list then holds two rows, and the second one shows neither a status nor a fail mark.
		waitUntil(() -> msgs.getAdapter().getCount() == 2
				&& msgs.getAdapter().getView(1, null, msgs).findViewById(R.id.chatlist_msg_status).getVisibility() == View.GONE);
		assertEquals(View.GONE, msgs.getAdapter().getView(1, null, msgs).findViewById(R.id.chatlist_msg_fail).getVisibility());
		try (Connection c = Server.connect("MY_MeetYou"); ResultSet rs = c.createStatement().executeQuery(
				"SELECT count(*) FROM MY_ChatMg WHERE chatMg_sender='u1' AND chatMg_recieve='u2' AND chatMg_content='你好'")) {
			rs.next();
			// Exactly one matching row is stored, so the failed attempt left nothing in the table.
			assertEquals(1, rs.getInt(1));
		}

		chat.onBackPressed();
		// The result the chat screen set on back is handed to the main screen by hand, so the tab
		// can update the partner's last message.
		shadowOf(main).receiveResult(chat.getIntent(), shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		waitUntil(() -> "你好".equals(text(list.getAdapter().getView(1, null, list), R.id.chat_list_item_message)));
		// The time shown starts with "20", the first digits of a four-digit year.
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.chat_list_item_time).startsWith("20"));
	}

	@Test
	public void theChatsMenuOpensTheBlockListTheInfoAndTheSafetyScreens() throws Exception {
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u2','u1','2024-05-01 10:00:00','在吗')");
		ListView list = chatTab(1);
		list.performItemClick(null, 1, 1);
		ChatActivity chat = next(ChatActivity.class);
		String[] entries = { "屏蔽名单", "更多资料", "安全与隐私" };
		Class<?>[] screens = { MyBlockActivity.class, MyInfoActivity.class, MySafeProActivity.class };
		// Each pass reopens the menu, because choosing an entry must finish it.
		for (int i = 0; i < 3; i++) {
			UiHelper.clickText(chat, "更多");
			ChatTopRightDialog menu = next(ChatTopRightDialog.class);
			UiHelper.clickText(menu, entries[i]);
			assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void theChatTabsSecondPageIsTheMessagePage() throws Exception {
		chatTab(0);
		main.findViewById(R.id.bt_msg).performClick();
		// Tapping bt_msg must move the pager to index 1, the second page.
		waitUntil(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem() == 1);
		assertTrue(main.findViewById(R.id.bt_msg).isSelected());
		// With no messages, the second page shows its empty text.
		assertNotNull(UiHelper.findText(main.findViewById(R.id.viewpager), "暂无消息"));
	}
}
