/*
 * Vector of Object[] rows that also carries a loop-key index, which reads -1 until setLoopKeyIndex
 * is called.
 */
package com.evnetec.cn.smarthomeclient;

import java.util.Vector;

@SuppressWarnings("serial")
public class clsMyVector extends Vector<Object[]> {
	private int LoopKeyIndex = -1;

	int getLoopKeyIndex() {
		return LoopKeyIndex;
	}

	void setLoopKeyIndex(int loopKeyIndex) {
		LoopKeyIndex = loopKeyIndex;
	}

}
