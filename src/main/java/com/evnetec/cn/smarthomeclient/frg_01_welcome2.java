/*
 * Shows the welcome slider: each time the view is created it builds a new slider with three slides
 * and places it in frame_1_1_welcome. When the view is destroyed it empties the slider, removes
 * any banner fragment and pops the back stack.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class frg_01_welcome2 extends clsMyFragment
{
	frg_slider_v4 frgSlider;
	@Override
	public void onDestroyView()
	{
		frgSlider.clearItem();

		FragmentManager fm = clsGlobal.actMain.getSupportFragmentManager();
		Fragment frg = fm.findFragmentById(R.id.frame_1_1_banner);
		if (frg != null) {
			fm.beginTransaction().remove(frg).commit();
		}
		
		// popBackStack() only queues a pop, so the entry count does not drop during the loop and
		// one pop is queued for each entry counted at the start.
		for (int i = 0; i < clsGlobal.actMain.getSupportFragmentManager().getBackStackEntryCount(); i++) 
		{
			clsGlobal.actMain.getSupportFragmentManager().popBackStack();
        }
		
		frgSlider = null;
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_01_welcome2, container, false);
		
		// A new slider is built on every view creation; onDestroyView clears its items and drops
		// the reference.
		frgSlider = new frg_slider_v4();
		frgSlider.addItem(new frg_slide1_v4());
		frgSlider.addItem(new frg_slide2_v4());
		frgSlider.addItem(new frg_slide3_v4());
		clsGlobal.actMain.getSupportFragmentManager().beginTransaction().replace(R.id.frame_1_1_welcome, frgSlider).commit();
		
		return Parent;
	}
	
	@Override
    public void OnActionBarBack()
    {
    	GoBack();
    }

    void GoBack()
    {
    	;
    }
}
