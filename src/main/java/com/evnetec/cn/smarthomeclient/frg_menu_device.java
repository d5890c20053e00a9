/*
 * Shows the devices of one type, chosen by the bundle's "DeviceType" letter, grouped by room in a
 * sectioned list with pinned room headers, and lets the user operate them, while ADMIN users can
 * also add, rename and delete devices and rename rooms through popup dialogs. Clicks are handled
 * in OnViewClick, which builds requests into clsDataManager objects created with numeric codes,
 * and HandleMsg switches on those same numbers to update the room and device caches and call
 * SearchDevice, which refilters a copy of clsGlobal.dtRoom and feeds CustomAmazingAdapter. One dlg
 * field holds whichever popup is open: every opener returns early while it is set, and each
 * dismiss listener clears it. The camera dialog can pass its state to a barcode scanner fragment
 * and be rebuilt from the bundle afterwards, and can run a LAN search through MyCamera and CamLib
 * under a Wi-Fi multicast lock, closed by message 7616 three seconds later.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.CamSearchedInfo;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class frg_menu_device extends clsMyFragment implements CamMsgListener{
	/**
	 * Icon view last long-pressed by an ADMIN user; its tag, keyed by its own id, holds the device
	 * id read by the rename, delete and delete-confirm paths.
	 */
	View QuickViewClick;
	/**
	 * The single open popup. A non-null value stops any other dialog from opening, and every
	 * dialog's dismiss listener sets it back to null.
	 */
	Dialog dlg;
	/**
	 * Reassigned each time a dialog is built, so validation and the yes handlers read the fields
	 * of the last dialog opened; the camera fields are set only by AddOrRenameCamera.
	 */
	EditText etDeviceName, etCamUID, etCamIp, etCamUser, etCamPass;
	Spinner spnCamType, spnCamPosition, spnCamResolution;
	LinearLayout llResolution;
	/**
	 * Action ids of the long-press menu; the click listener treats ID_RENAME as rename and every
	 * other id as delete.
	 */
	private static final int ID_RENAME = 1;
	private static final int ID_DELETE = 2;
	/**
	 * Long-press menu with Rename and Delete, shown anchored to the pressed icon.
	 */
	private final QuickAction mQuickAction 	= new QuickAction(clsGlobal.actMain, 0);
	AmazingListView amzListView;
	CustomAmazingAdapter amzAdapter;
	/**
	 * Filtered copy of the room table that SearchDevice rebuilds and hands to the adapter.
	 */
	clsDataTable dtAmazing;
	
	/**
	 * Request managers, each created in onCreateView with the short code in its name and released
	 * in onDestroyView.
	 */
	clsDataManager dm4_EditRoom;
	clsDataManager dm5_AddDevice;
	clsDataManager dm6_DeleteDevice;
	clsDataManager dm7_EditDevice;
	clsDataManager dm16_RemoteAc;
	clsDataManager dm17_RemoteTv;
	clsDataManager dm18_RemoteCurtain;
	clsDataManager dm19_RemoteOther;
	clsDataManager dm38_AddIpCamera;
	clsDataManager dm39_EditIpCamera;
	clsDataManager dm40_DetailIpCamera;
	
	/**
	 * Action ids of the device-type menu; its click listener maps each one to a type letter.
	 */
	private static final int ID_LIGHT 		= 1;
	private static final int ID_SOCKET	 	= 2;
	private static final int ID_CAMERA 		= 3;
	private static final int ID_AC 			= 4;
	private static final int ID_CURTAIN 	= 5;
	private static final int ID_TV 			= 6;
	private static final int ID_FAN 		= 7;
	private static final int ID_HIFI 		= 8;
	private static final int ID_DVD 		= 9;
	/**
	 * Type-switch menu opened from the action bar arrow or title.
	 */
	private final QuickAction mQuickAction2 	= new QuickAction(clsGlobal.actMain, 1);
	
	@Override
	public void onDestroyView()
	{
		// Every manager and the open dialog are released before the superclass tears the view
		// down, each only when it was created.
		if(dm4_EditRoom!=null)dm4_EditRoom.Destroy();
		if(dm5_AddDevice!=null)dm5_AddDevice.Destroy();
		if(dm6_DeleteDevice!=null)dm6_DeleteDevice.Destroy();
		if(dm7_EditDevice!=null)dm7_EditDevice.Destroy();
		if(dm16_RemoteAc!=null)dm16_RemoteAc.Destroy();
		if(dm17_RemoteTv!=null)dm17_RemoteTv.Destroy();
		if(dm18_RemoteCurtain!=null)dm18_RemoteCurtain.Destroy();
		if(dm19_RemoteOther!=null)dm19_RemoteOther.Destroy();
		if(dm38_AddIpCamera!=null)dm38_AddIpCamera.Destroy();
		if(dm39_EditIpCamera!=null)dm39_EditIpCamera.Destroy();
		if(dm40_DetailIpCamera!=null)dm40_DetailIpCamera.Destroy();
		if(dlg!=null) dlg.dismiss();
		super.onDestroyView();
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout holds the sectioned list; the action bar gets a back button, a title and an
		// arrow.
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_device,container, false);
		
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_arrow);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();

		// Back icon and text lead to GoBack; the arrow and title open the type menu. These ids are
		// handled in OnViewClick.
		ActBarView.findViewById(R.id.action_bar_back_title_arrow_btni_back	).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_arrow_txt_back	).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_arrow_btni_arrow	).setOnClickListener(onClick);
		TextView tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_arrow_txt_title);
		tv.setOnClickListener(onClick);
		// Title is the translated description looked up from this fragment's device type letter.
		tv.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))));
		
		// All managers share the onUpdateData listener; their replies come back through HandleMsg
		// as the same numbers.
		dm4_EditRoom= new clsDataManager((short) 4);
		dm4_EditRoom.SetOnUpdateDataListener(onUpdateData);
		
		dm5_AddDevice= new clsDataManager((short) 5);
		dm5_AddDevice.SetOnUpdateDataListener(onUpdateData);
		
		dm6_DeleteDevice= new clsDataManager((short) 6);
		dm6_DeleteDevice.SetOnUpdateDataListener(onUpdateData);
		
		dm7_EditDevice= new clsDataManager((short) 7);
		dm7_EditDevice.SetOnUpdateDataListener(onUpdateData);
		
		dm16_RemoteAc= new clsDataManager((short) 16);
		dm16_RemoteAc.SetOnUpdateDataListener(onUpdateData);
		
		dm17_RemoteTv= new clsDataManager((short) 17);
		dm17_RemoteTv.SetOnUpdateDataListener(onUpdateData);
		
		dm18_RemoteCurtain= new clsDataManager((short) 18);
		dm18_RemoteCurtain.SetOnUpdateDataListener(onUpdateData);
		
		dm19_RemoteOther= new clsDataManager((short) 19);
		dm19_RemoteOther.SetOnUpdateDataListener(onUpdateData);
		
		dm38_AddIpCamera= new clsDataManager((short) 38);
		dm38_AddIpCamera.SetOnUpdateDataListener(onUpdateData);
		
		dm39_EditIpCamera= new clsDataManager((short) 39);
		dm39_EditIpCamera.SetOnUpdateDataListener(onUpdateData);
		
		dm40_DetailIpCamera= new clsDataManager((short) 40);
		dm40_DetailIpCamera.SetOnUpdateDataListener(onUpdateData);
		
		
		//AmazingListView
		amzListView = (AmazingListView)Parent.findViewById(R.id.lv_menu_device);
		// The pinned header view is filled for each scroll position by configurePinnedHeader.
		amzListView.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device, amzListView, false));
		amzAdapter = new CustomAmazingAdapter();
		// Starts the adapter on an empty schema so the list has data before SearchDevice fills it
		// below.
		dtAmazing = clsGlobal.CreateSpecificDataSchema(1);
		// The third argument is true only for the ADMIN user and is passed on as IncludeSubNull.
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow,clsGlobal.UserId.equals("ADMIN"));
		amzListView.setAdapter(amzAdapter);	
		amzListView.requestFocus();
		
		// Fills the list with rooms holding devices of this fragment's type.
		SearchDevice(bunArgs.getString("DeviceType"));
		
		//Quick Action
		ActionItem renameItem 	= new ActionItem(ID_RENAME, clsGlobal.Kamus("Rename"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
        ActionItem deleteItem 	= new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
        mQuickAction.addActionItem(renameItem);
        mQuickAction.addActionItem(deleteItem);
        
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override public void onItemClick(QuickAction source, int pos, int actionId) {
				ActionItem actionItem = mQuickAction.getActionItem(pos);
                // Rename opens the camera dialog on the camera screen ("M") and the generic dialog
                // elsewhere; both read the device id from QuickViewClick.
                if (actionId == ID_RENAME) {
               		if(bunArgs.getString("DeviceType").equals("M"))
               		{
               			AddOrRenameCamera(QuickViewClick,false);
               		}
               		else
               		{
               			AddOrRename(QuickViewClick,false);
               		}
                } else {
                	Delete(QuickViewClick);
                }
            }
        });
        
        // Nothing needs resetting when the menu closes, so the listener is empty.
        mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override public void onDismiss() {
			}
		});
        
      //Action Bar
      		ActionItem lampItem 	= new ActionItem(ID_LIGHT,  	clsGlobal.Kamus("Lamp"), 	getResources().getDrawable(clsDeviceManager.GetIcon("LSm")));
      		mQuickAction2.addActionItem(lampItem);
      		ActionItem socketItem 	= new ActionItem(ID_SOCKET, 	clsGlobal.Kamus("Socket"), 	getResources().getDrawable(clsDeviceManager.GetIcon("SSm")));
      		mQuickAction2.addActionItem(socketItem);
      		ActionItem cameraItem 	= new ActionItem(ID_CAMERA, 	clsGlobal.Kamus("Camera"), 	getResources().getDrawable(clsDeviceManager.GetIcon("MSm")));
      		mQuickAction2.addActionItem(cameraItem);
      		ActionItem acItem 		= new ActionItem(ID_AC, 		clsGlobal.Kamus("AC"), 		getResources().getDrawable(clsDeviceManager.GetIcon("ASm")));
      		mQuickAction2.addActionItem(acItem);
      		ActionItem curtainItem 	= new ActionItem(ID_CURTAIN, 	clsGlobal.Kamus("Curtain"), getResources().getDrawable(clsDeviceManager.GetIcon("CSm")));
      		mQuickAction2.addActionItem(curtainItem);
      		ActionItem tvItem 		= new ActionItem(ID_TV, 		clsGlobal.Kamus("Television"), getResources().getDrawable(clsDeviceManager.GetIcon("TSm")));
      		mQuickAction2.addActionItem(tvItem);
      		ActionItem fanItem 		= new ActionItem(ID_FAN, 		clsGlobal.Kamus("Fan"), 	getResources().getDrawable(clsDeviceManager.GetIcon("FSm")));
      		mQuickAction2.addActionItem(fanItem);
      		ActionItem hifiItem 	= new ActionItem(ID_HIFI, 		clsGlobal.Kamus("HiFi"), 	getResources().getDrawable(clsDeviceManager.GetIcon("HSm")));
      		mQuickAction2.addActionItem(hifiItem);
      		ActionItem dvdItem 		= new ActionItem(ID_DVD, 		clsGlobal.Kamus("DVD"), 	getResources().getDrawable(clsDeviceManager.GetIcon("DSm")));
      		mQuickAction2.addActionItem(dvdItem);
             
      		// Choosing a type opens a fresh instance of this fragment for that letter; choosing
      		// the type already shown returns without navigating. On a Lamp screen ("L"), picking
      		// Socket builds a new fragment with "S".
      		mQuickAction2.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
      			@Override public void onItemClick(QuickAction source, int pos, int actionId) {
      				ActionItem actionItem = mQuickAction2.getActionItem(pos);
      				String DeviceType = "";
                     switch(actionId) 
                     {
                     case ID_LIGHT: 	
                    	 if(bunArgs.getString("DeviceType").equals("L")) return;
                    	 DeviceType = "L";
                    	 break;
                     case ID_SOCKET: 	
                    	 if(bunArgs.getString("DeviceType").equals("S")) return;
                    	 DeviceType = "S";
                    	 break;
                     case ID_CAMERA: 	
                    	 if(bunArgs.getString("DeviceType").equals("M")) return;
                    	 DeviceType = "M";
                    	 break;
                     case ID_AC:		
                    	 if(bunArgs.getString("DeviceType").equals("A")) return;
                    	 DeviceType = "A";
                    	 break;
                     case ID_CURTAIN: 	
                    	 if(bunArgs.getString("DeviceType").equals("C")) return;
                    	 DeviceType = "C";
                    	 break;
                     case ID_TV: 		
                    	 if(bunArgs.getString("DeviceType").equals("T")) return;
                    	 DeviceType = "T";
                    	 break;
                     case ID_FAN: 	
                    	 if(bunArgs.getString("DeviceType").equals("F")) return;
                    	 DeviceType = "F";
                    	 break;
                     case ID_HIFI: 	
                    	 if(bunArgs.getString("DeviceType").equals("H")) return;
                    	 DeviceType = "H";
                    	 break;
                     case ID_DVD: 
                    	 if(bunArgs.getString("DeviceType").equals("D")) return;	
                    	 DeviceType = "D";
                    	 break;
                     }
                     // The new fragment reads the letter from its bundle in its own onCreateView.
                     clsMyFragment f = new frg_menu_device();
                     f.bunArgs.putString("DeviceType", DeviceType);
                     clsGlobal.ChangeFragment(R.id.frame_1_main, f);
                 }
                 
            });
      		
      		mQuickAction2.setOnDismissListener(new QuickAction.OnDismissListener() {			
    			@Override public void onDismiss() {
    			}
    		});
        
    	// Resolution codes offered to cameras; MyAdapter5 shows them as "1280 * 720", "256 * 144",
    	// "384 * 216" and "640 * 360", and saved codes are turned back into positions with
    	// indexOf.
    	listCameraResolution.add(11);
    	listCameraResolution.add(12);
    	listCameraResolution.add(13);
    	listCameraResolution.add(15);
    	
    	// A bundle carrying the "frg_barcode_scanner" key reopens the camera dialog with a null
    	// view, which makes AddOrRenameCamera restore the fields from the bundle rather than from
    	// a clicked view.
    	if(bunArgs.containsKey("frg_barcode_scanner"))
    	{
    		AddOrRenameCamera(null,bunArgs.getBoolean("CameraIsAdd"));
    	}
    	
		return Parent;
	}
	
	/**
	 * Multicast lock made on the first search by InitCamLib, held only while a CamLib search runs.
	 */
	WifiManager.MulticastLock lock;
	/**
	 * Creates the multicast lock used by the camera search and initialises CamLib. The search
	 * button runs it the first time, before lock.acquire().
	 */
	void InitCamLib()
	{
		lock = ((WifiManager)clsGlobal.actMain.getSystemService(Context.WIFI_SERVICE)).createMulticastLock("test wifi");
		Integer x=new Integer(0);
		Integer y=new Integer(0);
		CamLib.initIpcamLib(x,y,"EFGBFFBJKDJIGEJIENGKFIEHHBMAHONDGJFPBACDBKJCLOLFCEAOCFOBHDLPJEKCAKMMLMCHOLMHACDDJJNIIJAD", "203.0.113.1", 18118, 30000);
	}
	
	@Override
	public void OnViewClick(View v) {
		// Most tagged views keep their id value under a tag keyed by their own view id, so
		// v.getTag(v.getId()) gives a room id or device id depending on the button.
		switch(v.getId())
		{
		// Header add button: its tag is the room id set in bindSectionHeader or
		// configurePinnedHeader.
		case R.id.amazing_header_device_btni_add:
			if(bunArgs.getString("DeviceType").equals("M"))
			{
				AddOrRenameCamera(v,true);
			}
			else
			{
				AddOrRename(v,true);
			}
			break;
		// Header edit button: its tag is the room id as well.
		case R.id.amazing_header_device_btni_edit :
			RenameRoom(v);
			break;
		// Device icon tap: the tag is the device id, and the action depends on the screen's type
		// letter.
		case R.id.amazing_row_child_device_img_icon:
			{
				clsMyFragment f = null;
				switch(bunArgs.getString("DeviceType").charAt(0))
				{
				case 'A':
					f = new frg_remote_ac();
					f.bunArgs.putInt("DeviceId", (Integer)v.getTag(v.getId()));
					clsGlobal.ChangeFragment(R.id.frame_1_main, f);
					break;
				// TV, HiFi and DVD all use the TV remote screen.
				case 'T': case 'H': case 'D':
					f = new frg_remote_tv();
					f.bunArgs.putInt("DeviceId", (Integer)v.getTag(v.getId()));
					clsGlobal.ChangeFragment(R.id.frame_1_main, f);
					break;
				case 'C':
					ShowCurtainPopUp(v);
					break;
				// IsOpenCamera makes the details reply (case 40) open a camera screen for the
				// DeviceId saved here instead of filling the dialog.
				case 'M': 
					IsOpenCamera = true;
					DeviceId =  (Integer)v.getTag(v.getId());
					dm40_DetailIpCamera.Set(new Object[]{new Object[]{v.getTag(v.getId())}});
					break;
				// Lamps and sockets toggle by sending the next state worked out from the cached
				// device table through manager 19.
				case 'L': case 'S':
					int NextState = clsDeviceManager.GetNextState((Integer)v.getTag(v.getId()),clsGlobal.dtDevice);
					dm19_RemoteOther.Set(new Object[]{new Object[]{(Integer)v.getTag(v.getId()), NextState}});
					break;
				// Fans send their next state through manager 16 instead.
				case 'F':
					NextState = clsDeviceManager.GetNextState((Integer)v.getTag(v.getId()),clsGlobal.dtDevice);
					dm16_RemoteAc.Set(new Object[]{new Object[]{(Integer)v.getTag(v.getId()), NextState}});
					break;
				}
				
			}
			break;
		case R.id.action_bar_back_title_arrow_btni_back		:
		case R.id.action_bar_back_title_arrow_txt_back		:
			GoBack();
			break;
		case R.id.action_bar_back_title_arrow_btni_arrow	:
		case R.id.action_bar_back_title_arrow_txt_title	:
			mQuickAction2.show(clsGlobal.actMain.getActionBar().getCustomView());
			break;
		case R.id.pop_up_rename_room_btnt_no			:	
		case R.id.pop_up_add_new_device_btnt_no			:
			if(dlg!=null) dlg.dismiss();
			break;
		// Room rename sends the room id from the yes button's tag plus the pair {"O", new name};
		// the dialog closes only when validation passes.
		case R.id.pop_up_rename_room_btnt_yes			:
			if(CekValidDevice(false))
			{
				dm4_EditRoom.UnsetAll();
				dm4_EditRoom.Set(new Object[]{(Integer)v.getTag(v.getId()), new Object[]{"O", etDeviceName.getText().toString()}});
				if(dlg!=null) dlg.dismiss();
			}
			break;
		// IsAdd was set by AddOrRename. Add sends {type, name, room id}; rename sends the device
		// id and then {type, name}, with both ids coming from the yes button's tag.
		case R.id.pop_up_add_new_device_btnt_yes		:
			if(CekValidDevice(false))
			{
				if(IsAdd)
				{
					dm5_AddDevice.UnsetAll();
					dm5_AddDevice.Set(new Object[]{new Object[]{bunArgs.getString("DeviceType"), etDeviceName.getText().toString(),(Integer)v.getTag(v.getId())}});
				}
				else
				{
					dm7_EditDevice.UnsetAll();
					dm7_EditDevice.Set(new Object[]{v.getTag(v.getId()),new Object[]{bunArgs.getString("DeviceType"),etDeviceName.getText().toString()}});
				}
				if(dlg!=null) dlg.dismiss();
			}
			break;
		// The first tap on the name field clears its default text; FirstEntry is set back to true
		// each time a dialog opens, so this happens once per dialog.
		case R.id.pop_up_add_new_device_et_name			:
			if(FirstEntry) {FirstEntry = !FirstEntry;((EditText)v).setText("");}
			break;
		// Delete buttons carry no tag, so the device id comes from the icon that opened the
		// long-press menu.
		case R.id.pop_up_delete_device_btnt_yes			:
			dm6_DeleteDevice.UnsetAll();
			dm6_DeleteDevice.Set(new Object[]{QuickViewClick.getTag(QuickViewClick.getId())});
			if(dlg!=null) dlg.dismiss();
			break;
		case R.id.pop_up_delete_device_btnt_no			:
			if(dlg!=null) dlg.dismiss();
			break;
		// Each curtain button highlights itself, resets the other two, and sends its command with
		// the device id: 1 for open, 0 for close, 2 for pause.
		case R.id.pop_up_curtain_open:
			btniCurtainOpen	 .setImageResource(R.drawable.cc_open_on);
			btniCurtainPause .setImageResource(R.drawable.cc_stop);
			btniCurtainClose .setImageResource(R.drawable.cc_close);
			dm18_RemoteCurtain.Set(new Object[]{new Object[]{v.getTag(v.getId()), 1}});
			break;
		case R.id.pop_up_curtain_close:
			btniCurtainOpen	 .setImageResource(R.drawable.cc_open);
			btniCurtainPause .setImageResource(R.drawable.cc_stop);
			btniCurtainClose .setImageResource(R.drawable.cc_close_on);
			dm18_RemoteCurtain.Set(new Object[]{new Object[]{v.getTag(v.getId()), 0}});
			break;
		case R.id.pop_up_curtain_pause:
			btniCurtainOpen	 .setImageResource(R.drawable.cc_open);
			btniCurtainPause .setImageResource(R.drawable.cc_stop_on);
			btniCurtainClose .setImageResource(R.drawable.cc_close);
			dm18_RemoteCurtain.Set(new Object[]{new Object[]{v.getTag(v.getId()), 2}});
			break;
		// Spinner selections are the Integer codes from their lists. Add puts the name before the
		// room id, while edit starts with the device id and then the name.
		case R.id.pop_up_add_new_camera_btnt_yes:
			if(CekValidDevice(true))
			{
				
				if(IsAdd)
				{
					dm38_AddIpCamera.UnsetAll();
					dm38_AddIpCamera.Set(new Object[]{new Object[]{etDeviceName.getText().toString(),(Integer)v.getTag(v.getId()),etCamUID.getText().toString(),etCamIp.getText().toString(),etCamUser.getText().toString(),etCamPass.getText().toString(),spnCamType.getSelectedItem(),spnCamPosition.getSelectedItem(),spnCamResolution.getSelectedItem()}});
				}
				else
				{
					dm39_EditIpCamera.UnsetAll();
					dm39_EditIpCamera.Set(new Object[]{new Object[]{(Integer)v.getTag(v.getId()),etDeviceName.getText().toString(),etCamUID.getText().toString(),etCamIp.getText().toString(),etCamUser.getText().toString(),etCamPass.getText().toString(),spnCamType.getSelectedItem(),spnCamPosition.getSelectedItem(),spnCamResolution.getSelectedItem()}});
				}
				if(dlg!=null) dlg.dismiss();
			}
			break;
		case R.id.pop_up_add_new_camera_btnt_no:
			if(dlg!=null) dlg.dismiss();
			break;
		// Passes the dialog state, the address and account included, to the scanner in a copy of
		// bunArgs, so DeviceType travels along. Spinner items are stored as strings and parsed back
		// with Integer.valueOf when the dialog is reopened.
		case R.id.pop_up_add_new_camera_btnt_scan:
			// The scanner gets a copy so this fragment's own bundle is left unchanged.
			clsMyFragment f = new frg_barcode_scanner();
			f.bunArgs = new Bundle(bunArgs);
			f.bunArgs.putInt("RefId",(Integer)v.getTag(v.getId()));
			f.bunArgs.putString("CameraName",etDeviceName.getText().toString());
			f.bunArgs.putString("CameraUid",etCamUID.getText().toString());
			f.bunArgs.putString("CameraIp",etCamIp.getText().toString());
			f.bunArgs.putString("CameraUser",etCamUser.getText().toString());
			f.bunArgs.putString("CameraPassword",etCamPass.getText().toString());
			f.bunArgs.putString("CameraType",spnCamType.getSelectedItem().toString());
			f.bunArgs.putString("CameraPosition",spnCamPosition.getSelectedItem().toString());
			f.bunArgs.putString("CameraResolution",spnCamResolution.getSelectedItem().toString());
			f.bunArgs.putBoolean("CameraIsAdd",IsAdd);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
			break;
		case R.id.pop_up_add_new_camera_btnt_search:
			clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Search"));
			// The shared result list is refilled, first from MyCamera's LAN search, whose entries
			// get only their id.
			clsGlobal.camSearchList.clear();
			MyCamera.init();
			st_LanSearchInfo[] liOldSearch = MyCamera.SearchLAN();
			if(liOldSearch!=null)
			for (st_LanSearchInfo info : liOldSearch) {
				CamSearchedInfo newInfo = new CamSearchedInfo();
				newInfo.id = new String(info.UID);
				clsGlobal.camSearchList.add(newInfo);
			}
			MyCamera.uninit();
			// InitCamLib creates the lock and starts CamLib for the search.
			if(lock==null) InitCamLib();
			// The multicast lock lets the Wi-Fi interface receive multicast packets while CamLib
			// searches, and it is released on failure or at the timeout message.
			lock.acquire();
			int re = CamLib.startSearchCam();
			// A negative result means the CamLib search did not start, so the lock is released, the
			// search stopped and the LAN results shown at once, and no timeout message is queued.
			if(re < 0)
			{
				clsGlobal.HideProgressDialog();
				if(lock.isHeld())lock.release();
				CamLib.stopSearchCam();
				showSearchList();
			}
			else
			{
				// finish the search after 3 seconds
				PutHandleMessage(clsGlobal.CreateHandleMsg(7616),3000);
			}
			break;
		}
	}
	
	/**
	 * Add or rename mode of the open device or camera dialog, set by the opener and read by the
	 * yes handlers and the scanner handoff.
	 */
	boolean IsAdd = true;
	
	/**
	 * Builds the curtain popup for the tapped device and tags its three buttons with the device id
	 * for OnViewClick.
	 */
	void ShowCurtainPopUp(View v)
	{
		if(dlg==null)
		{
			int DeviceId = (Integer)v.getTag(v.getId());
			int State= clsDeviceManager.GetState(DeviceId,clsGlobal.dtDevice);
			// When the cached state is 3, a close command (0) is sent before the popup appears.
			if(State == 3)
			{
				dm18_RemoteCurtain.Set(new Object[]{new Object[]{DeviceId, 0}});
			}
			
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_curtain);
			
			TextView tvTitle 	= (TextView)vw.findViewById(R.id.pop_up_curtain_txt_title);
			tvTitle.setText(clsDeviceManager.GetName(DeviceId));
			
			btniCurtainOpen		= (ImageView)vw.findViewById(R.id.pop_up_curtain_open);
			btniCurtainOpen		.setOnClickListener(onClick);
			btniCurtainOpen		.setTag(btniCurtainOpen.getId(),DeviceId);
			
			btniCurtainClose	= (ImageView)vw.findViewById(R.id.pop_up_curtain_close);
			btniCurtainClose	.setOnClickListener(onClick);
			btniCurtainClose	.setTag(btniCurtainClose.getId(),DeviceId);
			
			btniCurtainPause	= (ImageView)vw.findViewById(R.id.pop_up_curtain_pause);
			btniCurtainPause	.setOnClickListener(onClick);
			btniCurtainPause	.setTag(btniCurtainPause.getId(),DeviceId);
			
			// The dialog is cancelable, and its dismiss listener clears dlg so a new popup can
			// open later.
			dlg = clsGlobal.ShowCancelableDialog("",vw);
			dlg.setOnDismissListener(
				new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog) {
						dlg=null;
					}
				});
		}
	}
	
	/**
	 * Held so each curtain click can swap all three images at once.
	 */
	ImageView btniCurtainOpen;
	ImageView btniCurtainPause;
	ImageView btniCurtainClose;
	
	/**
	 * Whether the name field still holds its default text for the current dialog.
	 */
	boolean FirstEntry= true;
	
	/**
	 * Opens the room rename dialog for the room id tagged on the header's edit button, prefilled
	 * with the room's current name and icon.
	 */
	void RenameRoom(View v) {
		if(dlg==null)
		{
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_rename_room);
			etDeviceName = (EditText)vw.findViewById(R.id.pop_up_rename_room_et_name);
			etDeviceName.setOnClickListener(onClick);
			clsDataTable dtRoom = clsGlobal.dtRoom;
			int RoomCount = dtRoom.ColumnsCount();
			TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_rename_room_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Rename Room"));
			etDeviceName.setText(clsRoomManager.GetName((Integer)v.getTag(v.getId())));
			ImageView img = (ImageView)vw.findViewById(R.id.pop_up_rename_room_img_icon);
			img.setImageResource(clsRoomManager.GetIcon((Integer)v.getTag(v.getId())));
			View btnYes = (View)vw.findViewById(R.id.pop_up_rename_room_btnt_yes);
			btnYes.setOnClickListener(onClick);
			// The yes button carries the room id that OnViewClick sends with the new name.
			btnYes.setTag(btnYes.getId(),v.getTag(v.getId()));    
			((View)vw.findViewById(R.id.pop_up_rename_room_btnt_no)).setOnClickListener(onClick);
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(
					new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog) {
							dlg=null;
						}
					});
		}
	}
	
	/**
	 * Builds the delete confirmation from the translated type description, the device's name and
	 * its room's name; the confirm handler reads the id from QuickViewClick.
	 */
	void Delete(View v) {
		if(dlg==null)
		{
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);
			TextView tv = (TextView)vw.findViewById(R.id.pop_up_delete_device_txt_title);
			tv.setText(String.format(clsGlobal.Kamus("Delete Device2"),clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType")))));
			TextView tv1 = (TextView)vw.findViewById(R.id.pop_up_delete_device_txt_content);
			tv1.setText(String.format(clsGlobal.Kamus("DeviceRoom"),clsDeviceManager.GetName((Integer)v.getTag(v.getId())),clsDeviceManager.GetRoomName((Integer)v.getTag(v.getId()))));
			vw.findViewById(R.id.pop_up_delete_device_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_delete_device_btnt_no).setOnClickListener(onClick);
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(
					new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog) {
							dlg=null;
						}
					});
		}
	}
	
	/**
	 * v is the header add button (room id tag) when adding and QuickViewClick (device id tag) when
	 * renaming.
	 */
	void AddOrRename(View v,boolean IsAdd) {
		if(dlg==null)
		{
			this.IsAdd = IsAdd;
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_device);
			etDeviceName = (EditText)vw.findViewById(R.id.pop_up_add_new_device_et_name);
			etDeviceName.setOnClickListener(onClick);
			// Counts the devices of this type in the room found by the tag, to number the default
			// name.
			clsDataTable.DataRow dr = clsGlobal.dtRoom.Find((Integer)v.getTag(v.getId()));
			int DeviceCount = 0;
			if(dr !=null && dr.GetData("Device")!=null)
			{
				for(int i=0;i<((clsDataTable)dr.GetData("Device")).Count();i++)
				{
					if(((clsDataTable)dr.GetData("Device")).GetDataRows(i).GetData("DeviceType").equals(bunArgs.getString("DeviceType"))){ DeviceCount++;}
				}
			}													
			TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_add_new_device_txt_title);
			if(IsAdd)
			{
				tvTitle.setText(String.format(clsGlobal.Kamus("Add Device2"),clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))),clsRoomManager.GetName((Integer)v.getTag(v.getId()))));
				// Default name is the translated type description followed by the count; a room
				// already holding two matching devices gives the description plus "2".
				etDeviceName.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType")))+DeviceCount);
			}
			else
			{
				tvTitle.setText(String.format(clsGlobal.Kamus("Rename Device2"),clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))),clsDeviceManager.GetRoomName((Integer)v.getTag(v.getId()))));
				// Rename keeps the device's current name as the starting text.
				etDeviceName.setText(clsDeviceManager.GetName((Integer)QuickViewClick.getTag(QuickViewClick.getId())));
			}
			
			ImageView img = (ImageView)vw.findViewById(R.id.pop_up_add_new_device_img_icon);
			img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get(bunArgs.getString("DeviceType"))));
			TextView btnt = (TextView)vw.findViewById(R.id.pop_up_add_new_device_btnt_yes);
			btnt.setOnClickListener(onClick);
			// The yes button gets v's tag: the room id when adding, the device id when renaming,
			// matching what the yes handler sends.
			btnt.setTag(btnt.getId(), v.getTag(v.getId()));
			vw.findViewById(R.id.pop_up_add_new_device_btnt_no).setOnClickListener(onClick);
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(
					new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog) {
							dlg=null;
						}
					});
		}
	}
	
	/**
	 * Builds the camera add or rename dialog; a null v means it is being restored from the bundle
	 * after the barcode scanner.
	 */
	void AddOrRenameCamera(View v,boolean IsAdd) {
		if(dlg==null)
		{
			this.IsAdd = IsAdd;
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_camera);
			etCamUID = (EditText)vw.findViewById(R.id.pop_up_add_new_camera_et_uid);
			etCamIp = (EditText)vw.findViewById(R.id.pop_up_add_new_camera_et_ip_address);
			etCamUser = (EditText)vw.findViewById(R.id.pop_up_add_new_camera_et_id);
			etCamPass = (EditText)vw.findViewById(R.id.pop_up_add_new_camera_et_password);
			etDeviceName = (EditText)vw.findViewById(R.id.pop_up_add_new_camera_et_name);
			spnCamType = (Spinner)vw.findViewById(R.id.pop_up_add_new_camera_spn_type);
			spnCamPosition = (Spinner)vw.findViewById(R.id.pop_up_add_new_camera_spn_position);
			spnCamResolution = (Spinner)vw.findViewById(R.id.pop_up_add_new_camera_spn_resolution);
			TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_add_new_camera_txt_title);
			llResolution = (LinearLayout)vw.findViewById(R.id.pop_up_add_new_camera_ll_resolution);

			// Type code 1 hides the resolution row and code 2 shows it; any other code leaves it
			// as it was.
			spnCamType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					switch ((Integer)spnCamType.getSelectedItem()) {
					case 1:
						llResolution.setVisibility(View.GONE);
						break;
					case 2:
						llResolution.setVisibility(View.VISIBLE);		
						break;
					}
				}
				@Override public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			// Prefilled defaults. In rename mode they are replaced when the details reply arrives,
			// and after the scanner by the values the dialog held.
			etCamIp.setText("192.168.2.8");
			etCamUser.setText("admin");
			etCamPass.setText("admin");
			// Each spinner lists Integer codes and uses its own adapter to show their text.
			spnCamType.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3,clsGlobal.listCameraType));
			spnCamType.setSelection(0);
			spnCamPosition.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_image_spinner3,clsGlobal.listCameraPosition));
			spnCamPosition.setSelection(0);
			spnCamResolution.setAdapter(new MyAdapter5(getActivity(), R.layout.vw_custom_image_spinner3,listCameraResolution));
			spnCamResolution.setSelection(0);
			
			// RefId is the room id when adding and the device id when renaming, taken from the
			// bundle or from v's tag.
			int RefId;
			if(v==null)
			{
				RefId = bunArgs.getInt("RefId");
				etDeviceName.setText(bunArgs.getString("CameraName"));
				etCamUID.setText(bunArgs.getString("CameraUid"));
				etCamIp.setText(bunArgs.getString("CameraIp"));
				etCamUser.setText(bunArgs.getString("CameraUser"));
				etCamPass.setText(bunArgs.getString("CameraPassword"));
				// With no UID the saved type code is restored; otherwise the type follows the UID,
				// so a UID beginning "rcam" in any case selects the second entry and any other UID
				// selects the first.
				if(bunArgs.getString("CameraUid").equals(""))
				{
					spnCamType.setSelection(clsGlobal.listCameraType.indexOf(Integer.valueOf(bunArgs.getString("CameraType"))));
				}
				else
				{
					if(bunArgs.getString("CameraUid").toUpperCase().startsWith("RCAM"))spnCamType.setSelection(1);
					else spnCamType.setSelection(0);
				}
				spnCamPosition.setSelection(clsGlobal.listCameraPosition.indexOf(Integer.valueOf(bunArgs.getString("CameraPosition"))));
				// Saved codes travel as strings and are parsed back before looking up their
				// positions.
				spnCamResolution.setSelection(listCameraResolution.indexOf(Integer.valueOf(bunArgs.getString("CameraResolution"))));
			}
			else
			{
				RefId = (Integer)v.getTag(v.getId());
			}
			 					
			etDeviceName.setOnClickListener(onClick);
			
			// The default numbered name is applied only when v is present, so a name restored
			// after the scanner is kept.
			if(IsAdd){
				clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RefId);
				int DeviceCount = 0;
				if(dr !=null && dr.GetData("Device")!=null)
				{
					for(int i=0;i<((clsDataTable)dr.GetData("Device")).Count();i++)
					{
						if(((clsDataTable)dr.GetData("Device")).GetDataRows(i).GetData("DeviceType").equals(bunArgs.getString("DeviceType"))){ DeviceCount++;}
					}
				}
				tvTitle.setText(String.format(clsGlobal.Kamus("Add Device2"),clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))),clsRoomManager.GetName(RefId)));
				if(v!=null) etDeviceName.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType")))+DeviceCount);
			}
			else
			{
				tvTitle.setText(String.format(clsGlobal.Kamus("Rename Device2"),clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType")))));
				// Opening rename from a view requests the camera details with IsOpenCamera false,
				// so case 40 fills the fields. A dialog restored from the scanner makes no request
				// and keeps the bundle values.
				if(v!=null) 
				{
					IsOpenCamera = false;
					dm40_DetailIpCamera.Set(new Object[]{new Object[]{RefId}});
					etDeviceName.setText(clsDeviceManager.GetName((Integer)QuickViewClick.getTag(QuickViewClick.getId())));
				}
			}
			
			ImageView img = (ImageView)vw.findViewById(R.id.pop_up_add_new_camera_img_icon);
			img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get(bunArgs.getString("DeviceType"))));
			TextView btnt = (TextView)vw.findViewById(R.id.pop_up_add_new_camera_btnt_yes);
			btnt.setOnClickListener(onClick);
			// All four buttons carry RefId so each handler and the scanner handoff know the room
			// or device.
			btnt.setTag(btnt.getId(), RefId);
			TextView btntno = (TextView)vw.findViewById(R.id.pop_up_add_new_camera_btnt_no);
			btntno.setOnClickListener(onClick);
			btntno.setTag(btntno.getId(), RefId);
			TextView btntscan = (TextView)vw.findViewById(R.id.pop_up_add_new_camera_btnt_scan);
			btntscan.setOnClickListener(onClick);
			btntscan.setTag(btntscan.getId(), RefId);
			TextView btntsearch = (TextView)vw.findViewById(R.id.pop_up_add_new_camera_btnt_search);
			btntsearch.setOnClickListener(onClick);
			btntsearch.setTag(btntsearch.getId(), RefId);
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(
					new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog) {
							dlg=null;
						}
					});
		}
	}
	
	
	/**
	 * Checks fields in order and stops at the first failure, showing a toast and the keyboard on
	 * that field. The name must be non-empty and at most 40 characters; for cameras the UID must
	 * be non-empty and at most 20 characters, and the IP non-empty. A 41-character name fails with
	 * Err00050 formatted with 40.
	 */
	boolean CekValidDevice(boolean isCamera)
	{
		// The camera fields are read only when isCamera is true, so they may be unset for the
		// other dialogs.
		if(etDeviceName.getText()==null || etDeviceName.getText().toString().equals("")) {clsGlobal.Toast(String.format((clsGlobal.Kamus("Err00015")))); clsGlobal.ShowKeyboard(etDeviceName);return false;}
		else if(etDeviceName.getText().toString().length() > 40){clsGlobal.Toast(String.format((clsGlobal.Kamus("Err00050")),40)); clsGlobal.ShowKeyboard(etDeviceName);return false;}
		else if(isCamera && (etCamUID.getText()==null || etCamUID.getText().toString().equals(""))) {clsGlobal.Toast(String.format((clsGlobal.Kamus("Err00015")))); clsGlobal.ShowKeyboard(etCamUID);return false;}
		else if(isCamera && (etCamUID.getText().toString().length() > 20)){clsGlobal.Toast(String.format((clsGlobal.Kamus("Err00050")),20)); clsGlobal.ShowKeyboard(etCamUID);return false;}
		else if(isCamera && (etCamIp.getText()==null || etCamIp.getText().toString().equals(""))) {clsGlobal.Toast(String.format((clsGlobal.Kamus("Err00015")))); clsGlobal.ShowKeyboard(etCamIp);return false;}
		else return true;
	}
	
	
	
	/**
	 * Last filter string passed to SearchDevice.
	 */
	String query="";

	@Override 
	public void HandleMsg(Message msg) {
		switch(msg.what)
		{
		// Every reply case below skips messages whose arg1 is Upd_UnsetAll and reads only row 0 of the
		// returned table. On success the local cache is updated and the list is filtered again;
		// otherwise an error text is shown.
		case 4: 
			if(msg.arg1 != clsMsgComp.Upd_UnsetAll)
			{
				// Case 4 answers a room rename: the cached room gets its returned type and name.
				clsDataTable dt = (clsDataTable)msg.obj;
				clsDataTable.DataRow dr = dt.GetDataRows(0);
				if(dr.GetData("SuccessFlag").equals("Y"))
				{
					clsRoomManager.Update((Integer)dr.GetData("RoomId"),dr.GetData("RoomType").toString(),dr.GetData("RoomName").toString());
					SearchDevice(bunArgs.getString("DeviceType"));
				}
				else
				{
					clsGlobal.Toast(clsGlobal.Kamus("Err00032"));
				}
			}
			break;
		case 5:
			if(msg.arg1 != clsMsgComp.Upd_UnsetAll)
			{
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				if(dr.GetData("SuccessFlag").equals("Y"))
				{
					// Case 5 adds the new device to the cache with the room and device ids the
					// reply returns.
					clsDeviceManager.Add((Integer)dr.GetData("RoomId"), (Integer)dr.GetData("DeviceId"), dr.GetData("DeviceType").toString(),dr.GetData("DeviceName").toString());
					SearchDevice(bunArgs.getString("DeviceType"));
				}
				else
				{
					clsGlobal.Toast(clsGlobal.Kamus("Err00029"));
				}
			}
    		break;
		case 6: case 30:
			if(msg.arg1 != clsMsgComp.Upd_UnsetAll)
			{
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				if(dr.GetData("SuccessFlag").equals("Y"))
				{
					// Cases 6 and 30 remove the returned device id from the cache.
					clsDeviceManager.Remove((Integer)dr.GetData("DeviceId"));
					SearchDevice(bunArgs.getString("DeviceType"));
				}
				else
				{
					clsGlobal.Toast(clsGlobal.Kamus("Err00019"));
				}
			}
			break;
		case 7: case 39:
			if(msg.arg1 != clsMsgComp.Upd_UnsetAll)
			{
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				if(dr.GetData("SuccessFlag").equals("Y"))
				{
					// Cases 7 and 39 store the returned name under the current screen's type
					// letter.
					clsDeviceManager.Update((Integer)dr.GetData("DeviceId"),bunArgs.getString("DeviceType"), dr.GetData("DeviceName").toString());
					SearchDevice(bunArgs.getString("DeviceType"));
				}
				else
				{
					clsGlobal.Toast(clsGlobal.Kamus("Err00020"));
				}
			}
			break;
		case 38:
			if(msg.arg1 != clsMsgComp.Upd_UnsetAll)
			{
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				if(dr.GetData("SuccessFlag").equals("Y"))
				{
					// Case 38 adds the camera as type "M"; on failure ReasonFlag "A" selects
					// Err00046 and any other reason selects Err00029.
					clsDeviceManager.Add((Integer)dr.GetData("RoomId"), (Integer)dr.GetData("DeviceId"),"M",dr.GetData("DeviceName").toString());
					SearchDevice(bunArgs.getString("DeviceType"));
				}
				else
				{
					if(dr.GetData("ReasonFlag").equals("A"))clsGlobal.Toast(clsGlobal.Kamus("Err00046"));
					else clsGlobal.Toast(clsGlobal.Kamus("Err00029"));
				}
			}
    		break;
		case 40:
			if(msg.arg1 != clsMsgComp.Upd_UnsetAll)
			{
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				// IsOpenCamera says whether this reply follows an icon tap or a rename dialog.
				// IpCamVersion 1 opens frg_camera, and any other version opens frg_camera2 for the
				// DeviceId saved at the tap.
				if(IsOpenCamera)
				{
					clsMyFragment f;
					if((Integer)dr.GetData("IpCamVersion") == 1)
					{
						f = new frg_camera();
					}
					else
					{
						f = new frg_camera2();
					}
					f.bunArgs.putInt("DeviceId", DeviceId);
					clsGlobal.ChangeFragment(R.id.frame_1_main, f);
				}
				else
				{
					// Otherwise the open camera dialog is filled from the reply, with the codes
					// turned into spinner positions.
					etCamUID.setText(dr.GetData("UID").toString());
					etCamIp.setText(dr.GetData("IpAddressV4").toString());
					etCamUser.setText(dr.GetData("IpCamUserId").toString());
					etCamPass.setText(dr.GetData("IpCamPassword").toString());
					spnCamType.setSelection(clsGlobal.listCameraType.indexOf((Integer)dr.GetData("IpCamVersion")));
					spnCamPosition.setSelection(clsGlobal.listCameraPosition.indexOf((Integer)dr.GetData("IpCamPosition")));
					spnCamResolution.setSelection(listCameraResolution.indexOf((Integer)dr.GetData("IpCamResolution")));
				}
			}
			break;
		case 7616:
			// search timeout: stop searching and show what was found
			clsGlobal.HideProgressDialog();
			if(lock.isHeld())lock.release();
			CamLib.stopSearchCam();
			showSearchList();
		}
		// Every message, handled here or not, is passed on to the superclass.
		super.HandleMsg(msg);
	}
	
	/**
	 * Does nothing before the adapter exists. It copies the room table and, for each room, deletes
	 * the device rows whose type does not contain the query in any case, then hands the result to
	 * the adapter.
	 */
	void SearchDevice(String query)
	{
		if(amzAdapter!=null)
		{
			this.query = query;
			dtAmazing = clsGlobal.dtRoom.Copy();
			// Both loops run backwards so DeleteRows(j) never shifts a row that has not been
			// visited yet.
			for(int i=dtAmazing.Count()-1;i>=0;i--)
			{
				clsDataTable.DataRow drAmazing = dtAmazing.GetDataRows(i);
				Object obj = drAmazing.GetData("Device");
				if(obj!=null)
				{
					boolean IsFound = false;
					clsDataTable dt = (clsDataTable)obj;
					for(int j=dt.Count()-1;j>=0;j--)
					{
						// A case-insensitive contains: query "m" keeps rows of type "M", and an
						// empty query keeps every row.
						if(dt.GetDataRows(j).GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase()))
						{
							IsFound = true;
						}
						else
						{
							dt.DeleteRows(j);
						}
					}
					if(IsFound == false)
					{
						// A room left with no matching devices keeps its row but has its Device
						// table set to null.
						drAmazing.SetData("Device", null);
					}
				}
				
			}
			// Rebuilt with the same ADMIN flag as in onCreateView, then the list is told to
			// redraw.
			amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow,clsGlobal.UserId.equals("ADMIN"));
			amzAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * DVD, fan and HiFi screens return to the IR menu with MenuType "P"; every other type returns
	 * to the main fragment.
	 */
	void GoBack()
	{
		clsMyFragment f;
		switch(bunArgs.getString("DeviceType").charAt(0))
		{
		case 'D': case 'F': case 'H': 
			f = new frg_menu_ir();
			f.bunArgs.putString("MenuType","P");
    		clsGlobal.ChangeFragment(R.id.frame_1_main, f,2);
			break;
		default:
			f = new frg_main();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f,2);
			break;
		}
	}
	
	@Override 
	public void OnPushRequestViewId1() {
		// A push for this view refilters from the current caches.
		SearchDevice(bunArgs.getString("DeviceType"));
	}
	
	@Override
	public void OnAutoUpdateDeviceState() {
		// Only a redraw is needed, since getAmazingView reads icons and names from the caches each
		// time it binds.
		if(amzAdapter!=null) amzAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rows for the search result list, keyed "uid" and "ip" to match the SimpleAdapter's bindings.
	 */
	List<Map<String,String>> lists = new ArrayList<Map<String,String>>();
	
	/**
	 * Shows nothing when the shared result list is empty. Otherwise it lists each result's UID and
	 * IP, and picking one writes that UID into the open camera dialog's UID field.
	 */
	private void showSearchList() {
		lists.clear();
		if (clsGlobal.camSearchList.size() > 0) {
			for (int i = 0; i < clsGlobal.camSearchList.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", new String(clsGlobal.camSearchList.get(i).id));
				map.put("ip", new String(clsGlobal.camSearchList.get(i).currect_ip));
				lists.add(map);
			}
			final AlertDialog dlgSearchResult = new AlertDialog.Builder(clsGlobal.actMain).create();
			dlgSearchResult.setTitle("Search result");
			dlgSearchResult.setIcon(android.R.drawable.ic_menu_more);
			View vwSearchList = dlgSearchResult.getLayoutInflater().inflate(R.layout.search_list, null);
			dlgSearchResult.setView(vwSearchList);
			ListView lvSearchList = (ListView) vwSearchList.findViewById(R.id.search_list);
			SimpleAdapter sa = new SimpleAdapter(clsGlobal.actMain, lists, R.layout.search_device,new String[] { "uid", "ip" }, new int[] { R.id.tutk_uid, R.id.tutk_ip });
			lvSearchList.setAdapter(sa);
			lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The position indexes camSearchList directly because lists was built from it
					// in the same order.
					CamSearchedInfo csi = clsGlobal.camSearchList.get(position);
					etCamUID.setText(csi.id);
					dlgSearchResult.dismiss();
				}
			});
			dlgSearchResult.show();
		}
	}
	
	/**
	 * Set true by an icon tap and false by the camera rename dialog; case 40 reads it to choose
	 * between navigating and filling the dialog.
	 */
	boolean IsOpenCamera = false;
	/**
	 * Camera device id saved at the icon tap, passed to the camera screen when details arrive.
	 */
	int DeviceId = -1;
	
	/**
	 * Resolution codes filled in onCreateView and shown by MyAdapter5.
	 */
	List<Integer> listCameraResolution = new ArrayList<Integer>();
	
	/**
	 * Spinner adapter that shows resolution codes as "width * height" text with the icon hidden;
	 * the closed spinner and its dropdown use the same view.
	 */
	public class MyAdapter5 extends ArrayAdapter{
		public MyAdapter5(Context ctx, int txtViewResourceId,List<Integer> objects) { 
			super(ctx, txtViewResourceId, objects); 
		} 
		@Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) { 
			return getCustomView(position, cnvtView, prnt); 
		} 
		@Override public View getView(int pos, View cnvtView, ViewGroup prnt) { 
			return getCustomView(pos, cnvtView, prnt); 
		} 
		public View getCustomView(int position, View convertView, ViewGroup parent) 
		{ 
			// A new view is inflated for every call; convertView is not reused.
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false); 
			// Main TextView 
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			String text = "";
			// The code is looked up in listCameraResolution by position: position 3 holds code 15,
			// shown as "640 * 360". A code outside 0 to 18 leaves the text empty.
			switch(listCameraResolution.get(position))
			{
			case 0:
				text = "128 * 96";
				break;
			case 1:
				text = "160 * 128";
				break;
			case 2:
				text = "160 * 120";
				break;
			case 3:
				text = "176 * 144";
				break;
			case 4:
				text = "320 * 240";
				break;
			case 5:
				text = "352 * 288";
				break;
			case 6:
				text = "640 * 480";
				break;
			case 7:
				text = "704 * 576";
				break;
			case 8:
				text = "720 * 576";
				break;
			case 9:
				text = "800 * 600";
				break;
			case 10:
				text = "1024 * 768";
				break;
			case 11:
				text = "1280 * 720";
				break;
			case 12:
				text = "256 * 144";
				break;
			case 13:
				text = "384 * 216";
				break;
			case 14:
				text = "512 * 288";
				break;
			case 15:
				text = "640 * 360";
				break;
			case 16:
				text = "768 * 432";
				break;
			case 17:
				text = "896 * 504";
				break;
			case 18:
				text = "1024 * 576";
				break;
			}
			main_text.setText(text);
			
			ImageView left_icon = (ImageView)mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			left_icon.setVisibility(View.GONE);
			return mySpinner; 
		}
	}
	
	/**
	 * Camera type spinner adapter: text is the translated description of the code at that position
	 * in clsGlobal.listCameraType, with no icon.
	 */
	public class MyAdapter extends ArrayAdapter{
		public MyAdapter(Context ctx, int txtViewResourceId,List<Integer> objects) { 
			super(ctx, txtViewResourceId, objects); 
		} 
		@Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) { 
			return getCustomView(position, cnvtView, prnt); 
		} 
		@Override public View getView(int pos, View cnvtView, ViewGroup prnt) { 
			return getCustomView(pos, cnvtView, prnt); 
		} 
		public View getCustomView(int position, View convertView, ViewGroup parent) 
		{ 
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false); 
			// Main TextView 
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			main_text.setText(clsGlobal.Kamus(clsGlobal.mapCameraTypeDescByCameraType.get(clsGlobal.listCameraType.get(position))));
			
			ImageView left_icon = (ImageView)mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			left_icon.setVisibility(View.GONE);
			return mySpinner; 
		}
	}
	
	/**
	 * Camera position spinner adapter: shows the translated description and the matching icon for
	 * the code at that position in clsGlobal.listCameraPosition.
	 */
	public class MyAdapter2 extends ArrayAdapter{
		public MyAdapter2(Context ctx, int txtViewResourceId,List<Integer> objects) { 
			super(ctx, txtViewResourceId, objects); 
		} 
		@Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) { 
			return getCustomView(position, cnvtView, prnt); 
		} 
		@Override public View getView(int pos, View cnvtView, ViewGroup prnt) { 
			return getCustomView(pos, cnvtView, prnt); 
		} 
		public View getCustomView(int position, View convertView, ViewGroup parent) 
		{ 
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false); 
			// Main TextView 
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			main_text.setText(clsGlobal.Kamus(clsGlobal.mapCameraPositionDescByCameraPosition.get(clsGlobal.listCameraPosition.get(position))));
			ImageView left_icon = (ImageView)mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			left_icon.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapCameraPositionIconByCameraPosition.get(clsGlobal.listCameraPosition.get(position))));
			return mySpinner; 
		}
	}
	
	/**
	 * Adapter for the sectioned list. Each section is a pair of a header key and the clsDevice
	 * rows under it, and list positions run through the sections one after another.
	 */
	class CustomAmazingAdapter extends AmazingAdapter {

	    /**
	     * Rebuilt by setAll from clsAmazingData.getAllData; every count and position method walks
	     * this list.
	     */
	    private List<Pair<String, List<clsDevice>>> all;

	    public List<Pair<String, List<clsDevice>>> getAll() {
	        return all;
	    }
	    
	    /**
	     * Two-argument form passes false for IncludeSubNull.
	     */
	    public void setAll(clsDataTable dt, int ItemCount) {
	        setAll(dt, ItemCount,false);
	    }
	    
	    public void setAll(clsDataTable dt, int ItemCount,boolean IncludeSubNull) {
	        all =  clsAmazingData.getAllData(dt, ItemCount,IncludeSubNull);
	    }

	    @Override
	    public int getCount() {
	        // Total rows is the sum of all section sizes; sections of sizes 2 and 3 give 5.
	        int res = 0;
	        for (int i = 0; i < getAll().size(); i++) {
	            res += getAll().get(i).second.size();
	        }
	        return res;
	    }

	    @Override
	    public clsDevice getItem(int position) {
	        // c is the first position of section i. With sizes 2 and 3, position 3 falls in
	        // section 1 at index 3 - 2 = 1; a position past the end returns null.
	        int c = 0;
	        for (int i = 0; i < getAll().size(); i++) {
	            if (position >= c && position < c + getAll().get(i).second.size()) {
	                return getAll().get(i).second.get(position - c);
	            }
	            c += getAll().get(i).second.size();
	        }
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    protected void onNextPageRequested(int page) {
	    }

	    @Override
	    public View getAmazingView(final int position, View convertView, ViewGroup parent) {
	        View res = convertView;
	        // Each row item holds a list of device ids, liId, with one child view per id.
	        final clsDevice device = getItem(position);
	        LinearLayout ll;
	        // A new row has its children built here without content; the filling step below then
	        // binds them, because the row now has children.
	        if (res == null)
	        {
	        	res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
	        	ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
	        	// create the child views; their content is filled in below
	        	for(int i=0;i<device.liId.size();i++)
	        	{
	        		View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
	        		ImageView imgIcon	= (ImageView)v.findViewById(R.id.amazing_row_child_device_img_icon);
	        		imgIcon.setOnClickListener(onClick);		
	        		// Only the ADMIN user gets the rename/delete menu. Returning false leaves the
	        		// long press unconsumed, so Android also delivers the normal click on release.
	        		imgIcon.setOnLongClickListener(new View.OnLongClickListener() {		
	        			@Override
	        			public boolean onLongClick(View v) {
	        				if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
	        				{
	        					QuickViewClick = v;
	        					mQuickAction.show(v);
	        				}
	        				return false;
	        			}
	        		});
	        		
	        		// Zero width with weight 1 gives every child the same share of the row.
	        		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
	        		p.weight = 1;
	        		v.setLayoutParams(p); 
	        		ll.addView(v);
	        	}
	        }
	        ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
	        // A row with no ids hides its container.
	        if(device.liId.size() == 0)
	        {
	        	ll.setVisibility(View.GONE);
	        }
	        else
	        {
	        	// Reached only when the container has no children; it builds and binds them in one
	        	// pass.
	        	if(ll.getChildCount()==0)
	        	{
	        		for(int i=0;i<device.liId.size();i++)
	        		{
	        			View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
	        			ImageView imgIcon	= (ImageView)v.findViewById(R.id.amazing_row_child_device_img_icon);
	        			TextView  tvName		= (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
	        			imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
	        			tvName.setTag(tvName.getId(), device.liId.get(i));
	        			imgIcon.setImageResource(clsDeviceManager.GetIcon(clsGlobal.dtDevice,(Integer) device.liId.get(i)));
	        			tvName.setText(clsDeviceManager.GetName((Integer) device.liId.get(i)));
	        			imgIcon.setOnClickListener(onClick);		
	        			imgIcon.setOnLongClickListener(new View.OnLongClickListener() {		
	        				@Override
	        				public boolean onLongClick(View v) {
	        					if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
	        					{
	        						QuickViewClick = v;
	        						mQuickAction.show(v);
	        					}
	        					return false;
	        				}
	        			});
	        			
	        			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
	           			p.weight = 1;
	           			v.setLayoutParams(p); 
	        			ll.addView(v);
	        		}
	        	}
	        	else
	        	{
	        		// Recycled rows are rebound child by child, so the row must hold as many ids
	        		// as the container has children.
	        		for(int i=0;i<ll.getChildCount();i++)
	        		{
	        			View v = ll.getChildAt(i);
	        			// An id of -1 fills an empty slot: the child becomes INVISIBLE, so it
	        			// keeps its space and the other children stay aligned.
	        			if(device.liId.get(i).equals(-1))
    					{
    						v.setVisibility(View.INVISIBLE);
	        			}
	        			else
	        			{
	        				v.setVisibility(View.VISIBLE);
	        				ImageView imgIcon	= (ImageView)v.findViewById(R.id.amazing_row_child_device_img_icon);
	        				TextView  tvName		= (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
	        				imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
	        				tvName.setTag(tvName.getId(), device.liId.get(i));
	        				imgIcon.setImageResource(clsDeviceManager.GetIcon(clsGlobal.dtDevice,(Integer) device.liId.get(i)));
	        				tvName.setText(clsDeviceManager.GetName((Integer) device.liId.get(i)));
	        			}
	        		}
	        	}
	        		
	        	// Visible again in case a recycled row was hidden while it held no ids.
	        	ll.setVisibility(View.VISIBLE);
	        }
	        return res;
	    }

	    @Override
	    protected void bindSectionHeader(View view,final int position, boolean displaySectionHeader) {
	    	ImageView img = (ImageView)view.findViewById(R.id.amazing_header_device_img_room_icon);
	    	TextView  lSectionTitle = (TextView)view.findViewById(R.id.amazing_header_device_txt_room_name);
	    	ImageView btniEdit = (ImageView)view.findViewById(R.id.amazing_header_device_btni_edit);
	    	ImageView btniAdd = (ImageView)view.findViewById(R.id.amazing_header_device_btni_add);
	    	// The section key is split on "'_'/" and its first part parsed as the room id; a key
	    	// starting "12'_'/" gives room 12.
	    	String s[] = (getSections()[getSectionForPosition(position)]).split("'_'/",-1);
	    	if (displaySectionHeader) {
	    		img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
	    		img.setVisibility(View.VISIBLE);
	    		lSectionTitle.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
	            lSectionTitle.setVisibility(View.VISIBLE);
	            // Add and edit buttons get the room id as their tag and are shown only to the
	            // ADMIN user.
	            if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
	            {
	            	btniAdd.setTag(btniAdd.getId(), Integer.valueOf(s[0]));
	            	btniEdit.setTag(btniEdit.getId(), Integer.valueOf(s[0]));
	            	btniAdd.setOnClickListener(onClick);
	            	btniEdit.setOnClickListener(onClick);
	            	btniAdd.setVisibility(View.VISIBLE);
	            	btniEdit.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	btniAdd.setVisibility(View.GONE);
	            	btniEdit.setVisibility(View.GONE);
	            }
	        } else {
	        	lSectionTitle.setVisibility(View.GONE);
	        	img.setVisibility(View.GONE);
	        	btniAdd.setVisibility(View.GONE);
	        	btniEdit.setVisibility(View.GONE);
	        }
	    }

	    @Override
	    public void configurePinnedHeader(View header, final int position, int alpha) {
	    	clsGlobal.TranslateView(header);
	    	String s[] = (getSections()[getSectionForPosition(position)]).split("'_'/",-1);
	    	ImageView img = (ImageView)header.findViewById(R.id.amazing_header_device_img_room_icon);
	        TextView lSectionHeader = (TextView)header.findViewById(R.id.amazing_header_device_txt_room_name);
	        ImageView btniEdit = (ImageView)header.findViewById(R.id.amazing_header_device_btni_edit);
	    	ImageView btniAdd = (ImageView)header.findViewById(R.id.amazing_header_device_btni_add);
	    	img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
	        lSectionHeader.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
	        // The alpha value is ORed into the color's top byte, so alpha 0x80 over a stored color
	        // with a zero alpha byte gives that color at half opacity.
	        lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
	        if(clsGlobal.UserId.toUpperCase().equals("ADMIN"))
            {
	        	btniAdd.setTag(btniAdd.getId(), Integer.valueOf(s[0]));
            	btniEdit.setTag(btniEdit.getId(), Integer.valueOf(s[0]));
            	btniAdd.setOnClickListener(onClick);
            	btniEdit.setOnClickListener(onClick);
            	btniAdd.setVisibility(View.VISIBLE);
            	btniEdit.setVisibility(View.VISIBLE);
            }
            else
            {
            	btniAdd.setVisibility(View.GONE);
            	btniEdit.setVisibility(View.GONE);
            }
	    }

	    @Override
	    public int getPositionForSection(int section) {
	        // Out-of-range sections are clamped to the first or last section. With sizes 2 and 3,
	        // section 5 becomes 1 and returns position 2; with no sections the loop does not run
	        // and 0 is returned.
	        if (section < 0) section = 0;
	        if (section >= getAll().size()) section = getAll().size() - 1;
	        int c = 0;
	        for (int i = 0; i < getAll().size(); i++) {
	            if (section == i) { 
	                return c;
	            }
	            c += getAll().get(i).second.size();
	        }
	        return 0;
	    }

	    @Override
	    public int getSectionForPosition(int position) {
	        // Returns the section holding the position, walking cumulative offsets as getItem
	        // does, or -1 when the position is past the end.
	        int c = 0;
	        for (int i = 0; i < getAll().size(); i++) {
	            if (position >= c && position < c + getAll().get(i).second.size()) {
	                return i;
	            }
	            c += getAll().get(i).second.size();
	        }
	        return -1;
	    }

	    @Override
	    public String[] getSections() {
	        // Section keys in list order, the same strings the header methods split to get the
	        // room id.
	        String[] res = new String[getAll().size()];
	        for (int i = 0; i < getAll().size(); i++) {
	            res[i] = getAll().get(i).first;
	        }
	        return res;
	    }
	}

	@Override
	public void cameraMsg(Message content) {
	}
}
