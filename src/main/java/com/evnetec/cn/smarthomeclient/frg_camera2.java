/*
 * Shows a live P2P camera picture in landscape. Pan buttons sit around the picture and work while
 * held down, and a side menu over the video controls home devices and runs wizards. When the view
 * is created, the code starts the camera library, builds the overlay, and asks data manager 40 for
 * the camera's details. A message with what 40 then connects the camera. cameraMsg turns the
 * library's status callbacks into message codes, and HandleMsg uses those codes to start video,
 * hide the progress bar or leave the screen. The devices chosen for the menu live in
 * clsGlobal.dtDeviceWizard, where state 1 marks a chosen device; they are loaded from a per-user
 * preference on start and saved back on destroy. Three sectioned adapters flatten room sections
 * into rows for the picker dialog, the overlay device grid and the wizard grid.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.camlib.MySurfaceView3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class frg_camera2 extends clsMyFragment implements SurfaceHolder.Callback, CamMsgListener 
{

    /**
     * Display modes for ShowOrHideHolder: the camera with the pan buttons shown, the camera with
     * them hidden, and media view, where the frame layout replaces the surface.
     */
    private final int VIEW_CAM_WITH_HOLDER = 1;
    private final int VIEW_CAM_NO_HOLDER = 2;
    private final int VIEW_MEDIA = 3;
    
    SurfaceView svCamera;
    View Parent;
    LinearLayout llHolder, llDeviceContainer, llOptionMenu, llMediaLibrary, llSnapShot;
    CheckBox chkSpeak, chkMute;
    clsDataManager dm16_RemoteAc, dm17_RemoteTv, dm18_RemoteCurtain, dm19_RemoteOther, dm25_ExecuteSpecificWizard,
    			   dm40_DetailIpCamera;
    
    Dialog dlg;
    Button btnTop, btnLeft, btnRight, btnBottom;
    AmazingListView amzListView2, amzListView3;
    AmazingListView amzListView;
    CustomAmazingAdapter amzAdapter;
    CustomAmazingAdapter2 amzAdapter2;
    CustomAmazingAdapter3 amzAdapter3;
    ImageView btniCurtainOpen, btniCurtainClose, btniCurtainPause;
    clsDataTable dtAmazing, dtAmazing2, dtAmazing3,dtOriginalDeviceState;
    clsMyAdapter adapterDevice;
    /**
     * Last mode passed to ShowOrHideHolder. The holder toggle reads it, and VIEW_MEDIA hides the
     * camera views only when it is entered from one of the two camera modes.
     */
    private int prevstate = VIEW_CAM_WITH_HOLDER;
    /**
     * True only in VIEW_CAM_WITH_HOLDER. While it is false, the device-type menu entries and the
     * wizard entry ignore clicks.
     */
    boolean bHolderSHow = true;
    boolean isSnap = false; 
    boolean bvideo1 = false;
    boolean bvideo2 = false;
    boolean isSurfaceReady = false;
    /**
     * Set when the camera detail row has IpCamPosition 2, and passed as the first SetFlip argument
     * once the camera connects.
     */
    boolean isFlip = false;
    /**
     * Resolution code from the camera detail row. HandleMsg maps 11, 12, 13 and 15 to a playVideo
     * stream index; any other value starts no video.
     */
    int IpCamResolution = 0;
    boolean isLastfromMediaLibrary = false;
    boolean isToMediaLibrary = false;
    
    boolean bFirst = true;
    /**
     * Device type whose menu entry last opened the overlay grid. Tapping the same entry again
     * closes it, and the yes button of the select-device dialog reuses it to refilter the grid.
     */
    String szTypeBefore = "";
    FrameLayout framelayout;
    public SurfaceHolder holder; 
    public MySurfaceView3 surface; 
    RelativeLayout rlCamera;
    SurfaceHolder shCamera;
    
    /**
     * Live camera handle. It stays null until a what 40 message arrives and becomes null again in
     * onDestroyView, so every camera call checks it first.
     */
    Ipcamera cam;

    public frg_camera2(){}
    
    @Override
    public void onDestroyView()
    {
    	// Streams and the connection are stopped while cam still exists, and only after that is
    	// the library itself deinitialised.
    	if(cam!=null)
    	{
    		cam.stopVideo();
    		cam.stopAudio();
    		cam.stopSpeak();
    		cam.stopConnect();
    	}
    	cam=null;
    	CamLib.deinitIpcamLib();
    	// Saves every device whose DeviceState is 1 as an "id,id'_'/" piece. For devices 3 and 7
    	// the stored value is "3,3'_'/7,7'_'/". InitBubun splits this on the separator
    	// (String.split drops the trailing empty piece) and reads the part before each comma.
    	String szSetDevice = "";
    	for(int i = 0; i < clsGlobal.dtDeviceWizard.Count(); i++)
    	{
    		clsDataTable.DataRow dr = clsGlobal.dtDeviceWizard.GetDataRows(i);
    		if ((Integer)dr.GetData("DeviceState") == 1)
    			szSetDevice += dr.GetData("DeviceId").toString() + "," + dr.GetData("DeviceId").toString() + "'_'/";
    	}
    	clsGlobal.SavePrefPerUser("CameraSetDevice", szSetDevice);
    	
        // The dm managers, dtAmazing2 and dtAmazing3 are built in InitBubun. adapterDevice,
        // dtAmazing and dtOriginalDeviceState exist only after SelectDevice has opened once, so
        // each object is destroyed only when it is non-null.
        if(dm16_RemoteAc != null)
        	dm16_RemoteAc.Destroy();
        if(dm17_RemoteTv != null)
        	dm17_RemoteTv.Destroy();
        if(dm18_RemoteCurtain != null)
        	dm18_RemoteCurtain.Destroy();
        if(dm19_RemoteOther != null)
        	dm19_RemoteOther.Destroy();
        if(dm40_DetailIpCamera != null)
        	dm40_DetailIpCamera.Destroy();
        
        if(adapterDevice != null)
        	adapterDevice.Destroy();
        
        if(dm25_ExecuteSpecificWizard != null)
        	dm25_ExecuteSpecificWizard.Destroy();
        
        if(dtAmazing != null)
        	dtAmazing.Destroy();
        if(dtAmazing2 != null)
        	dtAmazing2.Destroy();
        if(dtAmazing3 != null)
        	dtAmazing3.Destroy();
        
        if(dtOriginalDeviceState != null)
        	dtOriginalDeviceState.Destroy();
        // Closes any open curtain or device-selection dialog along with the view, and clears the
        // handle so a new view starts with no dialog.
        if(dlg != null)
        	dlg.dismiss();
        
        dlg = null;
    	// Undoes the landscape lock set in onCreateView.
    	clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroyView();
    }
	
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		isToMediaLibrary = false;
		// Locks the screen to landscape for the camera; onDestroyView sets portrait again.
		clsGlobal.actMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreateView(inflater, container, savedInstanceState);
		Parent = clsGlobal.Inflate(R.layout.frg_camera2, container, false);
		
		// The same MySurfaceView3 is later passed to attachSurfaceView in InitCamera.
		surface = (MySurfaceView3) Parent.findViewById(R.id.svCamera);
		holder = surface.getHolder();
		holder.addCallback(this);
		
		rlCamera = (RelativeLayout) Parent.findViewById(R.id.rlCamera);
		// The four pan buttons are built in code with the ids top, bottom, right and left (1, 2, 5
		// and 4). Each id has two uses: the device container below is anchored between the buttons
		// by these ids, and btnTouch sends the pressed button's id to ptzControl as the pan
		// command.
		btnTop = new Button(getActivity());
		btnTop.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP));
	    rlCamera.addView(btnTop);
	    btnTop.bringToFront();
	    btnTop.setId(top);
	    
		btnBottom = new Button(getActivity());
		btnBottom.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM));
        rlCamera.addView(btnBottom);
        btnBottom.bringToFront();
        btnBottom.setId(bottom);
        
		btnRight = new Button(getActivity());
		btnRight.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT));
        rlCamera.addView(btnRight);
        btnRight.bringToFront();
        btnRight.setId(right);
        
		btnLeft = new Button(getActivity());
		btnLeft.setLayoutParams(getLayoutParams(RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT));
        rlCamera.addView(btnLeft);
        btnLeft.bringToFront();
        btnLeft.setId(left);
        
        // Overlay that fills the space inside the four pan buttons and later holds the device and
        // wizard grids added in InitBubun. Its RelativeLayout rules must name the same ids that
        // were given to the buttons above.
        llDeviceContainer = new LinearLayout(getActivity());
        llDeviceContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); 
		layoutParams.addRule(RelativeLayout.ABOVE, bottom); 
		layoutParams.addRule(RelativeLayout.BELOW, top); 
		layoutParams.addRule(RelativeLayout.LEFT_OF, right); 
		layoutParams.addRule(RelativeLayout.RIGHT_OF, left);
        llDeviceContainer.setLayoutParams(layoutParams);
        rlCamera.addView(llDeviceContainer);
        llDeviceContainer.setId(99);
	    
        // The container must exist before SetListener runs, because SetListener attaches listeners
        // to it and to the views that FindView looks up.
        FindView(Parent);
        SetListener();
        
        
        framelayout=(FrameLayout) Parent.findViewById(R.id.camera_frame);
        
        
        // Both boxes start checked, which this screen treats as audio muted and talk-back off.
        // PlayAudio and Speak act only when a box is unchecked.
        chkMute = (CheckBox)Parent.findViewById(R.id.camera_chk_mute);
        chkMute.setChecked(true);
        chkSpeak = (CheckBox)Parent.findViewById(R.id.camera_chk_speak);
        chkSpeak.setChecked(true);
        // The library is started before InitBubun, whose last step requests the camera details
        // that lead to InitCamera.
        InitCamLib();
        InitBubun(Parent);
        return Parent;
	}
	
	/**
	 * Starts the camera library. A negative result undoes the start at once, and the method
	 * returns without reporting it.
	 */
	void InitCamLib()
	{
		// initial Ipcamera lib
		Integer x = new Integer(0);
        Integer y = new Integer(0);
        int re = CamLib.initIpcamLib(x, y, "" , "", 18118, 30000);

		if ( re < 0 ) {
			CamLib.deinitIpcamLib();
			return;
		}
		
	}
	
    @Override
    public void HandleMsg(Message msg) 
    {
        // Dispatches on msg.what. 25 and 40 carry clsDataTable results. 7616, 7646, 7645 and 7644
        // are the codes cameraMsg posts for connected, connect failure, video playing and
        // disconnected.
        switch(msg.what)
        {
            case 25:
				// Upd_UnsetAll messages carry no result to check. Otherwise a blank SuccessFlag in
				// the first row shows the Info00002 toast.
				if(msg.arg1 != clsMsgComp.Upd_UnsetAll)
            	{
            		clsDataTable dt = (clsDataTable)msg.obj;
            		if(dt.GetDataRows(0).GetData("SuccessFlag").equals(""))
            			clsGlobal.Toast(clsGlobal.Kamus("Info00002"));
            	}
				break;
            case 40:
            	// Reads the first row of the camera detail table: IpCamPosition 2 means flipped,
            	// IpCamResolution picks the stream, and UID names the camera to connect to.
            	if(msg.arg1 == clsMsgComp.Upd_UnsetAll)
					break;
            	clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
				isFlip = ((Integer)dr.GetData("IpCamPosition") == 2); 
				IpCamResolution = (Integer) dr.GetData("IpCamResolution");
				InitCamera(dr.GetData("UID").toString());
				break;
    		case 7616:
    			// camera is ready: apply parameters and flip, then start the video
    			if(cam != null)
    			{
    				String para;
    				// Both branches make the same setParams call; only the first SetFlip argument
    				// follows isFlip.
    				if ( isFlip ) {						
						para = String.format("", String.valueOf(IpCamResolution));
						cam.setParams(para.getBytes() , para.length()) ;
						cam.SetFlip(true, false);
					}
    				else
					{
						para = String.format("", String.valueOf(IpCamResolution));
						cam.setParams(para.getBytes() , para.length()) ;
						cam.SetFlip(false, false);
					}
					
    				// re stays -1 for any resolution other than 11, 12, 13 or 15, so no stream
    				// starts and the progress bar stays visible. For example, IpCamResolution 13
    				// calls playVideo(1), and a result of 0 or more hides the bar.
    				int re = -1;
					// image quality
					switch (IpCamResolution)
					{
						case 11:
								re = cam.playVideo(3);
								break;
						case 12:
								re = cam.playVideo(0);
								break;
						case 13:
								re = cam.playVideo(1);
								break;
						case 15:
								re = cam.playVideo(2);
								break;
					}
					// hide the progress bar
					if(re >= 0)
					{
						// Code 7645, sent when the library reports video playing, also hides the
						// progress bar. Hiding it here covers a playVideo call that succeeded.
						Parent.findViewById(R.id.camera_progress).setVisibility(View.GONE);
					}
    			}    			
        		break;
            // A connection failure leaves the screen through GoBack and then shows Info00057; a
            // disconnect below does the same with Info00055.
            case 7646:
            	GoBack();
            	clsGlobal.Toast(clsGlobal.Kamus("Info00057"));
            	break;
            case 7645:
            	Parent.findViewById(R.id.camera_progress).setVisibility(View.GONE);
            	break;
            case 7644:
            	GoBack();
            	clsGlobal.Toast(clsGlobal.Kamus("Info00055"));
            	
            	break;
        }
    }
	
    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

    /**
     * Builds a P2P camera for the given UID. The listener and the surface are attached before
     * startConnect, so status changes reach cameraMsg and video has a view to draw into. A
     * negative connect result sends the user back at once with the Info00055 toast.
     */
    void InitCamera(String Uid)
    {
    	cam = new Ipcamera(0, Ipcamera.NET_P2P, Uid, "","" , 80, 0, "admin", "", null);
      	if(cam !=null )
      	{
      		cam.attachListener(this);
			// attach surface view
			cam.attachSurfaceView(surface);
      		
			int re = cam.startConnect(false, 0);	
			if(re < 0)
			{
				GoBack();
            	clsGlobal.Toast(clsGlobal.Kamus("Info00055"));
			}
        }
    	
		 
    }



	@Override
	public void cameraMsg(Message content) {
    	// Does no UI work itself. It maps library status values to the codes posted through
    	// PutHandleMessage, which HandleMsg switches on. Other arg1 values and other message kinds
    	// are ignored.
    	switch (content.what) 
		{
		case Ipcamera.CAMERA_STATUS_CHANGED:
				if(content.arg1 == Ipcamera.CONNECTED)
					PutHandleMessage(clsGlobal.CreateHandleMsg(7616));
				else if(content.arg1 == Ipcamera.CONFAIL)
					PutHandleMessage(clsGlobal.CreateHandleMsg(7646));
				else if(content.arg1 == Ipcamera.DISCONNECTED)
					PutHandleMessage(clsGlobal.CreateHandleMsg(7644));
				break;
		case Ipcamera.VIDEO_STATUS_CHANGED:
				if(content.arg1 == Ipcamera.PLAYING)
					PutHandleMessage(clsGlobal.CreateHandleMsg(7645));
				break;
		default:
			break;
		}
	}
    
	/**
	 * Looks up the views that the listeners and mode switches need. svCamera is the same view as
	 * surface, held here as a plain SurfaceView.
	 */
	public void FindView(View Parent)
	{
		llHolder = (LinearLayout) Parent.findViewById(R.id.camera_ll_holder);
		llOptionMenu = (LinearLayout) Parent.findViewById(R.id.llOptionMenu);
		svCamera = (SurfaceView)Parent.findViewById(R.id.svCamera);
		llSnapShot = (LinearLayout) Parent.findViewById(R.id.camera_ll_capture);
		llMediaLibrary = (LinearLayout) Parent.findViewById(R.id.camera_ll_media);
	}

	/**
	 * The pan buttons get touch listeners instead of click listeners, so a press starts movement
	 * and a release stops it. Each row, icon and label shares onClick, and OnViewClick groups a
	 * row id with its icon or label id in one case.
	 */
	public void SetListener() 
	{
		btnTop.setOnTouchListener(btnTouch);
		btnBottom.setOnTouchListener(btnTouch);
		btnLeft.setOnTouchListener(btnTouch);
		btnRight.setOnTouchListener(btnTouch);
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

		Parent.findViewById(R.id.camera_chk_speak).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_ll_speak).setOnClickListener(onClick);
		Parent.findViewById(R.id.camera_txt_speak).setOnClickListener(onClick);
	}

	/**
	 * One-column table keyed by DeviceType; checking with Find before AddRows keeps a single menu
	 * entry per type.
	 */
	public clsDataTable CreateSchemaData()
	{
		clsDataTable dtData = new clsDataTable();
		
		dtData.AddColumns("DeviceType");
		
		dtData.SetPrimaryKey("DeviceType");
		
		return dtData;
	}

	/**
	 * Adds one menu entry per row of device types and tags each entry with its type string, which
	 * ClearDeviceMenu later inspects. An empty table adds nothing and only hides the overlay.
	 */
	public void AddDeviceMenu(clsDataTable dtData)
	{
		if(dtData.Count() == 0)
			llDeviceContainer.setVisibility(View.INVISIBLE);
		for(int i = 0; i < dtData.Count(); i++)
		{
			String szType = (String) dtData.GetDataRows(i).GetData("DeviceType");
			View vDeviceMenu = clsGlobal.Inflate(R.layout.vw_camera_device_menu, null, false);
			ImageView iv = (ImageView)vDeviceMenu.findViewById(R.id.imageview);
			TextView tv = (TextView)vDeviceMenu.findViewById(R.id.textview);
			
			iv.setImageResource(clsDeviceManager.GetIcon(szType + ""));
			tv.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(szType)));
			vDeviceMenu.setTag(szType);
			// Index i + 5 puts the entries in table order after the first five children. The menu
			// must already hold at least i + 5 children, or addView throws.
			llOptionMenu.addView(vDeviceMenu, i + 5);
			vDeviceMenu.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if(bHolderSHow)
					{
						String szType = (String) v.getTag();
						// Tapping the entry whose grid is already open closes the overlay. Any
						// other tap refilters the device grid to that type and shows it in place
						// of the wizard grid.
						if(llDeviceContainer.getVisibility() == View.VISIBLE && amzListView2.getVisibility() == View.VISIBLE && szType.equals(szTypeBefore))
							llDeviceContainer.setVisibility(View.INVISIBLE);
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

	public void ClearDeviceMenu() 
	{
		// Walks the children from the end so each removal leaves the indexes still to visit
		// unchanged. It stops before index 0, so the first child is never removed. Only children
		// whose tag starts with one of the listed letters are removed. Tags are cast to String, so
		// a child with a tag of another type would throw here.
		for(int i = llOptionMenu.getChildCount() - 1; i > 0; i--)
		{
			View v = llOptionMenu.getChildAt(i);
			Object objTag = v.getTag();
			if(objTag != null)
				switch (((String) v.getTag()).charAt(0))
				{
				case 'A':
				case 'C':
				case 'D':
				case 'F':
				case 'H':
				case 'L':
				case 'S':
				case 'T':
					llOptionMenu.removeView(v);
					break;
				default:
					break;
				}
		}
	}
	
	void ShowCurtainPopUp(View v)
	{
		// Opens the curtain dialog only when no other dialog is open. The device id comes from the
		// tag stored under the view's own id. A curtain in state 3 first gets a 0 command through
		// dm18. The same id is copied onto the open, close and pause buttons so OnViewClick can
		// send their commands.
		if(dlg == null)
		{
			int DeviceId = (Integer)v.getTag(v.getId());
			if(clsDeviceManager.GetState(DeviceId, clsGlobal.dtDevice) == 3)
				dm18_RemoteCurtain.Set(new Object[]{new Object[]{DeviceId, 0}});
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
			
			// Clearing dlg on dismiss is what allows the next popup or device selection to open.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dlg = null;
				}
			});
		}		
	}
	
	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}
	
	/**
	 * Names the snapshot from the date plus a HHmmssSSS time; at 14:05:09.007 the time part is
	 * "140509007". The folder is created if it is missing, and write errors are only logged.
	 */
	public void saveBitmap(Bitmap bitmap) {
	    Calendar cal = Calendar.getInstance();
	    // Calendar.MONTH counts from 0, hence the + 1 before DateConverter.
	    String szDateTime = clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)) + " " + String.format("%02d%02d%02d%03d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND));
	    File theDir = new File("sdcard/SmartHomeSnapshot");
	    if(!theDir.exists())
	    	theDir.mkdir();
	    File imagePath = new File("sdcard/SmartHomeSnapshot/Snap" + szDateTime + ".png");
	   if(!imagePath.exists())
	    {
		    try {
				imagePath.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	    FileOutputStream fos;
	    try {
	        fos = new FileOutputStream(imagePath);
	        // PNG is lossless, so the quality value 100 does not change the output.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        fos.flush();
	        fos.close();
	    } catch (FileNotFoundException e) {
	        Log.e("GREC", e.getMessage(), e);
	    } catch (IOException e) {
	        Log.e("GREC", e.getMessage(), e);
	    }
	}
	
	/**
	 * View ids of the pan buttons. The same values are the overlay's RelativeLayout anchors and
	 * the command btnTouch passes to ptzControl.
	 */
	private static final int top = 1;
	private static final int bottom = 2;
	private static final int left = 4;
	private static final int right = 5;
	
	/**
	 * Switches between the three display modes. Going from VIEW_MEDIA to either camera mode shows
	 * the surface again and hides the frame. Going from a camera mode to VIEW_MEDIA hides the
	 * buttons, the overlay and the surface. prevstate is updated last, so every branch compares
	 * against the mode being left.
	 */
	public void ShowOrHideHolder(int show)
	{
		switch(show)
		{
		case VIEW_CAM_WITH_HOLDER:
			bHolderSHow = true;
			btnTop.setVisibility(View.VISIBLE);
			btnBottom.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			if(prevstate == VIEW_MEDIA)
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
			if(prevstate == VIEW_MEDIA)
			{
				svCamera.setVisibility(View.VISIBLE);
				framelayout.setVisibility(View.GONE);
			}
			break;
		case VIEW_MEDIA:
			bHolderSHow = false;
			if( prevstate == VIEW_CAM_NO_HOLDER || prevstate == VIEW_CAM_WITH_HOLDER)	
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
	 * Wrap-content params with two rules. For example, the top button gets CENTER_HORIZONTAL plus
	 * ALIGN_PARENT_TOP.
	 */
	private RelativeLayout.LayoutParams getLayoutParams(int Position, int Align)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		layoutParams.addRule(Position); 
		layoutParams.addRule(Align); 
		return layoutParams;
	}
	
	/**
	 * Creates the data managers for device, curtain, wizard and camera-detail requests, all
	 * reporting to onUpdateData, then rebuilds the device menu and both overlay grids. It must run
	 * after FindView and after llDeviceContainer exists.
	 */
	void InitBubun(View Parent)
	{
		dm16_RemoteAc = new clsDataManager((short) 16);
		dm16_RemoteAc.SetOnUpdateDataListener(onUpdateData);
		dm17_RemoteTv = new clsDataManager((short) 17);
		dm17_RemoteTv.SetOnUpdateDataListener(onUpdateData);
		dm18_RemoteCurtain = new clsDataManager((short) 18);
		dm18_RemoteCurtain.SetOnUpdateDataListener(onUpdateData);
		dm19_RemoteOther = new clsDataManager((short) 19);
		dm19_RemoteOther.SetOnUpdateDataListener(onUpdateData);
		dm40_DetailIpCamera = new clsDataManager((short) 40);
		dm40_DetailIpCamera.SetOnUpdateDataListener(onUpdateData);
		
		dm25_ExecuteSpecificWizard = new clsDataManager((short) 25);
		dm25_ExecuteSpecificWizard.SetOnUpdateDataListener(onUpdateData);
		
		Parent.findViewById(R.id.camera_btni_set_device).setOnClickListener(onClick);
		
		// The wizard table starts as a copy of dtDevice passed through ResetState with 2. After
		// that, only ids from the saved preference are set to state 1.
		clsGlobal.dtDeviceWizard = clsGlobal.dtDevice.Copy();
		clsDeviceManager.ResetState(clsGlobal.dtDeviceWizard, 2);
		
		clsDataTable dtData = CreateSchemaData();
		String szSetDevice = (String) clsGlobal.GetPrefPerUser("CameraSetDevice", "");
		if(!szSetDevice.equals(""))
		{
			// Each piece is "id,id", and only the part before the comma is used. Ids no longer in
			// the table are skipped, and each device type joins the menu table once.
			String[] s = szSetDevice.split("'_'/");
			for(String szDevice : s)
			{
				int DeviceId = Integer.valueOf(szDevice.split(",")[0]);
				clsDataTable.DataRow drSetDevice = clsGlobal.dtDeviceWizard.Find(DeviceId);
				if(drSetDevice != null)
				{
					drSetDevice.SetData("DeviceState", 1);
					if(dtData.Find(drSetDevice.GetData("DeviceType")) == null)
					{
						clsDataTable.DataRow drData = dtData.NewRow();
						drData.SetData("DeviceType", drSetDevice.GetData("DeviceType"));
						dtData.AddRows(drData);
					}
				}
			}
		}
		AddDeviceMenu(dtData);
		
		
		// Per-room grid of the chosen devices, shown when a device-type entry is tapped. An empty
		// query in SearchDevice2 fills it with every device in state 1.
		amzListView2 = new AmazingListView(clsGlobal.actMain);
    	amzListView2.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_camera, amzListView2, false));
    	amzAdapter2 = new CustomAmazingAdapter2();
    	dtAmazing2 = clsGlobal.CreateSpecificDataSchema(1);
    	amzAdapter2.setAll(dtAmazing2, clsGlobal.AmazingItemPerRow, false);
    	amzListView2.setAdapter(amzAdapter2);
    	amzListView2.requestFocus();
    	SearchDevice2("");
    	
    	amzListView3 = new AmazingListView(clsGlobal.actMain);
    	amzAdapter3 = new CustomAmazingAdapter3();
    	dtAmazing3 = clsGlobal.CreateSpecificDataSchema(994);
    	
    	// The wizard grid has one section row that holds the whole dtTemplate table.
    	clsDataTable.DataRow drNew=dtAmazing3.NewRow();
		drNew.SetData("PrimaryKey", 1);
		drNew.SetData("WizardGroupId", 1);
		drNew.SetData("WizardGroupType", "");
		drNew.SetData("WizardGroupName", "Wizard");
		drNew.SetData("Wizard", clsGlobal.dtTemplate);
		dtAmazing3.AddRows(drNew);
    	amzAdapter3.setAll(dtAmazing3, clsGlobal.AmazingItemPerRow);
    	amzListView3.setAdapter(amzAdapter3);
    	amzListView3.requestFocus();
    	
    	// Both grids share one fill-parent LayoutParams and stack inside the overlay; their
    	// visibility decides which one shows.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    	amzListView2.setLayoutParams(layoutParams);
    	llDeviceContainer.addView(amzListView2);
    	amzListView3.setLayoutParams(layoutParams);
    	llDeviceContainer.addView(amzListView3);
    	llDeviceContainer.setVisibility(View.INVISIBLE);
    	
    	// Requests details for the DeviceId passed in bunArgs. A what 40 message in HandleMsg
    	// carrying the UID then calls InitCamera.
    	dm40_DetailIpCamera.Set(new Object[] { new Object[] { bunArgs.getInt("DeviceId") } });
	}
    
	@Override
	public void OnViewClick(View v)
	{
		// Every case is keyed by view id. Most cases read a device or template id from the tag
		// stored under the clicked view's own id.
		int NextState;
		View.OnClickListener onConfirmDialogClick;
    	
		switch(v.getId())
		{
			
		case R.id.camera_ll_holder:
		case R.id.camera_btni_holder:
			// Switches between the two camera modes. From VIEW_MEDIA it goes to
			// VIEW_CAM_NO_HOLDER.
			if(prevstate == VIEW_CAM_NO_HOLDER)
				ShowOrHideHolder(VIEW_CAM_WITH_HOLDER);
			else
				ShowOrHideHolder(VIEW_CAM_NO_HOLDER);
			break;
		case R.id.camera_ll_mute:
		case R.id.camera_txt_mute:
			// A tap on the row or label flips the box in code. A tap on the box itself has already
			// flipped it, so that case only reads the new value.
			chkMute.setChecked(!chkMute.isChecked());
			isMute = chkMute.isChecked();
			PlayAudio();
			break;
		case R.id.camera_chk_mute:
			isMute = chkMute.isChecked();
			PlayAudio();
			break;
		case R.id.camera_ll_capture:
		case R.id.camera_btni_capture:
			isSnap = true;
			if(cam!=null)
				cam.snapShot();
			break;
		case R.id.camera_ll_media:
		case R.id.camera_btni_media:
			// The gallery gets a new Bundle built from bunArgs plus a frg_camera2 flag set to
			// true.
			isToMediaLibrary = true;
			frg_gallery g = new frg_gallery();
			g.bunArgs= new Bundle(bunArgs);
			g.bunArgs.putBoolean("frg_camera2", true);
			clsGlobal.ChangeFragment(R.id.frame_1_main, g);
			break;
		case R.id.camera_ll_set_device:
		case R.id.camera_btni_set_device:
			SelectDevice();
			break;
		case R.id.camera_ll_wizard:
		case R.id.camera_btni_wizard:
			if(bHolderSHow) 
			{
				// The same open-or-close toggle as the device-type entries, applied to the wizard
				// grid.
				if(llDeviceContainer.getVisibility() == View.VISIBLE && amzListView3.getVisibility() == View.VISIBLE)
					llDeviceContainer.setVisibility(View.INVISIBLE);
				else
				{
					amzAdapter3.notifyDataSetChanged();
					llDeviceContainer.setVisibility(View.VISIBLE);
					amzListView2.setVisibility(View.GONE);
					amzListView3.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.btnBack:
			GoBack();
			break;
		case R.id.camera_ll_speak:
		case R.id.camera_txt_speak:
			// The same flip-then-act pattern as mute, for talk-back.
			chkSpeak.setChecked((chkSpeak.isChecked() ? false : true));
			Speak();
			break;
		case R.id.camera_chk_speak:
			Speak();
			break;
		case R.id.amazing_row_child_camera_img_icon:			
			
			// Icon in a CustomAmazingAdapter2 row. The next state is worked out from dtDevice and
			// sent by type letter: A and F go to dm16, D, H and T go to dm17, and S and L go to
			// dm19. C opens the curtain popup instead. Any other letter does nothing.
			NextState = clsDeviceManager.GetNextState((Integer)v.getTag(v.getId()), clsGlobal.dtDevice);
			
			switch (clsDeviceManager.GetType((Integer)v.getTag(v.getId())).charAt(0))
			{
			case 'A':
			case 'F':
				dm16_RemoteAc.Set(new Object[]{new Object[]{(Integer)v.getTag(v.getId()), NextState}});
				break;
			case 'C':
				ShowCurtainPopUp(v);
				break;
			case 'D':
			case 'H':
			case 'T':
				dm17_RemoteTv.Set(new Object[]{new Object[]{(Integer)v.getTag(v.getId()), NextState}});
				break;
			case 'S':
			case 'L':
				dm19_RemoteOther.Set(new Object[]{new Object[]{(Integer)v.getTag(v.getId()), NextState}});
				break;
			}
			break;
			
		case R.id.amazing_row_child_device_img_icon:
			// This icon id is set in CustomAmazingAdapter3 rows. While the device grid is visible,
			// it is routed as a device command by type letter: A, F, L and S go to dm19, C goes to
			// dm18, and D, H and T go to dm17.
			if(amzListView2.getVisibility() == View.VISIBLE)
			{
				NextState = clsDeviceManager.GetNextState((Integer)v.getTag(v.getId()), clsGlobal.dtDevice);
			
				switch (clsDeviceManager.GetType((Integer)v.getTag(v.getId())).charAt(0))
				{
				case 'A':
				case 'F':
				case 'L':
				case 'S':
					dm19_RemoteOther.Set(new Object[]{new Object[]{v.getTag(v.getId()), NextState}});
					break;
				case 'C':
					dm18_RemoteCurtain.Set(new Object[]{new Object[]{v.getTag(v.getId()), NextState}});
					break;
				case 'D':
				case 'H':
				case 'T':
					dm17_RemoteTv.Set(new Object[]{new Object[]{v.getTag(v.getId()), NextState}});
					break;
				}
			}
			else
			{
				// Otherwise the tag is a template id. With confirmation on, the yes button carries
				// the template row and runs it; with confirmation off, the template runs at once.
				// UnsetAll comes before Set in both paths.
				onConfirmDialogClick = new View.OnClickListener() 
		    	{	
		    		@Override
		    		public void onClick(View v)
		    		{
		    			switch (v.getId()) 
		    			{
		    			case R.id.pop_up_confirmation_yes:
		    				clsDataTable.DataRow dr = (clsDataTable.DataRow)v.getTag();
		    				dm25_ExecuteSpecificWizard.UnsetAll();
			                dm25_ExecuteSpecificWizard.Set(new Object[] { new Object[] { dr.GetData("TemplateId") } });
		    				break;
						}
		    			
		    			// Whatever button was tapped, the shared confirmation dialog is dismissed.
		    			clsGlobal.dlgConfirmation.dismiss();
		    			return ;
		    		}
		    	};
		    	
		    	if (clsGlobal.IsWizardNeedConfirmation)
					clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00031"), clsWizardManager.GetName((Integer)v.getTag(v.getId()))), onConfirmDialogClick, clsGlobal.dtTemplate.Find(v.getTag(v.getId())));
				else 
				{
					dm25_ExecuteSpecificWizard.UnsetAll();
	                dm25_ExecuteSpecificWizard.Set(new Object[] { new Object[] { (Integer)v.getTag(v.getId()) } });
				}
			}
			break;
		case R.id.amazing_row_child_device_chk2_chk_on: 
			// Checkbox in the device picker. Checked sets state 1 and unchecked sets state 2, only
			// in dtDeviceWizard; the menu changes only when yes is pressed.
			if(((CheckBox)v).isChecked())
				clsDeviceManager.SetState((Integer)v.getTag(v.getId()), 1, clsGlobal.dtDeviceWizard);
			else
				clsDeviceManager.SetState((Integer)v.getTag(v.getId()), 2, clsGlobal.dtDeviceWizard);
			amzAdapter.notifyDataSetChanged();
			break;
		case R.id.pop_up_curtain_open: 
			// Each curtain button lights its own image and sends its command through dm18: 1 for
			// open, 2 for pause, 0 for close.
			btniCurtainOpen.setImageResource(R.drawable.cc_open_on);
			btniCurtainPause.setImageResource(R.drawable.cc_stop);
			btniCurtainClose.setImageResource(R.drawable.cc_close);
			dm18_RemoteCurtain.Set(new Object[]{new Object[]{v.getTag(v.getId()), 1}});
			break;
		case R.id.pop_up_curtain_pause: 
			btniCurtainOpen.setImageResource(R.drawable.cc_open);
			btniCurtainPause.setImageResource(R.drawable.cc_stop_on);
			btniCurtainClose.setImageResource(R.drawable.cc_close);
			dm18_RemoteCurtain.Set(new Object[]{new Object[]{v.getTag(v.getId()), 2}});
			break;
		case R.id.pop_up_curtain_close: 
			btniCurtainOpen.setImageResource(R.drawable.cc_open);
			btniCurtainPause.setImageResource(R.drawable.cc_stop);
			btniCurtainClose.setImageResource(R.drawable.cc_close_on);
			dm18_RemoteCurtain.Set(new Object[]{new Object[]{v.getTag(v.getId()), 0}});
			break;
		// No restores dtDeviceWizard from the snapshot taken in SelectDevice and falls through to
		// the shared dismiss. Only yes rebuilds the menu and refilters the overlay grid with the
		// last type.
		case R.id.pop_up_select_device_wizard_btnt_no:
			clsGlobal.dtDeviceWizard = dtOriginalDeviceState.Copy();
		case R.id.pop_up_select_device_wizard_btnt_yes:
			if(v.getId() == R.id.pop_up_select_device_wizard_btnt_yes)
			{
				InsertDeviceMenu();
				SearchDevice2(szTypeBefore);
				amzAdapter2.notifyDataSetChanged();
			}
			if(dlg != null)
				dlg.dismiss();
			break;
		}		
	}
	

	
	/**
	 * Checked means talk-back off. Unchecked starts speaking with argument 10, and checked stops
	 * it. Nothing happens while there is no camera.
	 */
	void Speak()
	{
		if (!chkSpeak.isChecked())
		{
			if(cam!=null)
				cam.startSpeak(10);
			
		}
		else
		{
			if(cam!=null)
			{
				cam.stopSpeak(); 
			}			
		}
			
	
	}
	
	/**
	 * Mirrors chkMute and starts true to match the box's initial checked state.
	 */
	private boolean isMute=true;
	
	/**
	 * Plays audio with argument 10 when not muted and stops it when muted. Nothing happens while
	 * there is no camera.
	 */
	void PlayAudio()
	{
		if(!isMute) 
		{			
			if(cam!=null)
				cam.playAudio(10);
		}
		else
		{
			if(cam!=null)
			{
				cam.stopAudio(); 
			}			
		}
	}
	
	
	/**
	 * Builds the device picker dialog only when no dialog is open. It holds a type list, where
	 * tapping an icon filters the room grid through SearchDevice, and a room grid of checkboxes
	 * over dtDeviceWizard. The wizard table is copied to dtOriginalDeviceState before the dialog
	 * shows, so the no button can undo every checkbox change.
	 */
	void SelectDevice()
	{
		View vwPopupDevice;
		TextView tvTitle;
		
		
		if(dlg == null)
		{
			vwPopupDevice = clsGlobal.Inflate(R.layout.vw_pop_up_select_device_wizard);
			tvTitle = (TextView)vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Wizard Device State"));
			vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_yes).setOnClickListener(onClick);
			vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_no).setOnClickListener(onClick);

			List<Integer> ViewIdHolder = new ArrayList<Integer>();
			ViewIdHolder.add(R.id.pop_up_select_device_wizard_list1_row_img_icon);
			ListView lv = (ListView)vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list1);
			adapterDevice = new clsMyAdapter(lv, clsGlobal.dtDeviceTypeList, clsMsgComp.Upd_ClearThenAdd, R.layout.vw_pop_up_select_device_wizard_list_room_row, ViewIdHolder);
			
			adapterDevice.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener()
			{
				public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) 
				{
					switch(SubItemView.getId())
					{
					case R.id.pop_up_select_device_wizard_list1_row_img_icon:
						SearchDevice(drSelected.GetData("DeviceType").toString());
						break;
					}
				}
			});

			// amzAdapter is created only here, so SearchDevice returns early until this dialog has
			// opened once.
			amzListView = (AmazingListView)vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list2);
			amzListView.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device_chk2, amzListView, false));
			amzAdapter = new CustomAmazingAdapter();
			dtAmazing = clsGlobal.CreateSpecificDataSchema(1);
			amzAdapter.setAll(dtAmazing, 1, false);
			amzListView.setAdapter(amzAdapter);
			amzListView.requestFocus();
			SearchDevice("");
			
	    	dtOriginalDeviceState = clsGlobal.dtDeviceWizard.Copy();
	    	dlg = clsGlobal.ShowCancelableDialog("", vwPopupDevice, false);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dlg = null;
				}
			});
		}
	}

	/**
	 * Rebuilds the device menu from dtDeviceWizard. Old type entries are removed, then one entry
	 * is added back for each type that has at least one device in state 1.
	 */
	void InsertDeviceMenu()
	{
		ClearDeviceMenu();
		clsDataTable dtData = CreateSchemaData();
		for(int i = 0; i < clsGlobal.dtDeviceWizard.Count(); i++)
		{
			clsDataTable.DataRow dr = clsGlobal.dtDeviceWizard.GetDataRows(i);
			if(dtData.Find(dr.GetData("DeviceType")) == null && dr.GetData("DeviceState").equals(1))
			{
				clsDataTable.DataRow drData = dtData.NewRow();
				drData.SetData("DeviceType", dr.GetData("DeviceType"));
				dtData.AddRows(drData);
			}
		}
		AddDeviceMenu(dtData);
	}
	
	/**
	 * Rebuilds the picker grid from a copy of dtRoom. In each room it keeps only devices whose
	 * type contains the query, ignoring case, and whose state is not 3. Both loops run backwards
	 * so DeleteRows does not shift rows still to visit. A room left with no match gets a null
	 * Device before the table goes to setAll with IncludeSubNull false. Example: the query "a"
	 * keeps types that contain a or A, and an empty query keeps every type.
	 */
	void SearchDevice(String query)
	{
		if(amzAdapter == null)
			return;
		
		dtAmazing = clsGlobal.dtRoom.Copy();
		for(int i = dtAmazing.Count() - 1; i >= 0; i--)
		{
			clsDataTable.DataRow drAmazing = dtAmazing.GetDataRows(i);
			Object obj = drAmazing.GetData("Device");
			if(obj != null)
			{
				boolean IsFound = false;
				clsDataTable dt = (clsDataTable)obj;
				for(int j = dt.Count() - 1; j >= 0; j--)
				{
					clsDataTable.DataRow dr = dt.GetDataRows(j);
					if(dr.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase()) && !dr.GetData("DeviceState").equals(3))
						IsFound = true;
					else
						dt.DeleteRows(j);
				}
				if(!IsFound)
					drAmazing.SetData("Device", null);
			}
		}
		amzAdapter.setAll(dtAmazing, 1, false);
		amzAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The same filter for the overlay grid, except that type and state come from the matching
	 * dtDeviceWizard row and only state 1 is kept. Devices missing from dtDeviceWizard are
	 * dropped.
	 */
	void SearchDevice2(String query)
	{
		if(amzAdapter2 == null)
			return;
		
		dtAmazing2 = clsGlobal.dtRoom.Copy();
		for(int i = dtAmazing2.Count() - 1; i >= 0; i--)
		{
			clsDataTable.DataRow drAmazing = dtAmazing2.GetDataRows(i);
			Object obj = drAmazing.GetData("Device");
			if(obj != null)
			{
				boolean IsFound = false;
				clsDataTable dt = (clsDataTable)obj;
				for(int j = dt.Count() - 1; j >= 0; j--)
				{
					clsDataTable.DataRow dr = dt.GetDataRows(j);
					clsDataTable.DataRow drWizard = clsGlobal.dtDeviceWizard.Find(dr.GetData("DeviceId"));
					if(drWizard != null)
					{
						if(drWizard.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase()) && drWizard.GetData("DeviceState").equals(1))
							IsFound = true;
						else
							dt.DeleteRows(j);
					}
					else 
						dt.DeleteRows(j);
				}
				if(!IsFound)
					drAmazing.SetData("Device", null);
			}
		}
		amzAdapter2.setAll(dtAmazing2, clsGlobal.AmazingItemPerRow, false);
		amzAdapter2.notifyDataSetChanged();
	}
	
	/**
	 * Redraws the overlay grid; its rows read their icons from dtDevice on every bind.
	 */
	@Override
	public void OnAutoUpdateDeviceState()
	{
		if(amzAdapter2 != null)
			amzAdapter2.notifyDataSetChanged();
	}
	
	/**
	 * Leaves the camera screen for the device menu with an empty DeviceType. Streams and the
	 * connection are stopped in onDestroyView.
	 */
	void GoBack()
	{
		clsMyFragment f = new frg_menu_device();
		f.bunArgs.putString("DeviceType", "");
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}
	
	View.OnClickListener btnClick = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			if(cam!=null)
				cam.ptzControl(v.getId(),0);
		}
	};
	
	/**
	 * A press sends the button's id (1, 2, 4 or 5) as the pan command, and a release sends 0 and
	 * then 3. Returning false keeps the button's own press handling.
	 */
	View.OnTouchListener btnTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:				
					if(cam!=null)
						cam.ptzControl(v.getId(),0);
					break;
					
				case MotionEvent.ACTION_UP:
					if(cam!=null)
					{
						cam.ptzControl(0,0);
						cam.ptzControl(3,0);
					}
					break;				
			}
			return false;
		}
	};

	/**
	 * Adapter for the device picker. Sections are rooms, and each row is a clsDevice whose liId
	 * list holds the device ids shown side by side in that row.
	 */
	class CustomAmazingAdapter extends AmazingAdapter
	{
		private List<Pair<String, List<clsDevice>>> all;
		public List<Pair<String, List<clsDevice>>> getAll() { return all; }

		public void setAll(clsDataTable dt, int ItemCount) { setAll(dt, ItemCount, false); }
		/**
		 * The sections come from clsAmazingData.getAllData; the other methods treat them as one
		 * flat list of rows.
		 */
		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull){ this.all=clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);}

		@Override
		public int getCount() { 
			// The row count is the sum of the section sizes; sizes 2 and 3 give 5.
			int res = 0;
			for (int i=0;i<getAll().size();i++) {
				res += getAll().get(i).second.size();
			}
			return res;
		}

		@Override
		public clsDevice getItem(int position)
		{
			// Maps a flat position to its section and index. With section sizes 2 and 3, position
			// 3 falls in section 1 at index 1. A position past the end returns null.
			int c = 0;
			for (int i=0;i<getAll().size();i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return getAll().get(i).second.get(position-c);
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
		protected void onNextPageRequested(int page) { }
		
		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			View res = convertView;
			clsDevice device = getItem(position);
			LinearLayout ll;
			// A new row gets one child per id, each with the checkbox listener. The tags and text
			// are set in the branches below, which run for new and recycled rows alike.
			if(res == null)
			{
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device_chk2, null);
				ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items_chk2);
				for (int i=0;i<device.liId.size();i++)
				{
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
			ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items_chk2);
			if (device.liId.size() == 0)
			{
				ll.setVisibility(View.GONE);
			}				
			else
			{
				// A recycled row with no children is filled the way a new row would be. The update
				// branch gives child i the id at index i, so a row's id list must be at least as
				// long as its child count.
				if (ll.getChildCount() == 0)
				{
					for (int i=0;i<device.liId.size();i++)
					{
						View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk2, null);
						ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_device_chk2_img_icon);
						TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_chk2_txt_name);
						View vw = v.findViewById(R.id.amazing_row_child_device_chk2_chk_on); 
						// The id is stored under each view's own id; OnViewClick reads it back
						// with v.getTag(v.getId()).
						vw.setTag(vw.getId(), device.liId.get(i)); 
						((CheckBox)vw).setChecked(clsDeviceManager.GetState((Integer)device.liId.get(i), clsGlobal.dtDeviceWizard) == 1);
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						imgIcon.setImageResource(clsDeviceManager.GetIcon(clsDeviceManager.GetType((Integer)device.liId.get(i))));
						tvName.setText(clsDeviceManager.GetName((Integer)device.liId.get(i)));
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
						p.weight = 1.0f;
						v.setLayoutParams(p);
						ll.addView(v);
					}
				}
				else
				{
					for (int i=0;i<ll.getChildCount();i++)
					{
						View v = ll.getChildAt(i);
						ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_device_chk2_img_icon);
						TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_chk2_txt_name);
						View vw = v.findViewById(R.id.amazing_row_child_device_chk2_chk_on); 
						vw.setTag(vw.getId(), device.liId.get(i)); 
						((CheckBox)vw).setChecked(clsDeviceManager.GetState((Integer)device.liId.get(i), clsGlobal.dtDeviceWizard) == 1);
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						imgIcon.setImageResource(clsDeviceManager.GetIcon(clsDeviceManager.GetType((Integer)device.liId.get(i))));
						tvName.setText(clsDeviceManager.GetName((Integer)device.liId.get(i)));
					}
				}
				ll.setVisibility(View.VISIBLE);	
			}
			return res;
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
		{
			ImageView img = (ImageView)view.findViewById(R.id.amazing_header_device_chk2_img_room_icon);
			TextView lSectionTitle = (TextView)view.findViewById(R.id.amazing_header_device_chk2_txt_room_name);
			// The section title is split on "'_'/" with limit -1, which keeps empty parts. The
			// first part is parsed as the room id used for the icon and the name.
			String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
			if (displaySectionHeader)
			{
				img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
				img.setVisibility(view.VISIBLE);
				lSectionTitle.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
				lSectionTitle.setVisibility(view.VISIBLE);
			} else {
				lSectionTitle.setVisibility(view.GONE);
				img.setVisibility(view.GONE);
			}
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			clsGlobal.TranslateView(header);
			String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
			ImageView img = (ImageView)header.findViewById(R.id.amazing_header_device_chk2_img_room_icon);
			TextView lSectionHeader = (TextView)header.findViewById(R.id.amazing_header_device_chk2_txt_room_name);
			img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
			lSectionHeader.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
			// alpha is shifted into the top byte and ORed with the base color, so the pinned
			// header text fades as alpha drops.
			lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
		}

		@Override
		public int getPositionForSection(int section) {
			// The section is first clamped into range. With 3 sections, 5 becomes 2 and the result
			// is the total size of sections 0 and 1. An empty list clamps to -1 and returns 0.
			if (section < 0) section = 0;
			if (section >= getAll().size()) section = getAll().size()-1;
			int c = 0;
			for (int i=0;i<getAll().size();i++) {
				if (section == i) { 
					return c;
				}
				c += getAll().get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i=0;i<getAll().size();i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return i;
				}
				c += getAll().get(i).second.size();
			}
			// -1 marks a position past the last section.
			return -1;
		}

		@Override
		public String[] getSections() {
			String[] res = new String[getAll().size()];
			for (int i=0;i<getAll().size();i++) {
				res[i] = getAll().get(i).first;
			}		
			return res;
		}

	}
	
	/**
	 * Overlay device grid. It uses the same section logic as CustomAmazingAdapter, but its rows
	 * hold clickable icons, and an id of -1 marks an empty slot.
	 */
	class CustomAmazingAdapter2 extends AmazingAdapter
	{
		private List<Pair<String, List<clsDevice>>> all;
		public List<Pair<String, List<clsDevice>>> getAll() { return all; }

		public void setAll(clsDataTable dt, int ItemCount) { setAll(dt, ItemCount, false); }
		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull){ this.all=clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);}

		@Override
		public int getCount() { 
			int res = 0;
			for (int i=0;i<getAll().size();i++) {
				// Same sum as in the picker adapter: sections of sizes 4 and 1 give 5 rows.
				res += getAll().get(i).second.size();
			}
			return res;
		}

		@Override
		public clsDevice getItem(int position)
		{
			int c = 0;
			for (int i=0;i<getAll().size();i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return getAll().get(i).second.get(position-c);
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
		protected void onNextPageRequested(int page) { }
		
		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			View res = convertView;
			clsDevice device = getItem(position);
			LinearLayout ll;
			if(res == null)
			{
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_camera, null);
				ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_camera_items);
				for (int i=0;i<device.liId.size();i++)
				{
					View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_camera, null);
					ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_camera_img_icon);
					TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_camera_txt_name);
					// New rows attach the click listener here; the ids and text come from the
					// branches below.
					imgIcon.setOnClickListener(onClick); 
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.weight = 1.0f;
					v.setLayoutParams(p);
					ll.addView(v);
				}
			}
			ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_camera_items);
			if (device.liId.size() == 0)
			{
				ll.setVisibility(View.GONE);
			}				
			else
			{
				if (ll.getChildCount() == 0)
				{
					for (int i=0;i<device.liId.size();i++)
					{
						View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_camera, null);
						ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_camera_img_icon);
						TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_camera_txt_name);
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						// Icons here come from the dtDevice variant of GetIcon.
						imgIcon.setImageResource(clsDeviceManager.GetIcon(clsGlobal.dtDevice, (Integer)device.liId.get(i)));
						tvName.setText(clsDeviceManager.GetName((Integer)device.liId.get(i)));
						imgIcon.setOnClickListener(onClick); 
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
						p.weight = 1.0f;
						v.setLayoutParams(p);
						ll.addView(v);
					}
				}
				else
				{
					for (int i=0;i<ll.getChildCount();i++)
					{
						View v = ll.getChildAt(i);
						// An id of -1 pads a short row. The slot becomes INVISIBLE and keeps its
						// layout weight, so the remaining cells stay lined up.
						if(device.liId.get(i).equals(-1))
							v.setVisibility(View.INVISIBLE);
						else
						{
							v.setVisibility(View.VISIBLE);
							ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_camera_img_icon);
							TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_camera_txt_name);
							imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
							tvName.setTag(tvName.getId(), device.liId.get(i));
							imgIcon.setImageResource(clsDeviceManager.GetIcon(clsGlobal.dtDevice, (Integer)device.liId.get(i)));
							tvName.setText(clsDeviceManager.GetName((Integer)device.liId.get(i)));
						}
					}
				}
				ll.setVisibility(View.VISIBLE);	
			}
			return res;
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
		{
			ImageView img = (ImageView)view.findViewById(R.id.amazing_header_camera_img_room_icon);
			TextView lSectionTitle = (TextView)view.findViewById(R.id.amazing_header_camera_txt_room_name);
			String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
			if (displaySectionHeader)
			{
				img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
				img.setVisibility(view.VISIBLE);
				lSectionTitle.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
				lSectionTitle.setVisibility(view.VISIBLE);
			} else {
				lSectionTitle.setVisibility(view.GONE);
				img.setVisibility(view.GONE);
			}
		}
		

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			clsGlobal.TranslateView(header);
			String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
			ImageView img = (ImageView)header.findViewById(R.id.amazing_header_camera_img_room_icon); 
			TextView lSectionHeader = (TextView)header.findViewById(R.id.amazing_header_camera_txt_room_name);
			img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
			lSectionHeader.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
			lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
		}

		@Override
		public int getPositionForSection(int section) {
			if (section < 0) section = 0;
			// Clamped the same way as in the picker adapter; an empty list returns 0.
			if (section >= getAll().size()) section = getAll().size()-1;
			int c = 0;
			for (int i=0;i<getAll().size();i++) {
				if (section == i) { 
					return c;
				}
				c += getAll().get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i=0;i<getAll().size();i++) {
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
			for (int i=0;i<getAll().size();i++) {
				res[i] = getAll().get(i).first;
			}		
			return res;
		}

	}
	
	/**
	 * Wizard grid with one section and no visible header; its items are template ids. Only the
	 * update loop below fills children, so a row shows items only if it was created with its
	 * children in the res == null branch.
	 */
	class CustomAmazingAdapter3 extends AmazingAdapter
	{
		private List<Pair<String, List<clsDevice>>> all;
		public List<Pair<String, List<clsDevice>>> getAll() { return all; }

		public void setAll(clsDataTable dt, int ItemCount) { setAll(dt, ItemCount, false); }
		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull){ this.all=clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);}

		@Override
		public int getCount() { 
			int res = 0;
			for (int i=0;i<getAll().size();i++) {
				res += getAll().get(i).second.size();
			}
			return res;
		}

		@Override
		public clsDevice getItem(int position)
		{
			int c = 0;
			for (int i=0;i<getAll().size();i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return getAll().get(i).second.get(position-c);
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
		protected void onNextPageRequested(int page) { }
		
		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			View res = convertView;
			clsDevice device = getItem(position);
			LinearLayout ll;
			if(res == null)
			{
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
				ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
				for (int i=0;i<device.liId.size();i++)
				{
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
			if (device.liId.size() == 0)
			{
				ll.setVisibility(View.GONE);
			}				
			else
			{
				// The child count comes from the row's creation, and an id of -1 hides the slot
				// while keeping its space.
				ll.setVisibility(View.VISIBLE);
				for (int i=0;i<ll.getChildCount();i++)
				{
					View v = ll.getChildAt(i);
					if(device.liId.get(i).equals(-1))
						v.setVisibility(View.INVISIBLE);
					else
					{
						v.setVisibility(View.VISIBLE);
						ImageView imgIcon = (ImageView)v.findViewById(R.id.amazing_row_child_device_img_icon);
						TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						imgIcon.setImageResource(clsWizardManager.GetIcon((Integer)device.liId.get(i))); 
						// The name comes from the TemplateName of the dtTemplate row found for the
						// id, and the icon from clsWizardManager.
						tvName.setText(clsGlobal.dtTemplate.Find(device.liId.get(i)).GetData("TemplateName").toString());
					}
				}
			}
			return res;
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
		{
			// The single wizard section shows no header, neither in the list nor pinned.
			view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			header.setVisibility(View.GONE);
		}

		@Override
		public int getPositionForSection(int section) {
			if (section < 0) section = 0;
			// With one section, any request clamps to section 0 and returns position 0.
			if (section >= getAll().size()) section = getAll().size()-1;
			int c = 0;
			for (int i=0;i<getAll().size();i++) {
				if (section == i) { 
					return c;
				}
				c += getAll().get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i=0;i<getAll().size();i++) {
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
			for (int i=0;i<getAll().size();i++) {
				res[i] = getAll().get(i).first;
			}		
			return res;
		}

	}
}
