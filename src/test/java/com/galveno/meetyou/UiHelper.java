/*
 * Finds views by the text they show. findText searches depth-first for the first TextView whose
 * text equals the string exactly, and returns null if none does. clickText clicks that view or
 * fails the test with an AssertionError.
 */
package com.galveno.meetyou;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds views the way a user does: by the text they show. */
public class UiHelper {

	public static View findText(View root, String text) {
		// Visibility is not checked, so a hidden view with matching text can be found too.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void clickText(Activity activity, String text) {
		View view = findText(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows \"" + text + "\"");
		}
		view.performClick();
	}
}
