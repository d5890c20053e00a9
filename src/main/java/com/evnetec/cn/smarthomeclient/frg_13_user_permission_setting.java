/*
 * Lets the user tick which rooms one user may access, one screen per user, stepping through
 * clsGlobal.dtUser in order (bundle key UserId). onCreateView first merges the
 * "UserPermissionSetting" preference into each room's nested UserId table in clsGlobal.dtRoom.
 * InitHeader and InitData then build one row per room, with each checkbox showing that table.
 * SavePref writes the ticks back to both the room tables and the preference, and runs before every
 * move away through Next, Back or view destruction. Next and Back open this screen again for the
 * neighbouring user, or go to the confirmation or user-setup screen at either end.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_13_user_permission_setting extends clsMyFragment
{
	String UserId = "";
	/**
	 * Set by the first SavePref call. Later calls in the same instance then do nothing, such as
	 * the one from onDestroyView after Next or Back has already saved.
	 */
	boolean AlreadySavePref = false;

	LinearLayout llData;

	frg_navigator_back_next frgBackNext;

	@Override
	public void onDestroyView()
	{
		SavePref();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate( R.layout.frg_13_user_permission_setting, container, false );

		// saved lines have the form RoomId'_'/UserId
		if(clsGlobal.pref.contains("UserPermissionSetting"))
		{
			String LoadData = clsGlobal.pref.getString("UserPermissionSetting", "");
			if(!LoadData.equals(""))
			{
				String[] lines = LoadData.split("\n");
				for(String line : lines)
				{
					// The -1 limit keeps trailing empty parts, so "4'_'/" gives ["4",""] and still
					// counts as two parts. A line without the separator, including an empty line,
					// yields one part and is skipped.
					String[] parts = line.split("'_'/", -1);
					if(parts.length >= 2)
					{
						String RoomId = parts[0];
						// Only rooms still present in dtRoom receive a saved permission; lines
						// naming unknown room ids are ignored.
						clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find( Integer.valueOf(RoomId) );
						if(drRoom != null)
						{
							Object obj = drRoom.GetData("UserId");
							if(obj == null)
							{
								// First permission for this room: a one-column table keyed on
								// UserId is created and stored in the room row under "UserId".
								clsDataTable dtUserPermission = new clsDataTable();
								dtUserPermission.AddColumns("UserId");
								dtUserPermission.SetPrimaryKey("UserId");

								clsDataTable.DataRow drNew = dtUserPermission.NewRow();
								drNew.SetData("UserId", parts[1]);
								dtUserPermission.AddRows(drNew);

								drRoom.SetData("UserId", dtUserPermission);
							}
							else
							{
								clsDataTable dtUserPermission = (clsDataTable) obj;
								clsDataTable.DataRow drFind = dtUserPermission.Find(parts[1]);
								// An existing entry is kept and rewritten with the same id, so
								// loading the same line twice adds no duplicate.
								if(drFind == null)
								{
									clsDataTable.DataRow drNew = dtUserPermission.NewRow();
									drNew.SetData("UserId", parts[1]);
									dtUserPermission.AddRows(drNew);
								}
								else
								{
									drFind.SetData("UserId", parts[1]);
								}
							}
						}
					}
				}
			}
		}

		InitHeader( (LinearLayout) Parent.findViewById(R.id.llUserPermissionHeader) );
		llData = (LinearLayout) Parent.findViewById(R.id.llUserPermissionData);

		if(bunArgs.containsKey("UserId"))
		{
			UserId = bunArgs.getString("UserId");
		}

		TextView tv = (TextView) Parent.findViewById(R.id.user_permission_setting_txt_title);
		// The "Rights" text is used as a format string with the user id filled in.
		tv.setText(String.format(clsGlobal.Kamus("Rights"), UserId));

		frgBackNext = new frg_navigator_back_next();
		frgBackNext.InitButton(onClick, onClick);
		Bundle b = frgBackNext.bunArgs;

		// The Back and Next labels name the users next to this one in dtUser order. The null
		// checks treat a missing neighbour as an end: for the first user, index -1 gives "User
		// Setup", and for the last, index Count gives "Finish".
		int UserIndex = clsGlobal.dtUser.GetPos(UserId);
		clsDataTable.DataRow dr = clsGlobal.dtUser.GetDataRows(UserIndex - 1);
		if(dr == null)
		{
			b.putString("BackText", clsGlobal.Kamus("User Setup") );
		}
		else
		{
			b.putString("BackText", String.format(clsGlobal.Kamus("Name Setup"), dr.GetData("UserId").toString()));
		}

		dr = clsGlobal.dtUser.GetDataRows(UserIndex + 1);
		if(dr == null)
		{
			b.putString("NextText", clsGlobal.Kamus("Finish") );
		}
		else
		{
			b.putString("NextText", String.format(clsGlobal.Kamus("Name Rights"), dr.GetData("UserId").toString()));
		}

		// The back/next bar is a child fragment placed in its own frame, and its buttons report to
		// this screen's onClick, which OnViewClick handles.
		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);

		InitData();

		return Parent;			// return the fragment view/layout
	}

	public void InitHeader(LinearLayout llHeader)
	{
		// The header reuses the row layout. The icon is made INVISIBLE, which keeps its space so
		// the columns line up with the data rows. The two text columns show titles, and the
		// checkbox becomes a select-all toggle.
		View v = clsGlobal.Inflate(R.layout.vw_user_permission_setting_row, null);

		ImageView img = (ImageView) v.findViewById(R.id.user_permission_setting_row_img_left);
		img.setVisibility(View.INVISIBLE);

		TextView tvRoomType = (TextView) v.findViewById(R.id.user_permission_setting_row_txt_room_type);
		tvRoomType.setText( clsGlobal.Kamus("Type") );

		TextView tvRoomName = (TextView) v.findViewById(R.id.user_permission_setting_row_txt_room_name);
		tvRoomName.setText( clsGlobal.Kamus("Name") );

		CheckBox chk = (CheckBox) v.findViewById(R.id.user_permission_setting_row_chk_select);
		chk.setOnClickListener(onClick);

		llHeader.addView(v);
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
			{
				SavePref();

				int i = clsGlobal.dtUser.GetPos(UserId);
				// Last user reached (e.g. with 3 users, position 2 >= 2): go to the confirmation
				// screen with a copy of these arguments plus a marker key, so its Back recreates
				// this screen for the same user.
				if(i >= clsGlobal.dtUser.Count()-1)
				{
					clsMyFragment f = new frg_14_system_setting_confirmation();
					f.bunArgs = new Bundle(bunArgs);
					f.bunArgs.putBoolean("frg_13_user_permission_setting", true);
					clsGlobal.ChangeFragment(R.id.frame_1_main, f, 1);
				}
				else
				{
					// Otherwise open a new instance of this screen for the next user in dtUser.
					i++;
					clsDataTable.DataRow dr = clsGlobal.dtUser.GetDataRows(i);

					clsMyFragment f = new frg_13_user_permission_setting();
					f.bunArgs.putString("UserId", dr.GetData("UserId").toString());

					clsGlobal.ChangeFragment(R.id.frame_1_main, f, 1);
				}
				break;
			}

			case R.id.user_permission_setting_row_chk_select:
			{
				// The header checkbox copies its own state to every room row's checkbox.
				boolean IsChecked = ( (CheckBox) v ).isChecked();
				for(int i=0; i<llData.getChildCount(); i++)
				{
						CheckBox chk = (CheckBox) llData.getChildAt(i).findViewById(R.id.user_permission_setting_row_chk_select);
						chk.setChecked( IsChecked );
				}
				break;
			}
		}
	}

	public void InitData()
	{
		for(int i=0; i < clsGlobal.dtRoom.Count(); i++)
		{
			clsDataTable.DataRow drRoom = clsGlobal.dtRoom.GetDataRows(i);

			View newRow = clsGlobal.Inflate(R.layout.vw_user_permission_setting_row, null);
			// The row's view id is set to the RoomId so SavePref can find the room again from the
			// row.
			newRow.setId( (Integer)drRoom.GetData("RoomId") );

			ImageView img = (ImageView) newRow.findViewById(R.id.user_permission_setting_row_img_left);
			img.setImageResource( clsRoomManager.GetIcon( drRoom.GetData("RoomType").toString() ) );

			TextView tvRoomType = (TextView) newRow.findViewById(R.id.user_permission_setting_row_txt_room_type);
			tvRoomType.setText( clsGlobal.Kamus( clsGlobal.mapRoomTypeDescByRoomType.get(drRoom.GetData("RoomType").toString()) ) );

			TextView tvRoomName = (TextView) newRow.findViewById(R.id.user_permission_setting_row_txt_room_name);
			tvRoomName.setText( drRoom.GetData("RoomName").toString() );

			CheckBox chk = (CheckBox) newRow.findViewById(R.id.user_permission_setting_row_chk_select);

			Object obj = drRoom.GetData("UserId");
			if(obj != null)
			{
				clsDataTable dtUser = (clsDataTable) obj;
				// A room is ticked only when its permission table already lists the current user;
				// rooms without a table start unticked.
				if(dtUser.Find(UserId) != null)
				{
					chk.setChecked(true);
				}
			}

			llData.addView(newRow);
		}
	}

	/**
	 * Applies each row's tick to that room's permission table, adding or removing the current
	 * user. Then it rebuilds the preference from the other users' saved lines plus this user's
	 * ticked rooms.
	 */
	void SavePref()
	{
		if(!AlreadySavePref)
		{
			AlreadySavePref = true;

			String SaveData = "";

			if (llData.getChildCount() > 0)
			{
				for (int i = 0; i < llData.getChildCount(); i++)
				{
					View viewRow = llData.getChildAt(i);
					CheckBox chkSelect = (CheckBox) viewRow.findViewById(R.id.user_permission_setting_row_chk_select);
					if (chkSelect.isChecked())
					{
						clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(String.valueOf(viewRow.getId()));
						Object obj = drRoom.GetData("UserId");
						if (obj == null)
						{
							clsDataTable dtUserPermission = new clsDataTable();
							dtUserPermission.AddColumns("UserId");
							dtUserPermission.SetPrimaryKey("UserId");

							clsDataTable.DataRow drNew = dtUserPermission.NewRow();
							drNew.SetData("UserId", UserId);
							dtUserPermission.AddRows(drNew);

							drRoom.SetData("UserId", dtUserPermission);
						}
						else
						{
							clsDataTable dtUserPermission = (clsDataTable) obj;
							clsDataTable.DataRow drFind = dtUserPermission.Find(UserId);
							if (drFind == null)
							{
								clsDataTable.DataRow drNew = dtUserPermission.NewRow();
								drNew.SetData("UserId", UserId);
								dtUserPermission.AddRows(drNew);
							}
							else
							{
								drFind.SetData("UserId", UserId);
							}
						}

						// Each ticked room adds "RoomId'_'/UserId". A "\n" follows every row
						// except the last, so unticked rows leave empty lines, which the loader
						// skips.
						SaveData += drRoom.GetData("RoomId").toString() + "'_'/" + UserId;
					}
					else
					{
						clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find( String.valueOf(viewRow.getId()) );
						Object obj = drRoom.GetData("UserId");
						if(obj != null)
						{
							clsDataTable dtUserPermission = (clsDataTable) obj;
							clsDataTable.DataRow drFind = dtUserPermission.Find(UserId);
							if(drFind != null)
							{
								// Unticking removes only this user's entry; the room's table
								// stays, possibly empty.
								dtUserPermission.DeleteRows(drFind);
							}
						}
					}
					if (i < llData.getChildCount() - 1)
					{
						SaveData += "\n";
					}
				}
			}

            // Example: stored "1'_'/u1\n2'_'/u2", user u1, room 1 unticked and room 2 ticked gives
            // OldData "2'_'/u2\n" and SaveData "\n2'_'/u1".
            String OldData = "";
            if (clsGlobal.pref.contains("UserPermissionSetting"))
            {
                String LoadData = clsGlobal.pref.getString("UserPermissionSetting", "");
                if (!LoadData.equals(""))
                {
                    String[] lines = LoadData.split("\n");
                    for (String line : lines)
                    {
                        // Drops only this user's lines (RoomId'_'/UserId).
                        if (!line.endsWith("'_'/" + UserId))
                        {
                            OldData += line + "\n";
                        }
                    }
                }
            }
            clsGlobal.SavePref("UserPermissionSetting", OldData + SaveData);
		}
	}

	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}

	void GoBack()
	{
		SavePref();

		// At the first user, Back returns to the user-setup screen; otherwise it goes to the
		// previous user's permission screen.
		int i = clsGlobal.dtUser.GetPos(UserId);
		if(i == 0)
		{
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_12_user_setting(), 2);
		}
		else
		{
			i--;
			clsDataTable.DataRow dr = clsGlobal.dtUser.GetDataRows(i);

			clsMyFragment f = new frg_13_user_permission_setting();
			f.bunArgs.putString("UserId", dr.GetData("UserId").toString());

			clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
		}
	}
}
