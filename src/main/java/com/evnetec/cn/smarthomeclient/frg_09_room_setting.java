/*
 * Lets the user edit a list of rooms, each shown as a row with a room-type spinner and a name
 * field, and stores them in the "RoomSetting" preference. onCreateView reloads clsGlobal.dtRoom
 * from that preference and posts message 7616. HandleMsg waits for the navigator to be visible,
 * then InitData builds one row per stored room. Each row's view id equals its RoomId, which ties a
 * row on screen to its table entry. SavePref writes the rows back to dtRoom and the preference
 * once per fragment instance. Next validates every name, then opens device setting or confirmation
 * depending on whether any rooms exist.
 */
package com.evnetec.cn.smarthomeclient;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

public class frg_09_room_setting extends clsMyFragment
{
	LinearLayout llData;
	frg_navigator_back_next frgBackNext;
	
	@Override
    public void onDestroyView() {		
		SavePref();
		super.onDestroyView();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
	    
	    View Parent=clsGlobal.Inflate(R.layout.frg_09_room_setting, container, false);
	    llData = (LinearLayout) Parent.findViewById(R.id.llRoomData);
	    
	    // The table is cleared first so that it holds exactly what the stored string describes
	    // each time the view is created.
	    clsGlobal.dtRoom.Clear();
		if (clsGlobal.pref.contains("RoomSetting")){
			String LoadData=clsGlobal.pref.getString("RoomSetting", "");
			if (!LoadData.equals("")){
				// One room per line, with fields joined by "'_'/" in the order id, type, name. For
				// example, "12'_'/Kitchen'_'/Main" splits into "12", "Kitchen" and "Main"; the -1
				// limit keeps an empty trailing name as a third field.
				String arRoom[]=LoadData.split("\n");
				
				for (int i=0;i<arRoom.length;i++){
					String arField[]=arRoom[i].split("'_'/",-1);
					if (arField.length>=2){
						clsDataTable.DataRow drNew=clsGlobal.dtRoom.NewRow();
						// The id serves as both PrimaryKey and RoomId, and Find later looks it up
						// by its string form.
						drNew.SetData("PrimaryKey", Integer.valueOf(arField[0]));
						drNew.SetData("RoomId", Integer.valueOf(arField[0]));
						drNew.SetData("RoomType", arField[1]);
						drNew.SetData("RoomName", arField[2]);
						clsGlobal.dtRoom.AddRows(drNew);
					}
				}
				
			}
		}
	    
		//=== NAVIGATOR
		
		frgBackNext = new frg_navigator_back_next();
		// Back and next share one listener; OnViewClick tells them apart by view id.
		frgBackNext.InitButton(onClick,onClick);
		frgBackNext.bunArgs.putString("BackText",clsGlobal.Kamus("Admin"));
		frgBackNext.bunArgs.putString("NextText",clsGlobal.Kamus("User Setup"));
		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next,frgBackNext);
		
		//=== END NAVIGATOR
		
		
		TextView btnt=(TextView) Parent.findViewById(R.id.room_setting_btnt_add);
		btnt.setOnClickListener(onClick);
		
		// Rows are not built here; they are built later when HandleMsg receives message 7616.
		PutHandleMessage(clsGlobal.CreateHandleMsg(7616),100);
	    
