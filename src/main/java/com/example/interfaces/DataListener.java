/*
 * Callback interface through which the Bluetooth layer hands a client parsed data beans, errors
 * and status messages.
 */
package com.example.interfaces;

import com.ralreria.btdg.calss.IBean;
import com.ralreria.btdg.calss.Msg;

/**
 * 
 * @类功能说明：数据接口
 */
public interface DataListener {
	public void returnData(IBean bean);

	public void returnError(com.ralreria.btdg.calss.Error error);

	public void returnMsgForListener(Msg msg);
}
