/*
 * Shows a live feed from one network camera in landscape, with arrow buttons that send pan and
 * tilt commands, mute, PNG snapshots, a jump to the gallery, and overlay lists for switching home
 * devices and running wizard templates. Start-up runs onCreateView, which builds the arrows and
 * the overlay container, then InitBubun, which creates the data managers, restores the per-user
 * device menu and requests this camera's record. The reply arrives in HandleMsg as message 40,
 * which stores the credentials and calls InitCamera to connect and start the video. Session
 * results come back through receiveSessionInfo as private messages that hide the progress bar or
 * leave through GoBack. clsGlobal.dtDeviceWizard is shared working state: the selection dialog
 * edits it, SearchDevice2 filters by it, and onDestroyView saves its selected devices for the next
 * visit.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements IRegisterIOTCListener so the camera built in InitCamera can call back into it; only
 * receiveSessionInfo acts on a callback, while the frame, channel and I/O-control callbacks are
 * empty.
 */
public class frg_camera extends clsMyFragment implements IRegisterIOTCListener
{
	/**
	 * Root view inflated in onCreateView; InitCamera and HandleMsg reach the monitor and the
	 * progress bar through it.
	 */
	View Parent;
	/**
	 * Each manager is built in InitBubun with its own short code, reports through onUpdateData and
	 * is destroyed in onDestroyView. dm16, dm17, dm18 and dm19 receive device id and next-state
	 * pairs, dm40 loads the camera record and dm25 runs a template.
	 */
	clsDataManager dm16_RemoteAc, dm17_RemoteTv, dm18_RemoteCurtain, dm19_RemoteOther, dm40_DetailIpCamera, dm25_ExecuteSpecificWizard;
	clsMyAdapter adapterDevice;
	LinearLayout llHolder, llSnapShot, llMediaLibrary, llOptionMenu, llDeviceContainer;
	ImageView btniCurtainOpen, btniCurtainClose, btniCurtainPause;
	SurfaceView svCamera;
	SurfaceHolder shCamera;
	Dialog dlg;
	CheckBox chkMute;
	Button btnTop, btnBottom, btnLeft, btnRight;
	RelativeLayout rlCamera;
	/**
	 * amzListView lives in the device selection dialog; amzListView2 and amzListView3 share
	 * llDeviceContainer over the video, and the click handlers show one while setting the other to
	 * GONE.
	 */
	AmazingListView amzListView, amzListView2, amzListView3;
	CustomAmazingAdapter amzAdapter;
	CustomAmazingAdapter2 amzAdapter2;
	CustomAmazingAdapter3 amzAdapter3;
	/**
	 * dtOriginalDeviceState is a copy of clsGlobal.dtDeviceWizard taken when the selection dialog
	 * opens; the dialog's no button copies it back to undo checkbox changes.
	 */
	clsDataTable dtAmazing, dtAmazing2, dtAmazing3, dtOriginalDeviceState;
	FrameLayout framelayout;
	/**
	 * Screen states for ShowOrHideHolder: video with the arrow buttons, video without them, and
	 * the media frame in place of the video.
	 */
	private final int VIEW_CAM_WITH_HOLDER = 1, VIEW_CAM_NO_HOLDER = 2, VIEW_MEDIA = 3;
	/**
	 * prevstate holds the last state passed to ShowOrHideHolder; it starts as video with arrows,
	 * matching the visible arrows after onCreateView.
	 */
	private int prevstate = VIEW_CAM_WITH_HOLDER,WIDTH = 1280,HEIGHT = 720;
	/**
	 * Filled from the camera record in HandleMsg; szUserId and szPassword go to the MyCamera
	 * constructor and to start in InitCamera.
	 */
	private String szUID = "", szUserId = "", szPassword = "", szIpAddress = "";
	/**
	 * bHolderSHow gates the device menu entries and the wizard button: their overlays open only
	 * while the arrows are shown.
	 */
	boolean bHolderSHow = true,isSnap = false,isLastfromMediaLibrary = false,isToMediaLibrary = false;
	Monitor monitor;
	MyCamera camera;
	/**
	 * Last type chosen from the device menu, empty until one is tapped; it drives the show/hide
	 * toggle and the refilter after the dialog's yes.
	 */
	String szTypeBefore = "";
	Matrix m = new Matrix();
	
	/**
	 * Clears the guard so this new instance can leave once through GoBack.
	 */
	public frg_camera()
	{
		IsAlreadyBack = false;
	}
	/**
	 * Requests landscape before inflating, then builds the four arrows and llDeviceContainer in
	 * code inside rlCamera. FindView must run before SetListener, which wires the views it finds,
	 * and InitBubun runs last because it fills llDeviceContainer and llOptionMenu. The camera is
	 * not started here; that waits for the message 40 reply.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		isToMediaLibrary = false;
		clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreateView(inflater, container, savedInstanceState);
		
		Parent = clsGlobal.Inflate(R.layout.frg_camera, container, false);
		
		rlCamera = (RelativeLayout)Parent.findViewById(R.id.rlCamera);
		
		// Each arrow is added to rlCamera and brought to the front so it draws above the video
		// views already in the layout.
		btnTop = new Button(getActivity());
		btnTop.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.ALIGN_PARENT_TOP));
		rlCamera.addView(btnTop);
		btnTop.bringToFront();

		btnBottom = new Button(getActivity());
		btnBottom.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.ALIGN_PARENT_BOTTOM));
		rlCamera.addView(btnBottom);
		btnBottom.bringToFront();

		btnRight = new Button(getActivity());
		btnRight.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_VERTICAL,RelativeLayout.ALIGN_PARENT_RIGHT));
		rlCamera.addView(btnRight);
		btnRight.bringToFront();
		
		btnLeft = new Button(getActivity());
		btnLeft.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_VERTICAL,RelativeLayout.ALIGN_PARENT_LEFT));
		rlCamera.addView(btnLeft);
		btnLeft.bringToFront();
		
		// Holds the device list and the wizard list stacked vertically; InitBubun adds both and
		// hides the container.
		llDeviceContainer = new LinearLayout(getActivity());
		llDeviceContainer.setOrientation(LinearLayout.VERTICAL);
		
		//placed between the direction buttons, whose ids are assigned in InitCamera
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ABOVE, bottom);
		layoutParams.addRule(RelativeLayout.BELOW, top);
		layoutParams.addRule(RelativeLayout.LEFT_OF, right);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, left);
		
		llDeviceContainer.setLayoutParams(layoutParams);
		rlCamera.addView(llDeviceContainer);
		// A fixed id distinct from the four arrow ids kept in the constants at the end of the
		// class.
		llDeviceContainer.setId(99);

		
		
		FindView(Parent);
		SetListener();
		
		framelayout = (FrameLayout)Parent.findViewById(R.id.camera_frame);
		chkMute = (CheckBox)Parent.findViewById(R.id.camera_chk_mute);
		chkMute.setChecked(true);//start muted
		InitBubun(Parent);
		return Parent;
	}

	/**
	 * Set from the camera record in HandleMsg before InitCamera runs; it picks the video mode
	 * request there and swaps every arrow direction in btnClick.
	 */
	boolean isFlip = false;
	/**
	 * Tears down in the reverse of InitCamera: detach the monitor, unregister this listener so no
	 * more callbacks arrive, stop audio, video and the channel, disconnect, then Camera.uninit.
	 * Afterwards it saves the chosen devices, destroys the managers, adapter and tables, dismisses
	 * any popup and sets portrait before the base class runs.
	 */
	@Override
	public void onDestroyView() {
		if (monitor != null) monitor.deattachCamera();
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			camera.stopListening(0);
			camera.stopShow(0);
			camera.stop(0);
			camera.disconnect(); 
			camera = null;
			Camera.uninit();
		}
		
