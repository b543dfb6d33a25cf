// ListView with pull-to-refresh (pull the header past its height and release) and load-more
// (click the footer, or stop scrolling at the end of the list) while load-more is enabled.
package com.QuabeRo.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.QuabeRo.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * onRefresh follows a released pull; onLoadMore follows a footer tap or the list stopping at
	 * its end. Each is ended by stopRefresh or stopLoadMore, and until then the same action cannot
	 * start again.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderBox, mHeaderArrow, mHeaderProgress, mFooterContent, mFooterProgress;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	/**
	 * Read once from the header content's layout params; a pull has to pass this height to start a
	 * refresh.
	 */
	private int mHeaderHeight;
	private float mLastY;
	/**
	 * mRefreshing and mLoading block a second start until the matching stop call. mLoadEnable
	 * gates load-more and sets whether the footer is visible.
	 */
	private boolean mRefreshing, mLoadEnable, mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = inflate(context, R.layout.xlistview_header, null);
		View content = header.findViewById(R.id.xlistview_header_content);
		// The parent box is resized during a pull, while the content's own layout height serves as
		// the refresh threshold.
		mHeaderBox = (View) content.getParent();
		mHeaderHeight = content.getLayoutParams().height;
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);

		View footer = inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		// Load-more starts off, with the footer hidden, until a caller enables it.
		setPullLoadEnable(false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderArrow.setVisibility(VISIBLE);
		mHeaderProgress.setVisibility(GONE);
		// Collapses the header so the next pull starts from 0.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(GONE);
		mFooterHint.setVisibility(VISIBLE);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderBox.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderBox.setLayoutParams(lp);
		// While a refresh runs the hint keeps its loading text; otherwise it switches to the ready
		// hint once the height passes mHeaderHeight.
		if (!mRefreshing) {
			mHeaderHint.setText(height > mHeaderHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	private void startLoadMore() {
		// Both the footer click and the check when scrolling stops land here; the mLoading check
		// keeps them from sending onLoadMore twice for one load.
		if (mLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooterHint.setVisibility(GONE);
			mFooterProgress.setVisibility(VISIBLE);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used so the delta does not shift as the growing header moves the
			// list.
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderBox.getLayoutParams().height;
			// The header grows only while the list is at its top and the header is already open or
			// the finger moves down. The pull is damped by 1.8, so 90 px of finger travel gives 50
			// px of header, and setSelection(0) keeps the list pinned to the top.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / 1.8f));
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With mHeaderHeight 60, a header released at 80 starts a refresh and settles to 60,
			// while one released at 40 collapses to 0; without a listener the header always
			// collapses.
			if (!mRefreshing && mHeaderBox.getLayoutParams().height > mHeaderHeight && mListener != null) {
				mRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				mHeaderArrow.setVisibility(GONE);
				mHeaderProgress.setVisibility(VISIBLE);
				setHeaderHeight(mHeaderHeight);
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
		}
		// The ListView still gets every event, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer, and
		// load-more starts when scrolling stops with the footer on screen.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
