package com.QuabeRo;

import static com.QuabeRo.start.StartApp.settle;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.QuabeRo.activity.LoginActivity;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.webservice.WebServiceStandIn;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every test runs the app against a fresh web-service stand-in, with a location fix in 深圳市 and no answers set. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so the server starts once and serves every later test in this class loader.
	 */
	protected static WebServiceStandIn service;

	@Before
	public void freshApp() {
		if (service == null) {
			service = WebServiceStandIn.start();
		}
		service.reset();
		// These are reassigned every time because tests such as offline change WSDL_URL.
		Utils.WSDL_URL = service.wsdlUrl();
		Utils.PIC_URL = service.picUrl();
		Utils.WEIXIN_API_URL = service.weChatUrl();
		LocationClient.fix = new BDLocation(22.54, 113.95, "深圳市", "广东省深圳市南山区科技园");
		// Empties the recorded WeChat requests and QQ shares and clears every preset answer, so no
		// login is answered until a test sets one.
		WXAPIFactory.sent.clear();
		WXAPIFactory.answer = null;
		Tencent.answer = null;
		UserInfo.answer = null;
		Tencent.sharedToQQ.clear();
		Tencent.sharedToQzone.clear();
		// the application's statics outlive one test in the same class loader
		QuabeRoApplication.userBean = null;
		QuabeRoApplication.myLocationCity = QuabeRoApplication.myLocationCityId = null;
		QuabeRoApplication.isMainMustPost = QuabeRoApplication.isBusinessMustPost = false;
		QuabeRoApplication.isChangeCity = QuabeRoApplication.isChange = QuabeRoApplication.isWeixinLogin = false;
		QuabeRoApplication.sortingList = new ArrayList<String>();
		QuabeRoApplication.typesList = new ArrayList<String>();
		QuabeRoApplication.typesList_child = new ArrayList<String>();
		QuabeRoApplication.areanameList = new ArrayList<String>();
		QuabeRoApplication.type_hash = new HashMap<String, java.util.List<String>>();
	}

	/** A loading dialog left up would outlive this test's looper in CustomProgress. */
	@After
	public void closeDialog() {
		CustomProgress.dismiss();
	}

	/** Runs the main looper and waits, up to 10 s, until the app's worker threads have made the condition true. */
	protected static void until(BooleanSupplier condition) {
		// At most 100 rounds of settle(100). The condition is checked before each round, so a
		// condition already true costs nothing, and one that turns true after three rounds returns
		// after about 300 ms of looper time.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			settle(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Signs in through the login screen, as the Mine tab opens it (TYPE 0), with a seeded account. */
	protected static void signIn(String telephone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("TYPE", 0)).setup().get();
		((EditText) login.findViewById(R.id.tel_edit)).setText(telephone);
		((EditText) login.findViewById(R.id.pwd_edit)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// Waits only on userBean, so credentials the server refuses end in the timeout assertion.
		until(() -> QuabeRoApplication.userBean != null);
	}

	/** Points the app at a port where nothing answers. */
	protected static void offline() throws Exception {
		// Port 0 picks a free port, and closing the socket as the block ends leaves nothing
		// listening, so connections are refused. Only the service URL moves; the next freshApp
		// sets it back.
		try (ServerSocket free = new ServerSocket(0)) {
			Utils.WSDL_URL = "http://127.0.0.1:" + free.getLocalPort() + "/WebServer/WebService.asmx";
		}
	}

	/** Pulls the list down past its header and lets go: a refresh. */
	protected static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Nine moves from y 60 to 460 in steps of 50, each stamped y ms after the down, then the
		// up at 500 ms: a 450 px drag starting from the down at y 10.
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	/** The media scanner that Android asks when it hands a camera a file (target SDK below 30): the file stays as given. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Hands back the path it was asked about as a file Uri, so the file keeps the name the
			// app gave it.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
