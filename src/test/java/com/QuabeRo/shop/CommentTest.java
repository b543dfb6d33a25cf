/*
 * Drives a signed-in user from a merchant's detail, through its comment list, to the posting
 * screen and checks that an empty post is refused. It then adds two photos through the picker
 * popup, removes one, and posts a rating and text. The picker is answered by handing the started
 * intent back a file copied from the test resources. Finally the merchant is opened again, and its
 * first comment must carry the text, one photo and the five-star image.
 */
package com.QuabeRo.shop;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.*;

import com.QuabeRo.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;

/** A comment with ratings, text and photos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest extends Screens {

	@Test
	public void commentWithAPhotoAppearsOnTheMerchant() throws Exception {
		signIn("13800000001", "123456");
		Activity detail = merchant();
		detail.findViewById(R.id.commentList_btn).performClick();
		Activity all = follow(detail);
		all.findViewById(R.id.right_btn).performClick();
		Activity send = follow(all);
		send.findViewById(R.id.right_btn).performClick();
		assertEquals("发表内容不能为空！", ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) send.findViewById(R.id.grid_view);
		// Copying the seed PNG into the app's files dir gives the picker result a real file URI.
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
		try (InputStream in = CommentTest.class.getResourceAsStream("/webservice/seed/album1.png")) {
			Files.copy(in, picked.toPath());
		}
		// Each pass taps the last grid cell (the add cell) and chooses pick-photo, then answers
		// the started activity with RESULT_OK and the file, so two photos get added.
		for (int i = 0; i < 2; i++) {
			grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
			popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
			assertFalse(popup().isShowing());
			shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picked)));
		}
		assertEquals("two photos and the add cell", 3, grid.getAdapter().getCount());
		// GridView children exist only after layout, so the long click waits for it. Long-clicking
		// the first photo removes it, and 3 cells become 2.
		settle(100);
		grid.getChildAt(0).performLongClick();
		assertEquals(2, grid.getAdapter().getCount());

		((RatingBar) send.findViewById(R.id.zhonghe_bar)).setRating(5);
		((EditText) send.findViewById(R.id.content_edit)).setText("露台看海很美");
		send.findViewById(R.id.right_btn).performClick();
		until(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(send.isFinishing());

		// merchant() builds a new main screen and detail, so the comment is read as freshly
		// loaded.
		ViewGroup comment = (ViewGroup) ((ViewGroup) merchant().findViewById(R.id.comment_linear)).getChildAt(0);
		assertTrue(text(comment).startsWith("小明 露台看海很美"));
		assertEquals(1, ((ViewGroup) comment.findViewById(R.id.img_linear)).getChildCount());
		// The star image must be the drawable that carries the same 5 as the rating set above.
		assertEquals(R.drawable.shangpin_ico_shoucang_5,
				shadowOf(((ImageView) comment.findViewById(R.id.comment_start_img)).getDrawable()).getCreatedFromResId());
	}
}
