/*
 * Offers a choice between a Wi-Fi connection (a local server address and port) and a cloud
 * connection, each entered in a pop-up that is built on demand. Clicks from the screen and from
 * either pop-up reach OnViewClick through the shared onClick listener and are dispatched by view
 * id. One dlg field holds whichever pop-up is open, and its dismiss listener clears it, so only
 * one pop-up exists at a time. A confirmed choice is written to clsGlobal and preferences, then
 * GoBack replaces this screen with frg_03_init_connection_controller.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

public class frg_04_select_connection extends clsMyFragment
{
	/**
	 * The open pop-up, or null; ShowWifi and ShowCloud build a new one only while this is null.
	 */
	Dialog dlg;
	@Override
	public void onDestroyView()
	{
		// Dismissing here keeps a pop-up from staying on screen after the fragment's views are
		// gone, and its dismiss listener then resets dlg.
		if(dlg != null)
			dlg.dismiss();
		super.onDestroyView();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_04_select_connection2,container,false);
		TextView btntCloud = (TextView)Parent.findViewById(R.id.select_connection_btnt_internet);
		btntCloud.setOnClickListener(onClick);
		TextView btntWifi = (TextView)Parent.findViewById(R.id.select_connection_btnt_wifi);
		btntWifi.setOnClickListener(onClick);
		btntWifi.setText(clsGlobal.Kamus("Wifi Setup"));

		btntCloud.setText(clsGlobal.Kamus("Cloud System"));

		return Parent;
	}

	@Override
	public void OnViewClick(View v)
	{
		switch(v.getId())
		{
			case R.id.select_connection_btnt_wifi:
			ShowWifi();
			break;
			case R.id.select_connection_btnt_internet:
			ShowCloud();
			break;
			case R.id.select_connection_btnt_close:
			clsGlobal.actMain.Deinit();
			clsGlobal.actMain.finish();
			break;
			// Clearing empties the shared id list and its stored preference, then gives the field
			// a new adapter over the now empty list so the drop-down offers no old suggestions.
			case R.id.pop_up_cloud_setup_btnt_clear:
			clsGlobal.listCloudId.clear();
			clsGlobal.SavePref("listCloudId", "");
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.vw_instant_auto_complete_textview_dropdown, clsGlobal.listCloudId);
			actvCloudId.setAdapter(adapter);
			break;
			// Both No buttons share this case; dismissing fires the listener that sets dlg back to
			// null.
			case R.id.pop_up_cloud_setup_btnt_no:
			case R.id.pop_up_wifi_setup_btnt_no:
				if(dlg != null)
					dlg.dismiss();
			break;
			// The id is saved and navigation done only when CekValid passes; otherwise the pop-up
			// stays open with the keyboard on the field.
			case R.id.pop_up_cloud_setup_btnt_yes:
				if(CekValid())
				{
					clsGlobal.SaveCloudId(etCloudId.getText().toString().trim());
					clsGlobal.IsConnectedToCloud=true;
					GoBack();
					if(dlg != null)
						dlg.dismiss();
				}
			break;
			// The pop-up is dismissed after ConnectWifi returns, including when its checks stop
			// early.
			case R.id.pop_up_wifi_setup_btnt_yes:
				ConnectWifi();
				if(dlg != null)
					dlg.dismiss();
			break;
		}
	}
	/**
	 * These point at the views of the most recently built pop-up and are set only while a pop-up
	 * is built.
	 */
	EditText etCloudId, etWifiIp, etWifiPort;
	void ShowWifi()
	{
		if(dlg == null)
		{
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_wifi_setup);

			TextView tv = (TextView)vw.findViewById(R.id.pop_up_wifi_setup_txt_title);
			tv.setText(clsGlobal.Kamus("Wifi Setup"));

			etWifiIp = (EditText)vw.findViewById(R.id.pop_up_wifi_setup_et_ip);
			etWifiPort = (EditText)vw.findViewById(R.id.pop_up_wifi_setup_et_port);

			etWifiIp.setText(clsGlobal.ServerIpAddress);
			etWifiPort.setText(String.valueOf(clsGlobal.ServerPort));

			vw.findViewById(R.id.pop_up_wifi_setup_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_wifi_setup_btnt_no).setOnClickListener(onClick);

			// The dismiss listener runs on every close, whether by a button, by cancelling or from
			// onDestroyView, so dlg always returns to null.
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
	AutoCompleteTextView actvCloudId;
	ArrayAdapter<String> adapter;
	void ShowCloud()
	{
		if(dlg == null)
		{
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_cloud_setup);

			TextView tv = (TextView)vw.findViewById(R.id.pop_up_cloud_setup_txt_title);
			tv.setText(clsGlobal.Kamus("Cloud Setup"));

			// actvCloudId and etCloudId are looked up by the same id in the same view, so the
			// item-click handler writes the picked suggestion into the field that the Yes handler
			// reads.
			actvCloudId = (AutoCompleteTextView)vw.findViewById(R.id.pop_up_cloud_setup_et_cloud_id);
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.vw_instant_auto_complete_textview_dropdown, clsGlobal.listCloudId);

			// A threshold of 1 shows matching saved ids after the first typed character.
			actvCloudId.setThreshold(1);
			actvCloudId.setAdapter(adapter);

			actvCloudId.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					String szCode = (String)parent.getItemAtPosition(position);
					etCloudId.setText(szCode);
				}
			});

			etCloudId = (EditText)vw.findViewById(R.id.pop_up_cloud_setup_et_cloud_id);
			etCloudId.setText(clsGlobal.CloudId);

			vw.findViewById(R.id.pop_up_cloud_setup_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_cloud_setup_btnt_no).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_cloud_setup_btnt_clear).setOnClickListener(onClick);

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
	void ConnectWifi()
	{
		String szIPAddress = etWifiIp.getText().toString();
		// Only emptiness is checked for the address.
		if(szIPAddress.length()<=0)
		{
			clsGlobal.Toast(clsGlobal.Kamus("Err00012"));
			clsGlobal.ShowKeyboard(etWifiIp);
			return;
		}
		String szPort = etWifiPort.getText().toString();
		// The port must be a number from 0 to 65535.
		if(!szPort.matches("[0-9]{1,5}") || Integer.valueOf(szPort) > 65535)
		{
			clsGlobal.Toast(clsGlobal.Kamus("Err00013"));
			clsGlobal.ShowKeyboard(etWifiPort);
			return;
		}
		clsGlobal.ServerIpAddress = szIPAddress;
		clsGlobal.ServerPort = Integer.valueOf(szPort);
		clsGlobal.SavePref("ServerIpAddress",clsGlobal.ServerIpAddress);
		clsGlobal.SavePref("ServerPort",clsGlobal.ServerPort);
		// Choosing Wi-Fi turns cloud mode off before returning.
		clsGlobal.IsConnectedToCloud = false;
		GoBack();
	}
	boolean CekValid()
	{
		boolean IsValid = true;
		// An empty field shows the message and puts the keyboard on the field, and the false
		// result keeps the Yes handler from saving.
		if (etCloudId.getText() == null || etCloudId.getText().toString().equals(""))
		{
			IsValid = false;
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etCloudId);
		}
		return IsValid;
	}
	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}

	/**
	 * The next screen's arguments start as a copy of this fragment's bunArgs, so the puts below
	 * leave the current bundle untouched; the flag named after this screen marks where the return
	 * came from.
	 */
	void GoBack()
	{
		clsMyFragment	f = new frg_03_init_connection_controller();
		f.bunArgs = new Bundle(bunArgs);
		f.bunArgs.putBoolean("IsWelcome",false);
		f.bunArgs.putBoolean("frg_04_select_connection",true);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
}
