package com.QuabeRo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.QuabeRo.activity.GuideActivity;
import com.QuabeRo.activity.MainActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void launches() {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("next: " + next);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(m);
	}
}
