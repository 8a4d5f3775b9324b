/*
 * Checks posting a trail, starting either from the publish menu's press-and-drag or from the trail
 * list. The tests fill in location, activity, visibility, photo and text, then check what is
 * stored in MY_Trail. Location comes from a last known fix set by lastKnownFix, and the OneAddress
 * shadow answers every geocoder lookup with one fixed address, so the location text is
 * predictable. Choice dialogs are answered through pick, and the photo flow by handing results to
 * the activities the form starts for a result.
 */
package com.galveno.meetyou.me.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.TrailEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.Server;

@Config(shadows = TrailAddActivityTest.OneAddress.class)
public class TrailAddActivityTest extends AppTestBase {

	/** The address a geocoder gives for any place. */
	@Implements(Geocoder.class)
	public static class OneAddress {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "福建省厦门市思明区");
			return Collections.singletonList(address);
		}
	}

	static void press(View v, int action, float y) {
		// Every touch lands at x = 100; only the action and the y value change between calls.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
	}

	static void pick(int item) {
		// Clicks the item at the given index in the most recent alert dialog, which is how the
		// form's choice lists are answered.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void postATrailWithPhotoFromThePublishMenu() throws Exception {
		lastKnownFix(LocationManager.NETWORK_PROVIDER, 24.44, 118.09);
		MainActivity main = MyTrailActivityTest.meTab();
		// A second activity for u1, with id 2. The form first shows it, and the test then picks id
		// 1 instead.
		sql("INSERT INTO MY_Act (act_title, act_type, act_publisher, act_content, act_actSta) VALUES ('看电影', 3, 'u1', '新片', '005')");

		// press 发布, drag onto the trail zone at the top and let go
		press(main.findViewById(R.id.bt_creat), MotionEvent.ACTION_DOWN, 10);
		// The menu opens on the ACTION_DOWN. Once its trail zone has a height, a press low on the
		// menu that is released near its top opens the trail form.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitUntil(() -> menu.getContentView().findViewById(R.id.ry_taril).getHeight() > 0);
		press(menu.getContentView().getRootView(), MotionEvent.ACTION_DOWN, 400);
		press(menu.getContentView().getRootView(), MotionEvent.ACTION_UP, 20);
		TrailAddActivity add = next(TrailAddActivity.class);

		TextView loc = add.findViewById(R.id.tv_loc);
		TextView act = add.findViewById(R.id.tv_act);
		waitUntil(() -> "福建省厦门市思明区".equals(loc.getText().toString()) && "看电影".equals(act.getText().toString()));
		act.performClick();
		pick(1); // 爬山
		add.findViewById(R.id.tv_vis).performClick();
		pick(1); // 活动成员可见
		add.findViewById(R.id.iv_pic).performClick();
		pick(0); // 选择本地图片
		// Choosing a local image starts two activities for a result, one after the other. The
		// first returns a content URI; the second returns a 32 x 24 bitmap in the data extra, and
		// that bitmap is the photo that gets posted.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		((EditText) add.findViewById(R.id.et_content)).setText("山顶的风");
		add.findViewById(R.id.tv_send).performClick();
		waitUntil(() -> add.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		try (Connection c = Server.connect("MY_MeetYou"); ResultSet rs = c.createStatement().executeQuery(
				"SELECT trail_act_id, trail_visSta_id, trail_location, trail_content, trail_photo FROM MY_Trail")) {
			// Picking item 1 in the activity dialog stored id 1, and item 1 in the visibility
			// dialog stored code 002. The photo column decodes to the 32-pixel-wide bitmap.
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals("002", rs.getString(2));
			assertEquals("福建省厦门市思明区", rs.getString(3));
			assertEquals("山顶的风", rs.getString(4));
			byte[] png = rs.getBytes(5);
			assertEquals(32, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		}

		// it shows in my trails
		main.findViewById(R.id.tv_trail).performClick();
		ListView list = next(MyTrailActivity.class).findViewById(R.id.alv_trail);
		// One trail, so the list holds it plus the two extra rows.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("山顶的风", ((TrailEntity) list.getItemAtPosition(1)).getContent());
	}

	@Test
	public void blankTextAndServerFailureKeepTheScreenAndAGpsFixFillsNoAddress() throws Exception {
		// Only a GPS fix, at 0, 0. The test expects the location field to stay empty, even though
		// the shadow geocoder would answer any coordinates.
		lastKnownFix(LocationManager.GPS_PROVIDER, 0, 0);
		MainActivity main = MyTrailActivityTest.meTab();
		main.findViewById(R.id.tv_trail).performClick();
		next(MyTrailActivity.class).findViewById(R.id.iv_addTrail).performClick();
		TrailAddActivity add = next(TrailAddActivity.class);
		waitUntil(() -> "爬山".equals(((TextView) add.findViewById(R.id.tv_act)).getText().toString()));

		// Sending with empty text is rejected at once with a toast, with no wait on the server.
		add.findViewById(R.id.tv_send).performClick();
		assertEquals("还是说点东西吧", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_content)).setText("风");
		// With the table gone the insert fails: the form stays open and shows the connection
		// failure toast.
		sql("DROP TABLE MY_Trail");
		add.findViewById(R.id.tv_send).performClick();
		waitUntil(() -> "服务器连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals("", ((TextView) add.findViewById(R.id.tv_loc)).getText().toString());
	}
}
