/*
 * Shows a fixed help list of nine entries under a back-and-title action bar. Each entry has a
 * translated header, an illustration and a translated footer. onCreateView builds the rows into a
 * clsDataTable, binds it to the list through clsMyAdapter, and opens a tapped illustration in a
 * cancelable pop-up. The manual button opens frg_web_view on a manual address for the current
 * language, and both back controls and the action-bar back go to frg_setting.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_help extends clsMyFragment
{
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View Parent = clsGlobal.Inflate(R.layout.frg_help, container, false);

        // The custom view is set first so that getCustomView below returns the back-and-title bar,
        // whose controls are then wired to the shared onClick handler.
        ActionBar actBar = clsGlobal.actMain.getActionBar();
        actBar.setCustomView(R.layout.vw_action_bar_back_title);

        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView txt = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        txt.setText(clsGlobal.Kamus("Help"));


        // The column names are the keys read back in the item click handler. Image holds a
        // drawable resource id as an Integer, not a bitmap.
        clsDataTable dtHelp = new clsDataTable();
        dtHelp.AddColumns("Header");
        dtHelp.AddColumns("Image");
        dtHelp.AddColumns("Footer");

        // Each label is looked up through clsGlobal.Kamus when the view is built and stored in the
        // row as text.
        clsDataTable.DataRow drNew = dtHelp.NewRow();
        drNew.SetData("Header", clsGlobal.Kamus("help00009"));
        drNew.SetData("Image", R.drawable.help_2);
        drNew.SetData("Footer", clsGlobal.Kamus("help00002"));
        dtHelp.AddRows(drNew);

        drNew = dtHelp.NewRow();
        drNew.SetData("Header", clsGlobal.Kamus("Device Menu"));
        drNew.SetData("Image", R.drawable.help_3);
        drNew.SetData("Footer", clsGlobal.Kamus("help00003"));
        dtHelp.AddRows(drNew);

        drNew = dtHelp.NewRow();
        drNew.SetData("Header",clsGlobal.Kamus("Delete Device"));
        drNew.SetData("Image", R.drawable.help3_1);
        drNew.SetData("Footer", clsGlobal.Kamus("help000031"));
        dtHelp.AddRows(drNew);

        drNew = dtHelp.NewRow();
        drNew.SetData("Header", clsGlobal.Kamus("Wizard Menu"));
        drNew.SetData("Image", R.drawable.help_4);
        drNew.SetData("Footer", clsGlobal.Kamus("help00004"));
        dtHelp.AddRows(drNew);

        drNew = dtHelp.NewRow();
        drNew.SetData("Header", clsGlobal.Kamus("Delete Wizard"));
        drNew.SetData("Image", R.drawable.help4_1);
        drNew.SetData("Footer", clsGlobal.Kamus("help000041"));
        dtHelp.AddRows(drNew);

        drNew = dtHelp.NewRow();
        drNew.SetData("Header", clsGlobal.Kamus("User Menu"));
        drNew.SetData("Image", R.drawable.help_5);
        drNew.SetData("Footer", clsGlobal.Kamus("help00005"));
        dtHelp.AddRows(drNew);

        drNew = dtHelp.NewRow();
        drNew.SetData("Header", clsGlobal.Kamus("Delete User"));
        drNew.SetData("Image", R.drawable.help5_1);
        drNew.SetData("Footer", clsGlobal.Kamus("help000051"));
        dtHelp.AddRows(drNew);

        drNew = dtHelp.NewRow();
        drNew.SetData("Header", clsGlobal.Kamus("System Menu"));
        drNew.SetData("Image", R.drawable.help_6);
        drNew.SetData("Footer", clsGlobal.Kamus("help00006"));
        dtHelp.AddRows(drNew);

        drNew = dtHelp.NewRow();
        drNew.SetData("Header", clsGlobal.Kamus("Security Menu"));
        drNew.SetData("Image", R.drawable.help_7);
        drNew.SetData("Footer", clsGlobal.Kamus("help00007"));
        dtHelp.AddRows(drNew);

        // These are the row views the adapter fills. The listener below tells taps apart by the id
        // of SubItemView.
        List<Integer> ViewIdHolder = new ArrayList<Integer>();
        ViewIdHolder.add(R.id.help_row_img);
        ViewIdHolder.add(R.id.help_row_txt_footer);
        ViewIdHolder.add(R.id.help_row_txt_header);

        ListView lv = (ListView)Parent.findViewById(R.id.lv_help);
        clsMyAdapter adapter = new clsMyAdapter(lv, dtHelp, clsMsgComp.Upd_ClearThenAdd,
                R.layout.vw_help_row, ViewIdHolder);

        adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
            @Override
            public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected)
            {
                // Only taps on the image cell react; taps on the header or footer text fall
                // through the switch.
                switch (SubItemView.getId())
                {
                    case R.id.help_row_img:
                        ImageView img;
                        // The Integer stored under Image is cast back, mapped through GetImageId
                        // and passed to decodeSampledBitmapFromResource. The tapped cell's current
                        // width and height are given as the requested size.
                        Bitmap bmp = clsGlobal.decodeSampledBitmapFromResource(clsGlobal.actMain.getResources(),
                                                                               clsGlobal.GetImageId((Integer)drSelected.GetData("Image")),
                                                                               SubItemView.getWidth(), SubItemView.getHeight());
                        View vw = clsGlobal.Inflate(R.layout.vw_pop_up_help);

                        img = (ImageView) vw.findViewById(R.id.pop_up_help_img);
                        img.setImageBitmap(bmp);

                        // The pop-up has an empty title and carries only the inflated image view.
                        clsGlobal.ShowCancelableDialog("", vw);
                        break;
                }
            }
        });

        // The manual button shares onClick, so its handling lives in OnViewClick.
        Parent.findViewById(R.id.help_btnt_get_manual).setOnClickListener(onClick);

        return Parent;
    }

    @Override
    public void OnViewClick(View v)
    {
        switch(v.getId())
        {
            case R.id.help_btnt_get_manual:
                clsMyFragment f = new frg_web_view();
                // The address is a fixed base followed by clsGlobal.LanguageId. The frg_help flag
                // is set next to it in the new fragment's arguments.
                f.bunArgs.putString("Url", "http://manual.example:9999/cn/1/1/clientmanual/" + clsGlobal.LanguageId);
                f.bunArgs.putBoolean("frg_help", true);
                clsGlobal.ChangeFragment(R.id.frame_1_main, f);
                break;

            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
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
        // Returns to frg_setting through the two-argument form of ChangeFragment.
        clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting());
    }
}
