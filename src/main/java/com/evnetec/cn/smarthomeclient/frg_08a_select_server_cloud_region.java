/*
 * Wizard step that chooses which cloud region server the app uses, stored as a URL in
 * clsGlobal.UrlCloudRegionServer. The spinner holds single-letter region codes, and MyAdapter
 * displays each code as a country name. Selecting an item maps its letter to a fixed URL and
 * writes it to the global straight away, so leaving the step needs no save. Next opens room setup
 * and Back returns to the administrator step.
 */
package com.evnetec.cn.smarthomeclient;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_08a_select_server_cloud_region extends clsMyFragment {

	frg_navigator_back_next frgBackNext;
	Spinner spnCloudRegion;
    /**
     * The list is created with the fragment instance but refilled on every onCreateView, so the
     * spinner shows only the codes added there.
     */
    List<String> liCloudRegion = new ArrayList<String>();

	@Override
	public void onDestroyView() {
		super.onDestroyView();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		View Parent = clsGlobal.Inflate(R.layout.frg_08a_select_server_cloud_region, container,
				false);

		frgBackNext = new frg_navigator_back_next();
		frgBackNext.InitButton(onClick,
				onClick);

		frgBackNext.bunArgs.putString("BackText", clsGlobal
				.Kamus("Admin"));
		frgBackNext.bunArgs.putString("NextText",
                clsGlobal.Kamus("Settings Room"));
		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);

		spnCloudRegion = (Spinner) Parent.findViewById(R.id.select_server_cloud_region_spn_cloud_region);

        // Clearing first stops codes from piling up when the view is rebuilt for the same fragment
        // instance.
        liCloudRegion.clear();
        liCloudRegion.add("A");
        spnCloudRegion.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, liCloudRegion));

        // Keeps the spinner in line with the URL already in clsGlobal. The size checks keep the
        // index inside the list, so with only "A" present a region B or C URL leaves the selection
        // at position 0.
        if (clsGlobal.UrlCloudRegionServer.equals("http://region-a.example:9999/cn/1/1")) spnCloudRegion.setSelection(0);
        else if (clsGlobal.UrlCloudRegionServer.equals("http://region-b.example:9999/cn/1/1") && liCloudRegion.size() > 1) spnCloudRegion.setSelection(1);
        else if (clsGlobal.UrlCloudRegionServer.equals("http://region-c.example:9999/cn/1/1") && liCloudRegion.size() > 2) spnCloudRegion.setSelection(2);

        // Android also calls onItemSelected for the initial selection. With only "A" in the list,
        // the global URL becomes region A's address as soon as the view is laid out.
        spnCloudRegion
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0,
                                               View arg1, int arg2, long arg3) {

                        // Only the first letter of the code is used, and a letter other than A, B
                        // or C leaves the current URL unchanged.
                        switch(spnCloudRegion.getSelectedItem().toString().charAt(0)){
                            case 'A': clsGlobal.UrlCloudRegionServer = "http://region-a.example:9999/cn/1/1"; break;
                            case 'B': clsGlobal.UrlCloudRegionServer = "http://region-b.example:9999/cn/1/1"; break;
                            case 'C': clsGlobal.UrlCloudRegionServer = "http://region-c.example:9999/cn/1/1"; break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {

		switch (v.getId()) {
			case R.id.navigator_back_next_imgb_back: {
				GoBack();
				break;
			}
			case R.id.navigator_back_next_imgb_next: {
                clsGlobal.ChangeFragment(R.id.frame_1_main,
                        new frg_09_room_setting());
                break;
			}

			default:
				break;
		}
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		clsGlobal.ChangeFragment(R.id.frame_1_main,
                new frg_08_administrator_setting(),
				2);
	}

    /**
     * Both the closed spinner and its drop-down rows are built by getCustomView, so they look the
     * same.
     */
    public class MyAdapter extends ArrayAdapter{

        public MyAdapter(Context ctx, int txtViewResourceId, List<String> objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, and convertView is not reused.
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);

            String text = "";

            // The text comes from the outer fragment's liCloudRegion at the same position, not
            // from the adapter's own item. An unknown code produces an empty label.
            switch(liCloudRegion.get(position).charAt(0)) {

                case 'A': text = "中国"; break;
                case 'B': text = "Indonesia"; break;
                case 'C': text = "Malaysia"; break;
            }

            main_text.setText(text);

            return mySpinner;
        }
    }

}
