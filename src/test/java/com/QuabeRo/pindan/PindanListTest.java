/*
 * Opens the group order list from the home shortcut without signing in and checks the four seeded
 * orders. It narrows the list by district through the top menu, opens a row's detail, and pages
 * with the footer after failed loads. Picking an area reloads the list, so each check waits for
 * the shown names to change.
 */
package com.QuabeRo.pindan;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.activity.PindanActivity;
import com.QuabeRo.common.Utils;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The city's group orders from the home screen's 拼单 shortcut, narrowed by area, paged, opened. */
public class PindanListTest extends PindanScreens {

	@Test
	public void anAreaNarrowsTheListAndARowOpensItsDetail() throws Exception {
		PindanActivity pindan = fromHome();
		assertEquals(List.of("名称:金曲商务KTV", "名称:音浪夜店", "名称:星光量贩KTV", "名称:夜色清吧"), column(pindan, R.id.name_txt));

		pindan.findViewById(R.id.top_linear).performClick();
		assertEquals("the city's districts, after the whole city", List.of("全城", "南山区", "福田区", "罗湖区"), menu());
		pick("南山区");
		// Only two of the four are in this district, and the wait ends when the list shows exactly
		// those two.
		until(() -> column(pindan, R.id.name_txt).equals(List.of("名称:星光量贩KTV", "名称:夜色清吧")));
		assertEquals("南山区", ((TextView) pindan.findViewById(R.id.select_address_txt)).getText().toString());

		// Row 1 of the narrowed list is the second of the two remaining orders.
		shown(pindan, 1, R.id.item_layout).performClick();
		Activity detail = follow(pindan);
		assertTrue(texts(detail.getWindow().getDecorView())
				.containsAll(List.of("发起人:小明", "所在场所:夜色清吧", "拼单数2/6人", "青岛:2箱;可乐:6瓶", "AA制，准时到场")));

		pindan.findViewById(R.id.top_linear).performClick();
		pick("全城");
		until(() -> column(pindan, R.id.name_txt).size() == 4);
	}

	@Test
	public void theFooterLoadsTheNextPageAlsoAfterAFailedRefreshAndLoadMore() throws Exception {
		for (int i = 0; i < 7; i++) {
			// Seven more make 11 orders, one past the first page of 10, so the footer shows and
			// the second page holds one row.
			published("2", "112", "福田区", 1, 4);
		}
		PindanActivity pindan = fromHome();
		assertEquals(10, rows(pindan).getCount());
		View footer = pindan.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		String good = Utils.WSDL_URL;
		offline(); // nobody answers: a refresh, then a load-more fails
		ShadowToast.reset();
		pindan.onRefresh();
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		footer.performClick();
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		// A failed load-more must hide the footer's progress bar again.
		assertEquals(View.GONE, pindan.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		Utils.WSDL_URL = good;
		footer.performClick();
		// The page after the 10 rows shown holds the oldest order at index 10, and as the last
		// page it also hides the footer.
		until(() -> rows(pindan).getCount() == 11);
		assertEquals("名称:夜色清吧", text(pindan, 10, R.id.name_txt));
		assertEquals("the last page ends loading", View.GONE, footer.getVisibility());
	}
}
