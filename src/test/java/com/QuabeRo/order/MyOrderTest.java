/*
 * Tests the order list by state and paying an unpaid order, and holds helpers that BuyTest shares.
 * order creates orders directly at the web service, myOrders opens the list and waits for its
 * first load, and tab clicks a state tab and waits until the adapter is replaced. rows unwraps the
 * list adapter, and titles reads the titles on screen. answer passes a PayResp to
 * WXPayEntryActivity through WXAPIFactory.answer. Every wait checks adapter identity, so each load
 * must set a new adapter for the waits to end.
 */
package com.QuabeRo.order;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.QuabeRo.AppTest;
import com.QuabeRo.R;
import com.QuabeRo.activity.MyOrderActivity;
import com.QuabeRo.bean.MyOrderBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My orders by state; paying an unpaid one through SelectPayWindow, WeChat and WXPayEntryActivity. */
public class MyOrderTest extends AppTest {

	@Test
	public void tabsListMyOrdersByStateAndOnlyAPaidAnswerMovesOneToPaid() throws Exception {
		signIn("13800000001", "123456");
		// Four orders of two users in four states. Only the last, user 1's unpaid order, may
		// appear under the unpaid tab, and user 2's order must appear on no tab.
		order("1", "行政套房一晚", "已完结");
		order("1", "自助晚餐双人套餐", "退款");
		order("2", "景观大床房一晚", null);
		String id = order("1", "豪华大床房一晚", null);

		Activity orders = myOrders();
		// No order was set to the first tab's state, so it lists nothing.
		assertEquals(List.of(), titles(orders));
		assertEquals(List.of("行政套房一晚"), tab(orders, R.id.over_btn));
		assertEquals(List.of("自助晚餐双人套餐"), tab(orders, R.id.back_pay_btn));
		assertEquals(List.of("豪华大床房一晚"), tab(orders, R.id.unpay_btn));

		// findViewById on the list finds the first row's type_btn, on the only unpaid row, and
		// that button opens the pay window.
		orders.findViewById(R.id.xlistview).findViewById(R.id.type_btn).performClick();
		PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pay.isShowing());
		pay.getContentView().findViewById(R.id.weixin_pay_check).performClick();
		assertFalse(pay.isShowing());
		assertEquals(1, WXAPIFactory.sent.size());
		PayReq req = (PayReq) WXAPIFactory.sent.get(0);
		assertEquals(id, req.prepayId);
		assertEquals("order", req.extData);

		// A cancelled answer shows the unfinished toast and closes the entry screen, but the order
		// stays unpaid.
		Activity result = answer(req, BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
		assertEquals(List.of(), tab(orders, R.id.payed_btn));
		assertEquals(List.of("豪华大床房一晚"), tab(orders, R.id.unpay_btn));

		// Only the ERR_OK answer moves the order from unpaid to paid. The success toast arrives
		// asynchronously, which is why the test waits for it.
		result = answer(req, BaseResp.ErrCode.ERR_OK);
		until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(result.isFinishing());
		assertNull("only a group order goes on to the share", shadowOf(result).getNextStartedActivity());
		assertEquals(List.of("豪华大床房一晚"), tab(orders, R.id.payed_btn));
		assertEquals(List.of(), tab(orders, R.id.unpay_btn));
	}

	@Test
	public void failedLoadsEndTheirIndicatorAndTheNextLoadMoreAsksTheSamePageForTheShownList() throws Exception {
		signIn("13800000001", "123456");
		// Eleven paid orders, listed newest first. After loading more, the list must hold 11 rows
		// with the oldest, 订单1, at index 10.
		for (int i = 1; i <= 11; i++) {
			order("1", "订单" + i, "已付款");
		}
		MyOrderActivity orders = (MyOrderActivity) myOrders();
		String good = Utils.WSDL_URL;
		offline(); // nobody answers
		// The toast is reset first so that an earlier toast with the same text cannot end the
		// wait.
		ShadowToast.reset();
		orders.onRefresh();
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		View footer = orders.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		// A failed load-more must hide the footer's progress bar again.
		assertEquals(View.GONE, orders.findViewById(R.id.xlistview_footer_progressbar).getVisibility());

		// With the service back, the footer's click must load the page that follows the rows
		// already shown, not a page moved on by the failed attempt.
		Utils.WSDL_URL = good;
		footer.performClick();
		until(() -> rows(orders).getCount() == 11);
		assertEquals("订单1", ((MyOrderBean) rows(orders).getItem(10)).ACTIVITYTITLE);
	}

	/** An order of the user made at the web service, then set to the state (null: left unpaid); its IDKEY. */
	static String order(String user, String title, String state) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("useridkey", user);
		p.put("activityidkey", "201");
		p.put("activitytitle", title);
		p.put("price", "398");
		p.put("nums", "1");
		// The response is a JSON array whose first object holds a data array, and the first
		// entry's IDKEY is the new order's id.
		String id = new JSONArray(SoapUtils.postSoap(Utils.getSubOrderService, p)).getJSONObject(0)
				.getJSONArray("data").getJSONObject(0).getString("IDKEY");
		// The update reuses the same map with id and types added, so one map serves both calls.
		if (state != null) {
			p.put("id", id);
			p.put("types", state);
			SoapUtils.postSoap(Utils.getUpdOrderService, p);
		}
		return id;
	}

	/** WeChat's answer to the pay request, handed to WXPayEntryActivity as WeChat starts it. */
	static Activity answer(PayReq req, int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		resp.prepayId = req.prepayId;
		resp.extData = req.extData;
		// The answer is placed in WXAPIFactory.answer before the entry activity is built, because
		// the activity handles it during setup.
		WXAPIFactory.answer = resp;
		return Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
	}

	/** My orders as the Mine tab opens them, once the first tab (已付款) has loaded. */
	static Activity myOrders() {
		Activity orders = Robolectric.buildActivity(MyOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
		// rows is null until the first page's adapter is set, so a non-null value means the first
		// load is done.
		until(() -> rows(orders) != null);
		return orders;
	}

	/** Clicks a state tab and returns the titles its rows show once loaded. */
	static List<String> tab(Activity orders, int tab) {
		// A tab counts as loaded once the wrapped adapter is a different object. A load that kept
		// the same adapter would never satisfy this wait.
		ListAdapter before = rows(orders);
		orders.findViewById(tab).performClick();
		until(() -> rows(orders) != before);
		return titles(orders);
	}

	static ListAdapter rows(Activity orders) {
		ListAdapter list = ((ListView) orders.findViewById(R.id.xlistview)).getAdapter();
		// The ListView wraps the activity's adapter in a HeaderViewListAdapter because of its
		// header and footer. Unwrapping gives the adapter the activity set, or null before it sets
		// one.
		return list == null ? null : ((HeaderViewListAdapter) list).getWrappedAdapter();
	}

	/** The titles the shown rows carry. */
	static List<String> titles(Activity orders) {
		// settle lets the list lay out its rows first. Only laid-out children are read, so rows
		// outside the view are not counted.
		settle(100);
		ListView list = (ListView) orders.findViewById(R.id.xlistview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.order_peo_name);
			// Children without an order_peo_name, such as the header or footer, are skipped.
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}
