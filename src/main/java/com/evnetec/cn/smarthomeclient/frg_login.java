/*
 * Checks the two fields, stores the credentials in clsGlobal and shows a progress dialog, then
 * logs in at once or asks for the socket first. Every reply case closes the dialog except the
 * socket success, which carries the login on. On success it allows reconnection, asks act_main for
 * rooms and devices, templates and users, and swaps to frg_main with a banner download.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Login screen. Login sends the user id and password to the controller, opening the socket first
 * when it is closed (after a logout or a forced logout); appSocket then hands Msg_OpenSocketSuccess
 * to this screen and the login goes out from here. The login reply arrives as Msg_LoginSuccess,
 * Msg_LoginSuccessFirstTimeLogin or Msg_LoginSuccessChangePassword (logged in) or Msg_LoginFailed
 * (refused).
 */
public class frg_login extends clsMyFragment {

	EditText etUserId, etPassword;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_login, container, false);

		etUserId = (EditText) Parent.findViewById(R.id.login_et_user_id);
		etPassword = (EditText) Parent.findViewById(R.id.login_et_password);
		// The last user id stays filled in, e.g. after a logout or a forced logout.
		etUserId.setText(clsGlobal.UserId);

		Parent.findViewById(R.id.login_chk_password).setOnClickListener(onClick);
		Parent.findViewById(R.id.login_btnt_login).setOnClickListener(onClick);

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.login_chk_password:
			// Ticked shows the password in clear; unticked masks it again.
			if (((CheckBox) v).isChecked())
				etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			else
				etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// Swapping the transformation resets the cursor, so this puts it back after the last
			// character.
			etPassword.setSelection(etPassword.getText().length());
			break;

		case R.id.login_btnt_login:
			// The user id is trimmed before the check, so spaces alone count as empty; the
			// password is not trimmed, so a password of spaces passes.
			if (etUserId.getText().toString().trim().equals("")) {
				clsGlobal.Toast(clsGlobal.Kamus("Err00023"));
				clsGlobal.ShowKeyboard(etUserId);
				break;
			}
			if (etPassword.getText().toString().equals("")) {
				clsGlobal.Toast(clsGlobal.Kamus("Err00015"));
				clsGlobal.ShowKeyboard(etPassword);
				break;
			}

			// User ids are kept upper-case, as the first-time wizard stores them.
			clsGlobal.UserId = etUserId.getText().toString().trim().toUpperCase();
			// The password is stored exactly as typed, with no trim or case change.
			clsGlobal.Password = etPassword.getText().toString();
			// The dialog stays up until one of the replies handled in HandleMsg closes it.
			clsGlobal.ShowProgressDialog(clsGlobal.Kamus("label00041"));

			// With no socket the login waits: Msg_OpenSocket is queued, and the login goes out on
			// Msg_OpenSocketSuccess using the credentials just stored.
			if (clsGlobal.IsConnected)
				clsGlobal.LoginToController(clsGlobal.UserId, clsGlobal.Password);
			else
				clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_OpenSocket));
			break;
		}
	}

	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case clsMsgComp.Msg_OpenSocketSuccess:
			// The socket opened for this login.
			clsGlobal.LoginToController(clsGlobal.UserId, clsGlobal.Password);
			break;

		case clsMsgComp.Msg_OpenSocketFailed:
			clsGlobal.HideProgressDialog();
			clsGlobal.Toast(clsGlobal.Kamus("Info00011"));
			break;

		case clsMsgComp.Msg_LoginSuccessFirstTimeLogin:
		case clsMsgComp.Msg_LoginSuccessChangePassword:
			// Logged in, but the password must be changed: the reason is shown and the main menu
			// opens, where Settings changes the password.
			clsGlobal.ShowInformationDialog(String.valueOf(msg.obj));
			// falls through
		case clsMsgComp.Msg_LoginSuccess:
			// All three success replies reach this point; the two password cases show their dialog
			// first.
			clsGlobal.HideProgressDialog();
			// From here a dropped link is reconnected and logged in again (appSocket.Reconnect).
			clsGlobal.IsReconnectAllowed = true;
			// These three requests go out once per successful login, before the main menu is
			// shown.
			clsGlobal.actMain.RequestRoomDevice();
			clsGlobal.actMain.RequestTemplate();
			clsGlobal.actMain.RequestUser();

			clsMyFragment f = new frg_main();
			// IsRequestBanner makes frg_main download the banners instead of reusing
			// clsGlobal.listBanner.
			f.bunArgs.putBoolean("IsRequestBanner", true);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
			break;

		case clsMsgComp.Msg_LoginFailed:
			clsGlobal.HideProgressDialog();
			clsGlobal.Toast(String.valueOf(msg.obj));
			break;

		// The forced-logout reasons close the dialog too, so a pending login does not leave it
		// spinning.
		case clsMsgComp.Msg_ForceKillByAnotherLogin:
			clsGlobal.HideProgressDialog();
			clsGlobal.Toast(clsGlobal.Kamus("Info00006"));
			break;

		case clsMsgComp.Msg_ForceKillByUserIdDeleted:
			clsGlobal.HideProgressDialog();
			clsGlobal.Toast(clsGlobal.Kamus("Info00007"));
			break;
		}

		// The base class still sees every message after this screen's own handling.
		super.HandleMsg(msg);
	}
}
