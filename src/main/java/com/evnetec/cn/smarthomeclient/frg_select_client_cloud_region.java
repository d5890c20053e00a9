/*
 * Lets the user pick a cloud region from a spinner and then moves on to the controller-connection
 * screen. The spinner list holds letter codes. MyAdapter turns each code into a display name, and
 * the selection listener turns the same code into a base address for InitCloudRegion, so the two
 * switches must stay in step. Only code "A" is loaded. Pressing yes stores IsFirstTime as false
 * and opens frg_03_init_connection_controller with IsWelcome set to false.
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

public class frg_select_client_cloud_region extends clsMyFragment{
    List<String> liCloudRegion=new ArrayList<String>();
    Spinner spnCloudRegion;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent=clsGlobal.Inflate(R.layout.frg_select_client_cloud_region, container, false);

        //-----------------------------------------
        //Wiring
        Parent.findViewById(R.id.select_client_cloud_region_btnt_yes).setOnClickListener(onClick);


        spnCloudRegion = (Spinner) Parent.findViewById(R.id.select_client_cloud_region_spn);
        // The list field outlives the view, so clearing it first keeps a recreated view from
        // adding duplicate entries.
        liCloudRegion.clear();
        liCloudRegion.add("A");
        spnCloudRegion.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, liCloudRegion));

        spnCloudRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Matches only the first character of the selected code; a letter with no case
                // leaves the region as it was.
                switch (spnCloudRegion.getSelectedItem().toString().charAt(0)) {
                     case 'A':
                         clsGlobal.actMain.InitCloudRegion("http://region-cn.example:9999/");
                        break;
                    case 'B':
                        clsGlobal.actMain.InitCloudRegion("http://region-id.example:9999/");
                        break;
                    case 'C':
                        clsGlobal.actMain.InitCloudRegion("http://region-my.example:9999/");
                        break;
                }
            }
                @Override
                public void onNothingSelected (AdapterView < ? > arg0){

                }
            });

            // Starts on the first entry, which is the only one in the list.
            spnCloudRegion.setSelection(0);



        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()){
            case R.id.select_client_cloud_region_btnt_yes:
                clsMyFragment f;
                // The flag is stored before navigating, so it is already saved when the next
                // screen opens.
                clsGlobal.SavePref("IsFirstTime", false);
                f= new frg_03_init_connection_controller();
                f.bunArgs.putBoolean("IsWelcome", false);
                clsGlobal.ChangeFragment(R.id.frame_1_main,f);
                break;
        }
    }

    @Override
    public void OnActionBarBack(){
        GoBack();
    }


    void GoBack(){


    }

    /**
     * Both view methods go through getCustomView, so the layout id given to the constructor is not
     * what gets drawn.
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
            // A new view is inflated on every call and cnvtView is never reused. The spinner's
            // closed view and its dropdown rows look the same because both come from here.
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
            String text="";
            // Maps the code to the label the user sees; a letter with no case leaves the label
            // empty.
            switch (liCloudRegion.get(position).charAt(0)) {

                case 'A':

                    text="中国";
                    break;
                case 'B':
                    text="Indonesia";
                    break;
                case 'C':
                    text="Malaysia";
                    break;
            }
            main_text.setText(text);
            return mySpinner;
        }
    }
}
