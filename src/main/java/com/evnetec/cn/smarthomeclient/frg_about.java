/*
 * Shows the client and server version numbers on a screen that has its own back-title action bar.
 * onCreateView inflates the layout and wires both back controls of the action bar to the shared
 * onClick listener. It then binds the two text views and only after that calls InitData, which
 * writes into them. Any click that reaches OnViewClick, like OnActionBarBack, replaces the screen
 * with the user setup fragment.
 */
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

		// Its own action bar, so that the Back shown goes where OnActionBarBack goes.
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		((TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title)).setText(clsGlobal.Kamus("About"));

		// Both views must be bound before InitData runs, since it writes to them without checking.
		tvVersionClient = (TextView)Parent.findViewById(R.id.about_txt_client_version);
		tvVersionSystem = (TextView)Parent.findViewById(R.id.about_txt_system_version);
		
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
		
		// The server values are read once, when the view is created, so a later change to the
		// globals is not shown until the screen is built again.
		Msg = clsGlobal.ServerMajorVersion + "."
				+ clsGlobal.ServerMinorVersion + "."
				+ clsGlobal.ServerBuildVersion + "."
				+ clsGlobal.ServerRevisionVersion;
		tvVersionSystem.setText(Msg);
	}
	
	@Override
	public void OnViewClick(View v){
		GoBack();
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
		// A fresh frg_setup_user is built on each call, so it carries nothing over from this
		// screen.
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setup_user(), 2);
	}
}
