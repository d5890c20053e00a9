/*
 * Forwards each ICallback event to the matching DataListener method of BleTool's current listener,
 * and drops events while no listener is set. The listener field is read on every call, so a
 * listener replaced by init or onStart takes effect at once.
 */
package com.ralreria.btdg.tools;

import com.ralreria.btdg.calss.IBean;
import com.ralreria.btdg.calss.Msg;
import com.example.interfaces.ICallback;

final class BleToolCallback implements ICallback {

	private BleTool tool;

	BleToolCallback(BleTool tool) {
		this.tool = tool;
	}

	@Override
	public final void onReceive(IBean data) {
		if (tool.listener != null) {
			tool.listener.returnData(data);
		}
	}

	@Override
	public final void onMessage(Msg msg) {
		if (tool.listener != null) {
			tool.listener.returnMsgForListener(msg);
		}
	}

	@Override
	public final void onError(com.ralreria.btdg.calss.Error error) {
		if (tool.listener != null) {
			tool.listener.returnError(error);
		}
	}
}
