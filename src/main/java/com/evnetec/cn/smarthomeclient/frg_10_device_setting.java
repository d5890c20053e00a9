/*
 * Lets the user edit the device list of one room, the room at RoomIndex in clsGlobal.dtRoom, shown
 * as rows that each hold a type spinner and a name field. onCreateView first rebuilds the room's
 * "Device" table from the "DeviceSetting" preference. InitData then turns that table into rows, or
 * adds two preset rows when the table is empty. SavePref writes the rows back to both the table
 * and the preference, replacing only this room's lines. Back and next step through the rooms by
 * saving and then opening a new instance of this fragment with RoomIndex one lower or one higher.
 */
package com.evnetec.cn.smarthomeclient;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class frg_10_device_setting extends clsMyFragment {

	frg_navigator_back_next frgBackNext;
	LinearLayout llData;
	int RoomIndex = 0;
	/**
	 * Set by the first SavePref call, so later calls do nothing, such as the one in onDestroyView
	 * after back or next has already saved.
	 */
	boolean AlreadySavePref = false;
	
	/**
	 * Device types offered in every row spinner: clsGlobal.listDeviceType without "M". Spinner
	 * positions and the adapter's getCustomView both index into this list.
	 */
	List<String> listDeviceTypeTemp = new ArrayList<String>();
	int iDeviceNum = 0;
	
	@Override
	public void onDestroyView() {
		SavePref();
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View Parent = clsGlobal.Inflate(R.layout.frg_10_device_setting, container, false);
		
		if (bunArgs.containsKey("RoomIndex")){
			RoomIndex = bunArgs.getInt("RoomIndex");
		}
		
		// Each stored line is RoomId'_'/DeviceId'_'/DeviceType'_'/DeviceName. Lines whose RoomId
		// differs from this room's are skipped, so only this room's devices are loaded.
		if (clsGlobal.pref.contains("DeviceSetting")){
			String LoadData = clsGlobal.pref.getString("DeviceSetting", "");
			if (!LoadData.equals("")){
				clsDataTable.DataRow drRoom = clsGlobal.dtRoom.GetDataRows(RoomIndex);
				if (drRoom != null){
					Object obj = drRoom.GetData("Device");
					// A room without a Device table gets a new one built on schema 998. An
					// existing table is cleared and refilled instead, so the stored lines replace
					// whatever it held.
					if (obj == null){
						clsDataTable dtDevice = clsGlobal.CreateSpecificDataSchema(998);
						String [] arLine = LoadData.split("\n");
						for(String szLine:arLine){
							// The -1 limit keeps trailing empty fields, so a line ending in an
							// empty device name still splits into four fields.
							String [] arField = szLine.split("'_'/", -1);
							if (arField.length >= 2){
								int RoomId = Integer.valueOf(arField[0]);
								if (drRoom.GetData("RoomId").equals(RoomId)){
									clsDataTable.DataRow drNew = dtDevice.NewRow();
									
									// The device id doubles as the primary key; DeleteDevice later
									// passes this same id to Find.
									drNew.SetData("PrimaryKey", Integer.valueOf(arField[1]));
									drNew.SetData("DeviceId", Integer.valueOf(arField[1]));
									drNew.SetData("DeviceType", arField[2]);
									drNew.SetData("DeviceName", arField[3]);
									
									dtDevice.AddRows(drNew);
								}
							}
						}
						
						drRoom.SetData("Device", dtDevice);
					}else{
						clsDataTable dtDevice = (clsDataTable) obj;
						dtDevice.Clear();
						
						String [] arLine = LoadData.split("\n");
						for(String szLine:arLine){
							String [] arField = szLine.split("'_'/", -1);
							if (arField.length >= 2){
								int RoomId = Integer.valueOf(arField[0]);
								if (drRoom.GetData("RoomId").equals(RoomId)){
									clsDataTable.DataRow drNew = dtDevice.NewRow();
									
									drNew.SetData("PrimaryKey", Integer.valueOf(arField[1]));
									drNew.SetData("DeviceId", Integer.valueOf(arField[1]));
									drNew.SetData("DeviceType", arField[2]);
									drNew.SetData("DeviceName", arField[3]);
									
									dtDevice.AddRows(drNew);
								}
							}
						}
					}
				}
			}
		}
		
		// The last child of llData stays fixed. Rows are always inserted just before it, and
		// SavePref stops one short of the child count so that it skips it.
		llData = (LinearLayout)Parent.findViewById(R.id.llDeviceData);
		
		clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(RoomIndex);
		if (dr != null){
			TextView tv = (TextView)Parent.findViewById(R.id.device_setting_txt_title);
			tv.setText(dr.GetData("RoomName").toString() + " - " + clsGlobal.Kamus("Device(s)"));
		}
		
		TextView btnt = (TextView)Parent.findViewById(R.id.device_setting_btnt_add); btnt.setOnClickListener(onClick);
		
		frgBackNext = new frg_navigator_back_next();
		frgBackNext.InitButton(onClick, onClick);
		Bundle b = frgBackNext.bunArgs;
		
		// The back label names the previous room, or the room settings screen when this is the
		// first room. The next label below likewise names the following room, or user setup when
		// this is the last room.
		dr = clsGlobal.dtRoom.GetDataRows(RoomIndex - 1);
        if (dr == null){
        	b.putString("BackText", clsGlobal.Kamus("Settings Room"));
        }else{
        	b.putString("BackText", String.format(clsGlobal.Kamus("Name Devices"), dr.GetData("RoomName").toString()));
        }
        
        dr = clsGlobal.dtRoom.GetDataRows(RoomIndex + 1);
        if (dr == null){
        	b.putString("NextText", clsGlobal.Kamus("User Setup"));
        }else{
        	b.putString("NextText", String.format(clsGlobal.Kamus("Name Devices"), dr.GetData("RoomName").toString()));
        }
        
		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);
		
		// Cleared first because onCreateView can run again on the same instance, which would
		// otherwise append the types twice.
		listDeviceTypeTemp.clear();
		for(int i=0; i<clsGlobal.listDeviceType.size(); i++){
			if (!clsGlobal.listDeviceType.get(i).equals("M")){
				listDeviceTypeTemp.add(clsGlobal.listDeviceType.get(i));
			}
		}
		
		InitData();
		
		return Parent;
	}
	
	@Override
	public void OnViewClick(View v) {
		switch(v.getId()){
		case R.id.device_setting_btnt_add:
			// With no rooms there is nothing to attach devices to, so only a message is shown.
			if (clsGlobal.dtRoom.Count() == 0){
				clsGlobal.Toast(clsGlobal.Kamus("label00039"));
			}else{
				AddNewDevice();
			}
			break;
		case R.id.navigator_back_next_imgb_back:
			GoBack();

			break;
		case R.id.navigator_back_next_imgb_next:
			// SavePref must run before RoomIndex changes, because it saves the rows under the room
			// at the current RoomIndex.
			if (CekValid()){
				SavePref();
				// On the last room next goes to the confirmation screen (with 3 rooms, RoomIndex 2
				// >= 2). Otherwise a fresh fragment opens for RoomIndex + 1.
				if (RoomIndex >= clsGlobal.dtRoom.Count() - 1){
					clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_11_user_setting_confirmation());
				}else{
					RoomIndex++;
					clsMyFragment f = new frg_10_device_setting();
					f.bunArgs.putInt("RoomIndex", RoomIndex);
					clsGlobal.ChangeFragment(R.id.frame_1_main, f, 1);
				}
			}
			break;
		case R.id.device_setting_row_img_delete:{
			// The delete icon sits one layout level inside the row, so its grandparent is the row
			// view, whose id is the device id.
			View vParent = (View) v.getParent();
			View vpParent = (View) vParent.getParent();
			
			DeleteDevice(vpParent.getId());
			}
			break;
		}
	}
	
	public void InitData(){
		clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(RoomIndex);
		if (dr != null){
			clsDataTable dtDevice = (clsDataTable) dr.GetData("Device");
			// Each stored device becomes a row whose view id is its DeviceId. Its spinner is set
			// to the type's position in listDeviceTypeTemp and its name is filled in.
			if (dtDevice != null && dtDevice.Count() != 0){
				for(int i=0; i<dtDevice.Count(); i++){
					clsDataTable.DataRow drDevice = dtDevice.GetDataRows(i);
					if (drDevice == null){
						continue;
					}

					iDeviceNum++;
					
					View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.vw_device_setting_row, null);
					newRow.setId((Integer) drDevice.GetData("DeviceId"));
					
					Spinner spDeviceType = (Spinner)newRow.findViewById(R.id.device_setting_row_spn_device);
					spDeviceType.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, listDeviceTypeTemp));
					spDeviceType.setSelection(listDeviceTypeTemp.indexOf((String) drDevice.GetData("DeviceType")));
					
					EditText etDeviceName = (EditText)newRow.findViewById(R.id.device_setting_row_et_device_name);
					etDeviceName.setText((String) drDevice.GetData("DeviceName"));
					
					ImageView btnDelete = (ImageView)newRow.findViewById(R.id.device_setting_row_img_delete); btnDelete.setOnClickListener(onClick);
					
					llData.addView(newRow, llData.getChildCount() - 1);
				}
			}else{
				// A room with no stored devices starts with two rows preset to the types "L" and
				// "S".
				AddNewDevice("L");
				AddNewDevice("S");
			}
		}
	}
	
	public void AddNewDevice(){
		// Random id for a row not yet saved; SavePref stores it as both DeviceId and PrimaryKey.
		// The spinner keeps its first entry.
		int uuid = Math.abs(new Random().nextInt());

		iDeviceNum++;
		
		View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.vw_device_setting_row, null);
		newRow.setId(uuid);
		
		Spinner spDeviceType = (Spinner)newRow.findViewById(R.id.device_setting_row_spn_device);
		spDeviceType.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, listDeviceTypeTemp));

		ImageView btnDelete = (ImageView)newRow.findViewById(R.id.device_setting_row_img_delete); btnDelete.setOnClickListener(onClick);
		
		llData.addView(newRow, llData.getChildCount() - 1);
	}
	
	public void AddNewDevice(String szDeviceType){
		// Dividing by 100000 caps the id at 21474 (2147483647 / 100000).
		int uuid = Math.abs(new Random().nextInt()) / 100000;

		iDeviceNum++;
		
		View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.vw_device_setting_row, null);
		newRow.setId(uuid);
		
		Spinner spDeviceType = (Spinner)newRow.findViewById(R.id.device_setting_row_spn_device);
		spDeviceType.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, listDeviceTypeTemp));
		spDeviceType.setSelection(listDeviceTypeTemp.indexOf(szDeviceType));
		
		ImageView btn = (ImageView)newRow.findViewById(R.id.device_setting_row_img_delete); btn.setOnClickListener(onClick);

		llData.addView(newRow, llData.getChildCount() - 1);
	}
	
	public void DeleteDevice(int iDeviceId){
		// The row is found by its view id. The device's table row, if there is one, is removed by
		// the same id.
		View vRow = llData.findViewById(iDeviceId);
		llData.removeView(vRow);
		
		iDeviceNum--;
		
		clsDataTable dtDevice = (clsDataTable) clsGlobal.dtRoom.GetDataRows(RoomIndex).GetData("Device");
		if (dtDevice != null){
			clsDataTable.DataRow drFind = dtDevice.Find(iDeviceId);
			if (drFind != null){
				dtDevice.DeleteRows(drFind);
			}
		}
	}
	
	void SavePref(){
		if (!AlreadySavePref){
			AlreadySavePref = true;
		
			String SaveData = "";
			clsDataTable.DataRow drRoom = clsGlobal.dtRoom.GetDataRows(RoomIndex);
			if (drRoom != null){
				Object obj = drRoom.GetData("Device");
				if (obj == null){
					clsDataTable dtDevice = clsGlobal.CreateSpecificDataSchema(998);
					// Rows are read from the views rather than from the table, so the edits and
					// deletions made on screen are what get saved. The loop bound skips the fixed
					// last child.
					for(int i=0; i<llData.getChildCount() - 1; i++){
						View viewRow = llData.getChildAt(i);
						Spinner spDevice = (Spinner)viewRow.findViewById(R.id.device_setting_row_spn_device);
						EditText etDeviceName = (EditText)viewRow.findViewById(R.id.device_setting_row_et_device_name);
						
						String DeviceType = String.valueOf(spDevice.getSelectedItem());
						String DeviceName = etDeviceName.getText().toString();
						
						clsDataTable.DataRow drNew = dtDevice.NewRow();
						drNew.SetData("PrimaryKey", viewRow.getId());
						drNew.SetData("DeviceId", viewRow.getId());
						drNew.SetData("DeviceType", DeviceType);
						drNew.SetData("DeviceName", DeviceName);
						
						dtDevice.AddRows(drNew);
						
						SaveData += drRoom.GetData("RoomId").toString() + "'_'/" + String.valueOf(viewRow.getId()) + "'_'/" + DeviceType + "'_'/" + DeviceName;
						// A newline follows every row but the last. With two rows there are three
						// children, so only i = 0 (less than 1) gets one.
						if (i < llData.getChildCount() - 2){
							SaveData += "\n";
						}
					}
					
					drRoom.SetData("Device", dtDevice);
				}else{
					// Same steps as above, but the room's existing table is cleared and reused.
					clsDataTable dtDevice = (clsDataTable) obj;
					dtDevice.Clear();
					for(int i=0; i<llData.getChildCount() - 1; i++){
						View viewRow = llData.getChildAt(i);
						Spinner spDevice = (Spinner)viewRow.findViewById(R.id.device_setting_row_spn_device);
						EditText etDeviceName = (EditText)viewRow.findViewById(R.id.device_setting_row_et_device_name);
						
						String DeviceType = String.valueOf(spDevice.getSelectedItem());
						String DeviceName = etDeviceName.getText().toString();
						
						clsDataTable.DataRow drNew = dtDevice.NewRow();
						drNew.SetData("PrimaryKey", viewRow.getId());
						drNew.SetData("DeviceId", viewRow.getId());
						drNew.SetData("DeviceType", DeviceType);
						drNew.SetData("DeviceName", DeviceName);
						
						dtDevice.AddRows(drNew);
						
						SaveData += drRoom.GetData("RoomId").toString() + "'_'/" + String.valueOf(viewRow.getId()) + "'_'/" + DeviceType + "'_'/" + DeviceName;
						if (i < llData.getChildCount() - 2){
							SaveData += "\n";
						}
					}
				}
			}
			
			String OldData = "";
			if (clsGlobal.pref.contains("DeviceSetting")){
				String LoadData = clsGlobal.pref.getString("DeviceSetting", "");
				if (!LoadData.equals("")){
					// With no room at RoomIndex, "" matches no line and every line is kept.
					String RoomId = drRoom == null ? "" : drRoom.GetData("RoomId").toString();

					// keep the lines that belong to other rooms
					String [] arLine = LoadData.split("\n");
					for(String szLine:arLine){
						// The separator after the id keeps room 1 from matching lines of room 12,
						// since "12'_'/" does not start with "1'_'/".
						if (!szLine.startsWith(RoomId + "'_'/")){
							OldData += szLine + "\n";
						}
					}
				}
			}
			
			// Lines for other rooms come first, each ending in a newline, and this room's freshly
			// built lines follow them.
			clsGlobal.SavePref("DeviceSetting", OldData + SaveData);
		}
	}
	
	boolean CekValid(){
		// Checks every child, including the fixed last one. That child passes because
		// CekValid(View) returns true when no name field is found.
		for(int i=0; i<llData.getChildCount(); i++){
			View vRow = llData.getChildAt(i);
			
			if (!CekValid(vRow)){
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Fails on an empty name or on one longer than 40 characters. It shows a message and opens the
	 * keyboard on that field, and the loop above stops at the first failing row.
	 */
	boolean CekValid(View Parent){
		EditText et = (EditText)Parent.findViewById(R.id.device_setting_row_et_device_name);
		if (et != null){
			if (et.getText() == null || et.getText().toString().equals("")){
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(et);
				return false;
			}
	
			if (et.getText().toString().length() > 40){
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
				clsGlobal.ShowKeyboard(et);
				return false;
			}
		}

		return true;
	}
	
	@Override
	public void OnActionBarBack(){
		GoBack();
	}
	
	/**
	 * Saves before RoomIndex changes. Room 0 goes back to the room settings screen; any other room
	 * opens a new instance for the previous room.
	 */
	void GoBack(){
		SavePref();
		
		if (RoomIndex == 0){
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_09_room_setting() ,2);
		}else{
			RoomIndex--;
			clsMyFragment f = new frg_10_device_setting();
			f.bunArgs.putInt("RoomIndex", RoomIndex);

			clsGlobal.ChangeFragment(R.id.frame_1_main, f ,2);
		}
	}

	/**
	 * Spinner adapter over listDeviceTypeTemp. Both the closed view and the drop-down entries are
	 * drawn by getCustomView, which shows the type's translated description and its icon.
	 */
	public class MyAdapter extends ArrayAdapter{

		public MyAdapter(Context ctx, int txtViewResourceId,
				List<String> objects) {
			super(ctx, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}
		
		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}
		
		/**
		 * A fresh view is inflated on every call and convertView is never used. The icon is looked
		 * up with the type code plus "Sp".
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			getActivity().getLayoutInflater();
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner3, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			main_text.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(listDeviceTypeTemp.get(position))));
			
			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			left_icon.setImageResource(clsDeviceManager.GetIcon(listDeviceTypeTemp.get(position) + "Sp"));
			
			return mySpinner;
		}
	}
	
}
