/*
 * Joins a listed group order as user 2. open finds a row by its shown name and follows it to the
 * detail screen, whose join button leads to JoinActivity. A typed count above the places left is
 * cut back with a toast, the total follows count × unit price, and submitting sends a partake pay
 * request. A second join from the outdated detail screen and a join to a full group order are both
 * refused.
 */
package com.QuabeRo.pindan;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.activity.JoinActivity;
import com.QuabeRo.activity.PindanActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Join a group order for N people (at most the places left) and hand WeChat the payment. */
public class JoinTest extends PindanScreens {

	@Test
	public void joiningTwoRaisesTheCountAndMoreThanThePlacesLeftIsRefused() throws Exception {
		signIn("13800000002", "123456");
		PindanActivity pindan = fromHome();
		Activity detail = open(pindan, "名称:夜色清吧");
		detail.findViewById(R.id.join_btn).performClick();
		JoinActivity join = (JoinActivity) follow(detail);
		TextView people = join.findViewById(R.id.peo_num_edit), total = join.findViewById(R.id.all_people_price_txt);
		assertEquals("￥120", ((TextView) join.findViewById(R.id.people_price_txt)).getText().toString());

		// The count is corrected as it is typed, before any submit. 4 × ￥120 gives ￥480, and 2
		// later gives ￥240.
		people.setText("5");
		assertEquals("2 of 6 are in: 4 places left", "最多还能参与4人!", ShadowToast.getTextOfLatestToast());
		assertEquals("4", people.getText().toString());
		assertEquals("￥480", total.getText().toString());
		people.setText("2");
		assertEquals("￥240", total.getText().toString());
		join.findViewById(R.id.submit_order_btn).performClick();
		until(join::isFinishing);
		PayReq req = (PayReq) WXAPIFactory.sent.get(0);
		assertEquals("partake", req.extData);
		// A non-empty prepayId shows that the join record was created before WeChat was called.
		assertFalse(req.prepayId.isEmpty());

		// The refresh is over once the adapter is replaced. The reopened detail then counts the
		// two new people: 2 + 2 = 4 of 6.
		ListAdapter before = rows(pindan);
		pindan.onRefresh();
		until(() -> rows(pindan) != before);
		assertTrue(texts(open(pindan, "名称:夜色清吧").getWindow().getDecorView()).contains("拼单数4/6人"));

		// the detail still shows 2 of 6: the web service refuses 4 more, the screen stays
		detail.findViewById(R.id.join_btn).performClick();
		JoinActivity again = (JoinActivity) follow(detail);
		((TextView) again.findViewById(R.id.peo_num_edit)).setText("4");
		again.findViewById(R.id.submit_order_btn).performClick();
		until(() -> "拼单人数已达上限".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		// The count is still one request, so the refused submit sent nothing to WeChat.
		assertEquals(1, WXAPIFactory.sent.size());

		// The refusal toast from the previous step is cleared so that it cannot pass the next
		// assertion.
		ShadowToast.reset();
		open(pindan, "名称:音浪夜店").findViewById(R.id.join_btn).performClick();
		assertEquals("a full group order is refused", "拼单人数已达上限", ShadowToast.getTextOfLatestToast());
		// The refused join starts no screen, so follow finds nothing started from the list.
		assertNull(follow(pindan));
	}

	/** The detail of the listed group order with the given name. */
	static Activity open(PindanActivity pindan, String name) throws Exception {
		// The name must be among the rows on screen, because otherwise indexOf returns -1.
		shown(pindan, column(pindan, R.id.name_txt).indexOf(name), R.id.item_layout).performClick();
		return follow(pindan);
	}
}
