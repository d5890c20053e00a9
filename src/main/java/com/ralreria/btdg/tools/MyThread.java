/*
 * Runnable that closes BleTool's shared socket on whatever thread runs it, printing any close
 * error instead of throwing it.
 */
package com.ralreria.btdg.tools;

import java.io.IOException;

/**
 * 实现自己的线程
 */
public class MyThread implements Runnable {
	@Override
	public void run() {
		try {
			if (BleTool.mySocket != null) {
				BleTool.mySocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
