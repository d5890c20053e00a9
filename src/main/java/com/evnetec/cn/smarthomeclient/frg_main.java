/*
 * Builds the menu from clsGlobal.dtMenu and the maps from menu id to icon and description, tagging
 * each item with its id. A tap picks the next screen by the first character of that id. The banner
 * slider is a support-library fragment placed in frame_1_1_banner, either when act_main reports
 * the download or at once from listBanner, and it is removed when this view is destroyed.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Main menu: the banner slider on top and, below it, one row of three items per clsGlobal.dtMenu
 * row (columns MainMenuId1..3). Each item opens the screen of its main menu id.
 */
public class frg_main extends clsMyFragment {

	@Override
	public void onDestroyView() {
		// The slider lives in the support FragmentManager, inside this screen's view.
		FragmentManager fm = clsGlobal.actMain.getSupportFragmentManager();
		Fragment frg = fm.findFragmentById(R.id.frame_1_1_banner);
		if (frg != null) {
			// Removal lets the next frg_main place a fresh slider; commitAllowingStateLoss avoids
			// the exception a plain commit throws once the activity has saved its state.
			fm.beginTransaction().remove(frg).commitAllowingStateLoss();
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_main, container, false);

		LinearLayout llMenu = (LinearLayout) Parent.findViewById(R.id.main_ll_menu);
		// Each dtMenu row makes one horizontal row of three items, so 5 rows give 15 items;
		// toString is called on MainMenuId1..3, so each row needs all three set.
		for (int i = 0; i < clsGlobal.dtMenu.Count(); i++) {
			clsDataTable.DataRow dr = clsGlobal.dtMenu.GetDataRows(i);
			LinearLayout llRow = new LinearLayout(getActivity());

			for (int j = 1; j <= 3; j++) {
				String Id = dr.GetData("MainMenuId" + j).toString();
				View vw = clsGlobal.Inflate(R.layout.vw_main_row, llRow, false);

				ImageView img = (ImageView) vw.findViewById(R.id.main_row_img_icon);
				// Two lookups: the menu id gives an icon key, and that key gives the drawable id.
				img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapMainMenuIcon.get(Id)));
				TextView tv = (TextView) vw.findViewById(R.id.main_row_txt_name);
				tv.setText(clsGlobal.Kamus(clsGlobal.mapMainMenuDescByMainMenuId.get(Id)));

				// The menu id is kept as a tag under the item's own id, as the grids do.
				vw.setTag(vw.getId(), Id);
				vw.setOnClickListener(onClick);

				// Width 0 with weight 1 splits the row into three equal columns.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.weight = 1;
				llRow.addView(vw, p);
			}
			llMenu.addView(llRow);
		}

		// After a login the banners are downloaded again; coming back from another screen shows
		// the ones already downloaded.
		if (bunArgs.getBoolean("IsRequestBanner"))
			clsGlobal.actMain.RequestBannerImage();
		else if (clsGlobal.listBanner.size() > 0)
			OnRetrieveBannerImage();

		return Parent;
	}

	/**
	 * Called by act_main when the banners are downloaded: one frg_banner1_v4 page per entry of
	 * clsGlobal.listBanner, moving on every 5 seconds.
	 */
	@Override
	public void OnRetrieveBannerImage() {
		frg_slider_v4 f = new frg_slider_v4();
		for (int i = 0; i < clsGlobal.listBanner.size(); i++) {
			Fragment frg = new frg_banner1_v4();
			Bundle b = new Bundle();
			b.putInt("index", i);
			frg.setArguments(b);
			f.addItem(frg);
		}
		f.SetTimer(5000);
		// replace drops any slider already in the frame, so a second call does not stack two.
		clsGlobal.actMain.getSupportFragmentManager().beginTransaction().replace(R.id.frame_1_1_banner, f).commitAllowingStateLoss();
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.main_row_ll_item:
			clsMyFragment f = null;
			// Only the first character decides; ids starting with 'P' and 'Q' both open
			// frg_menu_ir, which gets the full id as MenuType.
			switch (v.getTag(v.getId()).toString().charAt(0)) {
				// 'A' to 'G' all open frg_menu_device, each with its own device type letter.
				case 'A': f = NewDeviceMenu("L"); break;
				case 'B': f = NewDeviceMenu("S"); break;
				case 'C': f = NewDeviceMenu("M"); break;
				case 'D': f = NewDeviceMenu("A"); break;
				case 'E': f = NewDeviceMenu("C"); break;
				case 'F': f = NewDeviceMenu("T"); break;
				case 'G': f = NewDeviceMenu("F"); break;
				case 'H':
					// Online shop: the region's site, the one cloud address nothing else opens.
					f = new frg_web_view();
					f.bunArgs.putString("Url", clsGlobal.UrlCloudRegionClient);
					break;
				case 'I': f = new frg_setting(); break;
				case 'J': f = new frg_help(); break;
				case 'K': f = new frg_menu_wizard(); break;
				// Logout only opens a dialog, so f stays null and no screen change follows.
				case 'L': clsGlobal.ShowLogoutDialog(); break;
				case 'M': f = new frg_blood_pressure(); break;
				case 'N': f = new frg_weight_scale(); break;
				case 'O': f = new frg_remote_rgb_bulb(); break;
				case 'P':
				case 'Q':
					f = new frg_menu_ir();
					f.bunArgs.putString("MenuType", v.getTag(v.getId()).toString());
					break;
			}
			if (f != null)
				clsGlobal.ChangeFragment(R.id.frame_1_main, f, 1);
			break;
		}
	}

	clsMyFragment NewDeviceMenu(String DeviceType) {
		// Every device menu is the same screen, told apart only by its DeviceType argument.
		clsMyFragment f = new frg_menu_device();
		f.bunArgs.putString("DeviceType", DeviceType);
		return f;
	}

	/**
	 * The main menu is the first screen after login, so Back offers to log out.
	 */
	@Override
	public void OnActionBarBack() {
		clsGlobal.ShowLogoutDialog();
	}
}
