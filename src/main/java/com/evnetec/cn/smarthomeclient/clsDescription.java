/*
 * Maps short error codes to display text: Init fills one lookup table per error kind, and Get
 * picks the table by DType and passes the stored key through clsGlobal.Kamus. Init must run before
 * Get, or every lookup returns an empty string.
 */
package com.evnetec.cn.smarthomeclient;

import java.util.HashMap;
import java.util.Map;

public class clsDescription {
	public enum DType {
		Error_ChangePassword, Error_AddUserId, Error_Login 
	}
	
	/**
	 * Keyed by String codes, as filled in Init.
	 */
	final static Map<Object, String> map_Error_ChangePassword = new HashMap<Object, String>();	
	final static Map<Object, String> map_Error_AddUserId = new HashMap<Object, String>();	
	/**
	 * Keyed by Integer codes, so Get("0", DType.Error_Login) finds nothing and returns "", while
	 * Get(0, DType.Error_Login) matches.
	 */
	final static Map<Object, String> map_Error_Login = new HashMap<Object, String>();	
	
	/**
	 * Clears each table before refilling it, so calling this again rebuilds the same entries
	 * without duplicates.
	 */
	public static void Init()
	{
		// error change password
		map_Error_ChangePassword.clear();
		map_Error_ChangePassword.put("A", "Err00001");
		map_Error_ChangePassword.put("D", "Err00002");
		map_Error_ChangePassword.put("E", "Err00003");
		map_Error_ChangePassword.put("F", "Err00004");
		map_Error_ChangePassword.put("G", "Err00005");
		map_Error_ChangePassword.put("H", "Err00006");
		map_Error_ChangePassword.put("I", "Err00007");
		map_Error_ChangePassword.put("J", "Err00008");
		map_Error_ChangePassword.put("K", "Err00009");
		map_Error_ChangePassword.put("Z", "Err00010");
		
		// error add user id
		map_Error_AddUserId.clear();
		map_Error_AddUserId.put("A", "Err00021");
		map_Error_AddUserId.put("B", "Err00022");
		map_Error_AddUserId.put("C", "Err00023");
		map_Error_AddUserId.put("D", "Err00024");
		map_Error_AddUserId.put("E", "Err00025");
		map_Error_AddUserId.put("F", "Err00026");
		map_Error_AddUserId.put("G", "Err00027");
		map_Error_AddUserId.put("Z", "Err00028");
		
		// error login 
		map_Error_Login.clear();
		map_Error_Login.put(0, "Err00041");
		map_Error_Login.put(1, "Err00042");
		map_Error_Login.put(2, "Err00043");
		map_Error_Login.put(3, "Err00044");
		
	}

	/**
	 * An unmatched code, or a type without a case, gives "" rather than null.
	 */
	public static String Get(Object Code, DType dType)
	{
		String Result = "";		
		switch (dType) {
		case Error_ChangePassword:
			Result = Error_ChangePassword (Code); 
			break;
		case Error_AddUserId:
			Result = Error_AddUserId (Code);
			break;
		case Error_Login:
			Result = Error_Login (Code);
			break;
		default:
			Result = "";
			break;
		}
		
		return Result;
	}
	
	private static String Error_Login(Object Code)
	{
		String Result = "";
					
		// The containsKey check keeps unknown codes from reaching Kamus.
		if (map_Error_Login.containsKey(Code))				
			Result = clsGlobal.Kamus(map_Error_Login.get(Code));
		
		return Result;
	}
	
	private static String Error_ChangePassword(Object Code)
	{
		String Result = "";
					
		if (map_Error_ChangePassword.containsKey(Code))				
			Result = clsGlobal.Kamus(map_Error_ChangePassword.get(Code));
		
		return Result;
	}	
	
	private static String Error_AddUserId(Object Code)
	{
		String Result = "";
					
		if (map_Error_AddUserId.containsKey(Code))				
			Result = clsGlobal.Kamus(map_Error_AddUserId.get(Code));
		
		return Result;
	}
}
