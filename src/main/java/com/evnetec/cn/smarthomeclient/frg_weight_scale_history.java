/*
 * Lists the signed-in user's saved weigh-ins. onCreateView shows the user id and name, binds an
 * adapter between the list view and data manager 46's table, then requests that table for the user
 * id. HandleMsg loads each reply into the table and redraws the list, and Back opens a new weight
 * scale screen.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_weight_scale_history extends clsMyFragment {
	clsDataManager dm46_GetWeight;
	clsMyAdapter adapter;

	@Override
	public void onDestroyView() {
		// Releases the data manager and the adapter together, since the adapter was built on the
		// manager's table.
		if (dm46_GetWeight != null)
			dm46_GetWeight.Destroy();
		if (adapter != null)
			adapter.Destroy();

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// action bar
		clsGlobal.actMain.getActionBar().setCustomView(
				R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back)
				.setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back)
				.setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView
				.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Weight History"));

		// main
		View Parent = clsGlobal.Inflate(R.layout.frg_weight_scale_history,
				container, false);

		TextView tv1 = (TextView) Parent
				.findViewById(R.id.weight_scale_history_txt_user_id);
		tv1.setText(clsGlobal.UserId);

		TextView tv2 = (TextView) Parent
				.findViewById(R.id.weight_scale_history_txt_user_name);
		tv2.setText(clsGlobal.UserName);

		dm46_GetWeight = new clsDataManager((short) 46);
		dm46_GetWeight.SetOnUpdateDataListener(onUpdateData);

		// The row views filled for each record, in column order: date and time, weight, BMR.
		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.weight_scale_history_row_txt_datetime);
		ViewIdHolder.add(R.id.weight_scale_history_row_txt_weight);
		ViewIdHolder.add(R.id.weight_scale_history_row_txt_bmr);
		ListView lv = (ListView) Parent
				.findViewById(R.id.weight_scale_history_lv);
		// The adapter is bound to dtData before the request is sent at the end, so the first reply
		// already has a list to fill.
		adapter = new clsMyAdapter(lv,
				dm46_GetWeight.dtData, clsMsgComp.Upd_AddOrReplace,
				R.layout.vw_weight_scale_history_row, ViewIdHolder);

		// header
		LinearLayout ll = (LinearLayout) Parent
				.findViewById(R.id.weight_scale_history_ll_header);
		// The header reuses the row layout's ids; its tags are cleared and column titles are set
		// in their place.
		TextView tv3 = (TextView) ll
				.findViewById(R.id.weight_scale_history_row_txt_datetime);
		tv3.setTag(null);
		tv3.setText(clsGlobal.Kamus("Date"));
		
		TextView tv4 = (TextView) ll
				.findViewById(R.id.weight_scale_history_row_txt_weight);
		tv4.setTag(null);
		tv4.setText(clsGlobal.Kamus("Weight") + "(Kg)");
		
		TextView tv5 = (TextView) ll
				.findViewById(R.id.weight_scale_history_row_txt_bmr);
		tv5.setTag(null);
		tv5.setText(clsGlobal.Kamus("BMR"));
		
		// Sent last, once the list and header are ready.
		dm46_GetWeight.Set(new Object[] { clsGlobal.UserId });

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		}
	}

	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 46:
			// Data from any arg1 other than Upd_UnsetAll is loaded into the table, and the list is then
			// redrawn.
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				dm46_GetWeight.ProcessPacketData(msg.obj,
						dm46_GetWeight.iViewId, msg.arg1);
				// Redraws only after the table is updated, so the list shows the new rows.
				adapter.RefreshDisplay();
			}
			break;
		}
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * Builds a new weight scale fragment, so its Bluetooth and profile setup run again.
	 */
	void GoBack() {
		clsMyFragment f = new frg_weight_scale();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
}
