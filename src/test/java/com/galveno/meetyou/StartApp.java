/*
 * Drives the app along its start path, from the splash screen through the four guide pages and
 * login to each main tab, and prints the text each screen shows. show pumps the main looper in
 * rounds with short sleeps so that background results can post. It then hands the decor view to
 * texts, which walks the tree depth-first and collects the non-empty text of each shown TextView.
 * The login fields are filled from the system properties meetyou.user and meetyou.password, which
 * default to u1 and 123456.
 */
package com.galveno.meetyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveno.meetyou.login.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app from its launcher under Robolectric against a running server replacement and prints
 * what each screen shows (the README's start command; not part of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static void texts(View view, StringBuilder out) {
		// A hidden view hides its whole subtree, so the walk stops here without visiting its
		// children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				// of a pager, only the page in view
				if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
					texts(child, out);
				}
			}
		}
	}

	/**
	 * Fifteen rounds of idling plus a 100 ms sleep give background work about 1.5 s before the
	 * text is read.
	 */
	private static void show(String name, Activity screen) throws Exception {
		// lets the screen's worker threads answer
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		StringBuilder out = new StringBuilder();
		texts(screen.getWindow().getDecorView(), out);
		System.out.println("== " + name + " ==" + out);
	}

	@Test
	public void run() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("SplashActivity", splash);
		// Advances the main looper's clock by 800 ms so the splash screen's delayed step can run
		// before the guide is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		GuideActivity guide = AppTestBase.next(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		for (int page = 0; page < 4; page++) {
			// Smooth scrolling is off, so the pager's scroll position is already at the page when
			// texts compares child offsets.
			pager.setCurrentItem(page, false);
			show("GuideActivity, page " + (page + 1), guide);
		}
		pager.findViewById(R.id.start_button).performClick();

		login screen = AppTestBase.next(login.class);
		((EditText) screen.findViewById(R.id.userId)).setText(System.getProperty("meetyou.user", "u1"));
		((EditText) screen.findViewById(R.id.userPassword)).setText(System.getProperty("meetyou.password", "123456"));
		show("login", screen);
		screen.findViewById(R.id.btn_login).performClick();

		MainActivity main = AppTestBase.next(MainActivity.class);
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_ll);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			// Only children whose class is exactly ImageView are taken as tabs. Subclasses and
			// other views in the bar are skipped.
			if (tab.getClass() == ImageView.class) {
				tab.performClick();
				show("MainActivity, tab " + tab.getContentDescription(), main);
			}
		}
	}
}
