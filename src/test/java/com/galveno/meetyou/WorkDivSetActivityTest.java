/*
 * Tests the screen for entering work divisions. The screen is opened with an empty workDivs list;
 * rows are added by tapping the add text, then filled in and submitted. A valid submit must finish
 * the screen with RESULT_OK and return the rows as the workDivs extra. A row with a blank name
 * must keep the screen open and show a toast.
 */
package com.galveno.meetyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;

import com.galveno.meetyou.entity.WorkDivEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WorkDivSetActivityTest {

	private WorkDivSetActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkDivSetActivity.class)
				.putExtra("workDivs", new ArrayList<WorkDivEntity>());
		return Robolectric.buildActivity(WorkDivSetActivity.class, intent).setup().get();
	}

	private void fillRow(WorkDivSetActivity activity, int row, String name, String count) {
		// After two adds the test fills table rows 1 and 2, so added rows start at index 1. In
		// each row, child 0 is the name field and child 1 the count field.
		ViewGroup tableRow = (ViewGroup) ((TableLayout) activity.findViewById(R.id.work_div_setting_tabWork)).getChildAt(row);
		((EditText) tableRow.getChildAt(0)).setText(name);
		((EditText) tableRow.getChildAt(1)).setText(count);
	}

	@Test
	public void twoAddedDivisionsComeBackAsTheWorkDivsExtra() {
		WorkDivSetActivity activity = open();
		UiHelper.clickText(activity, "添加分工");
		UiHelper.clickText(activity, "添加分工");
		fillRow(activity, 1, "摄影", "2");
		fillRow(activity, 2, "后勤", "3");
		activity.findViewById(R.id.work_div_setting_submit).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The extra is read back as a Serializable and cast to the list type without a check.
		ArrayList<WorkDivEntity> divs = (ArrayList<WorkDivEntity>) shadowOf(activity).getResultIntent()
				.getSerializableExtra("workDivs");
		assertEquals(2, divs.size());
		assertEquals("后勤", divs.get(1).getName());
		// The count text "3" typed into the second row comes back as the int 3.
		assertEquals(3, divs.get(1).getCount());
	}

	@Test
	public void aBlankNameIsRefusedAndTheScreenStays() {
		WorkDivSetActivity activity = open();
		UiHelper.clickText(activity, "添加分工");
		// The added row is left untouched, so its name is blank when submit is tapped.
		activity.findViewById(R.id.work_div_setting_submit).performClick();

		assertFalse(activity.isFinishing());
		assertEquals("信息不能为空,请检查您的输入!", ShadowToast.getTextOfLatestToast());
	}
}
