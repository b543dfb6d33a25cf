/*
 * Tests my group order list, MyPindanListActivity, which shows published orders by default and
 * switches to joined records with join_btn. Records are created at the web service (partake here,
 * published from PindanScreens). The helpers open the list, pay a row through the pay popup and
 * build PayResp answers, which paid passes to WXPayEntryActivity through WXAPIFactory.answer. A
 * paid answer leads to PayShareActivity and fills QuabeRoApplication's share fields. The waits
 * rely on each load replacing the adapter, and the paging test switches Utils.WSDL_URL between the
 * real service, no answer, and a local server that answers false.
 */
package com.QuabeRo.pindan;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.activity.MyPindanListActivity;
import com.QuabeRo.activity.PayShareActivity;
import com.QuabeRo.adapter.MyPindanAdapter2;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My group orders, published and joined; paying an unpaid one, and the share offered after a payment. */
public class MyPindanTest extends PindanScreens {

	@Test
	public void anUnpaidPublishedOneIsPaidAndTheShareScreenReachesItsFourStandIns() throws Exception {
		signIn("13800000001", "123456");
		// A new unpaid group order by user 1 with 2 of 6 places taken. It is listed first, ahead
		// of the two seeded ones.
		String id = published("1", "111", "福田区", 2, 6);
		Activity mine = mine();
		assertEquals(List.of("名称:派对夜店", "名称:音浪夜店", "名称:夜色清吧"), column(mine, R.id.name_txt));
		assertEquals("a paid one has nothing to pay", View.GONE, cell(mine, 1, R.id.type_btn).getVisibility());

		payRow(mine, "pindan", id);
		// -2 is WeChat's user-cancel code, the same value as ERR_USER_CANCEL.
		WXAPIFactory.answer = answer(-2, "pindan", id);
		Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		assertEquals("an unpaid answer records nothing", "支付未完成", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		// A cancelled payment opens no share screen.
		assertNull(follow(entry));

		Activity share = paid(answer(0, "pindan", id));
		assertEquals("派对夜店", QuabeRoApplication.share_title);
		refresh(mine);
		// Once the row is paid, the refreshed list hides its pay button.
		assertEquals(View.GONE, cell(mine, 0, R.id.type_btn).getVisibility());
		shown(mine, 0, R.id.item_layout).performClick();
		assertTrue(texts(follow(mine).getWindow().getDecorView()).contains("拼单数2/6人"));

		GridView grid = share.findViewById(R.id.grid);
		// Each of the four grid cells is tapped, and follow is called after each tap to take the
		// screen it may start.
		for (int i = 0; i < 4; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			follow(share);
		}
		String text = "已拼单2人,还剩4人,小伙伴快来加入吧!";
		// sent.get(0) is the pay request, and the two WeChat shares are entries 1 and 2, one to a
		// chat and one to the timeline. The text follows from 2 of 6: 2 joined, 6 − 2 = 4 left.
		SendMessageToWX.Req friend = (SendMessageToWX.Req) WXAPIFactory.sent.get(1), moments = (SendMessageToWX.Req) WXAPIFactory.sent.get(2);
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals(text, friend.message.description);
		// Three entries in total means no other WeChat message was sent.
		assertEquals(3, WXAPIFactory.sent.size());
		assertEquals(text, Tencent.sharedToQQ.get(0).getString(QQShare.SHARE_TO_QQ_SUMMARY));
		assertEquals("派对夜店", Tencent.sharedToQzone.get(0).getString(QQShare.SHARE_TO_QQ_TITLE));
	}

	@Test
	public void aJoinedOneIsListedAndPaidAndItsPublisherSeesTheCount() throws Exception {
		signIn("13800000001", "123456");
		// User 1 joins seeded group order 802 for one person at 80, which leaves an unpaid record.
		String id = partake("802");
		Activity mine = mine();
		ListAdapter published = rows(mine);
		// join_btn switches to the joined records, and the switch is done once the adapter
		// changes.
		mine.findViewById(R.id.join_btn).performClick();
		until(() -> rows(mine) != published);
		assertEquals(List.of("拼单编号:PD20261202802", "人数:1", "￥80", "待付款"), List.of(text(mine, 0, R.id.order_peo_name),
				text(mine, 0, R.id.order_peo_num), text(mine, 0, R.id.order_price), text(mine, 0, R.id.type_btn)));
		assertTrue(text(mine, 0, R.id.order_num).startsWith("订单编号:CY"));

		// Joined records are paid the same way, but extData is partake instead of pindan.
		payRow(mine, "partake", id);
		paid(answer(0, "partake", id));
		assertEquals("星光量贩KTV", QuabeRoApplication.share_title);
		assertEquals(4, QuabeRoApplication.share_num);
		assertEquals(4, QuabeRoApplication.share_all_num);
		refresh(mine);
		assertEquals("已付款", text(mine, 0, R.id.type_btn));

		// Clearing the signed-in user lets signIn switch to user 2, the publisher, whose detail
		// screen must show 4 of 8.
		QuabeRoApplication.userBean = null;
		signIn("13800000002", "123456");
		Activity hers = mine();
		shown(hers, column(hers, R.id.name_txt).indexOf("名称:星光量贩KTV"), R.id.item_layout).performClick();
		assertTrue(texts(follow(hers).getWindow().getDecorView()).contains("拼单数4/8人"));
	}

	@Test
	public void failedLoadsEndTheirIndicatorAndLoadingMoreGoesOnInTheShownList() throws Exception {
		signIn("13800000001", "123456");
		// User 2 publishes one group order with 20 places, and user 1 joins it eleven times,
		// giving 11 joined records, one more than a first page of 10. Eight more published orders
		// fill the published tab so its footer shows.
		String other = published("2", "112", "福田区", 1, 20);
		for (int i = 0; i < 11; i++) {
			partake(other);
		}
		for (int i = 0; i < 8; i++) {
			published("1", "111", "福田区", 1, 4);
		}
		Activity mine = mine();
		View footer = mine.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		String good = Utils.WSDL_URL;
		ShadowToast.reset();
		offline(); // nobody answers the joined tab's first page
		mine.findViewById(R.id.join_btn).performClick();
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		Utils.WSDL_URL = good;
		// After the failed first page, the footer loads the first page of joined records: 10 rows
		// in a MyPindanAdapter2.
		footer.performClick();
		until(() -> rows(mine) instanceof MyPindanAdapter2);
		assertEquals(10, rows(mine).getCount());

		ShadowToast.reset();
		// A local server on a free port answers every SOAP call with result false, so the refresh
		// reaches a service but gets a refusal instead of no answer.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", x -> { // the service's own "false" to every call
			// The method name is the last path part of the SOAPAction header with the quotes
			// removed. The reply wraps the JSON in an element named after the method with Result
			// appended.
			String m = x.getRequestHeaders().getFirst("SOAPAction").replaceAll(".*/|\"", "");
			byte[] b = ("<a><" + m + "Result>[{\"result\":false}]</" + m + "Result></a>").getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		refusing.start();
		Utils.WSDL_URL = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
		((MyPindanListActivity) mine).onRefresh();
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		refusing.stop(0);
		ShadowToast.reset();
		// With the server stopped and the URL pointed at no service, the next load-more fails too.
		offline();
		footer.performClick();
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, mine.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		Utils.WSDL_URL = good;
		// After both failures, load-more must still continue from the 10 rows shown and bring the
		// eleventh.
		footer.performClick();
		until(() -> rows(mine).getCount() == 11);
	}

	@Test
	public void aPublishedPageThatComesAfterSwitchingToJoinedIsNotShownThere() throws Exception {
		signIn("13800000001", "123456");
		partake("802");
		ActivityController<MyPindanListActivity> opening = Robolectric.buildActivity(MyPindanListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyPindanListActivity.class)).create();
		opening.get().findViewById(R.id.join_btn).performClick(); // before the first page of 我发布的 comes
		Activity mine = opening.get();
		until(() -> rows(mine) != null);
		// settle gives a late published page time to arrive, and the list must still hold only the
		// joined record.
		settle(500);
		assertEquals(List.of("拼单编号:PD20261202802"), column(mine, R.id.order_peo_name));
	}

