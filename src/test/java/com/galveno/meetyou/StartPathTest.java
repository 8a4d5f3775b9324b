/*
 * Tests the path from launch to the main screen and back out. It covers the first run through the
 * guide, a later run that moves started activities on, good and failed logins, tab switching,
 * logout and exit, and the publish popup. Some tests point the meetyou.server property at an
 * unreachable address to simulate having no network, and each restores it in a finally block so
 * that later calls reach the server again. stateOf reads an activity's state column straight from
 * the database to check what the server changed.
 */
package com.galveno.meetyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galveno.meetyou.cmnt.CmntFragment;
import com.galveno.meetyou.fragment.ChatFragment;
import com.galveno.meetyou.fragment.MyinfoFragment;
import com.galveno.meetyou.fragment.SpaceFragment;
import com.galveno.meetyou.login.login;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.me.trail.TrailAddActivity;
import com.galveno.meetyou.service.ChatService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;

import stubserver.Server;

public class StartPathTest extends AppTestBase {

	private static String stateOf(int actId) throws Exception {
		try (Connection c = Server.connect("MY_MeetYou");
				ResultSet rs = c.createStatement().executeQuery("SELECT act_actSta FROM MY_Act WHERE act_id=" + actId)) {
			// The result of next() is not checked. If the row is missing, getString throws and the
			// test fails.
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void theFirstRunShowsTheGuideWhoseLastPageOpensLogin() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		GuideActivity guide = next(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Moves to index 3, the last of the four pages, before tapping the start button, as a user
		// would.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		pager.findViewById(R.id.start_button).performClick();

		next(login.class);
		assertTrue(guide.isFinishing());
		// The first-run flag must now be false. The default of true makes a missing key fail this
		// check.
		assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
	}

	@Test
	public void aLaterRunMovesStartedActivitiesOnThenOpensLogin() throws Exception {
		// commit writes synchronously, so the flag is already stored when the splash screen reads
		// it and takes the later-run path.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		// Activity 1 is in state 003, started an hour ago and ends in an hour. The later run is
		// expected to move it to 004.
		sql("INSERT INTO MY_Act(act_id,act_title,act_type,act_publisher,act_startTime,act_endTime,act_actSta)"
				+ " VALUES(1,'晨跑',7,'u1',NOW() - INTERVAL 1 HOUR,NOW() + INTERVAL 1 HOUR,'003')");
		Robolectric.buildActivity(SplashActivity.class).setup();

		next(login.class);
		assertEquals("004", stateOf(1));
	}

	@Test
	public void aGoodLoginOpensTheMainScreenAndLoadsTheProfile() throws Exception {
		addUser("u1", "小明", "123456", "001");
		MainActivity main = login("u1", "123456");

		// The profile loads after the main screen opens, so the test waits for the nickname before
		// it reads the other fields.
		waitUntil(() -> "小明".equals(MyInfo.me.getNickname()));
		assertEquals("u1", MyInfo.me.getId());
		assertEquals("学生", MyInfo.me.getPro_name());
		// getNextStartedService returns the earliest started service not yet taken. Here that must
		// be the chat service.
		assertEquals(ChatService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("u1", main.getSharedPreferences("user_login", Context.MODE_PRIVATE).getString("userName", ""));
	}

	@Test
	public void aProfileThatCannotLoadIsReportedAndAClosedMainScreenLeavesNoReceiver() throws Exception {
		addUser("u1", "小明", "123456", "001");
		login screen = tryLogin("u1", "123456");
		// The server address is broken only after the login screen finishes, so login itself
		// succeeds and only the profile load fails.
		waitUntil(screen::isFinishing);
		System.setProperty("meetyou.server", "http://127.0.0.1:1/MYService/jaxrs");
		try {
			next(MainActivity.class);
			waitUntil(() -> ShadowToast.showedToast("个人资料载入失败"));
		} finally {
			System.setProperty("meetyou.server", server.url());
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Taking the second main screen through pause, stop and destroy checks that its teardown
		// unregisters the receiver it registered.
		main.pause().stop().destroy();
		// only the first main screen, still open, takes the chat messages
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("org.hqu.my.mes")).size());
	}

	private login tryLogin(String id, String password) {
		login screen = Robolectric.buildActivity(login.class).setup().get();
		((EditText) screen.findViewById(R.id.userId)).setText(id);
		((EditText) screen.findViewById(R.id.userPassword)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
		return screen;
	}

	@Test
	public void aWrongPasswordAnEmptyFieldAndNoNetworkEachKeepTheLoginScreen() throws Exception {
		addUser("u1", "小明", "123456", "001");
		login screen = tryLogin("u1", "654321");
		waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The password is a single space, which the screen treats as empty. The toast is checked
		// without waiting, because this check stops the attempt before any request.
		tryLogin("u1", " ");
		assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());

		System.setProperty("meetyou.server", "http://127.0.0.1:1/MYService/jaxrs");
		try {
			tryLogin("u1", "123456");
			waitUntil(() -> screen.getString(R.string.warning_internet).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("meetyou.server", server.url());
		}
		// After all three attempts the first login screen is still open and no activity has been
		// started.
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theTabsSwitchPagesAndTheCurrentOneIsDisabled() throws Exception {
		addUser("u1", "小明", "123456", "001");
		MainActivity main = login("u1", "123456");
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_ll);
		// The pages expected, in the order the image tabs appear in the bar.
		Class<?>[] pages = { SpaceFragment.class, ChatFragment.class, CmntFragment.class, MyinfoFragment.class };
		int tab = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View child = tabs.getChildAt(i);
			// Only children whose class is exactly ImageView count as tabs. Any other child
			// neither clicks nor advances the page index.
			if (child.getClass() != android.widget.ImageView.class) {
				continue;
			}
			child.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The tab just selected is expected to be disabled while its page is shown.
			assertFalse(child.isEnabled());
			Class<?> page = pages[tab++];
			assertTrue(page.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.context)));
		}
		// Exactly four tabs must have been found and checked.
		assertEquals(4, tab);
	}

