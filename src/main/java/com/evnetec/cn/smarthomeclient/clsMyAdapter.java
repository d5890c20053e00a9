/*
 * Binds a clsDataTable to a ListView. getView inflates or reuses a row and, for each id in
 * ViewIdHolder, fills the view through GetColumn and Bind and tags it with its position. One
 * shared click listener reads that tag back, climbs to the row view and hands row and data to the
 * registered listener. Destroy detaches and clears list, table and listener, after which getCount
 * reports zero.
 */
package com.evnetec.cn.smarthomeclient;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter over a clsDataTable, one row layout per table row. It attaches itself to the
 * ListView and reads the table live, so rows added or changed later show after RefreshDisplay.
 * Every view named in ViewIdHolder is filled from its column (GetColumn) and reports taps through
 * OnListViewItemClick; ids with no column, such as edit or delete icons, are only tapped.
 */
public class clsMyAdapter extends BaseAdapter {

	public interface OnListViewItemClickListener {
		/**
		 * Position is the table row index and drSelected is that row, read from the table at click
		 * time; DataAdapter is the ListView itself.
		 */
		void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected);
	}

	ListView lv;
	clsDataTable dt;
	int RowLayoutId;
	List<Integer> ViewIdHolder;
	OnListViewItemClickListener onListViewItemClick;

	/**
	 * UpdateType is 20000 or 20001 (clsMsgComp.Upd_AddOrReplace / Upd_ClearThenAdd); the table is
	 * read live either way, so it changes nothing here.
	 */
	public clsMyAdapter(ListView lv, clsDataTable dt, int UpdateType, int RowLayoutId, List<Integer> ViewIdHolder) {
		this.lv = lv;
		this.dt = dt;
		this.RowLayoutId = RowLayoutId;
		this.ViewIdHolder = ViewIdHolder;
		// The adapter installs itself, so callers only keep the reference for
		// SetOnListViewItemClick, RefreshDisplay and Destroy.
		lv.setAdapter(this);
	}

	public void SetOnListViewItemClick(OnListViewItemClickListener l) {
		onListViewItemClick = l;
	}

	public void RefreshDisplay() {
		notifyDataSetChanged();
	}

	public void Destroy() {
		// Detaching first stops the list from asking for rows again, since getItem and getView
		// read dt, which becomes null below.
		if (lv != null) lv.setAdapter(null);
		onListViewItemClick = null;
		lv = null;
		dt = null;
	}

	@Override
	public int getCount() {
		// A null table, as after Destroy, gives an empty list rather than an exception.
		return dt == null ? 0 : dt.Count();
	}

	@Override
	public clsDataTable.DataRow getItem(int position) {
		return dt.GetDataRows(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	View.OnClickListener onSubItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onListViewItemClick == null || lv == null) return;
			// The position comes from the tag getView set under the view's own id, so a recycled
			// row reports its current position, not the one it was inflated for.
			int Position = (Integer) v.getTag(v.getId());
			// The row is the sub view's ancestor that sits directly in the list.
			View ItemView = v;
			// Climbs until the parent is the ListView, or stops at the top if the view is no
			// longer attached; for example a CheckBox directly inside the row layout climbs one
			// level.
			while (ItemView.getParent() != lv && ItemView.getParent() instanceof View) {
				ItemView = (View) ItemView.getParent();
			}
			// The row is looked up again by position, so the listener gets the table's current
			// data.
			onListViewItemClick.OnListViewItemClick(lv, ItemView, v, Position, dt.GetDataRows(Position));
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = convertView;
		if (res == null) {
			// A recycled convertView is reused; the loop below rebinds its listed views for the
			// new position.
			res = clsGlobal.Inflate(RowLayoutId, parent, false);
		}

		clsDataTable.DataRow dr = dt.GetDataRows(position);
		for (Integer id : ViewIdHolder) {
			View v = res.findViewById(id);
			// Ids absent from this row layout are skipped, so one id list can serve layouts that
			// lack some of the views.
			if (v == null) continue;

			String Column = GetColumn(id);
			// Only mapped ids get data; the others keep their layout content but still get the tag
			// and the click listener.
			if (Column != null) Bind(v, Column, dr.GetData(Column));

			// The key is the view's own id, so every view keeps its own position; setTag(int,
			// Object) needs a resource id as key, which R.id values are.
			v.setTag(id, position);
			v.setOnClickListener(onSubItemClick);
		}
		return res;
	}

	/**
	 * The column each row view shows, by the row layouts of the screens that use this adapter; null
	 * for views that are only tapped.
	 */
	static String GetColumn(int ViewId) {
		// One switch serves the row layouts of several screens; both history layouts map their
		// date views to "Date", and unknown ids fall through to null.
		switch (ViewId) {
			case R.id.cloud_id_alias_row_txt_alias: return "Alias";
			case R.id.cloud_id_alias_row_txt_cloud_id: return "CloudId";
			case R.id.row_proxy_txt_company_name: return "CompanyName";
			case R.id.row_proxy_txt_country_name: return "CountryCodeStr";
			case R.id.row_proxy_txt_payment: return "PaymentStr";
			case R.id.row_proxy_txt_type: return "TypeStr";
			case R.id.help_row_img: return "Image";
			case R.id.help_row_txt_header: return "Header";
			case R.id.help_row_txt_footer: return "Footer";
			case R.id.gallery_row_image_preview: return "fullpath";
			case R.id.remote_rgb_bulb_row_txt_sequence: return "Sequence";
			case R.id.remote_rgb_bulb_row_txt_color: return "RGB";
			case R.id.menu_user_add_edit_row_img_room_icon: return "RoomType";
			case R.id.menu_user_add_edit_row_txt_room_name: return "RoomName";
			case R.id.menu_user_add_edit_row_chk_select: return "RoomPermission";
			case R.id.pop_up_select_device_wizard_list1_row_img_icon: return "DeviceType";
			case R.id.weight_scale_history_row_txt_datetime: return "Date";
			case R.id.weight_scale_history_row_txt_weight: return "Weight(Kg)";
			case R.id.weight_scale_history_row_txt_bmr: return "BMR";
			case R.id.blood_pressure_history_row_txt_datetime: return "Date";
			case R.id.blood_pressure_history_row_txt_systolic: return "Systolic";
			case R.id.blood_pressure_history_row_txt_diastolic: return "Diastolic";
			case R.id.blood_pressure_history_row_txt_pulse: return "Pulse";
		}
		return null;
	}

	/**
	 * A CheckBox is ticked for "A"; an image is a drawable id, a room or device type's icon, or a
	 * file path; "RGB" ("a,r,g,b", "" for none) colours the view; anything else is text.
	 */
	void Bind(View v, String Column, Object Value) {
		// Ticked only when the value equals "A"; null or any other value unticks it.
		if (v instanceof CheckBox) {
			((CheckBox) v).setChecked("A".equals(Value));
		} else if (v instanceof ImageView) {
			ImageView img = (ImageView) v;
			if (Value instanceof Integer) {
				// An Integer is passed through clsGlobal.GetImageId, and its result is the
				// drawable shown.
				img.setImageResource(clsGlobal.GetImageId((Integer) Value));
			} else if (Column.equals("RoomType")) {
				img.setImageResource(clsRoomManager.GetIcon(String.valueOf(Value)));
			} else if (Column.equals("DeviceType")) {
				img.setImageResource(clsDeviceManager.GetIcon(String.valueOf(Value)));
			} else if (Value != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// A sample size of 4 decodes a quarter of the width and height; for example a
				// 4000x3000 photo becomes 1000x750. A null value leaves the previous image in
				// place.
				opt.inSampleSize = 4;
				img.setImageBitmap(BitmapFactory.decodeFile(Value.toString(), opt));
			}
		} else if (Column.equals("RGB")) {
			String[] argb = String.valueOf(Value).split(",");
			// Fewer than four parts gives transparent; for example a null value becomes "null",
			// one part. "255, 200, 0, 0" is trimmed per part and gives alpha 255, red 200.
			v.setBackgroundColor(argb.length < 4 ? Color.TRANSPARENT : Color.argb(Integer.parseInt(argb[0].trim()),
					Integer.parseInt(argb[1].trim()), Integer.parseInt(argb[2].trim()), Integer.parseInt(argb[3].trim())));
		} else if (v instanceof TextView) {
			((TextView) v).setText(Value == null ? "" : Value.toString());
		}
	}
}
