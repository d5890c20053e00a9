/*
 * Wizard step that collects the administrator password between the security level and cloud region
 * steps. A checkbox switches the field between plain and masked text. Next runs CekValid, and only
 * a valid password is written to clsGlobal.Password, together with UserId "ADMIN", before the
 * region screen opens. Back reopens the security level screen.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

public class frg_08_administrator_setting extends clsMyFragment {

	EditText etPassword;
	EditText etConfirmPsw;

	frg_navigator_back_next frgBackNext;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate(R.layout.frg_08_administrator_setting,
				container, false);

		etPassword = (EditText) Parent
				.findViewById(R.id.administrator_setting_et_password);

		CheckBox chk = (CheckBox) Parent
				.findViewById(R.id.administrator_setting_chk_password);
		// The checkbox is routed through onClick, so its toggle is handled in OnViewClick and not
		// by a change listener.
		chk.setOnClickListener(onClick);

		frgBackNext = new frg_navigator_back_next();
		// Both navigator buttons report to this fragment's OnViewClick, which tells them apart by
		// view id.
		frgBackNext.InitButton(onClick, onClick);

		frgBackNext.bunArgs.putString("BackText",
				clsGlobal.Kamus("Security"));
		frgBackNext.bunArgs.putString("NextText",
				clsGlobal.Kamus("Settings Room"));
		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {

		switch (v.getId()) {
			case R.id.navigator_back_next_imgb_back: {
				clsGlobal.ChangeFragment(R.id.frame_1_main,
						new frg_07_security_level_setting(),
						2);
				break;
			}
			case R.id.administrator_setting_chk_password:
				CheckBox chkPassword = (CheckBox) v;
				// Checked shows the characters in plain text, and unchecked masks them again; the
				// text itself is left unchanged.
				if (chkPassword.isChecked()) {
					etPassword.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					etPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}

				break;

			case R.id.navigator_back_next_imgb_next: {
				if (CekValid()) {
					// Nothing is stored unless CekValid passes, so an invalid attempt leaves the
					// previous Password and UserId untouched.
					clsGlobal.Password = etPassword.getText().toString();
					clsGlobal.UserId = "ADMIN";
					clsGlobal.ChangeFragment(R.id.frame_1_main,
							new frg_08a_select_server_cloud_region());
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Runs the checks in order and stops at the first failure, which shows a message and brings up
	 * the keyboard on the password field. An empty field is rejected first, then anything over 18
	 * characters; a 19-character entry shows Err00050 formatted with 18.
	 */
	boolean CekValid() {
		// Check the length and the complexity on clsGlobal.CheckPasswordComplexity
		boolean bValid = false;

		if (etPassword.getText() == null
				|| etPassword.getText().toString().equals("")) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etPassword);
		} else {

			if (etPassword.getText().toString().length() > 18) {

				clsGlobal.Toast(String.format(
						clsGlobal.Kamus("Err00050"), 18));
				clsGlobal.ShowKeyboard(etPassword);

			} else {

				// The complexity rules depend on the first character of the current security
				// level, so the level chosen on the previous step makes this check stricter or
				// looser.
				String sResult = clsGlobal.CheckPasswordComplexity(
						clsGlobal.getSecurityLevel().charAt(0), etPassword
								.getText().toString()).toString();

				// "Z" is the only result accepted as passing; any other code is turned into the
				// error text shown to the user.
				if (!sResult.equals("Z"))
		{	
									clsGlobal.Toast(clsDescription.Get(sResult, clsDescription.DType.Error_ChangePassword));

					clsGlobal.ShowKeyboard(etPassword);
				} else
					bValid = true;
		
		}}
		
		return bValid;
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
	}
}