	@Test
	public void logoutTakesTwoTapsAndReturnsToLogin() throws Exception {
		addUser("u1", "小明", "123456", "001");
		MainActivity main = login("u1", "123456");
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_ll);
		// The bar's last child must open the page that holds tv_exit.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.tv_exit).performClick();
		assertEquals("请再按一次退出当前登陆", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second tap finishes the main screen and stops the chat service. next then expects
		// the login screen.
		main.findViewById(R.id.tv_exit).performClick();
		assertTrue(main.isFinishing());
		assertEquals(ChatService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		next(login.class);
	}

	@Test
	public void backWarnsFirstAndTheExitMenuQuits() throws Exception {
		addUser("u1", "小明", "123456", "001");
		MainActivity main = login("u1", "123456");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// the second press within 2 s ends the process (System.exit), which a test cannot take
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		// Once the 2 s window has passed, quitting goes through the exit menu item, which finishes
		// the screen and stops the chat service.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
		assertTrue(main.isFinishing());
		assertEquals(ChatService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Sends a move and then an up event to the popup's root view. Both use one timestamp, x 10,
	 * and the vertical middle of zone in screen coordinates.
	 */
	private void dragTo(PopupWindow popup, View zone) {
		int[] at = new int[2];
		zone.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			popup.getContentView().getRootView().dispatchTouchEvent(
					MotionEvent.obtain(now, now, action, 10, at[1] + zone.getHeight() / 2, 0));
		}
	}

	@Test
	public void thePublishMenuOpensTrailOrActivityByWhereTheFingerLifts() throws Exception {
		addUser("u1", "小明", "123456", "001");
		MainActivity main = login("u1", "123456");
		View create = main.findViewById(R.id.bt_creat);
		long now = SystemClock.uptimeMillis();
		// A down event on the create button must open the popup. The later move and up events are
		// sent to the popup's root, not to the button.
		create.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		// The screen opened depends on the zone where the up event lands: ry_act opens activity
		// creation, ry_taril opens trail creation.
		dragTo(popup, popup.getContentView().findViewById(R.id.ry_act));
		assertEquals(CreateActActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		dragTo(popup, popup.getContentView().findViewById(R.id.ry_taril));
		assertEquals(TrailAddActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
