/*
 * Builds the screen for adding or editing a wizard template: a name, an optional daily schedule
 * with repeat days, a set of device on/off states and an optional RGB bulb setting. onCreateView
 * prepares a working row (defaults in add mode, the stored template's Copy() in edit mode),
 * rebuilds clsGlobal.dtDeviceWizard from the device table with ResetState(…, 2), and sends request
 * 27 (server date and time) and, in edit mode only, request 26 (the template's saved device
 * states). Replies and a one-second timer arrive in HandleMsg, and every click, including those
 * inside the three popups, arrives in OnViewClick. The popups for days, devices and colour share
 * the single dlg field, so only one can be open at a time. Saving validates the name, then sends
 * request 21 or 22 and returns to the wizard list when the reply's SuccessFlag is "Y".
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Edit state lives in three places: drTemplateTemp for name, schedule and repeat days, the global
 * dtDeviceWizard for device states, and the tag of tvRGBColor for the bulb setting.
 * OnActionBarSave gathers all three.
 */
public class frg_menu_wizard_add_edit extends clsMyFragment {
	EditText etWizardName;
	Spinner spnIcon;
	/**
	 * Created only when the colour popup is built, and read only by that popup's yes button.
	 */
	ColorPicker clp;
	LinearLayout llColor;
	TextView tvRepeatTime, tvRepeatDays, tvDeviceOn, tvDeviceOff, tvRGBColor, tvRGBOnOff, tvSystemDateTime;
	/**
	 * chkRGBBulbOn and chkRGBBulbOff belong to the colour popup and are replaced each time it
	 * opens. chkSchedule belongs to the main layout.
	 */
	CheckBox chkRGBBulbOn, chkRGBBulbOff, chkSchedule;
	/**
	 * Holds the seven day rows, Sunday first, that SelectDays adds. Their order is the character
	 * order of TemplateRepeat.
	 */
	LinearLayout llDays;
	/**
	 * Each manager sends one numbered request. All four report to the same onUpdateData listener,
	 * and the number comes back as msg.what in HandleMsg.
	 */
	clsDataManager dm21_AddTemplate, dm22_EditTemplate, dm26_ListDeviceState, dm27_GetDateTime;
	/**
	 * Working template row that the popups and SaveInputValue write into and OnActionBarSave reads
	 * from.
	 */
	clsDataTable.DataRow drTemplateTemp;
	/**
	 * The single open popup, or null. Each popup's dismiss listener sets it back to null so the
	 * next popup can open.
	 */
	Dialog dlg;
	/**
	 * The picker gives no seconds, so they are stored as 00. For example, 7:30 gives 7 * 10000 +
	 * 30 * 100 = 73000.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener =  new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			tvRepeatTime.setText(clsGlobal.TimeConverterAMPM(selectedHour, selectedMinute));
			// schedule is stored as HHMMSS
			drTemplateTemp.SetData("TemplateSchedule", selectedHour * 10000 + selectedMinute * 100);
		}
	};

	/**
	 * The device popup's room-grouped list. The list, its adapter and dtAmazing are rebuilt each
	 * time SelectDevice opens the popup.
	 */
	AmazingListView amzListView;
	CustomAmazingAdapter amzAdapter;
	clsDataTable dtAmazing;
	/**
	 * Kept in a field so onDestroyView can Destroy the type list adapter of the last device popup.
	 */
	clsMyAdapter adapterDevice;
	/**
	 * Server time as received by reply 27, then advanced one second per Msg_Timer. It stays null
	 * until reply 27 arrives.
	 */
	Calendar cal;

    /**
     * Releases every data manager and the device adapter, and dismisses any open popup before the
     * view is torn down. Each reference is null-checked because the popup and its adapter may
     * never have been created.
     */
    @Override
	public void onDestroyView() {
        if (dm21_AddTemplate != null) dm21_AddTemplate.Destroy();
        if (dm22_EditTemplate != null) dm22_EditTemplate.Destroy();
        if (dm26_ListDeviceState != null) dm26_ListDeviceState.Destroy();
		if (dm27_GetDateTime != null) dm27_GetDateTime.Destroy();
        if (adapterDevice != null) adapterDevice.Destroy();
        if (dlg != null) dlg.dismiss();
		super.onDestroyView();
	}

