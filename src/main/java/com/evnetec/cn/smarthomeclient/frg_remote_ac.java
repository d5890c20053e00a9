/*
 * Shows an air-conditioner remote for the device whose DeviceId comes from the fragment arguments,
 * with that device's name as the action bar title. Each command button sends one row of device id
 * and operation code through the data manager created with code 16. The power button's code comes
 * from clsDeviceManager.GetNextState over clsGlobal.dtDevice, while the other buttons use fixed
 * codes. One button only shows or hides an extra control panel, and back opens the device menu
 * with DeviceType A.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_remote_ac extends clsMyFragment {
    @Override
    public void onDestroyView() {
        // Releases the data manager before the view goes away.
        if(dm16_RemoteAc!=null)
            dm16_RemoteAc.Destroy();
        super.onDestroyView();
    }

    clsDataManager dm16_RemoteAc;

    LinearLayout ll;
    int DeviceId=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View Parent = clsGlobal.Inflate(R.layout.frg_remote_ac, container, false);

        dm16_RemoteAc = new clsDataManager((short) 16);

        // Bundle.getInt returns 0 when DeviceId is missing from the arguments.
        DeviceId = bunArgs.getInt("DeviceId");
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(this.onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(this.onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsDeviceManager.GetName(bunArgs.getInt("DeviceId")));

        Parent.findViewById(R.id.remote_ac_btn_up_down).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_ac_btni_power).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_ac_btni_top).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_ac_btni_bottom).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_ac_btnt_air_swing).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_ac_btnt_fan_speed).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_ac_btnt_mode).setOnClickListener(onClick);

        ll= (LinearLayout) Parent.findViewById(R.id.ll_remote_ac);
        return Parent;
    }

    // each button sends the device id and an AC operation code
    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.remote_ac_btni_power:
                {
                // Sends the state that GetNextState derives from the device table, not a fixed
                // code.
                dm16_RemoteAc.Set(new Object[]{new Object[]{DeviceId, clsDeviceManager.GetNextState(DeviceId,clsGlobal.dtDevice)}});
                break;
            }
            case R.id.remote_ac_btn_up_down:
            {
                // Toggles the extra panel; GONE also frees the panel's space in the layout.
                if(ll.getVisibility()==View.VISIBLE)
                    ll.setVisibility(View.GONE);
                else
                    ll.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.remote_ac_btni_top:
            {
                // Fixed codes by button: top 2, bottom 3, air swing 4, fan speed 5, mode 6.
                dm16_RemoteAc.Set(new Object[]{new Object[]{DeviceId, 2}});
                break;
            }
            case R.id.remote_ac_btni_bottom:
            {
                dm16_RemoteAc.Set(new Object[]{new Object[]{DeviceId, 3}});
                break;
            }
            case R.id.remote_ac_btnt_mode:
            {
                dm16_RemoteAc.Set(new Object[]{new Object[]{DeviceId, 6}});
                break;
            }
            case R.id.remote_ac_btnt_fan_speed:
            {
                dm16_RemoteAc.Set(new Object[]{new Object[]{DeviceId, 5}});
                break;
            }
            case R.id.remote_ac_btnt_air_swing:
            {
                dm16_RemoteAc.Set(new Object[]{new Object[]{DeviceId, 4}});
                break;
            }

            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back: {
                GoBack();
                break;
            }

        }
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Opens a new device menu fragment and passes it DeviceType A.
     */
    void GoBack() {
        clsMyFragment f = new frg_menu_device();
        f.bunArgs.putString("DeviceType", "A");
        clsGlobal.ChangeFragment(R.id.frame_1_main, f);
    }
}
