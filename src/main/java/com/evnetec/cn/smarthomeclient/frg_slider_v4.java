/*
 * Shows child fragments in a ViewPager with a circle indicator and can slide through them on its
 * own. The fragment itself is the Runnable posted to Handler h. onStart posts it after
 * Timer_Milis, and each run reposts itself and moves to the next page, wrapping to the first.
 * onStop and finger moves cancel it, and lifting the finger posts it again. Fragments added before
 * the view exists wait in listf and appear once onCreateView builds the adapter.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class frg_slider_v4 extends Fragment implements Runnable
{
	
	View parent=null;
	ViewPager pager;	
	adpFragmentPagerx adapter;	
	List<Fragment> listf=new ArrayList<Fragment>();
	List<RadioButton> listrad=new ArrayList<RadioButton>();
	Context ctx;
	Handler h=new Handler();
	frg_slider_v4 self;
	/**
	 * Zero means no auto slide; it is read whenever the runnable is posted, so SetTimer must be
	 * called before onStart to take effect at start.
	 */
	int Timer_Milis=0;
	CirclePageIndicator Indicator=null;
	View view_remove=null;
	
	public void onStart()
    {
		super.onStart();
		if(Timer_Milis>0) h.postDelayed(this,Timer_Milis);
		
    }
	
	public void SetTimer(int TimerInMillis)
	{
		Timer_Milis=TimerInMillis;
	}
	
    public void onStop()
    {
	    super.onStop();
	    // Removing the callback stops pending page changes while the fragment is not visible.
	    h.removeCallbacks(this);
    }
    
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        ctx=activity.getApplicationContext();
    }
    
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		h=new Handler();
		// self lets the anonymous touch listener post and remove this fragment as the Runnable.
		self=this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		parent=inflater.inflate(R.layout.frsliderrelative,null);
		pager = (ViewPager) parent.findViewById(R.id.viewpager);
		// The adapter shares listf itself, so its count always follows that list.
		adapter=new adpFragmentPagerx(getChildFragmentManager(),listf,pager);
		pager.setAdapter(adapter);
		Indicator=((CirclePageIndicator) parent.findViewById(R.id.indicator));
		Indicator.setViewPager(pager);
		Indicator.setRadius(6.0f);
		
		// Pause the auto slide while the user drags, resume on release
		pager.setOnTouchListener(new View.OnTouchListener()
        {
			public boolean onTouch(View v, MotionEvent event)
			{
				// self is null until onCreate runs, so touches before that leave the timer alone.
				if(self!=null)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_MOVE:
							h.removeCallbacks(self);	
							break;
						case MotionEvent.ACTION_UP:
							h.removeCallbacks(self);
							if(Timer_Milis>0) h.postDelayed(self,Timer_Milis);
							break;
					}
				}
			    // Returning false lets the pager still handle the swipe.
			    return false;  
			}
        });
		
		return parent;
	}
	
    /**
     * With a view, it appends, rebuilds the adapter, rebinds the indicator and returns to the page
     * that was showing. For example, on page 2 of 3, adding a fourth keeps page 2. Without a view
     * it only appends.
     */
    public void addItem(Fragment f) 
	{
    	if(pager!=null)
    	{
    		int pos=pager.getCurrentItem();
    		listf.add(f);
	        adapter=new adpFragmentPagerx(getChildFragmentManager(),listf,pager);
	        pager.setAdapter(adapter);
	        Indicator.setViewPager(pager);
	        Indicator.notifyDataSetChanged();
	        if(pos>=0)
	        {
	        	try{ pager.setCurrentItem(pos);}catch(Exception ex){ex.printStackTrace();}
	        }
    	}else{listf.add(f);}
    }
    
    /**
     * Does nothing before the view exists, so fragments added then stay in listf.
     */
    public void clearItem() 
    {
    	if(pager!=null)
    	{
    		listrad.clear();
    		listf.clear();
    		pager.setAdapter(null);
    	}
    }    
	
	private class adpFragmentPagerx extends FragmentStatePagerAdapter
	{
        List<Fragment> fragments;
        FragmentManager fm;
        ViewPager pager;
        public adpFragmentPagerx(FragmentManager fm, List<Fragment> fragments,ViewPager pager) 
        {
            super(fm);
            this.fm=fm;
            this.fragments=fragments;
            this.pager=pager;
        }
        @Override
        public Fragment getItem(int position) 
        {
            return fragments.get(position);
        }
        @Override
        public int getCount() 
        {
           return fragments.size();
        }
	}

	
	// Advances to the next page, wrapping to the first, and reschedules itself
	@Override
	public void run() 
	{
		// The next run is scheduled before paging, so the loop goes on even if setCurrentItem
		// throws. For example, with 3 pages at index 2, pos wraps to 0.
		if(Timer_Milis>0) h.postDelayed(this,Timer_Milis);
		if(pager!=null && adapter.getCount()>0)
		{
			try
			{
				int pos=pager.getCurrentItem();
				if(pos==adapter.getCount()-1) pos=0; 
				else pos++;
				pager.setCurrentItem(pos, true);
			}catch(Exception ex){}
		}
	}
	private class ZoomOutPageTransformer implements ViewPager.PageTransformer 
	{
	   private static final float MIN_SCALE = 0.85f;
	   private static final float MIN_ALPHA = 0.5f;
	
	    public void transformPage(View view, float position) 
	    {
	        int pageWidth = view.getWidth();
	        int pageHeight = view.getHeight();
	
	        if (position < -1) 
	        {
	            view.setAlpha(0);
	
	        } else if (position <= 1) 
	        {
	            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
	            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
	            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
	            if (position < 0) 
	            {
	                view.setTranslationX(horzMargin - vertMargin / 2);
	            } else 
	            {
	                view.setTranslationX(-horzMargin + vertMargin / 2);
	            }
	
	            view.setScaleX(scaleFactor);
	            view.setScaleY(scaleFactor);
	
	            view.setAlpha(MIN_ALPHA +
	                    (scaleFactor - MIN_SCALE) /
	                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	
	        } else {
	            view.setAlpha(0);
	        }
	    }
    }
}
