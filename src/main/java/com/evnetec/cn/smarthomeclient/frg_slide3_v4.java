/*
 * Inflates the last welcome page and gives its start button a handler that moves the main frame on
 * to the region choice.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Welcome slide 3 of 3 (frg_01_welcome2's slider). Its button leads on to the first-run region
 * choice, whose Yes ends the first run.
 */
public class frg_slide3_v4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View Parent = clsGlobal.Inflate(R.layout.frg_slide3_v4, container, false);
		Parent.findViewById(R.id.slide3_btnt_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Although this page lives inside the slider, it replaces the whole frame_1_main
				// through clsGlobal, so the welcome screen goes with it.
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_select_client_cloud_region(), 1);
			}
		});
		return Parent;
	}
}
