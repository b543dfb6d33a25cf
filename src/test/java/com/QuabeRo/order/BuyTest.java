/*
 * Drives the buy screen end to end. buyScreen puts an item and its merchant in a bundle, opens the
 * detail screen with it and follows the buy button to BuyActivity. The tests then change the
 * quantity, submit, and check the pay request collected in WXAPIFactory.sent and the unpaid row
 * that myOrders and tab, imported from MyOrderTest, show.
 */
package com.QuabeRo.order;

import static com.QuabeRo.order.MyOrderTest.*;
import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.QuabeRo.AppTest;
import com.QuabeRo.R;
import com.QuabeRo.activity.BuyActivity;
import com.QuabeRo.activity.DefaultShopActivity;
import com.QuabeRo.bean.MyOrderBean;
import com.QuabeRo.bean.ShopBean;
import com.QuabeRo.bean.ShopsBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buying an item from its detail screen: quantity, total, an unpaid order and its WeChat pay request. */
public class BuyTest extends AppTest {

	@Test
	public void itemBoughtFromItsDetailIsUnpaidInMyOrdersWithItsQuantityAndTotal() throws Exception {
		signIn("13800000001", "123456");
		Activity buy = buyScreen();
		assertTrue(texts(buy.getWindow().getDecorView())
				.containsAll(List.of("小明", "13800000001", "豪华大床房一晚", "￥398", "含双人早餐")));
		// Both views are fetched once and read again after each click. pass_btn is clicked first
		// while the quantity is already 1, so the quantity stays at 1 and the total stays at 398.
		TextView num = (TextView) buy.findViewById(R.id.num), total = (TextView) buy.findViewById(R.id.all_price_txt);
		buy.findViewById(R.id.pass_btn).performClick();
		assertEquals("1", num.getText().toString());
		assertEquals("￥398", total.getText().toString());
		// Three adds take the quantity from 1 to 4, and the next pass click brings it back to 3,
		// so the total is 3 × 398 = 1194.
		for (int i = 0; i < 3; i++) {
			buy.findViewById(R.id.add_btn).performClick();
		}
		buy.findViewById(R.id.pass_btn).performClick();
		assertEquals("3", num.getText().toString());
		assertEquals("共3件", ((TextView) buy.findViewById(R.id.num_txt)).getText().toString());
		assertEquals("￥1194", total.getText().toString());

		buy.findViewById(R.id.submit_order_btn).performClick();
		// The screen finishes once the order is placed, so waiting for that keeps the checks on
		// WXAPIFactory.sent from running before the request goes out.
		until(buy::isFinishing);
		assertEquals(1, WXAPIFactory.sent.size());
		PayReq req = (PayReq) WXAPIFactory.sent.get(0);
		assertEquals("order", req.extData);

		Activity orders = myOrders();
		assertEquals(List.of("豪华大床房一晚"), tab(orders, R.id.unpay_btn));
		assertTrue(texts(orders.findViewById(R.id.xlistview)).containsAll(List.of("数量:3", "￥1194", "待付款")));
		// The unpaid row's IDKEY equals the request's prepayId, which ties the WeChat request to
		// the order this screen created.
		assertEquals(req.prepayId, ((MyOrderBean) rows(orders).getItem(0)).IDKEY);
	}

	@Test
	public void aFailedSubmitSaysSoAndAsksNoPayment() throws Exception {
		signIn("13800000001", "123456");
		Activity buy = buyScreen();
		// After offline() the submit gets no answer, so the screen must stay open and no pay
		// request may be sent.
		offline();
		buy.findViewById(R.id.submit_order_btn).performClick();
		until(() -> "提交订单失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(buy.isFinishing());
		assertTrue(WXAPIFactory.sent.isEmpty());
	}

	/** BuyActivity as the buy button of item 201's detail screen (merchant 101) opens it. */
	static Activity buyScreen() throws Exception {
		ShopsBean item = new ShopsBean();
		item.IDKEY = "201";
		item.NAMES = "豪华大床房一晚";
		item.PRICE = "398";
		item.INTRODUCTION = "含双人早餐";
		item.THUMBNAIL = "seed/item.png";
		item.COMPREHENSIVEINDEX = "4";
		ShopBean merchant = new ShopBean();
		merchant.IDKEY = "101";
		merchant.TITLE = "海湾商务酒店";
		merchant.ADDRESS = "南山区后海大道100号";
		merchant.TELEPHONE = "0755-26000101";
		merchant.DISTANCE = "0";
		Bundle bundle = new Bundle();
		bundle.putSerializable("shopBean", item);
		bundle.putSerializable("mShopBean", merchant);
		Activity detail = Robolectric.buildActivity(DefaultShopActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DefaultShopActivity.class).putExtra("bundle", bundle))
				.setup().get();
		// The buy button starts BuyActivity, and follow returns the activity that was started from
		// the detail screen.
		detail.findViewById(R.id.buy_btn).performClick();
		Activity buy = follow(detail);
		assertTrue(buy instanceof BuyActivity);
		return buy;
	}
}
