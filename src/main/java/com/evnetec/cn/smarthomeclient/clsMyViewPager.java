/*
 * ViewPager whose touch interception is switched by SetIntercept. While the flag is false, the
 * default, it never intercepts, so child views receive every touch.
 */
package com.evnetec.cn.smarthomeclient;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class clsMyViewPager extends ViewPager {
	boolean isIntercepting = false;
	
	public clsMyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void SetIntercept(boolean Intercept)
	{
		isIntercepting = Intercept;
	}
		
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// Returning the flag bypasses the superclass swipe detection entirely.
		return isIntercepting;
	}
}
