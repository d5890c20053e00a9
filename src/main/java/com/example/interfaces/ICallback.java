/*
 * Internal callback for data beans, status messages and errors coming from the Bluetooth handler.
 */
package com.example.interfaces;

import com.ralreria.btdg.calss.IBean;
import com.ralreria.btdg.calss.Msg;

public interface ICallback {
	public void onReceive(IBean data);
	public void onMessage(Msg msg);
	public void onError(com.ralreria.btdg.calss.Error error);
}
