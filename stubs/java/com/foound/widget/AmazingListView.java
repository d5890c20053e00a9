// Small replacement for the AmazingListView library's list (not served by any registry), written
// from how this project's screens use it: a ListView that takes only an AmazingAdapter and draws a
// pinned header over its top showing the section of the first visible row; the next section's
// first row pushes it up and fades it.
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView {

	private View mHeaderView;
	private boolean mHeaderVisible;
	private AmazingAdapter mAdapter;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// A faded edge would show through under the header.
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!(adapter instanceof AmazingAdapter)) {
			throw new IllegalArgumentException(AmazingListView.class.getSimpleName() + " needs an "
					+ AmazingAdapter.class.getSimpleName());
		}
		mAdapter = (AmazingAdapter) adapter;
		setOnScrollListener(mAdapter);
		super.setAdapter(adapter);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeaderView(getFirstVisiblePosition());
	}

	/** Places the header for the row at position: hidden with no section, pushed up by the next section's first row, else pinned at the top. */
	void configureHeaderView(int position) {
		mHeaderVisible = false;
		if (mHeaderView == null || mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		int section = mAdapter.getSectionForPosition(position);
		if (section < 0) {
			return;
		}

		measureHeader();
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		int alpha = 255;
		View first = getChildAt(0);
		if (section + 1 < mAdapter.getSections().length
				&& mAdapter.getPositionForSection(section + 1) == position + 1 && first != null
				&& first.getBottom() < height) {
			y = first.getBottom() - height;
			alpha = 255 * (height + y) / height;
		}

		mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
		if (mHeaderView.getVisibility() == View.VISIBLE) {
			measureHeader();
			mHeaderView.layout(0, y, getWidth(), y + mHeaderView.getMeasuredHeight());
			mHeaderVisible = true;
		}
		invalidate();
	}

	private void measureHeader() {
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
