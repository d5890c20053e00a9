/*
 * Runs one worker at a time: AcceptThread waits for an incoming RFCOMM link, ConnectThread dials a
 * chosen device, and ConnectedThread reads and writes once either succeeds. The synchronized
 * methods cancel the other threads before starting one. Each thread checks under the service lock
 * that it is still the current one before acting, so a cancelled thread exits quietly. A failure
 * or a lost link toasts and falls back to listening through start; callers begin with start or
 * connect and finish with stop.
 */
package com.example.android.BluetoothChat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial (SPP) link to a Bluetooth meter: listens for it, or connects to it, then reads what it
 * sends. Everything is reported to the screen's handler:
 * 1 state change (arg1 = state), 2 read (arg1 = count, obj = bytes), 3 written (obj = bytes),
 * 4 device name (Bundle "device_name"), 5 toast (Bundle "toast").
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";
	private static final String NAME = "BluetoothChat";
	/**
	 * The standard Serial Port Profile UUID, used both to listen and to dial.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0; // doing nothing
	public static final int STATE_LISTEN = 1; // listening for incoming connections
	public static final int STATE_CONNECTING = 2; // connecting out
	public static final int STATE_CONNECTED = 3; // connected to a device

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Changed only through setState, which also tells the handler.
	 */
	private int mState;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	/**
	 * The blood-pressure screen passes true; both meters are SPP devices reached the same way,
	 * so the flag changes nothing.
	 */
	public BluetoothChatService(Context context, Handler handler, boolean flag) {
		this(context, handler);
	}

	private synchronized void setState(int state) {
		mState = state;
		// Every change reaches the handler as MESSAGE_STATE_CHANGE, with the new state in arg1 and
		// -1 in arg2.
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Listens for a meter that connects to the phone */
	public synchronized void start() {
		// start is also the reset after a failure or a lost link: any dial or link is closed, and
		// a listener is created only if none exists, so repeated calls keep one AcceptThread.
		cancelConnect();
		cancelConnected();
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** Connects to the meter, dropping an attempt or a link already in progress */
	public synchronized void connect(BluetoothDevice device) {
		// A pending dial is replaced; in STATE_LISTEN the AcceptThread keeps running, so an
		// incoming link can still arrive.
		if (mState == STATE_CONNECTING)
			cancelConnect();
		cancelConnected();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Runs with the service lock held. When called from ConnectThread this cancelConnect does
		// nothing, because that thread has already cleared mConnectThread; when called from
		// AcceptThread it closes any pending dial.
		cancelConnect();
		cancelConnected();
		if (mAcceptThread != null) {
			// Closing the server socket ends the listener; its loop stops because the state
			// becomes CONNECTED or accept fails.
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The device name is queued before the CONNECTED state message, so the handler knows the
		// device by the time the state changes.
		Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelConnect();
		cancelConnected();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		// Nothing listens again until start or connect is called.
		setState(STATE_NONE);
	}

	/** Sends to the meter; does nothing unless connected */
	public void write(byte[] out) {
		ConnectedThread r;
		// The thread is copied under the lock and written to outside it, so a slow write does not
		// block state changes.
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelConnect() {
		// Callers already hold the service lock; these helpers are not synchronized themselves.
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}

	private void cancelConnected() {
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private void toast(String text) {
		Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private void connectionFailed() {
		toast("Unable to connect device");
		// Runs on the failed thread after it has removed itself; start puts the service back to
		// listening.
		start();
	}

	private void connectionLost() {
		toast("Device connection was lost");
		start();
	}

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		AcceptThread() {
			BluetoothServerSocket tmp = null;
			try {
				tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
			} catch (IOException e) {
				Log.e(TAG, "listen() failed", e);
			}
			// If the server socket could not be created, mmServerSocket is null and run exits at
			// once.
			mmServerSocket = tmp;
		}

		public void run() {
			setName("AcceptThread");
			// The loop ends once a link is made or the server socket is closed.
			while (mmServerSocket != null && mState != STATE_CONNECTED) {
				BluetoothSocket socket;
				try {
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					break; // closed by cancel()
				}
				if (socket == null)
					continue;
				synchronized (BluetoothChatService.this) {
					// An accepted socket is taken only while listening or dialling; once
					// connected, a further link is closed.
					if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
						connected(socket, socket.getRemoteDevice());
					} else {
						try {
							socket.close();
						} catch (IOException e) {
							Log.e(TAG, "Could not close unwanted socket", e);
						}
					}
				}
			}
		}

		void cancel() {
			try {
				if (mmServerSocket != null)
					mmServerSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of server failed", e);
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException e) {
				Log.e(TAG, "create() failed", e);
			}
			mmSocket = tmp;
		}

		public void run() {
			setName("ConnectThread");
			// Discovery slows a connection down
			mAdapter.cancelDiscovery();
			try {
				// connect blocks until the link is up or fails; a cancel from another thread
				// closes the socket and ends it with an exception.
				mmSocket.connect();
			} catch (Exception e) {
				cancel();
				// If this thread is no longer mConnectThread, it was replaced or cancelled and
				// leaves without reporting a failure.
				synchronized (BluetoothChatService.this) {
					if (mConnectThread != this)
						return; // cancelled on purpose
					mConnectThread = null;
				}
				connectionFailed();
				return;
			}
			synchronized (BluetoothChatService.this) {
				// A dial that succeeds after being replaced closes its socket instead of taking
				// over.
				if (mConnectThread != this) {
					cancel();
					return;
				}
				// Clearing mConnectThread first means the cancelConnect inside connected does not
				// close this socket.
				mConnectThread = null;
				connected(mmSocket, mmDevice);
			}
		}

		void cancel() {
			try {
				if (mmSocket != null)
					mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		public void run() {
			setName("ConnectedThread");
			while (true) {
				// A new buffer for every read: the handler reads it later, on the UI thread.
				byte[] buffer = new byte[1024];
				int bytes;
				try {
					// read blocks until bytes arrive; end of stream (-1) and an IOException are
					// treated alike, as a lost link.
					bytes = mmInStream.read(buffer);
				} catch (IOException e) {
					bytes = -1;
				}
				if (bytes < 0) {
					synchronized (BluetoothChatService.this) {
						if (mConnectedThread != this)
							return; // stopped on purpose
						mConnectedThread = null;
					}
					// Only an unexpected end reports a loss and goes back to listening; a stop or
					// a new link has already replaced mConnectedThread.
					connectionLost();
					return;
				}
				// Zero-byte reads are skipped; arg1 tells the handler how much of the 1024-byte
				// buffer is filled, for example 7 for a 7-byte reading.
				if (bytes > 0)
					mHandler.obtainMessage(MESSAGE_READ, bytes, -1, buffer).sendToTarget();
			}
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				// The handler gets the same array as MESSAGE_WRITE; a failed write is only logged,
				// with no message sent.
				mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		void cancel() {
			try {
				// Closing the socket makes the blocking read in run fail, which ends the thread.
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connected socket failed", e);
			}
		}
	}
}
