/*
 * Covers the safety menu of the me tab: the permission screen's back entry, the block list's load,
 * edit and save, and the password change with its input checks. Each test resets MyInfo.me and
 * adds u1 with password 123456, and safety() logs in and opens MySafeProActivity. blocked() reads
 * u1's stored block targets from MY_BloMg, so a save is judged by what the database holds, not by
 * what the screen shows.
 */
package com.galveno.meetyou.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.UiHelper;
import com.galveno.meetyou.entity.UserEntity;
import com.galveno.meetyou.login.login;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import stubserver.Server;

/** The safety menu of the me tab and the screens it opens. */
public class MySafeProActivityTest extends AppTestBase {

	@Before
	public void freshUser() throws Exception {
		MyInfo.me = new UserEntity();
		addUser("u1", "小明", "123456", "001");
	}

	/**
	 * Same path as in the More tests, but through tv_safePro on the tab at index 4 of main_ll.
	 */
	static MySafeProActivity safety() throws Exception {
		MainActivity main = login("u1", "123456");
		((ViewGroup) main.findViewById(R.id.main_ll)).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.tv_safePro).performClick();
		return next(MySafeProActivity.class);
	}

	/**
	 * Only rows in which u1 is the blocker count, sorted by the blocked id so the result compares
	 * equal to an alphabetical List.of; rows that block u1 are left out.
	 */
	static List<String> blocked() throws Exception {
		List<String> ids = new ArrayList<String>();
		try (Connection c = Server.connect("MY_MeetYou"); ResultSet rs = c.createStatement()
				.executeQuery("SELECT bloMg_userBlocked FROM MY_BloMg WHERE bloMg_user='u1' ORDER BY 1")) {
			while (rs.next())
				ids.add(rs.getString(1));
		}
		return ids;
	}

	/**
	 * Fills the old, new and repeated password fields in that order, then submits; the caller
	 * reads the toast that follows.
	 */
	static void change(MyPwdChangeActivity screen, String old, String now, String again) {
		((EditText) screen.findViewById(R.id.change_pwd_old)).setText(old);
		((EditText) screen.findViewById(R.id.change_pwd_new)).setText(now);
		((EditText) screen.findViewById(R.id.change_pwd_again)).setText(again);
		screen.findViewById(R.id.change_pwd_submit).performClick();
	}

	@Test
	public void permissionSettingsOpenAndGoBack() throws Exception {
		safety().findViewById(R.id.my_safe_powerSetting).performClick();
		MyPowerActivity power = next(MyPowerActivity.class);
		UiHelper.clickText(power, "返回");
		assertTrue(power.isFinishing());
	}

	@Test
	public void blockListIsReadEditedAndSavedEntryByEntry() throws Exception {
		// Rows are (row id, blocker, blocked); u9u1 blocks u1 and must not appear, so the table
		// holds a leading row plus u1's two entries, 3 children.
		sql("INSERT INTO MY_BloMg VALUES ('u1u2','u1','u2'), ('u1u3','u1','u3'), ('u9u1','u9','u1')");
		safety().findViewById(R.id.my_safe_myBlock).performClick();
		MyBlockActivity block = next(MyBlockActivity.class);
		TableLayout table = (TableLayout) block.findViewById(R.id.my_block_setting_tabWork);
		waitUntil(() -> table.getChildCount() == 3);
		((ViewGroup) table.getChildAt(1)).getChildAt(1).performClick();
		UiHelper.clickText(block, "添加屏蔽");
		((EditText) ((ViewGroup) table.getChildAt(2)).getChildAt(0)).setText("u4");
		block.findViewById(R.id.my_block_setting_submit).performClick();
		waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("u3", "u4"), blocked());
	}

	@Test
	public void aBlockListThatFailsToSaveLeavesTheStoredOne() throws Exception {
		sql("INSERT INTO MY_BloMg VALUES ('u1u2','u1','u2'), ('u1u3','u1','u3')");
		safety().findViewById(R.id.my_safe_myBlock).performClick();
		MyBlockActivity block = next(MyBlockActivity.class);
		TableLayout table = (TableLayout) block.findViewById(R.id.my_block_setting_tabWork);
		waitUntil(() -> table.getChildCount() == 3);
		// u4 twice: the second insert fails on its row id
		((EditText) ((ViewGroup) table.getChildAt(1)).getChildAt(0)).setText("u4");
		((EditText) ((ViewGroup) table.getChildAt(2)).getChildAt(0)).setText("u4");
		// Both rows now hold u4, so the save cannot succeed in full.
		block.findViewById(R.id.my_block_setting_submit).performClick();
		waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed save still leaves u2 and u3 stored, so a failure part way does not change the
		// stored list.
		assertEquals(List.of("u2", "u3"), blocked());
	}

	@Test
	public void aBlankBlockEntryIsRefusedAndNothingIsSent() throws Exception {
		sql("INSERT INTO MY_BloMg VALUES ('u1u2','u1','u2')");
		safety().findViewById(R.id.my_safe_myBlock).performClick();
		MyBlockActivity block = next(MyBlockActivity.class);
		waitUntil(() -> ((TableLayout) block.findViewById(R.id.my_block_setting_tabWork)).getChildCount() == 2);
		UiHelper.clickText(block, "添加屏蔽");
		// The blank row from 添加屏蔽 is refused on the screen: its toast is read at once without
		// waiting, and MY_BloMg still holds only u2.
		block.findViewById(R.id.my_block_setting_submit).performClick();
		assertEquals("信息不能为空,请检查您的输入!", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("u2"), blocked());
	}

	@Test
	public void newPasswordEndsAtLoginWhereItWorks() throws Exception {
		safety().findViewById(R.id.my_safe_changePwd).performClick();
		MyPwdChangeActivity screen = next(MyPwdChangeActivity.class);
		change(screen, "123456", "abcdef", "abcdef");
		// A successful change closes the screen and starts the login screen; reaching MainActivity
		// there with abcdef shows the new password was stored.
		waitUntil(() -> "密码修改成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		login again = next(login.class);
		((EditText) again.findViewById(R.id.userId)).setText("u1");
		((EditText) again.findViewById(R.id.userPassword)).setText("abcdef");
		again.findViewById(R.id.btn_login).performClick();
		next(MainActivity.class);
	}

	@Test
	public void passwordChecksAndAWrongOldPassword() throws Exception {
		safety().findViewById(R.id.my_safe_changePwd).performClick();
		MyPwdChangeActivity screen = next(MyPwdChangeActivity.class);
		// Each check answers at once, with no wait, in this order: a blank new password (a single
		// space counts as blank, even though it is also under 6), then a mismatch, then a length
		// under 6 (abcde has 5).
		change(screen, "123456", " ", " ");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "abcdef", "abcdeg");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "abcde", "abcde");
		assertEquals("密码长度不得小于6位字符", ShadowToast.getTextOfLatestToast());
		// A wrong old password is only found on the server, so its toast is polled for; logging in
		// with 123456 afterwards shows nothing was changed.
		change(screen, "654321", "abcdef", "abcdef");
		waitUntil(() -> "原始密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login("u1", "123456");
	}
}
