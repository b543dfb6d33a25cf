/*
 * Shared helpers for the merchant tests. located starts the application's location client, waits
 * for the city and builds the main screen directly, skipping the launcher and the guide; merchant
 * builds on it to open the detail of the first home row. count, rows and pick all skip the list's
 * header views, and rows reads each row through text. menu and pullToNothing wait on the latest
 * popup or toast before reading.
 */
package com.QuabeRo.shop;

import static com.QuabeRo.start.StartApp.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.*;
import android.widget.*;

import com.QuabeRo.AppTest;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the merchant tests: the located main screen, a merchant's detail, list rows and drop-down menus. */
abstract class Screens extends AppTest {

	/** The main screen as GuideActivity opens it, once the location it starts has come in. */
	static ActivityController<MainActivity> located() {
		((QuabeRoApplication) RuntimeEnvironment.getApplication()).mLocationClient.start();
		// The client is started here in GuideActivity's place, since the guide is skipped.
		until(() -> QuabeRoApplication.myLocationCity != null);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** 海湾商务酒店 (three items) opened from the home list, once its album, items and comments are in. */
	static Activity merchant() throws Exception {
		MainActivity main = located().get();
		ListView home = (ListView) main.findViewById(R.id.list_group);
		until(() -> count(home) == 10);
		// getView binds row 0 afresh, and the tap goes to its item_layout rather than through the
		// list's row click.
		home.getAdapter().getView(0, null, home).findViewById(R.id.item_layout).performClick();
		Activity detail = follow(main);
		// The detail counts as ready only when the album, the comments and the first item all
		// show.
		until(() -> ((ViewGroup) detail.findViewById(R.id.horizeontia_listview)).getChildCount() > 0
				&& ((ViewGroup) detail.findViewById(R.id.comment_linear)).getChildCount() > 0
				&& detail.findViewById(R.id.shop_layout1).isShown());
		return detail;
	}

	/** The rows of the list's adapter, headers and footers left out; -1 without an adapter. */
	static int count(ListView list) {
		// -1 keeps "no adapter yet" apart from an empty list. For example, 12 adapter entries with
		// one header and one footer count as 10.
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts of each row the list's adapter makes, headers and footers left out. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			// Adapter positions are shifted by the header count, so row 0 is the first data row.
			out.add(text(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list)));
		}
		return out;
	}

	/** The texts of the visible views in the given one, joined by spaces. */
	static String text(View view) {
		// Only the view's own visibility is checked; children of a hidden view are still left out,
		// because the walk starts above them.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(' ').append(text(((ViewGroup) view).getChildAt(i)));
		}
		// Trimming and collapsing runs of spaces removes the gaps left by empty or hidden
		// children. A row with the texts 小明, a hidden view and 早餐一般 gives "小明 早餐一般".
		return out.toString().trim().replaceAll(" +", " ");
	}

	/** Taps the row of the list that shows the text. */
	static void pick(ListView list, String text) {
		// The text's row index plus the header count gives the adapter position.
		int i = rows(list).indexOf(text) + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	/** The list of the drop-down menu in front, once it shows. */
	static ListView menu(int list) {
		until(() -> popup() != null && popup().isShowing());
		return (ListView) popup().getContentView().findViewById(list);
	}

	/** Pulls the list whose answer is "暂无数据!": once it comes, the header spins no more. */
	static void pullToNothing(ListView list) {
		// The toast count is compared rather than the text, because the same toast may already be
		// the latest one.
		int toasts = ShadowToast.shownToastCount();
		pull(list);
		until(() -> ShadowToast.shownToastCount() > toasts);
		// Once the answer is in, the header's progress bar must be gone.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
