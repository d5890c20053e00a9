// Small replacement for the AmazingListView library's adapter (not served by any registry), written
// from how this project's screens use it: an adapter whose items fall into sections, each row told
// whether it starts its section, and a pinned header kept up to date while the list scrolls.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

	/** The screens declare it; this replacement loads no further pages, so it is never called. */
	protected abstract void onNextPageRequested(int page);

	/** Shows or hides the section header inside a row; displaySectionHeader is true for a section's first row. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Fills the pinned header for the section of position; alpha (0..255) fades it while the next section pushes it up. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		bindSectionHeader(res, position, getPositionForSection(getSectionForPosition(position)) == position);
		return res;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
