/*
 * Tests publishing from the create form, end to end against the test server. The helpers act on
 * each control as a user would: drag to the popup, tap a category, set DateTimePickerDialog's
 * wheels, tap list items, fill the headcount dialog, and search for a place. publish() waits until
 * the form finishes with the success toast. Screens the form starts for a result are opened with
 * next(), and their result is handed back by hand with receiveResult. query() reads back what the
 * server stored in MY_MeetYou, and the assertions are made on that.
 */
package com.galveno.meetyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import com.galveno.meetyou.entity.PoiInfo;
import com.galveno.meetyou.widget.DateTimePickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;

import stubserver.Server;

public class CreateActActivityTest extends AppTestBase {

	static CreateActActivity openCreate() throws Exception {
		addUser("u1", "小明", "123456", "001");
		return openCreate(login("u1", "123456"));
	}

	/** Drags from the main screen's publish button onto the popup's activity zone. */
	static CreateActActivity openCreate(MainActivity main) throws Exception {
		long now = SystemClock.uptimeMillis();
		// A DOWN on the publish button alone opens the popup. The touch is then released over the
		// activity zone, as at the end of a drag.
		main.findViewById(R.id.bt_creat).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View zone = popup.getContentView().findViewById(R.id.ry_act);
		int[] at = new int[2];
		// Takes the zone's screen position so the touch can be aimed at its vertical middle.
		zone.getLocationOnScreen(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			popup.getContentView().getRootView().dispatchTouchEvent(
					MotionEvent.obtain(now, now, action, 10, at[1] + zone.getHeight() / 2, 0));
		}
		return next(CreateActActivity.class);
	}

