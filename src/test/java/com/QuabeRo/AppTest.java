package com.QuabeRo;

import static com.QuabeRo.start.StartApp.settle;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.QuabeRo.activity.LoginActivity;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.webservice.WebServiceStandIn;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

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
	protected static WebServiceStandIn service;

	@Before
	public void freshApp() {
		if (service == null) {
			service = WebServiceStandIn.start();
		}
		service.reset();
		Utils.WSDL_URL = service.wsdlUrl();
		Utils.PIC_URL = service.picUrl();
		LocationClient.fix = new BDLocation(22.54, 113.95, "深圳市", "广东省深圳市南山区科技园");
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
		until(() -> QuabeRoApplication.userBean != null);
	}
}
