/*
 * Shows the saved wizard templates as a grid of icons inside one list group with hidden headers,
 * and lets the user run, add, modify or delete them. onCreateView sets up the action bar, two data
 * managers (codes 23 and 25), the adapter and a long-press QuickAction menu. A tap on an icon runs
 * its template through manager 25, after a confirmation dialog when
 * clsGlobal.IsWizardNeedConfirmation is set. A long press stores the icon in QuickViewClick, so
 * the menu's Modify and Delete actions know which template id to use. Replies arrive in HandleMsg:
 * a successful delete makes the main activity request templates again, and OnUpdateTemplate
 * rebuilds the adapter from dtAmazing.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class frg_menu_wizard extends clsMyFragment {

    CustomAmazingAdapter amzAdapter;
    AmazingListView amzListView;
    /**
     * Sends template delete requests; its results are handled under case 23 of HandleMsg, matching
     * the code it is created with.
     */
    clsDataManager dm23_DeleteTemplate;
    /**
     * Runs one template by id; its results are handled under case 25 of HandleMsg.
     */
    clsDataManager dm25_ExecuteSpecificWizard;
    /**
     * The open delete dialog, or null. Delete opens a new one only while this is null, and the
     * dialog's dismiss listener sets it back to null.
     */
    Dialog dlg;
    /**
     * Built during field initialisation, so clsGlobal.actMain must already be set when this
     * fragment is constructed; every icon's long press shows this same menu.
     */
    private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain, 0);
    private static final int ID_RENAME = 1;
    private static final int ID_DELETE = 2;
    /**
     * Single-row table whose row carries clsGlobal.dtTemplate; it is kept so that OnUpdateTemplate
     * can rebuild the adapter from it.
     */
    clsDataTable dtAmazing;
    /**
     * Icon last long-pressed. Its tag, keyed by its own view id, holds the template id read by
     * Modify, by Delete and by the delete dialog's Yes button.
     */
    View QuickViewClick;
    @Override
    public void onDestroyView() {
        // Releases both data managers and closes any open dialog before the view goes away, so
        // neither outlives the fragment's view.
        if(dm23_DeleteTemplate!=null)
            dm23_DeleteTemplate.Destroy();
        if(dm25_ExecuteSpecificWizard!=null)
            dm25_ExecuteSpecificWizard.Destroy();
        if(dlg!=null)
        {
            dlg.dismiss();
        }
        super.onDestroyView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View Parent = clsGlobal.Inflate(R.layout.frg_menu_wizard, container, false);

        // Swaps in the back/title/add action bar. The back text, back icon and add icon all reach
        // OnViewClick through onClick.
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_add);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_add_btni_back).setOnClickListener(this.onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_add_txt_back).setOnClickListener(this.onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_add_btni_add).setOnClickListener(this.onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_add_txt_title);
        tv.setText(clsGlobal.Kamus("Wizard"));

        // The codes passed here are the msg.what values that HandleMsg switches on.
        dm23_DeleteTemplate=new clsDataManager((short) 23);
        dm23_DeleteTemplate.SetOnUpdateDataListener(onUpdateData);
        dm25_ExecuteSpecificWizard=new clsDataManager((short) 25);
        dm25_ExecuteSpecificWizard.SetOnUpdateDataListener(onUpdateData);

        amzListView=(AmazingListView)Parent.findViewById(R.id.lv_menu_wizard);

        amzAdapter=new CustomAmazingAdapter();
        // a single header group holding all wizard templates
        dtAmazing=clsGlobal.CreateSpecificDataSchema(994);
        clsDataTable.DataRow drNew=dtAmazing.NewRow();
        // Group type H with a single row gives the adapter exactly one section, whose items come
        // from the template table stored under Wizard.
        drNew.SetData("PrimaryKey",1);
        drNew.SetData("WizardGroupId",1);
        drNew.SetData("WizardGroupType","H");
        drNew.SetData("WizardGroupName","Wizard");
        drNew.SetData("Wizard",clsGlobal.dtTemplate);
        dtAmazing.AddRows(drNew);
        // AmazingItemPerRow sets how many template ids share one list row.
        amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow);
        amzListView.setAdapter(amzAdapter);
        amzListView.requestFocus();

        // add action items into QuickAction

        ActionItem renameItem = new ActionItem(ID_RENAME, clsGlobal.Kamus("Modify"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
        ActionItem deleteItem = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));

        mQuickAction.addActionItem(renameItem);
        mQuickAction.addActionItem(deleteItem);

        // Set listener for action item clicked
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);

                // Only two actions are added, so anything other than rename is ID_DELETE and opens
                // the delete dialog.
                if (actionId == ID_RENAME) {
                    AddOrRename(QuickViewClick,false);
                } else {
                    Delete(QuickViewClick);
                }
            }
        });

        mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });


        return Parent;
    }

    boolean IsAdd=true;

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_title_add_txt_back:
            case R.id.action_bar_back_title_add_btni_back: {
                GoBack();
                break;
            }
            case R.id.action_bar_back_title_add_btni_add: {
                AddOrRename(v,true);
                break;
            }
            // A tap on a template icon. Its tag, keyed by its own view id, is the template id set
            // in getAmazingView.
            case R.id.amazing_row_child_device_img_icon:
            {
                View.OnClickListener onConfirmationClick=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only Yes sends the run request; Yes and every other button close the
                        // confirmation dialog afterwards.
                        switch(v.getId())
                        {
                            case R.id.pop_up_confirmation_yes:
                            {
                                // The Yes button's tag is read as the template's data row, and its
                                // TemplateId column is sent as the only parameter.
                                clsDataTable.DataRow dr=(clsDataTable.DataRow) v.getTag();
                                dm25_ExecuteSpecificWizard.UnsetAll();
                                dm25_ExecuteSpecificWizard.Set(new Object[]{new Object[]{dr.GetData("TemplateId")}});
                                break;
                            }
                        }
                        clsGlobal.dlgConfirmation.dismiss();
                    }
                };

                // With confirmation on, the dialog shows the template name in message Info00031
                // and receives the template's row. Otherwise the id is sent at once. Both paths
                // call UnsetAll on the manager before Set.
                if(clsGlobal.IsWizardNeedConfirmation)
                    clsGlobal.ShowConfirmationDialog(String.format(clsGlobal.Kamus("Info00031"),clsWizardManager.GetName((Integer) v.getTag(v.getId()))),onConfirmationClick,clsGlobal.dtTemplate.Find(v.getTag(v.getId())));
                else
                {
                    dm25_ExecuteSpecificWizard.UnsetAll();
                    dm25_ExecuteSpecificWizard.Set(new Object[]{new Object[]{(Integer) v.getTag(v.getId())}});
                }
                break;
            }
            case R.id.pop_up_add_new_device_et_name:
            {
                // Clears the name field on its first click only. FirstEntry then stays false until
                // Delete sets it back to true.
                if(FirstEntry)
                {
                    FirstEntry=FirstEntry?false:true;
                    ((EditText)v).setText("");
                }
                break;
            }
            case R.id.pop_up_delete_device_btnt_no: {
                if(dlg!=null)
                    dlg.dismiss();
                break;
            }
            case R.id.pop_up_delete_device_btnt_yes: {
                dm23_DeleteTemplate.UnsetAll();
                // Sends the long-pressed icon's template id; the outcome is handled under case 23
                // of HandleMsg.
                dm23_DeleteTemplate.Set(new Object[]{QuickViewClick.getTag(QuickViewClick.getId())});
                if(dlg!=null)
                    dlg.dismiss();
                break;
            }
        }
    }


    boolean FirstEntry=true;
    /**
     * Opens a cancelable Yes/No dialog naming the template that dtTemplate finds by the icon's id
     * tag. A call made while a dialog is showing does nothing.
     */
    void Delete(final View v)
    {

        if(dlg==null)
        {
            FirstEntry=true;
            View vw= clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);
            TextView tvTitle=(TextView)vw.findViewById(R.id.pop_up_delete_device_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Delete Wizard"));
            TextView tv=(TextView)vw.findViewById(R.id.pop_up_delete_device_txt_content);
            tv.setText(clsGlobal.dtTemplate.Find(v.getTag(v.getId())).GetData("TemplateName").toString());
            vw.findViewById(R.id.pop_up_delete_device_btnt_yes).setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_delete_device_btnt_no).setOnClickListener(onClick);


            dlg=clsGlobal.ShowCancelableDialog("",vw);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg=null;
                }
            });
        }
    }

    /**
     * Add mode opens the editor with a copy of this fragment's arguments. Rename mode opens it
     * with TemplateId taken from the icon's tag. IsAddMode tells the editor which mode it is in.
     */
    void AddOrRename(final View v, boolean IsAdd)
    {
        {
            this.IsAdd=IsAdd;

        if(IsAdd)
        {
            clsMyFragment f=new frg_menu_wizard_add_edit();
            f.bunArgs=new Bundle(bunArgs);
            f.bunArgs.putBoolean("IsAddMode",true);
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
        }
        else
        {
            clsMyFragment f=new frg_menu_wizard_add_edit();
            f.bunArgs.putBoolean("IsAddMode",false);
            f.bunArgs.putInt("TemplateId",(Integer)v.getTag(v.getId()));
            clsGlobal.ChangeFragment(R.id.frame_1_main,f);
        }
        }
    }
    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            case 25: {
                // When arg1 is Upd_UnsetAll, msg.obj is not read as a result table.
                if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
                    clsDataTable dt = (clsDataTable) msg.obj;
                    // A SuccessFlag of N in row 0 means the run failed. Any other flag shows
                    // nothing.
                    if (dt.GetDataRows(0).GetData("SuccessFlag").equals("N")) {
                        clsGlobal.Toast(clsGlobal.Kamus("Info00002"));
                    }
                }
                break;
            }

            case 23: {
                if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
                    clsDataTable dt = (clsDataTable) msg.obj;
                    // On Y the main activity is asked to request the template list again; any
                    // other flag shows Err00039.
                    if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
                        clsGlobal.actMain.RequestTemplate();
                    } else {
                        clsGlobal.Toast(clsGlobal.Kamus("Err00039"));
                    }
                }
                break;
            }


        }
        // The base handler runs after the local cases, for every message.
        super.HandleMsg(msg);
    }
    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    void GoBack() {
        clsMyFragment f=new frg_main();
        clsGlobal.ChangeFragment(R.id.frame_1_main,f,2);
    }

    @Override
    public void OnUpdateTemplate(){
        // Before onCreateView runs, dtAmazing is null and nothing is rebuilt.
        if(dtAmazing==null)
            return;
        if(amzAdapter!=null)
        {
            amzAdapter.setAll(dtAmazing,clsGlobal.AmazingItemPerRow);
            amzAdapter.notifyDataSetChanged();
        }
    }




    /**
     * Flattens the sections from clsAmazingData into positions. Each clsDevice is one list row
     * whose liId holds that row's template ids, and positions count rows through the sections in
     * order.
     */
    class CustomAmazingAdapter extends AmazingAdapter {
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }
        /**
         * The two-argument form passes IncludeSubNull as false.
         */
        public void setAll(clsDataTable dt,int ItemCount) {
            setAll(dt,ItemCount,false);
        }

        public void setAll(clsDataTable dt,int ItemCount,boolean IncludeSubNull) {
            all=clsAmazingData.getAllData(dt,ItemCount,IncludeSubNull);
        }

        @Override
        public int getCount() {
            // Counts rows, not templates. Example: sections holding 2 and 3 rows give a count of
            // 5.
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }

            return res;
        }

        @Override
        public clsDevice getItem(int position) {

            // c is the first position of section i. Example: with sections of 2 and 3 rows,
            // position 3 falls in section 1 at index 3-2=1. A position past the last row returns
            // null.
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return getAll().get(i).second.get(position - c);
                }

                c += getAll().get(i).second.size();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected void onNextPageRequested(int page) {
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            // Section headers stay hidden, so the single Wizard group shows as plain rows.
            view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            clsDevice device = getItem(position);

            LinearLayout ll;
            // Child slots are created only for a fresh row view, one per id in that row's liId.
            // Recycled views keep their slots, so each row bound to them needs at least that many
            // liId entries.
            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);

                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
                    ImageView imgIcon = (ImageView) v.findViewById(R.id.amazing_row_child_device_img_icon);
                    TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
                    imgIcon.setOnClickListener(onClick);
                    imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Remembers which icon opened the menu, so the chosen action can read
                            // its template id.
                            QuickViewClick=v;
                            mQuickAction.show(v);
                            // Consumed, so lifting the finger does not also click (run) the wizard.
                            return true;
                        }
                    });
                    // Zero width with weight 1 gives each slot an equal share of the row.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.weight = 1.0f;
                    v.setLayoutParams(p);

                    ll.addView(v);
                }

            }

            // Looked up again because a recycled view skips the block above.
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);

            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            } else {
                ll.setVisibility(View.VISIBLE);
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View v = ll.getChildAt(i);
                    // -1 marks an empty slot in the row
                    if (device.liId.get(i).equals(-1)) {
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        v.setVisibility(View.VISIBLE);
                        ImageView imgIcon = (ImageView) v.findViewById(R.id.amazing_row_child_device_img_icon);
                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
                        // Both views are tagged with the template id under their own view id,
                        // which is the key that OnViewClick, Delete and AddOrRename read.
                        imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));
                        // The icon comes from clsWizardManager, and the name comes from the
                        // TemplateName column of dtTemplate.
                        imgIcon.setImageResource(clsWizardManager.GetIcon((Integer) device.liId.get(i)));
                        tvName.setText(clsGlobal.dtTemplate.Find(device.liId.get(i)).GetData("TemplateName").toString());
                    }
                }
            }
            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            header.setVisibility(View.GONE);
        }

        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections are clamped. With no sections, section becomes -1, the loop
            // never runs and 0 is returned. Example: sections of 2 and 3 rows put section 1 at
            // position 2.
            if (section < 0) section = 0;
            if (section >= getAll().size()) section = getAll().size() - 1;
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (section == i) {
                    return c;
                }

                c += getAll().get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns -1 for a position past the last row.
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return i;
                }

                c += getAll().get(i).second.size();
            }
            return -1;
        }

        @Override
        public String[] getSections() {
            // Section names are the first element of each pair.
            String[] res = new String[getAll().size()];
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }

            return res;
        }
    }




}
