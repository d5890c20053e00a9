/*
 * Lists the saved cloud id entries held in clsGlobal.dtCloudId and lets the user add, edit or
 * delete them through pop-up dialogs. Each entry pairs an alias and a cloud id with a proxy chosen
 * from a nested picker dialog. On view creation the fragment downloads the proxy list from
 * clsGlobal.UrlProxyList and parses it into clsGlobal.dtProxy and liProxy. The picker, the spinner
 * adapter and the edit form all read those two collections. The open pop-up records its mode in
 * IsAdd and EditRowIndex, which OnViewClick reads when the user confirms.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_04b_cloud_id_alias extends clsMyFragment
{
    /**
     * Binds clsGlobal.dtCloudId to lv, one vw_cloud_id_alias_row per entry; it is released in
     * onDestroyView.
     */
    clsMyAdapter adapter;
    /**
     * Created anew each time the proxy picker opens, over a freshly built table.
     */
    clsMyAdapter adapterProxySelector;
    ListView lv;
    /**
     * True while the open add/edit pop-up is adding; set from the row index in AddOrRename.
     */
    boolean IsAdd =  true;
    /**
     * Row of dtCloudId that the open edit or delete pop-up acts on, or -1 in add mode. With -1 the
     * duplicate scan in OnViewClick skips no row.
     */
    int EditRowIndex = -1;
    /**
     * Holds whichever add/edit or delete pop-up is open. Its dismiss listener sets it back to
     * null, and AddOrRename and Delete open nothing while it is non-null, so at most one of those
     * pop-ups exists at a time.
     */
    Dialog dlg;
    Dialog dlgProxySelector;
    /**
     * These and spnProxy and btntProxy point into the most recently inflated add/edit pop-up view.
     */
    EditText etAlias, etCloudId;
    Spinner spnProxy;
    /**
     * Text shows the chosen company name. The tag stored under btntProxy's own id holds the chosen
     * ProxyId, or -1 when none is chosen, and is read when saving.
     */
    TextView btntProxy;
    /**
     * Proxy ids in the order of the downloaded list; backs the spinner, whose adapter maps each
     * position to a dtProxy row through this list.
     */
    List<String> liProxy = new ArrayList<String>();
    @Override
    public void onDestroyView()
    {
        // Releases both adapters and closes any open dialog before the view goes away, so no
        // pop-up outlives its fragment view.
        if(adapter != null) adapter.Destroy();
        if(adapterProxySelector != null) adapterProxySelector.Destroy();
        if(dlg != null) dlg.dismiss();
        if(dlgProxySelector != null) dlgProxySelector.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Swaps in the back/title/add action bar layout; the three clickable views below are
        // matched by id in OnViewClick.
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_add);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();


        ActBarView.findViewById(R.id.action_bar_back_title_add_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_add_txt_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_add_btni_add).setOnClickListener(onClick);

        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_add_txt_title);
        tv.setText(clsGlobal.Kamus("Cloud Id"));


        View Parent = clsGlobal.Inflate(R.layout.frg_04b_cloud_id_alias, container, false);

        // Sub-view ids inside each row that the adapter works with; the item click reports which
        // one was touched.
        List<Integer> ViewIdHolder = new ArrayList<Integer>();
        ViewIdHolder.add(R.id.cloud_id_alias_row_btni_edit);
        ViewIdHolder.add(R.id.cloud_id_alias_row_btni_delete);
        ViewIdHolder.add(R.id.cloud_id_alias_row_txt_alias);
        ViewIdHolder.add(R.id.cloud_id_alias_row_txt_cloud_id);

        lv = (ListView) Parent.findViewById(R.id.cloud_id_alias_lv);
        adapter = new clsMyAdapter(lv, clsGlobal.dtCloudId, clsMsgComp.Upd_AddOrReplace, R.layout.vw_cloud_id_alias_row, ViewIdHolder);
        adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener()
        {
            @Override
            public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected)
            {
                // Only the edit and delete icons act: edit opens the pop-up in edit mode for that
                // position, delete opens the confirmation. Taps on the text views fall through.
                switch (SubItemView.getId())
                {
                    case R.id.cloud_id_alias_row_btni_edit:
                        AddOrRename(Position);
                        break;
                    case R.id.cloud_id_alias_row_btni_delete:
                        Delete(Position);
                        break;
                }
            }
        });

        // The header reuses the row layout's ids. Its icons are made INVISIBLE rather than GONE,
        // which keeps their space so the header columns line up with data rows that show the
        // icons.
        LinearLayout ll = (LinearLayout) Parent.findViewById(R.id.cloud_id_alias_ll_header);
        tv = (TextView) ll.findViewById(R.id.cloud_id_alias_row_txt_alias);
        tv.setTag(null);
        tv.setText(clsGlobal.Kamus("Name"));

        tv = (TextView) ll.findViewById(R.id.cloud_id_alias_row_txt_cloud_id);
        tv.setTag(null);
        tv.setText(clsGlobal.Kamus("Cloud Id"));

        ImageView img = (ImageView) ll.findViewById(R.id.cloud_id_alias_row_btni_edit);
        img.setTag(null);
        img.setVisibility(View.INVISIBLE);

        img = (ImageView) ll.findViewById(R.id.cloud_id_alias_row_btni_delete);
        img.setTag(null);
        img.setVisibility(View.INVISIBLE);


        // Built with the client's version numbers; the listener acts only on result codes 2 and -2
        // and ignores any other.
        final clsURLContentGrabber grabber = new clsURLContentGrabber(getActivity(), clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);
        grabber.SetOnUpdateDataListener(new clsURLContentGrabber.AppUpdaterListener()
        {
            @Override
            public void OnAppUpdate(int iRetUpdate, Object objParam)
            {
                switch (iRetUpdate)
                {
                    // Each line holds ten '|' fields. For example
                    // "7|XX|Name|1|0|host|5000|5001|urlA|urlB" gives a row with ProxyId "7", Type
                    // "1", Payment "0", and PrimaryKey also "7". The -1 limit keeps trailing empty
                    // fields, so a line ending in '|' still yields ten entries. A line with fewer
                    // fields throws; the catch prints the trace and rows parsed before it are
                    // kept.
                    case 2:
                        // one proxy per line, fields separated by '|'
                        try
                        {
                            // Both collections are cleared first so a repeat download replaces the
                            // list, and they stay in the same order.
                            liProxy.clear();
                            clsGlobal.dtProxy.Clear();
                            String[] list = grabber.ContentResult.split("\n");
                            for(String strProxy : list)
                            {
                                String[] arField = strProxy.split("\\|", -1);
                                clsDataTable.DataRow drNew = clsGlobal.dtProxy.NewRow();
                                drNew.SetData("ProxyId", arField[0]);
                                drNew.SetData("CountryCode", arField[1]);
                                drNew.SetData("CompanyName", arField[2]);
                                drNew.SetData("Type", arField[3]);
                                drNew.SetData("Payment", arField[4]);
                                drNew.SetData("IpAddress", arField[5]);
                                drNew.SetData("PortForClient", arField[6]);
                                drNew.SetData("PortForServer", arField[7]);
                                drNew.SetData("URLCloudForClient", arField[8]);
                                drNew.SetData("URLCloudForServer", arField[9]);
                                // ProxyId doubles as the key, the same value MyAdapter passes to
                                // dtProxy.Find.
                                drNew.SetData("PrimaryKey", arField[0]);
                                clsGlobal.dtProxy.AddRows(drNew);
                                liProxy.add(arField[0]);
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    // A failed download is reported by posting message 7619, which HandleMsg turns
                    // into a toast.
                    case -2:
                        PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
                        break;
                }
            }
        });
        // Starts the download; until the listener above runs, liProxy and dtProxy hold no new
        // rows, so the picker shows whatever they held before.
        grabber.GrabContent(String.format(clsGlobal.UrlProxyList));




        return Parent;
    }

    @Override
    public void HandleMsg(Message msg)
    {
        // 7616 redraws the list and 7619 shows the download error; every message is also passed to
        // the base class.
        switch (msg.what)
        {
            case 7616:
                adapter.RefreshDisplay();
                break;
            case 7619:
                clsGlobal.Toast(clsGlobal.Kamus("Err00047"));
                break;
        }
        super.HandleMsg(msg);
    }

    @Override
    public void OnViewClick(View v)
    {
        switch (v.getId())
        {
            case R.id.action_bar_back_title_add_btni_back:
            case R.id.action_bar_back_title_add_txt_back:
                GoBack();
                break;
            case R.id.action_bar_back_title_add_btni_add:
                // An index of -1 opens the pop-up in add mode.
                AddOrRename(-1);
                break;
            case R.id.pop_up_add_cloud_id_btnt_no:
                if(dlg != null) dlg.dismiss();
                break;
            case R.id.pop_up_add_cloud_id_btnt_proxy:
                ShowListSelector();
                break;
            // After validation, scans every row except the one being edited. The alias is compared
            // first, so a row matching both fields reports only the name. Example: editing row 2
            // without changing its alias skips row 2 and finds no duplicate; in add mode
            // EditRowIndex is -1 and all rows are compared.
            case R.id.pop_up_add_cloud_id_btnt_yes:
                if(CekValid())
                {
                    boolean bDuplicate = false;
                    for(int i=0; i<clsGlobal.dtCloudId.Count(); i++)
                    {
                        if(i != EditRowIndex)
                        {
                            clsDataTable.DataRow dr = clsGlobal.dtCloudId.GetDataRows(i);
                            if (dr.GetData("Alias").equals(etAlias.getText().toString()))
                            {
                                bDuplicate = true;
                                clsGlobal.Toast(String.format("%s : %s", clsGlobal.Kamus("Duplicate"), clsGlobal.Kamus("Name")));
                                clsGlobal.ShowKeyboard(etAlias);
                                break;
                            }
                            else if (dr.GetData("CloudId").equals(etCloudId.getText().toString()))
                            {
                                bDuplicate = true;
                                clsGlobal.Toast(String.format("%s : %s", clsGlobal.Kamus("Duplicate"), clsGlobal.Kamus("Cloud Id")));
                                clsGlobal.ShowKeyboard(etCloudId);
                                break;
                            }
                        }
                    }
                    // Edit removes the old row and then saves the values the same way add does, so
                    // the edited entry is stored as a new one.
                    if(!bDuplicate)
                    {
                        if(IsAdd)
                            clsGlobal.SaveCloudId(etCloudId.getText().toString(), etAlias.getText().toString(), btntProxy.getTag(btntProxy.getId()).toString(), false, false);
                        else
                        {
                            clsGlobal.dtCloudId.DeleteRows(EditRowIndex);
                            clsGlobal.SaveCloudId(etCloudId.getText().toString(), etAlias.getText().toString(), btntProxy.getTag(btntProxy.getId()).toString(), false, false);
                        }
                        // Redraws before closing; the dismiss listener then clears dlg so another
                        // pop-up can open.
                        adapter.RefreshDisplay();
                        if(dlg != null) dlg.dismiss();
                    }
                }
                break;
            case R.id.pop_up_delete_device_btnt_no:
                if(dlg != null) dlg.dismiss();
                break;
            // EditRowIndex was set by Delete. After removal SaveAllCloudId stores the remaining
            // rows again.
            case R.id.pop_up_delete_device_btnt_yes:
                clsGlobal.dtCloudId.DeleteRows(EditRowIndex);
                adapter.RefreshDisplay();
                SaveAllCloudId();
                if(dlg != null) dlg.dismiss();
                break;
        }
    }
    /**
     * Checks alias, cloud id and proxy in that order; the first failure shows a toast, and for the
     * two text fields it moves the keyboard there. Returns true only when all three pass. The
     * proxy check compares the button text with the placeholder set in add mode, so an edit that
     * shows a company name passes it.
     */
    boolean CekValid()
    {
        boolean bValid = false;
        if(etAlias.getText() == null || etAlias.getText().toString().equals(""))
        {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etAlias);
        }
        else if(etCloudId.getText() == null || etCloudId.getText().toString().equals(""))
        {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etCloudId);
        }
        else if(btntProxy.getText().toString().equals(String.format("- %s -", clsGlobal.Kamus("Select"))))
        {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Info00088"), clsGlobal.Kamus("Cloud")));
        }
        else
        {
            bValid = true;
        }

        return bValid;
    }
    /**
     * A negative RowIndex means add; otherwise it is the dtCloudId row to edit. Nothing happens
     * while dlg is set, so the mode fields cannot change under an open pop-up.
     */
    void AddOrRename(int RowIndex)
    {
        if(dlg == null)
        {
            IsAdd = RowIndex < 0 ? true : false;
            EditRowIndex = RowIndex;
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_cloud_id);
            etAlias = (EditText) vw.findViewById(R.id.pop_up_add_cloud_id_et_name);
            etCloudId = (EditText) vw.findViewById(R.id.pop_up_add_cloud_id_et_cloud_id);
            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_add_cloud_id_txt_title);
            spnProxy = (Spinner) vw.findViewById(R.id.pop_up_add_cloud_id_spn_proxy);
            // The spinner lists the same proxies by company name; the selection that is saved
            // comes from btntProxy and ShowListSelector.
            spnProxy.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, liProxy));

            btntProxy = (TextView) vw.findViewById(R.id.pop_up_add_cloud_id_btnt_proxy);
            btntProxy.setOnClickListener(onClick);

            if(IsAdd)
            {
                tvTitle.setText(clsGlobal.Kamus("Add"));
                etAlias.setText("");
                etCloudId.setText("");
                btntProxy.setText(String.format("- %s -", clsGlobal.Kamus("Select")));
                // -1 marks no proxy chosen, under the same tag key that the picker sets and the
                // save step reads.
                btntProxy.setTag(btntProxy.getId(), -1);
            }
            else
            {
                // Edit mode fills the form from the row, including its CompanyName and ProxyId
                // columns.
                clsDataTable.DataRow dr = clsGlobal.dtCloudId.GetDataRows(EditRowIndex);
                tvTitle.setText(String.format(clsGlobal.Kamus("Edit1"), dr.GetData("Alias")));
                etAlias.setText(dr.GetData("Alias").toString());
                etCloudId.setText(dr.GetData("CloudId").toString());
                btntProxy.setText(dr.GetData("CompanyName").toString());
                btntProxy.setTag(btntProxy.getId(), dr.GetData("ProxyId"));
            }

            vw.findViewById(R.id.pop_up_add_cloud_id_btnt_yes).setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_add_cloud_id_btnt_no).setOnClickListener(onClick);

            // The listener clears dlg however the dialog closes, by a button or by cancelling.
            dlg = clsGlobal.ShowCancelableDialog("", vw);
            dlg.setOnDismissListener(new Dialog.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dlg = null;
                }
            });
        }
    }
    /**
     * Spinner adapter over liProxy. Both the closed view and the drop-down rows come from
     * getCustomView2, which shows only the company name.
     */
    public class MyAdapter extends ArrayAdapter
    {
        public MyAdapter(Context ctx, int txtViewResourceId, List<String> objects)
        {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
        {
            return getCustomView2(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt)
        {
            return getCustomView2(pos, cnvtView, prnt);
        }
        /**
         * Inflates a new view on each call, ignoring convertView. It finds the proxy row by id and
         * shows company, country name, payment ("1" gives Free, anything else Paid) and type ("1"
         * gives label00089, anything else label00088).
         */
        public View getCustomView(int position, View convertView, ViewGroup parent)
        {
            View mySpinner = clsGlobal.Inflate(R.layout.vw_spinner_proxy, parent, false);
            String ProxyId = liProxy.get(position);
            clsDataTable.DataRow drFind = clsGlobal.dtProxy.Find(ProxyId);
            TextView tv = (TextView) mySpinner.findViewById(R.id.spinner_proxy_txt_company_name);
            tv.setText(drFind.GetData("CompanyName").toString());

            tv = (TextView) mySpinner.findViewById(R.id.spinner_proxy_txt_country_name);
            tv.setText(clsGlobal.GetCountryName(drFind.GetData("CountryCode").toString()));

            tv = (TextView) mySpinner.findViewById(R.id.spinner_proxy_txt_payment);
            if(drFind.GetData("Payment").equals("1"))
                tv.setText(clsGlobal.Kamus("Free"));
            else
                tv.setText(clsGlobal.Kamus("Paid"));

            tv = (TextView) mySpinner.findViewById(R.id.spinner_proxy_txt_type);
            if(drFind.GetData("Type").equals("1"))
                tv.setText(clsGlobal.Kamus("label00089"));
            else
                tv.setText(clsGlobal.Kamus("label00088"));

            return mySpinner;
        }
        public View getCustomView2(int position, View convertView, ViewGroup parent)
        {
            // Like getCustomView but with the company name only. It expects every liProxy id to
            // have a dtProxy row, which holds because the download callback fills both together.
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
            String ProxyId = liProxy.get(position);
            clsDataTable.DataRow drFind = clsGlobal.dtProxy.Find(ProxyId);
            TextView tv = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
            tv.setText(drFind.GetData("CompanyName").toString());

            return mySpinner;
        }
    }

    /**
     * Stores RowIndex for the confirm handler in OnViewClick and shows the entry's alias; IsAdd is
     * left untouched.
     */
    void Delete(int RowIndex)
    {
        if(dlg == null)
        {
            EditRowIndex = RowIndex;
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);
            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Delete"));
            TextView tv = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_content);
            tv.setText(clsGlobal.dtCloudId.GetDataRows(EditRowIndex).GetData("Alias").toString());

            vw.findViewById(R.id.pop_up_delete_device_btnt_yes).setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_delete_device_btnt_no).setOnClickListener(onClick);

            dlg = clsGlobal.ShowCancelableDialog("", vw);
            dlg.setOnDismissListener(new Dialog.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dlg = null;
                }
            });
        }
    }
    /**
     * Opens the proxy picker over the add/edit pop-up. It uses dlgProxySelector so dlg stays open underneath.
     */
    void ShowListSelector()
    {
        if(dlgProxySelector == null)
        {
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_selector);

            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_selector_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Cloud"));
            vw.findViewById(R.id.pop_up_selector_et_search).setVisibility(View.GONE);


            // Builds a separate table from schema 10001 with three extra text columns, so each row
            // can show the country name and the payment and type words. It is rebuilt from dtProxy
            // each time the picker opens, so it reflects the latest download.
            clsDataTable dtSearch = clsGlobal.CreateSpecificDataSchema(10001);
            dtSearch.AddColumns("CountryCodeStr");
            dtSearch.AddColumns("TypeStr");
            dtSearch.AddColumns("PaymentStr");
            for(int i=0; i<clsGlobal.dtProxy.Count(); i++)
            {
                clsDataTable.DataRow dr = clsGlobal.dtProxy.GetDataRows(i);
                clsDataTable.DataRow drNew = dtSearch.NewRow();
                drNew.SetData("PrimaryKey", dr.GetData("ProxyId"));
                drNew.SetData("ProxyId", dr.GetData("ProxyId"));
                drNew.SetData("CountryCode", dr.GetData("CountryCode"));
                drNew.SetData("CompanyName", dr.GetData("CompanyName"));
                drNew.SetData("Type", dr.GetData("Type"));
                drNew.SetData("Payment", dr.GetData("Payment"));
                drNew.SetData("IpAddress", dr.GetData("IpAddress"));
                drNew.SetData("PortForClient", dr.GetData("PortForClient"));
                drNew.SetData("PortForServer", dr.GetData("PortForServer"));
                drNew.SetData("URLCloudForClient", dr.GetData("URLCloudForClient"));
                drNew.SetData("URLCloudForServer", dr.GetData("URLCloudForServer"));
                drNew.SetData("CountryCodeStr", clsGlobal.GetCountryName(dr.GetData("CountryCode").toString()));
                drNew.SetData("PaymentStr", dr.GetData("Payment").equals("1") ? clsGlobal.Kamus("Free") : clsGlobal.Kamus("Paid"));
                drNew.SetData("TypeStr", dr.GetData("Type").equals("1") ? clsGlobal.Kamus("label00089") : clsGlobal.Kamus("label00088"));
                dtSearch.AddRows(drNew);
            }

            List<Integer> ViewIdHolder = new ArrayList<Integer>();
            ViewIdHolder.add(R.id.row_proxy_txt_company_name);
            ViewIdHolder.add(R.id.row_proxy_txt_country_name);
            ViewIdHolder.add(R.id.row_proxy_txt_payment);
            ViewIdHolder.add(R.id.row_proxy_txt_type);

            ListView lv = (ListView) vw.findViewById(R.id.pop_up_selector_lv);
            adapterProxySelector = new clsMyAdapter(lv, dtSearch, clsMsgComp.Upd_AddOrReplace, R.layout.vw_row_proxy, ViewIdHolder);
            // A tap on any of the four text views selects that proxy: the button text and tag are
            // updated and only the picker closes, so dlg stays open beneath it.
            adapterProxySelector.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener()
            {
                @Override
                public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected)
                {
                    switch (SubItemView.getId())
                    {
                        case R.id.row_proxy_txt_company_name:
                        case R.id.row_proxy_txt_type:
                        case R.id.row_proxy_txt_country_name:
                        case R.id.row_proxy_txt_payment:
                            btntProxy.setText(drSelected.GetData("CompanyName").toString());
                            btntProxy.setTag(btntProxy.getId(), drSelected.GetData("ProxyId"));
                            dlgProxySelector.dismiss();
                            break;
                    }
                }
            });

            dlgProxySelector = clsGlobal.ShowCancelableDialog("", vw);
            // Clears the field so the next press of the proxy button can open the picker again.
            dlgProxySelector.setOnDismissListener(new Dialog.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dlgProxySelector = null;
                }
            });
        }
    }
    /**
     * With no rows left, stores an empty string under "CloudIdAlias". Otherwise it calls
     * SaveCloudId for each remaining row in table order.
     */
    void SaveAllCloudId()
    {
        if(clsGlobal.dtCloudId.Count() == 0)
            clsGlobal.SavePref("CloudIdAlias", "");
        for(int i=0; i<clsGlobal.dtCloudId.Count(); i++)
        {
            clsDataTable.DataRow dr = clsGlobal.dtCloudId.GetDataRows(i);
            clsGlobal.SaveCloudId(dr.GetData("CloudId").toString(), dr.GetData("Alias").toString(), dr.GetData("ProxyId").toString(), false, false);
        }
    }

    @Override
    public void OnActionBarBack()
    {
        GoBack();
    }
    /**
     * Used by both back views and the action bar back; replaces the content of frame_1_main with
     * the connection selection fragment.
     */
    void GoBack()
    {
        clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_04a_select_connection2(), 2);
    }
}
