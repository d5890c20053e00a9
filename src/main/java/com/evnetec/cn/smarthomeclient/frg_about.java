package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frg_about extends clsMyFragment{

	TextView tvVersionClient, tvVersionSystem;
	
	public frg_about(){

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_about, container, false);

		tvVersionClient = (TextView)Parent.findViewById(R.id.about_txt_client_version);
		tvVersionSystem = (TextView)Parent.findViewById(R.id.about_txt_system_version);
		
		// InitData writes into tvVersionClient and tvVersionSystem, so it must stay after both
		// findViewById calls.
		InitData();
		
		return Parent;
	}

	void InitData(){
		String Msg = "";
		Msg = clsGlobal.ClientMajorVersion + "."
				+ clsGlobal.ClientMinorVersion + "."
				+ clsGlobal.ClientBuildVersion + "."
				+ clsGlobal.ClientRevisionVersion;
		tvVersionClient.setText(Msg);
		
		Msg = clsGlobal.ServerMajorVersion + "."
				+ clsGlobal.ServerMinorVersion + "."
				+ clsGlobal.ServerBuildVersion + "."
				+ clsGlobal.ServerRevisionVersion;
		tvVersionSystem.setText(Msg);
	}
	
	/***************************************************************************************
	 * METHODE : OnActionBarBack
	 * PARAMETER : -
	 * KETERANGAN : Shows the Settings Menu
	 * *************************************************************************************/
	public void OnActionBarBack(){
		GoBack();
	}
	
	/***************************************************************************************
	 * METHODE : GoBack
	 * PARAMETER : -
	 * KETERANGAN : Shows the Settings Menu
	 * *************************************************************************************/
	void GoBack(){
		// Back always replaces the main frame with a new frg_setup_user, whatever screen opened
		// this one.
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setup_user(), 2);
	}
}
