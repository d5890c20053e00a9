/*
 * Shows the first-run screen with a back/next navigator whose next label is the translated
 * "Language" text and whose back label is empty. The navigator's back button and the action-bar
 * back both return to the welcome screen through the same ChangeFragment call.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class frg_02_01_first_time_app extends clsMyFragment
{
	frg_navigator_back_next frgBackNext;
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_02_01_first_time_app, container, false);
				
		frgBackNext = new frg_navigator_back_next();
		frgBackNext.InitButton(null, onClick);
		// The navigator reads its labels from bunArgs, so they must be set before it is shown.
		frgBackNext.bunArgs.putString("BackText", "");
		frgBackNext.bunArgs.putString("NextText", clsGlobal.Kamus("Language"));
		
		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);
		
		return Parent;
	}

	@Override
	public void OnViewClick(View v)
	{
    	switch(v.getId())
    	{
	    	case R.id.navigator_back_next_imgb_back:
	    		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_01_welcome(), 2);
	    		break;
    	}
	}

	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}

	void GoBack()
	{
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_01_welcome(), 2);
	}
}
