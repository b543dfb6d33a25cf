package com.QuabeRo;

import com.QuabeRo.common.Utils;
import com.QuabeRo.webservice.WebServiceStandIn;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.runner.RunWith;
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
}
