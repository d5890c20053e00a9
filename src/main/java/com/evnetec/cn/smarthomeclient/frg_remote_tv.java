/*
 * Shows an on-screen remote for one device and turns each button press into a numbered command
 * sent through a data manager built with code 17. onCreateView reads DeviceId from bunArgs and
 * puts the device name in the action bar. It then picks the power, panel-toggle and arrow images
 * and a translated title from the first letter of the device type, and attaches the inherited
 * onClick listener to every button. OnViewClick maps each button id to a command number and sends
 * it with DeviceId through Set, while the up/down checkbox only shows or hides a local panel. Back
 * navigation reopens the device menu for the same type, and onDestroyView releases the data
 * manager.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_remote_tv extends clsMyFragment {
    /**
     * Created fresh in every onCreateView and destroyed in onDestroyView, so each view has its own
     * manager; it stays null until the first view is created.
     */
    clsDataManager dm17_RemoteTv;
    /**
     * Stays 0 until onCreateView reads it from bunArgs; every command, the title, the icon and the
     * back navigation depend on it.
     */
    int DeviceId = 0;
    /**
     * Panel whose visibility the up/down checkbox toggles; it is assigned at the end of
     * onCreateView, before any click can arrive.
     */
    LinearLayout ll;
    @Override
    public void onDestroyView() {
        // The null check lets this run even if onCreateView never got as far as creating the
        // manager.
        if (dm17_RemoteTv != null)
            dm17_RemoteTv.Destroy();
        super.onDestroyView();
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
       View Parent=clsGlobal.Inflate(R.layout.frg_remote_tv, container, false);

        // Pairs with the Destroy call in onDestroyView, so a screen that is shown again gets a new
        // manager instead of one that was already destroyed.
        dm17_RemoteTv=new clsDataManager((short)17);

        // Bundle.getInt returns 0 when the key is absent, so a caller that forgets "DeviceId"
        // sends every command for device 0.
        DeviceId=bunArgs.getInt("DeviceId");

        //----------------------------------------
        //Set Action Bar
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        // The back icon and the back text share one listener; OnViewClick sends both ids to
        // GoBack.
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv=(TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsDeviceManager.GetName(DeviceId));

        //-----------------------------------------
        //Set Image Logo
        ImageView img=(ImageView)Parent.findViewById(R.id.remote_tv_img_logo);
        img.setImageResource(clsDeviceManager.GetIcon(clsGlobal.dtDevice, DeviceId));

        //-----------------------------------------
        //Customize remote images and title by device type
        switch (clsDeviceManager.GetType(DeviceId).charAt(0))
        {
            // Only the first character of the type is tested. 'T' and 'H' load the same TV images
            // and differ only in the title, while 'D' swaps in the DVD set. Any other letter keeps
            // the layout's default images and title. An empty type string would throw at
            // charAt(0).
            case 'T':
                ImageView img1=(ImageView)Parent.findViewById(R.id.remote_tv_btni_power);
                img1.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_power));
                CheckBox chk=(CheckBox)Parent.findViewById(R.id.remote_tv_btn_up_down);
                chk.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_tv_hide));

                ImageView img2=(ImageView)Parent.findViewById(R.id.remote_tv_btni_top);
                img2.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_top));

                ImageView img3=(ImageView)Parent.findViewById(R.id.remote_tv_btni_bottom);
                img3.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_bottom));

                ImageView img4=(ImageView)Parent.findViewById(R.id.remote_tv_btni_left);
                img4.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_left));

                ImageView img5=(ImageView)Parent.findViewById(R.id.remote_tv_btni_right);
                img5.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_right));

                TextView tv1=(TextView)Parent.findViewById(R.id.remote_tv_txt_remote_name);
                tv1.setText(clsGlobal.Kamus("Remote Tv"));
                break;

            case 'D':
                ImageView img11=(ImageView)Parent.findViewById(R.id.remote_tv_btni_power);
                img11.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_power_dvd));
                CheckBox chk2=(CheckBox)Parent.findViewById(R.id.remote_tv_btn_up_down);
                chk2.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_tv_hide_dvd));

                ImageView img21=(ImageView)Parent.findViewById(R.id.remote_tv_btni_top);
                img21.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_dvd_top));

                ImageView img31=(ImageView)Parent.findViewById(R.id.remote_tv_btni_bottom);
                img31.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_dvd_bottom));

                ImageView img41=(ImageView)Parent.findViewById(R.id.remote_tv_btni_left);
                img41.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_dvd_left));

                ImageView img51=(ImageView)Parent.findViewById(R.id.remote_tv_btni_right);
                img51.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_dvd_right));
                TextView tv2=(TextView)Parent.findViewById(R.id.remote_tv_txt_remote_name);
                tv2.setText(clsGlobal.Kamus("Remote DVD"));
                break;
            // Repeats the 'T' images exactly, so a change to the TV look has to be made in both
            // cases.
            case 'H':
                ImageView img12=(ImageView)Parent.findViewById(R.id.remote_tv_btni_power);
                img12.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_power));
                CheckBox chk3=(CheckBox)Parent.findViewById(R.id.remote_tv_btn_up_down);
                chk3.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_tv_hide));

                ImageView img22=(ImageView)Parent.findViewById(R.id.remote_tv_btni_top);
                img22.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_top));

                ImageView img32=(ImageView)Parent.findViewById(R.id.remote_tv_btni_bottom);
                img32.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_bottom));

                ImageView img42=(ImageView)Parent.findViewById(R.id.remote_tv_btni_left);
                img42.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_left));

                ImageView img52=(ImageView)Parent.findViewById(R.id.remote_tv_btni_right);
                img52.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_right));

                TextView tv3=(TextView)Parent.findViewById(R.id.remote_tv_txt_remote_name);
                tv3.setText(clsGlobal.Kamus("Remote HiFi"));
                break;


        }



        //----------------------------------------
        //Set Click Listener
        Parent.findViewById(R.id.remote_tv_btn_up_down).setOnClickListener(onClick);

        // Every button, including the arrows styled above, shares one listener. A new button needs
        // an id registered here and a case in OnViewClick, or its clicks do nothing.
        Parent.findViewById(R.id.remote_tv_btni_power).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_0).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_1).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_2).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_3).setOnClickListener(onClick);

        Parent.findViewById(R.id.remote_tv_btnt_4).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_5).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_6).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_7).setOnClickListener(onClick);

        Parent.findViewById(R.id.remote_tv_btnt_8).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_9).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_left_top).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_left_bottom).setOnClickListener(onClick);

        Parent.findViewById(R.id.remote_tv_btnt_right_top).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_right_bottom).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btni_right).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btni_left).setOnClickListener(onClick);

        Parent.findViewById(R.id.remote_tv_btni_top).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btni_bottom).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_tv_btnt_middle).setOnClickListener(onClick);

        // Kept as a field because OnViewClick needs the panel after this method returns.
        ll=(LinearLayout)Parent.findViewById(R.id.ll_remote_tv);
        return Parent;
    }

    /**
     * Each command wraps one {DeviceId, command} pair inside an outer array, so Set always
     * receives a single-entry list. For example, digit 5 sends Set([[DeviceId, 7]]).
     */
    @Override
    public void OnViewClick(View v){
        switch (v.getId()){
            case R.id.remote_tv_btnt_right_top:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 14 } } );
                break;
            case R.id.remote_tv_btnt_left_top:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 12 } } );
                break;
            case R.id.remote_tv_btni_right:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 16 } } );
                break;
            case R.id.remote_tv_btnt_right_bottom:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 15 } } );
                break;
            case R.id.remote_tv_btnt_left_bottom:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 13 } } );
                break;
            case R.id.remote_tv_btni_left:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 17 } } );
                break;
            case R.id.remote_tv_btnt_middle:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 20 } } );
                break;
            case R.id.remote_tv_btni_top:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 18 } } );
                break;
            case R.id.remote_tv_btni_bottom:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 19 } } );
                break;

            // The digit buttons send the digit plus 2, so 0 sends 2 and 9 sends 11. The corners
            // use 12 to 15, the right, left, top and bottom arrows use 16 to 19, and the middle
            // button sends 20.
            case R.id.remote_tv_btnt_0:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 2 } } );
                break;
            case R.id.remote_tv_btnt_1:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 3} } );
                break;
            case R.id.remote_tv_btnt_2:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 4 } } );
                break;
            case R.id.remote_tv_btnt_3:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 5 } } );
                break;
            case R.id.remote_tv_btnt_4:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 6 } } );
                break;
            case R.id.remote_tv_btnt_5:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 7 } } );
                break;
            case R.id.remote_tv_btnt_6:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 8 } } );
                break;
            case R.id.remote_tv_btnt_7:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 9 } } );
                break;
            case R.id.remote_tv_btnt_8:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 10 } } );
                break;
            case R.id.remote_tv_btnt_9:
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, 11 } } );

                break;
            case R.id.remote_tv_btni_power:
                // Power sends no fixed number; it sends whatever GetNextState returns for this
                // device from clsGlobal.dtDevice, so the same button yields different values over
                // time.
                dm17_RemoteTv.Set( new Object[] {new Object[] { DeviceId, clsDeviceManager.GetNextState(DeviceId, clsGlobal.dtDevice)}});
                break;
            case R.id.remote_tv_btn_up_down:
                // Only the local panel is shown or hidden here; the device is sent no command.
                if (ll.getVisibility()==View.VISIBLE) {
                    ll.setVisibility(View.GONE);
                }
                else
                {
                    ll.setVisibility(View.VISIBLE);
                }
            break;

            // Both back views fall through to the same navigation as OnActionBarBack.
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;

        }
    }

    @Override
    public void OnActionBarBack(){
        GoBack();
    }



    /**
     * Builds a new frg_menu_device, passes this device's type under "DeviceType", and swaps it
     * into frame_1_main in place of this remote.
     */
    void GoBack(){
        clsMyFragment f=new frg_menu_device();
        f.bunArgs.putString("DeviceType",clsDeviceManager.GetType(DeviceId));
        clsGlobal.ChangeFragment(R.id.frame_1_main,f);
    }
}
