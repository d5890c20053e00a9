// Small replacement for the QuickAction library's popup menu (not served by any registry), written
// from how this project's screens use it: items shown in the order added, in a row (0) or a
// column (VERTICAL, 1), in a popup under the anchor view; a tap reports the item's position and action
// id and closes the popup.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context mContext;
	private final PopupWindow mWindow;
	private final LinearLayout mTrack;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		mTrack.setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));

		View content = mTrack;
		if (orientation == VERTICAL) {
			ScrollView scroller = new ScrollView(context);
			scroller.addView(mTrack);
			content = scroller;
		}

		mWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(ActionItem action) {
		final int pos = mItems.size();
		mItems.add(action);

		int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		TextView tv = new TextView(mContext);
		tv.setText(action.getTitle());
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pad, pad, pad, pad);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		tv.setClickable(true);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, mItems.get(pos).getActionId());
				}
				// Every tap closes the popup, while the library keeps it open for an item marked
				// sticky.
				dismiss();
			}
		});
		mTrack.addView(tv);
	}

	public ActionItem getActionItem(int index) {
		return mItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * The popup always drops below the anchor, unlike the library, which places it above the
	 * anchor when there is more room there and points an arrow at it.
	 */
	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
