/*
 * Builds a menu screen whose content depends on the first letter of the "MenuType" argument: 'P'
 * offers infra-red device types (Fan, DVD, HiFi) and 'Q' offers health entries (Blood, Weight).
 * onCreateView sets up the action bar title and builds one section row whose Item column holds a
 * table of items. It passes that table and clsGlobal.AmazingItemPerRow to
 * clsAmazingData.getAllData through the inner adapter. The adapter shows each resulting clsDevice
 * as a row of icons, one per entry in its liId. Tapping an icon reads the id that getAmazingView
 * stored in its tag and opens the matching fragment, while both back controls return to frg_main.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.List;

//IR, Health
public class frg_menu_ir extends clsMyFragment {
	AmazingListView amzListView;
	CustomAmazingAdapter amzAdapter;
	clsDataTable dtAmazing;
	clsDataTable dtAmazingItem;

	@Override
	public void onDestroyView() {
		// The null checks cover the view being destroyed before onCreateView has built the tables.
		if (dtAmazing != null) dtAmazing.Destroy();
		if (dtAmazingItem != null) dtAmazingItem.Destroy();
		
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		final View Parent = clsGlobal
				.Inflate(R.layout.frg_menu_ir, container, false);

		clsGlobal.actMain.getActionBar().setCustomView(
				R.layout.vw_action_bar_back_title);
		
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();

		clsGlobal.TranslateView(ActBarView);
		
		clsGlobal.actMain.getActionBar().show();

		ActBarView.findViewById(R.id.action_bar_back_title_btni_back)
				.setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back)
				.setOnClickListener(onClick);
		
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		// Only the first character of MenuType is read; any letter other than P or Q leaves the
		// title text as the layout sets it.
		switch (bunArgs.getString("MenuType").charAt(0)) {
			case 'P':
				tv.setText(clsGlobal.Kamus("Infra Red"));
				break;
			case 'Q':
				tv.setText(clsGlobal.Kamus("Health"));
				break;
		}
		
		amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_ir);

		amzAdapter = new CustomAmazingAdapter();

		dtAmazing = clsGlobal.CreateSpecificDataSchema(992);
		dtAmazingItem = clsGlobal.CreateSpecificDataSchema(991);

		// The screen always has exactly one section, "General", so the section header and pinned
		// header are hidden in the adapter.
		String type = "G";
		String desc = "General";
		
		clsDataTable.DataRow drNew = dtAmazing.NewRow();

		drNew.SetData("PrimaryKey", 1);
		drNew.SetData("SectionId", 1);
		drNew.SetData("SectionType", type);
		drNew.SetData("SectionName", desc);
		// The section row points its Item column at dtAmazingItem, which is filled only afterwards
		// by the switch below.
		drNew.SetData("Item", dtAmazingItem);

		dtAmazing.AddRows(drNew);

		switch (bunArgs.getString("MenuType").charAt(0)) {
			case 'P': {
				clsDataTable.DataRow drItem = dtAmazingItem.NewRow();
				// PrimaryKey and ItemId carry the same letter: under P it becomes the DeviceType
				// argument for frg_menu_device, and under Q it picks the health fragment in
				// OnViewClick and keys the icon and description maps in getAmazingView.
				drItem.SetData("PrimaryKey", "F");
				drItem.SetData("ItemId", "F");
				drItem.SetData("ItemName", "Fan");

				dtAmazingItem.AddRows(drItem);
				
				drItem = dtAmazingItem.NewRow();
				drItem.SetData("PrimaryKey", "D");
				drItem.SetData("ItemId", "D");
				drItem.SetData("ItemName", "DVD");

				dtAmazingItem.AddRows(drItem);
				
				drItem = dtAmazingItem.NewRow();
				drItem.SetData("PrimaryKey", "H");
				drItem.SetData("ItemId", "H");
				drItem.SetData("ItemName", "HiFi");

				dtAmazingItem.AddRows(drItem);
				
				break;
			}
			case 'Q': {
				clsDataTable.DataRow drItem = dtAmazingItem.NewRow();
				drItem.SetData("PrimaryKey", "M");
				drItem.SetData("ItemId", "M");
				drItem.SetData("ItemName", "Blood");

				dtAmazingItem.AddRows(drItem);
				
				drItem = dtAmazingItem.NewRow();
				drItem.SetData("PrimaryKey", "N");
				drItem.SetData("ItemId", "N");
				drItem.SetData("ItemName", "Weight");

				dtAmazingItem.AddRows(drItem);
				
				break;
			}
		}

		// Set Amazing Adapter
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow);
		// setAll must run before setAdapter so that getCount and getItem already see the grouped
		// data.
		amzListView.setAdapter(amzAdapter);

		amzListView.requestFocus();

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		String Id;
		clsMyFragment f;
		switch (v.getId()) {
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.amazing_row_child_device_img_icon: {
			// The id is stored under the icon's own view id as the tag key, set in getAmazingView.
			Id = v.getTag(v.getId()).toString();

			switch (bunArgs.getString("MenuType").charAt(0)) {
				case 'P':
					f = new frg_menu_device();
					f.bunArgs.putString("DeviceType", Id);
					clsGlobal.ChangeFragment(R.id.frame_1_main, f);
					break;
				case 'Q':
					// A health id other than M or N opens nothing.
					switch (Id.charAt(0)) {
						case 'M':
							f = new frg_blood_pressure();
							clsGlobal.ChangeFragment(R.id.frame_1_main, f);
							break;
						case 'N':
							f = new frg_weight_scale();
							clsGlobal.ChangeFragment(R.id.frame_1_main, f);
							break;
					}
					break;
			}
			break;
		}
		}
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		clsMyFragment f = new frg_main();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}

	class CustomAmazingAdapter extends AmazingAdapter {
		private List<Pair<String, List<clsDevice>>> all;

		public List<Pair<String, List<clsDevice>>> getAll() {

			return all;
		}

		public void setAll(clsDataTable dt, int ItemCount) {
			setAll(dt, ItemCount, false);
		}

		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
			all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
		}

		@Override
		public int getCount() {
			int res = 0;
			// Counts rows, not items: sections of 2 and 3 rows give 5.
			for (int i = 0; i < getAll().size(); i++) {
				res += getAll().get(i).second.size();
			}
			return res;
		}

		@Override
		public clsDevice getItem(int position) {
			int c = 0;
			// Walks cumulative offsets: with section sizes 2 and 3, position 3 skips the first
			// section (c becomes 2) and returns element 1 of the second; a position past the end
			// returns null.
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return getAll().get(i).second.get(position - c);
				}
				c += getAll().get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {

		}

		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			View res = convertView;
			clsDevice device = getItem(position);

			LinearLayout ll;
			// We must create the view:
			if (res == null) {res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
				ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);

				// Child slots are created only when a new row view is inflated, one per liId entry
				// of the device that first uses it; a recycled view keeps that child count.
				for (int i = 0; i < device.liId.size(); i++) {
					LinearLayout.LayoutParams p;
					View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
					ImageView imgIcon = (ImageView) v.findViewById(R.id.amazing_row_child_device_img_icon);
					TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
					imgIcon.setOnClickListener(onClick);
					// A zero width with weight 1 splits the row evenly, so three children each
					// take a third.
					p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
					p.weight = 1;
					v.setLayoutParams(p);
					ll.addView(v);
				}
			}

			ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
			// A device with no ids hides the whole item strip.
			if (device.liId.size() == 0) {
				ll.setVisibility(View.GONE);
			} else {
				ll.setVisibility(View.VISIBLE);
				for (int i = 0; i < ll.getChildCount(); i++) {
					View v = ll.getChildAt(i);

					// An id of "-1" marks an empty slot; INVISIBLE rather than GONE keeps its
					// share of the width so the other icons stay aligned.
					if (device.liId.get(i).equals("-1")) {
						v.setVisibility(View.INVISIBLE);
					} else {
						v.setVisibility(View.VISIBLE);
						ImageView imgIcon = (ImageView) v.findViewById(R.id.amazing_row_child_device_img_icon);
						TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);

						// Both icon and label carry the id, keyed by their own view ids, which is
						// how OnViewClick recovers which item was tapped.
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));

						// Under P the icon and text come from clsDeviceManager by device type;
						// under Q they come from the global main-menu maps keyed by the same id.
						switch (bunArgs.getString("MenuType").charAt(0)) {
							case 'P':
								imgIcon.setImageResource(clsDeviceManager.GetIcon(device.liId.get(i).toString()));
								tvName.setText(clsGlobal.Kamus(clsDeviceManager.GetTypeDesc(device.liId.get(i).toString())));
								break;
							case 'Q': {
								imgIcon.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapMainMenuIcon.get(device.liId.get(i).toString())));
								tvName.setText(clsGlobal.Kamus(clsGlobal.mapMainMenuDescByMainMenuId.get(device.liId.get(i).toString())));
								break;
							}
						}

					}

				}
			}

			return res;
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			header.setVisibility(View.GONE);
		}

		@Override
		public int getPositionForSection(int section) {
			// The section is clamped into range: -1 becomes 0, and with one section any larger
			// value also becomes 0.
			if (section < 0)
				section = 0;
			if (section >= getAll().size())
				section = getAll().size() - 1;
			int c = 0;
			// Returns the first position of the section by summing the sizes of the sections
			// before it.
			for (int i = 0; i < getAll().size(); i++) {
				if (section == i) {
					return c;
				}
				c += getAll().get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return i;
				}
				c += getAll().get(i).second.size();
			}
			// -1 means the position lies beyond every section.
			return -1;
		}

		@Override
		public String[] getSections() {
			// Section titles come from each pair's first element, here just "General".
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) {
				res[i] = getAll().get(i).first;
			}
			return res;
		}
	}
}
