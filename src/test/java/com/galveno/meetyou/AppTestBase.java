package com.galveno.meetyou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.login.login;
import com.galveno.meetyou.tools.CipherUtil;
import com.galveno.meetyou.tools.ToArgsString;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.Server;

/**
 * Tests run the app against the server replacement (stubs/server) on a freshly loaded MY_MeetYou.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Server.start(0);
		System.setProperty("meetyou.server", server.url());
		System.setProperty("meetyou.place", server.placeUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private Set<Thread> threadsBefore;

	@Before
	public void freshDatabase() throws Exception {
		Server.loadSchema();
		threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
	}

	/**
	 * Lets the app's worker threads that the test started end (five seconds at most), so that none of them
	 * writes to the next test's user or posts to its screens; a test calls it to let workers finish before
	 * their messages run.
	 */
	@After
	public void letWorkersEnd() throws Exception {
		for (int i = 0; i < 250 && Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> !threadsBefore.contains(t.getKey())
				&& Arrays.toString(t.getValue()).contains("com.galveno.meetyou.")); i++) {
			Thread.sleep(20);
		}
	}

	/** Adds an account as the README does: through the server's own command 10015. */
	protected static void addUser(String id, String nickname, String password, String proId) throws Exception {
		new DataClass().ExecuteNonQuery(new Object[] { 10015, ToArgsString.toString(id, nickname, "王" + nickname, "001", "2000/3/5",
				"2016001", CipherUtil.generatePassword(password), "2016级", "计算机学院", "13800000000", "10001",
				id + "@example.com", proId) });
	}

	/** Runs seed SQL on MY_MeetYou, the values as parameters. */
	protected static void sql(String statement, Object... args) throws Exception {
		try (Connection c = Server.connect("MY_MeetYou"); PreparedStatement ps = c.prepareStatement(statement)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.execute();
		}
	}

	/** Lets the main looper run, while worker threads talk to the server, until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** A side x side picture, as a photo column holds it. */
	protected static byte[] png(int side) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** Brings the list to its top, where a pull starts, pulls it down past its header and lets go: a refresh. */
	protected static void pullDown(ListView list) throws Exception {
		waitUntil(() -> { list.scrollListBy(-5000); return list.getFirstVisiblePosition() == 0; });
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	/** Gives the device a last known fix, which the location stand-in hands on to the app. */
	protected static void lastKnownFix(String provider, double latitude, double longitude) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(provider, fix);
	}

	/** Waits for the screen that the app starts next and opens it, as Android would. */
	protected static <T extends Activity> T next(Class<T> screen) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	/** Logs in on the login screen, as a user does, and opens the main screen it starts. */
	protected static MainActivity login(String id, String password) throws Exception {
		login screen = Robolectric.buildActivity(login.class).setup().get();
		((EditText) screen.findViewById(R.id.userId)).setText(id);
		((EditText) screen.findViewById(R.id.userPassword)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
		return next(MainActivity.class);
	}
}
