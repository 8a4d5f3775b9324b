/*
 * Follows u2 from the More screen into ActSelActivity, which lists the activities u2 may pick, and
 * then into the member map (ShowRoadActivity) or the navigation hand-off (RouteGuide). The set-up
 * seeds three users, two activities by u1 and u2's applications to them, empties ActManage's
 * activity list and sets a last known GPS fix at 24.6, 118.08. pickActivity asserts that exactly
 * one activity is listed and clicks it. The map tests then read the overlays, camera target and
 * own location recorded on the BaiduMap.
 */
package com.galveno.meetyou.me.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.UiHelper;
import com.galveno.meetyou.me.more.MoreActivity;
import com.galveno.meetyou.tools.ActManage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class ActSelActivityTest extends AppTestBase {

	@Before
	public void aRunningActivity() throws Exception {
		addUser("u1", "小明", "secret1", "001");
		addUser("u2", "小红", "secret2", "001");
		addUser("t1", "老师", "secret3", "002");
		// both running with a teacher, published by u1; u2 is approved for 1 only, so only 1 is listed to u2
		sql("INSERT INTO MY_Act (act_title,act_publisher,act_location,act_cus,act_actSta) VALUES "
				+ "('夜跑','u1','田径场','t1','004'),('爬山','u1','后山','t1','004')");
		sql("INSERT INTO MY_ActApp (actApp_act_id,actApp_user_id,actApp_result) VALUES (1,'u2','通过'),(2,'u2','审核中')");
		// The list held by ActManage.getManage() is emptied before each test.
		ActManage.getManage().clearActList();
		// This fix is the device's own position: the map's own location and, with no member
		// positions, the camera centre both come from it.
		lastKnownFix(LocationManager.GPS_PROVIDER, 24.6, 118.08);
	}

	/** login → me tab → 更多 → the row → the running activity, as u2 does. */
	private void pickActivity(String row) throws Exception {
		MainActivity main = login("u2", "secret2");
		((LinearLayout) main.findViewById(R.id.main_ll)).getChildAt(4).performClick();	// the 4th ImageView, past 发布
		// The tab's views appear only after the click is processed, so tv_control is polled for
		// instead of looked up at once.
		waitUntil(() -> main.findViewById(R.id.tv_control) != null);
		main.findViewById(R.id.tv_control).performClick();
		UiHelper.clickText(next(MoreActivity.class), row);
		ListView list = (ListView) next(ActSelActivity.class).findViewById(R.id.alv_act);
		waitUntil(() -> list.getCount() > 0);
		assertEquals(1, list.getCount());
		// performItemClick needs a row view, so the adapter builds the one for position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	private BaiduMap openMap() throws Exception {
		pickActivity("成员位置");
		return ((MapView) next(ShowRoadActivity.class).findViewById(R.id.bmv_map)).getMap();
	}

	@Test
	public void theMembersLastPositionsAndMineShowOnTheMap() throws Exception {
		// u1 has two rows for activity 1 (the second with the greater id) and one for activity 2,
		// and u2 has one for activity 1; only activity 1 counts and only each member's last row,
		// so 2 markers and 2 names make the 4 overlays.
		sql("INSERT INTO MY_Gps (gps_id,gps_user,gps_act,gps_latitude,gps_longitude) VALUES "
				+ "('u11700000000000','u1',1,24.61,118.09),('u11700000300000','u1',1,24.62,118.10),"
				+ "('u21700000300001','u2',1,24.63,118.11),('u11700000300002','u1',2,30.0,120.0)");
		BaiduMap map = openMap();
		waitUntil(() -> map.overlays.size() == 4 && map.myLocationData != null);

		// one marker and one name per member, each at the member's last position; the camera on the first
		assertEquals("王小红", ((TextOptions) map.overlays.get(1)).text);
		// u2's overlays come first (indices 0 and 1), then u1's (2 and 3); 118.10 is u1's second
		// row, not the first (118.09) or activity 2's (120.0).
		assertEquals(24.63, ((MarkerOptions) map.overlays.get(0)).position.latitude, 1e-9);
		assertEquals("王小明", ((TextOptions) map.overlays.get(3)).text);
		assertEquals(118.10, ((TextOptions) map.overlays.get(3)).position.longitude, 1e-9);
		assertEquals(24.63, map.mapStatus.target.latitude, 1e-9);
		// The own location is the 24.6 fix from the set-up, not any stored row.
		assertEquals(24.6, map.myLocationData.latitude, 1e-9);
	}

	@Test
	public void withNoPositionsTheMapCentresOnMe() throws Exception {
		BaiduMap map = openMap();
		// the fix after the empty answer (they come every 5 s) moves the camera
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return map.mapStatus != null;
		});

		// No overlays at all, and the camera sits on the fix's longitude, 118.08.
		assertEquals(0, map.overlays.size());
		assertEquals(118.08, map.mapStatus.target.longitude, 1e-9);
	}

	@Test
	public void navigationHandsTheActivitysPlaceToTheMapApp() throws Exception {
		pickActivity("活动导航");
		next(RouteGuide.class);
		Intent[] view = new Intent[1];
		// RouteGuide starts the outside view intent itself, so the started-activity queue is
		// polled until it appears.
		waitUntil(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// The URI carries 0,0 and the activity's act_location, 田径场, as the query; it is decoded
		// first so the place name compares as plain text.
		assertEquals("geo:0,0?q=田径场", Uri.decode(view[0].getData().toString()));
	}

	@Test
	public void openedWithoutAnActivityTheMapClosesAndNothingFails() throws Exception {
		Throwable[] failed = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread, including work the screen starts in the background,
		// are kept in failed instead of ending the run; the old handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed[0] = e);
		try {
			// An empty intent gives the map no activity, and the screen must already be finishing
			// after setup.
			ActivityController<ShowRoadActivity> map = Robolectric.buildActivity(ShowRoadActivity.class, new Intent()).setup();
			assertTrue(map.get().isFinishing());
			// The pause gives background work started during setup time to fail before destroy and
			// the null check.
			Thread.sleep(1000);
			map.destroy();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(failed[0]);
	}
}
