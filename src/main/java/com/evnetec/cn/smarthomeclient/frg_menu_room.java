/*
 * Shows the rooms of the home as a grid of icons and lets the ADMIN user add, rename or delete
 * rooms through popup dialogs. Each confirmed dialog hands its parameters to one of three data
 * managers, and the reply comes back through HandleMsg under the same number. HandleMsg then
 * updates the room data and rebuilds the list adapter. The fields dlg, QuickViewClick, IsAdd and
 * etRoomName carry state between the dialog builders and OnViewClick. Because of this, a rename or
 * delete needs QuickViewClick to be set by a tap on an icon before the dialog is confirmed.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class frg_menu_room extends clsMyFragment {

	/**
	 * One manager per request kind; the numbers 2, 3 and 4 given to their constructors are the
	 * same values HandleMsg switches on.
	 */
	clsDataManager dm2_AddRoom;
	clsDataManager dm3_DeleteRoom;
	clsDataManager dm4_EditRoom;

	/**
	 * At most one popup exists at a time: each dialog's dismiss listener sets this back to null,
	 * and AddOrRename and Delete build nothing while it is non-null.
	 */
	Dialog dlg;
	EditText etRoomName;
	clsDataTable dtAmazing;

	// AmazingListView
	AmazingListView amzListView;
	CustomAmazingAdapter amzAdapter;

	/**
	 * The room icon last opened by an ADMIN tap or long press; its tag, stored under its own view
	 * id, holds the room id used by rename and delete.
	 */
	View QuickViewClick;

	/**
	 * Set by AddOrRename and read by the yes button to choose between the add and the edit
	 * request.
	 */
	boolean IsAdd = true;
	/**
	 * Reset to true each time a dialog opens, so the first tap on the name field clears its
	 * prefilled text once per dialog.
	 */
	boolean FirstEntry = true;

	@Override
	public void onDestroyView() {
		if (dm2_AddRoom != null)
			dm2_AddRoom.Destroy();
		if (dm3_DeleteRoom != null)
			dm3_DeleteRoom.Destroy();
		if (dm4_EditRoom != null)
			dm4_EditRoom.Destroy();

		// Closing an open popup here keeps it from outliving the fragment's views and managers.
		if (dlg != null)
			dlg.dismiss();

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate(R.layout.frg_menu_room, container, false);

		// --- ActionBar
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_add);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();

		ActBarView.findViewById(R.id.action_bar_back_title_add_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_add_txt_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_add_btni_add).setOnClickListener(onClick);

		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_add_txt_title);
		tv.setText(clsGlobal.Kamus("Room"));

		// --- dm
		dm2_AddRoom = new clsDataManager((short) 2);
		dm2_AddRoom.SetOnUpdateDataListener(onUpdateData);
		dm3_DeleteRoom = new clsDataManager((short) 3);
		dm3_DeleteRoom.SetOnUpdateDataListener(onUpdateData);
		dm4_EditRoom = new clsDataManager((short) 4);
		dm4_EditRoom.SetOnUpdateDataListener(onUpdateData);

		// --- AmazingListView
		amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_room);
		amzAdapter = new CustomAmazingAdapter();

		// A single home row whose Room column is set to the global room table; the adapter builds
		// its sections and rows from this table.
		dtAmazing = clsGlobal.CreateSpecificDataSchema(997);
		clsDataTable.DataRow drNew = dtAmazing.NewRow();
		drNew.SetData("PrimaryKey", 1);
		drNew.SetData("HomeId", 1);
		drNew.SetData("HomeType", "H");
		drNew.SetData("HomeName", "My Home");
		drNew.SetData("Room", clsGlobal.dtRoom);
		dtAmazing.AddRows(drNew);

		// The first build passes IncludeSubNull as false; later refreshes in HandleMsg pass
		// whether UserId equals ADMIN.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow);
		amzListView.setAdapter(amzAdapter);

		amzListView.requestFocus();

		// The item ids match the branch in onItemClick, where any action other than ID_RENAME
		// leads to Delete.
		ActionItem renameItem = new ActionItem(ID_RENAME, clsGlobal.Kamus("Rename"), getResources()
				.getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
		ActionItem deleteItem = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources()
				.getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));

		mQuickAction.addActionItem(renameItem);
		mQuickAction.addActionItem(deleteItem);
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				source.getActionItem(pos);

				if (actionId == ID_RENAME)
					AddOrRename(QuickViewClick, false);
				else
					Delete(QuickViewClick);
			}
		});

		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		return Parent;
	}

	/**
	 * Built when the fragment object is constructed, so clsGlobal.actMain must already be set by
	 * then.
	 */
	private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain, 0);

	private static final int ID_RENAME = 1;
	private static final int ID_DELETE = 2;

	/**
	 * Returns true only for a non-empty name of at most 40 characters. For example, a 41-character
	 * name shows Err00050 formatted with 40 and opens the keyboard on the field again.
	 */
	boolean CekValid() {
		boolean res = false;

		if (etRoomName.getText() == null || etRoomName.getText().toString().equals("")) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etRoomName);
		} else if (etRoomName.getText().toString().length() > 40) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
			clsGlobal.ShowKeyboard(etRoomName);
		} else
			res = true;

		return res;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		// The dialog is dismissed only when validation passes, so an invalid name leaves it open
		// for correction. An edit sends the room id from QuickViewClick's tag ahead of the type
		// "O" and the new name.
		case R.id.pop_up_add_new_device_btnt_yes:
			if (CekValid()) {
				if (IsAdd) {
					dm2_AddRoom.UnsetAll();
					dm2_AddRoom.Set(new Object[] { new Object[] { "O", etRoomName.getText().toString() } });
				} else {
					dm4_EditRoom.UnsetAll();
					dm4_EditRoom.Set(new Object[] {
							(Integer) QuickViewClick.getTag(QuickViewClick.getId()), new Object[] { "O",
									etRoomName.getText().toString() } });
				}

				if (dlg != null)
					dlg.dismiss();
			}

			break;
		case R.id.pop_up_add_new_device_btnt_no:
			if (dlg != null)
				dlg.dismiss();
			break;
		// Sends only the room id taken from the tag of the icon that opened the quick action.
		case R.id.pop_up_delete_room_btnt_yes:
			dm3_DeleteRoom.UnsetAll();
			dm3_DeleteRoom.Set(new Object[] { QuickViewClick.getTag(QuickViewClick.getId()) });

			if (dlg != null)
				dlg.dismiss();
			break;
		case R.id.pop_up_delete_room_btnt_no:
			if (dlg != null)
				dlg.dismiss();
			break;
		case R.id.amazing_row_child_device_img_icon:
			// A plain tap opens the quick action for ADMIN only, as the long press below does.
			if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
				QuickViewClick = v;
				mQuickAction.show(v);
			}
			break;

		// Clears the prefilled name on the first tap only; later taps keep what the user typed.
		case R.id.pop_up_add_new_device_et_name:
			if (FirstEntry) {
				FirstEntry = !FirstEntry;
				((EditText) v).setText("");
			}
			break;

		case R.id.action_bar_back_title_add_btni_back:
		case R.id.action_bar_back_title_add_txt_back:
			GoBack();

			break;

		case R.id.action_bar_back_title_add_btni_add:
			AddOrRename(v, true);
			break;
		}
	}

	/**
	 * Opens a confirmation showing the name of the room whose id is tagged on v, found in
	 * clsGlobal.dtRoom; it does nothing while another popup is open.
	 */
	void Delete(View v) {

		if (dlg == null) {
			FirstEntry = true;

			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_room);

			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_delete_room_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Delete Room"));

			TextView tv = (TextView) vw.findViewById(R.id.pop_up_delete_room_txt_content);
			tv.setText(clsGlobal.dtRoom.Find(v.getTag(v.getId())).GetData("RoomName").toString());

			vw.findViewById(R.id.pop_up_delete_room_btnt_yes).setOnClickListener(onClick);

			vw.findViewById(R.id.pop_up_delete_room_btnt_no).setOnClickListener(onClick);

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	/**
	 * The parameter shadows the field and is copied into it, so OnViewClick later knows which
	 * request to send. Rename reads the room from QuickViewClick rather than v.
	 */
	void AddOrRename(View v, boolean IsAdd) {

		if (dlg == null) {
			this.IsAdd = IsAdd;
			FirstEntry = true;

			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_device);

			etRoomName = (EditText) vw.findViewById(R.id.pop_up_add_new_device_et_name);
			etRoomName.setOnClickListener(onClick);

			int RoomCount = clsGlobal.dtRoom.Count();

			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_add_new_device_txt_title);
			if (IsAdd) {
				tvTitle.setText(clsGlobal.Kamus("Add Room"));
				// Prefills the translated word for Room followed by the current room count, for
				// example Room3 when three rooms exist.
				etRoomName.setText(clsGlobal.Kamus("Room") + RoomCount);
			} else {
				tvTitle.setText(clsGlobal.Kamus("Rename Room"));
				etRoomName.setText(clsRoomManager.GetName((Integer) QuickViewClick
						.getTag(QuickViewClick.getId())));
			}
			ImageView img = (ImageView) vw.findViewById(R.id.pop_up_add_new_device_img_icon);
			// The icon is always the one for room type "O", matching the type sent with add and
			// edit requests.
			img.setImageResource(clsRoomManager.GetIcon("O"));

			vw.findViewById(R.id.pop_up_add_new_device_btnt_yes).setOnClickListener(onClick);

			vw.findViewById(R.id.pop_up_add_new_device_btnt_no).setOnClickListener(onClick);

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	@Override
	public void HandleMsg(Message msg) {
		// For each reply, the first row's SuccessFlag decides the result: "Y" applies the change
		// locally and rebuilds the adapter, and anything else shows an error toast. Every message
		// is still passed on to super at the end.
		switch (msg.what) {
		case 2:
			// Replies with arg1 of Upd_UnsetAll are dropped with no toast. Any other reply must carry a
			// table with at least one row.
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				clsDataTable dt = (clsDataTable) msg.obj;

				// Y ~ Add Room Success
				clsDataTable.DataRow dr = dt.GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y")) {
					clsRoomManager.Add((Integer) dr.GetData("RoomId"), dr.GetData("RoomType")
							.toString(), dr.GetData("RoomName").toString());

					// AmazingListView
					amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow,
							clsGlobal.UserId.equals("ADMIN"));
					amzAdapter.notifyDataSetChanged();
				} else
					clsGlobal.Toast(clsGlobal.Kamus("Err00030"));
			}

			break;
		case 3:
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				clsDataTable dt = (clsDataTable) msg.obj;

				// Y ~ Delete Room Success
				clsDataTable.DataRow dr = dt.GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y")) {
					// Delete removes the row from the global room table directly, while add and
					// update go through clsRoomManager.
					clsGlobal.dtRoom.Remove((Integer) dr.GetData("RoomId"));

					// AmazingListView
					amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow,
							clsGlobal.UserId.equals("ADMIN"));
					amzAdapter.notifyDataSetChanged();
				} else
					clsGlobal.Toast(clsGlobal.Kamus("Err00031"));
			}

			break;
		case 4:
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				clsDataTable dt = (clsDataTable) msg.obj;

				// Y ~ Update Room Success
				clsDataTable.DataRow dr = dt.GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y")) {
					clsRoomManager.Update((Integer) dr.GetData("RoomId"), dr.GetData("RoomType")
							.toString(), dr.GetData("RoomName").toString());

					// AmazingListView
					amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow,
							clsGlobal.UserId.equals("ADMIN"));
					amzAdapter.notifyDataSetChanged();
				} else
					clsGlobal.Toast(clsGlobal.Kamus("Err00032"));
			}
			break;
		}

		super.HandleMsg(msg);
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * Leaving this screen always replaces the main frame with the settings fragment.
	 */
	void GoBack() {
		clsMyFragment f;
		f = new frg_setting();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}

	/**
	 * all is a list of sections, each a title paired with its rows. Each clsDevice is one list row
	 * whose liId holds the room ids of its cells, and list positions run through all sections in
	 * order.
	 */
	class CustomAmazingAdapter extends AmazingAdapter {

		private List<Pair<String, List<clsDevice>>> all;

		public List<Pair<String, List<clsDevice>>> getAll() {
			return all;
		}

		public void setAll(clsDataTable dt, int ItemCount) {
			setAll(dt, ItemCount, false);
		}

		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
			this.all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
		}

		/**
		 * Sums the row counts of all sections; sections of 2 and 3 rows give 5.
		 */
		public int getCount() {
			int res = 0;
			for (int i = 0; i < getAll().size(); i++) {
				res += getAll().get(i).second.size();
			}
			return res;
		}

		/**
		 * Walks the sections while c holds the first position of the current one. With sizes 2 and
		 * 3, position 3 misses 0..1, then c becomes 2 and it returns row 1 of the second section.
		 * Positions past the end give null.
		 */
		public clsDevice getItem(int position) {
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return getAll().get(i).second.get(position - c);
				}
				c += getAll().get(i).second.size();
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		/**
		 * Child cells are built only when a new row view is inflated, one per entry in that row's
		 * liId. A recycled view keeps its cells, and the update loop indexes liId by the recycled
		 * view's child count.
		 */
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			View res = convertView;

			clsDevice device = getItem(position);

			// --- vw
			LinearLayout ll;
			if (res == null) {

				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);

				ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);

				for (int i = 0; i < device.liId.size(); i++) {
					View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);

					ImageView imgIcon = (ImageView) v
							.findViewById(R.id.amazing_row_child_device_img_icon);
					TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);

					imgIcon.setOnClickListener(onClick);
					imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
								QuickViewClick = v;
								mQuickAction.show(v);
							}
							return false;
						}
					});

					// Zero width with weight 1 makes all cells in a row share its width equally.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					p.weight = 1;
					v.setLayoutParams(p);

					ll.addView(v);
				}

			}

			ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);

			if (device.liId.size() == 0)
				ll.setVisibility(View.GONE);
			else {
				ll.setVisibility(View.VISIBLE);

				for (int i = 0; i < ll.getChildCount(); i++) {
					View v = ll.getChildAt(i);

					// An id of -1 marks an empty cell; INVISIBLE keeps its space so the other
					// cells stay aligned.
					if ((Integer) device.liId.get(i) == -1)
						v.setVisibility(View.INVISIBLE);
					else {
						v.setVisibility(View.VISIBLE);

						ImageView imgIcon = (ImageView) v
								.findViewById(R.id.amazing_row_child_device_img_icon);
						TextView tvName = (TextView) v
								.findViewById(R.id.amazing_row_child_device_txt_name);

						// The tag key is the view's own id, which is how
						// QuickViewClick.getTag(QuickViewClick.getId()) recovers the room id.
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));

						imgIcon.setImageResource(clsRoomManager
								.GetIcon((Integer) device.liId.get(i)));
						tvName.setText(clsRoomManager.GetName((Integer) device.liId.get(i)));
					}
				}
			}

			return res;
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			// Section headers are hidden both inline and pinned, so the list shows as one plain
			// grid.
			view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);

		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			header.setVisibility(View.GONE);
		}

		@Override
		public int getPositionForSection(int section) {
			// Clamps section to 0..size-1 and returns that section's first position. With sizes 2
			// and 3, section 5 becomes 1 and returns 2. With no sections the clamp gives -1, the
			// loop finds nothing and 0 is returned.
			if (section < 0)
				section = 0;
			if (section >= getAll().size())
				section = getAll().size() - 1;
			int c = 0;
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
			// Same walk as getItem, returning the section index, or -1 for a position past the
			// last row.
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return i;
				}
				c += getAll().get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
			// The section titles are the first element of each pair, in list order.
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) {
				res[i] = getAll().get(i).first;
			}
			return res;
		}

	}
}