	/**
	 * Sets up the action bar with a back button and a title, builds the working row for the mode
	 * given by the IsAddMode argument, wires all views, fills them, and then starts the server
	 * requests.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_wizard_add_edit, container, false);
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		// Add mode starts at 120000 (12:00:00), status "I" (InitData only checks the schedule box
		// for "A"), and "0000000", which means no repeat days.
		if (bunArgs.getBoolean("IsAddMode")) {
			drTemplateTemp = clsGlobal.dtTemplateTemp.NewRow();
			drTemplateTemp.SetData("PrimaryKey", 0);
			drTemplateTemp.SetData("TemplateId", 0);
			drTemplateTemp.SetData("TemplateName", "");
			drTemplateTemp.SetData("TemplateIcon", 1);
			drTemplateTemp.SetData("TemplateSchedule", 120000);
			drTemplateTemp.SetData("TemplateScheduleStatus", "I");
			drTemplateTemp.SetData("TemplateRepeat", "0000000");
			tv.setText(clsGlobal.Kamus("Add Wizard"));
		}
		else {
			// Edit mode looks up the stored template by the TemplateId argument and works on the
			// result of Copy(). The title formats its name into the translated "Edit1" text.
			drTemplateTemp = clsGlobal.dtTemplate.Find(bunArgs.getInt("TemplateId")).Copy();
			tv.setText(String.format(clsGlobal.Kamus("Edit1"), drTemplateTemp.GetData("TemplateName")));
		}
		// The managers are created after drTemplateTemp exists, and the first requests are only
		// sent at the end of this method, once every view is bound.
		dm21_AddTemplate = new clsDataManager((short) 21);
		dm21_AddTemplate.SetOnUpdateDataListener(onUpdateData);
		dm22_EditTemplate = new clsDataManager((short) 22);
		dm22_EditTemplate.SetOnUpdateDataListener(onUpdateData);
		dm26_ListDeviceState = new clsDataManager((short) 26);
		dm26_ListDeviceState.SetOnUpdateDataListener(onUpdateData);
		dm27_GetDateTime = new clsDataManager((short) 27);
		dm27_GetDateTime.SetOnUpdateDataListener(onUpdateData);

		// The wizard works on this shared table, which is overwritten every time the screen opens.
		// ResetState is called with 2, and 2 is the state that OnActionBarSave leaves out of the
		// saved device list.
		clsGlobal.dtDeviceWizard = clsGlobal.dtDevice.Copy();
		clsDeviceManager.ResetState(clsGlobal.dtDeviceWizard, 2);

		tvRepeatTime = (TextView) Parent.findViewById(R.id.menu_wizard_add_edit_txt_repeat);
		tvRepeatTime.setOnClickListener(onClick);
		tvRepeatDays = (TextView) Parent.findViewById(R.id.menu_wizard_add_edit_txt_repeat_days);
		tvDeviceOn = (TextView) Parent.findViewById(R.id.menu_wizard_add_edit_txt_device_on);
		tvDeviceOff = (TextView) Parent.findViewById(R.id.menu_wizard_add_edit_txt_device_off);
		tvSystemDateTime = (TextView) Parent.findViewById(R.id.menu_wizard_add_edit_txt_system_date_time);
		tvRGBColor = (TextView) Parent.findViewById(R.id.menu_wizard_add_edit_txt_rgb_color);
		tvRGBOnOff = (TextView) Parent.findViewById(R.id.menu_wizard_add_edit_txt_rgb_on_off);
		etWizardName = (EditText) Parent.findViewById(R.id.menu_wizard_add_edit_et_wizard_name);
		chkSchedule = (CheckBox) Parent.findViewById(R.id.menu_wizard_add_edit_swt_schedule);
		Parent.findViewById(R.id.menu_wizard_add_edit_btni_device).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_btni_repeat_days).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_btni_repeat_time).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_btnt_yes).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_btnt_no).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_ll_device).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_ll_Repeat).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_ll_rgb_bulb).setOnClickListener(onClick);

		// Must run after the findViewById calls above and after dtDeviceWizard is built, because
		// it writes into those views and counts that table.
		InitData();
		// An empty tag means the bulb is ignored. Reply 26 and the colour popup replace it with
		// "a,r,g,b,on", and the save payload sends it as it is.
		tvRGBColor.setTag(tvRGBColor.getId(), "");
		tvRGBOnOff.setText(clsGlobal.Kamus("Ignore"));

		// No parameters. The reply (what = 27) sets the displayed clock and starts its tick.
		dm27_GetDateTime.Set(new Object[0]);

		// Add mode has no stored device states to load, so request 26 is only sent when editing.
		if (bunArgs.getBoolean("IsAddMode") == false) {
			dm26_ListDeviceState.Set(new Object[] {new Object[] {bunArgs.getInt("TemplateId")}});
		}
		return Parent;
	}
	
	/**
	 * Copies the working row into the form. Each field is skipped when its value is null, so a
	 * partial row leaves the layout defaults in place.
	 */
	void InitData() {
		if (drTemplateTemp != null) {
			if (drTemplateTemp.GetData("TemplateName") != null) etWizardName.setText(drTemplateTemp.GetData("TemplateName").toString());
			if (drTemplateTemp.GetData("TemplateScheduleStatus") != null) chkSchedule.setChecked(drTemplateTemp.GetData("TemplateScheduleStatus").toString().equals("A"));
			// Passes the packed HHMMSS integer, for example 120000 for the add mode default.
			if (drTemplateTemp.GetData("TemplateSchedule") != null) tvRepeatTime.setText(clsGlobal.TimeConverterAMPM((Integer) drTemplateTemp.GetData("TemplateSchedule")));
			if (drTemplateTemp.GetData("TemplateRepeat") != null) tvRepeatDays.setText(clsGlobal.CreateRepeatDays(drTemplateTemp.GetData("TemplateRepeat").toString()));
			UpdateOnOffText();
		}
	}

	/**
	 * Counts the devices in dtDeviceWizard with state 1 and with state 0. Other states such as 2
	 * are not counted. Each summary text is blanked when its count is zero instead of showing "0".
	 */
	void UpdateOnOffText() {
		int iOn = 0, iOff = 0;
		for(int i = 0; i < clsGlobal.dtDeviceWizard.Count(); i++) {
			clsDataTable.DataRow dr = clsGlobal.dtDeviceWizard.GetDataRows(i);
			if (dr.GetData("DeviceState").equals(1)) iOn++;
			if (dr.GetData("DeviceState").equals(0)) iOff++;
		}
		if (iOn > 0) tvDeviceOn.setText(String.format(clsGlobal.Kamus("Wizard On"), iOn));
		else tvDeviceOn.setText("");
		if (iOff > 0) tvDeviceOff.setText(String.format(clsGlobal.Kamus("Wizard Off"), iOff));
		else tvDeviceOff.setText("");
	}

