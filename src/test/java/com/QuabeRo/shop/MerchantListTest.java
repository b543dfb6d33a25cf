/*
 * Tests the merchants tab of the located main screen, and a category screen opened from a home
 * shortcut. A filter is set by tapping its bar, waiting for the popup with menu and tapping a row
 * with pick; each filter narrows the result of the ones set before it. The second test checks that
 * a list with no answers stops its pull indicator, and that a request still pending when the main
 * screen is destroyed lets its thread end. titles reduces rows to merchant names for the
 * comparisons.
 */
package com.QuabeRo.shop;

import static com.QuabeRo.start.StartApp.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.QuabeRo.R;
import com.QuabeRo.activity.MainActivity;
import com.QuabeRo.common.Utils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The merchants tab: filters, pull to refresh, load more; a category screen from a home shortcut. */
public class MerchantListTest extends Screens {

	@Test
	public void merchantsTabFiltersAndPages() throws Exception {
		MainActivity main = located().get();
		main.findViewById(R.id.shop_btn).performClick();
		settle(200);
		View tab = main.shop_fragment.getView();
		ListView list = (ListView) tab.findViewById(R.id.xlistview);
		until(() -> count(list) == 10);
		// The footer's content view serves as the load-more button.
		View more = list.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		// The second page adds 2 rows, taking 10 to 12, and the footer then hides.
		until(() -> count(list) == 12);
		assertEquals(View.GONE, more.getVisibility());
		// A pull reloads from the first page, back to 10 rows.
		pull(list);
		until(() -> count(list) == 10);

		tab.findViewById(R.id.fenlei_linear).performClick();
		assertEquals(asList("全部分类", "酒店", "ktv", "酒吧"), rows(menu(R.id.listview)));
		pick(menu(R.id.listview), "酒店");
		// Picking a main category fills the second list with its subcategories.
		assertEquals(asList("商务酒店", "精品酒店"), rows(menu(R.id.listview2)));
		pick(menu(R.id.listview2), "精品酒店");
		until(() -> titles(list).equals(asList("蓝调精品酒店", "云端精品酒店")));
		tab.findViewById(R.id.paixu_linear).performClick();
		pick(menu(R.id.listview), "距离最近");
		// Sorting by nearest reverses the two. The area filters then keep the category: 福田区 leaves
		// one merchant, and 罗湖区 leaves none.
		until(() -> titles(list).equals(asList("云端精品酒店", "蓝调精品酒店")));
		tab.findViewById(R.id.quancheng_linear).performClick();
		assertEquals(asList("全城", "南山区", "福田区", "罗湖区"), rows(menu(R.id.listview)));
		pick(menu(R.id.listview), "福田区");
		until(() -> titles(list).equals(asList("蓝调精品酒店")));
		tab.findViewById(R.id.quancheng_linear).performClick();
		pick(menu(R.id.listview), "罗湖区");
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(list));
	}

	@Test
	public void merchantsTabWithoutAnswersStopsItsIndicatorAndOutlivesTheMainScreen() throws Exception {
		ActivityController<MainActivity> main = located();
		until(() -> count((ListView) main.get().findViewById(R.id.list_group)) == 10);
		offline(); // every request fails
		main.get().findViewById(R.id.shop_btn).performClick();
		settle(200);
		ListView list = (ListView) main.get().shop_fragment.getView().findViewById(R.id.xlistview);
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		pullToNothing(list);
		// Port 0 takes a free port. The socket accepts connections but never replies, so the pull
		// below starts a request that hangs.
		try (ServerSocket silent = new ServerSocket(0)) { // listens, never answers, until closed
			Utils.WSDL_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/WebServer/WebService.asmx";
			pull(list);
			// The main screen is destroyed while that request hangs; leaving the try closes the
			// socket, which ends the connection.
			main.pause().stop().destroy();
		}
		// Waits until no thread whose class name ends in Shop_Fragment$PostShop is alive; the
		// settle then runs whatever that thread posted after the screen was gone.
		until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("Shop_Fragment$PostShop")));
		settle(100);
	}

	@Test
	public void categoryScreenNarrowsBySubCategoryAreaAndSort() throws Exception {
		MainActivity main = located().get();
		until(() -> count((ListView) main.findViewById(R.id.list_group)) == 10);
		main.findViewById(R.id.jiuba_btn).performClick();
		Activity bars = follow(main);
		ListView list = (ListView) bars.findViewById(R.id.xlistview);
		// The bar category screen opens with five rows.
		until(() -> count(list) == 5);
		bars.findViewById(R.id.paixu_linear).performClick();
		pick(menu(R.id.listview), "价格最低");
		until(() -> titles(list).get(0).equals("港湾清吧"));
		bars.findViewById(R.id.fenlei_linear).performClick();
		assertEquals(asList("清吧", "夜店"), rows(menu(R.id.listview)));
		pick(menu(R.id.listview), "夜店");
		until(() -> titles(list).equals(asList("音浪夜店", "派对夜店")));
		bars.findViewById(R.id.quancheng_linear).performClick();
		pick(menu(R.id.listview), "福田区");
		until(() -> titles(list).equals(asList("派对夜店")));
		bars.findViewById(R.id.quancheng_linear).performClick();
		pick(menu(R.id.listview), "南山区");
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(list));
		pullToNothing(list);

		main.findViewById(R.id.shop_btn).performClick();
		settle(200);
		main.shop_fragment.getView().findViewById(R.id.fenlei_linear).performClick();
		// The category screen's choice does not carry into the merchants tab, whose menu still
		// starts with 全部分类.
		assertEquals("全部分类", rows(menu(R.id.listview)).get(0));
	}

	/** The merchants' names in the list's rows. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (String row : rows(list)) {
			// Keeps the first run of non-blank characters after 标题:, e.g. "标题:蓝调精品酒店 距离:1公里" gives
			// "蓝调精品酒店". Rows without that prefix pass through unchanged.
			out.add(row.replaceAll("^标题:(\\S+).*", "$1"));
		}
		return out;
	}
}
