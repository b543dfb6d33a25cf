/*
 * Form for publishing a group order (拼单). The area and venue choices come from drop-down lists
 * that are fetched on the first tap and reused on later taps. The three time fields are filled
 * through a date-and-time dialog. All three requests run on the Post worker thread, tagged with a
 * what code, and handler routes each parsed reply by that code: 1 closes the screen after
 * publishing, while 2 and 3 fill and open the area or venue list. publish checks the required
 * fields first, then maps every field to its request key.
 */
package com.QuabeRo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.view.PindanPopupWindow;
import com.QuabeRo.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布拼单: venue from the city's merchants, area of the city, head-counts, drinks, tip, per-head price,
 * start/end/sign-up times and rules; "发布" sends AddPutTogetherOrderService.
 */
public class CreatePindanActivity extends BaseActivity implements View.OnClickListener {
	TextView city_txt, quyu_txt, changsuo_txt, faqi_num_txt, pindan_num_txt, xiaofei_txt, pijiu_txt, pijiu_num_txt,
			yangjiu_txt, yangjiu_num_txt, ruanyin_txt, ruanyin_num_txt, renjun_txt, start_time_txt, end_time_txt,
			stop_time_txt, jieshao_txt;
	View quyu_linear, changsuo_linear;
	/**
	 * Holds the area names of the current city, filled by a what-2 reply and reused afterwards.
	 */
	List<String> areaList = new ArrayList<String>();
	List<String> merchantNames = new ArrayList<String>();
	/**
	 * Parallel to merchantNames: index i of both lists is the same merchant, so the position of
	 * the chosen name also picks its IDKEY.
	 */
	List<String> merchantIds = new ArrayList<String>();
	/**
	 * Set only when a venue is picked from the list. publish requires changsuo_txt, which is
	 * filled in the same step.
	 */
	String merchantidkey;
	PindanPopupWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_create_pindan);
		setTitleContent("发布拼单");
		setTitleLeftBtn(R.drawable.back_btn);
		setTitleRightBtn("发布");
		initLayout();
		setListener();
	}

	@Override
	public void initLayout() {
		city_txt = (TextView) findViewById(R.id.city_txt);
		quyu_txt = (TextView) findViewById(R.id.quyu_txt);
		changsuo_txt = (TextView) findViewById(R.id.changsuo_txt);
		faqi_num_txt = (TextView) findViewById(R.id.faqi_num_txt);
		pindan_num_txt = (TextView) findViewById(R.id.pindan_num_txt);
		xiaofei_txt = (TextView) findViewById(R.id.xiaofei_txt);
		pijiu_txt = (TextView) findViewById(R.id.pijiu_txt);
		pijiu_num_txt = (TextView) findViewById(R.id.pijiu_num_txt);
		yangjiu_txt = (TextView) findViewById(R.id.yangjiu_txt);
		yangjiu_num_txt = (TextView) findViewById(R.id.yangjiu_num_txt);
		ruanyin_txt = (TextView) findViewById(R.id.ruanyin_txt);
		ruanyin_num_txt = (TextView) findViewById(R.id.ruanyin_num_txt);
		renjun_txt = (TextView) findViewById(R.id.renjun_txt);
		start_time_txt = (TextView) findViewById(R.id.start_time_txt);
		end_time_txt = (TextView) findViewById(R.id.end_time_txt);
		stop_time_txt = (TextView) findViewById(R.id.stop_time_txt);
		jieshao_txt = (TextView) findViewById(R.id.jieshao_txt);
		quyu_linear = findViewById(R.id.quyu_linear);
		changsuo_linear = findViewById(R.id.changsuo_linear);
		city_txt.setText(QuabeRoApplication.myLocationCity);
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleView().setOnRightClickListener(new TitleView.OnRightClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		quyu_linear.setOnClickListener(this);
		changsuo_linear.setOnClickListener(this);
		findViewById(R.id.start_time_linear).setOnClickListener(this);
		findViewById(R.id.end_time_linear).setOnClickListener(this);
		findViewById(R.id.stop_time_linear).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.quyu_linear) {
			if (areaList.size() != 0) {
				showMenu(areaList, quyuClick, quyu_linear);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				// Areas are requested by the current city's id, so they follow the last city
				// picked in CitySelectActivity.
				params.put("ParentIdkey", QuabeRoApplication.myLocationCityId);
				CustomProgress.getInstance(this, R.string.load_str, false);
				new Post(2, Utils.getProvinceslistlService, params).start();
			}
		} else if (id == R.id.changsuo_linear) {
			if (merchantNames.size() != 0) {
				showMenu(merchantNames, changsuoClick, changsuo_linear);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("lat1", QuabeRoApplication.my_lat);
				params.put("lng1", QuabeRoApplication.my_lng);
				params.put("typename", "");
				// One page of up to 1000 merchants around my_lat/my_lng in the current city, with
				// no type, sort or search filter, serves as the whole venue list.
				params.put("pgsiz", "1000");
				params.put("pages", "1");
				params.put("areaname", QuabeRoApplication.myLocationCity);
				params.put("sorting", "");
				params.put("search", "");
				CustomProgress.getInstance(this, R.string.load_str, false);
				new Post(3, Utils.getMerchantListService, params).start();
			}
		} else if (id == R.id.start_time_linear) {
			pickTime(start_time_txt);
		} else if (id == R.id.end_time_linear) {
			pickTime(end_time_txt);
		} else {
			// The stop-time row is the only remaining view registered with this listener.
			pickTime(stop_time_txt);
		}
	}

	void showMenu(List<String> list, AdapterView.OnItemClickListener listener, View anchor) {
		// A new popup is created each time, and menuWindow keeps the latest one so the item
		// listeners can dismiss it.
		menuWindow = new PindanPopupWindow(this, listener, list);
		menuWindow.showAsDropDown(anchor);
	}

	AdapterView.OnItemClickListener quyuClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the area name is kept, and it is sent as "areas".
			quyu_txt.setText(areaList.get(position));
			menuWindow.dismiss();
		}
	};

	AdapterView.OnItemClickListener changsuoClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			changsuo_txt.setText(merchantNames.get(position));
			merchantidkey = merchantIds.get(position);
			menuWindow.dismiss();
		}
	};

	/** Date + time dialog (common_datetime); the choice goes into target as "yyyy-MM-dd HH:mm". */
	void pickTime(final TextView target) {
		View v = getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datepicker = (DatePicker) v.findViewById(R.id.datepicker);
		final TimePicker timepicker = (TimePicker) v.findViewById(R.id.timepicker);
		timepicker.setIs24HourView(true);
		new AlertDialog.Builder(this).setView(v).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months start at 0, hence the +1. For example, month index 2,
						// day 5 at 9:07 gives a four-digit year followed by "-03-05 09:07".
						target.setText(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", datepicker.getYear(),
								datepicker.getMonth() + 1, datepicker.getDayOfMonth(), timepicker.getCurrentHour(),
								timepicker.getCurrentMinute()));
					}
				}).show();
	}

	void publish() {
		TextView[] required = { changsuo_txt, quyu_txt, faqi_num_txt, pindan_num_txt, renjun_txt, start_time_txt,
				end_time_txt, stop_time_txt };
		String[] hints = { "请选择场所!", "请选择区域!", "请输入发起人数!", "请输入拼单人数!", "请输入人均消费!", "请选择开始时间!",
				"请选择结束时间!", "请选择报名截止时间!" };
		// Fields are checked in form order, and the check stops at the first blank one, so only
		// its hint is shown. For example, with a venue chosen but no area, "请选择区域!" appears.
		for (int i = 0; i < required.length; i++) {
			if (TextUtils.isEmpty(required[i].getText().toString().trim())) {
				Toast.makeText(this, hints[i], Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// keys[i] is sent with the trimmed text of fields[i]; both arrays hold 15 entries in the
		// same order, e.g. "tip" takes xiaofei_txt and "bytimes" takes the sign-up deadline.
		// Optional fields such as the drinks or the introduction are sent as empty strings.
		String[] keys = { "areas", "promoternum", "totalnumber", "percapita", "tip", "beer", "beerunit", "oreignwine",
				"oreignwineunit", "softdrink", "softdrinkunit", "starttimes", "endtimes", "bytimes", "contents" };
		TextView[] fields = { quyu_txt, faqi_num_txt, pindan_num_txt, renjun_txt, xiaofei_txt, pijiu_txt, pijiu_num_txt,
				yangjiu_txt, yangjiu_num_txt, ruanyin_txt, ruanyin_num_txt, start_time_txt, end_time_txt,
				stop_time_txt, jieshao_txt };
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			params.put(keys[i], fields[i].getText().toString().trim());
		}
		// Requires a logged-in user, since userBean is read without a null check.
		params.put("useridkey", QuabeRoApplication.userBean.IDKEY);
		params.put("merchantidkey", merchantidkey);
		params.put("citys", QuabeRoApplication.myLocationCity);
		CustomProgress.getInstance(this, R.string.submit_str, false);
		new Post(1, Utils.getAddPutTogetherOrderService, params).start();
	}

	/**
	 * obj = the reply's first object (null on failure). what 1: published; 2: areas (NAMES); 3: merchants
	 * (IDKEY, TITLE).
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomProgress.dismiss();
			JSONObject obj = (JSONObject) msg.obj;
			// A null obj means there was no reply or the JSON could not be parsed; a false result
			// means the service refused the request. The service's content text is shown if
			// present; otherwise publishing shows "发布失败!" and the list loads show "暂无数据!".
			if (obj == null || !obj.optBoolean("result")) {
				String content = obj == null ? "" : obj.optString("content");
				Toast.makeText(CreatePindanActivity.this,
						!TextUtils.isEmpty(content) ? content : msg.what == 1 ? "发布失败!" : "暂无数据!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			JSONArray data = obj.optJSONArray("data");
			switch (msg.what) {
			case 1:
				Toast.makeText(CreatePindanActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				for (int i = 0; i < data.length(); i++) {
					// Each successful reply appends to the list, and later taps reuse it instead
					// of fetching again.
					areaList.add(data.optJSONObject(i).optString("NAMES"));
				}
				showMenu(areaList, quyuClick, quyu_linear);
				break;
			case 3:
				for (int i = 0; i < data.length(); i++) {
					// IDs and titles are appended in the same step, keeping both lists
					// index-aligned.
					merchantIds.add(data.optJSONObject(i).optString("IDKEY"));
					merchantNames.add(data.optJSONObject(i).optString("TITLE"));
				}
				showMenu(merchantNames, changsuoClick, changsuo_linear);
				break;
			}
		}
	};

	class Post extends Thread {
		int what;
		String method;
		HashMap<String, String> params;

		Post(int what, String method, HashMap<String, String> params) {
			this.what = what;
			this.method = method;
			this.params = params;
		}

		@Override
		public void run() {
			String str = SoapUtils.postSoap(method, params);
			JSONObject obj = null;
			if (str != null) {
				try {
					obj = new JSONArray(str).getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The what code travels back with the reply so one handler serves all three requests;
			// obj stays null on failure.
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