	/**
	 * msg.what carries the request number of the data manager that answered, or Msg_Timer. Every
	 * message is also passed on to super.HandleMsg after the switch.
	 */
	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
			case 21:
				if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
					// On success the templates are requested again before leaving the screen. A
					// message whose arg1 is Upd_UnsetAll is ignored without feedback.
					if (((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
						clsGlobal.actMain.RequestTemplate();
						GoBack();
					}
					else {
						// Clearing the flag lets the user try again. On success it stays true, so
						// repeated save taps are ignored while the screen leaves.
						isSaving = false;
						clsGlobal.Toast(clsGlobal.Kamus("Err00038"));
					}
				}
				break;
			case 22:
				// Same handling as the add reply, with the edit failure text.
				if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
					if (((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
						clsGlobal.actMain.RequestTemplate();
						GoBack();
					}
					else {
						isSaving = false;
						clsGlobal.Toast(clsGlobal.Kamus("Err00040"));
					}
				}
				break;
			case 26: {
				// Every device goes back to state 2 first, so only devices listed in this reply
				// end up on or off.
				clsDeviceManager.ResetState(clsGlobal.dtDeviceWizard, 2);
				clsDataTable dt = (clsDataTable) msg.obj;
				for (int i = 0; i < dt.Count(); i++) {
					clsDataTable.DataRow dr = dt.GetDataRows(i);
					// Rows whose DeviceId is -1 set no device state, but row 0 is still read for
					// the bulb below.
					if ((Integer) dr.GetData("DeviceId") != -1) {
						clsDeviceManager.SetState((Integer) dr.GetData("DeviceId"), (Integer) dr.GetData("Command"), clsGlobal.dtDeviceWizard);
					}
					// Only the first row's LEDBulb field is used. An empty value sets the bulb
					// back to "Ignore".
					if (i < 1) {
						if (!dr.GetData("LEDBulb").equals("")) {
							// LEDBulb is stored as "a,r,g,b,on"
							String[] ARGB = dr.GetData("LEDBulb").toString().split(",");
							// For example, "255,255,0,0,1" gives a = 255, r = 255, g = 0, b = 0
							// and on = 1. The swatch then shows opaque red, and the raw string
							// becomes the tag that is saved.
							int a = Integer.parseInt(ARGB[0]);
							int r = Integer.parseInt(ARGB[1]);
							int g = Integer.parseInt(ARGB[2]);
							int b = Integer.parseInt(ARGB[3]);
							int on = Integer.parseInt(ARGB[4]);
							tvRGBColor.setTag(tvRGBColor.getId(), dr.GetData("LEDBulb").toString());
							tvRGBOnOff.setText((on == 0) ? clsGlobal.Kamus("Off") : clsGlobal.Kamus("On"));
							// When the bulb is off, the colour stays in the tag but the swatch is
							// cleared to 0, which is fully transparent.
							if (on == 1) tvRGBColor.setBackgroundColor(Color.argb(a, r, g, b));
							else tvRGBColor.setBackgroundColor(0);
						}
						else {
							tvRGBColor.setBackgroundColor(0);
							tvRGBColor.setTag(tvRGBColor.getId(), "");
							tvRGBOnOff.setText(clsGlobal.Kamus("Ignore"));
						}
					}
				}
				UpdateOnOffText();
			} break;
			case 27: {
				// Date is packed as YYYYMMDD and Time as HHMMSS. Each part is taken off with
				// integer division and subtraction. For example, Time 143005 gives hour 14,
				// remainder 3005, minute 30 and second 5.
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				int iDate = (Integer) dr.GetData("Date"), iTime = (Integer) dr.GetData("Time");
				Integer iYear = iDate / 10000; iDate = iDate - iYear * 10000;
				Integer iMonth = iDate / 100;
				Integer iDay = iDate - iMonth * 100;

				Integer iHour = iTime / 10000; iTime = iTime - iHour * 10000;
				Integer iMinute = iTime / 100;
				Integer iSecond = iTime - iMinute * 100;

				cal = Calendar.getInstance();
				// Calendar months count from zero, hence iMonth - 1. The display below adds 1
				// back.
				cal.set(iYear, iMonth - 1, iDay, iHour, iMinute, iSecond);
				tvSystemDateTime.setText(clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)) + " " + clsGlobal.TimeConverterAMPM(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
				// Starts a one-second tick. From here on the displayed clock advances locally in
				// case Msg_Timer instead of asking the server again.
				PutHandleMessage(clsGlobal.CreateHandleMsg(clsMsgComp.Msg_Timer), 1000L);
			} break;
			// Only reached after reply 27 has set cal. Each tick adds one second, redraws the date
			// and the hour and minute, and schedules the next tick one second later.
			case clsMsgComp.Msg_Timer:
				cal.add(Calendar.SECOND, 1);
				tvSystemDateTime.setText(clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)) + " " + clsGlobal.TimeConverterAMPM(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
				PutHandleMessage(clsGlobal.CreateHandleMsg(clsMsgComp.Msg_Timer), 1000L);
				break;
		}
		super.HandleMsg(msg);
	}

