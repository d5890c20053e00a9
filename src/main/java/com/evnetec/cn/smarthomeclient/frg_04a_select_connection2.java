/*
 * Shows the current connection mode as a pair of radio buttons and lets the user switch between
 * local network and cloud. Cloud ids are copied from the rows of clsGlobal.dtCloudId into
 * liCloudId, which backs a spinner whose MyAdapter shows each id's alias; picking one saves it as
 * the current cloud id at once. The Wi-Fi button opens an address and port pop-up held in dlg, the
 * cloud button opens frg_04b_cloud_id_alias, and reconnect returns to
 * frg_03_init_connection_controller. Every click goes through OnViewClick, keyed by view id.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_04a_select_connection2 extends clsMyFragment
{
	/**
	 * The Wi-Fi pop-up while it is shown, else null; the dismiss listener set in ShowWifi keeps
	 * this in step.
	 */
	Dialog dlg;
	@Override
	public void onDestroyView()
	{
		// Closes a shown pop-up before the views go, which also runs its listener and clears dlg.
		if(dlg != null)
			dlg.dismiss();
		super.onDestroyView();
	}
	TextView btntWifi, btntCloud;
	LinearLayout llCloud;
	RadioButton rdoWifi, rdoCloud;
	Spinner			spnCloudId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_04a_select_connection2,container,false);

		TextView tv = (TextView)Parent.findViewById(R.id.select_connection2_txt_desc);

		rdoWifi = (RadioButton)Parent.findViewById(R.id.select_connection2_rdo_wifi);
		rdoCloud = (RadioButton)Parent.findViewById(R.id.select_connection2_rdo_cloud);
		spnCloudId = (Spinner)Parent.findViewById(R.id.select_connection2_spn_cloud);

		btntWifi = (TextView)Parent.findViewById(R.id.select_connection2_btnt_wifi);
		btntCloud = (TextView)Parent.findViewById(R.id.select_connection2_btnt_cloud);

		llCloud = (LinearLayout)Parent.findViewById(R.id.select_connection2_ll_cloud);

		TextView tvVersion = (TextView)Parent.findViewById(R.id.select_connection2_txt_version);
		tvVersion.setText("Version "+(int)clsGlobal.ClientMajorVersion+"."+(int)clsGlobal.ClientMinorVersion+"."+clsGlobal.ClientBuildVersion+"."+clsGlobal.ClientRevisionVersion);

		rdoWifi.setOnClickListener(onClick);
		rdoCloud.setOnClickListener(onClick);
		btntWifi.setOnClickListener(onClick);
		btntCloud.setOnClickListener(onClick);

		Parent.findViewById(R.id.select_connection2_btnt_wifi).setOnClickListener(onClick);
		Parent.findViewById(R.id.select_connection2_btnt_cloud).setOnClickListener(onClick);
		Parent.findViewById(R.id.select_connection2_btnt_reconnect).setOnClickListener(onClick);


		// Cleared first because the list is a field that outlives the view; without this, a
		// recreated view would list every id twice.
		liCloudId.clear();
		for (int i = 0; i < clsGlobal.dtCloudId.Count(); i++)
		{
			clsDataTable.DataRow dr = clsGlobal.dtCloudId.GetDataRows(i);
			liCloudId.add(dr.GetData("CloudId").toString());
		}
		// The adapter is built over liCloudId itself, so spinner positions match indexes into that
		// list, which MyAdapter and setSelection both rely on.
		spnCloudId.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, liCloudId));
		spnCloudId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3)
			{
				// Persist the chosen cloud id as the current one
				clsDataTable.DataRow dr = clsGlobal.dtCloudId.Find(spnCloudId.getSelectedItem().toString());
				// The selected item is a CloudId string; when Find returns no row nothing is
				// saved, otherwise the row's CloudId, Alias and ProxyId go to SaveCloudId.
				if(dr != null)
				{
					clsGlobal.SaveCloudId(dr.GetData("CloudId").toString(),dr.GetData("Alias").toString(),dr.GetData("ProxyId").toString(),true,false);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		// Both buttons are set from the one flag so exactly one is checked; cloud mode shows the
		// cloud button and id list, local mode only the Wi-Fi button.
		rdoCloud.setChecked(clsGlobal.IsConnectedToCloud);
		rdoWifi.setChecked(clsGlobal.IsConnectedToCloud ? false:true);

		if(clsGlobal.IsConnectedToCloud)
		{
			tv.setText(String.format(clsGlobal.Kamus("label00070"),clsGlobal.Kamus("Cloud System"),clsGlobal.Kamus("Connect")));
			// INVISIBLE hides the views but keeps their space, so the layout does not shift when
			// the mode changes.
			btntWifi.setVisibility(View.INVISIBLE);
			btntCloud.setVisibility(View.VISIBLE);
			llCloud.setVisibility(View.VISIBLE);
		}
		else
		{
			tv.setText(String.format(clsGlobal.Kamus("label00070"),clsGlobal.Kamus("Local Network"),clsGlobal.Kamus("Connect")));
			btntWifi.setVisibility(View.VISIBLE);
			btntCloud.setVisibility(View.INVISIBLE);
			llCloud.setVisibility(View.INVISIBLE);
		}
		// Puts the spinner on the current CloudId by its index in liCloudId.
		spnCloudId.setSelection(liCloudId.indexOf(clsGlobal.CloudId));

		return Parent;
	}

	@Override
	public void OnViewClick(View v)
	{
		switch(v.getId())
		{
			// The radio buttons are set by hand from IsConnectedToCloud, so the global flag and
			// both buttons change together; this case and the cloud one mirror each other.
			case R.id.select_connection2_rdo_wifi:
				clsGlobal.IsConnectedToCloud=false;
				rdoCloud.setChecked(clsGlobal.IsConnectedToCloud);
				rdoWifi.setChecked(clsGlobal.IsConnectedToCloud ? false:true);
				btntWifi.setVisibility(View.VISIBLE);
				btntCloud.setVisibility(View.INVISIBLE);
				llCloud.setVisibility(View.INVISIBLE);
			break;
			case R.id.select_connection2_btnt_wifi:
				ShowWifi();
			break;
			case R.id.select_connection2_rdo_cloud:
				clsGlobal.IsConnectedToCloud=true;
				rdoCloud.setChecked(clsGlobal.IsConnectedToCloud);
				rdoWifi.setChecked(clsGlobal.IsConnectedToCloud ? false:true);
				btntWifi.setVisibility(View.INVISIBLE);
				btntCloud.setVisibility(View.VISIBLE);
				llCloud.setVisibility(View.VISIBLE);
			break;
			case R.id.select_connection2_btnt_cloud:
			{
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_04b_cloud_id_alias(), 2);
			}
			break;
			case R.id.select_connection2_btnt_reconnect:
				GoBack();
			break;
			case R.id.pop_up_wifi_setup_btnt_no:
				if(dlg != null)
					dlg.dismiss();
			break;
			// The pop-up is closed after ConnectWifi whether or not its checks passed.
			case R.id.pop_up_wifi_setup_btnt_yes:
				ConnectWifi();
				if(dlg != null)
					dlg.dismiss();
			break;
		}
	}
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
	 * Checks the entries, then stores the address and port in clsGlobal and preferences and sets
	 * local mode; it does not navigate, so this screen stays shown.
	 */
	void ConnectWifi()
	{
		String szIPAddress = etWifiIp.getText().toString();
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
		clsGlobal.IsConnectedToCloud = false;
	}
	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}

	/**
	 * Copies this fragment's bunArgs so the original bundle is unchanged, and marks the return as
	 * coming from this screen with its own flag.
	 */
	void GoBack()
	{
		clsMyFragment	f = new frg_03_init_connection_controller();
		f.bunArgs = new Bundle(bunArgs);
		f.bunArgs.putBoolean("IsWelcome",false);
		f.bunArgs.putBoolean("frg_04a_select_connection2",true);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}

	/**
	 * Spinner adapter that shows aliases instead of raw ids: the closed view and each drop-down
	 * row are both built from the same layout and looked up by position.
	 */
	public class MyAdapter extends ArrayAdapter
	{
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
			return getCustomView2(pos, cnvtView, prnt);
		}
		/**
		 * Maps the position to the id in liCloudId, finds its row in dtCloudId and shows the row's
		 * Alias, or blank text when no row matches.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent)
		{
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView)mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			String text = "";
			clsDataTable.DataRow dr = clsGlobal.dtCloudId.Find(liCloudId.get(position));
			if(dr != null)
			{
				text = dr.GetData("Alias").toString();
			}
			main_text.setText(text);
			return mySpinner;
		}
		/**
		 * Performs the same lookup as getCustomView and supplies the view shown in the closed
		 * spinner.
		 */
		public View getCustomView2(int position, View convertView, ViewGroup parent)
		{
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView)mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			String text = "";
			clsDataTable.DataRow dr = clsGlobal.dtCloudId.Find(liCloudId.get(position));
			if(dr != null)
			{
				text = dr.GetData("Alias").toString();
			}
			main_text.setText(text);
			return mySpinner;
		}
	}
	/**
	 * Filled in onCreateView; its order defines the spinner positions.
	 */
	List<String> liCloudId = new ArrayList<String>();
}
