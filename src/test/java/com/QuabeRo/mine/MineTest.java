/*
 * Exercises the Mine tab of MainActivity and the screens its rows start: staying signed in across
 * a simulated restart, the header following sign-in and profile edits, notices, and the share
 * action. The controller kept in main lets open pause the tab while a started screen is created
 * and back resume it. The tab then refreshes the way returning to it would. restart clears the
 * static user and reruns Application.onCreate, so a user that reappears was read back from what
 * the app stored.
 */
package com.QuabeRo.mine;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.QuabeRo.AppTest;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.activity.*;
import com.QuabeRo.tools.XListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Staying signed in and log out, the Mine tab, notices, recommend the app. */
public class MineTest extends AppTest {
	/**
	 * Kept between open and back so the same tab can be paused and resumed.
	 */
	ActivityController<MainActivity> main;

	/** The main screen as the guide starts it, on its 我的 tab. */
	Activity mineTab() {
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		main.get().findViewById(R.id.mine_btn).performClick();
		settle(300);
		return main.get();
	}

	/** Clicks a row of the tab and creates the screen it starts (null if none), the tab paused meanwhile. */
	Activity open(int row) throws Exception {
		main.get().findViewById(row).performClick();
		Activity next = follow(main.get());
		// The pause mirrors the tab leaving the foreground, and the resume in back is what lets
		// the header pick up changes made meanwhile.
		main.pause();
		return next;
	}

	/** Back on the tab from the screen a row opened. */
	void back() {
		main.resume();
		settle(300);
	}

	String header() {
		return text(main.get().getWindow().getDecorView(), R.id.name_txt);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** A new start of the process: the statics are gone, the local DB stays. */
	static void restart() {
		// Only the static user is cleared, so a user present after onCreate must come from the
		// local DB.
		QuabeRoApplication.userBean = null;
		RuntimeEnvironment.getApplication().onCreate();
	}

	@Test
	public void signedInUserStaysSignedInAcrossStartsUntilLogOut() {
		signIn("13800000001", "123456");
		restart();
		assertEquals("小明", QuabeRoApplication.userBean.NICKNAME);

		Activity tab = mineTab();
		assertEquals("小明", header());
		tab.findViewById(R.id.logout_btn).performClick();
		// Log out is awaited until the static user is null. Then the header shows the sign-in
		// prompt, the button is GONE and a restart finds nobody.
		until(() -> QuabeRoApplication.userBean == null);
		assertEquals("点击登录", header());
		assertEquals(View.GONE, tab.findViewById(R.id.logout_btn).getVisibility());
		restart();
		assertNull(QuabeRoApplication.userBean);

		// A sign-in after a log out must again survive a restart.
		signIn("13800000001", "123456");
		restart();
		assertNotNull("signed in again after a log out", QuabeRoApplication.userBean);
	}

	@Test
	public void signedOutRowAsksToSignInAndHeaderFollowsSignInAndProfileEdit() throws Exception {
		mineTab();
		assertEquals("点击登录", header());
		assertEquals("1.0", text(main.get().getWindow().getDecorView(), R.id.now_version_txt));
		// Signed out, a row that needs a user toasts and opens LoginActivity instead of its own
		// screen.
		Activity login = open(R.id.myorder_btn);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.tel_edit)).setText("13800000001");
		((EditText) login.findViewById(R.id.pwd_edit)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		until(login::isFinishing);
		// Resuming the tab after the login screen finishes shows the nickname in the header.
		back();
		assertEquals("小明", header());

		// Tapping the name opens SaveUserActivity, and the changed nickname is in the header after
		// returning.
		Activity profile = open(R.id.name_txt);
		assertTrue(profile instanceof SaveUserActivity);
		((EditText) profile.findViewById(R.id.name_edit)).setText("小明明");
		profile.findViewById(R.id.change_btn).performClick();
		until(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		back();
		assertEquals("小明明", header());
	}

	@Test
	public void signedInEachRowOpensItsScreen() throws Exception {
		signIn("13800000001", "123456");
		mineTab();
		assertTrue(open(R.id.peo_head_img) instanceof SaveUserActivity);
		back();
		assertTrue(open(R.id.myorder_btn) instanceof MyOrderActivity);
		back();
		Activity favourites = open(R.id.my_collect_btn);
		assertTrue(favourites instanceof BusinessActivity);
		// Favourites reuse BusinessActivity with stauts 1, and this user has none, hence the
		// empty-data toast.
		assertEquals(1, favourites.getIntent().getIntExtra("stauts", 0));
		until(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
		back();
		assertTrue(open(R.id.release_btn) instanceof ReleaseActivity);
		back();
		assertTrue(open(R.id.mypindan_btn) instanceof MyPindanListActivity);
		back();
		assertTrue(open(R.id.notice_btn) instanceof NoticeActivity);
		back();
		assertTrue(open(R.id.hot_line_btn) instanceof FindPasswordActivity);
	}

	@Test
	public void noticesListAndDetail() throws Exception {
		mineTab();
		Activity notices = open(R.id.notice_btn);
		XListView list = (XListView) notices.findViewById(R.id.xlistview);
		// Four adapter items are the header, two notices and the footer, so the notices are
		// children 1 and 2.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		settle(300);
		assertEquals(List.of("拼单功能上线", "系统维护公告"), List.of(text(list.getChildAt(1), R.id.name_txt),
				text(list.getChildAt(2), R.id.name_txt)));
		list.getChildAt(1).findViewById(R.id.item_layout).performClick();
		Activity detail = follow(notices);
		assertTrue(detail instanceof DefaultNoticeActivity);
		assertEquals("拼单功能上线", text(detail.getWindow().getDecorView(), R.id.notice_titile_txt));
		assertEquals("2026-12-14 09:00:00", text(detail.getWindow().getDecorView(), R.id.time_txt));
		assertEquals("拼单功能正式上线，邀请好友一起消费更优惠。", text(detail.getWindow().getDecorView(), R.id.content_txt));

		offline(); // nobody answers the refresh: its header stops all the same
		pull(list);
		View spinner = list.findViewById(R.id.xlistview_header_progressbar);
		// The header spinner shows while the refresh is pending and is GONE once the failure toast
		// appears.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		until(() -> "数据获取失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void recommendSendsOneWeChatShare() throws Exception {
		mineTab();
		Activity share = open(R.id.tuijian_btn);
		// The share screen sends during setup and finishes at once, recording exactly one request
		// to a chat session with the app's share title and text.
		assertTrue(share.isFinishing());
		assertEquals(1, WXAPIFactory.sent.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(share.getString(R.string.app_share_weixin_title), req.message.title);
		assertEquals(share.getString(R.string.app_share_weixin_txt), req.message.description);

		// a picture that does not load leaves the app's icon as the thumbnail
		share = Robolectric.buildActivity(ShareMessageActivity.class, new Intent().putExtra("type", 2)
				.putExtra("img", "seed/none.png")).setup().get();
		assertTrue(share.isFinishing());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.sent.get(1)).scene);
	}
}
