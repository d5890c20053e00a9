/*
 * Lets the user pick a Low, Medium or High security level in one of two modes, chosen by whether
 * the fragment arguments contain "frg_setup". From setup, Yes sends the level to the server
 * through data manager 13, and the reply comes back later in HandleMsg, which either saves the
 * level and leaves or reverts the radio buttons. Otherwise Next copies the selection straight into
 * clsGlobal and opens the administrator step without a server call. In both modes the radio group
 * starts from the level held in clsGlobal, refreshed from preferences when a stored value exists.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

public class frg_07_security_level_setting extends clsMyFragment {

	/**
	 * Created in onCreateView and released in onDestroyView; its id 13 is the msg.what that
	 * HandleMsg reacts to.
	 */
	clsDataManager dm13_SetSecurityLevel;

	RadioGroup rgSecurityLevel;

	@Override
	public void onDestroyView()
	{
		// The null check covers a view that is destroyed before onCreateView has created the
		// manager.
		if (dm13_SetSecurityLevel != null)
			dm13_SetSecurityLevel.Destroy();
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);


		View Parent = clsGlobal.Inflate(R.layout.frg_07_security_level_setting, container,	false);

		clsGlobal.actMain.getActionBar().setCustomView(
				R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();

		// Both the back icon and the back label share onClick, so OnViewClick handles them as one
		// case.
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);

		TextView tv = (TextView) ActBarView
				.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Security Level"));

		// Replies from this manager arrive through onUpdateData and reach HandleMsg as messages
		// with what == 13.
		dm13_SetSecurityLevel = new clsDataManager((short) 13);
		dm13_SetSecurityLevel.SetOnUpdateDataListener(onUpdateData);

		rgSecurityLevel = (RadioGroup) Parent
				.findViewById(R.id.security_level_setting_rdg_level_group);

		Parent.findViewById(R.id.security_level_setting_btnt_yes)
				.setOnClickListener(onClick);

		// frg_setup marks its call. Otherwise this is the first-time wizard's step before the
		// admin password: no action bar and no Yes, the navigator's Next keeps the level.
		if (!bunArgs.containsKey("frg_setup")) {
			clsGlobal.actMain.getActionBar().hide();
			Parent.findViewById(R.id.security_level_setting_btnt_yes).setVisibility(View.GONE);
			frg_navigator_back_next frgBackNext = new frg_navigator_back_next();
			frgBackNext.InitButton(null, onClick);
			frgBackNext.bunArgs.putString("NextText", clsGlobal.Kamus("Admin"));
			clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);
		}

		// Load the stored security level
		if(clsGlobal.pref.contains("SecurityLevel")){
			try{

                // The "L" default is not used here, because contains() has already confirmed the
                // key exists. Any exception is printed and ignored, so the switch below falls back
                // to whatever level clsGlobal already holds.
                clsGlobal.setSecurityLevel(clsGlobal.pref.getString("SecurityLevel", "L"));

			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// Only the first character of the level decides which button is checked, and any unknown
		// letter checks Low; for example "M" checks Medium.
		switch (clsGlobal.getSecurityLevel().charAt(0)) {
			case 'L':
				rgSecurityLevel.check(R.id.security_level_setting_rdo_low);
				break;
			case 'M':
				rgSecurityLevel.check(R.id.security_level_setting_rdo_medium);
				break;
			case 'H':
				rgSecurityLevel.check(R.id.security_level_setting_rdo_high);
				break;
			default:
				rgSecurityLevel.check(R.id.security_level_setting_rdo_low);
				break;
		}

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		
		switch (v.getId()) {
		case R.id.action_bar_back_title_btni_back:
		case R.id.action_bar_back_title_txt_back:
			
			GoBack();
			break;
		
		case R.id.security_level_setting_btnt_yes:

            // getCheckedRadioButtonId returns -1 when nothing is checked; no case matches it, so
            // the request keeps the "L" default.
            int iSelected = rgSecurityLevel.getCheckedRadioButtonId();
            String SecLevel = "L";
            switch(iSelected){
                case R.id.security_level_setting_rdo_low:
                    SecLevel = "L";
                    break;
                case R.id.security_level_setting_rdo_medium:
                    SecLevel = "M";
                    break;
                case R.id.security_level_setting_rdo_high:
                    SecLevel = "H";
                    break;
            }
            // Clears any pending values first, so the request carries only this one-row,
            // one-column value. clsGlobal is not changed here; that waits for a successful reply
            // in HandleMsg.
            dm13_SetSecurityLevel.UnsetAll();
            dm13_SetSecurityLevel.Set(new Object[]{new Object[]{SecLevel}});
            break;

		case R.id.navigator_back_next_imgb_next:
            // Reuses iSelected declared in the Yes case. If nothing is checked, clsGlobal keeps
            // its previous level.
            iSelected = rgSecurityLevel.getCheckedRadioButtonId();

            switch(iSelected){
                case R.id.security_level_setting_rdo_low:
                    clsGlobal.setSecurityLevel("L");
                    break;
                case R.id.security_level_setting_rdo_medium:
                    clsGlobal.setSecurityLevel("M");
                    break;
                case R.id.security_level_setting_rdo_high:
                    clsGlobal.setSecurityLevel("H");
                    break;
            }

			clsGlobal.ChangeFragment(R.id.frame_1_main,
					new frg_08_administrator_setting());

			break;
			default:
			break;
		}
	}

	@Override
	public void HandleMsg(Message msg) {
		
		switch (msg.what) {
		
		case 13:

			// Skips the notification raised by the UnsetAll call in OnViewClick, so only a real
			// server reply is read as a table.
			if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
			
				clsDataTable dt = (clsDataTable) msg.obj;

				// Row 0's SuccessFlag must be exactly "Y" to commit. Any other value counts as a
				// failure.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {

					// The selection is read again when the reply arrives, so a change made while
					// the request was pending is the one that gets saved.
					int iSelected = rgSecurityLevel.getCheckedRadioButtonId();
					switch(iSelected){
						case R.id.security_level_setting_rdo_low:
							clsGlobal.setSecurityLevel("L");
							break;
						case R.id.security_level_setting_rdo_medium:
							clsGlobal.setSecurityLevel("M");
							break;
						case R.id.security_level_setting_rdo_high:
							clsGlobal.setSecurityLevel("H");
							break;
					}

					GoBack();
				}else{
				
					clsGlobal.Toast(clsGlobal.Kamus("Err00037"));

					// On failure the buttons are reset to the last saved level, so the screen
					// again matches clsGlobal.
					switch (clsGlobal.getSecurityLevel().charAt(0)) {
						case 'L':
							rgSecurityLevel.check(R.id.security_level_setting_rdo_low);
							break;
						case 'M':
							rgSecurityLevel.check(R.id.security_level_setting_rdo_medium);
							break;
						case 'H':
							rgSecurityLevel.check(R.id.security_level_setting_rdo_high);
							break;
						default:
							rgSecurityLevel.check(R.id.security_level_setting_rdo_low);
							break;
					}

				}
			}
			break;
		}

		// Every message, including the ones handled above, is also passed on to the base class.
		super.HandleMsg(msg);
	}
	
	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}

	void GoBack()
	{
		// Without "frg_setup", even Back moves forward to the administrator step, passing 2 as the
		// extra argument.
		if (!bunArgs.containsKey("frg_setup")) {
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_08_administrator_setting(), 2);
			return;
		}
		clsGlobal.ChangeFragment( R.id.frame_1_main, new frg_setup() );
	}
}
