/*
 * First screen: inflates the welcome layout and posts message 7616 to itself with a 3-second
 * delay. When that message arrives, frame_1_main switches to the second welcome screen if
 * IsFirstTime is true or unset, and to the controller-connection screen otherwise.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class frg_01_welcome extends clsMyFragment {
	
	String line = "";
	
	public frg_01_welcome() {
		super();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View Parent = clsGlobal.Inflate(R.layout.frg_01_welcome, container, false);
		
		// If the view is destroyed within the three seconds, the base handler skips the queued
		// message and no navigation happens.
		PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 3000L);
		
		return Parent;
	}

	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 7616:
			if (clsGlobal.pref.getBoolean("IsFirstTime", true) == true)
			{
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_01_welcome2());
			}
			else 
			{
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_03_init_connection_controller());
			}
			break;
		}

		// The base call releases any clsDataTable payload after the switch has run.
		super.HandleMsg(msg);
	}
}