	/**
	 * Single click handler for the main layout, the action bar, the rows of the device list and
	 * all three popups, dispatched on the view id.
	 */
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
			case R.id.menu_wizard_add_edit_txt_repeat:
			case R.id.menu_wizard_add_edit_btni_repeat_time:
				// Splits the packed schedule for the picker. For example, 73000 gives hour 7 and
				// minute (73000 - 70000) / 100 = 30.
				int iTime = (Integer) drTemplateTemp.GetData("TemplateSchedule");
				Integer iHour = iTime / 10000;
				Integer iMinute = (iTime - iHour * 10000) / 100;
				TimePickerDialog tpiDlg = new TimePickerDialog(clsGlobal.actMain, timePickerListener, iHour, iMinute, DateFormat.is24HourFormat(clsGlobal.actMain));
				tpiDlg.setTitle(clsGlobal.Kamus("Set Time"));
				// The dialog is its own click listener, so pressing "Done" reports the chosen time
				// to timePickerListener.
				tpiDlg.setButton(DialogInterface.BUTTON_POSITIVE, clsGlobal.Kamus("Done"), tpiDlg);
				tpiDlg.show();
				break;
			case R.id.menu_wizard_add_edit_ll_Repeat:
			case R.id.menu_wizard_add_edit_btni_repeat_days:
				SelectDays();
				break;
			case R.id.menu_wizard_add_edit_ll_device:
			case R.id.menu_wizard_add_edit_btni_device:
				SelectDevice();
				break;
			case R.id.menu_wizard_add_edit_ll_rgb_bulb:
				ShowColorPicker();
				break;
			case R.id.menu_wizard_add_edit_btnt_no:
				GoBack();
				break;
			case R.id.menu_wizard_add_edit_btnt_yes:
				OnActionBarSave();
				break;
			case R.id.action_bar_back_title_txt_back:
			case R.id.action_bar_back_title_btni_back:
				GoBack();
				break;
			// The device id comes from the tag set in getAmazingView. Checking "on" sets state 1.
			// Unchecking it sets state 2 only when the device was on, so an existing "off" choice
			// is kept.
			case R.id.amazing_row_child_device_chk_chk_on:
				if (((CheckBox) v).isChecked()) {
					clsDeviceManager.SetState((Integer)v.getTag(v.getId()), 1, clsGlobal.dtDeviceWizard);
				}
				else {
					if (clsDeviceManager.GetState((Integer)v.getTag(v.getId()), clsGlobal.dtDeviceWizard) == 1) {
						clsDeviceManager.SetState((Integer) v.getTag(v.getId()), 2, clsGlobal.dtDeviceWizard);
					}
				}
				// A redraw is needed so the row's other box follows the new state. Each box is
				// checked only when the state equals its own value.
				amzAdapter.notifyDataSetChanged();
				break;
			case R.id.amazing_row_child_device_chk_chk_off:
				if (((CheckBox) v).isChecked()) {
					// Mirror of the "on" case: checking sets state 0, and unchecking clears to 2
					// only when the device was off.
					clsDeviceManager.SetState((Integer)v.getTag(v.getId()), 0, clsGlobal.dtDeviceWizard);
				}
				else {
					if (clsDeviceManager.GetState((Integer)v.getTag(v.getId()), clsGlobal.dtDeviceWizard) == 0) {
						clsDeviceManager.SetState((Integer) v.getTag(v.getId()), 2, clsGlobal.dtDeviceWizard);
					}
				}
				amzAdapter.notifyDataSetChanged();
				break;
			// The colour popup's two boxes exclude each other. Leaving both unchecked means the
			// bulb is ignored, and only "on" shows the colour picker.
			case R.id.pop_up_color_picker_for_wizard_chk_on:
				if (((CheckBox) v).isChecked()) {
					llColor.setVisibility(View.VISIBLE);
					chkRGBBulbOff.setChecked(false);
				}
				else {
					llColor.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.pop_up_color_picker_for_wizard_chk_off:
				if (((CheckBox) v).isChecked()) {
					llColor.setVisibility(View.INVISIBLE);
					chkRGBBulbOn.setChecked(false);
				}
				else {
					llColor.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.pop_up_color_picker_for_wizard_btnt_no:
				if (dlg != null) dlg.dismiss();
				break;
			case R.id.pop_up_color_picker_for_wizard_btnt_yes:
				// Unpacks the picker's packed ARGB colour. For example, 0xFFFF0000 gives a = 255,
				// r = 255, g = 0, b = 0, which is stored as "255,255,0,0,1" when the bulb is on.
				int argb = clp.getColor();
				int a = (argb >> 24) & 0xFF;
				int r = (argb >> 16) & 0xFF;
				int g = (argb >> 8) & 0xFF;
				int b = (argb & 0xFF);
				if (chkRGBBulbOn.isChecked()) {
					tvRGBColor.setBackgroundColor(Color.argb(a, r, g, b));
					// Uses the same "a,r,g,b,on" layout that ShowColorPicker parses and that reply
					// 26 supplies.
					tvRGBColor.setTag(tvRGBColor.getId(), a + "," + r + "," + g + "," + b + "," + "1");
					tvRGBOnOff.setText(clsGlobal.Kamus("On"));
				}
				else if (chkRGBBulbOff.isChecked()) {
					tvRGBColor.setBackgroundColor(0);
					tvRGBColor.setTag(tvRGBColor.getId(), a + "," + r + "," + g + "," + b + "," + "0");
					tvRGBOnOff.setText(clsGlobal.Kamus("Off"));
				}
				else {
					tvRGBColor.setBackgroundColor(0);
					tvRGBColor.setTag(tvRGBColor.getId(), "");
					tvRGBOnOff.setText(clsGlobal.Kamus("Ignore"));
				}
				if (dlg != null) dlg.dismiss();
				break;
			// Builds one character per day row, in row order with Sunday first. For example, with
			// only Monday and Friday checked the result is "0100010".
			case R.id.pop_up_select_days_btnt_yes:
				String TemplateRepeat = "";
				for (int i = 0; i < llDays.getChildCount(); i++) {
					View vw = llDays.getChildAt(i);
					CheckBox chk = (CheckBox) vw.findViewById(R.id.wizard_add_edit_repeat_days_row_chk_select);
					TemplateRepeat += (chk.isChecked() ? "1" : "0");
				}
				drTemplateTemp.SetData("TemplateRepeat", TemplateRepeat);
				tvRepeatDays.setText(clsGlobal.CreateRepeatDays(drTemplateTemp.GetData("TemplateRepeat").toString()));
				if (dlg != null) dlg.dismiss();
				break;
			// Device choices were already written to dtDeviceWizard as each box was clicked. This
			// button only refreshes the summary and closes the popup, so closing the popup any
			// other way keeps the choices too.
			case R.id.pop_up_select_device_wizard_btnt_yes:
				UpdateOnOffText();
				if (dlg != null) dlg.dismiss();
				break;
			// Tapping anywhere on a day row toggles that row's checkbox.
			case R.id.ll_wizard_add_edit_repeat_row:
				CheckBox chk = (CheckBox) v.findViewById(R.id.wizard_add_edit_repeat_days_row_chk_select);
				chk.setChecked(!chk.isChecked());
				break;
		}
	}
	
