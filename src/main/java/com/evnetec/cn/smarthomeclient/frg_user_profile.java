/*
 * Shows and edits the signed-in user's profile. The user id and name come from clsGlobal, while
 * sex, level, height and birth date are read through data manager 50 and written through data
 * manager 49. Each edit popup (spinner, number field or date picker) takes the current values from
 * row 0 of manager 50's table, replaces one field and sends the whole record to manager 49. A
 * reply to a write triggers a fresh read. A read reply fills the text views or, when height is -1,
 * saves default values. The dlg field allows only one popup at a time, and each popup's dismiss
 * listener clears it.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class frg_user_profile extends clsMyFragment {
	TextView tvUserId, tvUserName, tvGender, tvLevel, tvHeight, tvBirthDate;
	/**
	 * Manager 49 sends profile writes and manager 50 requests profile reads; both are created in
	 * onCreateView and released in onDestroyView.
	 */
	clsDataManager dm49_SetUserProfile, dm50_GetUserProfile; 
	Spinner spnPopup;
	/**
	 * Set by ShowHeight and read when the height popup's yes button is pressed.
	 */
	public EditText etPopup = null;
	/**
	 * Non-null while a popup is showing; the Show methods refuse to open another until the dismiss
	 * listener sets it back to null.
	 */
	Dialog dlg;
	clsMyAdapter adapter;

	private DatePickerDialog.OnDateSetListener mDateSetListener = 
			new DatePickerDialog.OnDateSetListener() 
			{
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
				{
					// DatePicker months are zero-based, so monthOfYear is shifted by one before
					// formatting. For example, 5 March 1990 arrives as (1990, 2, 5) and becomes
					// 19900305, with month and day each padded to two digits.
					clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);

					// birth date is stored as yyyyMMdd
					int Result = Integer.parseInt(
							new StringBuilder().append(year).append(String.format("%02d", monthOfYear +1)).append(String.format("%02d", dayOfMonth)).toString());
					// Every write to manager 49 wraps one inner array ordered user id, sex, level,
					// height, birth date; here only the birth date is new and the other fields are
					// copied from row 0.
					dm49_SetUserProfile.Set(new Object[] {new Object[] {clsGlobal.UserId, dr.GetData("Sex"), dr.GetData("Level"), dr.GetData("Height"), Result}});					
				}
			};

	/**
	 * The null checks cover a view destroyed before onCreateView created these objects; resources
	 * are released before the superclass tears the view down.
	 */
	public void onDestroyView() 
	{
		if (dm50_GetUserProfile != null) { dm50_GetUserProfile.Destroy(); }
		if (dm49_SetUserProfile != null) { dm49_SetUserProfile.Destroy(); }
		if (adapter != null) { adapter.Destroy(); }
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Replaces the action bar with the back-and-title layout and translates its texts; the
		// back icon and back label both go to the shared click handler, which OnViewClick routes
		// to GoBack.
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("User Profile"));

		View Parent = clsGlobal.Inflate(R.layout.frg_user_profile, container, false);

		tvUserId = (TextView) Parent.findViewById(R.id.user_profile_txt_user_id);
		tvUserName = (TextView) Parent.findViewById(R.id.user_profile_txt_user_name);
		tvGender = (TextView) Parent.findViewById(R.id.user_profile_txt_gender);
		tvHeight = (TextView) Parent.findViewById(R.id.user_profile_txt_height);
		tvLevel = (TextView) Parent.findViewById(R.id.user_profile_txt_level);
		tvBirthDate = (TextView) Parent.findViewById(R.id.user_profile_txt_birth_date);
		Parent.findViewById(R.id.user_profile_ll_birth_date).setOnClickListener(onClick);
		Parent.findViewById(R.id.user_profile_ll_gender).setOnClickListener(onClick);
		Parent.findViewById(R.id.user_profile_ll_height).setOnClickListener(onClick);
		Parent.findViewById(R.id.user_profile_ll_level).setOnClickListener(onClick);

		dm49_SetUserProfile = new clsDataManager((short)49);
		dm49_SetUserProfile.SetOnUpdateDataListener(onUpdateData);

		dm50_GetUserProfile = new clsDataManager((short)50);
		dm50_GetUserProfile.SetOnUpdateDataListener(onUpdateData);

		// Seeds row 0 with defaults (sex 1, level 0, height 170, birth date 19810101) keyed by the
		// user id, since every reader in this class uses row 0 of this table.
		clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.NewRow();
		dr.SetData("UserId", clsGlobal.UserId);
		dr.SetData("UserName", clsGlobal.UserName);
		dr.SetData("Sex", 1);
		dr.SetData("Level", 0);
		dr.SetData("Height", 170);
		dr.SetData("BirthDate", 19810101);
		dr.SetData("PrimaryKey", clsGlobal.UserId);
		dm50_GetUserProfile.dtData.AddRows(dr);

		// Requests the stored profile for this user; the reply is handled under the matching case
		// 50 of HandleMsg.
		dm50_GetUserProfile.Set(new Object[] {clsGlobal.UserId});
		tvUserId.setText(clsGlobal.UserId);
		tvUserName.setText(clsGlobal.UserName);
		
		return Parent;
	}

	@Override
	public void OnViewClick(View v)
	{
		// Handles the profile rows, the action bar back controls and the yes/no buttons of both
		// popup layouts, all keyed by view id.
		switch (v.getId())
		{
		case R.id.user_profile_ll_gender:
			ShowGender();
			break;
		case R.id.user_profile_ll_level:
			ShowLevel();
			break;
		case R.id.user_profile_ll_height:
			ShowHeight();
			break;
		case R.id.user_profile_ll_birth_date:

			// The picker opens only after a read reply has put text in the birth date view.
			if (tvBirthDate.getText() != null && !tvBirthDate.getText().equals(""))
			{
				clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);


				Date d;

				if (tvBirthDate.getText() != null && !tvBirthDate.getText().equals(""))
				{
					// Starts the picker at the stored yyyyMMdd value; Calendar.MONTH is
					// zero-based, as DatePickerDialog expects.
					d = clsGlobal.ConvertIntToDate((int)dr.GetData("BirthDate"));
				}
				else
				{
					d = new Date(1981, 1,1);
				}

				Calendar cal = Calendar.getInstance();
				cal.setTime(d);

				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dpiDlg = new DatePickerDialog(
						clsGlobal.actMain, mDateSetListener, year, month, day);
				dpiDlg.show();
			}
			break;
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.pop_up_edittext_btnt_no:
			if (dlg != null) { dlg.dismiss(); }
			break;
		case R.id.pop_up_edittext_btnt_yes:
			// An empty field shows Err00015 and reopens the keyboard, leaving the popup open.
			if (etPopup.getText() != null && !etPopup.getText().toString().equals(""))
			{
				// Heights from 50 to 300 cm inclusive are accepted. Any other value, or one too long
				// to read, shows the range and keeps the popup open for another try.
				int Result = 0;
				try { Result = Integer.valueOf(etPopup.getText().toString()); } catch (NumberFormatException ex) { }
				if (Result >= 50 && Result <= 300)
				{
					clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);
			    	// The new height takes the fourth slot of the record; the other fields come
			    	// from row 0.
			    	dm49_SetUserProfile.Set(new Object[] {new Object[] {clsGlobal.UserId, dr.GetData("Sex"), dr.GetData("Level"), Result, dr.GetData("BirthDate")}});
			    	if (dlg != null) { dlg.dismiss(); }
				}
				else
				{
					clsGlobal.Toast(clsGlobal.Kamus("Err00054") + " : 50 - 300");
					clsGlobal.ShowKeyboard(etPopup);
				}
			}
			else
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(etPopup);
			}
			break;
		case R.id.pop_up_spinner_btnt_no:
			if (dlg != null) { dlg.dismiss(); }
			break;
		case R.id.pop_up_spinner_btnt_yes:
			// The selected item is an Integer code from liGender or liLevel, and FieldChange tells
			// which field it belongs to. Only 0 and 1 are handled in the switch below.
			int Result = (int) spnPopup.getSelectedItem();
			clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);

			switch (FieldChange)
			{
			case 0:
				//gender
				dm49_SetUserProfile.Set(new Object[] {new Object[] {clsGlobal.UserId, Result, dr.GetData("Level"), dr.GetData("Height"), dr.GetData("BirthDate")}});
				break;
			case 1:
				//level
				dm49_SetUserProfile.Set(new Object[] {new Object[] {clsGlobal.UserId, dr.GetData("Sex"), Result, dr.GetData("Height"), dr.GetData("BirthDate")}});
				break;
			}

			// The spinner popup closes whether or not a write was sent.
			if (dlg != null) { dlg.dismiss(); }
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void HandleMsg(Message msg)
	{
		switch (msg.what)
		{
		case 49:
			// Replies whose arg1 is Upd_UnsetAll are ignored and leave the views unchanged.
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll)
			{
				// A read is requested before the result is checked, so the views reload even when
				// the write failed; when SuccessFlag is "Y", a second read request follows.
				dm50_GetUserProfile.Set(new Object[] {clsGlobal.UserId});
				clsDataTable dt = (clsDataTable) msg.obj;
				// The write reply carries its outcome in the SuccessFlag column of row 0, and "Y"
				// means success.
				Object SuccessFlag = dt.GetDataRows(0).GetData("SuccessFlag");

				if (SuccessFlag.equals("Y"))
				{
					dm50_GetUserProfile.Set(new Object[] {clsGlobal.UserId});
				}
				else
				{
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
				}
			}
			break;
		case 50:
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll)
			{
				// Loads the reply packet into dtData before row 0 is read back.
				dm50_GetUserProfile.ProcessPacketData(msg.obj, dm50_GetUserProfile.iViewId, msg.arg1);

				clsDataTable.DataRow dr = dm50_GetUserProfile.dtData.GetDataRows(0);
				// no profile stored yet: save the defaults
				if ((int)dr.GetData("Height") == -1)
				{
					// Saves the same defaults that onCreateView seeded; the write's reply then
					// triggers a reload through case 49.
					dm49_SetUserProfile.Set(new Object[] {new Object[] {clsGlobal.UserId, 1, 0, 170, 19810101}});
				}
				else
				{
					// These casts need Integer values in the row, or they throw
					// ClassCastException.
					tvHeight.setText((int)dr.GetData("Height") + " cm");
					tvBirthDate.setText(clsGlobal.DateConverter((int)dr.GetData("BirthDate")));
					// A sex code of 1 shows Male and any other value shows Female.
					tvGender.setText((int)dr.GetData("Sex") == 1 ? clsGlobal.Kamus("Male") : clsGlobal.Kamus("Female"));

					// A level outside 0 to 2 leaves the level view's text unchanged.
					switch ((int)dr.GetData("Level"))
					{
					case 0:
						tvLevel.setText(clsGlobal.Kamus("Normal"));
						break;
					case 1:
						tvLevel.setText(clsGlobal.Kamus("Amateur"));
						break;
					case 2:
						tvLevel.setText(clsGlobal.Kamus("Professional"));
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 0 means gender, 1 means level and 2 means height; it is set when a popup opens and read by
	 * the spinner's yes button.
	 */
	int FieldChange = 0;
	List<Integer> liGender = new ArrayList<Integer>();
	void ShowGender()
	{
		// Opens only when no popup is showing and a read reply has already filled the gender view.
		if (dlg == null && !(tvGender.getText() == null || tvGender.getText().equals("")))
		{
			FieldChange = 0;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_spinner);
			spnPopup = (Spinner) vw.findViewById(R.id.pop_up_spinner_spn);
			vw.findViewById(R.id.pop_up_spinner_btnt_no).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_spinner_btnt_yes).setOnClickListener(onClick);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_spinner_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Gender"));

			liGender.clear();
			liGender.add(0);
			liGender.add(1);
			// Codes 0 and 1 are the values sent back; MyAdapter turns them into Female and Male
			// labels.
			spnPopup.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liGender));

			if (tvGender.getText() != null && !tvGender.getText().equals(""))
			{
				// Preselects the stored code's position; for example, sex 1 selects index 1, Male.
				spnPopup.setSelection(
						liGender.indexOf((int)dm50_GetUserProfile.dtData.GetDataRows(0).GetData("Sex")));
			}
			else
			{
				spnPopup.setSelection(0);
			}

			// Clearing dlg on dismiss lets the next popup open, however this one was closed.
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(
				new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						dlg = null;
					}
				});
		}
	}

	List<Integer> liLevel = new ArrayList<Integer>();
	void ShowLevel()
	{
		if (dlg == null && !(tvLevel.getText() == null || tvLevel.getText().equals("")))
		{
			// Same flow as ShowGender, with three level codes rendered by MyAdapter2.
			FieldChange = 1;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_spinner);
			spnPopup = (Spinner) vw.findViewById(R.id.pop_up_spinner_spn);
			vw.findViewById(R.id.pop_up_spinner_btnt_no).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_spinner_btnt_yes).setOnClickListener(onClick);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_spinner_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Level"));

			liLevel.clear();
			liLevel.add(0);
			liLevel.add(1);
			liLevel.add(2);
			spnPopup.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, liLevel));

			if (tvLevel.getText() != null && !tvLevel.getText().equals(""))
			{
				spnPopup.setSelection(
						liLevel.indexOf((int)dm50_GetUserProfile.dtData.GetDataRows(0).GetData("Level")));
			}
			else
			{
				spnPopup.setSelection(0);
			}

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(
				new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						dlg = null;
					}
				});
		}
	}

	void ShowHeight()
	{
		if (dlg == null && !(tvHeight.getText() == null || tvHeight.getText().equals("")))
		{
			FieldChange = 2;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edittext);
			etPopup = (EditText) vw.findViewById(R.id.pop_up_edittext_et);
			// Numeric input limits typing to digits; the 50 to 300 cm range is checked when yes is
			// pressed.
			etPopup.setInputType(InputType.TYPE_CLASS_NUMBER);
			vw.findViewById(R.id.pop_up_edittext_btnt_no).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_edittext_btnt_yes).setOnClickListener(onClick);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_edittext_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Height") + " (cm)");

			if (tvHeight.getText() != null && !tvHeight.getText().equals(""))
			{
				// Prefills the field with the stored height, without the " cm" suffix that the
				// text view shows.
				etPopup.setText(
						String.valueOf((int)dm50_GetUserProfile.dtData.GetDataRows(0).GetData("Height")));
			}

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(
				new DialogInterface.OnDismissListener()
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
	 * Renders gender codes as translated labels, looking each code up in the outer liGender list,
	 * which is the same list ShowGender passes in.
	 */
	public class MyAdapter extends ArrayAdapter 
	{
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
			// A new view is inflated on every call, and convertView is not reused.
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);

			String text = "";
			switch (liGender.get(position))
			{
			case 0:
				text = clsGlobal.Kamus("Female");
				break;
			case 1:
				text = clsGlobal.Kamus("Male");
				break;
			}
			main_text.setText(text);
			return mySpinner;
		}
	}   

	/**
	 * Level counterpart of MyAdapter, reading codes from liLevel and labelling 0, 1 and 2 as
	 * Normal, Amateur and Professional.
	 */
	public class MyAdapter2 extends ArrayAdapter 
	{
		public MyAdapter2(Context ctx, int txtViewResourceId, List<Integer> objects) {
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
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);

			String text = "";
			switch (liLevel.get(position))
			{
			case 0:
				text = clsGlobal.Kamus("Normal");
				break;
			case 1:
				text = clsGlobal.Kamus("Amateur");
				break;
			case 2:
				text = clsGlobal.Kamus("Professional");
				break;
			}
			main_text.setText(text);
			return mySpinner;
		}
	}   
	
	public void OnActionBarBack()
	{
		GoBack();
	}
	
	void GoBack()
	{
		// Returns to the weight scale screen when the arguments contain the "frg_weight_scale"
		// key, otherwise to the settings screen; both go into frame_1_main.
		if (bunArgs.containsKey("frg_weight_scale"))
		{
			clsMyFragment f = new frg_weight_scale();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
		}
		else
		{
			clsMyFragment f = new frg_setting();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
		}
	}
}
