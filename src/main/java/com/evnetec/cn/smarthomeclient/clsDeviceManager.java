/*
 * Keeps device rows in two places at once: clsGlobal.dtDevice, which lists every device, and a
 * per-room table stored in the room row's "Device" column. Add, Remove and Update change both so
 * lookups by id in either place agree. The state helpers read and write "DeviceState" in whatever
 * table is passed in, and map a state to a colour, a label or an icon.
 */
package com.evnetec.cn.smarthomeclient;

public class clsDeviceManager {
	//////////////////////////////////////////////
	//  Management 
	//////////////////////////////////////////////

	static void AddToSpecificTable (int RoomId, int DeviceId, String DeviceType, String DeviceName, 
										clsDataTable dt)
	{
		// Writes to the given table only, not to clsGlobal.dtDevice, and starts the device in
		// state 3, the same as Add.
		clsDataTable.DataRow drNew = dt.NewRow();
		drNew.SetData("PrimaryKey", DeviceId);   			
		drNew.SetData("DeviceId", DeviceId);
		drNew.SetData("DeviceType", DeviceType);
		drNew.SetData("DeviceName", DeviceName);
		drNew.SetData("DeviceState", 3);
		drNew.SetData("RoomId", RoomId);
		dt.AddRows(drNew);		
	}
	
	
	static void Add (int RoomId, int DeviceId, String DeviceType, String DeviceName)
	{
		// Does nothing if the room is not in clsGlobal.dtRoom. The room's first device creates its
		// device table and stores it on the room row.
		clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(RoomId);
		if (drRoom != null)
		{
			if (drRoom.GetData("Device") == null)
			{
				clsDataTable dtDevice = clsGlobal.CreateSpecificDataSchema(998);
				clsDataTable.DataRow drNew = dtDevice.NewRow();
				drNew.SetData("PrimaryKey", DeviceId);   			
				drNew.SetData("DeviceId", DeviceId);
				drNew.SetData("DeviceType", DeviceType);
				drNew.SetData("DeviceName", DeviceName);
				drNew.SetData("DeviceState", 3);
				drNew.SetData("RoomId", RoomId);
	   			dtDevice.AddRows(drNew);
	   			
	   			// The global table gets drNew.Copy() rather than drNew, while the room table keeps
	   			// drNew itself.
	   			clsGlobal.dtDevice.AddRows(drNew.Copy());
				drRoom.SetData("Device", dtDevice);
			}
			else
			{
				clsDataTable dtDevice = (clsDataTable) drRoom.GetData("Device");
				clsDataTable.DataRow drNew = dtDevice.NewRow();
				drNew.SetData("PrimaryKey", DeviceId);   			
				drNew.SetData("DeviceId", DeviceId);
				drNew.SetData("DeviceType", DeviceType);
				drNew.SetData("DeviceName", DeviceName);
				drNew.SetData("DeviceState", 3);
				drNew.SetData("RoomId", RoomId);
	   			
				clsGlobal.dtDevice.AddRows(drNew.Copy());	   			
				dtDevice.AddRows(drNew);			
			}
		}								
	}
	
	static void Remove (int DeviceId)
	{
		clsDataTable.DataRow drDevice = clsGlobal.dtDevice.Find(DeviceId);
		if (drDevice != null)
		{
			// The device's room comes from its global row. The global row is removed even when the
			// room or its table is gone.
			clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(drDevice.GetData("RoomId"));
			if (drRoom != null && drRoom.GetData("Device") != null)
			{
				clsDataTable dtDevice = (clsDataTable) drRoom.GetData("Device");
				dtDevice.Remove(DeviceId);
			}
			clsGlobal.dtDevice.Remove(DeviceId);
		}		
	}
	
