// The start: runs the app in Robolectric against the web-service stand-in, as a new user would meet it.
// `mvn -q test -Dtest=StartApp` (README). Tests use its helpers to drive the app the same way.
package com.QuabeRo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.common.Utils;
import com.QuabeRo.webservice.WebServiceStandIn;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the whole app under Robolectric in a fixed 360x720 dp window with native graphics. Layouts
 * therefore have real sizes for the swipe in passGuide, and the screenshot draws real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		WebServiceStandIn service = WebServiceStandIn.start();
		// The service, picture and WeChat addresses are set before launch, so no screen is created
		// while they still hold their old values.
		Utils.WSDL_URL = service.wsdlUrl();
		Utils.PIC_URL = service.picUrl();
		Utils.WEIXIN_API_URL = service.weChatUrl();
		// The fix comes from the quabero.lat, quabero.lng, quabero.city and quabero.address system
		// properties, with defaults for the built-in city.
		LocationClient.fix = new BDLocation(Double.parseDouble(System.getProperty("quabero.lat", "22.54")),
				Double.parseDouble(System.getProperty("quabero.lng", "113.95")),
				System.getProperty("quabero.city", "深圳市"),
				System.getProperty("quabero.address", "广东省深圳市南山区科技园"));

		Activity screen = launch();
		settle(4000);
		// The guide is passed only if it is on screen, which is detected by its viewpager.
		if (screen.findViewById(R.id.viewpager) != null) {
			screen = follow(passGuide(screen));
		}
		// Three more seconds let the first real screen load before its texts are printed.
		settle(3000);
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		for (String text : texts(screen.getWindow().getDecorView())) {
			System.out.println(text);
		}
		String png = System.getProperty("quabero.screenshot", "target/screenshot.png");
		screenshot(screen, png);
		System.out.println("screenshot: " + png);
		service.stop();
	}

	/** Starts the launcher activity the manifest names. */
	public static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's launcher entry, and its component
		// names the class that is built here.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Lets the given time pass on the main looper, giving the app's worker threads real time to answer. */
	public static void settle(long millis) {
		// Looper time advances in 100 ms steps with 20 ms of real sleep each. For example, 4000
		// gives 40 steps and about 0.8 s of real time, 150 rounds up to 2 steps, and 0 only idles
		// once.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt stops the wait early and skips the final idle.
				return;
			}
		}
		// A last idle runs whatever the final step posted for now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the activity that the given one started last, as the system would, or returns null. */
	public static Activity follow(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity consumes the intent, so each started screen is created once; null
		// tells the caller that nothing was opened.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		// The started intent is passed on, so the new activity gets its extras.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
	}

	/** Pages the guide to its last page and flings past it, as a user does. */
	public static Activity passGuide(Activity guide) {
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		// Page index 2 is the last one, and the settle lets the pager finish moving before the
		// swipe.
		settle(300);
		View root = guide.getWindow().getDecorView();
		// The swipe runs at mid height from 90% to 10% of the width; in a 360-px window it goes
		// 324, 180, 36.
		float y = root.getHeight() / 2f, from = root.getWidth() * 0.9f, to = root.getWidth() * 0.1f;
		long t = SystemClock.uptimeMillis();
		// Down, move and up are 10 ms apart, which makes a fast fling to the left past the last
		// page.
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
		return guide;
	}

	/** The texts of the shown TextViews (buttons and edits included), in tree order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// isShown also checks the ancestors, so anything under a hidden parent is left out.
		if (!view.isShown()) {
			return out;
		}
		// Empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// PNG is lossless, so the quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
