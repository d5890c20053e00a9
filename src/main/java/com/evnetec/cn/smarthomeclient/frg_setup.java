/*
 * Runs the system settings screen. It reads the controller's clock, controller id, cloud id and
 * server region through clsDataManager objects, and HandleMsg switches on the same numeric codes
 * given to those managers; changes go back through the matching setter managers. onCreateView
 * wires the screen's buttons and labels to the inherited onClick listener and starts the reads,
 * OnViewClick branches on the clicked view's id, and HandleMsg turns replies into labels, toasts
 * and follow-up requests. The save, restore, delete, region and proxy popups share the dlg field,
 * which each popup's dismiss listener sets back to null, so only one of them opens at a time.
 * Backups travel as raw byte frames that are written to and read from a backupsystem folder.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ikovac.timepickerwithseconds.view.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.view.TimePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class frg_setup extends clsMyFragment {
	/**
	 * Labels for the clock, security level, cloud id and region; the caption of btntCloudId
	 * switches between getting and updating the cloud id in HandleMsg.
	 */
	TextView tvTime, tvDate, tvSecurityLevel, btntCloudId, tvCloudId,
			tvRegion;
	/**
	 * Local copy of the controller clock, built from the 27 reply and then advanced one second per
	 * 7616 tick; it stays null until that reply arrives, and the date and time pickers read it.
	 */
	Calendar cal;
	/**
	 * One manager per request code. Each is created in onCreateView with its code and reports
	 * through onUpdateData, and HandleMsg handles the replies under the same numbers.
	 */
	clsDataManager dm27_GetDateTime, dm29_GetControllerId, // 29
			dm30_SetControllerId, // 30
			dm36_GetCloudId, // 36
			dm37_UpdateCloudId, // 37
			dm51_SetServerRegion, // 51
			dm52_GetServerRegion, // 52
			dm2092_SetProxy, // 2092
			dm2093_GetProxy;
	/**
	 * Current controller id from the 29 reply, -1 until it arrives; a newly drawn random id is
	 * redrawn while it equals this value.
	 */
	int ControllerId = -1;
	/**
	 * dlg holds whichever of the save, restore, delete, region or proxy popups is open and is
	 * reset to null by that popup's dismiss listener; each of those Show methods opens only while
	 * it is null.
	 */
	Dialog dlg, dlgProxySelector;
	Spinner spnRegion;
	/**
	 * Letter codes behind the region spinner; the same letters are mapped to display names in
	 * MyAdapter and to server URLs in the region yes handler.
	 */
	List<String> liRegion = new ArrayList<String>();
	clsMyAdapter adapter;
	long ServerTime;
	/**
	 * Fields of the proxy popup, assigned in UpdateProxy; the 2093 reply and the proxy clicks
	 * write into them, so they are usable only after that popup has been built.
	 */
	EditText etUserId, etPassword;
	TextView btntProxy;
	CheckBox chkAuthentication, chkShowNew;

	/**
	 * Destroys the data managers tested below and dismisses any popup still open, so no dialog
	 * outlives the view.
	 */
	@Override
	public void onDestroyView() {
		if (dm27_GetDateTime != null)
			dm27_GetDateTime.Destroy();
		if (dm29_GetControllerId != null)
			dm29_GetControllerId.Destroy();
		if (dm30_SetControllerId != null)
			dm30_SetControllerId.Destroy();
		if (dm36_GetCloudId != null)
			dm36_GetCloudId.Destroy();
		if (dm37_UpdateCloudId != null)
			dm37_UpdateCloudId.Destroy();
		if (dm51_SetServerRegion != null)
			dm51_SetServerRegion.Destroy();
		if (dm52_GetServerRegion != null)
			dm52_GetServerRegion.Destroy();
		if (dlg != null) {
			dlg.dismiss();
		}
		if (dlgProxySelector != null) {
			dlgProxySelector.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Sets up the action bar and creates the managers before any click can reach them. It then
	 * wires the click targets to onClick and fires the four reads (clock, controller id, cloud id,
	 * region); HandleMsg fills the labels from their replies.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View Parent = clsGlobal.Inflate(R.layout.frg_setup, container, false);

		// Set action bar
		clsGlobal.actMain.getActionBar().setCustomView(
				R.layout.vw_action_bar_back_title);
		// The custom view is fetched after setCustomView so its back button, back text and title
		// can be translated and wired.
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back)
				.setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back)
				.setOnClickListener(onClick);

		TextView actionBarTitle = ActBarView
				.findViewById(R.id.action_bar_back_title_txt_title);
		actionBarTitle.setText(clsGlobal.Kamus("System"));

		// Create data manager to retrieve date and time
		dm27_GetDateTime = new clsDataManager((short) 27);
		dm27_GetDateTime.SetOnUpdateDataListener(onUpdateData);

		// Create data manager to retrieve controller id
		dm29_GetControllerId = new clsDataManager((short) 29);
		dm29_GetControllerId.SetOnUpdateDataListener(onUpdateData);

		// Create data manager to update controller id
		dm30_SetControllerId = new clsDataManager((short) 30);
		dm30_SetControllerId.SetOnUpdateDataListener(onUpdateData);
		
		

		// Cloud id read (36) and update (37); both replies go to the same HandleMsg branch.
		dm36_GetCloudId = new clsDataManager((short) 36);
		dm36_GetCloudId.SetOnUpdateDataListener(onUpdateData);

		dm37_UpdateCloudId = new clsDataManager((short) 37);
		dm37_UpdateCloudId.SetOnUpdateDataListener(onUpdateData);

		// Create data manager to set server region
		dm51_SetServerRegion = new clsDataManager((short) 51);
		dm51_SetServerRegion.SetOnUpdateDataListener(onUpdateData);

		// Create data manager to retrieve server region
		dm52_GetServerRegion = new clsDataManager((short) 52);
		dm52_GetServerRegion.SetOnUpdateDataListener(onUpdateData);
		
		
		// Create data manager to update proxy
		dm2092_SetProxy = new clsDataManager((short) 2092);
		dm2092_SetProxy.SetOnUpdateDataListener(onUpdateData);
		
		// Create data manager to retrieve proxy
		dm2093_GetProxy = new clsDataManager((short) 2093);
		dm2093_GetProxy.SetOnUpdateDataListener(onUpdateData);

		ImageView btniTime = (ImageView) Parent.findViewById(R.id.setup_btni_time);
		TextView txtSecurityLevel = (TextView) Parent.findViewById(R.id.setup_txt_security_level);
		txtSecurityLevel.setOnClickListener(onClick);
		ImageView btniSecurityLevelNext = (ImageView) Parent.findViewById(R.id.setup_btni_security_level_next);
		btniSecurityLevelNext.setOnClickListener(onClick);
		ImageView btniDate = (ImageView) Parent.findViewById(R.id.setup_btni_date);
		btniTime.setOnClickListener(onClick);
		btniDate.setOnClickListener(onClick);
		TextView btntBackup = (TextView) Parent.findViewById(R.id.setup_btnt_backup);
		btntBackup.setOnClickListener(onClick);

		TextView btntRestore = (TextView) Parent.findViewById(R.id.setup_btnt_restore);
		btntRestore.setOnClickListener(onClick);

		TextView btntDeleteBackup = (TextView) Parent.findViewById(R.id.setup_btnt_delete_backup);
		btntDeleteBackup.setOnClickListener(onClick);

		// Retrieve TextView reference
		tvTime = (TextView) Parent.findViewById(R.id.setup_txt_time);
		tvDate = (TextView) Parent.findViewById(R.id.setup_txt_date);
		tvTime.setOnClickListener(onClick);
		tvDate.setOnClickListener(onClick);
		tvSecurityLevel = (TextView) Parent.findViewById(R.id.setup_txt_security_level);
		tvSecurityLevel.setOnClickListener(onClick);
		Parent.findViewById(R.id.setup_ll_security_level).setOnClickListener(onClick);
		Parent.findViewById(R.id.setup_btnt_controller_id).setOnClickListener(onClick);
		Parent.findViewById(R.id.setup_ll_region).setOnClickListener(onClick);
		btntCloudId = (TextView) Parent.findViewById(R.id.setup_btnt_cloud_id);
		btntCloudId.setOnClickListener(onClick);
		tvCloudId = (TextView) Parent.findViewById(R.id.setup_txt_cloud_id);
		tvRegion = (TextView) Parent.findViewById(R.id.setup_txt_region);
		// Retrieve date and time, controller id, cloud id and server region
		dm27_GetDateTime.Set();
		dm29_GetControllerId.Set();
		dm36_GetCloudId.Set();
		dm52_GetServerRegion.Set();

		// The security level comes from clsGlobal rather than from a reply, so its label is set
		// right away.
		InitData();

		return Parent;
	}

	/**
	 * Maps the first letter of the stored security level (L, M or H) to its translated label; any
	 * other letter leaves the label as laid out.
	 */
	void InitData() {
		// Init security level
		switch (clsGlobal.getSecurityLevel().charAt(0)) {
		case 'L':
			tvSecurityLevel.setText(clsGlobal.Kamus("Low"));
			break;
		case 'M':
			tvSecurityLevel.setText(clsGlobal.Kamus("Medium"));
			break;
		case 'H':
			tvSecurityLevel.setText(clsGlobal.Kamus("High"));
			break;
		}
	}

	/**
	 * Handles replies and internal messages by msg.what, then passes every message on to the
	 * superclass handler.
	 */
	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 13: // Set Database
			// Replies with arg1 Upd_UnsetAll are ignored without reading msg.obj. The same check guards
			// 30, 51, 52, 2092 and 2093.
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				clsDataTable dt = (clsDataTable) msg.obj;
				// Only a SuccessFlag of Y in the first row leaves the screen through GoBack;
				// anything else toasts Err00037 and stays.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y"))
					GoBack();
				else
					clsGlobal.Toast(clsGlobal.Kamus("Err00037"));
			}
			break;
		case 27: // Retrieve date time row
			// Receive date and time
			clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
			// Date and Time arrive packed as decimals: Date as year*10000 + month*100 + day, and
			// Time as hour*10000 + minute*100 + second.
			int iDate = (int) dr.GetData("Date");
			int iTime = (int) dr.GetData("Time");
			// Construct date
			Integer iYear, iMonth, iDay, iHour, iMinute, iSecond;
			iYear = iDate / 10000;
			iDate -= (iYear * 10000);
			iMonth = iDate / 100;
			iDay = iDate - (iMonth * 100);
			// Construct time
			iHour = iTime / 10000;
			// Example: Time 123456 gives hour 12, then 123456 - 120000 = 3456, so minute 34 and
			// second 3456 - 3400 = 56.
			iTime -= (iHour * 10000);
			iMinute = iTime / 100;
			iSecond = iTime - (iMinute * 100);
			// Set date
			cal = Calendar.getInstance();
			// Calendar months are zero-based, so a month of 3 from the reply is stored as 2; the
			// date label adds 1 back.
			cal.set(iYear, iMonth - 1, iDay, iHour, iMinute, iSecond);
			tvDate.setText(clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)));
			// Serve next tick
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 1000);
			break;
		case 7616: // Time tick
			// Advances the local clock one second and reschedules itself 1000 ms later, so the
			// time label keeps running without further requests. Only the 27 reply starts this
			// chain, and the time label first appears one tick after that reply.
			cal.add(Calendar.SECOND, 1);
			tvTime.setText(clsGlobal.TimeConverterAMPMWithSeconds(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
			// Serve next tick
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 1000);
			break;
		case 29: // Controller id
			clsDataTable dt = (clsDataTable) msg.obj;
			// Kept only so that a newly drawn controller id can be made to differ from it.
			ControllerId = (Integer) dt.GetDataRows(0).GetData("ControllerId");
			break;
		case 30: // dmSetControllerId
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				dt = (clsDataTable) msg.obj;
				// Success toasts Info00054 and failure toasts Err00036; the screen stays open
				// either way.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
					 clsGlobal.Toast(clsGlobal.Kamus("Info00054"));
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00036"));
				}
			}
			break;
		
		case 36:
		case 37:
			// Read (36) and update (37) replies both show the returned id. An empty id switches
			// the button to Get Cloud Id, and any other id switches it to Update Cloud Id; only an
			// empty result from an update also toasts Info00042.
			clsDataTable.DataRow drCloudId = ((clsDataTable) msg.obj).GetDataRows(0);
			tvCloudId.setText(drCloudId.GetData("CloudId").toString());
			if (drCloudId.GetData("CloudId").equals("")) {
				btntCloudId
						.setText(clsGlobal.Kamus("Get Cloud Id"));
				if (msg.what == 37) {
					clsGlobal.Toast(clsGlobal.Kamus("Info00042"));
				}
			} else
				btntCloudId.setText(clsGlobal.Kamus("Update Cloud Id"));
			break;

		case 51: // SetServerRegion
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				dt = (clsDataTable) msg.obj;
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
					// After a successful change the region is read back through 52, so the label
					// is refreshed from the controller's answer rather than from the local choice.
					dm52_GetServerRegion.Set(new Object[] {});
				} else
					clsGlobal.Toast(clsGlobal.Kamus("Failed"));
			}
			break;
		case 52: // GetServerRegion
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				dt = (clsDataTable) msg.obj;
				// The Prefix column overwrites the global region URL, which ShowRegion later reads
				// to preselect the spinner; a URL other than the three below updates the global
				// but leaves the label unchanged.
				clsGlobal.UrlCloudRegionServer = dt.GetDataRows(0)
						.GetData("Prefix").toString();
				if(clsGlobal.UrlCloudRegionServer.equals("http://cn.region.example:9999/cn/1/1"))
					tvRegion.setText("中国");
				else if(clsGlobal.UrlCloudRegionServer.equals("http://id.region.example:9999/cn/1/1"))
					tvRegion.setText("Indonesia");
				else if(clsGlobal.UrlCloudRegionServer.equals("http://my.region.example:9999/cn/1/1"))
					tvRegion.setText("Malaysia");
			}
			break;
		case 2092: // SetProxy
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				dt = (clsDataTable) msg.obj;
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
					clsGlobal.Toast(clsGlobal.Kamus("Success"));
				} else
					clsGlobal.Toast(clsGlobal.Kamus("Failed"));
			}
			break;
		case 2093: // GetProxy
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
				clsDataTable.DataRow drProxy = ((clsDataTable) msg.obj).GetDataRows(0);
				// An Id of -1 means no proxy is stored, so the popup keeps its empty defaults.
				// Otherwise the stored Id becomes the proxy button's tag, keyed by the button's
				// own id, for the yes handler to look up in dtProxy.
				if(!drProxy.GetData("Id").equals(-1)) {
					etUserId.setText(drProxy.GetData("UserId").toString());
					etPassword.setText(drProxy.GetData("Password").toString());
					btntProxy.setText(drProxy.GetData("CountryName").toString());
					btntProxy.setTag(btntProxy.getId(), drProxy.GetData("Id").toString());
					// Empty user and password mean no authentication: the box is unchecked, and
					// both fields and the show-password box are disabled. Otherwise the box is
					// checked and the fields keep their current enabled state.
					if(drProxy.GetData("UserId").toString().equals("") && drProxy.GetData("Password").toString().equals("")) {
						chkAuthentication.setChecked(false);
						etUserId.setEnabled(false);
						etPassword.setEnabled(false);
						chkShowNew.setEnabled(false);
					}
					else
						chkAuthentication.setChecked(true);
				}

			}
			break;
		case 7619:
			// Posted from the proxy list grabber when it reports -2.
			clsGlobal.Toast(clsGlobal.Kamus("Err00047"));
			break;
		case clsMsgComp.Msg_BackupDB:
			// Back up database
			BackupDB((byte[]) msg.obj);
			break;
		case clsMsgComp.Msg_RestoreDBSuccess:
			// OnClickListener
			View.OnClickListener onConfirmationClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.pop_up_confirmation_yes:
						// The yes button logs the user out after a restore; any click closes the
						// confirmation.
						clsGlobal.Logout();
						break;
					}
					clsGlobal.dlgConfirmation.dismiss();
				}

			};
			clsGlobal.ShowConfirmationDialog(
					clsGlobal.Kamus("Information"),
					clsGlobal.Kamus("Info00044"), onConfirmationClick,
					clsGlobal.Kamus("Ok"), "", false);
			break;
		case clsMsgComp.Msg_RestoreDBFailed:
			clsGlobal.Toast(clsGlobal.Kamus("Info00024"));
			break;
		default:
			break;
		}
		super.HandleMsg(msg);
	}

	/**
	 * Dispatches clicks routed through onClick by view id. This covers the main screen, the action
	 * bar and the popup buttons that register the same listener.
	 */
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.setup_txt_date:
		case R.id.setup_btni_date:
			// Needs cal from the 27 reply. The picker starts at the controller's current date, and
			// mDateSetListener writes the choice back into cal.
			DatePickerDialog dpiDlg = new DatePickerDialog(clsGlobal.actMain,
					mDateSetListener, cal.get(Calendar.YEAR), cal
							.get(Calendar.MONTH), cal.get(Calendar.DATE));
			dpiDlg.show();
			break;

		case R.id.setup_txt_time:
		case R.id.setup_btni_time:
			MyTimePickerDialog mTimePicker = new MyTimePickerDialog(
					clsGlobal.actMain, new MyTimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute, int seconds) {
							// Only the local clock changes and nothing is sent from here; the time
							// label shows the new value on the next 7616 tick.
							cal.set(cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH),
									cal.get(Calendar.DATE), hourOfDay, minute,
									seconds);
						}
					}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND), false);

			mTimePicker.show();
			break;

		case R.id.setup_btnt_controller_id:
			View.OnClickListener onConfirmationClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.pop_up_confirmation_yes:
						// Draws ids with clsGlobal.Random(0, 2047) until one differs from the
						// current ControllerId, so the request always asks for a different id.
						int cid = clsGlobal.Random(0, 2047);
						while (cid == ControllerId) {
							cid = clsGlobal.Random(0, 2047);
						}
						// UnsetAll is called on the manager before the new id is sent, packed as
						// one row holding one value.
						dm30_SetControllerId.UnsetAll();
						dm30_SetControllerId
								.Set(new Object[] { new Object[] { cid } });
						break;
					}
					clsGlobal.dlgConfirmation.dismiss();
				}

			};
			clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00056"), onConfirmationClick);
			break;

		case R.id.setup_ll_security_level:
		case R.id.setup_txt_security_level:
		case R.id.setup_btni_security_level_next:
			clsMyFragment f = new frg_07_security_level_setting();
			// The security screen gets a copy of this fragment's arguments with frg_setup set to
			// false, leaving this fragment's own Bundle untouched.
			f.bunArgs = new Bundle(bunArgs);
			f.bunArgs.putBoolean("frg_setup", false);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
			break;
		case R.id.setup_btnt_cloud_id:
			// While connected to the cloud, the button only toasts Failed. Otherwise it clears the
			// shown id, re-reads it through 36 and downloads the proxy list; a successful download
			// rebuilds clsGlobal.dtProxy and opens the proxy popup.
			if (clsGlobal.IsConnectedToCloud) {
				clsGlobal.Toast(clsGlobal.Kamus("Failed"));
			} else {
				tvCloudId.setText("");
				final clsURLContentGrabber grabber = new clsURLContentGrabber(getActivity(), clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion,
						clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);
				grabber.SetOnUpdateDataListener(new clsURLContentGrabber.AppUpdaterListener() {
					@Override
					public void OnAppUpdate(int iRetUpdate, Object objParam) {
						switch (iRetUpdate) {
							case -2: // Grab failed
								PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
								break;
							case 2: // Grab succeeded
								try {
									clsGlobal.dtProxy.Clear();
									// Each line of the downloaded text is one proxy, with fields
									// split on |. The -1 limit keeps trailing empty fields, so a
									// line with empty last columns still yields ten entries. A
									// line with fewer than ten fields throws, and the catch only
									// prints it, leaving the rows parsed so far in dtProxy and
									// skipping UpdateProxy.
									String arRow[] = grabber.ContentResult.split("\n");
									for(String row: arRow){
									    String arField[] = row.split("\\|", -1);
										clsDataTable.DataRow drNew = clsGlobal.dtProxy.NewRow();
										drNew.SetData("ProxyId", arField[0]);
										drNew.SetData("CountryCode", arField[1]);
										drNew.SetData("CompanyName", arField[2]);
										drNew.SetData("Type", arField[3]);
										drNew.SetData("Payment", arField[4]);
										drNew.SetData("IpAddress", arField[5]);
										drNew.SetData("PortForClient", arField[6]);
										drNew.SetData("PortForServer", arField[7]);
										drNew.SetData("URLCloudForClient", arField[8]);
										drNew.SetData("URLCloudForServer", arField[9]);
										// PrimaryKey repeats ProxyId so dtProxy.Find can later
										// locate a row by the ProxyId held in the proxy button's
										// tag.
										drNew.SetData("PrimaryKey", arField[0]);
										clsGlobal.dtProxy.AddRows(drNew);
									}
									UpdateProxy();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
						}
					}
				});
				dm36_GetCloudId.Set();
				grabber.GrabContent(String.format(clsGlobal.UrlProxyList));
			}
			break;
		case R.id.setup_ll_region:
			ShowRegion();
			break;
		case R.id.setup_btnt_backup:
			ShowSaveDialog();
			break;
		case R.id.setup_btnt_restore:
			ShowRestoreDialog();
			break;
		case R.id.setup_btnt_delete_backup:
			ShowDeleteDialog();
			break;

		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.pop_up_database_delete_btnt_cancel:
		case R.id.pop_up_database_restore_btnt_cancel:
		case R.id.pop_up_spinner_btnt_no:
			if (dlg != null)
				dlg.dismiss();
			break;

		case R.id.pop_up_database_save_no:
			if (dlg != null)
				dlg.dismiss();
			break;

		case R.id.pop_up_database_save_yes:
			// An empty name only toasts Info00027 and keeps the popup open. A non-empty name is
			// stored before the request goes out, because BackupDB writes the answer only while
			// SaveDBFileName is set.
			if (etFileName.getText().toString().equals("")) {
				clsGlobal.Toast(clsGlobal.Kamus("Info00027"));
			} else {
				SaveDBFileName = etFileName.getText().toString();
				// Send a request for data base
				clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader(clsMsgComp.MsgBackup,
						new Object[] {}, true));
				if (dlg != null) {
					dlg.dismiss();
				}
			}
			break;
		case R.id.pop_up_setup_update_cloud_btnt_proxy:
			ShowListSelector();
			break;
		case R.id.pop_up_setup_update_cloud_chk_authentication:
			// Unchecking authentication clears and disables the user and password fields and the
			// show-password box; checking it enables them again.
			if(((CheckBox)v).isChecked()){
				etUserId.setEnabled(true);
				etPassword.setEnabled(true);
				chkShowNew.setEnabled(true);
			}
			else {
				etUserId.setText("");
				etUserId.setEnabled(false);
				etPassword.setText("");
				etPassword.setEnabled(false);
				chkShowNew.setEnabled(false);
			}
			break;
		case R.id.pop_up_setup_update_cloud_chk_password:
			// The caret and selection are saved and restored around the transformation switch, so
			// toggling password visibility keeps the cursor where it was.
			int start = etPassword.getSelectionStart();
			int end = etPassword.getSelectionEnd();
			if (((CheckBox) v).isChecked()) {
				etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			etPassword.setSelection(start, end);
			break;
		case R.id.pop_up_setup_update_cloud_btnt_no:
			if (dlg != null)
				dlg.dismiss();
			break;
		case R.id.pop_up_setup_update_cloud_btnt_yes:
			if(CekValid()) {
				// Looks up the chosen proxy by the tag set from the list selector or from the 2093
				// reply; if no row matches, nothing is sent, but the popup still closes.
				clsDataTable.DataRow dr = clsGlobal.dtProxy.Find(btntProxy.getTag(btntProxy.getId()));
				// Type 1 proxies send port 0, and any other type sends PortForServer parsed as an
				// int. ProxyId goes as a Long, and user and password go as typed, which is empty
				// when authentication is off.
				if(dr != null)
					dm2092_SetProxy.Set(new Object[]{
							new Object[]{
									Long.valueOf(dr.GetData("ProxyId").toString()),
									dr.GetData("CountryCode"),
									dr.GetData("CompanyName"),
									dr.GetData("Type"),
									dr.GetData("Payment"),
									dr.GetData("IpAddress"),
									dr.GetData("Type").equals("1") ? 0 : Integer.valueOf(dr.GetData("PortForServer").toString()),
									dr.GetData("URLCloudForServer"),
									etUserId.getText().toString(),
									etPassword.getText().toString()
							}
					});
				if (dlg != null)
					dlg.dismiss();
			}
			break;
		case R.id.pop_up_spinner_btnt_yes:
			// The first letter of the selected item picks one of three server URLs; an unmatched
			// letter keeps the current URL, which is still sent. The global URL changes before the
			// controller answers, and a successful 51 reply then re-reads it through 52.
			switch (spnRegion.getSelectedItem().toString().charAt(0)) {
			case 'A':
				clsGlobal.UrlCloudRegionServer = "http://cn.region.example:9999/cn/1/1";
				break;
			case 'B':
				clsGlobal.UrlCloudRegionServer = "http://id.region.example:9999/cn/1/1";
				break;
			case 'C':
				clsGlobal.UrlCloudRegionServer = "http://my.region.example:9999/cn/1/1";
				break;
			}
			dm51_SetServerRegion.Set(new Object[] { new Object[] { clsGlobal.UrlCloudRegionServer } });
			if (dlg != null)
				dlg.dismiss();
			break;
		}
		
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	@Override
	public void OnActionBarSave() {
	}

	@Override
	public void OnActionBarCancel() {
		GoBack();
	}

	void GoBack() {
		// Returns to the settings fragment; used by the back buttons, the action bar callbacks and
		// a successful 13 reply.
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting(), 2);
	}

	/**
	 * Replaces the date in cal while keeping its hour, minute and second, and shows the new date;
	 * monthOfYear is zero-based like Calendar's, hence the +1 for the label.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// onDateSet method
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			cal.set(year, monthOfYear, dayOfMonth, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

			// Set Date
			tvDate.setText(clsGlobal.DateConverter(year, monthOfYear + 1, dayOfMonth));
		}
	};

	/**
	 * Name field of the save popup, read by its yes button.
	 */
	EditText etFileName;
	/**
	 * Target file name for the next Msg_BackupDB frame. It is reset to empty each time the save
	 * popup opens, and BackupDB skips writing while it is empty.
	 */
	String SaveDBFileName = "";
	/**
	 * Scratch list of backup file names, cleared and refilled each time the restore or delete
	 * popup opens.
	 */
	List<String> liFiles = new ArrayList<String>();
	String RestoreFileName = "";

	/**
	 * Opens the file name popup only when no other popup holds dlg. Its yes and no buttons go
	 * through onClick to OnViewClick, and the dismiss listener frees dlg for the next popup.
	 */
	public void ShowSaveDialog()
	{
		if (dlg == null) {
			SaveDBFileName = "";
			// Inflate the layout
			View vw = clsGlobal
					.Inflate(R.layout.vw_pop_up_database_save);
			TextView btnYes = (TextView) vw
					.findViewById(R.id.pop_up_database_save_yes);
			btnYes.setOnClickListener(onClick);
			TextView btnNo = (TextView) vw
					.findViewById(R.id.pop_up_database_save_no);
			btnNo.setOnClickListener(onClick);
			etFileName = (EditText) vw.findViewById(R.id.pop_up_database_save_et_file_name);

			dlg = clsGlobal.ShowCancelableDialog("", vw);

			// Register a listener to release this dialog after dismissed
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	/**
	 * Appends the bare name of every file under folder to liFiles, descending into subfolders.
	 * listFiles returns null for a missing or unreadable folder, which ends that branch with
	 * nothing added; callers clear liFiles first.
	 */
	public void listFilesForFolder(final File folder) {
		if (folder.listFiles() != null)
			for (final File fileEntry : folder.listFiles()) {
				if (fileEntry.isDirectory()) {
					listFilesForFolder(fileEntry);
				} else {
					liFiles.add(fileEntry.getName());
				}
			}
	}

	/**
	 * Lists the backupsystem folder, creating it if missing, and lets the user pick a file.
	 * Picking one closes the list and asks for confirmation, and yes hands the name to RestoreDB.
	 */
	public void ShowRestoreDialog() {
		if (dlg == null) {
			// Inflate the layout
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_database_restore);
			TextView btnCancel = (TextView) vw
					.findViewById(R.id.pop_up_database_restore_btnt_cancel);
			btnCancel.setOnClickListener(onClick);

			ListView lv = (ListView) vw.findViewById(R.id.pop_up_database_restore_listview);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					clsGlobal.actMain, android.R.layout.select_dialog_item);
			liFiles.clear();
			final File theDir = new File(clsGlobal.PathAppDir
					+ "/backupsystem");
			if (!theDir.exists()) {
				theDir.mkdir();
			}
			File folder = new File(clsGlobal.PathAppDir + "/backupsystem/");
			listFilesForFolder(folder);
			for (String name : liFiles) {
				arrayAdapter.add(name);
			}
			lv.setAdapter(arrayAdapter);

			// Register for list view event click
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					CharSequence itemText = ((TextView) view).getText();
					if (itemText == null)
						return;

					// The list popup is closed before the confirmation opens, which also frees dlg
					// through its dismiss listener.
					if (dlg != null)
						dlg.dismiss();

					// OnClickListener
					View.OnClickListener onConfirmationClick = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.pop_up_confirmation_yes:
								// The file name passed as the confirmation's last argument comes
								// back here as the clicked button's tag.
								RestoreDB(v.getTag().toString());
								break;
							}
							clsGlobal.dlgConfirmation.dismiss();
						}

					};
					clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00029"),itemText.toString()),
							onConfirmationClick, itemText.toString());

				}
			});

			dlg = clsGlobal.ShowCancelableDialog("", vw);

			// Register a listener to release this dialog after dismissed
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}

	}

	/**
	 * Reads a backup file and sends it as one frame: a 4-byte big-endian length, the MsgRestore
	 * command byte, the subcommand byte, then the file. The length counts the two command bytes
	 * plus the file, so a 1000-byte file gives a length field of 1002 in a 1006-byte frame.
	 */
	void RestoreDB(String FileName) {
		File file = new File(clsGlobal.PathAppDir + "/backupsystem/" + FileName);
		// The buffer is sized from file.length() cast to int, so the whole file must fit in one
		// array.
		byte[] btDBFile = new byte[(int) file.length()];
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			fileInputStream.read(btDBFile);
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] btData = new byte[btDBFile.length + 6];
		int iDBOffset = 0;
		byte[] btLength = ByteBuffer.allocate(4)
				.putInt(btDBFile.length + 2).array();
		System.arraycopy(btLength, 0, btData, iDBOffset, 4);
		iDBOffset += 4;
		// Fill in command code
		btData[iDBOffset++] = clsMsgComp.MsgRestore;
		// Fill in subcommand code
		btData[iDBOffset++] = 32;
		// Fill in data
		System.arraycopy(btDBFile, 0, btData, iDBOffset,
				btDBFile.length);
		iDBOffset += btDBFile.length;

		// Send database to restore
		clsGlobal.PutMessageOut(btData);
	}

	/**
	 * Writes the database carried in a Msg_BackupDB frame to backupsystem under SaveDBFileName.
	 * The body length is read at offset 0, six header bytes are skipped, and the next iLength - 2
	 * bytes form the file, so a length of 1002 yields a 1000-byte file taken from offset 6.
	 */
	void BackupDB(byte[] byteData) {

		if (!SaveDBFileName.equals("")) {
			int iOffset = 0;

			// Extract data
			// Data body length
			int iLength = clsMsgComp.GetInt(byteData, iOffset);
			iOffset += 6;
			// Extract database file
			byte[] btDBFile = clsMsgComp.GetArrayOfByte(byteData, iLength - 2,
					iOffset);
			iOffset += iLength - 2;
			// Save file
			try {
				final File theDir = new File(clsGlobal.PathAppDir
						+ "/backupsystem");
				if (!theDir.exists()) {
					theDir.mkdir();
				}
				File file = new File(clsGlobal.PathAppDir + "/backupsystem/"
						+ SaveDBFileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				// An existing file with the same name is overwritten, since the output stream
				// starts it from empty.
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(btDBFile);
				fos.flush();
				fos.close();

				View.OnClickListener onOK = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clsGlobal.dlgConfirmation.dismiss();
					}

				};
				// The Info00051 notice appears only after the file has been written and closed;
				// I/O errors are only printed, and no notice is shown.
				clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Information"), clsGlobal.Kamus("Info00051"), onOK, clsGlobal.Kamus("Ok"), "", false);
			} catch (FileNotFoundException e) {
				e.getMessage();
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the same file list as ShowRestoreDialog, but confirming deletes the named file from
	 * backupsystem and then shows Info00052; the no button just closes the confirmation.
	 */
	public void ShowDeleteDialog() {
		if (dlg == null) {

			// Inflate the layout
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_database_delete);
			TextView btnCancel = (TextView) vw.findViewById(R.id.pop_up_database_delete_btnt_cancel);
			btnCancel.setOnClickListener(onClick);

			ListView lv = (ListView) vw.findViewById(R.id.pop_up_database_delete_listview);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(clsGlobal.actMain, android.R.layout.select_dialog_item);
			liFiles.clear();
			final File theDir = new File(clsGlobal.PathAppDir
					+ "/backupsystem");
			if (!theDir.exists()) {
				theDir.mkdir();
			}
			File folder = new File(clsGlobal.PathAppDir + "/backupsystem/");
			listFilesForFolder(folder);
			for (String name : liFiles) {
				arrayAdapter.add(name);
			}
			lv.setAdapter(arrayAdapter);
			// Register for list view event click
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					CharSequence itemText = ((TextView) view).getText();
					if (itemText == null)
						return;

					if (dlg != null)
						dlg.dismiss();

					// OnClickListener
					View.OnClickListener onConfirmationClick = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.pop_up_confirmation_yes:
								// The confirmation is closed first; then the file named by the
								// button's tag is deleted and a notice is shown.
								clsGlobal.dlgConfirmation.dismiss();
								File file = new File(clsGlobal.PathAppDir
										+ "/backupsystem/"
										+ v.getTag().toString());
								file.delete();
								View.OnClickListener onOK = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										clsGlobal.dlgConfirmation.dismiss();
									}

								};
								clsGlobal.ShowConfirmationDialog(
										clsGlobal.Kamus("Information"),
										clsGlobal.Kamus("Info00052"), onOK,
										clsGlobal.Kamus("Ok"), "", false);
								break;
							case R.id.pop_up_confirmation_no:
								clsGlobal.dlgConfirmation.dismiss();
								break;
							}
						}

					};
					clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00040"),itemText.toString()),
							onConfirmationClick, itemText.toString());
				}
			});

			dlg = clsGlobal.ShowCancelableDialog("", vw);

			// Register a listener to release this dialog after dismissed
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}

	}

	/**
	 * Builds the region picker from liRegion and preselects the entry that matches the current
	 * global URL; the size checks keep the B and C selections from pointing past the end of the
	 * list.
	 */
	void ShowRegion() {
		if (dlg == null) {
			// Inflate layout
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_spinner);

			spnRegion = (Spinner) vw.findViewById(R.id.pop_up_spinner_spn);
			vw.findViewById(R.id.pop_up_spinner_btnt_no).setOnClickListener(
					onClick);
			vw.findViewById(R.id.pop_up_spinner_btnt_yes).setOnClickListener(
					onClick);

			TextView tvTitle = (TextView) vw
					.findViewById(R.id.pop_up_spinner_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Region"));

			spnRegion = (Spinner) vw.findViewById(R.id.pop_up_spinner_spn);
			liRegion.clear();
			// The list holds only A, so the spinner offers a single region; B and C are mapped in
			// the yes handler, the 52 reply and MyAdapter, but are never listed.
			liRegion.add("A");

			// Adapter
			spnRegion.setAdapter(new MyAdapter(getActivity(),
					R.layout.vw_custom_image_spinner3, liRegion));
			
			if(clsGlobal.UrlCloudRegionServer.equals("http://cn.region.example:9999/cn/1/1"))
				spnRegion.setSelection(0);
			else if(clsGlobal.UrlCloudRegionServer.equals("http://id.region.example:9999/cn/1/1") && liRegion.size() > 1)
				spnRegion.setSelection(1);
			else if(clsGlobal.UrlCloudRegionServer.equals("http://my.region.example:9999/cn/1/1") && liRegion.size() > 2)
				spnRegion.setSelection(2);

			// Create dialog
			dlg = clsGlobal.ShowCancelableDialog("", vw);

			// Register a listener to release this dialog after dismissed
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	/**
	 * Shows region letters as display names in both the closed spinner and its drop-down. A fresh
	 * row is inflated on every call and convertView is not reused, so the layout passed to the
	 * constructor is not what appears.
	 */
	public class MyAdapter extends ArrayAdapter {
		public MyAdapter(Context ctx, int txtViewResourceId, List<String> objects) {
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

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View mySpinner = clsGlobal.Inflate(
					R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView) mySpinner
					.findViewById(R.id.custom_textview_spinner_txt_main);
			String text = "";
			// A shows 中国, B shows Indonesia and C shows Malaysia; any other letter shows an empty
			// label.
			switch (liRegion.get(position).charAt(0)) {
			case 'A':
				text = "中国";
				break;
			case 'B':
				text = "Indonesia";
				break;
			case 'C':
				text = "Malaysia";
				break;
			}

			main_text.setText(text);
			return mySpinner;
		}
	}

	/**
	 * Opens the proxy popup with empty credentials and the Select placeholder, tagging the proxy
	 * button with -1 for no choice, then asks for the stored proxy through 2093 so the reply can
	 * prefill the fields. While another popup holds dlg, it does nothing, and 2093 is not
	 * requested either.
	 */
	void UpdateProxy() {
		if (dlg == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_setup_update_cloud);

			etUserId = (EditText) vw.findViewById(R.id.pop_up_setup_update_cloud_et_user_id);
			etPassword = (EditText) vw.findViewById(R.id.pop_up_setup_update_cloud_et_password);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_setup_update_cloud_txt_title);
			btntProxy = (TextView) vw
					.findViewById(R.id.pop_up_setup_update_cloud_btnt_proxy);
			btntProxy.setOnClickListener(onClick);

			tvTitle.setText(clsGlobal.Kamus("Cloud"));
			etUserId.setText("");
			etPassword.setText("");
			// CekValid compares the button text with this exact placeholder to detect that no
			// proxy was chosen, so both must be built the same way.
			btntProxy.setText(String.format("- %s -", clsGlobal.Kamus("Select")));
			btntProxy.setTag(btntProxy.getId(), -1);
			vw.findViewById(R.id.pop_up_setup_update_cloud_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_setup_update_cloud_btnt_no).setOnClickListener(onClick);
			chkShowNew = (CheckBox) vw.findViewById(R.id.pop_up_setup_update_cloud_chk_password);
			chkShowNew.setOnClickListener(onClick);
			chkAuthentication = (CheckBox) vw.findViewById(R.id.pop_up_setup_update_cloud_chk_authentication);
			chkAuthentication.setOnClickListener(onClick);

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});

			// Requested only after the popup's views exist, because the 2093 branch in HandleMsg
			// writes into them.
			dm2093_GetProxy.Set();
		}
	}

	void ShowListSelector() {
		// The proxy selector uses dlgProxySelector because it opens on top of the proxy dialog still held in
		// dlg.
		if (dlgProxySelector == null) {
			// Inflate layout
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_selector);

			TextView tvTitle = (TextView) vw
					.findViewById(R.id.pop_up_selector_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Cloud"));

			vw.findViewById(R.id.pop_up_selector_et_search).setVisibility(
					View.GONE);

			// Retrieve dt proxy
			clsDataTable dtSearch = clsGlobal
					.CreateSpecificDataSchema(10001);
			// Display columns holding the translated country name, type label and payment label,
			// filled for each row below.
			dtSearch.AddColumns("CountryCodeStr");
			dtSearch.AddColumns("TypeStr");
			dtSearch.AddColumns("PaymentStr");
			for (int i = 0; i < clsGlobal.dtProxy.Count(); i++) {
				clsDataTable.DataRow dr = clsGlobal.dtProxy.GetDataRows(i);
				
				clsDataTable.DataRow drNew = dtSearch.NewRow();
				// Each dtProxy row is copied with ProxyId as PrimaryKey, the same key dtProxy
				// itself uses.
				drNew.SetData("PrimaryKey", dr.GetData("ProxyId"));
				drNew.SetData("ProxyId", dr.GetData("ProxyId"));
				drNew.SetData("CountryCode", dr.GetData("CountryCode"));
				drNew.SetData("CompanyName", dr.GetData("CompanyName"));
				drNew.SetData("Type", dr.GetData("Type"));
				drNew.SetData("Payment", dr.GetData("Payment"));
				drNew.SetData("IpAddress", dr.GetData("IpAddress"));
				drNew.SetData("PortForClient", dr.GetData("PortForClient"));
				drNew.SetData("PortForServer", dr.GetData("PortForServer"));
				drNew.SetData("URLCloudForClient", dr.GetData("URLCloudForClient"));
				drNew.SetData("URLCloudForServer", dr.GetData("URLCloudForServer"));
				drNew.SetData("CountryCodeStr",clsGlobal.GetCountryName(dr.GetData("CountryCode").toString()));
				// Payment 1 reads as Free and anything else as Paid; Type 1 gets label00089 and
				// anything else label00088, the same Type 1 test that sends port 0 in the proxy
				// yes handler.
				drNew.SetData("PaymentStr",dr.GetData("Payment").equals("1") ? clsGlobal.Kamus("Free") : clsGlobal.Kamus("Paid"));
				drNew.SetData("TypeStr",dr.GetData("Type").equals("1") ? clsGlobal.Kamus("label00089") : clsGlobal.Kamus("label00088"));
				dtSearch.AddRows(drNew);
			}

			// Adapter
			List<Integer> ViewIdHolder = new ArrayList<Integer>();
			ViewIdHolder
					.add(R.id.row_proxy_txt_company_name);
			ViewIdHolder
					.add(R.id.row_proxy_txt_country_name);
			ViewIdHolder
					.add(R.id.row_proxy_txt_payment);
			ViewIdHolder
					.add(R.id.row_proxy_txt_type);
			ListView lv = (ListView) vw.findViewById(R.id.pop_up_selector_lv);
			// The adapter binds four row views to dtSearch in add-or-replace mode; a click on any
			// of them selects that row's proxy.
			adapter = new clsMyAdapter(lv, dtSearch, clsMsgComp.Upd_AddOrReplace, R.layout.vw_row_proxy, ViewIdHolder);
			adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
				@Override
				public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
					switch (SubItemView.getId()) {
						case R.id.row_proxy_txt_company_name:
						case R.id.row_proxy_txt_type:
						case R.id.row_proxy_txt_country_name:
						case R.id.row_proxy_txt_payment:
							btntProxy.setText(drSelected.GetData("CompanyName").toString());
							// The ProxyId becomes the tag that the yes handler passes to
							// dtProxy.Find, and the new caption no longer matches the placeholder
							// that CekValid checks.
							btntProxy.setTag(btntProxy.getId(), drSelected.GetData("ProxyId"));
							dlgProxySelector.dismiss();
							break;
					}
				}
			});
			// Create dialog
			dlgProxySelector = clsGlobal.ShowCancelableDialog("", vw);

			// Register a listener to release this dialog after dismissed
			dlgProxySelector.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlgProxySelector = null;
				}
			});
		}
	}
	
	/**
	 * With authentication checked, user id and password must both be non-empty; the first empty
	 * one toasts Err00015 and gets the keyboard. A proxy must also be chosen, judged by the button
	 * text no longer equalling the placeholder. Returns true only when every check passes.
	 */
	boolean CekValid() {
		if(chkAuthentication.isChecked()) {
			if (etUserId.getText() == null
					|| etUserId.getText().toString().equals("")) {
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(etUserId);
				return false;
			}
			if (etPassword.getText() == null
					|| etPassword.getText().toString().equals("")) {
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(etPassword);
				return false;
			}
		}
		if (btntProxy
				.getText().toString()
				.equals(String.format("- %s -", clsGlobal.Kamus("Select")))) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Info00088"),
					clsGlobal.Kamus("Cloud")));
			return false;
		}
		
		return true;
	}

}