	static void Update (int DeviceId, String DeviceType, String DeviceName)
	{
		clsDataTable.DataRow drDevice = clsGlobal.dtDevice.Find(DeviceId);
		if (drDevice != null)
		{
			// Only rewrites the row when the device is in both the global table and its room's
			// table. RoomId is taken from the global row, so Update never moves a device, and
			// DeviceState is left as it is.
			clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(drDevice.GetData("RoomId"));
			if (drRoom != null && drRoom.GetData("Device") != null)
			{
				clsDataTable dtDevice = (clsDataTable) drRoom.GetData("Device");
				clsDataTable.DataRow drFind = dtDevice.Find(DeviceId);
				if (drFind != null)
				{
					drFind.SetData("PrimaryKey", DeviceId);
					drFind.SetData("DeviceId", DeviceId);
					drFind.SetData("DeviceType", DeviceType);
					drFind.SetData("DeviceName", DeviceName);
					drFind.SetData("RoomId", drDevice.GetData("RoomId"));
					
					// The row from the room table is what the global table is updated from.
					clsGlobal.dtDevice.UpdateRows(drFind);
				}
			}
		}
	}
	
	
	//////////////////////////////////////////////
	//  State 
	//////////////////////////////////////////////
	
	public static int GetStateColor(int DeviceId, clsDataTable dt)
	{
		// A device not found in dt reads as state 0, and state 3 also falls to the default, so
		// both show the "off" colour.
		int Result = 0;
		
		switch (GetState(DeviceId, dt)) {
		case 0:
			Result = clsGlobal.mapColor.get("device_state_off");
			break;
		case 1:
			Result = clsGlobal.mapColor.get("device_state_on");
			break;
		case 2:
			Result = clsGlobal.mapColor.get("device_state_ignore");
			break;
		default:
			Result = clsGlobal.mapColor.get("device_state_off");
			break;
		}
		
		return Result;
	}

	
	public static String GetStateDesc (int DeviceId, clsDataTable dt)
	{
		// depend on device type  		
		return GetStateDesc (GetState(DeviceId, dt), 
				GetType(DeviceId));
	}
	
	/**
	 * Takes a state value and a device id, while the overload above takes a device id and a table.
	 * The type is always looked up in clsGlobal.dtDevice.
	 */
	public static String GetStateDesc (int DeviceState, int DeviceId)
	{
		// depend on device type  		
		return GetStateDesc (DeviceState, 
				GetType(DeviceId));
	}
	
	
	
	public static String GetStateDesc (int DeviceState, String DeviceType)
	{
		String Result = "";
		switch (DeviceState) {
		case 0:
			// Type "C" gets Close/Open labels, and every other type gets Off/On. State 3 or any
			// other unlisted value yields "".
			if (DeviceType.equals("C")) 	
				Result = clsGlobal.Kamus("Close");
			else
				Result = clsGlobal.Kamus("Off");
			break;
		case 1:
			if (DeviceType.equals("C"))
				Result = clsGlobal.Kamus("Open");
			else
				Result = clsGlobal.Kamus("On");
			break;
		case 2:
			Result = clsGlobal.Kamus("Ignore");
			break;
		default:
			Result = "";
			break;
		}
		
		return Result;
	}
	
	public static int GetState (int DeviceId, clsDataTable dt)
	{
		int Result = 0;
		// Returns 0 when the id is missing, so an absent device looks the same as one that is off.
		clsDataTable.DataRow dr = dt.Find(DeviceId);
		if (dr != null)
			Result = (Integer) dr.GetData("DeviceState");
		
		return Result;
	}

	public static int GetNextState (int DeviceId, clsDataTable dt)
	{
		// 0		off		-> 1	on
		// 1		on		-> 0	off
		// 3		None	-> 0	off
				
		int CurrentState = GetState(DeviceId, dt);
		int NextState = 0; 
		
		// State 2 hits the default and also gives 0.
		switch (CurrentState) {
		case 0:
			NextState = 1;			
			break;
		case 1:
			NextState = 0;	
			break;
		case 3:
			NextState = 0;
			break;
		default:
			break;
		}
		
		return NextState;		
	}
	
	
	
	
	public static void SetState (int DeviceId, int DeviceState, clsDataTable dt)
	{
		clsDataTable.DataRow dr = dt.Find(DeviceId);
		if (dr != null)
			dr.SetData("DeviceState", DeviceState);
	}
	
