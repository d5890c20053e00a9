/*
 * Shows the logged-in user's blood pressure history as a list with date, diastolic, pulse and
 * systolic columns. onCreateView sets up the back-and-title action bar, creates the data manager
 * with id 48, binds its dtData table to a list adapter, fills the header row and then requests
 * data for clsGlobal.UserId. HandleMsg feeds message 48 to the data manager and then redraws the
 * adapter. Both back controls and the action-bar back return to frg_blood_pressure.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_blood_pressure_history extends clsMyFragment
{
    clsDataManager dm48_GetBlood;
    clsMyAdapter adapter;

    @Override
	public void onDestroyView()
    {
         // Both objects are created only in onCreateView, so the null checks cover a view torn
         // down before they exist. They are released before the base class cleanup runs.
         if(dm48_GetBlood != null)
             dm48_GetBlood.Destroy();

        if(adapter != null)
            adapter.Destroy();

        super.onDestroyView();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);

        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView txt = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        txt.setText(clsGlobal.Kamus("label00066"));

        View Parent = clsGlobal.Inflate(R.layout.frg_blood_pressure_history, container, false);

        // The id 48 matches the msg.what case in HandleMsg, which routes that message back into
        // this manager.
        dm48_GetBlood = new clsDataManager((short) 48);
        dm48_GetBlood.SetOnUpdateDataListener(onUpdateData);

        // These are the row cells the adapter fills for each record of dtData. Upd_AddOrReplace is
        // passed as the adapter's update mode.
        List<Integer> ViewIdHolder = new ArrayList<Integer>();
        ViewIdHolder.add(R.id.blood_pressure_history_row_txt_datetime);
        ViewIdHolder.add(R.id.blood_pressure_history_row_txt_diastolic);
        ViewIdHolder.add(R.id.blood_pressure_history_row_txt_pulse);
        ViewIdHolder.add(R.id.blood_pressure_history_row_txt_systolic);

        ListView lv = (ListView) Parent.findViewById(R.id.blood_pressure_history_lv);
        adapter = new clsMyAdapter(lv, dm48_GetBlood.dtData, clsMsgComp.Upd_AddOrReplace, 
                                   R.layout.vw_blood_pressure_history_row, ViewIdHolder);


        TextView txtUId = (TextView) Parent.findViewById(R.id.blood_pressure_history_txt_user_id);
        txtUId.setText(clsGlobal.UserId);
        TextView txtUName = (TextView) Parent.findViewById(R.id.blood_pressure_history_txt_user_name);
        txtUName.setText(clsGlobal.UserName);

        LinearLayout ll = (LinearLayout) Parent.findViewById(R.id.blood_pressure_history_ll_header);

        // The header reuses the row cell ids, so each lookup is made inside the header layout
        // only, and each cell gets a translated column label.
        txt = (TextView) ll.findViewById(R.id.blood_pressure_history_row_txt_datetime);
        txt.setTag(null);
        txt.setText(clsGlobal.Kamus("Date"));

        txt = (TextView) ll.findViewById(R.id.blood_pressure_history_row_txt_diastolic);
        txt.setTag(null);
        txt.setText(clsGlobal.Kamus("Diastolic"));

        txt = (TextView) ll.findViewById(R.id.blood_pressure_history_row_txt_pulse);
        txt.setTag(null);
        txt.setText(clsGlobal.Kamus("Pulse"));

        txt = (TextView) ll.findViewById(R.id.blood_pressure_history_row_txt_systolic);
        txt.setTag(null);
        txt.setText(clsGlobal.Kamus("Systolic"));

        // The request is issued last, once the update listener and the adapter over dtData are in
        // place. It carries only the user id.
        dm48_GetBlood.Set(new Object[]{clsGlobal.UserId});

        return Parent;
    }

	@Override
	public void OnViewClick(View v)
    {
        switch (v.getId())
        {
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;
        }
	}

    @Override
    public void HandleMsg(Message msg)
    {
        // Only message 48 is handled. An arg1 of Upd_UnsetAll is dropped without processing or refresh,
        // and any other arg1 is processed.
        switch (msg.what)
        {
            case 48:
            {
                if (msg.arg1 != clsMsgComp.Upd_UnsetAll)
                {
                    // The adapter is redrawn only after the packet has been merged into dtData.
                    dm48_GetBlood.ProcessPacketData(msg.obj, dm48_GetBlood.iViewId, msg.arg1);
                    adapter.RefreshDisplay();
                }
            }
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
        clsMyFragment f = new frg_blood_pressure();
        clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
    }
}
