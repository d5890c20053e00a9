/*
 * Runnable that performs the service connect on its own thread; stopRequest interrupts that
 * thread, as BleTool.init does before starting a new one.
 */
package com.ralreria.btdg.tools;

import android.content.Context;

/**
 * 
 * @类功能说明：多线程开启
 */
public class DoSomething implements Runnable {

	public DoSomething(Context context) {
	}

	private Thread worker;
	private volatile boolean stopped;

	@Override
	public void run() {
		// Records the running thread for stopRequest; if stopRequest comes before run starts,
		// worker is still null and only the flag is set.
		worker = Thread.currentThread();
		stopped = false;

		BleTool.getInstance().getService().connect();
	}

	public void stopRequest() {
		stopped = true;
		if (worker != null) {
			worker.interrupt();
		}
	}
}