	/**
	 * The tap goes to the caption's parent, the view with the click behaviour, not to the text
	 * view itself.
	 */
	static void category(CreateActActivity create, String caption) {
		((View) UiHelper.findText(create.getWindow().getDecorView(), caption).getParent()).performClick();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a time row and sets the picker to that day (0 today), hour and minute. */
	static void pickTime(CreateActActivity create, int row, int day, int hour, int minute) {
		create.findViewById(row).performClick();
		// The newest dialog is the picker the tap just opened. day is an index into its day wheel,
		// so 0 is the day the picker started from.
		DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.np_date)).setValue(day);
		((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(hour);
		((NumberPicker) picker.findViewById(R.id.np_minute)).setValue(minute);
		ok(picker);
	}

	static void pickItem(CreateActActivity create, int row, int item) {
		create.findViewById(row).performClick();
		// item is the index in the list dialog; in the first test, 1 gives 限男生 for the object row
		// and AA for the fee row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static void setNum(CreateActActivity create, String min, String max) {
		create.findViewById(R.id.act_create_num).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.act_create_num_min)).setText(min);
		((EditText) dialog.findViewById(R.id.act_create_num_max)).setText(max);
		ok(dialog);
	}

	/** Opens the place search from the form, at a fix near the places shipped, and taps the named place (null: the nearest). */
	static PoiListActivity pickPlace(CreateActActivity create, String search, String place) throws Exception {
		// The fix is set before the location row is tapped, so the place screen opens near the
		// shipped places.
		lastKnownFix(LocationManager.GPS_PROVIDER, 30.5300, 114.3600);
		create.findViewById(R.id.act_create_location).performClick();
		PoiListActivity poi = next(PoiListActivity.class);
		ListView list = (ListView) poi.findViewById(R.id.lv_poi);
		// Rows from the opening search come first. A typed search replaces them, and the poll
		// below waits until the wanted name appears.
		waitUntil(() -> SpaceFragmentTest.rows(list) > 0);
		if (search != null) {
			type(poi, R.id.et_search, search);
			poi.findViewById(R.id.btn_search).performClick();
		}
		waitUntil(() -> {
			for (int i = 1; i <= SpaceFragmentTest.rows(list); i++) {
				// A null place takes row 1, the nearest one, since the first row in the search
				// test lies 101 m away.
				if (place == null || place.equals(((PoiInfo) list.getItemAtPosition(i)).getName())) {
					list.performItemClick(null, i, 0);
					return true;
				}
			}
			return false;
		});
		assertTrue(poi.isFinishing());
		// Hands poi's result code and intent to the form, as Android would when a screen started
		// for a result returns.
		shadowOf(create).receiveResult(poi.getIntent(), shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
		return poi;
	}

	/** Fills every field the shown form has: tomorrow 10:00 to 12:00, no headcount limit. */
	static void fill(CreateActActivity create, String title) throws Exception {
		type(create, R.id.create_act_actTitle, title);
		// Location and end time are filled only where the form shows them, so fill() works for
		// every category's layout.
		if (create.findViewById(R.id.act_create_location) != null) {
			pickPlace(create, null, null);
		}
		pickTime(create, R.id.act_create_actStartTime, 1, 10, 0);
		if (create.findViewById(R.id.act_create_actEndTime) != null) {
			pickTime(create, R.id.act_create_actEndTime, 1, 12, 0);
		}
		create.findViewById(R.id.act_create_num).performClick();
		// Clicks the dialog's no-limit button directly; no OK press follows.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.act_create_num_null).performClick();
		type(create, R.id.create_act_actContent, "一起来");
	}

	static void publish(CreateActActivity create) throws Exception {
		create.findViewById(R.id.create_act_btnPublic).performClick();
		waitUntil(create::isFinishing);
		assertEquals("活动创建成功，系统会尽快为您审核", ShadowToast.getTextOfLatestToast());
	}

	static String query(String sql) throws Exception {
		StringBuilder out = new StringBuilder();
		try (Connection c = Server.connect("MY_MeetYou"); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// Puts commas between columns and semicolons between rows. For example, two
					// one-column rows 活动 and 学习 give "活动;学习".
					out.append(i > 1 ? "," : out.length() > 0 ? ";" : "").append(rs.getString(i));
				}
			}
		}
		return out.toString();
	}

	@Test
	public void anActivityIsPublishedFromThePopupWithItsFieldsAndTheDefaultDivision() throws Exception {
		CreateActActivity create = openCreate();
		category(create, "娱乐");
		type(create, R.id.create_act_actTitle, "湖边烧烤");
		pickPlace(create, null, "第一食堂");
		pickTime(create, R.id.act_create_actStartTime, 1, 10, 0);
		pickTime(create, R.id.act_create_actEndTime, 1, 12, 30);
		pickItem(create, R.id.act_create_object, 1);
		setNum(create, "2", "6");
		assertEquals("6人", ActInfoActivityTest.text(create, R.id.act_create_lab_num));
		pickItem(create, R.id.act_create_fee, 1);
		type(create, R.id.create_act_actContent, "自带零食");
		publish(create);

		// The start is cut to its time and the end to its last five characters, so the check does
		// not depend on today's date. The null is act_cus, because no teacher was picked.
		assertEquals("1,湖边烧烤,娱乐,u1,限男生,第一食堂,AA,10:00:00,12:30,2,6,自带零食,null,001", query("SELECT act_id,act_title,"
				+ "label_name,act_publisher,act_object,act_location,act_fee,TIME(act_startTime),RIGHT(act_endTime,5),"
				+ "act_minNum,act_maxNum,act_content,act_cus,act_actSta FROM MY_Act JOIN MY_Label ON label_id=act_type"));
		// One default division, numbered 1001, whose third column matches the maximum headcount of
		// 6 set above.
		assertEquals("1001," + create.getString(R.string.default_workDiv) + ",6,1", query("SELECT * FROM MY_WorkDiv"));
	}

	@Test
	public void eachCategoryFormPublishesUnderItsCaptionAsALabel() throws Exception {
		addUser("u1", "小明", "123456", "001");
		MainActivity main = login("u1", "123456");
		for (String caption : new String[] { "活动", "学习", "回家", "娱乐", "其他" }) {
			// Each pass reopens the form from the same main screen; rows are read back in act_id
			// order, which matches the loop's order.
			CreateActActivity create = openCreate(main);
			category(create, caption);
			fill(create, caption + "局");
			publish(create);
		}
		assertEquals("活动;学习;回家;娱乐;其他",
				query("SELECT label_name FROM MY_Act JOIN MY_Label ON label_id=act_type ORDER BY act_id"));
	}

	@Test
	public void publishChecksTheFieldsInOrder() throws Exception {
		CreateActActivity create = openCreate();
		category(create, "其他");
		// Each click must give the next refusal, and the switch then fixes only that field, so the
		// order of the checks is what gets tested.
		String[] refusals = { "未填写活动主题", "未填写活动地点", "未填写开始时间", "未填写结束时间", "未设置人数", "未填写活动详情",
				"活动时间不能早于当前时间", "活动结束时间不能早于当前时间" };
		for (int step = 0; step < refusals.length; step++) {
			create.findViewById(R.id.create_act_btnPublic).performClick();
			assertEquals(refusals[step], ShadowToast.getTextOfLatestToast());
			switch (step) {
			case 0: type(create, R.id.create_act_actTitle, "散步"); break;
			case 1: pickPlace(create, null, "图书馆"); break;
			// Day 0 at 00:00 is today's midnight, which has already passed. The past-time refusals
			// appear only at steps 6 and 7, after every blank field has been checked.
			case 2: pickTime(create, R.id.act_create_actStartTime, 0, 0, 0); break;
			case 3: pickTime(create, R.id.act_create_actEndTime, 0, 0, 0); break;
			case 4: setNum(create, "", ""); break;
			case 5: type(create, R.id.create_act_actContent, "走走"); break;
			// Only the start is moved to tomorrow, so step 7 refuses the end, which is still
			// today's midnight. The loop ends there, so nothing is stored.
			case 6: pickTime(create, R.id.act_create_actStartTime, 1, 0, 0); break;
			}
		}
		assertEquals("", query("SELECT * FROM MY_Act"));
	}

	@Test
	public void workDivisionsSetOnTheirScreenArePublishedBeforeTheDefault() throws Exception {
		CreateActActivity create = openCreate();
		create.findViewById(R.id.create_act_isSettingPost).performClick();
		WorkDivSetActivity divs = next(WorkDivSetActivity.class);
		UiHelper.clickText(divs, "添加分工");
		ViewGroup row = (ViewGroup) ((TableLayout) divs.findViewById(R.id.work_div_setting_tabWork)).getChildAt(1);
		((EditText) row.getChildAt(0)).setText("摄影");
		((EditText) row.getChildAt(1)).setText("2");
		divs.findViewById(R.id.work_div_setting_submit).performClick();
		shadowOf(create).receiveResult(divs.getIntent(), shadowOf(divs).getResultCode(), shadowOf(divs).getResultIntent());
		fill(create, "摄影展");
		publish(create);
		// The division set on its screen is stored before the default one. With no headcount
		// limit, the default's third column is 100.
		assertEquals("1001,摄影,2,1;1002," + create.getString(R.string.default_workDiv) + ",100,1",
				query("SELECT * FROM MY_WorkDiv ORDER BY workDiv_id"));
	}

	@Test
	public void aTeacherPickedFromTheTeachersSupervisesTheActivity() throws Exception {
		addUser("t1", "李老师", "123456", "002");
		CreateActActivity create = openCreate(); // u1, a student, is no teacher
		create.findViewById(R.id.create_act_openGPS).performClick();
		SelectTeacherActivity select = next(SelectTeacherActivity.class);
		ListView teachers = (ListView) select.findViewById(R.id.lv_teacher);
		waitUntil(() -> teachers.getAdapter() != null);
		// Only t1, added with proId 002, is listed; u1 was added with 001.
		assertEquals(1, teachers.getAdapter().getCount());
		// The full name is shown, which addUser builds as 王 plus the nickname.
		assertEquals("王李老师", teachers.getItemAtPosition(0).toString());
		teachers.performItemClick(null, 0, 0);
		shadowOf(create).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		fill(create, "夜跑");
		publish(create);
		assertEquals("夜跑,t1", query("SELECT act_title,act_cus FROM MY_Act"));
	}

	@Test
	public void thePlaceSearchListsNearbyPlacesOfTheCategoryAndHandsThePickedOneBack() throws Exception {
		CreateActActivity create = openCreate();
		category(create, "学习");
		PoiListActivity poi = pickPlace(create, "书店", "校园书店");
		ListView list = (ListView) poi.findViewById(R.id.lv_poi);
		View first = SpaceFragmentTest.row(list, 1);
		// The search for 书店 leaves four rows, headed by 图书馆 at 101m, while the picked 校园书店 appears
		// on the form.
		assertEquals(4, SpaceFragmentTest.rows(list));
		assertEquals("图书馆", SpaceFragmentTest.text(first, R.id.poi_item_title));
		assertEquals("图书馆武汉市洪山区学府路1号校内", SpaceFragmentTest.text(first, R.id.poi_item_tag));
		assertEquals("101m", SpaceFragmentTest.text(first, R.id.poi_item_distance));
		assertEquals("校园书店", ActInfoActivityTest.text(create, R.id.act_create_lab_location));
	}

	@Test
	public void aFailedPublishCanBeRetriedWithoutDoublingTheDefaultDivision() throws Exception {
		CreateActActivity create = openCreate();
		fill(create, "郊游");
		// Nothing serves port 1 on the local host here, so this publish fails. The finally block
		// restores the server URL for the retry.
		System.setProperty("meetyou.server", "http://127.0.0.1:1/MYService/jaxrs");
		try {
			create.findViewById(R.id.create_act_btnPublic).performClick();
			waitUntil(() -> "活动创建失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("meetyou.server", server.url());
		}
		publish(create);
		// A single row shows that the failed publish left no default division for the retry to add
		// a second time.
		assertEquals("1", query("SELECT COUNT(*) FROM MY_WorkDiv"));
	}
}