		// One entry per device in state 1, as id,id followed by the separator; devices 5 and 12
		// give 5,5'_'/12,12'_'/. InitBubun splits on the separator, where String.split drops the
		// trailing empty piece, and reads the part before the comma.
		String szSetDevice = "";
		for (int i = 0; i < clsGlobal.dtDeviceWizard.Count(); i++) {
			clsDataTable.DataRow dr = clsGlobal.dtDeviceWizard.GetDataRows(i);
			// The cast needs DeviceState stored as an Integer.
			if (((Integer)dr.GetData("DeviceState")) == 1) {
				szSetDevice += dr.GetData("DeviceId").toString() + "," + dr.GetData("DeviceId").toString() + "'_'/";
			}
		}
		clsGlobal.SavePrefPerUser("CameraSetDevice", szSetDevice);
		
		if (dm16_RemoteAc != null) 				dm16_RemoteAc.Destroy();
		if (dm17_RemoteTv != null) 				dm17_RemoteTv.Destroy();
		if (dm18_RemoteCurtain != null) 		dm18_RemoteCurtain.Destroy();
		if (dm19_RemoteOther != null)			dm19_RemoteOther.Destroy();
		if (dm40_DetailIpCamera != null)		dm40_DetailIpCamera.Destroy();
		if (adapterDevice != null)				adapterDevice.Destroy();
		if (dm25_ExecuteSpecificWizard != null)	dm25_ExecuteSpecificWizard.Destroy();
		if (dtAmazing != null)					dtAmazing.Destroy();
		if (dtAmazing2 != null)					dtAmazing2.Destroy();
		if (dtAmazing3 != null)					dtAmazing3.Destroy();
		if (dtOriginalDeviceState != null)		dtOriginalDeviceState.Destroy();
		
		if (dlg != null)						dlg.dismiss();
		dlg = null;
		
        clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onDestroyView();
	}

	/**
	 * Connects with the UID and credentials loaded in HandleMsg. The listener is registered and
	 * the monitor attached before connect so session results reach receiveSessionInfo, and the
	 * order init, connect, start, startShow is kept for channel 0. The video mode request reads
	 * isFlip, so isFlip must be set first. The arrow ids are assigned last; the layout rules of
	 * llDeviceContainer refer to these ids.
	 */
	void InitCamera(String UID){
		camera = new MyCamera("Camera", UID, szUserId, szPassword);
		camera.registerIOTCListener(this);
		
		// The monitor comes from the layout and is attached to channel 0 before the video is
		// started.
		monitor = (Monitor)Parent.findViewById(R.id.monitor);
		monitor.attachCamera(camera, 0);
		monitor.setFixXY(true);
		
		Camera.init();
		camera.connect(camera.getUID());
		camera.start(0, szUserId, camera.getPassword());
		camera.startShow(0, true);
        
        if(isFlip)
        camera.sendIOCtrl(0, 880, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte)3));//for flip 180 degrees
        else
        camera.sendIOCtrl(0, 880, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte)0));

        btnTop.setId(top);
        btnBottom.setId(bottom);
        btnRight.setId(right);
        btnLeft.setId(left);

	}
	
	/**
	 * Prepares everything that does not need the camera: the six data managers, the working device
	 * table, the saved device menu, the device and wizard lists over the video, and last the
	 * request for this camera's record by the DeviceId in bunArgs, whose reply drives InitCamera
	 * through HandleMsg.
	 */
	void InitBubun(View Parent)
	{
		m.preScale(-1.0f, -1.0f);
		
		dm16_RemoteAc = new clsDataManager((short)16);
		dm16_RemoteAc.SetOnUpdateDataListener(onUpdateData);
		dm17_RemoteTv = new clsDataManager((short)17);
		dm17_RemoteTv.SetOnUpdateDataListener(onUpdateData);
		dm18_RemoteCurtain = new clsDataManager((short)18);
		dm18_RemoteCurtain.SetOnUpdateDataListener(onUpdateData);
		dm19_RemoteOther = new clsDataManager((short)19);
		dm19_RemoteOther.SetOnUpdateDataListener(onUpdateData);
		dm40_DetailIpCamera = new clsDataManager((short)40);
		dm40_DetailIpCamera.SetOnUpdateDataListener(onUpdateData);
		dm25_ExecuteSpecificWizard = new clsDataManager((short)25);
		dm25_ExecuteSpecificWizard.SetOnUpdateDataListener(onUpdateData);
		
		Parent.findViewById(R.id.camera_btni_set_device).setOnClickListener(onClick);
		
		// dtDeviceWizard becomes a working copy of dtDevice and ResetState is given 2, the value
		// the dialog uses for unchecked, before saved devices are set back to 1 below.
		clsGlobal.dtDeviceWizard = clsGlobal.dtDevice.Copy();
		clsDeviceManager.ResetState(clsGlobal.dtDeviceWizard, 2);
		
		//restore the device menu saved in onDestroyView
		clsDataTable dtData = CreateSchemaData();
		String szSetDevice = (String)clsGlobal.GetPrefPerUser("CameraSetDevice", "");
		if (!szSetDevice.equals("")) {
			String[] s = szSetDevice.split("'_'/");
			for (String szDevice : s) {
				// Takes the id before the comma; Integer.valueOf throws NumberFormatException on a
				// malformed entry, and an id no longer in the table is skipped by the null check.
				int DeviceId = Integer.valueOf(szDevice.split(",")[0]);
				clsDataTable.DataRow drSetDevice = clsGlobal.dtDeviceWizard.Find(DeviceId);
				if (drSetDevice != null) {
					drSetDevice.SetData("DeviceState", 1);
					// dtData is keyed on DeviceType, so Find removes duplicates: three saved
					// devices of one type give one menu entry.
					if (dtData.Find(drSetDevice.GetData("DeviceType")) == null) {
						clsDataTable.DataRow drData = dtData.NewRow();
						drData.SetData("DeviceType", drSetDevice.GetData("DeviceType"));
						dtData.AddRows(drData);
					}
				}
			}
		}
		AddDeviceMenu(dtData);
		
		// Device list shown by the menu entries. It starts filtered with query L, so only devices
		// in state 1 whose type contains that letter, in any case, are listed until an entry is
		// tapped.
		amzListView2 = new AmazingListView(clsGlobal.actMain);
		amzListView2.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_camera, amzListView2, false));
		amzAdapter2 = new CustomAmazingAdapter2();
		dtAmazing2 = clsGlobal.CreateSpecificDataSchema(1);
		amzAdapter2.setAll(dtAmazing2, clsGlobal.AmazingItemPerRow, false);
		amzListView2.setAdapter(amzAdapter2);
		amzListView2.requestFocus();
		SearchDevice2("L");
		
		// Wizard list: one hand-built section row whose Wizard column holds clsGlobal.dtTemplate,
		// so the adapter's items are template ids.
		amzListView3 = new AmazingListView(clsGlobal.actMain);
		amzAdapter3 = new CustomAmazingAdapter3();
		dtAmazing3 = clsGlobal.CreateSpecificDataSchema(994);
		clsDataTable.DataRow drNew = dtAmazing3.NewRow();
		drNew.SetData("PrimaryKey", 1);
		drNew.SetData("WizardGroupId", 1);
		drNew.SetData("WizardGroupType", "H");
		drNew.SetData("WizardGroupName", "Wizard");
		drNew.SetData("Wizard", clsGlobal.dtTemplate);
		dtAmazing3.AddRows(drNew);
		amzAdapter3.setAll(dtAmazing3, clsGlobal.AmazingItemPerRow);
		amzListView3.setAdapter(amzAdapter3);
		amzListView3.requestFocus();
		
		// Both lists share these params and fill the container; that works because the click
		// handlers set the unused list to GONE.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		amzListView2.setLayoutParams(layoutParams);
		llDeviceContainer.addView(amzListView2);
		amzListView3.setLayoutParams(layoutParams);
		llDeviceContainer.addView(amzListView3);
		llDeviceContainer.setVisibility(View.INVISIBLE);
		
		// The nested array is the argument row for dm40; its result is handled in HandleMsg under
		// case 40.
		dm40_DetailIpCamera.Set(new Object[] {new Object[] {bunArgs.getInt("DeviceId")}});
	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	/**
	 * Maps session result codes to private messages posted with PutHandleMessage, so views and
	 * fragment changes are handled in HandleMsg. Codes 3 and 6 give Msg_CameraInvalid, 4, 5 and 7
	 * give Msg_CameraConnectFailed, and any code not listed is ignored.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		switch (resultCode) {
		case 8:
			PutHandleMessage(clsGlobal.CreateHandleMsg(Msg_CameraConnectLost));
			//falls through: the progress is hidden as well
		case 2:
			PutHandleMessage(clsGlobal.CreateHandleMsg(Msg_CameraConnectSuccess));
			break;
		case 3:
		case 6:
			PutHandleMessage(clsGlobal.CreateHandleMsg(Msg_CameraInvalid));
			break;
		case 4:
		case 5:
		case 7:
			PutHandleMessage(clsGlobal.CreateHandleMsg(Msg_CameraConnectFailed));
			break;
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		
	}

	/**
	 * 7620 and every camera failure call GoBack, and each failure also shows a localized toast;
	 * because code 8 posts both lost and success, that case leaves and also hides the progress
	 * bar.
	 */
	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 7620:													GoBack(); 									break;
		case Msg_CameraConnectSuccess:
			Parent.findViewById(R.id.camera_progress).setVisibility(View.GONE);
			break;
		case Msg_CameraConnectFailed:GoBack();clsGlobal.Toast(clsGlobal.Kamus("Info00057"));break;
		case Msg_CameraConnectLost:	 GoBack();clsGlobal.Toast(clsGlobal.Kamus("Info00055"));break;
		case Msg_CameraInvalid:		 GoBack();clsGlobal.Toast(clsGlobal.Kamus("Err00049"));	break;
		case 25:
			// Replies with arg1 Upd_UnsetAll are skipped. Otherwise obj is a clsDataTable, and only its
			// first row is read.
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				clsDataTable dt = (clsDataTable)msg.obj;
				// Only the value N raises the failure toast; any other SuccessFlag counts as
				// success.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("N")) {
					clsGlobal.Toast(clsGlobal.Kamus("Info00002"));
				}
			}
			break;
		case 40:
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				// Only the UID is upper-cased and the address lower-cased. The user id and password
				// are kept as stored, since InitCamera logs in with them.
				szUID = dr.GetData("UID").toString().toUpperCase();
				szUserId = dr.GetData("IpCamUserId").toString();
				szPassword = dr.GetData("IpCamPassword").toString();
				szIpAddress = dr.GetData("IpAddressV4").toString().toLowerCase();
				
				// isFlip must be set before InitCamera, which chooses the video mode from it; the
				// cast expects IpCamPosition to be an Integer.
				isFlip = ((Integer)dr.GetData("IpCamPosition")) == 2;
				InitCamera(szUID);
			}
		break;
		}
	}
	
	/**
	 * Private message codes posted by receiveSessionInfo and read only in HandleMsg.
	 */
	private static final int Msg_CameraConnectLost = 7644;
	private static final int Msg_CameraConnectSuccess = 7645;
	private static final int Msg_CameraConnectFailed = 7646;
	private static final int Msg_CameraInvalid = 7647;
	
	/**
	 * Looks up the layout views used later; must run before SetListener, which attaches handlers
	 * to them.
	 */
	public void FindView(View Parent)
	{
		llHolder = (LinearLayout)Parent.findViewById(R.id.camera_ll_holder);
		llOptionMenu = (LinearLayout)Parent.findViewById(R.id.llOptionMenu);
		svCamera = (SurfaceView)Parent.findViewById(R.id.svCamera);
		llSnapShot = (LinearLayout)Parent.findViewById(R.id.camera_ll_capture);
		llMediaLibrary = (LinearLayout)Parent.findViewById(R.id.camera_ll_media);
	}
	
	/**
	 * Arrows go to btnClick, which sends camera moves; every other control goes to the shared
	 * onClick. It must run after onCreateView has created the arrows and llDeviceContainer, or
	 * these calls fail with NullPointerException.
	 */
	public void SetListener()
	{
		btnTop.setOnClickListener(btnClick);
		btnBottom.setOnClickListener(btnClick);
		btnLeft.setOnClickListener(btnClick);
		btnRight.setOnClickListener(btnClick);
		btnTop.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_camera_top));
		btnBottom.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_camera_bottom));
		btnLeft.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_camera_left));
		btnRight.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_camera_right));
		llHolder.setOnClickListener(onClick);
		
		llDeviceContainer.setOnClickListener(onClick);
		llSnapShot.setOnClickListener(onClick);
		llMediaLibrary.setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_btni_holder).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_capture).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_btni_capture).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_media).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_btni_media).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_set_device).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_btni_set_device).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_wizard).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_btni_wizard).setOnClickListener(onClick);
		Parent.findViewById(R.id.btnBack).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_chk_mute).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_mute).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_txt_mute).setOnClickListener(onClick);
	}
	
	/**
	 * One-column table keyed on DeviceType, used as a set of types so that Find can skip a type
	 * already present.
	 */
	public clsDataTable CreateSchemaData()
	{
		clsDataTable dtData = new clsDataTable();
		dtData.AddColumns("DeviceType");
		dtData.SetPrimaryKey("DeviceType");
		return dtData;
	}
	
	/**
	 * Adds one entry per device type to llOptionMenu starting at child index 4, so the first four
	 * children keep their place; two types land at indices 4 and 5. Each entry's tag is its type,
	 * which ClearDeviceMenu uses to remove it and the click handler uses to filter the list. An
	 * empty table only hides the overlay.
	 */
	public void AddDeviceMenu(clsDataTable dtData)
	{
		if(dtData.Count()==0)
			llDeviceContainer.setVisibility(View.INVISIBLE);
		
		for (int i = 0; i < dtData.Count(); i++) {
			String szType = (String)dtData.GetDataRows(i).GetData("DeviceType");
			View vDeviceMenu = clsGlobal.Inflate(R.layout.vw_camera_device_menu, null, false);
			ImageView iv = (ImageView)vDeviceMenu.findViewById(R.id.imageview);
			TextView tv = (TextView)vDeviceMenu.findViewById(R.id.textview);
			// The icon is looked up by the type with Cam appended, the label by the type's
			// description key.
			iv.setImageResource(clsDeviceManager.GetIcon(szType+"Cam"));
			tv.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(szType)));
			vDeviceMenu.setTag(szType);
			llOptionMenu.addView(vDeviceMenu, i + 4);
			
			vDeviceMenu.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Tapping the type already shown hides the overlay; tapping another type, or
					// tapping while the device list is hidden, refilters list2 by that type, shows
					// it and hides the wizard list.
					if (bHolderSHow)
					{
						String szType = (String)v.getTag();
						if (llDeviceContainer.getVisibility() == View.VISIBLE && amzListView2.getVisibility() == View.VISIBLE)
						{
							if (szType.equals(szTypeBefore))
							{
								llDeviceContainer.setVisibility(View.INVISIBLE);
							}
							else 
							{
								szTypeBefore = szType;
								SearchDevice2(szType);
								amzAdapter2.notifyDataSetChanged();
								
								llDeviceContainer.setVisibility(View.VISIBLE);
								amzListView2.setVisibility(View.VISIBLE);
								amzListView3.setVisibility(View.GONE);
							}
						}
						else 
						{
							szTypeBefore = szType;
							SearchDevice2(szType);
							amzAdapter2.notifyDataSetChanged();
							
							llDeviceContainer.setVisibility(View.VISIBLE);
							amzListView2.setVisibility(View.VISIBLE);
							amzListView3.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	
	public void ClearDeviceMenu()//removes the device type buttons from the bottom menu
	{
		// Walks backwards so removing a child does not shift those not yet visited; index 0 is
		// never checked. Only String tags starting with one of the listed letters are removed, so
		// untagged items stay.
		for (int i = llOptionMenu.getChildCount() - 1; i > 0; i--) {
			View v = llOptionMenu.getChildAt(i);
			Object objTag = v.getTag();
			if (objTag != null) {
				switch (((String)v.getTag()).charAt(0))
				{
				case 'L':case 'A':case 'F':case 'S':case 'H':case 'D':case 'T':case 'C':
					llOptionMenu.removeView(v);
					break;
				}
			}
		}
	}
	
	/**
	 * Opens the device selection dialog unless a popup is already held in dlg. Tapping a type icon
	 * in the left list filters the right list; the checkboxes there edit clsGlobal.dtDeviceWizard
	 * directly, so a copy is taken first for the no button. The dismiss listener clears dlg so the
	 * next call can open again.
	 */
	void SelectDevice()
	{
		if (dlg == null)
		{
			View vwPopupDevice = clsGlobal.Inflate(R.layout.vw_pop_up_select_device_wizard);
			TextView tvTitle = (TextView)vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Wizard Device State"));
			vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_yes).setOnClickListener(onClick);
			vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_no).setOnClickListener(onClick);

			List<Integer> ViewIdHolder = new ArrayList<Integer>();
			ViewIdHolder.add(R.id.pop_up_select_device_wizard_list1_row_img_icon);
			ListView lv = (ListView)vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list1);
			adapterDevice = new clsMyAdapter(lv, clsGlobal.dtDeviceTypeList, clsMsgComp.Upd_ClearThenAdd,  R.layout.vw_pop_up_select_device_wizard_list_room_row, ViewIdHolder);
			adapterDevice.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
				public void OnListViewItemClick(AdapterView<?> DataAdapter,View ItemView,View SubItemView,int Position,clsDataTable.DataRow drSelected) {
					switch(SubItemView.getId())
					{
						case R.id.pop_up_select_device_wizard_list1_row_img_icon:
							SearchDevice(drSelected.GetData("DeviceType").toString());
						break;
					}
				}
			});

			amzListView = (AmazingListView)vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list2);
			amzListView.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device_chk2, amzListView, false));
			
			amzAdapter = new CustomAmazingAdapter();
			dtAmazing = clsGlobal.CreateSpecificDataSchema(1);
			amzAdapter.setAll(dtAmazing, 1, false);
			
			amzListView.setAdapter(amzAdapter);
			amzListView.requestFocus();
			// Starts filtered with the same first query as list2.
			SearchDevice("L");
			
			dtOriginalDeviceState = clsGlobal.dtDeviceWizard.Copy();
			

			dlg = clsGlobal.ShowCancelableDialog("", vwPopupDevice, false);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {    
			    public void onDismiss(DialogInterface dialog) {    
			        dlg = null;    
			    }    
			});    
		}
	}
	
	/**
	 * Rebuilds the type entries from dtDeviceWizard after the dialog's yes: old entries are
	 * cleared, then each type with at least one device in state 1 is added once.
	 */
	void InsertDeviceMenu()
	{
		ClearDeviceMenu();
		
		clsDataTable dtData = CreateSchemaData();
		for (int i = 0; i < clsGlobal.dtDeviceWizard.Count(); i++) {
			clsDataTable.DataRow dr = clsGlobal.dtDeviceWizard.GetDataRows(i);
			if (dtData.Find(dr.GetData("DeviceType")) == null)
			{
				// equals(1) compares with an Integer, so a state stored as another numeric type
				// never matches.
				if (dr.GetData("DeviceState").equals(1)) {
					clsDataTable.DataRow drData = dtData.NewRow();
					drData.SetData("DeviceType", dr.GetData("DeviceType"));
					dtData.AddRows(drData);
				}
			}
		}
		AddDeviceMenu(dtData);
	}

	//filters the amazing list items by device type
    void SearchDevice(String query) {
        // Rebuilds dtAmazing for the dialog list: each room keeps only devices whose type contains
        // the query, ignoring case, and whose state is not 3; a room left with none gets Device
        // set to null. Both loops run backwards because DeleteRows shifts later rows. With query
        // L, a type L device stays and a type A device is removed. Nothing happens before
        // SelectDevice creates amzAdapter.
        if(amzAdapter!=null)
        {
	        dtAmazing = clsGlobal.dtRoom.Copy();
	        
	        for (int i = dtAmazing.Count()-1; i >= 0; i--) {
	        	clsDataTable.DataRow drAmazing = dtAmazing.GetDataRows(i);
	        	Object obj = drAmazing.GetData("Device");
				if (obj != null) {
					boolean IsFound = false;
					clsDataTable dt  = (clsDataTable)obj;
					for (int j = dt.Count()-1; j >= 0; j--) {
						clsDataTable.DataRow dr = dt.GetDataRows(j);
						if (dr.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase()) && !dr.GetData("DeviceState").equals(3)) {
							IsFound = true;
						} else {
							dt.DeleteRows(j);
						}
					}
					if (!IsFound) {
						drAmazing.SetData("Device", null);
					}
				}
			}
	        
	        amzAdapter.setAll(dtAmazing, 1, false);
	        amzAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Same filtering for list2, but type and state come from the row with the same DeviceId in
	 * dtDeviceWizard, only state 1 is kept, and devices missing there are removed. It is called
	 * with szTypeBefore, which may be empty; every type contains an empty query, so all state 1
	 * devices then show.
	 */
	void SearchDevice2(String query) {
        if(amzAdapter2!=null)
        {
	        dtAmazing2 = clsGlobal.dtRoom.Copy();
	        
	        for (int i = dtAmazing2.Count()-1; i >= 0; i--) {
	        	clsDataTable.DataRow drAmazing = dtAmazing2.GetDataRows(i);
	        	Object obj = drAmazing.GetData("Device");
				if (obj != null) {
					boolean IsFound = false;
					clsDataTable dt  = (clsDataTable)obj;
					for (int j = dt.Count()-1; j >= 0; j--) {
						clsDataTable.DataRow dr = dt.GetDataRows(j);
						clsDataTable.DataRow drWizard = clsGlobal.dtDeviceWizard.Find(dr.GetData("DeviceId"));
						if (drWizard != null) {
							if (drWizard.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase()) && drWizard.GetData("DeviceState").equals(1)) {
								IsFound = true;
							} else {
								dt.DeleteRows(j);
							}
						}else{
							dt.DeleteRows(j);
						}
					}
					if (!IsFound) {
						drAmazing.SetData("Device", null);
					}
				}
			}
	        
	        // AmazingItemPerRow sets how many devices share a row here, where the dialog list uses
	        // 1.
	        amzAdapter2.setAll(dtAmazing2, clsGlobal.AmazingItemPerRow, false);
	        amzAdapter2.notifyDataSetChanged();
        }
    }
	
	/**
	 * Writes a snapshot as a PNG named Snap plus date and time under sdcard/SmartHomeSnapshot.
	 * Failures are only logged, so the caller gets no sign that a snapshot was not written.
	 */
	public void saveBitmap(Bitmap bitmap){
		// Snapshot gives null until the first frame has arrived; then nothing is saved.
		if(bitmap == null) return;
		//Generate Filename
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the + 1. Hour, minute, second and millisecond are
		// padded, so 9:05:07 with millisecond 42 gives "090507042".
		String szDateTime = clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)) + " "+String.format("%02d%02d%02d%03d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND));
		
		File theDir = new File("sdcard/SmartHomeSnapshot");
		if (!theDir.exists()) {
            theDir.mkdir(); //scenario : first time run
        }
        // Millisecond precision in the name keeps two quick snapshots from sharing a file.
        File imagePath = new File("sdcard/SmartHomeSnapshot/Snap"+szDateTime+".png");
        if (!imagePath.exists()) {
        	try {
				imagePath.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
        	Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
        	Log.e("GREC", e.getMessage(), e);
        }
	}

	@Override
	public void OnActionBarBack() {GoBack();}
	
	/**
	 * Replaces this fragment with frg_menu_device, passing DeviceType M. The back button, action
	 * bar back, message 7620 and each failure message all call it, and IsAlreadyBack limits that
	 * to one fragment change per instance.
	 */
	void GoBack()
	{
		if(!IsAlreadyBack)
	    {
			clsMyFragment f = new frg_menu_device();
			f.bunArgs.putString("DeviceType", "M");
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	    	clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	IsAlreadyBack = true;
	    }
	}

	/**
	 * Moves between the three screen states and always records the new one in prevstate. Going
	 * from media to either video state shows svCamera and hides the media frame; going to media
	 * from a video state hides the arrows, overlay and video and shows the frame. Media to media
	 * changes only bHolderSHow.
	 */
	public void ShowOrHideHolder(int show)
	{
		switch (show) {
		case VIEW_CAM_WITH_HOLDER:
			bHolderSHow = true;
			btnTop.setVisibility(View.VISIBLE);
			btnBottom.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			
			if(prevstate ==VIEW_MEDIA)
			{
				svCamera.setVisibility(View.VISIBLE);
				framelayout.setVisibility(View.GONE);	
			}
			break;
		case VIEW_CAM_NO_HOLDER:
			bHolderSHow = false;
			btnTop.setVisibility(View.INVISIBLE);
			btnBottom.setVisibility(View.INVISIBLE);
			btnLeft.setVisibility(View.INVISIBLE);
			btnRight.setVisibility(View.INVISIBLE);
			
			if(prevstate ==VIEW_MEDIA)
			{
				svCamera.setVisibility(View.VISIBLE);
				framelayout.setVisibility(View.GONE);	
			}
			break;
		case VIEW_MEDIA:
			bHolderSHow = false;
			//only switch the views when coming from a camera state
			if(prevstate ==VIEW_CAM_NO_HOLDER || prevstate ==VIEW_CAM_WITH_HOLDER)
			{
				btnTop.setVisibility(View.INVISIBLE);
				btnBottom.setVisibility(View.INVISIBLE);
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
				llDeviceContainer.setVisibility(View.INVISIBLE);
				svCamera.setVisibility(View.INVISIBLE);
				framelayout.setVisibility(View.VISIBLE);
			}
			break;
		}
		prevstate = show;	
	}
	
	/**
	 * Redraws list2 so its icons, read from clsGlobal.dtDevice on each bind, pick up state
	 * changes.
	 */
	@Override
	public void OnAutoUpdateDeviceState()
	{
		if (amzAdapter2 != null)//option button
		{
			amzAdapter2.notifyDataSetChanged();
		}
	}

	/**
	 * On yes the template row placed on the button's tag runs through dm25, as an unconfirmed
	 * wizard tap does; any click dismisses the shared confirmation dialog.
	 */
	private View.OnClickListener onConfirmationClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.pop_up_confirmation_yes:
				clsDataTable.DataRow dr = (clsDataTable.DataRow)v.getTag();
				dm25_ExecuteSpecificWizard.UnsetAll();
				dm25_ExecuteSpecificWizard.Set(new Object[] {new Object[] {dr.GetData("TemplateId")}});
				break;
			}
			clsGlobal.dlgConfirmation.dismiss();
		}
	};
	
	/**
	 * Dispatches clicks by view id: the bottom controls, the rows of the three lists, the
	 * selection dialog and the curtain popup. Ids travel in tags stored under the view's own id,
	 * which is why handlers read v.getTag(v.getId()).
	 */
	@Override
	public void OnViewClick(View v)
	{
			switch (v.getId()){
			case R.id.camera_ll_holder:
			case R.id.camera_btni_holder:
				// Only from the no-arrows state does this show the arrows; from the state with
				// arrows, or from media, it hides them.
				if(prevstate == VIEW_CAM_NO_HOLDER)
					ShowOrHideHolder(VIEW_CAM_WITH_HOLDER);
					else
					ShowOrHideHolder(VIEW_CAM_NO_HOLDER);
					break;
			case R.id.camera_ll_mute:
			case R.id.camera_txt_mute:
				// The layout and text do not toggle the checkbox themselves, so they flip it here.
				// A click on the checkbox itself has already toggled it and is only read.
				// Mute and capture need camera, which exists only after message 40 has been
				// handled; until then a tap changes nothing.
				if(camera == null) break;
				chkMute.setChecked(!chkMute.isChecked());
				isMute = chkMute.isChecked();
				if(isMute){
					camera.stopListening(0);
				}else{
					camera.startListening(0);
				}
				break;
			case R.id.camera_chk_mute:
				// Without a camera the checkbox is put back to isMute, undoing the toggle the
				// click already made.
				if(camera == null){chkMute.setChecked(isMute); break;}
				isMute = chkMute.isChecked();
				if(isMute){
					camera.stopListening(0);
				}else{
					camera.startListening(0);
				}
				break;
			case R.id.camera_ll_capture:
			case R.id.camera_btni_capture:
				if(camera == null) break;
				// The snapshot of channel 0 goes straight to saveBitmap, which writes the file on
				// the calling thread.
				saveBitmap(camera.Snapshot(0));
				isSnap  = true;
				break;
			case R.id.camera_ll_media:
			case R.id.camera_btni_media:
				// The gallery gets a copy of this fragment's arguments, including DeviceId, plus
				// the frg_camera flag.
				isToMediaLibrary  = true;
				frg_gallery g = new frg_gallery();
				g.bunArgs = new Bundle(bunArgs);
				g.bunArgs.putBoolean("frg_camera", true);
	    		clsGlobal.ChangeFragment(R.id.frame_1_main, g);
				break;
			case R.id.camera_ll_set_device:
			case R.id.camera_btni_set_device:
				SelectDevice();
				break;
			case R.id.camera_ll_wizard:
			case R.id.camera_btni_wizard:
				// The else below belongs to the inner if, so nothing happens while the arrows are
				// hidden. Otherwise the button toggles the wizard list: it hides the overlay if
				// that list is showing, else shows it and sets the device list to GONE.
				if (bHolderSHow)
				if (llDeviceContainer.getVisibility() == View.VISIBLE && amzListView3.getVisibility() == View.VISIBLE) {
					llDeviceContainer.setVisibility(View.INVISIBLE);
				}else{
					amzAdapter3.notifyDataSetChanged();
					
					llDeviceContainer.setVisibility(View.VISIBLE);
					amzListView2.setVisibility(View.GONE);
					amzListView3.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btnBack:
				GoBack();
			break;case R.id.amazing_row_child_camera_img_icon:
				int NextState = clsDeviceManager.GetNextState((Integer)v.getTag(v.getId()),clsGlobal.dtDevice);
				switch (clsDeviceManager.GetType((Integer)v.getTag(v.getId())).charAt(0))
				{
				case 'A':case 'F':
					dm16_RemoteAc.Set(new Object[] {new Object[] {(Integer)v.getTag(v.getId()), NextState}});
				break;case 'D':case 'T':case 'H':
					dm17_RemoteTv.Set(new Object[] {new Object[] {(Integer)v.getTag(v.getId()),NextState}});
				break;case 'C':
					ShowCurtainPopUp(v);
				break;case 'L':case 'S':
					dm19_RemoteOther.Set(new Object[] {new Object[] {(Integer)v.getTag(v.getId()), NextState}});
				break;
				}
			break;case R.id.amazing_row_child_device_img_icon:
				if (amzListView2.getVisibility() == View.VISIBLE) {
					int NextState2 = clsDeviceManager.GetNextState((Integer)v.getTag(v.getId()),clsGlobal.dtDevice);
					switch (clsDeviceManager.GetType((Integer)v.getTag(v.getId())).charAt(0))
					{
					case 'L':case 'A':case 'S':case 'F':
						dm19_RemoteOther.Set(new Object[] {new Object[] {v.getTag(v.getId()), NextState2}});
					break;case 'D':case 'T':case 'H':
						dm17_RemoteTv.Set(new Object[] {new Object[] {v.getTag(v.getId()), NextState2}});
					break;case 'C':
						dm18_RemoteCurtain.Set(new Object[] {new Object[] {v.getTag(v.getId()), NextState2}});
					break;
					}
				} else {
					if(clsGlobal.IsWizardNeedConfirmation)
					{
						// onConfirmationClick expects this template row back as the yes button's
						// tag.
						clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00031"), clsWizardManager.GetName((Integer)v.getTag(v.getId()))), onConfirmationClick, clsGlobal.dtTemplate.Find(v.getTag(v.getId())));
					}
					else
					{
						dm25_ExecuteSpecificWizard.UnsetAll();
						dm25_ExecuteSpecificWizard.Set(new Object[] {new Object[] {(Integer)v.getTag(v.getId())}});
					}
				}
			break;case R.id.amazing_row_child_device_chk2_chk_on:
				if (((CheckBox)v).isChecked()) {
					clsDeviceManager.SetState((Integer)v.getTag(v.getId()),1, clsGlobal.dtDeviceWizard);
				} else {
					clsDeviceManager.SetState((Integer)v.getTag(v.getId()),2, clsGlobal.dtDeviceWizard);
				}
				amzAdapter.notifyDataSetChanged();
			break;case R.id.pop_up_curtain_open:
				btniCurtainOpen.setImageResource(R.drawable.cc_open_on);
				btniCurtainPause.setImageResource(R.drawable.cc_stop);
				btniCurtainClose.setImageResource(R.drawable.cc_close);
				dm18_RemoteCurtain.Set(new Object[] {new Object[] {v.getTag(v.getId()), 1}});
			break;case R.id.pop_up_curtain_pause:
				btniCurtainOpen.setImageResource(R.drawable.cc_open);
				btniCurtainPause.setImageResource(R.drawable.cc_stop_on);
				btniCurtainClose.setImageResource(R.drawable.cc_close);
				dm18_RemoteCurtain.Set(new Object[] {new Object[] {v.getTag(v.getId()), 2}});
			break;case R.id.pop_up_curtain_close:
				btniCurtainOpen.setImageResource(R.drawable.cc_open);
				btniCurtainPause.setImageResource(R.drawable.cc_stop);
				btniCurtainClose.setImageResource(R.drawable.cc_close_on);
				dm18_RemoteCurtain.Set(new Object[] {new Object[] {v.getTag(v.getId()), 0}});
			break;case R.id.pop_up_select_device_wizard_btnt_no:
				clsGlobal.dtDeviceWizard = dtOriginalDeviceState.Copy();
				if (dlg != null) dlg.dismiss();
			break;case R.id.pop_up_select_device_wizard_btnt_yes:
				InsertDeviceMenu();
				SearchDevice2(szTypeBefore);
				amzAdapter2.notifyDataSetChanged();
				if (dlg != null) dlg.dismiss();
			break;}
	}
	
	/**
	 * Opens the curtain popup for the tapped device unless another popup is held in dlg. If the
	 * device's state in clsGlobal.dtDevice is 3, command 0 is sent first. Each button carries the
	 * device id as a tag under its own id for the curtain cases in OnViewClick, and the dismiss
	 * listener clears dlg.
	 */
	void ShowCurtainPopUp(View v)
	{
		if (dlg == null) {
			int DeviceId = (Integer)v.getTag(v.getId());
			
			if (clsDeviceManager.GetState(DeviceId, clsGlobal.dtDevice) == 3)
				dm18_RemoteCurtain.Set(new Object[] {new Object[] {DeviceId, 0}});
			
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_curtain);
			TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_curtain_txt_title);
			tvTitle.setText(clsDeviceManager.GetName(DeviceId));
			
			btniCurtainOpen = (ImageView)vw.findViewById(R.id.pop_up_curtain_open);
			btniCurtainOpen.setOnClickListener(onClick);
			btniCurtainOpen.setTag(btniCurtainOpen.getId(), DeviceId);
			
			btniCurtainClose = (ImageView)vw.findViewById(R.id.pop_up_curtain_close);
			btniCurtainClose.setOnClickListener(onClick);
			btniCurtainClose.setTag(btniCurtainClose.getId(), DeviceId);

			btniCurtainPause = (ImageView)vw.findViewById(R.id.pop_up_curtain_pause);
			btniCurtainPause.setOnClickListener(onClick);
			btniCurtainPause.setTag(btniCurtainPause.getId(), DeviceId);

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {    
			    public void onDismiss(DialogInterface dialog) {    
			        dlg = null;    
			    }    
			});    
		}		
	}
    
    /**
     * View ids given to the arrows in InitCamera and used by the layout rules of
     * llDeviceContainer; being compile-time constants, they can serve as case labels in btnClick.
     */
    private static final int left = 3,right = 6,top = 1,bottom = 2;
    /**
     * Sends a pan or tilt command on channel 0 for the pressed arrow. With isFlip set each
     * direction is sent as its opposite, up as down and left as right, to match the flipped video
     * mode chosen in InitCamera. Every command uses the same extra bytes.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				
			
			switch(v.getId()){
			case top:
				if(!isFlip){
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)AVIOCTRLDEFs.AVIOCTRL_PTZ_UP, (byte)8,(byte)0,(byte)0,(byte)0,(byte)0));
				}else{
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)AVIOCTRLDEFs.AVIOCTRL_PTZ_DOWN, (byte)8,(byte)0,(byte)0,(byte)0,(byte)0));
				}
				break;
			case bottom:
				if(!isFlip){
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)AVIOCTRLDEFs.AVIOCTRL_PTZ_DOWN, (byte)8,(byte)0,(byte)0,(byte)0,(byte)0));
				}else{
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)AVIOCTRLDEFs.AVIOCTRL_PTZ_UP, (byte)8,(byte)0,(byte)0,(byte)0,(byte)0));
				}
				break;
			case left:
				if(!isFlip){
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT, (byte)8,(byte)0,(byte)0,(byte)0,(byte)0));
				}else{
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)AVIOCTRLDEFs.AVIOCTRL_PTZ_RIGHT, (byte)8,(byte)0,(byte)0,(byte)0,(byte)0));
				}
				break;
			case right:
				if(!isFlip){
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)AVIOCTRLDEFs.AVIOCTRL_PTZ_RIGHT, (byte)8,(byte)0,(byte)0,(byte)0,(byte)0));
				}else{
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT, (byte)8,(byte)0,(byte)0,(byte)0,(byte)0));
				}
				break;
			}			
		}
	};
	
	/**
	 * Mirrors chkMute; it starts true like the checkbox set in onCreateView, and startListening is
	 * not called until the user unmutes.
	 */
	private boolean isMute = true;
	/**
	 * Set by GoBack after its single fragment change.
	 */
	boolean IsAlreadyBack = false;
	/**
	 * Wrap-content params with two rules; for the top arrow, CENTER_HORIZONTAL and
	 * ALIGN_PARENT_TOP pin it to the middle of the upper edge.
	 */
	private RelativeLayout.LayoutParams getLayoutParams(int Position,int Align) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(Position);
        layoutParams.addRule(Align);
        return layoutParams;
	}
	
    /**
     * Adapter for the checkbox list in the selection dialog. all holds sections as pairs of a
     * header string and its rows, and positions run through the sections in order.
     */
    class CustomAmazingAdapter extends AmazingAdapter {
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt, int ItemCount) {
        	setAll(dt, ItemCount, false);
        }
        /**
         * Replaces all with sections built by clsAmazingData.getAllData; callers follow with
         * notifyDataSetChanged.
         */
        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
        }

        /**
         * Sum of every section's row count.
         */
        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) res += getAll().get(i).second.size();
            return res;
        }

        /**
         * Walks the sections keeping c as the position each one starts at; with sizes 2 and 3,
         * position 3 falls in [2,5) and returns row 1 of the second section. A position past the
         * end returns null.
         */
        @Override
        public clsDevice getItem(int position) {
        	
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if(position >= c && position < c + getAll().get(i).second.size()) {
                    return getAll().get(i).second.get(position - c);
                }
                c+= getAll().get(i).second.size();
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

        /**
         * A new row gets one child per device id with its checkbox wired to onClick; the code
         * after binds ids, checkbox state, icons and names. A reused row keeps its children and
         * reads liId by child position, so it relies on rows holding the same number of ids.
         */
        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            clsDevice device = getItem(position);

            LinearLayout ll;
            if (res == null){
            {
            	res = clsGlobal.Inflate(R.layout.vw_amazing_row_device_chk2, null);
            	ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items_chk2);
				for (int i = 0; i < device.liId.size(); i++) {//liId holds the device ids of this row
					View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk2, null);
					ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_device_chk2_img_icon);
					TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_chk2_txt_name);
					v.findViewById(R.id.amazing_row_child_device_chk2_chk_on).setOnClickListener(onClick);
					
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.weight = 1.0f;
					v.setLayoutParams(p);
					ll.addView(v);
				}
            }
           
            }
			ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items_chk2);
			// A row with no ids hides its item strip.
			if (device.liId.size() == 0) {
				ll.setVisibility(View.GONE);
			} else {
				if (ll.getChildCount() == 0) {
					for (int i = 0; i < device.liId.size(); i++) {
						View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk2, null);
						
						ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_device_chk2_img_icon);
						TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_chk2_txt_name);
						View vw = v.findViewById(R.id.amazing_row_child_device_chk2_chk_on);
						
						// The device id is stored under the checkbox's own id, matching
						// v.getTag(v.getId()) in OnViewClick.
						vw.setTag(vw.getId(), device.liId.get(i));
						((CheckBox)vw).setChecked(clsDeviceManager.GetState((Integer) device.liId.get(i),clsGlobal.dtDeviceWizard) == 1);			
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						imgIcon.setImageResource(clsDeviceManager.GetIcon(clsDeviceManager.GetType((Integer) device.liId.get(i))));
						tvName.setText(clsDeviceManager.GetName((Integer) device.liId.get(i)));
						
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
						p.weight = 1.0f;
						v.setLayoutParams(p);
						ll.addView(v);
					}
				} else {
					for (int i = 0; i < ll.getChildCount(); i++) {
						View v = ll.getChildAt(i);
						ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_device_chk2_img_icon);
						TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_chk2_txt_name);
						View vw = v.findViewById(R.id.amazing_row_child_device_chk2_chk_on);
						
						vw.setTag(vw.getId(), device.liId.get(i));
						((CheckBox)vw).setChecked(clsDeviceManager.GetState((Integer) device.liId.get(i),clsGlobal.dtDeviceWizard) == 1);			
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						imgIcon.setImageResource(clsDeviceManager.GetIcon(clsDeviceManager.GetType((Integer) device.liId.get(i))));
						tvName.setText(clsDeviceManager.GetName((Integer) device.liId.get(i)));
					}
				}
				ll.setVisibility(View.VISIBLE);
			}
            return res;
        }
        
       /**
        * Section strings hold fields split by the same separator used for saved devices, room id
        * first; limit -1 keeps empty trailing fields, and only s[0] is used for icon and name.
        */
       @Override
       protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    	   ImageView img = (ImageView)view.findViewById(R.id.amazing_header_device_chk2_img_room_icon);
    	   TextView lSectionTitle = (TextView)view.findViewById(R.id.amazing_header_device_chk2_txt_room_name);
    	   final String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
           if (displaySectionHeader) {
                  img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
                  img.setVisibility(View.VISIBLE);
        	   	  lSectionTitle.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
                  lSectionTitle.setVisibility(View.VISIBLE);
           } else {
                  lSectionTitle.setVisibility(View.GONE);
                  img.setVisibility(View.GONE);
           }
       }

       /**
        * alpha shifted left by 24 is ORed into the top byte, the alpha channel of the ARGB colour;
        * alpha 128 puts 0x80 there when the stored colour leaves that byte clear.
        */
       @Override
       public void configurePinnedHeader(View header, int position, int alpha) {
    	   clsGlobal.TranslateView(header);
    	   final String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
    	   ImageView img = (ImageView)header.findViewById(R.id.amazing_header_device_chk2_img_room_icon);
    	   TextView lSectionHeader = (TextView)header.findViewById(R.id.amazing_header_device_chk2_txt_room_name);
    	   img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
    	   
    	   lSectionHeader.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
    	   
           lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
       }

        /**
         * Clamps section into range, then returns the sum of the sizes before it: with sizes 2 and
         * 3, section 1 gives 2 and section 9 clamps to 1 and also gives 2. With no sections it
         * returns 0.
         */
        @Override
        public int getPositionForSection(int section) {
      
        if (section < 0) section = 0;
            if (section >= getAll().size()) section = getAll().size() - 1;
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (section == i){ 
                    return c;
				}
				c+= getAll().get(i).second.size();
			}
			return 0;
		}

		/**
		 * Returns the index of the section holding position, or -1 past the end.
		 */
		@Override
		public int getSectionForPosition(int position) {
		
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size())
					return i;
				c += getAll().get(i).second.size();
			}
			return -1;
		}

		/**
		 * Header strings of the sections in order, as parsed by the header methods.
		 */
		@Override
		public String[] getSections() {
		
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) res[i] = getAll().get(i).first;
			return res;
		}
	}
	
    /**
     * Adapter for list2 over the video; same section arithmetic as CustomAmazingAdapter, but rows
     * show device icons from clsGlobal.dtDevice that change the device when tapped.
     */
    class CustomAmazingAdapter2 extends AmazingAdapter {
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt, int ItemCount) {
        	setAll(dt, ItemCount, false);
        }
        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
        }

        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) res += getAll().get(i).second.size();
            return res;
        }

        @Override
        public clsDevice getItem(int position) {
        	
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if(position >= c && position < c + getAll().get(i).second.size()) {
                    return getAll().get(i).second.get(position - c);
                }
                c+= getAll().get(i).second.size();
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

        /**
         * A new row is bound by the branch that walks existing children; slots whose id is -1 are
         * hidden there, and the zero-child branch builds children only for a reused row that has
         * none.
         */
        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            clsDevice device = getItem(position);

            LinearLayout ll;
            if (res == null){
            {
            	res = clsGlobal.Inflate(R.layout.vw_amazing_row_camera, null);
            	ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_camera_items);
				for (int i = 0; i < device.liId.size(); i++) {//liId holds the device ids of this row
					View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_camera, null);
					ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_camera_img_icon);
					TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_camera_txt_name);
					imgIcon.setOnClickListener(onClick);
					
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.weight = 1.0f;
					v.setLayoutParams(p);
					ll.addView(v);
				}
            }
           
            }
			ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_camera_items);
			if (device.liId.size() == 0) {
				ll.setVisibility(View.GONE);
			} else {
				if (ll.getChildCount() == 0) {
					for (int i = 0; i < device.liId.size(); i++) {
						View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_camera, null);
						
						ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_camera_img_icon);
						TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_camera_txt_name);
						
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						// The icon comes from clsGlobal.dtDevice, so it shows the live state that
						// OnAutoUpdateDeviceState redraws.
						imgIcon.setImageResource(clsDeviceManager.GetIcon(clsGlobal.dtDevice,(Integer) device.liId.get(i)));
						tvName.setText(clsDeviceManager.GetName((Integer) device.liId.get(i)));
						// These children are new, so they need the click listener here as well.
						imgIcon.setOnClickListener(onClick);
						
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
						p.weight = 1.0f;
						v.setLayoutParams(p);
						ll.addView(v);
					}
				} else {
					for (int i = 0; i < ll.getChildCount(); i++) {
						View v = ll.getChildAt(i);
						if (device.liId.get(i).equals(-1)) ll.getChildAt(i).setVisibility(View.INVISIBLE);
						else {
							ll.getChildAt(i).setVisibility(View.VISIBLE);
							
							ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_camera_img_icon);
							TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_camera_txt_name);
							
							imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
							tvName.setTag(tvName.getId(), device.liId.get(i));
							imgIcon.setImageResource(clsDeviceManager.GetIcon(clsGlobal.dtDevice,(Integer) device.liId.get(i)));
							tvName.setText(clsDeviceManager.GetName((Integer) device.liId.get(i)));
						}
					}
				}
				ll.setVisibility(View.VISIBLE);
			}
            return res;
        }
        
       @Override
       protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    	   ImageView img = (ImageView)view.findViewById(R.id.amazing_header_camera_img_room_icon);
    	   TextView lSectionTitle = (TextView)view.findViewById(R.id.amazing_header_camera_txt_room_name);
    	   final String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
           if (displaySectionHeader) {
                  img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
                  img.setVisibility(View.VISIBLE);
        	   	  lSectionTitle.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
                  lSectionTitle.setVisibility(View.VISIBLE);
           } else {
                  lSectionTitle.setVisibility(View.GONE);
                  img.setVisibility(View.GONE);
           }
       }

       @Override
       public void configurePinnedHeader(View header, int position, int alpha) {
    	   clsGlobal.TranslateView(header);
    	   final String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
    	   ImageView img = (ImageView)header.findViewById(R.id.amazing_header_camera_img_room_icon);
    	   TextView lSectionHeader = (TextView)header.findViewById(R.id.amazing_header_camera_txt_room_name);
    	   img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
    	   
    	   lSectionHeader.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
    	   
           lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
       }

        @Override
        public int getPositionForSection(int section) {
      
        if (section < 0) section = 0;
            if (section >= getAll().size()) section = getAll().size() - 1;
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (section == i){ 
                    return c;
				}
				c+= getAll().get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
		
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size())
					return i;
				c += getAll().get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
		
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) res[i] = getAll().get(i).first;
			return res;
		}
	}
    
    /**
     * Adapter for the wizard list; items are template ids shown with the wizard icon and
     * TemplateName from clsGlobal.dtTemplate.
     */
    class CustomAmazingAdapter3 extends AmazingAdapter {
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt , int ItemCount) {
        	setAll(dt, ItemCount, false);
        }
        public void setAll(clsDataTable dt , int ItemCount, boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt, ItemCount , IncludeSubNull);
        }

        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) res += getAll().get(i).second.size();
			return res;
		}

		@Override
		public clsDevice getItem(int position) {
		
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if(position >= c && position < c + getAll().get(i).second.size()) {
					return getAll().get(i).second.get(position - c);
				}
				c+= getAll().get(i).second.size();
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

		/**
		 * New rows get one child per id with the icon wired to onClick; binding then walks the
		 * children, hiding slots whose id is -1.
		 */
		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			
			View res = convertView;
			clsDevice device = getItem(position);

			LinearLayout ll;
			if (res == null){
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
				ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
				for (int i = 0; i < device.liId.size(); i++) {
						View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
					ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_device_img_icon);
					TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
					imgIcon.setOnClickListener(onClick);
					
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.weight = 1.0f;
					v.setLayoutParams(p);
					ll.addView(v);
				}
			}
			ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
			if (device.liId.size() == 0) {
				ll.setVisibility(View.GONE);
			} else {
				ll.setVisibility(View.VISIBLE);
				for (int i = 0; i < ll.getChildCount(); i++) {
					View v = ll.getChildAt(i);
					if (device.liId.get(i).equals(-1)) ll.getChildAt(i).setVisibility(View.INVISIBLE);
					else {
						ll.getChildAt(i).setVisibility(View.VISIBLE);
						ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_device_img_icon);
						TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
						
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						imgIcon.setImageResource(clsWizardManager.GetIcon((Integer)device.liId.get(i)));
						tvName.setText(clsGlobal.dtTemplate.Find(device.liId.get(i)).GetData("TemplateName").toString());
					}
				}
			}
			return res;
		}
		
		/**
		 * Both header hooks hide the header, so templates show without room sections.
		 */
		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			header.setVisibility(View.GONE);
		}

		/**
		 * Same clamping and offset sum as in CustomAmazingAdapter.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section < 0) section = 0;
			if (section >= getAll().size()) section = getAll().size() - 1;
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (section == i) {
					return c;
				}
				c+= getAll().get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
		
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
		
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) res[i] = getAll().get(i).first;
			return res;
		}
	}
	
}
