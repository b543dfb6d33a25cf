/*
 * Runs the launcher flow and the main screen's tabs through StartApp's launch, follow and
 * passGuide. The first launch must stop on the guide until it is passed, while a second launch in
 * the same test goes on by itself. Leaving the main screen takes two back presses close together.
 */
package com.QuabeRo;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.QuabeRo.activity.GuideActivity;
import com.QuabeRo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Launch with the guide on the first run only; the bottom tabs and leaving with back twice. */
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsGuideThenMainLaterRunsGoStraightOn() throws Exception {
		Activity guide = launch();
		assertTrue(guide instanceof GuideActivity);
		settle(4000);
		// Four seconds on, the guide has started nothing and has hidden its logo frame.
		assertNull("the guide waits on the first run", follow(guide));
		assertEquals(View.GONE, guide.findViewById(R.id.logo_frame).getVisibility());
		Activity main = follow(passGuide(guide));
		assertTrue(main instanceof MainActivity);
		assertTrue(guide.isFinishing());

		// In the same test the first run is already recorded, so this time the wait alone leads to
		// the main screen.
		Activity again = launch();
		settle(4000);
		assertTrue(follow(again) instanceof MainActivity);
	}

	@Test
	public void tabsShowTheirScreensAndBackTwiceLeaves() throws Exception {
		Activity main = mainScreen();
		View content = main.findViewById(R.id.content);
		assertTrue(texts(content).contains("首页"));
		main.findViewById(R.id.shop_btn).performClick();
		settle(500);
		assertTrue(texts(content).contains("商户"));
		assertFalse(texts(content).contains("首页"));
		main.findViewById(R.id.find_btn).performClick();
		settle(500);
		assertTrue(texts(content).contains("发现"));
		main.findViewById(R.id.mine_btn).performClick();
		settle(500);
		assertTrue(texts(content).contains("我的订单"));
		assertTrue(main.findViewById(R.id.mine_img).isSelected());
		assertFalse(main.findViewById(R.id.home_img).isSelected());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2.5 s outlasts the window for a second press, so the next press only asks again and the
		// one right after it leaves.
		settle(2500);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse("a press 2 s later asks again", main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void recreatedMainScreenKeepsOneScreenPerTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.shop_btn).performClick();
		main.get().findViewById(R.id.mine_btn).performClick();
		settle(500);
		main.recreate();
		settle(500);
		ViewGroup content = (ViewGroup) main.get().findViewById(R.id.content);
		// One screen per visited tab (home, shop, mine): recreation must not add duplicates. The
		// home tab's texts show again and the Mine tab's do not.
		assertEquals(3, content.getChildCount());
		assertTrue(texts(content).contains("首页"));
		assertFalse(texts(content).contains("我的订单"));
	}

	/** The main screen as a new user reaches it from the launcher. */
	static Activity mainScreen() throws Exception {
		Activity guide = launch();
		settle(4000);
		Activity main = follow(passGuide(guide));
		// Gives the main screen time for its first loads.
		settle(1500);
		return main;
	}
}
