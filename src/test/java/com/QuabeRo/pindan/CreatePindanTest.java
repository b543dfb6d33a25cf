/*
 * Publishes a group order through the form opened by the group order list's right button, then
 * checks where it appears. The form is filled by picking an area, typing seven fields and
 * confirming three time dialogs. A first publish without a venue is refused, and after a venue is
 * picked, publishing finishes the form. A refresh of the list and a newly opened
 * MyPindanListActivity then both show the new entry first.
 */
package com.QuabeRo.pindan;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.activity.MyPindanListActivity;
import com.QuabeRo.activity.PindanActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publish a group order from the list's 发布; it shows in the city's list and under 我发布的. */
public class CreatePindanTest extends PindanScreens {

	@Test
	public void publishedGroupOrderShowsInTheListAndUnderMine() throws Exception {
		signIn("13800000001", "123456");
		PindanActivity pindan = fromHome();
		pindan.findViewById(R.id.right_btn).performClick();
		Activity create = follow(pindan);
		assertEquals("深圳市", ((TextView) create.findViewById(R.id.city_txt)).getText().toString());

		create.findViewById(R.id.quyu_linear).performClick();
		// pick chooses an entry in the menu that the previous click opened.
		pick("福田区");
		int[] fields = { R.id.faqi_num_txt, R.id.pindan_num_txt, R.id.pijiu_txt, R.id.pijiu_num_txt, R.id.xiaofei_txt,
				R.id.renjun_txt, R.id.jieshao_txt };
		String[] values = { "2", "5", "青岛", "1", "50", "100", "AA制" };
		// fields and values pair up by index, so the two arrays must keep the same order and
		// length.
		for (int i = 0; i < fields.length; i++) {
			((TextView) create.findViewById(fields[i])).setText(values[i]);
		}
		for (int row : new int[] { R.id.start_time_linear, R.id.end_time_linear, R.id.stop_time_linear }) {
			create.findViewById(row).performClick();
			// Each time row opens a dialog, and the positive button accepts the time it offers.
			// settle lets the row's text update before the next row is clicked.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle(100);
		}
		String stop = ((TextView) create.findViewById(R.id.stop_time_txt)).getText().toString();
		// The stop time comes from the dialog rather than from the test, so only its format is
		// checked.
		assertTrue(stop, stop.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		create.findViewById(R.id.right_btn).performClick();
		assertEquals("without a venue the form is refused", "请选择场所!", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());

		create.findViewById(R.id.changsuo_linear).performClick();
		List<String> venues = menu();
		// The venue menu must include one kind of place and leave out another, which pins down the
		// list of venues the form offers.
		assertTrue(venues.contains("琥珀清吧") && !venues.contains("珠江商务酒店"));
		pick("金曲商务KTV");
		create.findViewById(R.id.right_btn).performClick();
		until(create::isFinishing);
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());

		pindan.onRefresh();
		// The four orders already listed plus the new one make five.
		until(() -> rows(pindan).getCount() == 5);
		assertEquals("名称:金曲商务KTV", text(pindan, 0, R.id.name_txt));
		shown(pindan, 0, R.id.item_layout).performClick();
		assertTrue(texts(follow(pindan).getWindow().getDecorView())
				.containsAll(List.of("发起人:小明", "拼单数2/5人", "小姐小费:￥50", "青岛:1箱;", "100", "AA制")));

		Activity mine = Robolectric.buildActivity(MyPindanListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyPindanListActivity.class)).setup().get();
		until(() -> rows(mine) != null);
		// The new entry heads the list, ahead of the two published earlier, and its type button
		// marks it unpaid.
		assertEquals(List.of("名称:金曲商务KTV", "名称:音浪夜店", "名称:夜色清吧"), column(mine, R.id.name_txt));
		assertEquals(View.VISIBLE, cell(mine, 0, R.id.type_btn).getVisibility());
		assertEquals("待付款", text(mine, 0, R.id.type_btn));
	}
}