	/**
	 * Does nothing while another popup is open. The stored repeat code must have at least seven
	 * characters, one per day from Sunday to Saturday.
	 */
	void SelectDays() {
		if (dlg == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_select_days);
			llDays = (LinearLayout) vw.findViewById(R.id.ll_wizard_add_edit_repeat_list);
			String TemplateCode = "0000000";
			if (drTemplateTemp.GetData("TemplateRepeat") != null) {
				TemplateCode = drTemplateTemp.GetData("TemplateRepeat").toString();
			}
			AddDays(clsGlobal.Kamus("Sunday"), llDays, TemplateCode.charAt(0) == '1');
			AddDays(clsGlobal.Kamus("Monday"), llDays, TemplateCode.charAt(1) == '1');
			AddDays(clsGlobal.Kamus("Tuesday"), llDays, TemplateCode.charAt(2) == '1');
			AddDays(clsGlobal.Kamus("Wednesday"), llDays, TemplateCode.charAt(3) == '1');
			AddDays(clsGlobal.Kamus("Thursday"), llDays, TemplateCode.charAt(4) == '1');
			AddDays(clsGlobal.Kamus("Friday"), llDays, TemplateCode.charAt(5) == '1');
			AddDays(clsGlobal.Kamus("Saturday"), llDays, TemplateCode.charAt(6) == '1');
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_select_days_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Wizard Repeat Days"));
			vw.findViewById(R.id.pop_up_select_days_btnt_yes).setOnClickListener(onClick);
			// Clearing dlg on dismiss frees the single popup slot, whichever way the popup closes.
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}
		
	/**
	 * The popup pairs a device type list with a room-grouped device list. Tapping a type's icon
	 * filters the rooms by that DeviceType, the list starts with the filter "L", and the no button
	 * is hidden.
	 */
	void SelectDevice() {
		if (dlg == null) {
			final View vwPopupDevice = clsGlobal.Inflate(R.layout.vw_pop_up_select_device_wizard);
			TextView tvTitle = (TextView) vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Wizard Device State"));
			vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_yes).setOnClickListener(onClick);
			vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_no).setVisibility(View.GONE);

