/*
 * Checks the GPS reporting of ChatService. In each round the service sends the user's last known
 * position to each activity the user publishes or is approved for, and the tests read it back per
 * activity id through MyMethod.getGps. start() shortens gps_delay so that rounds come every 200
 * ms, and stop destroys the service after each test. The cases cover picking activities for the
 * logged-in user, waiting while there are none, and removing the location listener when the
 * service ends.
 */
package com.galveno.meetyou.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.entity.GpsEntity;
import com.galveno.meetyou.me.MyInfo;
import com.galveno.meetyou.tools.ActManage;
import com.galveno.meetyou.tools.MyMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class ChatServiceGpsTest extends AppTestBase {
	/**
	 * Controller of the service under test; start sets it and stop destroys it.
	 */
	private ServiceController<ChatService> service;

	@Before
	public void usersAndMyFix() throws Exception {
		addUser("u1", "小明", "secret1", "001");
		addUser("u2", "小红", "secret2", "001");
		addUser("t1", "老师", "secret3", "002");
		// Every test reports this fix unless it replaces it.
		lastKnownFix(LocationManager.GPS_PROVIDER, 24.6, 118.08);
	}

	/** Starts the service as the app does, its 5-minute GPS timer shortened. */
	private ChatService start(Intent intent) {
		service = Robolectric.buildService(ChatService.class, intent).create();
		// Set after create and before startCommand, so the shortened delay is in place when the
		// start command runs.
		service.get().gps_delay = 200;
		return service.startCommand(0, 1).get();
	}

	@After
	public void stop() {
		service.destroy();
	}

	@Test
	public void myPositionGoesToEachOfMySupervisedRunningActivities() throws Exception {
		// 1 u1 publishes, 2 u1 is approved for, 3 is u2's alone
		sql("INSERT INTO MY_Act (act_title,act_publisher,act_cus,act_actSta) VALUES "
				+ "('夜跑','u1','t1','004'),('爬山','u2','t1','004'),('看书','u2','t1','004')");
		sql("INSERT INTO MY_ActApp (actApp_act_id,actApp_user_id,actApp_result) VALUES (2,'u1','通过')");
		// the last user's list is still cached
		MyInfo.me.setId("u2");
		ActManage.getManage().clearActList();
		// With u2's list cached first, the service has to load u1's own activities instead of
		// reusing the cached list.
		ActManage.getManage().getActing();

		login("u1", "secret1");
		// Logging in starts the service; start() runs it with that same started intent.
		start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		waitUntil(() -> MyMethod.getGps(1).size() == 1 && MyMethod.getGps(2).size() == 1);

		GpsEntity mine = MyMethod.getGps(2).get(0);
		assertEquals("u1", mine.getUser().getId());
		assertEquals(24.6, mine.getLatitude(), 1e-9);
		assertEquals(118.08, mine.getLongitude(), 1e-9);
		// u1 is neither the publisher of activity 3 nor an approved applicant, so no position goes
		// there.
		assertEquals(0, MyMethod.getGps(3).size());
	}

	@Test
	public void withoutSuchAnActivityTheServiceStaysAndReportsOnceOneRuns() throws Exception {
		MyInfo.me.setId("u1");
		ChatService chat = start(new Intent(RuntimeEnvironment.getApplication(), ChatService.class));
		Thread.sleep(500);	// two rounds find nothing
		sql("INSERT INTO MY_Act (act_title,act_publisher,act_cus,act_actSta) VALUES ('夜跑','u1','t1','004')");
		// Once an activity exists, the next round reports to it, and the service has not stopped
		// itself during the rounds that found nothing.
		waitUntil(() -> MyMethod.getGps(1).size() == 1);

		assertFalse(shadowOf(chat).isStoppedBySelf());

		// it ends and another starts: the next rounds report to the new one
		sql("UPDATE MY_Act SET act_actSta='005' WHERE act_id=1");
		sql("INSERT INTO MY_Act (act_title,act_publisher,act_cus,act_actSta) VALUES ('爬山','u1','t1','004')");
		waitUntil(() -> MyMethod.getGps(2).size() >= 1);
	}

	@Test
	public void aServiceStoppedWhileWaitingForAFixStopsLocating() throws Exception {
		sql("INSERT INTO MY_Act (act_title,act_publisher,act_cus,act_actSta) VALUES ('夜跑','u1','t1','004')");
		MyInfo.me.setId("u1");
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With no fix available, the service has to ask for location updates, and doing so
		// registers a listener.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);	// no fix yet
		start(new Intent(RuntimeEnvironment.getApplication(), ChatService.class));
		waitUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());

		// Destroying the service while that request is open must unregister the listener.
		service.destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}
}