	/** User 1 joins the group order for one person at the web service; the record's IDKEY. */
	static String partake(String pindan) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("useridkey", "1");
		params.put("orderidkey", pindan);
		params.put("pernum", "1");
		params.put("amount", "80");
		// Same response shape as order creation: the IDKEY of the first data entry of the first
		// object.
		return new JSONArray(SoapUtils.postSoap(Utils.getAddPartakeService, params)).getJSONObject(0)
				.getJSONArray("data").getJSONObject(0).getString("IDKEY");
	}

	/** My group orders, opened as the Mine tab opens them. */
	static Activity mine() {
		Activity mine = Robolectric.buildActivity(MyPindanListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyPindanListActivity.class)).setup().get();
		until(() -> rows(mine) != null);
		return mine;
	}

	/** Taps the first row's pay button and WeChat in the pay window: WeChat is handed the record to pay. */
	static void payRow(Activity mine, String kind, String id) {
		// Only the first row's pay button is used, so the row to pay must be listed first.
		shown(mine, 0, R.id.type_btn).performClick();
		popup().getContentView().findViewById(R.id.weixin_pay_check).performClick();
		assertFalse(popup().isShowing());
		PayReq req = (PayReq) WXAPIFactory.sent.get(0);
		// extData names the kind of record, pindan or partake, and prepayId carries its IDKEY.
		assertEquals(List.of(kind, id), List.of(req.extData, req.prepayId));
	}

	static PayResp answer(int errCode, String kind, String id) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		resp.extData = kind;
		resp.prepayId = id;
		return resp;
	}

	/** WeChat's paid answer reaches WXPayEntryActivity, which records it and opens the share screen. */
	static Activity paid(PayResp resp) throws Exception {
		WXAPIFactory.answer = resp;
		Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		// The entry screen finishes only after handling the answer, so follow runs after that to
		// find the share screen.
		until(entry::isFinishing);
		Activity share = follow(entry);
		assertTrue(share instanceof PayShareActivity);
		return share;
	}

	static void refresh(Activity mine) {
		ListAdapter before = rows(mine);
		((MyPindanListActivity) mine).onRefresh();
		// A refresh counts as done only when the adapter is replaced.
		until(() -> rows(mine) != before);
	}
}