			List<Integer> ViewIdHolder = new ArrayList<Integer>();
			ViewIdHolder.add(R.id.pop_up_select_device_wizard_list1_row_img_icon);
			ListView lv = (ListView) vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list1);
			// A new type list adapter replaces the field each time the popup opens. onDestroyView
			// destroys only the latest one.
			adapterDevice = new clsMyAdapter(lv, clsGlobal.dtDeviceTypeList, clsMsgComp.Upd_ClearThenAdd, R.layout.vw_pop_up_select_device_wizard_list_room_row, ViewIdHolder);
			adapterDevice.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
				public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
					switch (SubItemView.getId()) {
						case R.id.pop_up_select_device_wizard_list1_row_img_icon:
							SearchDevice(drSelected.GetData("DeviceType").toString());
							break;
					}
				}
			});

			amzListView = (AmazingListView) vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list2);
			amzListView.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device_chk, amzListView, false));
			amzAdapter = new CustomAmazingAdapter();
			// The adapter gets an empty schema first so that it has data before SearchDevice fills
			// it.
			dtAmazing = clsGlobal.CreateSpecificDataSchema(1);
			amzAdapter.setAll(dtAmazing, 1);
			amzListView.setAdapter(amzAdapter);
			amzListView.requestFocus();
			SearchDevice("L");

			dlg = clsGlobal.ShowCancelableDialog("", vwPopupDevice);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	/**
	 * Rebuilds the room list from clsGlobal.dtRoom.Copy(). In each room it deletes the devices
	 * whose DeviceType does not contain the query (case-insensitive) or whose DeviceState is 3. A
	 * room left with no match gets a null Device. It does nothing until the device popup has
	 * created amzAdapter.
	 */
	void SearchDevice(String query) {
		if (amzAdapter != null) {
			dtAmazing = clsGlobal.dtRoom.Copy();
			// Both loops run backwards so that DeleteRows(j) does not shift the indexes still to
			// be visited.
			for (int i = dtAmazing.Count() - 1; i >= 0; i--) {
				clsDataTable.DataRow drAmazing = dtAmazing.GetDataRows(i);
				Object obj = drAmazing.GetData("Device");
				if (obj != null) {
					boolean IsFound = false;
					clsDataTable dt = (clsDataTable) obj;
					for (int j = dt.Count() - 1; j >= 0; j--) {
						clsDataTable.DataRow dr = dt.GetDataRows(j);
						if (dr.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase()) && !dr.GetData("DeviceState").equals(3)) {
							IsFound = true;
						}
						else {
							dt.DeleteRows(j);
						}
					}
					if (!IsFound) {
						drAmazing.SetData("Device", null);
					}
				}
			}
			amzAdapter.setAll(dtAmazing, 1);
			amzAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates one day row with its label and checkbox and appends it to ll. The row's click
	 * toggles the checkbox through OnViewClick.
	 */
	void AddDays(String Day, LinearLayout ll, boolean checked) {
		View v = clsGlobal.Inflate(R.layout.vw_wizard_add_edit_repeat_days_row, null);
		v.findViewById(R.id.ll_wizard_add_edit_repeat_row).setOnClickListener(onClick);
		TextView tv = (TextView) v.findViewById(R.id.wizard_add_edit_repeat_row_txt_day);
		tv.setText(Day);
		CheckBox chk = (CheckBox) v.findViewById(R.id.wizard_add_edit_repeat_days_row_chk_select);
		chk.setChecked(checked);
		ll.addView(v);
	}

	/**
	 * Opens the colour popup, with its checkboxes and picker preset from the tvRGBColor tag. Does
	 * nothing while another popup is open.
	 */
	void ShowColorPicker() {
		if (dlg == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_color_picker_for_wizard);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_color_picker_for_wizard_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Pick"));
			clp = (ColorPicker) vw.findViewById(R.id.colo_picker_clp);
            clp.setShowOldCenterColor(false);
			SaturationBar sat = (SaturationBar) vw.findViewById(R.id.colo_picker_sat);
			ValueBar val = (ValueBar) vw.findViewById(R.id.colo_picker_val);
			clp.addSaturationBar(sat);
			clp.addValueBar(val);
			vw.findViewById(R.id.pop_up_color_picker_for_wizard_btnt_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_color_picker_for_wizard_btnt_no).setOnClickListener(onClick);
			chkRGBBulbOn = (CheckBox) vw.findViewById(R.id.pop_up_color_picker_for_wizard_chk_on);
			chkRGBBulbOn.setOnClickListener(onClick);
			chkRGBBulbOff = (CheckBox) vw.findViewById(R.id.pop_up_color_picker_for_wizard_chk_off);
			chkRGBBulbOff.setOnClickListener(onClick);
			llColor = (LinearLayout) vw.findViewById(R.id.pop_up_color_picker_for_wizard_ll_color);

			// The tag is always set in onCreateView before any click can reach here. An empty tag
			// means "Ignore": both boxes are unchecked and the picker is hidden.
			String s = tvRGBColor.getTag(tvRGBColor.getId()).toString();
			if (s.equals("")) {
				chkRGBBulbOn.setChecked(false);
				chkRGBBulbOff.setChecked(false);
				llColor.setVisibility(View.INVISIBLE);
			}
			else {
				String[] ARGB = s.split(",");
				int a = Integer.parseInt(ARGB[0]);
				int r = Integer.parseInt(ARGB[1]);
				int g = Integer.parseInt(ARGB[2]);
				int b = Integer.parseInt(ARGB[3]);
				int on = Integer.parseInt(ARGB[4]);
				chkRGBBulbOn.setChecked(on == 1);
				chkRGBBulbOff.setChecked(on == 0);
				// The picker is shown only when the bulb is on, but its colour is preset from the
				// tag in either case.
				if (on == 1) llColor.setVisibility(View.VISIBLE);
				else llColor.setVisibility(View.INVISIBLE);
				clp.setColor(Color.argb(a, r, g, b));
			}
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}
	
	/**
	 * Back and cancel both leave without saving. GoBack also clears the template temp table.
	 */
	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	@Override
	public void OnActionBarCancel() {
		GoBack();
	}

	/**
	 * Stops a second save request while one is pending. It is reset only by a failed reply.
	 */
	Boolean isSaving = false;
	@Override
	public void OnActionBarSave() {
		// Nothing happens if a save is already pending or if CekValid rejects the name. The form
		// is copied into the row before the payload is built.
		if (!isSaving && CekValid()) {
			isSaving = true;
			SaveInputValue();
			if (bunArgs.getBoolean("IsAddMode")) {
				Vector<Object[]> vecDevice = new Vector<Object[]>();
				for (int i = 0; i < clsGlobal.dtDeviceWizard.Count(); i++) {
					clsDataTable.DataRow dr = clsGlobal.dtDeviceWizard.GetDataRows(i);
					int DeviceState = (Integer) dr.GetData("DeviceState");
					// State 2 is left out. For example, three devices with states 1, 2 and 0 give
					// two entries and a count of 2.
					if (DeviceState != 2) {
						Object[] obDevice = {dr.GetData("DeviceId"), DeviceState};
						vecDevice.add(obDevice);
					}
				}
				// Add payload order: user id, name, constant 1, schedule, schedule status, repeat
				// code, bulb tag, device count, then the list of (DeviceId, state) pairs.
				Object[] obTemplate = {clsGlobal.UserId, drTemplateTemp.GetData("TemplateName"), 1, drTemplateTemp.GetData("TemplateSchedule"), drTemplateTemp.GetData("TemplateScheduleStatus"), drTemplateTemp.GetData("TemplateRepeat"), tvRGBColor.getTag(tvRGBColor.getId()), vecDevice.size(), vecDevice};
				dm21_AddTemplate.UnsetAll();
				dm21_AddTemplate.Set(new Object[] {obTemplate});
			}
			else {
				Vector<Object[]> vecDevice = new Vector<Object[]>();
				for (int i = 0; i < clsGlobal.dtDeviceWizard.Count(); i++) {
					clsDataTable.DataRow dr = clsGlobal.dtDeviceWizard.GetDataRows(i);
					int DeviceState = (Integer) dr.GetData("DeviceState");
					if (DeviceState != 2) {
						Object[] obDevice = {dr.GetData("DeviceId"), DeviceState};
						vecDevice.add(obDevice);
					}
				}
				// The edit payload is the add payload without the user id. The template id is sent
				// in front of it as a separate element.
				Object[] obTemplate = {drTemplateTemp.GetData("TemplateName"), 1, drTemplateTemp.GetData("TemplateSchedule"), drTemplateTemp.GetData("TemplateScheduleStatus"), drTemplateTemp.GetData("TemplateRepeat"), tvRGBColor.getTag(tvRGBColor.getId()), vecDevice.size(), vecDevice};
				dm22_EditTemplate.UnsetAll();
				dm22_EditTemplate.Set(new Object[] {drTemplateTemp.GetData("TemplateId"), obTemplate});
			}
		}
	}
	
	/**
	 * Clears the shared template temp table, where the add mode row came from, and replaces this
	 * screen with the wizard list.
	 */
	void GoBack() {
		clsGlobal.dtTemplateTemp.Clear();
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_menu_wizard(), 2);
	}

	/**
	 * Only the name, the constant icon value 1 and the schedule status are copied here. Schedule
	 * and repeat days are written into the row by their popups as they change.
	 */
	void SaveInputValue() {
		drTemplateTemp.SetData("TemplateName", etWizardName.getText().toString());
		drTemplateTemp.SetData("TemplateIcon", 1);
		drTemplateTemp.SetData("TemplateScheduleStatus", chkSchedule.isChecked() ? "A" : "I");
	}

	/**
	 * The name must be non-empty and at most 40 characters. On failure the matching message is
	 * shown, the keyboard opens on the name field, and false is returned.
	 */
	boolean CekValid() {
		boolean IsValid = false;
		if (etWizardName.getText() == null || etWizardName.getText().toString().equals("")) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etWizardName);
		}
		else if (etWizardName.getText().toString().length() > 40) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
			clsGlobal.ShowKeyboard(etWizardName);
		}
		else {
			IsValid = true;
		}

		return IsValid;
	}

	/**
	 * Shows the filtered rooms as sections. all holds one pair per section: a key string and that
	 * section's clsDevice items. List positions run through the sections in order; for example,
	 * section sizes 2 and 3 give positions 0–1 for section 0 and 2–4 for section 1.
	 */
	class CustomAmazingAdapter extends AmazingAdapter {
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

		/**
		 * Total number of items across all sections.
		 */
		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < getAll().size(); i++) res+=getAll().get(i).second.size();
			return res;
		}

		/**
		 * For example, with sizes 2 and 3, position 3 falls in section 1 at offset 3 - 2 = 1. A
		 * position past the end gives null.
		 */
		@Override
		public clsDevice getItem(int position) {
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return getAll().get(i).second.get(position - c);
				}
				c+=getAll().get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Left empty, so no further pages are ever loaded.
		 */
		@Override
		protected void onNextPageRequested(int page) {
		}

		/**
		 * Each item holds a list of device ids (liId), shown as equal-width children inside one
		 * row. A new row gets its children here unbound, and the else branch below then fills
		 * them. The branch that adds children to an empty container only runs for a recycled row
		 * that had none.
		 */
		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			View res = convertView;
			clsDevice device = getItem(position);

			View vw = null;
			LinearLayout ll;
			if (res == null) {
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device_chk, null);
				ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items_chk);
				for (int i = 0; i < device.liId.size(); i++) {
					vw = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk, null);
					ImageView imgIcon = (ImageView) vw.findViewById(R.id.amazing_row_child_device_chk_img_icon);
					TextView tvName = (TextView) vw.findViewById(R.id.amazing_row_child_device_chk_txt_name);
					vw.findViewById(R.id.amazing_row_child_device_chk_chk_on).setOnClickListener(onClick);
					vw.findViewById(R.id.amazing_row_child_device_chk_chk_off).setOnClickListener(onClick);
					// A width of 0 with weight 1 makes the children split the row evenly.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
					p.weight = 1;
					vw.setLayoutParams(p);
					ll.addView(vw);
				}
			}

			ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items_chk);

			if (device.liId.size() == 0) {
				ll.setVisibility(View.GONE);
			}
			else {
				if (ll.getChildCount() == 0) {
					for (int i = 0; i < device.liId.size(); i++) {
						vw = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk, null);
						ImageView imgIcon = (ImageView) vw.findViewById(R.id.amazing_row_child_device_chk_img_icon);
						TextView tvName = (TextView) vw.findViewById(R.id.amazing_row_child_device_chk_txt_name);
						View chkOn = vw.findViewById(R.id.amazing_row_child_device_chk_chk_on);
						chkOn.setTag(chkOn.getId(), device.liId.get(i));
						((CheckBox) chkOn).setChecked(clsDeviceManager.GetState((Integer) device.liId.get(i), clsGlobal.dtDeviceWizard) == 1);
						View chkOff = vw.findViewById(R.id.amazing_row_child_device_chk_chk_off);
						chkOff.setTag(chkOff.getId(), device.liId.get(i));
						((CheckBox) chkOff).setChecked(clsDeviceManager.GetState((Integer) device.liId.get(i), clsGlobal.dtDeviceWizard) == 0);

						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						imgIcon.setImageResource(clsDeviceManager.GetIcon(clsGlobal.dtDeviceWizard, (Integer) device.liId.get(i)));
						tvName.setText(clsDeviceManager.GetName((Integer) device.liId.get(i)));

						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
						p.weight = 1;
						vw.setLayoutParams(p);
						ll.addView(vw);
					}
				}
				else {
					// Rebinds the existing children in order, child i to liId.get(i), with the
					// same tags, checks, icon and name as the branch above.
					for (int i = 0; i < ll.getChildCount(); i++) {
						vw = ll.getChildAt(i);
						ImageView imgIcon = (ImageView) vw.findViewById(R.id.amazing_row_child_device_chk_img_icon);
						TextView tvName = (TextView) vw.findViewById(R.id.amazing_row_child_device_chk_txt_name);
						View chkOn = vw.findViewById(R.id.amazing_row_child_device_chk_chk_on);
						chkOn.setTag(chkOn.getId(), device.liId.get(i));
						((CheckBox) chkOn).setChecked(clsDeviceManager.GetState((Integer) device.liId.get(i), clsGlobal.dtDeviceWizard) == 1);
						View chkOff = vw.findViewById(R.id.amazing_row_child_device_chk_chk_off);
						chkOff.setTag(chkOff.getId(), device.liId.get(i));
						((CheckBox) chkOff).setChecked(clsDeviceManager.GetState((Integer) device.liId.get(i), clsGlobal.dtDeviceWizard) == 0);

						imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						imgIcon.setImageResource(clsDeviceManager.GetIcon(clsGlobal.dtDeviceWizard, (Integer) device.liId.get(i)));
						tvName.setText(clsDeviceManager.GetName((Integer) device.liId.get(i)));
					}
				}
				ll.setVisibility(View.VISIBLE);
			}

			return res;
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			ImageView img = (ImageView) view.findViewById(R.id.amazing_header_device_chk_img_room_icon);
			TextView lSectionTitle = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_room_name);
			TextView lSectionOn = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_on);
			TextView lSectionOff = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_off);
			// The section key is split on "'_'/". Its first field is parsed as an integer and
			// passed to clsRoomManager for the icon and name.
			String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
			if (displaySectionHeader) {
				img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
				img.setVisibility(View.VISIBLE);
				lSectionTitle.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
				lSectionTitle.setVisibility(View.VISIBLE);
				lSectionOn.setText(clsGlobal.Kamus("On"));
				lSectionOn.setVisibility(View.VISIBLE);
				lSectionOff.setText(clsGlobal.Kamus("Off"));
				lSectionOff.setVisibility(View.VISIBLE);
			} else {
				// Rows that do not start a section hide the whole header.
				lSectionTitle.setVisibility(View.GONE);
				lSectionOn.setVisibility(View.GONE);
				lSectionOff.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
			}
		}

		/**
		 * Draws the floating header for the section at the top of the list. The alpha supplied by
		 * the list is shifted into the top byte of the configured text colour to fade the three
		 * labels.
		 */
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			clsGlobal.TranslateView(header);
			String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
			ImageView img = (ImageView) header.findViewById(R.id.amazing_header_device_chk_img_room_icon);
			TextView lSectionHeader = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_room_name);
			TextView lSectionOn = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_on);
			TextView lSectionOff = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_off);
			img.setImageResource(clsRoomManager.GetIcon(Integer.valueOf(s[0])));
			lSectionHeader.setText(clsRoomManager.GetName(Integer.valueOf(s[0])));
			lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | alpha << 24);
			lSectionOn.setText(clsGlobal.Kamus("On"));
			lSectionOn.setTextColor(clsGlobal.mapColor.get("section_header_fc") | alpha << 24);
			lSectionOff.setText(clsGlobal.Kamus("Off"));
			lSectionOff.setTextColor(clsGlobal.mapColor.get("section_header_fc") | alpha << 24);
		}

		/**
		 * Clamps the section to the valid range before adding up the sizes of the sections before
		 * it. For example, sizes 2 and 3 give 2 for section 1, and a request for section 5 is
		 * clamped to 1. An empty list returns 0.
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
				c+=getAll().get(i).second.size();
			}
			return 0;
		}

		/**
		 * Walks the running item count like getItem and returns -1 for a position past the last
		 * item.
		 */
		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return i;
				}
				c+=getAll().get(i).second.size();
			}
			return -1;
		}

		/**
		 * The section keys in order. bindSectionHeader and configurePinnedHeader split these keys
		 * to find the room.
		 */
		@Override
		public String[] getSections() {
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) res[i] = getAll().get(i).first;
			return res;
		}
	}

	/**
	 * Spinner adapter that shows an image for each wizard icon: the position is looked up in
	 * listWizardIcon, then in mapWizardIcon, then in mapImage to get the drawable resource. Every
	 * call inflates a new view, for both the closed spinner and its drop-down.
	 */
	public class MyAdapter extends ArrayAdapter {
		public MyAdapter(Context ctx, int txtViewResourceId, List<Integer> objects) {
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

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner2, parent, false);
			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner2_img_left);
			left_icon.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapWizardIcon.get(clsGlobal.listWizardIcon.get(position))));
			return mySpinner;
		}
	}
}
