/*
 * Shared helpers for the group-order tests. fromHome drives the launcher, the guide and the home
 * screen to the group-order list, then waits for that list's first load, and the row readers work
 * on the list's xlistview from there. rows unwraps the header adapter, so cell, text and column
 * count positions from the first data row, while shown reads the laid-out child views. menu and
 * pick read the latest popup's list, so the tap that opens a drop-down must come before them.
 * published posts an order straight to the web service to seed a test's data.
 */
package com.QuabeRo.pindan;

import static com.QuabeRo.start.StartApp.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.QuabeRo.AppTest;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.activity.PindanActivity;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

/** What the group-order tests share: the way to the list, reading list rows and drop-down menus. */
abstract class PindanScreens extends AppTest {

	/** The city's group orders as a new user reaches them: launcher, guide, the home screen's 拼单 shortcut. */
	static PindanActivity fromHome() throws Exception {
		Activity guide = launch();
		settle(4000);
		Activity main = follow(passGuide(guide));
		// The click waits for two things: the located city id and the shortcut button.
		until(() -> QuabeRoApplication.myLocationCityId != null && main.findViewById(R.id.pindan_btn) != null);
		main.findViewById(R.id.pindan_btn).performClick();
		PindanActivity pindan = (PindanActivity) follow(main);
		// rows stays null until the list has an adapter, so this waits for the first load.
		until(() -> rows(pindan) != null);
		return pindan;
	}

	/** The rows of the screen's xlistview (without its header and footer), or null before the first load. */
	static ListAdapter rows(Activity screen) {
		ListAdapter all = ((ListView) screen.findViewById(R.id.xlistview)).getAdapter();
		// The cast holds because the xlistview wraps its adapter to add a header and footer;
		// unwrapping makes position 0 the first data row.
		return all == null ? null : ((HeaderViewListAdapter) all).getWrappedAdapter();
	}

	/** The view with the given id in the row at position, as the row's adapter binds it. */
	static View cell(Activity screen, int position, int id) {
		// getView gets no convertView, so every call binds a fresh row, and its state is the
		// adapter's rather than what is on screen.
		return rows(screen).getView(position, null, screen.findViewById(R.id.xlistview)).findViewById(id);
	}

	static String text(Activity screen, int position, int id) {
		return ((TextView) cell(screen, position, id)).getText().toString();
	}

	/** The given view of the row as the laid-out list shows it. */
	static View shown(Activity screen, int position, int id) {
		settle(100);
		ListView list = screen.findViewById(R.id.xlistview);
		// The child index is the header count plus the position minus the first visible position:
		// one header, position 3 and first visible 2 give child 2. The settle above lets layout
		// place the children first.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition()).findViewById(id);
	}

	/** The texts of the given cell in every row. */
	static List<String> column(Activity screen, int id) {
		List<String> out = new ArrayList<String>();
		// rows is checked on every pass, so a list that has not loaded yet gives an empty list
		// rather than failing.
		for (int i = 0; rows(screen) != null && i < rows(screen).getCount(); i++) {
			out.add(text(screen, i, id));
		}
		return out;
	}

	/** The entries of the drop-down menu once it shows. */
	static List<String> menu() {
		// popup returns the last popup ever shown, so it must also be showing to be the menu that
		// was just opened.
		until(() -> popup() != null && popup().isShowing());
		ListView list = (ListView) popup().getContentView().findViewById(R.id.listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtview)).getText().toString());
		}
		return out;
	}

	/** Taps the given entry of the drop-down menu. */
	static void pick(String entry) {
		// The index comes from menu, which also waits for the popup to show.
		int i = menu().indexOf(entry);
		ListView list = (ListView) popup().getContentView().findViewById(R.id.listview);
		// The row view is bound fresh rather than taken from the shown children, and the settle
		// after the click lets its work run.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		settle(100);
	}

	static PopupWindow popup() {
		// Returns the latest popup that the application's shadow recorded, whether or not it is
		// still showing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A group order published straight through the web service (unpaid); returns its IDKEY. */
	static String published(String userId, String merchantId, String area, int people, int total) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("useridkey", userId);
		params.put("merchantidkey", merchantId);
		// City and per-capita amount are fixed; only user, merchant, area and the two counts vary
		// from call to call.
		params.put("citys", "深圳市");
		params.put("areas", area);
		params.put("promoternum", people + "");
		params.put("totalnumber", total + "");
		params.put("percapita", "100");
		params.put("starttimes", "2027-02-01 20:00");
		// The answer is parsed as a JSON array whose first object holds a data array; the first
		// entry's IDKEY is the new order's key.
		return new JSONArray(SoapUtils.postSoap(Utils.getAddPutTogetherOrderService, params)).getJSONObject(0)
				.getJSONArray("data").getJSONObject(0).getString("IDKEY");
	}
}
