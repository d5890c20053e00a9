/*
 * Connects to a paired blood-pressure meter over RFCOMM and turns its byte stream into bean
 * objects. connect blocks its thread: it opens the socket, publishes it through BleTool, then
 * feeds each chunk read, plus any leftover bytes, to parse. parse cuts complete frames, builds a
 * Head and one bean per frame, and posts the bean through send. write shares the same socket's
 * output stream. The end of reading and a failed write both lead to close, which clears the shared
 * BleTool state.
 */
package com.ralreria.btdg.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.ralreria.btdg.calss.Data;
import com.ralreria.btdg.calss.Head;
import com.ralreria.btdg.calss.Msg;
import com.ralreria.btdg.calss.Pressure;
import com.ralreria.btdg.tools.BleTool;
import com.ralreria.btdg.tools.CodeFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 
 * @类功能说明：与血压计的 SPP 连接。connect() 在调用线程上连接并循环读取，把每一帧
 *          （FD FD 类型 数据 0D 0A）解析成对象，经 handler 发出：0 数据（压力、结果），1 消息，2 错误。
 */
public class BluetoothService {

	/**
	 * The well-known Serial Port Profile UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private Handler handler;
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private OutputStream out;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	/**
	 * 连接已配对的设备，然后读取直到连接断开。失败时发出消息码 1（请配对蓝牙设备）。
	 */
	public void connect() {
		if (device == null) {
			send(1, new Msg(1, null));
			return;
		}
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		InputStream in;
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			close();
			send(1, new Msg(1, null));
			return;
		}
		// These are set only after a successful connect, and close clears them again.
		BleTool.mySocket = socket;
		BleTool.isConnected = true;

		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int n;
			// A read of -1 at the end of the stream ends the loop, and with it the connection.
			while ((n = in.read(buffer)) > 0) {
				pending.write(buffer, 0, n);
				byte[] rest = parse(pending.toByteArray());
				// Keeps only the unparsed tail, so a frame split across two reads is joined on the
				// next read.
				pending.reset();
				pending.write(rest, 0, rest.length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		close();
	}

	/**
	 * 解析完整的帧，返回未完成的剩余字节。帧长：251 为 7，252 为 8，其余为 6。
	 */
	byte[] parse(byte[] b) {
		int i = 0;
		while (b.length - i >= 3) {
			if ((b[i] & 0xFF) != 0xFD || (b[i + 1] & 0xFF) != 0xFD) {
				i++;
				continue;
			}
			int type = b[i + 2] & 0xFF;
			// The length counts the FD FD head and the 0D 0A tail, so a 251 frame FD FD FB hi lo
			// 0D 0A is seven bytes.
			int len = type == 251 ? 7 : type == 252 ? 8 : 6;
			// An incomplete frame stops parsing. Its bytes are returned and tried again once more
			// bytes arrive.
			if (b.length - i < len)
				break;
			if (b[i + len - 2] != 0x0D || b[i + len - 1] != 0x0A) {
				i++; // 帧尾不对，重新同步
				continue;
			}
			// Six values cover every field any bean reads; for an eight-byte 252 frame, exactly
			// its 0D 0A tail is left out.
			int[] f = CodeFormat.bytesToHexStringTwo(Arrays.copyOfRange(b, i, i + len), 6);
			Head head = new Head();
			head.analysis(f);
			switch (type) {
			case 251:
				Pressure pressure = new Pressure();
				pressure.analysis(f);
				pressure.setHead(head);
				send(0, pressure);
				break;
			case 252:
				Data data = new Data();
				data.analysis(f);
				data.setHead(head);
				send(0, data);
				break;
			case 253:
				com.ralreria.btdg.calss.Error error = new com.ralreria.btdg.calss.Error();
				error.analysis(f);
				error.setHead(head);
				send(2, error);
				break;
			case 6:
				Msg msg = new Msg();
				msg.analysis(f);
				msg.setHead(head);
				send(1, msg);
				break;
			}
			// A well-formed frame of any other type is skipped whole, and nothing is sent for it.
			i += len;
		}
		return Arrays.copyOfRange(b, i, b.length);
	}

	public void write(byte[] buffer) {
		// Before connect or after close there is no stream, so the bytes are dropped.
		if (out == null)
			return;
		try {
			out.write(buffer);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}
	}

	private void close() {
		BleTool.isConnected = false;
		BleTool.mySocket = null;
		out = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	private void send(int what, Parcelable bean) {
		// When no handler is set, beans are dropped silently.
		if (handler == null)
			return;
		Message msg = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putParcelable("bean", bean);
		msg.setData(bundle);
		msg.sendToTarget();
	}
}
