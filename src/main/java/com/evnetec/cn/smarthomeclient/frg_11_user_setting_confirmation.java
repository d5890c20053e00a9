/*
 * Asks, after the room and device steps, whether to go on to user setup. Yes opens
 * frg_12_user_setting. No opens frg_14_system_setting_confirmation with flags telling it that it
 * came from here and that user setup is not saved. Back, from the navigator or the action bar,
 * returns to the device settings of the last room, or to room settings when there are no rooms.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frg_11_user_setting_confirmation extends clsMyFragment {

	frg_navigator_back_next frgBackNext;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View Parent = clsGlobal.Inflate(R.layout.frg_11_user_setting_confirmation, container, false);
		
		TextView btntYes = (TextView)Parent.findViewById(R.id.user_setting_confirmation_btnt_yes); btntYes.setOnClickListener(onClick);
		TextView btntNo = (TextView)Parent.findViewById(R.id.user_setting_confirmation_btnt_no); btntNo.setOnClickListener(onClick);
		
		frgBackNext = new frg_navigator_back_next();
		// Only the back button gets a listener, and the next label is set to an empty string
		// below.
		frgBackNext.InitButton(onClick, null);
		Bundle b = frgBackNext.bunArgs;
		
		// The back label names the last room, the one that GoBack returns to.
		if (clsGlobal.dtRoom.Count() > 0){
			clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(clsGlobal.dtRoom.Count() - 1);
			if (dr == null){
	        	b.putString("BackText", clsGlobal.Kamus("Settings Room"));
	        }else{
	        	b.putString("BackText", String.format(clsGlobal.Kamus("Name Devices"), dr.GetData("RoomName").toString()));
	        }
	        
	        b.putString("NextText", "");
		}else{
			b.putString("BackText", clsGlobal.Kamus("Settings Room"));
			b.putString("NextText", "");
		}
        
		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);
		
		return Parent;
	}
	
	@Override
	public void OnViewClick(View v) {
		switch(v.getId()){
		case R.id.user_setting_confirmation_btnt_yes:
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_12_user_setting());
			
			break;
		case R.id.user_setting_confirmation_btnt_no:{
			clsMyFragment f = new frg_14_system_setting_confirmation();
			f.bunArgs.putBoolean("frg_11_user_setting_confirmation", true);
			f.bunArgs.putBoolean("IsSaveUserSetup", false);
			
			clsGlobal.ChangeFragment(R.id.frame_1_main, f, 1);
			}
			
			break;
		case R.id.navigator_back_next_imgb_back:
			GoBack();
			
			break;
		}
	}
	
	@Override
	public void OnActionBarBack(){
		GoBack();
	}
	
	void GoBack(){
		if (clsGlobal.dtRoom.Count() > 0){
			// The device steps end on the last room, so back resumes there; with 3 rooms it opens
			// RoomIndex 2.
			int RoomIndex = clsGlobal.dtRoom.Count() - 1;
			clsMyFragment f = new frg_10_device_setting();
			f.bunArgs.putInt("RoomIndex", RoomIndex);

			clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
		}else{
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_09_room_setting());
		}
	}

}
