/*
 * Builds a back-and-title action bar and loads the Url argument into a WebView with JavaScript on.
 * The bar's title follows the page's title as it arrives. GoBack picks its target from the
 * frg_help flag.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page at the "Url" argument (the manual, a banner's target, the server upgrade notes).
 * Back returns to frg_help when the "frg_help" argument is set, else to the main menu.
 */
public class frg_web_view extends clsMyFragment {

	WebView wv;
	TextView tvTitle;

	@Override
	public void onDestroyView() {
		// Loading is stopped and the WebView destroyed before the base class runs, so no page
		// keeps running after the screen is left.
		wv.stopLoading();
		wv.destroy();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_web_view, container, false);

		ActionBar actBar = clsGlobal.actMain.getActionBar();
		actBar.setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = actBar.getCustomView();
		clsGlobal.TranslateView(ActBarView);
		actBar.show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		tvTitle = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		// The title stays blank until the page reports its own through onReceivedTitle.
		tvTitle.setText("");

		wv = (WebView) Parent.findViewById(R.id.web_view_wv);
		// JavaScript is enabled for every page loaded here.
		wv.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view, and the page title goes into the action bar.
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tvTitle.setText(title);
			}
		});
		// The address comes straight from the "Url" argument that callers set, as frg_main does
		// with UrlCloudRegionClient.
		wv.loadUrl(bunArgs.getString("Url"));

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_title_btni_back:
		case R.id.action_bar_back_title_txt_back:
			GoBack();
			break;
		}
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		clsMyFragment f;
		// getBoolean gives false for a missing argument, so every caller except frg_help returns
		// to the main menu.
		if (bunArgs.getBoolean("frg_help"))
			f = new frg_help();
		else
			f = new frg_main();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
}
