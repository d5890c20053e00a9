/*
 * Runs the screen that controls an RGB bulb. The user either picks one color on a wheel, which is
 * sent as it changes, or fills up to sixteen numbered slots whose colors are sent together as one
 * list. A power button toggles the bulb on and off. Three clsDataManager objects (42 color, 43
 * on/off, 44 scan) carry the requests, and HandleMsg receives the scan reply and the throttle
 * timer message. The send button also stores the wheel color and the filled slots in the per-user
 * preference "RGBBulb", which LoadColor reads back while the view is built.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class frg_remote_rgb_bulb extends clsMyFragment
{

	clsDataManager dm42_BulbColor;
	clsDataManager dm43_BulbOnOff;
	clsDataManager dm44_BulbScan;
	/**
	 * Row whose pick button opened the dialog; it is set before ShowColorPicker and written when
	 * the dialog's yes button is pressed.
	 */
	clsDataTable.DataRow drClick;
	
	int DeviceId = 0;
	/**
	 * Last power state sent, 0 or 1; it starts at 0 for each new fragment instance, whatever the
	 * bulb's real state is.
	 */
	int BulbState = 0;
	List<String> liType = new ArrayList<String>();
	/**
	 * Gate shared by the wheel's change listener, which closes it, and by the Msg_Timer and
	 * color-selected handlers, which reopen it.
	 */
	boolean AllowSendColor = true;
	
	Spinner spnType;
	LinearLayout ll;
	LinearLayout llSingleColor;
	TextView btntSend;
	ColorPicker clpSingle;
	ColorPicker clpMulti;
	clsMyAdapter adapter;
	clsDataTable dtColor;
	Dialog dlg;
	ListView lv;
	
	
	@Override
	public void onDestroyView()
	{
		// Releases the managers, adapter and table made in onCreateView, and dismisses an open
		// picker dialog, whose dismiss listener then clears dlg.
		if (dm42_BulbColor != null) dm42_BulbColor.Destroy();
		if (dm43_BulbOnOff != null) dm43_BulbOnOff.Destroy();
		if (dm44_BulbScan != null) dm44_BulbScan.Destroy();
		if (adapter != null) adapter.Destroy();
		if (dtColor != null) dtColor.Destroy();
		if (dlg != null) dlg.dismiss();
		
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		/*--------------------
			UI
		--------------------*/			
		
		View Parent = clsGlobal.Inflate(R.layout.frg_remote_rgb_bulb, container, false);
		
		
		//ActionBar
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);

		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();

		// Both the back icon and the back text lead to OnViewClick and then to GoBack.
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);

		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("RGB Bulb"));


		//DM
		dm42_BulbColor = new clsDataManager((short) 42);
		// All three managers report through the same onUpdateData listener.
		dm42_BulbColor.SetOnUpdateDataListener(onUpdateData);
		
		dm43_BulbOnOff = new clsDataManager((short) 43);
		dm43_BulbOnOff.SetOnUpdateDataListener(onUpdateData);
		
		dm44_BulbScan = new clsDataManager((short) 44);
		dm44_BulbScan.SetOnUpdateDataListener(onUpdateData);
		
		
		//View
		Parent.findViewById(R.id.remote_rgb_bulb_btn_up_down).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_rgb_bulb_btni_power).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_rgb_bulb_btnt_send).setOnClickListener(onClick);
		
		spnType = (Spinner)Parent.findViewById(R.id.remote_rgb_bulb_spn_type);
		ll = (LinearLayout)Parent.findViewById(R.id.ll_remote_rgb_bulb);
		btntSend = (TextView)Parent.findViewById(R.id.remote_rgb_bulb_btnt_send);
		
		llSingleColor = (LinearLayout)Parent.findViewById(R.id.remote_rgb_bulb_ll_single_colors);
		
		clpSingle = (ColorPicker) Parent.findViewById(R.id.colo_picker_clp); 
		clpSingle.setShowOldCenterColor(false);
		
	    SaturationBar sat = (SaturationBar) Parent.findViewById(R.id.colo_picker_sat);
	    ValueBar val = (ValueBar) Parent.findViewById(R.id.colo_picker_val);
	    
	    clpSingle.addSaturationBar(sat);
	    clpSingle.addValueBar(val);
		
		clpSingle.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() 
		{
		    @Override
		    public void onColorChanged(int color) 
		    {
			    if (!isResumed()) return; // LoadColor's setColor while the screen is built is no pick
			    if (clsGlobal.IsConnectedToCloud)
			    { 
				    // Throttle color updates over the cloud; re-enabled by message Msg_Timer
				    if (AllowSendColor)
				    {
				    	AllowSendColor = false;
				    	// Over the cloud, only the first change in each 500 ms window is sent;
				    	// later changes are dropped until message Msg_Timer reopens the gate.
				    	PutHandleMessage(clsGlobal.CreateHandleMsg(clsMsgComp.Msg_Timer), 500L);
				    	
				    	SendColor(color);
				    }
			    }
			    else 
			    { 
			    	SendColor(color); 
			    }
		    }
		});
		
		clpSingle.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() 
		{
		    @Override
		    public void onColorSelected(int color) 
		    {
			    // Over the cloud, releasing the wheel reopens the gate and sends the final color,
			    // so a pick that falls inside a throttle window still reaches the bulb.
			    if (clsGlobal.IsConnectedToCloud)
			    { 
				    AllowSendColor = true;
			    	SendColor(color); 
			    }
		    }
		});

		
		// Sixteen slots keyed by Sequence "1" to "16"; an empty RGB marks an unused slot, and
		// LoadColor finds rows by this key.
		dtColor = new clsDataTable();
		dtColor.AddColumns("Sequence");
		dtColor.AddColumns("RGB");
		dtColor.SetPrimaryKey("Sequence");
		dtColor.Clear();
		for (int i = 1; i <= 16; i++)
		{
			clsDataTable.DataRow drNew = dtColor.NewRow();
			drNew.SetData("Sequence", String.valueOf(i));
			drNew.SetData("RGB", "");
			dtColor.AddRows(drNew);
		}
		
		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.remote_rgb_bulb_row_txt_sequence);
		ViewIdHolder.add(R.id.remote_rgb_bulb_row_txt_color);
		ViewIdHolder.add(R.id.remote_rgb_bulb_row_btnt_pick);
		ViewIdHolder.add(R.id.remote_rgb_bulb_row_btnt_clear);
		lv = (ListView)Parent.findViewById(R.id.remote_rgb_bulb_lv_multiple_colors);
		// Each row binds four views: sequence, color text, pick button and clear button.
		adapter = new clsMyAdapter(lv, dtColor, clsMsgComp.Upd_ClearThenAdd, R.layout.vw_remote_rgb_bulb_row, ViewIdHolder);
		adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener()
		{
			
			@Override
			public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position,
					clsDataTable.DataRow drSelected)
			{
				switch (SubItemView.getId())
				{
				case R.id.remote_rgb_bulb_row_btnt_pick:
						drClick = drSelected;
						ShowColorPicker();
					break;
				// Clearing only empties the slot on screen; the saved preference changes on the
				// next send.
				case R.id.remote_rgb_bulb_row_btnt_clear:
						drSelected.SetData("RGB", "");
						adapter.RefreshDisplay();
					break;
				}	
			}
		});
		
		
		/*--------------------
	 		LOGIC
		--------------------*/
					
		dm44_BulbScan.Set(new Object[]{});
		
		
		//Spinner Type
		liType.clear();
		// Type codes; MyAdapter turns the first character of each into a translated label, and the
		// selected code is the first parameter of every color request.
		liType.add("A");
		liType.add("B");
		liType.add("C");
		
		spnType.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, liType));
		spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
		    @Override
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		    {
		        // Type A shows the single-color wheel, and every other type shows the slot list
		        // and its send button.
		        if (spnType.getSelectedItem() == "A") InitColor(true);
		        else InitColor(false);
		    }
		    
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0)
		    {
		        
		    }
		});		
		spnType.setSelection(0);
		
		// Runs after dtColor and adapter exist, because LoadColor writes slot rows and refreshes
		// the adapter.
		LoadColor();
		
		
		/*--------------------
	   	RETURN
		--------------------*/

		return Parent;		
	}
	
	/**
	 * Splits the packed ARGB int into bytes, for example 0xFF00FF80 gives a=255, r=0, g=255,
	 * b=128. The request is {type, count, vector of {a,r,g,b}} wrapped in an outer array, here
	 * with a count of 1.
	 */
	void SendColor(int pColor)
	{
		int a = (pColor >> 24) & 0xFF;
		int r = (pColor >> 16) & 0xFF;
		int g = (pColor >> 8) & 0xFF;
		int b = pColor & 0xFF;

		Object[] oParamAll = new Object[3];
		oParamAll[0] = spnType.getSelectedItem(); 
		
		Vector<Object[]> vecLoop = new Vector<Object[]>();
	   	vecLoop.add(new Object[]{a, r, g, b});
		
	   	oParamAll[1] = vecLoop.size(); 
	   	oParamAll[2] = vecLoop;
		
    	dm42_BulbColor.Set(new Object[]{oParamAll});	
	}
	
	/**
	 * Swaps which panel is visible; the send button appears only with the slot list.
	 */
	void InitColor(boolean IsSingleColor)
	{
		if (IsSingleColor)
		{
			llSingleColor.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			btntSend.setVisibility(View.GONE);
		}
		else
		{
			llSingleColor.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			btntSend.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void OnViewClick(View v)
	{
        switch (v.getId())
        {
        case R.id.action_bar_back_title_btni_back:
        case R.id.action_bar_back_title_txt_back:
           	GoBack();
           	break;
                  
        case R.id.remote_rgb_bulb_btni_power:
           	// Flips the state, then sends it, so the first press sends 1 (on).
           	BulbState = (BulbState == 0) ? 1 : 0;
           	// Wraps the state in an inner array, the same outer-array shape the color requests
           	// use.
           	dm43_BulbOnOff.Set(new Object[]{new Object[]{BulbState}});
           	break;
           	
        case R.id.remote_rgb_bulb_btnt_send:
        	// Builds the same {type, count, vector} request as SendColor, taking the filled slots
        	// in table order and skipping empty ones, so the count can be 0.
        	Object[] oParamAll = new Object[3];
       		oParamAll[0] = spnType.getSelectedItem(); 
        	
        	Vector<Object[]> vecLoop = new Vector<Object[]>();
        	for (int i = 0; i < dtColor.Count(); i++)
        	{
            	String rgb = dtColor.GetDataRows(i).GetData("RGB").toString();
            	if (rgb != "")
            	{
            		// Slot text has the form "a,r,g,b" written by the dialog's yes button, so the
            		// four parts parse back in order.
            		String[] ARGB = rgb.split(",");
            		
            		int a = Integer.parseInt(ARGB[0]);
            		int r = Integer.parseInt(ARGB[1]);
            		int g = Integer.parseInt(ARGB[2]);
            		int b = Integer.parseInt(ARGB[3]);
            		
            		vecLoop.add(new Object[]{a, r, g, b});
            	}
        	}

        	oParamAll[1] = vecLoop.size(); 
        	oParamAll[2] = vecLoop;
        	
           	dm42_BulbColor.Set(new Object[]{oParamAll});
           	
        	// Saving happens only on send, so slot edits and wheel changes are persisted together
        	// here.
        	SaveColor();
           	break;
           	
        case R.id.remote_rgb_bulb_btn_up_down:
        	// Shows or hides the collapsible ll section.
        	if (ll.getVisibility() == View.VISIBLE)
        	{
        		ll.setVisibility(View.GONE);
        	}
        	else
        	{
        		ll.setVisibility(View.VISIBLE);
        	}
        	break;
        	
        case R.id.color_picker_btnt_yes:
        	// Stores the dialog color as decimal "a,r,g,b", for example "255,0,255,128" for
        	// 0xFF00FF80; the send button parses it back.
        	int argb = clpMulti.getColor();
		    int a = (argb >> 24) & 0xFF;
		    int r = (argb >> 16) & 0xFF;
		    int g = (argb >> 8) & 0xFF;
		    int b = argb & 0xFF;
		    drClick.SetData("RGB", String.valueOf(a)+","+r+","+g+","+b);
		    adapter.RefreshDisplay();
        	// Dismissing fires the listener that sets dlg to null, so the next pick builds a new
        	// dialog.
        	if (dlg != null) dlg.dismiss();
        	break;
        case R.id.color_picker_btnt_no:
        	if (dlg != null) dlg.dismiss();
        	break;
        }						
	}
     
    @Override
	public void OnActionBarBack()
    {
    	GoBack();	
    }
    
    @Override
    public void HandleMsg(Message msg)
    {
  		switch (msg.what)
    	{
    		case 44:
    			// Replies with arg1 Upd_UnsetAll are ignored. Any other reply without SuccessFlag "Y"
    			// shows a toast and leaves the screen.
    			if (msg.arg1 != clsMsgComp.Upd_UnsetAll)
    			{
    				clsDataTable dtResult = (clsDataTable) msg.obj;
                    if (!dtResult.GetDataRows(0).GetData("SuccessFlag").equals("Y"))
                    {
                        clsGlobal.Toast(clsGlobal.Kamus("Info00063"));    
                        GoBack();
                    }
    			}   
    			break;
    			
    		case clsMsgComp.Msg_Timer:
    			// Reopens the gate 500 ms after it closed, so the next wheel change is sent over
    			// the cloud.
    			AllowSendColor = true;
    			break;
    	}    		
    }
    
    
    //Spinner Adapter
public class MyAdapter extends ArrayAdapter
{
	/**
	 * Spinner adapter that shows translated labels instead of the raw type codes in liType.
	 */
	public MyAdapter(Context ctx, int txtViewResourceId, List<String> objects) 
	{
	    super(ctx, txtViewResourceId, objects);
	} 
		
	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) 
	{
		return getCustomView(position, cnvtView, prnt);
	}
	
	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) 
	{
		return getCustomView(pos, cnvtView, prnt);
	}
	
	/**
	 * Inflates a new view on every call and ignores convertView. The label depends on the first
	 * character of the code, and an unlisted character leaves the text empty.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent)
	{
		View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
		
		TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
		String text = "";
		switch(liType.get(position).charAt(0))
		{
			case 'A':
				text = clsGlobal.Kamus("label00063");
			   	break;
			case 'B':
				text = clsGlobal.Kamus("label00064");
			   	break;
			case 'C':
				text = clsGlobal.Kamus("label00065");
			   	break;
		}
						
		main_text.setText(text);
		return mySpinner;
	}
}

    //other
    void ShowColorPicker()
    {
    	// Builds the dialog only when none is open; a second pick while it is open changes drClick
    	// but shows nothing new.
    	if (dlg == null)
    	{
    		View vw = clsGlobal.Inflate(R.layout.vw_pop_up_color_picker);
    		
    		TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_color_picker_txt_title);
    		tvTitle.setText(clsGlobal.Kamus("Pick"));
    		
    		clpMulti = (ColorPicker) vw.findViewById(R.id.colo_picker_clp); 
    		clpMulti.setShowOldCenterColor(false);
    		
    	    SaturationBar sat = (SaturationBar) vw.findViewById(R.id.colo_picker_sat);
    	    ValueBar val = (ValueBar) vw.findViewById(R.id.colo_picker_val);
    	    
    	    clpMulti.addSaturationBar(sat);
    	    clpMulti.addValueBar(val);
    	    
    		vw.findViewById(R.id.color_picker_btnt_yes).setOnClickListener(onClick);
    		vw.findViewById(R.id.color_picker_btnt_no).setOnClickListener(onClick);
    		
    		dlg = clsGlobal.ShowCancelableDialog("", vw);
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
     * Format: the wheel color as a signed decimal int, then "'_'/" + sequence + "|" + rgb for each
     * filled slot. For example, 0xFF00FF80 on the wheel and slot 3 set gives
     * "-16711808'_'/3|255,0,255,128".
     */
    void SaveColor()
    {
    	String strSave = String.valueOf(clpSingle.getColor());
    	for (int i = 0; i < dtColor.Count(); i++)
    	{
    		clsDataTable.DataRow dr = dtColor.GetDataRows(i);
    		if (!dr.GetData("RGB").equals(""))
    		{
    			strSave += "'_'/" + (String) dr.GetData("Sequence") + "|" + (String) dr.GetData("RGB");
    		}
    	}
    	clsGlobal.SavePrefPerUser("RGBBulb", strSave);
    }
    
    /**
     * Reverses SaveColor: the first piece sets the wheel, and each later piece is split on a
     * literal "|" and written to the row with that sequence; unknown sequences are skipped. An
     * empty preference returns at once, and any parse failure stops the loop quietly, keeping the
     * pieces already applied.
     */
    void LoadColor()
    {
    	String strSave = (String)clsGlobal.GetPrefPerUser("RGBBulb", "");
    	if (strSave.equals("")) return;
    	
    	try
    	{
	    	String[] s = strSave.split("'_'/");
	    	for (int i = 0; i < s.length; i++)
	    	{
	    		if (i == 0) clpSingle.setColor(Integer.valueOf(s[0]));
	    		else
	    		{
	    			String[] s2 = s[i].split("\\|");
	    			
	    			clsDataTable.DataRow dr = dtColor.Find(s2[0]);
	    			if (dr != null)
	    			{
		    			dr.SetData("RGB", s2[1]);
	    			}
	    		}
	    	}
	    	adapter.RefreshDisplay();
    	}
    	catch (Exception e) {}
    }
    
    void GoBack()
    {
    	// Leaves this screen by putting a new frg_main into frame_1_main.
    	clsMyFragment f = new frg_main();
    	clsGlobal.ChangeFragment(R.id.frame_1_main, f);   
    }
    
}
