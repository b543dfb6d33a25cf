/*
 * Drives the Discover screens under Robolectric: the feed inside MainActivity, a post's thread in
 * FindActivity, publishing in SendFindActivity and the user's own posts in ReleaseActivity. Data
 * is added through the same SOAP calls the app makes, via call, and the tests then click views and
 * poll with until until the adapter reflects the service. Started activities are only recorded, so
 * open captures the intent, built creates the screen from a parcelled copy, and back forwards that
 * screen's result to its caller by hand. Row texts are read by rebinding adapter views, not from
 * the screen.
 */
package com.QuabeRo.find;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.QuabeRo.AppTest;
import com.QuabeRo.R;
import com.QuabeRo.activity.FindActivity;
import com.QuabeRo.activity.LoginActivity;
import com.QuabeRo.activity.MainActivity;
import com.QuabeRo.activity.ReleaseActivity;
import com.QuabeRo.activity.SendFindActivity;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.start.StartApp;
import com.QuabeRo.tools.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The Discover tab: feed pages, like once, comments, publish with photos, my posts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverTest extends AppTest {
	// seed: 12 posts, newest first 503 (小明, 0 comments), 502 (阿红, 1 like, 1 comment), 501, then 第9条动态 … 第1条动态

	@Test
	public void feedLoadsTheNextPageAndRefreshes() throws Exception {
		XListView list = feed(main());
		assertEquals(10, rows(list));
		assertEquals("今晚KTV有人一起吗？", text(list, 0));
		loadMore(list);
		// Page two adds the remaining 2 posts, so the count reaches 12 and the last row is the
		// oldest post.
		until(() -> rows(list) == 12);
		assertEquals("第1条动态", text(list, 11));

		// A post added by user 2 outside the screen only appears after a pull-to-refresh, which
		// brings the list back to a single page of 10 with the new post first.
		call(Utils.getAddFoundcircleService, "useridkey", "2", "contents", "新的一条", "imgs", "");
		list.setSelection(0);
		StartApp.settle(300);
		pull(list);
		until(() -> rows(list) == 10 && text(list, 0).equals("新的一条"));
		assertEquals("阿红", text(list, 0, R.id.nickname_txt));
	}

	@Test
	public void aPostIsLikedOnce() throws Exception {
		MainActivity main = main();
		XListView list = feed(main);
		// Signed out, liking row 1 records nothing. It toasts and starts LoginActivity with TYPE
		// 2, which is why the later like lifts the count only to 2.
		row(list, 1).findViewById(R.id.zan_btn).performClick();
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("TYPE", 0));

		signIn("13800000001", "123456");
		// Signed in, the first like raises the count from 1 to 2, and a second tap only toasts,
		// leaving it at 2.
		row(list, 1).findViewById(R.id.zan_btn).performClick();
		until(() -> text(list, 1, R.id.zan_num).equals("2"));
		row(list, 1).findViewById(R.id.zan_btn).performClick();
		until(() -> "已经点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", text(list, 1, R.id.zan_num));
	}

	@Test
	public void aCommentComesFirstAndTheOpenedRowCountsIt() throws Exception {
		// Ten more comments on post 502 give it 11, one more than a page of the thread.
		for (int i = 2; i <= 11; i++) {
			call(Utils.getAddEvaluationService, "useridkey", "1", "parentidkey", "502", "types", "发现", "contents", "评论" + i);
		}
		signIn("13800000001", "123456");
		MainActivity main = main();
		XListView list = feed(main);
		assertEquals("11", text(list, 1, R.id.pinglun_num));

		// reading the first page of a long thread leaves its count as it is
		IntentForResult opened = open(main, row(list, 1).findViewById(R.id.item_linear));
		FindActivity find = built(FindActivity.class, opened);
		XListView comments = (XListView) find.findViewById(R.id.xlistview);
		until(() -> rows(comments) == 10);
		// The row's count must still read 11 after a back press when only the first 10 comments
		// were loaded.
		back(main, opened, find);
		assertEquals("11", text(list, 1, R.id.pinglun_num));

		// The comment icon opens the same thread, and loading page two brings in the post's
		// original comment as row 10.
		opened = open(main, row(list, 1).findViewById(R.id.commend_img));
		FindActivity again = built(FindActivity.class, opened);
		XListView thread = (XListView) again.findViewById(R.id.xlistview);
		until(() -> rows(thread) == 10);
		loadMore(thread);
		until(() -> rows(thread) == 11);
		assertEquals("下次一起去", text(thread, 10));

		// An empty send is refused with a toast.
		again.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		((EditText) again.findViewById(R.id.send_txt_edit)).setText("我也想去");
		// The sent comment is put first, above the 11 loaded rows, under the signed-in user's
		// name. After back, the feed row shows 12 while post 503 still shows 0.
		again.findViewById(R.id.send_btn).performClick();
		until(() -> rows(thread) == 12);
		assertEquals("我也想去", text(thread, 0));
		assertEquals("小明", text(thread, 0, R.id.pinglun_peo_name_txt));
		back(main, opened, again);
		assertEquals("12", text(list, 1, R.id.pinglun_num));
		assertEquals("0", text(list, 0, R.id.pinglun_num));
	}

	@Test
	public void aPostWithAPhotoComesOnTopOfTheFeed() throws Exception {
		signIn("13800000001", "123456");
		MainActivity main = main();
		XListView list = feed(main);
		// The publish button lives in the feed list's parent layout, not inside the list.
		IntentForResult sending = open(main, ((View) list.getParent()).findViewById(R.id.right_btn));
		SendFindActivity send = built(SendFindActivity.class, sending);
		send.findViewById(R.id.send_btn).performClick();
		assertEquals("发布内容不能为空!", ShadowToast.getTextOfLatestToast());

		// a camera shot and a gallery photo; a long press takes the first away again
		GridView grid = (GridView) send.findViewById(R.id.grid_view);
		// Registers MediaScanner under the MediaStore authority for the app's media calls during
		// this test.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		IntentForResult camera = pick(send, grid, R.id.btn_take_photo);
		// The camera intent names its output file, and the test writes a 40x40 JPEG there before
		// returning RESULT_OK.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(shot.getPath()), 40, 40);
		shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult gallery = pick(send, grid, R.id.btn_pick_photo);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		jpeg(photo, 80, 48);
		// The gallery result carries the picked file's URI as its data.
		shadowOf(send).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		StartApp.settle(300);
		// Two photos plus the add tile make 3 grid items, and a long press on the first, the
		// camera shot, leaves 2.
		assertEquals(3, grid.getAdapter().getCount());
		grid.getChildAt(0).performLongClick();
		StartApp.settle(300);
		assertEquals(2, grid.getAdapter().getCount());

		((EditText) send.findViewById(R.id.send_content)).setText("带图的新动态");
		send.findViewById(R.id.send_btn).performClick();
		// Publishing finishes the screen. Its result is then handed to the feed by hand, and the
		// feed reloads with the new post on top.
		until(send::isFinishing);
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
		shadowOf(main).receiveResult(sending.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		until(() -> rows(list) == 10 && text(list, 0).equals("带图的新动态"));

		// one picture, the gallery photo (sent at a quarter of its size), served back by the stand-in
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.pic_img1).getVisibility());
		// With one picture, the second slot is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.pic_img2).getVisibility());
		// IMGS of the newest post is read with page size 1 and fetched from PIC_URL. The 80x48
		// photo comes back 20x12, a quarter of each side.
		String imgs = new JSONArray(call(Utils.getFoundcircleListService, "pgsiz", "1", "pages", "1"))
				.getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("IMGS");
		try (InputStream in = new URL(Utils.PIC_URL + imgs).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(20, served.getWidth());
			assertEquals(12, served.getHeight());
		}
	}

	@Test
	public void myPostsAreOnlyMineAndPage() throws Exception {
		signIn("13800000001", "123456");
		MainActivity main = main();
		main.findViewById(R.id.mine_btn).performClick();
		StartApp.settle(300);
		main.findViewById(R.id.release_btn).performClick();
		ReleaseActivity mine = (ReleaseActivity) StartApp.follow(main);
		XListView list = (XListView) mine.findViewById(R.id.xlistview);
		// The first user's own posts number 11: ten on page one, and on page two the oldest post.
		until(() -> rows(list) == 10);
		loadMore(list);
		until(() -> rows(list) == 11);
		for (int i = 0; i < 11; i++) {
			assertEquals("小明", text(list, i, R.id.nickname_txt));
		}
		assertEquals("第1条动态", text(list, 10));
	}

	@Test
	public void aFailedPageEndsItsLoadingAndIsAskedForAgain() throws Exception {
		for (int i = 2; i <= 11; i++) {
			call(Utils.getAddEvaluationService, "useridkey", "1", "parentidkey", "502", "types", "发现", "contents", "评论" + i);
		}
		signIn("13800000001", "123456");
		MainActivity main = main();
		XListView list = feed(main);
		FindActivity find = built(FindActivity.class, open(main, row(list, 1).findViewById(R.id.item_linear)));
		XListView thread = (XListView) find.findViewById(R.id.xlistview);
		until(() -> rows(thread) == 10);
		// Each list must survive one failed page. The thread reaches 11, the feed 12 and the
		// user's posts 11, each only after the retry.
		loadMoreAfterAFailure(thread, 11);
		loadMoreAfterAFailure(list, 12);

		main.findViewById(R.id.mine_btn).performClick();
		StartApp.settle(300);
		main.findViewById(R.id.release_btn).performClick();
		XListView mine = (XListView) StartApp.follow(main).findViewById(R.id.xlistview);
		until(() -> rows(mine) == 10);
		loadMoreAfterAFailure(mine, 11);
	}

	@Test
	public void aCommentAfterAFailedFirstLoadIsShown() throws Exception {
		signIn("13800000001", "123456");
		MainActivity main = main();
		XListView list = feed(main);
		// The thread's first load fails with a toast, and a comment sent after reconnecting must
		// still show up as the only row.
		offline();
		FindActivity find = built(FindActivity.class, open(main, row(list, 0).findViewById(R.id.item_linear)));
		until(() -> "没有数据!".equals(ShadowToast.getTextOfLatestToast()));
		Utils.WSDL_URL = service.wsdlUrl();
		((EditText) find.findViewById(R.id.send_txt_edit)).setText("我也想去");
		find.findViewById(R.id.send_btn).performClick();
		XListView thread = (XListView) find.findViewById(R.id.xlistview);
		until(() -> rows(thread) == 1);
		assertEquals("我也想去", text(thread, 0));
	}

	@Test
	public void myPostWithFourPicturesShowsThreeInARecycledRow() throws Exception {
		// Four '#'-separated picture names give the post four pictures, of which the row has slots
		// for three.
		call(Utils.getAddFoundcircleService, "useridkey", "1", "contents", "四张图", "imgs", "AAAA#AAAA#AAAA#AAAA");
		signIn("13800000001", "123456");
		ReleaseActivity mine = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
		XListView list = (XListView) mine.findViewById(R.id.xlistview);
		until(() -> rows(list) == 10);
		// row 1 (post 503) has no picture; its view is handed to row 0
		Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 1's freshly bound view is passed as convertView for position 0, so rebinding a
		// recycled view without pictures must turn the third slot back on.
		View row = adapter.getView(0, adapter.getView(1, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.pic_img3).getVisibility());
	}

	/**
	 * Builds MainActivity with an explicit intent and runs it through setup, up to resumed and
	 * visible.
	 */
	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	/** Opens the Discover tab and waits for its first page. */
	static XListView feed(MainActivity main) {
		main.findViewById(R.id.find_btn).performClick();
		// A one-element array lets the lambda given to until store the list it found.
		XListView[] list = new XListView[1];
		// Waits until a shown XListView exists under R.id.content and its adapter has rows.
		until(() -> (list[0] = shown(main.findViewById(R.id.content))) != null && rows(list[0]) > 0);
		return list[0];
	}

	static XListView shown(View view) {
		// Depth-first search that returns the first XListView for which isShown is true, or null
		// when none is.
		if (view instanceof XListView && view.isShown()) {
			return (XListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			XListView list = shown(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	static int rows(ListView list) {
		// Counts only the wrapped adapter's items, so XListView's header and footer are left out.
		// A list with no adapter yet counts 0.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row on screen for the given position. */
	static View row(ListView list, int position) {
		StartApp.settle(200);
		// getChildAt indexes on-screen children, which begin with the header when scrolled to the
		// top. The position is therefore shifted by the header count and the first visible
		// position, and a row off screen gives null.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	static String text(ListView list, int position) {
		// Defaults to the content text view, which both feed rows and comment rows use.
		return text(list, position, R.id.pinglun_content_txt);
	}

	/** A text of a row as the list's adapter binds it now. */
	static String text(ListView list, int position, int id) {
		// A fresh getView with no convertView shows the adapter's current data, even when the
		// on-screen row is stale or scrolled away.
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls to the end of the list and taps the "load more" footer. */
	static void loadMore(ListView list) {
		// The last item is the footer, and selecting it brings the footer on screen so
		// findViewById can reach it.
		list.setSelection(list.getCount() - 1);
		StartApp.settle(300);
		list.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Loads more while the service does not answer, then once more when it does. */
	static void loadMoreAfterAFailure(ListView list, int rows) throws Exception {
		offline();
		// The toast count, not its text, marks that the failed request has ended.
		int toasts = ShadowToast.shownToastCount();
		loadMore(list);
		until(() -> ShadowToast.shownToastCount() > toasts);
		// Points WSDL_URL back at the service, so the second load is the one that must add rows.
		Utils.WSDL_URL = service.wsdlUrl();
		loadMore(list);
		until(() -> rows(list) == rows);
	}

	static IntentForResult open(Activity from, View view) {
		view.performClick();
		// Robolectric records the start instead of launching, and this returns the intent with its
		// request code.
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** The started screen, given a copy of the intent as the system hands it over (through a Parcel). */
	static <T extends Activity> T built(Class<T> type, IntentForResult started) {
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// A round trip through a Parcel keeps only what is parcelable, so the screen sees extras
		// as the system would hand them over.
		Parcel parcel = Parcel.obtain();
		started.intent.writeToParcel(parcel, 0);
		// The read position must return to 0 before createFromParcel reads the intent back.
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	/** Leaves a post with the back key and hands its result to the feed. */
	static void back(Activity main, IntentForResult opened, Activity find) {
		// The back key is sent rather than finish, so the result forwarded is whatever the screen
		// sets on back.
		find.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Delivers the result code and data to main as if returning from the system, which runs
		// its onActivityResult.
		shadowOf(main).receiveResult(opened.intent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		StartApp.settle(200);
	}

	/** Taps the add tile and the given choice of the photo menu. */
	static IntentForResult pick(Activity send, GridView grid, int choice) {
		StartApp.settle(300);
		// The add tile is always the grid's last child.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		// The photo menu is a PopupWindow, and the choice is clicked inside its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		return shadowOf(send).getNextStartedActivityForResult();
	}

	static void jpeg(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid fill, since the tests only check the picture's size.
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Sets up data the way other users do it, through the app's own web-service call. */
	static String call(String method, String... kv) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Arguments are key, value pairs, and an odd count throws at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		return SoapUtils.postSoap(method, params);
	}
}
