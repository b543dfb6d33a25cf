/*
 * Each test opens 海湾商务酒店 through merchant() and drives one part of its detail. The parts are its
 * facts, album, items and comments; the favourite button before and after signing in; an item's
 * detail with its call confirmation and comment screen; and the share popup's four cells. Screens
 * started from the detail are created with follow and read either at once or after an until.
 * Sharing is checked through the records that WXAPIFactory.sent, Tencent.sharedToQQ and
 * Tencent.sharedToQzone keep of what was sent.
 */
package com.QuabeRo.shop;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.*;

import com.QuabeRo.R;
import com.QuabeRo.activity.LoginActivity;
import com.QuabeRo.common.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A merchant's detail, its favourite, an item's detail and the call, the merchant's shares. */
public class MerchantDetailTest extends Screens {

	@Test
	public void detailShowsFactsAlbumItemsAndComments() throws Exception {
		Activity detail = merchant();
		// Name and summary are joined with a space, the same way text() joins a view's texts.
		assertEquals("海湾商务酒店 4 星 3 人评价", text(detail.findViewById(R.id.shop_name)) + " "
				+ text(detail.findViewById(R.id.shop_content)));
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.comment_linear);
		assertEquals(3, comments.getChildCount());
		assertTrue(text(comments.getChildAt(0)).startsWith("小明 早餐一般"));
		assertTrue(text(detail.findViewById(R.id.shop_layout1)).contains("名称:豪华大床房一晚"));
		assertTrue(text(detail.findViewById(R.id.shop_layout2)).contains("名称:行政套房一晚"));
		assertTrue(detail.findViewById(R.id.see_all_txt).isShown());
		detail.findViewById(R.id.show_shop_btn).performClick();
		ListView items = (ListView) follow(detail).findViewById(R.id.xlistview);
		until(() -> count(items) == 3);
		assertTrue(rows(items).get(2).contains("名称:自助晚餐双人套餐"));

		ViewGroup album = (ViewGroup) detail.findViewById(R.id.horizeontia_listview);
		assertEquals(3, album.getChildCount());
		// Tapping the second album picture opens a screen whose list already has three rows when
		// it is created, so no wait is needed.
		album.getChildAt(1).findViewById(R.id.imgview).performClick();
		assertEquals(3, count((ListView) follow(detail).findViewById(R.id.xlistview)));
		detail.findViewById(R.id.commentList_btn).performClick();
		ListView all = (ListView) follow(detail).findViewById(R.id.xlistview);
		assertEquals(3, count(all));
		assertTrue(rows(all).get(0).contains("早餐一般"));
	}

	@Test
	public void aSecondFavouriteOfTheSameMerchantIsRefused() throws Exception {
		Activity detail = merchant();
		detail.findViewById(R.id.collect_btn).performClick();
		// Without a session, the tap only toasts and starts LoginActivity.
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertTrue(follow(detail) instanceof LoginActivity);
		signIn("13800000001", "123456");
		detail.findViewById(R.id.collect_btn).performClick();
		until(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.collect_btn).performClick();
		// The second tap on the same detail answers with the refusal toast.
		until(() -> "收藏失败或已经收藏!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void itemDetailAsksBeforeDialling() throws Exception {
		Activity detail = merchant();
		detail.findViewById(R.id.shop_layout1).performClick();
		Activity item = follow(detail);
		// The comment-count label is the last thing waited for; the other facts are read once it
		// shows.
		until(() -> texts(item.getWindow().getDecorView()).contains("查看全部1人评论"));
		assertTrue(texts(item.getWindow().getDecorView()).containsAll(Arrays.asList(
				"标题:豪华大床房一晚", "398", "商家名称:海湾商务酒店", "距离:<1公里", "性价比高")));
		item.findViewById(R.id.tel_btn).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否拨打电话？", shadowOf(ask).getMessage().toString());
		// Nothing is started before the dialog is confirmed.
		assertNull(shadowOf(item).getNextStartedActivity());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// settle(0) skips its loop and idles the looper once, running the click's posted work
		// before the call intent is read.
		settle(0);
		Intent call = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:0755-26000101", call.getAction() + " " + call.getDataString());

		item.findViewById(R.id.show_commend_btn).performClick();
		Activity all = follow(item);
		all.findViewById(R.id.right_btn).performClick();
		Intent send = shadowOf(all).getNextStartedActivity();
		// Both extras are compared joined by a space, so a wrong one shows up in a single message.
		assertEquals("活动 201", send.getStringExtra("type") + " " + send.getStringExtra("parentId"));
	}

	@Test
	public void eachShareCellSendsToItsStandIn() throws Exception {
		Activity detail = merchant();
		// Each pass reopens the share popup and taps cell 0 to 3. It then checks that the popup
		// has closed and that the screen the tap started is finishing straight after creation.
		for (int cell = 0; cell < 4; cell++) {
			detail.findViewById(R.id.share_btn).performClick();
			GridView grid = (GridView) popup().getContentView().findViewById(R.id.grid);
			assertEquals(4, grid.getAdapter().getCount());
			grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
			assertFalse(popup().isShowing());
			assertTrue(follow(detail).isFinishing());
		}
		assertEquals(2, WXAPIFactory.sent.size());
		for (int scene = 0; scene < 2; scene++) {
			// Cells 0 and 1 give the two WXAPIFactory requests, in order: the session scene, then
			// the timeline scene.
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(scene);
			assertEquals(scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals("海湾商务酒店", req.message.title);
			assertTrue(req.message.mediaObject instanceof WXWebpageObject);
		}
		assertEquals("海湾商务酒店", Tencent.sharedToQQ.get(0).getString("title"));
		// The Qzone share sends the album's first image under PIC_URL.
		assertEquals(Utils.PIC_URL + "seed/album1.png", Tencent.sharedToQzone.get(0).getString("imageUrl"));
		// Each of the other two cells leaves exactly one entry across the two Tencent records.
		assertEquals(2, Tencent.sharedToQQ.size() + Tencent.sharedToQzone.size());
	}
}
