/*
 * Inflates the frg_slide2_v4 layout with no state or listeners; as a page of a support-library
 * slider it extends the v4 Fragment.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Welcome slide 2 of 3 (frg_01_welcome2's slider).
 */
public class frg_slide2_v4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return clsGlobal.Inflate(R.layout.frg_slide2_v4, container, false);
	}
}