	static void RotateWizardState (clsDataTable dt, int DeviceId) {
		int DeviceState = GetState (DeviceId, dt);		
		
		// Cycles 0 → 2 → 1 → 0. State 3 is left unchanged.
		switch (DeviceState) {
		case 0:
			SetState (DeviceId, 2, dt); 		
			break;
		case 1:
			SetState (DeviceId, 0, dt);
			break;
		case 2:
			SetState (DeviceId, 1, dt);
			break;
		default:
			break;
		}
		
	}
	
	static void RotateState (clsDataTable dt, int DeviceId) {
		int DeviceState = GetState (DeviceId, dt);		
		
		// Toggles 0 ↔ 1 and moves 3 to 0. State 2 is left unchanged.
		switch (DeviceState) {
		case 0:
			SetState (DeviceId, 1, dt); 		
			break;
		case 1:
			SetState (DeviceId, 0, dt);
			break;
		case 3:
			SetState (DeviceId, 0, dt);
			break;			
		default:
			break;
		}
		
	}
	
	public static void ResetState (clsDataTable dt)
	{
		ResetState (dt, 0);
	}

	/**
	 * Overwrites every row in dt with the same state. The one-argument overload uses 0.
	 */
	public static void ResetState (clsDataTable dt, int DeviceState)
	{
		for (int i = 0; i < dt.Count(); i ++)		
		{
			clsDataTable.DataRow dr = dt.GetDataRows(i);
			dr.SetData("DeviceState", DeviceState);
		}
	}
	
	//////////////////////////////////////////////
	//  Misc.
	//////////////////////////////////////////////

	public static String GetType (int DeviceId)
	{
		String Result = "";
		// These getters read clsGlobal.dtDevice, not a per-room table, and return "" for an
		// unknown id.
		clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
		if (dr != null)
			Result = dr.GetData("DeviceType").toString();
		
		return Result;
	}
	
	public static String GetTypeDesc(int DeviceId)
	{
		String Result = "";
		clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
		if (dr != null)
				Result = clsGlobal.mapDeviceTypeDescByDeviceType.get(dr.GetData("DeviceType").toString());
		
		return Result;
	}
	
	public static String GetTypeDesc (String DeviceType) 
	{		
		String Result = "";
		if (clsGlobal.mapDeviceTypeDescByDeviceType.containsKey(DeviceType))
				Result = clsGlobal.mapDeviceTypeDescByDeviceType.get(DeviceType); 
		
		return Result;
	}
	
	public static String GetName (int DeviceId)
	{
		String Result = "";
		clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
		if (dr != null)
			Result = dr.GetData("DeviceName").toString();
		
		return Result;
	}
	
	public static String GetRoomName (int DeviceId)
	{
		String Result = "";
		clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
		if (dr != null)
			Result = clsRoomManager.GetName((Integer) dr.GetData("RoomId"));
		
		return Result;
	}
	
	public static int GetIcon(clsDataTable dt, int DeviceId)
	{
		// Stays -1 when the device is not in dt or its state is not 0–3.
		int Result = -1;

		clsDataTable.DataRow dr = dt.Find(DeviceId);
		if (dr != null)		
		{
			int DeviceState = (Integer) dr.GetData("DeviceState");
			switch (DeviceState) {
			case 0:	// off		
				Result = GetIcon(dr.GetData("DeviceType").toString());
				break;
			case 1:	// on 	
				// The state picks a key suffix: type "L" in state 1 becomes key "LOn", 2 becomes
				// "LIg", and 3 becomes "LNe".
				Result = GetIcon(dr.GetData("DeviceType").toString() + "On");
				break;
			case 2:	// ignore					
				Result = GetIcon(dr.GetData("DeviceType").toString() + "Ig");
				break;
			case 3:	// None 				
				Result = GetIcon(dr.GetData("DeviceType").toString() + "Ne");
				break;
			default:
				break;
			}
			
		}
		
		return Result;
	}
	
	public static int GetIcon (String DeviceType)
	{
		// Falls back to R.drawable.ic_launcher when the type key has no icon entry. Otherwise the
		// icon name is resolved through clsGlobal.mapImage.
		int Result = R.drawable.ic_launcher; 
		
		if (clsGlobal.mapDeviceIconByDeviceType.containsKey(DeviceType))
			Result = clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get(DeviceType));

		return Result;		
	}
	
}
