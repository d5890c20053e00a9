/*
 * Shows one banner image, chosen by the "index" argument. A negative index loads a bundled
 * resource named by the "Image" argument. An index inside clsGlobal.listBanner loads a file and
 * can make the image open a web view. Loading waits for a global layout pass so the ImageView's
 * measured size is known, and the listener then removes itself so it runs once. onDestroyView
 * detaches the drawable and recycles the bitmap kept in bmp.
 */
package com.evnetec.cn.smarthomeclient;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class frg_banner1_v4 extends Fragment{
	
	ImageView img;
	Bitmap bmp;
	String UrlTarget = "";
	int Index;
	Bundle b;
	
	public frg_banner1_v4(){

	}

	/***************************************************************************************
	 * METHODE : OnDestroyView
	 * PARAMETER : -
	 * KETERANGAN : Clears all references to resources
	 * *************************************************************************************/
	@Override
	public void onDestroyView() {
		// The callback is cleared before the bitmap is recycled so the drawable no longer points
		// back at the view.
		if(img.getDrawable() != null)
			img.getDrawable().setCallback(null);
		if(bmp != null)
			bmp.recycle();
		bmp = null;
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_banner1_v4, container, false);
		
		// The arguments must hold "index"; when it is below zero they must also hold "Image".
		b = getArguments();
		Index = b.getInt("index");
		img = (ImageView)Parent.findViewById(R.id.banner_img_banner);
		img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override @SuppressLint("NewApi") //code execute at onCreate() without error on lower api version then 16
			public void onGlobalLayout() {
				int width = img.getWidth();
				int height = img.getHeight();
				if(Index < 0){
					bmp = clsGlobal.decodeSampledBitmapFromResource(clsGlobal.actMain.getResources(), 
							clsGlobal.mapImage.get(b.getString("Image")), width, height);
					img.setImageBitmap(bmp);
				}
				// An index past the end, such as 3 with three entries, matches neither branch and
				// leaves the image empty.
				if(Index >= 0 && Index < clsGlobal.listBanner.size()){
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// Only file banners are shrunk, by a fixed factor of 3 on each side. Resource
					// banners are sized to the view's width and height instead.
					opt.inSampleSize = 3;
					// Each entry is a file path, optionally followed by "'_'/" and a target URL.
					// An entry with only a path yields one part and gets no click action.
					String[] s = clsGlobal.listBanner.get(Index).split("'_'/");
					bmp = BitmapFactory.decodeFile(s[0], opt);
					img.setImageBitmap(bmp);
					if(s.length > 1 && !s[1].equals("")){
						// The URL is kept in a field so the click listener reads it when tapped.
						UrlTarget = s[1];
						img.setOnClickListener(new View.OnClickListener(){
							@Override public void onClick(View v) {
								clsMyFragment f = new frg_web_view();
								f.bunArgs.putString("Url", UrlTarget);
								clsGlobal.ChangeFragment(R.id.frame_1_main, f);
							}
						});
					}
				}
				// removeOnGlobalLayoutListener exists from API 16, and older versions only have
				// removeGlobalOnLayoutListener.
				if(Build.VERSION.SDK_INT >= 16)
					img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		return Parent;
	}
}
