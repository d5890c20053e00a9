/*
 * Confirmation step near the end of the setup flow. Its Back label and GoBack target follow
 * whichever screen marker key is in its arguments, and Next opens
 * frg_15_save_first_time_bulk_settings with the IsSaveUserSetup flag. It also holds a builder and
 * a reply handler for data-manager request 15, the request the save screen sends.
 * SaveFirstTimeBulkSettings packs rooms, devices, permissions and users into one parameter array,
 * and HandleMsg acts on the reply.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class frg_14_system_setting_confirmation extends clsMyFragment
{
	frg_navigator_back_next frgBackNext;
	clsDataManager dm15_FirstTimeBulkSettings;

	/**
	 * Defaults to true; an "IsSaveUserSetup" argument overrides it, and the value is passed
	 * unchanged to the save screen.
	 */
	Boolean IsSaveUserSetup = true;

	@Override
	public void onDestroyView()
	{
		// The data manager exists only after SaveFirstTimeBulkSettings has run, so it is released
		// only in that case.
		if (dm15_FirstTimeBulkSettings != null)
		{
			dm15_FirstTimeBulkSettings.Destroy();
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate( R.layout.frg_14_system_setting_confirmation, container, false );

		if (bunArgs.containsKey("IsSaveUserSetup"))
		{
			IsSaveUserSetup = bunArgs.getBoolean("IsSaveUserSetup");
		}

		frgBackNext = new frg_navigator_back_next();
		frgBackNext.InitButton(onClick, onClick);
		Bundle b = frgBackNext.bunArgs;

		if(bunArgs.containsKey("frg_11_user_setting_confirmation"))
		{
			b.putString("BackText", clsGlobal.Kamus("User Setup") );
		}
		else if(bunArgs.containsKey("frg_12_user_setting"))
		{
			b.putString("BackText", clsGlobal.Kamus("User") );
		}
		else if(bunArgs.containsKey("frg_13_user_permission_setting"))
		{
			// Coming from the permission screen, the label names the user whose screen Back will
			// return to.
			b.putString("BackText", String.format(clsGlobal.Kamus("Name Rights"), bunArgs.get("UserId") ) );
		}

		b.putString("NextText", clsGlobal.Kamus("Enjoy") );

		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);

		return Parent;			// return the fragment view/layout
	}

	@Override
	public void OnViewClick(View v)
	{
		switch(v.getId())
		{
			case R.id.navigator_back_next_imgb_back:
				GoBack();
				break;

			case R.id.navigator_back_next_imgb_next:
				clsMyFragment f = new frg_15_save_first_time_bulk_settings();
				f.bunArgs.putBoolean("IsSaveUserSetup", IsSaveUserSetup);
				clsGlobal.ChangeFragment(R.id.frame_1_main, f );
				break;
		}
	}

	@Override
	public void HandleMsg(Message msg)
	{
		switch(msg.what)
		{
			case 15:
				// Messages with arg1 Upd_UnsetAll are not handled as a result, and the progress dialog
				// stays up.
				if(msg.arg1 != clsMsgComp.Upd_UnsetAll)
				{
					clsGlobal.HideProgressDialog();

					// The reply's first row carries SuccessFlag. "Y" requests room devices and
					// templates and opens the main screen; anything else shows an error toast and
					// stays here.
					clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
					if(dr.GetData("SuccessFlag").equals("Y"))
					{
						clsGlobal.actMain.RequestRoomDevice();
						clsGlobal.actMain.RequestTemplate();
						clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main() );
					}
					else
					{
						clsGlobal.Toast( clsGlobal.Kamus("Err00018") );
					}
				}
				break;
		}


		super.HandleMsg(msg);
	}

	void SaveFirstTimeBulkSettings()
	{
		clsGlobal.ShowProgressDialog( clsGlobal.Kamus("Info00018") );

		dm15_FirstTimeBulkSettings = new clsDataManager((short) 15);
		dm15_FirstTimeBulkSettings.SetOnUpdateDataListener(onUpdateData);

		// Room
		Vector<Object[]> vecRoom = new Vector<Object[]>();	// Object[] ob, [room type][room name][total device setting][Device][total user setting][user]
		Vector<Object[]> vecDevice = new Vector<Object[]>();	// Object[] ob, [device type][device name]
		Vector<Object[]> vecUserPermission = new Vector<Object[]>();	// Object[] ob, [user id]
		clsMyVector vecUser = new clsMyVector();	// Object[] ob, [user id][user name][password]
		vecUser.setLoopKeyIndex(3);

		for(int i=0; i<clsGlobal.dtRoom.Count(); i++)
		{
			clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(i);

			Object[] obLoop = new Object[6];
			obLoop[0] = dr.GetData("RoomType").toString();
			obLoop[1] = dr.GetData("RoomName").toString();

			vecRoom.add(obLoop);

			// Each room gets a fresh device list, so its entry holds only its own devices.
			vecDevice = new Vector<Object[]>();
			if(dr.GetData("Device") != null)
			{
				clsDataTable dtDevice = (clsDataTable) dr.GetData("Device");
				for(int j=0; j<dtDevice.Count(); j++)
				{
					clsDataTable.DataRow dr2 = dtDevice.GetDataRows(j);

					Object[] obLoop2 = new Object[2];
					obLoop2[0] = dr2.GetData("DeviceType").toString();
					obLoop2[1] = dr2.GetData("DeviceName").toString();

					vecDevice.add(obLoop2);
				}
			}

			// When user setup is not saved, vecUserPermission is never replaced or filled, so
			// every room reports zero users with the same empty list.
			if (IsSaveUserSetup)
			{
				vecUserPermission = new Vector<Object[]>();
				if (dr.GetData("UserId") != null)
				{
					clsDataTable dtUserId = (clsDataTable) dr.GetData("UserId");
					for (int j = 0; j < dtUserId.Count(); j++)
					{
						clsDataTable.DataRow dr2 = dtUserId.GetDataRows(j);

						Object[] obLoop2 = new Object[1];
						obLoop2[0] = dr2.GetData("UserId").toString();

						vecUserPermission.add(obLoop2);
					}
				}
			}

			// The counts and lists are filled in after the array was added to vecRoom; the stored
			// reference sees them.
			obLoop[2] = vecDevice.size();
			obLoop[3] = vecDevice;
			obLoop[4] = vecUserPermission.size();
			obLoop[5] = vecUserPermission;
		}

		// User
		if (IsSaveUserSetup)
		{
			for(int i=0; i<clsGlobal.dtUser.Count(); i++)
			{
				clsDataTable.DataRow dr = clsGlobal.dtUser.GetDataRows(i);

				Object[] obLoop = new Object[3];
                obLoop[0] = dr.GetData("UserId").toString();
                obLoop[1] = dr.GetData("UserName").toString();
                obLoop[2] = dr.GetData("Password").toString();

                vecUser.add(obLoop);
			}
		}

		// Payload order: security level, password, room count, rooms, user count, users. It is
		// wrapped in a one-element array for Set.
		Object[] Param = new Object[6];
		Param[0] = clsGlobal.getSecurityLevel();
		Param[1] = clsGlobal.Password;
		Param[2] = vecRoom.size();
		Param[3] = vecRoom;
		Param[4] = vecUser.size();
		Param[5] = vecUser;

		dm15_FirstTimeBulkSettings.Set(new Object[]{Param});
	}

	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}

	/**
	 * Picks the previous screen by the first marker key found and hands it a copy of these
	 * arguments. The last argument 2 is the same value the permission screen passes on its Back
	 * moves.
	 */
	void GoBack()
	{
		clsMyFragment f = null;
		if(bunArgs.containsKey("frg_11_user_setting_confirmation"))
		{
			f = new frg_11_user_setting_confirmation();
		}
		else if(bunArgs.containsKey("frg_12_user_setting"))
		{
			f = new frg_12_user_setting();
		}
		else if(bunArgs.containsKey("frg_13_user_permission_setting"))
		{
			f = new frg_13_user_permission_setting();
		}

		f.bunArgs = new Bundle(bunArgs);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
}
