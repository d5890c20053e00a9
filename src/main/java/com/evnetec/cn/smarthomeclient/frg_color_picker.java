/*
 * Shows a color wheel with a saturation bar and a value bar. onCreateView inflates the pop-up
 * layout and attaches both bars to the wheel, so moving them changes the picked color. The
 * action-bar back switches to frg_main.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class frg_color_picker extends clsMyFragment
{
    ColorPicker clp;
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View Parent = clsGlobal.Inflate(R.layout.vw_pop_up_color_picker, container, false);

        clp = (ColorPicker) Parent.findViewById(R.id.colo_picker_clp);
        SaturationBar sat = (SaturationBar) Parent.findViewById(R.id.colo_picker_sat);
        ValueBar val = (ValueBar) Parent.findViewById(R.id.colo_picker_val);

        // clp is kept as a field, while the two bars stay local and are reachable only through it
        // once attached here.
        clp.addSaturationBar(sat);
        clp.addValueBar(val);

        return Parent;
    }

    public void OnViewClick(View v)
    {
        v.getId();
    }

    @Override
    public void OnActionBarBack()
    {
        GoBack();
    }

    void GoBack()
    {
        clsMyFragment f = new frg_main();
        clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
    }
}
