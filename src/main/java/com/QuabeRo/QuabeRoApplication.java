// The application: shared state of the screens, the local DB, the image loader and the location client.
package com.QuabeRo;

import android.app.Application;

import com.QuabeRo.bean.UserBean;
import com.QuabeRo.db.DBManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuabeRoApplication extends Application {

	/**
	 * Built in onCreate; the listener registered on it copies each location fix into the static
	 * location fields below.
	 */
	public LocationClient mLocationClient;

	public static UserBean userBean;
	public static DBManager mDBManager;
	/**
	 * The listener writes city, address and coordinates, with coordinates stored as decimal
	 * strings; it never sets myLocationCityId, which CitySelectActivity sets together with
	 * myLocationCity. All of them stay null until the first fix or the first choice.
	 */
	public static String myLocationCity, myLocationCityId, myLocationAddress, my_lat, my_lng;
	public static int screen_width;
	public static String isFirst_name = "quabero_first";
	/**
	 * Flags one screen raises for others, e.g. CitySelectActivity sets isMainMustPost,
	 * isBusinessMustPost and isChangeCity so the list screens reload for the new city.
	 */
	public static boolean isMainMustPost, isBusinessMustPost, isChangeCity, isChange, isWeixinLogin;
	public static List<String> sortingList = new ArrayList<String>(), typesList = new ArrayList<String>(),
			typesList_child = new ArrayList<String>(), areanameList = new ArrayList<String>();
	public static HashMap<String, List<String>> type_hash = new HashMap<String, List<String>>();
	public static String share_title;
	public static int share_num, share_all_num;

	@Override
	public void onCreate() {
		super.onCreate();
		// This must be created before the stored-user lookup at the end of onCreate, which reads
		// through it.
		mDBManager = new DBManager(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each fix overwrites the previous values entirely, including any city chosen
				// earlier in CitySelectActivity.
				myLocationCity = location.getCity();
				myLocationAddress = location.getAddrStr();
				my_lat = String.valueOf(location.getLatitude());
				my_lng = String.valueOf(location.getLongitude());
			}
		});
		// Width in physical pixels, read once at start-up.
		screen_width = getResources().getDisplayMetrics().widthPixels;
		// 恢复上次登录的用户（未退出登录时）
		List<UserBean> users = mDBManager.queryUser();
		// Only the first stored user is considered, and a row whose OUTLOGIN is "1" has logged
		// out; in that case, or with no rows, userBean stays null.
		if (!users.isEmpty() && !"1".equals(users.get(0).OUTLOGIN)) {
			userBean = users.get(0);
		}
	}
}
