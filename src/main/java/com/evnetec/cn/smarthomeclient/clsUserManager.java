/*
 * Static helpers over the shared user table clsGlobal.dtUser, keyed by user id string: add,
 * remove, update name and password, and look up the name. Add and the three-argument Update both
 * write Room# as 0, while the two-argument Update changes only the password. A missing id is
 * ignored or yields "".
 */
package com.evnetec.cn.smarthomeclient;

public class clsUserManager {

	/**
	 * 添加用户
	 * @param UserId
	 * @param UserName
	 * @param Password
	 */
	static void Add(String UserId, String UserName, String Password) {
		clsDataTable.DataRow drNew = clsGlobal.dtUser.NewRow();
		drNew.SetData("PrimaryKey", UserId);
		drNew.SetData("UserId", UserId);
		drNew.SetData("UserName", UserName);
		drNew.SetData("Password", Password);
		drNew.SetData("Room#", 0);
		clsGlobal.dtUser.AddRows(drNew);
	}
	
	/**
	 * 删除用户
	 * @param UserId
	 */
	static void Remove(String UserId) {
		// Remove is passed the same user id that Add stores as PrimaryKey.
		clsGlobal.dtUser.Remove(UserId);
	}
	
	/**
	 * 更新用户信息
	 * @param UserId
	 * @param UserName
	 * @param Password
	 */
	static void Update(String UserId, String UserName, String Password) {
		clsDataTable.DataRow dr = clsGlobal.dtUser.Find(UserId);
		if (dr != null)
		{
			dr.SetData("UserName", UserName);
			dr.SetData("Password", Password);
			// Room# is reset to 0 on every full update, matching the value Add writes.
			dr.SetData("Room#", 0);
		}
	}
	
	/**
	 * 更新用户密码
	 * @param UserId
	 * @param Password
	 */
	static void Update(String UserId, String Password) {
		clsDataTable.DataRow dr = clsGlobal.dtUser.Find(UserId);
		if (dr != null)
		{
			dr.SetData("Password", Password);
		}
	}
	
	/**
	 * 按用户登录ID获取用户名
	 * @param UserId
	 * @return
	 */
	public static String GetName(String UserId) {
		String UserName = "";
		clsDataTable.DataRow dr = clsGlobal.dtUser.Find(UserId);
		if (dr != null)
		{
			UserName = dr.GetData("UserName").toString();
		}
		
		return UserName;
	}
	
}
