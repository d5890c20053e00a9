/*
 * Sets the action bar to a back-and-title bar with a translated title. It wires the bar's icon and
 * text and the About button to the shared onClick, and routes both bar taps and the system Back
 * through GoBack.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * User settings screen; it leads to frg_about, whose Back returns here. Back goes to the settings
 * menu.
 */
public class frg_setup_user extends clsMyFragment {

	public frg_setup_user() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_setup_user, container, false);

		// The action bar is shared by all screens, so each screen sets, translates and shows it
		// again in onCreateView.
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		// The icon and the text of the back bar both lead to OnViewClick and from there to GoBack.
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView txt = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		txt.setText(clsGlobal.Kamus("User Settings"));

		Parent.findViewById(R.id.setup_user_btnt_about).setOnClickListener(onClick);

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.setup_user_btnt_about:
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_about(), 1);
			break;

		case R.id.action_bar_back_title_btni_back:
		case R.id.action_bar_back_title_txt_back:
			GoBack();
			break;
		}
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		// A new frg_setting is built each time rather than returning to an earlier instance.
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting(), 2);
	}
}
