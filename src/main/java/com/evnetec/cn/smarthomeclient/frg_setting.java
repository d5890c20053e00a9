/*
 * Shows the settings screen: it sets an action bar with a back button and a title, and routes
 * every button and row click through OnViewClick. From there the user can go to other fragments,
 * open the password, about or language pop-ups, check for a client update or log out. The three
 * pop-ups share the dlg field, so only one can be open at a time. A password change is checked
 * locally, then sent through data manager 11, and its reply comes back in HandleMsg. Update-check
 * results come back as handle messages, which HandleMsg shows as toasts.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class frg_setting extends clsMyFragment
{
	/**
	 * Holds whichever pop-up is open; ChangePassword, ShowAbout and ShowLanguage do nothing while
	 * it is non-null, and each of their dismiss listeners sets it back to null.
	 */
	Dialog dlg;
	/**
	 * Created with id 11 in onCreateView; Set on it submits a password change, and HandleMsg case
	 * 11 reads the reply table.
	 */
	clsDataManager dm11_ChgPsw;
	/**
	 * Set when the password dialog is built and still read after it closes: HandleMsg takes the
	 * stored password from etNewPass.
	 */
	EditText etNewPass=null;
	EditText etOldPass=null;
	CheckBox chkShowNew=null;
	public Spinner spnCountry=null;
	
	@Override
	public void onDestroyView()
	{
		// Release the data manager and close any open pop-up before the view is torn down.
		if(dm11_ChgPsw!=null) dm11_ChgPsw.Destroy();
		if(dlg!=null) dlg.dismiss();
		super.onDestroyView();
	}
	
	@Override
	public void OnLanguageChanged()
	{
		// Only the action bar title is re-translated here; it is looked up again because the
		// custom view is replaced in onCreateView.
		TextView tv=(TextView) (clsGlobal.actMain.getActionBar().getCustomView().findViewById(R.id.action_bar_back_title_txt_title));
		tv.setText(clsGlobal.Kamus("Settings"));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_setting,container,false);
		
		// The update listener must be attached before any password change is sent, or the reply
		// would be lost.
		dm11_ChgPsw = new clsDataManager((short) 11);
		dm11_ChgPsw.SetOnUpdateDataListener(onUpdateData);
		
		// Replace the action bar with the back-and-title layout, translate its texts, then show
		// it.
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		// Both the back icon and the back text lead to GoBack.
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv=(TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Settings"));
	
		Parent.findViewById(R.id.setting_btni_about).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_language).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_password).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_rooms).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_system).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_user).setOnClickListener(onClick);
		// The room, user and system rows act the same as their buttons; OnViewClick groups each
		// pair into one case.
		Parent.findViewById(R.id.ll_setting_room).setOnClickListener(onClick);
		Parent.findViewById(R.id.ll_setting_user).setOnClickListener(onClick);
		Parent.findViewById(R.id.ll_setting_system).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_check_update).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_user_profile).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_setup_user).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_help).setOnClickListener(onClick);
		Parent.findViewById(R.id.setting_btni_logout).setOnClickListener(onClick);
		
		// Only the admin user sees the admin section
		if(!clsGlobal.UserId.toUpperCase().equals("ADMIN")) Parent.findViewById(R.id.ll_setting_admin_section).setVisibility(View.GONE);
		// The admin check upper-cases the user id first, so "admin" and "Admin" also keep the
		// section visible.
		return Parent;
	}
	
	@Override
	public void OnViewClick(View v)
	{
		// Each navigation case builds a new fragment instance, so none of their state is kept
		// between visits.
		switch(v.getId())
		{
			case R.id.ll_setting_room:
			case R.id.setting_btni_rooms : 
				clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_menu_room());  break;
			case R.id.ll_setting_user:
			case R.id.setting_btni_user : 
				clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_menu_user());  break;
			case R.id.ll_setting_system:
			case R.id.setting_btni_system : 
				clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_setup());  break;
			case R.id.setting_btni_user_profile : clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_user_profile());  break;
			case R.id.setting_btni_setup_user : clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_setup_user(),1);  break;
			case R.id.setting_btni_password : ChangePassword();  break;
			case R.id.setting_btni_language : ShowLanguage();  break;
			case R.id.setting_btni_check_update:	
				{
					// The updater is given the four parts of the client version; for example, a
					// NO_UPGRADE_AVAILABLE reply posts handle message 7618, and HandleMsg shows it
					// as the Err00048 toast.
					final clsAppUpdater updater=new clsAppUpdater(getActivity(),clsGlobal.ClientMajorVersion,clsGlobal.ClientMinorVersion,clsGlobal.ClientBuildVersion,clsGlobal.ClientRevisionVersion);
					updater.SetOnUpdateDataListener(new clsAppUpdater.AppUpdaterListener()
					{
						@Override
						public void OnAppUpdate(int iRetUpdate,Object objParam)
						{
							// A time-out, no upgrade and a failed download become handle messages
							// 7616, 7618 and 7619, which HandleMsg shows as toasts. Only an
							// available upgrade asks the user before downloading.
							switch(iRetUpdate)
							{
								case clsAppUpdater.REQUEST_TIME_OUT:
									PutHandleMessage(clsGlobal.CreateHandleMsg(7616));
									break;
								case clsAppUpdater.NO_UPGRADE_AVAILABLE:
									PutHandleMessage(clsGlobal.CreateHandleMsg(7618));
									break;
								case clsAppUpdater.DOWNLOAD_FAILED:
									PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
									break;
								case clsAppUpdater.UPGRADE_AVAILABLE:
									// Yes starts the download of DynaHome.apk from
									// UrlDownloadApkClient; any click, Yes or not, then closes the
									// shared confirmation dialog.
									View.OnClickListener onConfirmationClick=new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											switch(v.getId())
											{
												case R.id.pop_up_confirmation_yes:
												updater.GetFileFromServer(clsGlobal.UrlDownloadApkClient,"DynaHome.apk");
												break;
											}
											
											clsGlobal.dlgConfirmation.dismiss();
										}
									};
									clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00058"),onConfirmationClick);
									break;
							}
						}
					});
					// The listener is set before the check starts, so the result has somewhere to
					// go.
					updater.CheckUpdateClient(clsGlobal.UrlCheckClientVersion);
				} break;
			case R.id.setting_btni_help : 
			{
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_help());
			}
			break;
			case R.id.setting_btni_about : ShowAbout();  break;
			
			case R.id.setting_btni_logout : clsGlobal.ShowLogoutDialog();  break;
			case R.id.action_bar_back_title_txt_back:
			case R.id.action_bar_back_title_btni_back : GoBack();  break;
			// Both the about dialog's OK and the password dialog's No just close the shared
			// pop-up.
			case R.id.pop_up_about_btnt_yes: 
				if(dlg!=null) dlg.dismiss();
				break;
			case R.id.pop_up_change_password_no : if(dlg!=null) dlg.dismiss(); break;
			case R.id.pop_up_change_password_yes : 
				// UnsetAll clears earlier data, then Set sends one row of user id, old password
				// and new password; the dialog closes at once, before the reply arrives.
				if(CekValidChangePassword())
				{
					dm11_ChgPsw.UnsetAll();
					dm11_ChgPsw.Set(new Object[]{new Object[]{clsGlobal.UserId,etOldPass.getText().toString(),etNewPass.getText().toString()}});
					if(dlg!=null) dlg.dismiss();
				}
				break;
			case R.id.change_password_chk_new_password:
			{
				// Changing the transformation method redraws the text, so the selection is saved
				// first and restored afterwards, keeping the cursor where it was.
				int start=etNewPass.getSelectionStart();
				int end=etNewPass.getSelectionEnd();
				if(((CheckBox)v).isChecked()) 
					etNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					etNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				
				etNewPass.setSelection(start,end);
			}
			break;
		}
	}
	
	@Override
	public void HandleMsg(Message msg)
	{
		switch(msg.what)
		{
			// For example, a row with SuccessFlag Y shows Info00019 and stores etNewPass's text as
			// the global password and under the returned UserId. Any other flag turns ReasonFlag
			// into an error text through clsDescription.
			case 11 : 
				// For any arg1 other than Upd_UnsetAll, obj is read as a table whose first row holds
				// SuccessFlag, plus UserId or ReasonFlag.
				if(msg.arg1 != clsMsgComp.Upd_UnsetAll)
				{
					clsDataTable.DataRow dr=((clsDataTable)msg.obj).GetDataRows(0);
					if(dr.GetData("SuccessFlag").equals("Y"))
					{
						clsGlobal.Toast(clsGlobal.Kamus("Info00019"));
						clsGlobal.Password=etNewPass.getText().toString();
						clsUserManager.Update(dr.GetData("UserId").toString(),clsGlobal.Password);
					}
					else
						clsGlobal.Toast(clsDescription.Get(dr.GetData("ReasonFlag"),clsDescription.DType.Error_ChangePassword)); 
				}
				break;
				case 7618: clsGlobal.Toast(clsGlobal.Kamus("Err00048")); break;
				case 7619: clsGlobal.Toast(clsGlobal.Kamus("Err00047")); break;
				case 7616: clsGlobal.Toast(clsGlobal.Kamus("Err00049")); break;
		}
		
		// The base class still gets every message, including those handled above.
		super.HandleMsg(msg);
	}
	
	@Override
	public void OnActionBarBack() 	{ GoBack();  }
	/**
	 * Returns to the main fragment; both the back buttons and OnActionBarBack end here.
	 */
	void GoBack() {clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_main(),2);}
	void ChangePassword()
	{
		// Builds the dialog only if no pop-up is open; a second tap while one is showing does
		// nothing.
		if(dlg == null)
		{
			View vw=clsGlobal.Inflate(R.layout.vw_pop_up_change_password_from_setting);
			((TextView)vw.findViewById(R.id.pop_up_change_password_txt_title)).setText(clsGlobal.Kamus("Change Password"));
			((TextView)vw.findViewById(R.id.pop_up_change_password_txt_user_id)).setText(clsGlobal.UserId);
			
			etNewPass=(EditText)vw.findViewById(R.id.pop_up_change_password_et_new_password);
			etOldPass=(EditText)vw.findViewById(R.id.pop_up_change_password_et_old_password);
			chkShowNew=(CheckBox)vw.findViewById(R.id.change_password_chk_new_password);
			chkShowNew.setOnClickListener(onClick);
			
			TextView btnYes=(TextView)vw.findViewById(R.id.pop_up_change_password_yes);
			TextView btnNo=(TextView)vw.findViewById(R.id.pop_up_change_password_no); 
			btnYes.setOnClickListener(onClick);
			btnNo.setOnClickListener(onClick);
			
			// Shown with an empty title; the dismiss listener below frees dlg so the next pop-up
			// can open.
			dlg = clsGlobal.ShowCancelableDialog("",vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) { dlg=null; } 
			});
		}
	}
	
	/**
	 * Returns true without checking anything when etNewPass is null, that is, before the dialog
	 * was ever built. The checks run in order: empty new password, old password longer than 18,
	 * new password longer than 18, then complexity. The first failure shows a toast and puts the
	 * keyboard on the field at fault. For example, a 19-character old password fails with Err00050
	 * formatted with 18. An empty old password passes, because only its length is checked.
	 */
	boolean CekValidChangePassword()
	{
		if(etNewPass != null)
		{
			if(etNewPass.getText()==null||etNewPass.getText().toString().equals(""))
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
				clsGlobal.ShowKeyboard(etNewPass);
				return false;
			}
			if(etOldPass.getText().toString().length() > 18)
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"),18));
				clsGlobal.ShowKeyboard(etOldPass);
				return false;
			}
			if(etNewPass.getText().toString().length() > 18)
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"),18));
				clsGlobal.ShowKeyboard(etNewPass);
				return false;
			}
			
			// "Z" means the new password meets the required complexity
			Character c = clsGlobal.CheckPasswordComplexity(clsGlobal.getSecurityLevel().charAt(0),etNewPass.getText().toString());
			String s= c.toString();
			if(!s.equals("Z"))
			{
				clsGlobal.Toast(clsDescription.Get(s,clsDescription.DType.Error_ChangePassword)); 
				clsGlobal.ShowKeyboard(etNewPass);
				return false;
			}
		}
		
		return true;
	}
	
	void ShowAbout()
	{
		if(dlg == null)
		{
			View vw=clsGlobal.Inflate(R.layout.vw_pop_up_about);
			TextView tv = (TextView)vw.findViewById(R.id.pop_up_about_txt_system_version);
			tv.setText(String.format("%s.%s.%s.%s",clsGlobal.ServerMajorVersion,clsGlobal.ServerMinorVersion,clsGlobal.ServerBuildVersion,clsGlobal.ServerRevisionVersion));
			
			TextView tv1 = (TextView)vw.findViewById(R.id.pop_up_about_txt_client_version);
			tv1.setText(String.format("%s.%s.%s.%s",clsGlobal.ClientMajorVersion,clsGlobal.ClientMinorVersion,clsGlobal.ClientBuildVersion,clsGlobal.ClientRevisionVersion));
			
			vw.findViewById(R.id.pop_up_about_btnt_yes).setOnClickListener(onClick);
			
			dlg = clsGlobal.ShowCancelableDialog("",vw);
		
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) { dlg=null; } 
			});
		
		}
	}	
	
	void ShowLanguage()
	{
		if(dlg == null)
		{
			View vw=clsGlobal.Inflate(R.layout.vw_pop_up_language_setting);

			spnCountry = (Spinner)vw.findViewById(R.id.language_setting_spn_country);
			// Language names are the keys of mapCountryIdByName, sorted alphabetically, and the
			// current LanguageName is preselected by its index in that list.
			Object[] keys = clsGlobal.mapCountryIdByName.keySet().toArray();
			Arrays.sort(keys);
			List<String> list=new ArrayList<String>();
			for(Object s : keys) list.add(s.toString());
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnCountry.setAdapter(dataAdapter);
			spnCountry.setSelection(list.indexOf(clsGlobal.LanguageName));
			// The listener receives the dialog view so it can re-translate the dialog's own texts;
			// a Spinner also reports its first selection, so opening the dialog applies the
			// current language once.
			spnCountry.setOnItemSelectedListener(new languagespinner(vw));
			
			dlg = clsGlobal.ShowCancelableDialog("",vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) { dlg=null; } 
			});
		
		}
	}
	/**
	 * Applies a chosen language: it looks up the id by the selected name, sets it globally, then
	 * re-translates all fragments and the dialog view.
	 */
	class languagespinner implements AdapterView.OnItemSelectedListener
	{
		View vParent;
		public languagespinner(View vParent) 
		{
			this.vParent=vParent;
		}	
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			clsGlobal.LanguageId=clsGlobal.mapCountryIdByName.get(spnCountry.getSelectedItem().toString());
			clsGlobal.SetLanguage(clsGlobal.LanguageId);
			clsGlobal.TranslateAllFragment();
			clsGlobal.TranslateView(vParent);
			
			// The banner image is stopped and then requested again after each language change.
			clsGlobal.actMain.StopBannerImage();
			clsGlobal.actMain.RequestBannerImage();
			
		}
		public void onNothingSelected(AdapterView<?> parent) {}
	
	}
}
