/*
 * Drop-down menu for the category, area and sort tabs. The constructor fills the first list from
 * the given strings and passes its clicks to the caller's listener. setVisible shows or hides the
 * second list's panel, and setChilde fills that list from QuabeRoApplication.type_hash and shares
 * the chosen entries through typesList_child. The window is full width, sized to its content, and
 * focusable.
 */
package com.QuabeRo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.adapter.PopupAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单 of the category, area and sort tabs: one list, and a child list (category → sub-category)
 * that only the category menu shows.
 */
public class PindanPopupWindow extends PopupWindow {

	Context context;
	View pop_layout2;
	ListView listview2;

	public PindanPopupWindow(Context context, AdapterView.OnItemClickListener itemsOnClick, List<String> list) {
		super(LayoutInflater.from(context).inflate(R.layout.alert_pindan_dialog, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		View view = getContentView();
		ListView listview = (ListView) view.findViewById(R.id.listview);
		// A list that failed to load (or a category without sub-categories) shows an empty menu.
		listview.setAdapter(new PopupAdapter(context, list == null ? new ArrayList<String>() : list));
		listview.setOnItemClickListener(itemsOnClick);
		pop_layout2 = view.findViewById(R.id.pop_layout2);
		listview2 = (ListView) view.findViewById(R.id.listview2);
		// With a background, a touch outside the window dismisses it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * The value goes straight to the child panel; for example, View.GONE hides the second list for
	 * menus without sub-categories.
	 */
	public void setVisible(int visibility) {
		pop_layout2.setVisibility(visibility);
	}

	/** Shows the children of parentName; the caller's listener reads them from typesList_child. */
	public void setChilde(String parentName, AdapterView.OnItemClickListener itemsOnClick) {
		// typesList_child is replaced, not filled, so it always holds the entries of the latest
		// parent; a parent with no entry gets a new empty list, so after this call the field is
		// never null.
		QuabeRoApplication.typesList_child = QuabeRoApplication.type_hash.get(parentName);
		if (QuabeRoApplication.typesList_child == null) {
			QuabeRoApplication.typesList_child = new ArrayList<String>();
		}
		listview2.setAdapter(new PopupAdapter(context, QuabeRoApplication.typesList_child));
		// The listener is set on every call, so the latest caller's listener handles clicks in the
		// child list.
		listview2.setOnItemClickListener(itemsOnClick);
	}
}