	    return Parent;
	}
	
	public void HandleMsg(Message msg)
	{
		switch (msg.what)
		{
		
			case 7616:
				// fill the rows once the navigator fragment is shown; until then look again shortly
				if (!frgBackNext.isVisible()){ PutHandleMessage(clsGlobal.CreateHandleMsg(7616),100); break; }
					InitData();
			break;
			
		}
		
		super.HandleMsg(msg);
	}

	@Override
	public void OnViewClick(View v)
	{
		// The label lets a failed validation jump out of the whole switch, which skips both saving
		// and navigation.
		across_switch:
			switch (v.getId()){
				case R.id.room_setting_btnt_add:
					AddNewRoom();
				break;
					
				case R.id.navigator_back_next_imgb_back:
					GoBack();
				break;
					
				case R.id.navigator_back_next_imgb_next:
					if (!CekValid()){
						break across_switch;
					}
					
	
					// Saving comes before the count so that rows added on screen are in dtRoom
					// when the next screen is chosen.
					SavePref();
					if (clsGlobal.dtRoom.Count()>0){
						clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_10_device_setting(),1);
					}else{
						clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_11_user_setting_confirmation(),1);
					}
				break;
					
				case R.id.room_setting_row_img_delete:
					// The delete icon's grandparent is the row view, and its id is the room id.
					View vParent=(View)v.getParent();
					View vpParent=(View)vParent.getParent();
					DeleteRoom(vpParent.getId());
				break;
			}
	}
	
	int iRoomNum=0;
	public void AddNewRoom(){
		
		// The random value becomes this row's view id and, once saved, its RoomId and PrimaryKey.
		int uuid = Math.abs(new Random().nextInt());
	
		iRoomNum+=1;
		View newRow=LayoutInflater.from(getActivity()).inflate(R.layout.vw_room_setting_row, null);
		newRow.setId(uuid);
		
		Spinner spRoomType=(Spinner) newRow.findViewById(R.id.room_setting_row_spn_room_type);
		
		spRoomType.setAdapter(new MyAdapter(getActivity(),R.layout.vw_custom_image_spinner,clsGlobal.listRoomType));

		
		ImageView btnDelete=(ImageView) newRow.findViewById(R.id.room_setting_row_img_delete);
		btnDelete.setOnClickListener(onClick);
		
		// Inserting before the last child keeps that child at the end, so every loop over rooms
		// stops one short of it.
		llData.addView(newRow,llData.getChildCount()-1);
		CheckllData();
	}


	/**
	 * A row added since the last save has no table entry yet, so the table delete only runs when
	 * Find succeeds.
	 */
	public void DeleteRoom(int iRoomId){
		View vRow=llData.findViewById(iRoomId);
		llData.removeView(vRow);
		CheckllData();
		
		clsDataTable.DataRow drFind=clsGlobal.dtRoom.Find(String.valueOf(iRoomId));
		if (drFind!=null){
			clsGlobal.dtRoom.DeleteRows(drFind);
		}
		iRoomNum-=1;
	}
	
	
	/**
	 * A child count of 1 means no room rows, so next reads "User Setup". Otherwise the label
	 * follows the first row's name, and the watcher below keeps it in step as that name is typed.
	 */
	public void CheckllData(){
		if (llData.getChildCount()==1){
			frgBackNext.UpdateNextText(clsGlobal.Kamus("User Setup"));
		}
		if (llData.getChildCount()>1)
		{
			EditText et =(EditText)llData.getChildAt(0).findViewById(R.id.room_setting_row_et_room_name);
			
			if (et.getText().toString().equals("")){
				frgBackNext.UpdateNextText(clsGlobal.Kamus("Devices"));
			}else{
				frgBackNext.UpdateNextText(String.format(clsGlobal.Kamus("Name Devices"), et.getText().toString()));
			}
			
			et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

					if (s.toString().equals("")){
						frgBackNext.UpdateNextText(String.format(clsGlobal.Kamus("Devices")));
					}else{
						frgBackNext.UpdateNextText(String.format(clsGlobal.Kamus("Name Devices"), s.toString()));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});
			
		}
	}
	

	
	//for looping dtRoom
	public void InitData(){

		// Rows are added in table order, each placed before the trailing child.
		for (int i =0 ; i < clsGlobal.dtRoom.Count(); i++)
		{
			iRoomNum+=1;
			clsDataTable.DataRow drRoom=clsGlobal.dtRoom.GetDataRows(i);

			View newRow=LayoutInflater.from(getActivity()).inflate(R.layout.vw_room_setting_row, null);

			// Reusing RoomId as the view id lets SavePref and DeleteRoom map this row back to its
			// table entry.
			newRow.setId((Integer) drRoom.GetData("RoomId"));
			
			Spinner spRoomType=(Spinner) newRow.findViewById(R.id.room_setting_row_spn_room_type);
			
			spRoomType.setAdapter(new MyAdapter(getActivity(),R.layout.vw_custom_image_spinner,clsGlobal.listRoomType));
			spRoomType.setSelection(clsGlobal.listRoomType.indexOf((String)drRoom.GetData("RoomType")));
			
			EditText etRoomName=(EditText) newRow.findViewById(R.id.room_setting_row_et_room_name);
			etRoomName.setText((String)drRoom.GetData("RoomName"));
			
			ImageView btnDelete=(ImageView) newRow.findViewById(R.id.room_setting_row_img_delete);
			btnDelete.setOnClickListener(onClick);
			
			llData.addView(newRow,llData.getChildCount()-1);
			CheckllData();
	
			
		}
		
		// An empty table still gets one blank row, so the list never opens empty.
		if (clsGlobal.dtRoom.Count()==0){
			AddNewRoom();
		}

	}
	
	/**
	 * Back and next both call SavePref before the fragment changes, and onDestroyView calls it
	 * again; this flag makes only the first call write.
	 */
	boolean AlreadySavePref=false;
	void SavePref()
	{
		if (!AlreadySavePref)
		{
			AlreadySavePref=true;
			
			String SaveData="";
			// The stored string lists only rows currently on screen, in the same format that
			// onCreateView parses.
			for (int i=0;i<llData.getChildCount()-1;i++)
			{
				View vRow=llData.getChildAt(i);
				Spinner spType=(Spinner) vRow.findViewById(R.id.room_setting_row_spn_room_type);
				EditText etName=(EditText) vRow.findViewById(R.id.room_setting_row_et_room_name);
				
				String szType=String.valueOf(spType.getSelectedItem());
				
				// A row already in the table is updated in place; a new row is added with its view
				// id as its key.
				clsDataTable.DataRow drFind=clsGlobal.dtRoom.Find(String.valueOf(vRow.getId()));
				if (drFind==null){
					clsDataTable.DataRow newRow=clsGlobal.dtRoom.NewRow();
					newRow.SetData("PrimaryKey", vRow.getId());
					newRow.SetData("RoomId", vRow.getId());
					newRow.SetData("RoomType", szType);
					newRow.SetData("RoomName", etName.getText().toString());
					
					SaveData+=String.valueOf(vRow.getId())+"'_'/"+szType+"'_'/"+etName.getText().toString();
					clsGlobal.dtRoom.AddRows(newRow);
				}else{
					drFind.SetData("RoomType", szType);
					drFind.SetData("RoomName", etName.getText().toString());
					
					SaveData+=drFind.GetData("RoomId").toString()+"'_'/"+szType+"'_'/"+etName.getText().toString();
				}
							
				// The newline goes between rows, not after the last. With three rooms, childCount
				// is 4, so newlines follow i=0 and i=1 only.
				if (i<llData.getChildCount()-2){
					SaveData+="\n";
				}
			}
			
			clsGlobal.SavePref("RoomSetting",SaveData);

		}
	}
	
	boolean CekValid(){
		boolean valid=true;
		
		// The trailing child is checked too, but with no name field it passes, because
		// CekValid(View) returns true when none is found.
		for (int i=0;i<llData.getChildCount();i++)
		{
			View vRow=llData.getChildAt(i);
			if (!CekValid(vRow)){
				valid=false;
				break;
			}
		}
		
		return valid;
	}
	
	/**
	 * Only the first failing row shows its toast and gets keyboard focus, because the caller's
	 * loop stops at the first false. Names must be non-empty and at most 40 characters long.
	 */
	boolean CekValid(View Parent){
		
		boolean valid=false;
		
		EditText et=(EditText) Parent.findViewById(R.id.room_setting_row_et_room_name);
		
		if(et!=null)
		{
			if (et.getText()==null || et.getText().toString().equals("")){
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(et);
				return valid;
			}else
			if (et.getText().toString().length() > 40)
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
				clsGlobal.ShowKeyboard(et);
				return valid;
			}
		}
		
		
		valid=true;	
		return valid;
		
	}
	
	public void OnActionBarBack()
	{
		GoBack();
	}

	void GoBack(){
		SavePref();
		// This goes back to administrator setting, passing 2 where forward navigation passes 1.
		clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_08_administrator_setting(),2);
	}
	
	
	//========= END OF FRAGMENT------------
	
	public class MyAdapter extends ArrayAdapter{
		
		
		/**
		 * The items are room-type codes from clsGlobal.listRoomType, not display text.
		 */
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
	     * A fresh view is inflated for every position, with convertView ignored. The label is the
	     * translated description mapped from the type code, and the icon comes from clsRoomManager
	     * for the same code.
	     */
	    public View getCustomView(int position, View convertView, ViewGroup parent) {
	             
	    	getActivity().getLayoutInflater();
	    	
	    	View mySpinner=clsGlobal.Inflate(R.layout.vw_custom_image_spinner3, parent, false);
	             
	             TextView main_text = (TextView) mySpinner .findViewById(R.id.custom_image_spinner_txt_main);
	             main_text.setText(clsGlobal.Kamus(clsGlobal.mapRoomTypeDescByRoomType.get(clsGlobal.listRoomType.get(position))));
	             	      
	             ImageView left_icon = (ImageView)mySpinner .findViewById(R.id.custom_image_spinner_img_left);   
	             left_icon.setImageResource(clsRoomManager.GetIcon(clsGlobal.listRoomType.get(position)));
	              
	             return mySpinner;
	       }
	}


}
