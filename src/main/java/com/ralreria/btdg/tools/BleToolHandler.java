/*
 * Dispatches each message by its what code: 0 to data, 1 to message, 2 to error; any other code is
 * ignored. Every message must carry its payload as a Parcelable under the key "bean".
 */
package com.ralreria.btdg.tools;

import android.os.Handler;
import android.os.Message;

import com.ralreria.btdg.calss.IBean;
import com.ralreria.btdg.calss.Msg;

final class BleToolHandler extends Handler {
	private BleTool tool;

	BleToolHandler(BleTool tool) {
		this.tool = tool;
	}

	@Override
	public final void handleMessage(Message msg) {
		final IBean bean = (IBean) msg.getData().getParcelable("bean");
		if (tool.callback == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			tool.getCall().onReceive(bean);
			break;
		case 1:
			tool.getCall().onMessage((Msg) bean);
			break;
		case 2:
			tool.getCall().onError((com.ralreria.btdg.calss.Error) bean);
			break;
		}
	}
}
