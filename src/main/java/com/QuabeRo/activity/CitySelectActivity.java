/*
 * City picker screen. On opening it shows a progress dialog and starts PostCity, which fetches all
 * cities on a worker thread into cityList and then signals handler. handler fills the ListView
 * with the city names. Tapping the located city or a listed one goes through selectCity, which
 * stores the choice in QuabeRoApplication's statics, raises the reload flags and closes the
 * screen.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.bean.CityBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市: the current city and every city; a choice becomes the app's city and the home and
 * merchant lists reload.
 */
public class CitySelectActivity extends BaseActivity {
	TextView nowcity_name;
	ListView mListView;
	List<CityBean> cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_cityselect);
		setTitleContent("选择城市");
		setTitleLeftBtn(R.drawable.back_btn);
		initLayout();
		setListener();

		CustomProgress.getInstance(CitySelectActivity.this, R.string.load_str, false);
		new PostCity().start();
	}

	@Override
	public void initLayout() {
		nowcity_name = (TextView) findViewById(R.id.nowcity_name);
		// Shows the name stored when the screen opens. This can be null before the first location
		// fix, or a city chosen here earlier.
		nowcity_name.setText(QuabeRoApplication.myLocationCity);
		mListView = (ListView) findViewById(R.id.mListView);
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nowcity_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-selects the shown city with whatever id is stored alongside it; the location
				// listener sets only the name.
				selectCity(QuabeRoApplication.myLocationCity, QuabeRoApplication.myLocationCityId);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match cityList because the adapter's names are built from it in the
				// same order.
				selectCity(cityList.get(position).NAMES, cityList.get(position).IDKEY);
			}
		});
	}

	/** The screens that show the city pick it up from these flags when they come back. */
	void selectCity(String name, String id) {
		// Name and id change together, so screens reading either one see the same city.
		QuabeRoApplication.myLocationCity = name;
		QuabeRoApplication.myLocationCityId = id;
		QuabeRoApplication.isMainMustPost = true;
		QuabeRoApplication.isChangeCity = true;
		QuabeRoApplication.isBusinessMustPost = true;
		finish();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomProgress.dismiss();
			// Runs on the UI thread after PostCity has replaced cityList. On any failure the list
			// is empty rather than null, so this simply shows no rows.
			List<String> names = new ArrayList<String>();
			for (CityBean bean : cityList) {
				names.add(bean.NAMES);
			}
			mListView.setAdapter(new ArrayAdapter<String>(CitySelectActivity.this,
					R.layout.select_city_item, R.id.city_name, names));
		}
	};

	/******************************************** 获取城市列表 **********************************/
	class PostCity extends Thread {
		@Override
		public void run() {
			// Without a name the service answers every city.
			String city_str = SoapUtils.postSoap(Utils.getprovincesIDByNameslService, null);
			// Assigned before parsing, so handler never sees null. A missing field makes getString
			// throw; the cities already added are kept and the rest are dropped.
			cityList = new ArrayList<CityBean>();
			if (city_str != null) {
				try {
					JSONArray array = new JSONArray(city_str);
					if (array.getJSONObject(0).getBoolean("result")) {
						JSONArray data = array.getJSONObject(0).getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject obj = data.getJSONObject(i);
							CityBean bean = new CityBean();
							bean.IDKEY = obj.getString("IDKEY");
							bean.PARENTIDKEY = obj.getString("PARENTIDKEY");
							bean.NAMES = obj.getString("NAMES");
							bean.NAMESEN = obj.getString("NAMESEN");
							cityList.add(bean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(0);
		}
	}
}
