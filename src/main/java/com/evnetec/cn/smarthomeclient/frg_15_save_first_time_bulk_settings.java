/*
 * Final setup step: as soon as it opens, it sends all staged rooms, devices, user permissions and
 * users as data-manager request 15 and waits behind a progress dialog. HandleMsg handles the
 * reply. On success it clears the staged room, device and user preferences, marks the app logged
 * in, stores the returned CloudId and opens the main screen after requesting rooms, templates and
 * users. On failure it returns to Wi-Fi selection with an error.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class frg_15_save_first_time_bulk_settings extends clsMyFragment
{
	clsDataManager dm15_FirstTimeBulkSettings;

	Boolean IsSaveUserSetup = true;

	@Override
	public void onDestroyView()
	{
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

		View Parent = clsGlobal.Inflate( R.layout.frg_15_save_first_time_bulk_settings, container, false );

		if (bunArgs.containsKey("IsSaveUserSetup"))
		{
			IsSaveUserSetup = bunArgs.getBoolean("IsSaveUserSetup");
		}

		// The request starts when the view is created; no button on this screen triggers it.
		SaveFirstTimeBulkSettings();

		return Parent;			// return the fragment view/layout
	}

	@Override
	public void HandleMsg(Message msg)
	{
		switch(msg.what)
		{
			case 15:
				// Messages with arg1 Upd_UnsetAll are not treated as the result.
				if(msg.arg1 != clsMsgComp.Upd_UnsetAll)
				{
					clsGlobal.HideProgressDialog();

					// The first row of the reply table holds SuccessFlag and, on success, the
					// CloudId.
					clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
					if (dr.GetData("SuccessFlag").equals("Y"))
					{
						// The staged preferences are cleared only after a "Y" reply, so a failed
						// reply leaves them in place.
						clsGlobal.SavePref("RoomSetting", "");
						clsGlobal.SavePref("DeviceSetting", "");
						clsGlobal.SavePref("UserSetting", "");

						clsGlobal.IsLoggedIn = true;
						clsGlobal.CloudId = dr.GetData("CloudId").toString();

						// CloudId is set on clsGlobal before Msg_AutoSaveCloudId is issued, with
						// an empty argument.
						clsGlobal.appSock.ExecuteInternalCommand(clsMsgComp.Msg_AutoSaveCloudId, "");

						clsGlobal.actMain.RequestRoomDevice();
						clsGlobal.actMain.RequestTemplate();
						clsGlobal.actMain.RequestUser();
						clsMyFragment f = new frg_main();
						f.bunArgs.putBoolean("IsRequestBanner", true);
						clsGlobal.ChangeFragment(R.id.frame_1_main, f);
					}
					else
					{
						clsGlobal.ForceKillBackToWifiSelection( clsGlobal.Kamus("Err00018") );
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

		// An empty room list gets one room through clsRoomManager.Add, named with the "Room" text
		// followed by 0, before dtRoom is read below.
		if (clsGlobal.dtRoom.Count() == 0)
		{
			clsRoomManager.Add(0, "O", clsGlobal.Kamus("Room") + 0);
		}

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

			// Without user setup, every room reports zero users using the one empty list created
			// above, and vecUser stays empty.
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

		// Same layout as the confirmation screen's builder, plus a seventh entry holding
		// clsGlobal.UrlCloudRegionServer.
		Object[] Param = new Object[7];
		Param[0] = clsGlobal.getSecurityLevel();
		Param[1] = clsGlobal.Password;
		Param[2] = vecRoom.size();
		Param[3] = vecRoom;
		Param[4] = vecUser.size();
		Param[5] = vecUser;
		Param[6] = clsGlobal.UrlCloudRegionServer;

		dm15_FirstTimeBulkSettings.Set(new Object[]{Param});
	}
}
