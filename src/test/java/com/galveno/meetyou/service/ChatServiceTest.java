/*
 * Robolectric tests of the chat polling service against the stub server's MariaDB database. Each
 * test seeds rows in MY_ChatMg, starts the service with start() and waits until the service has
 * marked them read. It then checks what reached the chat list, the open chat, the sound, the
 * notification and the update dialog. LastSoundPool's fields are static, so they carry over
 * between tests. stop() clears meetyou.version so that later tests get the server's default
 * version.
 */
package com.galveno.meetyou.service;

import static com.galveno.meetyou.chat.ChatActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.R;
import com.galveno.meetyou.chat.ChatActivity;
import com.galveno.meetyou.chat.ChatActivityTest;
import com.galveno.meetyou.entity.ChatMgEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.sql.Connection;
import java.sql.ResultSet;

import stubserver.Server;

/**
 * Every SoundPool made while these tests run goes through LastSoundPool.
 */
@Config(shadows = ChatServiceTest.LastSoundPool.class)
public class ChatServiceTest extends AppTestBase {

	/** Keeps the SoundPool the service made last, so the test can finish its loading; counts those made and released. */
	@Implements(SoundPool.class)
	public static class LastSoundPool extends ShadowSoundPool {
		/**
		 * The counters and last are static, so they outlive each test; the second test resets the
		 * counters before starting the service.
		 */
		static LastSoundPool last;
		/**
		 * made counts listener registrations, not constructors; released counts release() calls,
		 * which here never reach the superclass.
		 */
		static int made, released;

		@Implementation
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
			last = this;
			made++;
			super.setOnLoadCompleteListener(listener);
		}

		@Implementation
		protected void release() {
			released++;
		}
	}

	/**
	 * service stays null until a test calls start(), so stop() only destroys a service that was
	 * started.
	 */
	Application app = RuntimeEnvironment.getApplication();
	ServiceController<ChatService> service;

	@Before
	public void users() throws Exception {
		ChatActivityTest.addUsers();
	}

	@After
	public void stop() {
		if (service != null)
			service.destroy();
		// The third test sets this; clearing it gives the server's default version back to later
		// tests.
		System.clearProperty("meetyou.version");
	}

	/** Starts the service MainActivity asked for, its timer polling every 100 ms instead of 15 s. */
	ServiceController<ChatService> start() {
		ServiceController<ChatService> c = Robolectric.buildService(ChatService.class, shadowOf(app).getNextStartedService()).create();
		// Set after create() and before startCommand, so polling begins with the short delay.
		c.get().chat_delay = 100;
		return c.startCommand(0, 1);
	}

	static void message(String from, String content) throws Exception {
		// chatMg_read is left to its column default; the last test counts such a row in unread().
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES (?,'u1','2024-05-01 10:00:00',?)", from, content);
	}

	static int unread() throws Exception {
		// Reads the database directly, not through the app, so it sees the read flags that polling
		// sets.
		try (Connection c = Server.connect("MY_MeetYou");
				ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM MY_ChatMg WHERE chatMg_read=0")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	Intent notificationIntent() {
		// The Intent the notification's PendingIntent would start, so the test can open what a tap
		// opens.
		return shadowOf(notification().contentIntent).getSavedIntent();
	}

	@Test
	public void aPolledMessageReachesTheListTheOpenChatTheSoundAndTheNotification() throws Exception {
		// Already read and earlier than the new message, so polling only has the new one to
		// handle.
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content,chatMg_read) VALUES ('u1','u3','2024-05-01 09:00:00','明天见',1)");
		ListView list = ChatActivityTest.chatTab(1);
		list.performItemClick(null, 1, 1);
		ChatActivity other = next(ChatActivity.class);
		message("u2", "在吗");
		service = start();
		// Both the notification and the read flag must arrive before any check.
		waitUntil(() -> notification() != null && unread() == 0);

		View row = list.getAdapter().getView(2, null, list);
		assertEquals("小红", text(row, R.id.chat_list_item_nickname));
		assertEquals("在吗", text(row, R.id.chat_list_item_message));
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_list_item_new).getVisibility());
		// The open chat, which belongs to another contact, counts the one new message on its
		// button.
		assertEquals("消息(1)", text(other.getWindow().getDecorView(), R.id.chat_msg_button));
		// The sound only plays once loading completes, which the shadow leaves to the test.
		LastSoundPool.last.notifyResourceLoaded(R.raw.msg_new, true);
		assertTrue(LastSoundPool.last.wasResourcePlayed(R.raw.msg_new));
		assertEquals("小红发来一条消息", notification().tickerText.toString());

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, notificationIntent()).setup().get();
		assertEquals("小红", text(chat.getWindow().getDecorView(), R.id.chat_contact_name));
		ListView msgs = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals("在吗", text(msgs.getAdapter().getView(0, null, msgs), R.id.chatlist_text));
	}

	@Test
	public void beforeTheChatTabOpensTheLastNotificationOpensItsSendersChatAndAStoppedServiceStopsPolling() throws Exception {
		login("u1", "pw");
		message("u2", "在吗");
		message("u3", "喂");
		LastSoundPool.made = LastSoundPool.released = 0;
		service = start();
		waitUntil(() -> unread() == 0 && notification() != null && notification().tickerText.toString().startsWith("小刚"));
		// The extra's getRecieve() holds u3, the sender of the second message.
		assertEquals("u3", ((ChatMgEntity) notificationIntent().getSerializableExtra("msg")).getRecieve().getId());
		// Two messages, so two pools.
		assertEquals(2, LastSoundPool.made);
		assertEquals(1, LastSoundPool.released);	// each message's sound pool is let go at the next

		service.destroy();
		// Destroying the service releases the last pool as well.
		assertEquals(2, LastSoundPool.released);
		Thread.sleep(300);
		message("u2", "还在吗");
		// 500 ms covers five 100 ms periods, yet the new row stays unread, so polling has stopped.
		Thread.sleep(500);
		assertEquals(1, unread());
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
		// The server answers getVersions with this value, newer than its default of 1.0.
		System.setProperty("meetyou.version", "1.1");
		login("u1", "pw");
		service = start();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("新版本 1.1 已发布，请更新。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] open = new Intent[1];
		// The one-element array lets the lambda hand back the Intent it found.
		waitUntil(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("https://updates.example/download/app_2.apk", open[0].getDataString());
	}

	@Test
	public void theSameVersionShowsNothing() throws Exception {
		login("u1", "pw");
		service = start();
		// One second covers ten polling periods, enough for the version check to have run.
		Thread.sleep(1000);
		waitUntil(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
