/*
 * Tests the home screen's city handling, its banner and its search. The first two tests keep an
 * ActivityController for the main screen so they can pause it while the city screen picks and
 * resume it afterwards. They then check that the lists follow the chosen city: one test runs with
 * the located fix, the other with LocationClient.fix set to null. The banner test pages the
 * ViewPager and opens each page's news, and the search test checks one match and one empty answer.
 */
package com.QuabeRo.shop;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.activity.MainActivity;
import com.baidu.location.LocationClient;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The city, the home banner and its news, the search from the home title. */
public class HomeTest extends Screens {

	@Test
	public void locatedCityGetsItsIdAndAnotherCityReloadsTheLists() throws Exception {
		Activity guide = launch();
		settle(4000);
		// The main screen is built from the guide's started intent rather than with follow,
		// because follow would drop the controller needed for pause and resume.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(passGuide(guide)).getNextStartedActivity()).setup();
		until(() -> "11".equals(QuabeRoApplication.myLocationCityId));
		View home = main.get().main_fragment.getView();
		ListView homeList = (ListView) home.findViewById(R.id.list_group);
		until(() -> count(homeList) == 10);
		assertTrue(texts(home).contains("深圳市"));
		main.get().findViewById(R.id.shop_btn).performClick();
		settle(200);
		ListView shops = (ListView) main.get().shop_fragment.getView().findViewById(R.id.xlistview);
		until(() -> count(shops) == 10);
		main.get().findViewById(R.id.home_btn).performClick();

		home.findViewById(R.id.left_btn).performClick();
		Activity city = follow(main.get());
		ListView cities = (ListView) city.findViewById(R.id.mListView);
		until(() -> cities.getAdapter() != null);
		assertEquals("深圳市", text(city.findViewById(R.id.nowcity_name)));
		assertEquals(Arrays.asList("深圳市", "广州市", "杭州市"), rows(cities));
		// main is paused while the city screen is in front and resumed after that screen finishes,
		// the order the system would use. The lists are checked only after the resume.
		main.pause();
		pick(cities, "广州市");
		assertTrue(city.isFinishing());
		main.resume();
		// The home list drops from 10 rows to the single row of the chosen city, and the city id
		// changes along with it.
		until(() -> count(homeList) == 1);
		assertTrue(rows(homeList).get(0).contains("标题:珠江商务酒店"));
		assertEquals("12", QuabeRoApplication.myLocationCityId);
		main.get().findViewById(R.id.shop_btn).performClick();
		settle(200);
		// The merchants list is looked up again rather than reusing shops, reading the tab's view
		// afresh after the city change.
		ListView newShops = (ListView) main.get().shop_fragment.getView().findViewById(R.id.xlistview);
		until(() -> count(newShops) == 1);
	}

	@Test
	public void withoutALocationTheCityIsChosen() throws Exception {
		// With no fix, the title shows 选择城市 and no city id exists until one is picked.
		LocationClient.fix = null;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle(100);
		View home = main.get().main_fragment.getView();
		assertTrue(texts(home).contains("选择城市"));
		home.findViewById(R.id.left_btn).performClick();
		ListView cities = (ListView) follow(main.get()).findViewById(R.id.mListView);
		until(() -> cities.getAdapter() != null);
		main.pause();
		pick(cities, "深圳市");
		main.resume();
		until(() -> texts(home).contains("深圳市"));
		assertEquals("11", QuabeRoApplication.myLocationCityId);
	}

	@Test
	public void bannerPagesOpenTheirNews() throws Exception {
		MainActivity main = located().get();
		until(() -> count((ListView) main.findViewById(R.id.list_group)) == 10);
		ViewPager banner = (ViewPager) main.findViewById(R.id.banner_vwp);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.layout_point);
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals("冬季酒店特惠 2026-12-01 10:00:00 全城精选酒店冬季特惠，低至7折。", news(main, banner));
		// Without smooth scrolling, setCurrentItem moves scrollX at once. After the settle, which
		// also updates the dots, news() finds page 1.
		banner.setCurrentItem(1, false);
		settle(100);
		assertEquals(R.drawable.ic_focus_s, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertTrue(news(main, banner).startsWith("酒吧新品品鉴会 2026-12-12"));
	}

	/** Taps the banner's current page: the texts of the news screen it opens. */
	private static String news(Activity main, ViewPager banner) throws Exception {
		// ViewPager lays its pages side by side, so the current page is the child whose left edge
		// equals the pager's scroll offset, e.g. a child at left 360 when scrollX is 360.
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
				banner.getChildAt(i).performClick();
			}
		}
		// follow takes the news screen that the tap started, and text() joins the texts of its
		// llcontent.
		return text(follow(main).findViewById(R.id.llcontent));
	}

	@Test
	public void searchFindsByNameOrSaysNothingMatches() throws Exception {
		MainActivity main = located().get();
		main.findViewById(R.id.right_btn).performClick();
		Activity search = follow(main);
		ListView list = (ListView) search.findViewById(R.id.xlistview);
		((EditText) search.findViewById(R.id.search_edit)).setText("清吧");
		search.findViewById(R.id.search_btn).performClick();
		until(() -> count(list) == 3);
		assertTrue(rows(list).get(0).startsWith("标题:夜色清吧"));
		((EditText) search.findViewById(R.id.search_edit)).setText("没有这家");
		search.findViewById(R.id.search_btn).performClick();
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(list));
		// pullToNothing also checks that pulling the empty result stops the header's spinner.
		pullToNothing(list);
	}
}
