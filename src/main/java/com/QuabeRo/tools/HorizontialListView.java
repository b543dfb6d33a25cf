/*
 * Lays out every adapter view in one row and scrolls the row sideways by dragging. setAdapter
 * builds all child views at once. onLayout measures each child at its natural width, places them
 * end to end and sums contentWidth. The GestureDetector's onScroll keeps the scroll position
 * between 0 and contentWidth minus the view width. Touch interception takes a gesture only after
 * it has become a scroll, so taps still reach the children.
 */
package com.QuabeRo.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表: the adapter's views side by side, dragged sideways when wider than the view.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	ListAdapter mAdapter;
	int contentWidth;
	boolean dragging;
	GestureDetector mGesture;

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector follow the rest of the gesture;
				// dragging is reset for each new gesture.
				dragging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				dragging = true;
				// With content 900 wide in a 600-wide view, the scroll range is 0 to 300; content
				// narrower than the view gives a max of 0, so the row stays put.
				int max = Math.max(0, contentWidth - getWidth());
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) distanceX)), 0);
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// Views come straight from getView, one per item, with no recycling; nothing watches the
		// adapter, so a changed list shows only after setAdapter is called again.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// A child without layout params gets wrap-content width and the full height.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// No selection is tracked, so there is no selected view and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int height = bottom - top;
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The width spec is unspecified so each child takes its natural width; the height spec
			// caps it at this view's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(contentWidth, 0, contentWidth + child.getMeasuredWidth(), child.getMeasuredHeight());
			contentWidth += child.getMeasuredWidth();
		}
	}

	// A sideways drag is taken from the thumbnails, which keep their own taps.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		return true;
	}
}
