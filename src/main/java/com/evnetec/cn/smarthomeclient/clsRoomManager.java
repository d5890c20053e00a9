/*
 * Static helpers over the shared room table clsGlobal.dtRoom, keyed by room id. They add or update
 * rows, set permissions, and map a room's type to a drawable id and a type description through
 * clsGlobal's lookup maps. A lookup by a missing id returns "" or -1 instead of throwing.
 */
package com.evnetec.cn.smarthomeclient;

public class clsRoomManager {

	/**
	 * 添加房间
	 * @param RoomId
	 * @param RoomType
	 * @param RoomName
	 */
	static void Add(int RoomId, String RoomType, String RoomName) {
		clsDataTable.DataRow drNew = clsGlobal.dtRoom.NewRow();
		// Find(RoomId) in the other methods is passed the same id that is written to PrimaryKey
		// here.
		drNew.SetData("PrimaryKey", RoomId);
		drNew.SetData("RoomId", RoomId);
		drNew.SetData("RoomType", RoomType);
		drNew.SetData("RoomName", RoomName);
		clsGlobal.dtRoom.AddRows(drNew);
	}
	
	/**
	 * 更新房间信息
	 * @param RoomId
	 * @param RoomType
	 * @param RoomName
	 */
	static void Update(int RoomId, String RoomType, String RoomName) {
		clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(RoomId);
		// An unknown id is ignored silently; Update never adds a row.
		if (drRoom != null)
		{
			drRoom.SetData("PrimaryKey", RoomId);
			drRoom.SetData("RoomId", RoomId);
			drRoom.SetData("RoomType", RoomType);
			drRoom.SetData("RoomName", RoomName);
		}
	}
	
	/**
	 * 按房间类型获取图标
	 * @param RoomType
	 * @return
	 */
	public static int GetIcon(String RoomType) {
		int IconId = R.drawable.ic_launcher;
		// A type with no entry in mapRoomIconByRoomType falls back to the launcher icon.
		if (clsGlobal.mapRoomIconByRoomType.containsKey(RoomType) == true) {
			IconId = clsGlobal.mapImage.get(
					clsGlobal.mapRoomIconByRoomType.get(RoomType)).intValue();
		}
		return IconId;
	}
	
	/**
	 * 按房间ID获取房间类型描述
	 * @param RoomId
	 * @return
	 */
	public static String GetTypeDesc(int RoomId) {
		String RoomTypeDesc = "";
		clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RoomId);
		if (dr != null)
		{
			// If the type has no description entry, the map returns null, so the result is null
			// rather than "".
			RoomTypeDesc = clsGlobal.mapRoomTypeDescByRoomType.get(dr.GetData("RoomType").toString());
		}
		
		return RoomTypeDesc;
	}
	
	/**
	 * 按房间ID获取房间名
	 * @param RoomId
	 * @return
	 */
	public static String GetName(int RoomId) {
		String RoomName = "";
		clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RoomId);
		if (dr != null)
		{
			RoomName = dr.GetData("RoomName").toString();
		}
		
		return RoomName;
	}

	/**
	 * 按房间ID获取房间图标
	 * @param RoomId
	 * @return
	 */
	public static int GetIcon(int RoomId) {
		// -1 means an unknown room; unlike GetIcon(String) there is no launcher fallback.
		int RoomIcon = -1;
		clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RoomId);
		if (dr != null)
		{
			RoomIcon = clsGlobal.mapImage.get(clsGlobal.mapRoomIconByRoomType.get(dr.GetData("RoomType").toString())).intValue();
		}
		
		return RoomIcon;
	}
	
	/**
	 * 按房间ID获取点击房间效果图标
	 * @param RoomId
	 * @return
	 */
	public static int GetIconElipse(int RoomId) {
		int RoomIconElipse = -1;
		clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RoomId);
		if (dr != null)
		{
			// The pressed-state icon key is the room type with "e" appended, e.g. type "X" looks
			// up "Xe" in mapRoomIconByRoomType.
			RoomIconElipse = clsGlobal.mapImage.get(clsGlobal.mapRoomIconByRoomType.get(dr.GetData("RoomType").toString() + "e")).intValue();
		}
		
		return RoomIconElipse;
	}
	
	/**
	 * 重置所有房间的权限
	 * @param Permission
	 */
	public static void ResetRoomPermission(String Permission) {
		// Overwrites RoomPermission on every row in the table.
		for (int i = 0; i < clsGlobal.dtRoom.Count(); i++) {
			clsDataTable.DataRow drTemp = clsGlobal.dtRoom.GetDataRows(i);
			drTemp.SetData("RoomPermission", Permission);
		}
	}
	
	/**
	 * 按主键更新某房间的权限
	 * @param RoomId
	 * @param Permission
	 */
	public static void SetRoomPermission(int RoomId, String Permission) {
		clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RoomId);
		if (dr != null)
		{
			dr.SetData("RoomPermission", Permission);
		}
	}
}
