/*
 * Shows the user ids as a grid of icons and lets the user open, rename or delete them.
 * onCreateView builds a one-row table whose User column holds clsGlobal.dtUser, and
 * CustomAmazingAdapter turns it into sections of icon rows through clsAmazingData.getAllData.
 * Clicks are handled by view id in OnViewClick. Tapping an icon stores it in QuickViewClick and
 * opens a Modify/Delete popup; the rename, delete and confirm steps all read the user id from that
 * icon's tag. A confirmed delete goes out through data manager 10, and its reply arrives in
 * HandleMsg, which triggers a user reload; OnUpdateUser then rebuilds the adapter.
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

public class frg_menu_user extends clsMyFragment {

    /**
     * Popup with the Modify and Delete items that onCreateView adds. Its listener sends rename to
     * AddOrRename and delete to Delete, using the icon saved in QuickViewClick.
     */
    private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain, 0);

    private static final int ID_RENAME = 1;
    private static final int ID_DELETE = 2;
    /**
     * Icon the popup was last opened for. Its tag, stored under its own id, holds the user id that
     * rename, delete and the confirm button act on.
     */
    View QuickViewClick;

    AmazingListView amzListView;
    CustomAmazingAdapter amzAdapter;
    clsDataTable dtAmazing;

    /**
     * Delete confirmation dialog while it is showing. Its dismiss listener sets this back to null,
     * so Delete opens at most one dialog at a time.
     */
    Dialog dlg;
    boolean IsAdd = true;
    /**
     * Cleared the first time the name field is clicked, so its text is wiped only once. Delete
     * sets it back to true.
     */
    boolean FirstEntry = true;

    /**
     * Data manager with id 10. Replies to its delete requests reach HandleMsg under case 10.
     */
    clsDataManager dm10_DeleteUserId;

    @Override
    public void onDestroyView()
    {
        // Destroys the data manager and dismisses the dialog before the view goes, so neither
        // outlives the fragment's view.
        if (dm10_DeleteUserId != null)
            dm10_DeleteUserId.Destroy();

        if (dlg != null)
            dlg.dismiss();

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent = clsGlobal.Inflate(R.layout.frg_menu_user, container, false);

        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_add);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_add_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_add_txt_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_add_btni_add).setOnClickListener(onClick);

        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_add_txt_title);
        tv.setText(clsGlobal.Kamus("User"));

        // Must exist before the confirm button is pressed, because the yes handler calls it
        // without a null check.
        dm10_DeleteUserId = new clsDataManager((short) 10);
        dm10_DeleteUserId.SetOnUpdateDataListener(onUpdateData);

        amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_user);
        amzAdapter = new CustomAmazingAdapter();

        // Table from schema 995 with a single "My Home" group row; the adapter derives every icon
        // row from it. The first setAll passes IncludeSubNull false; OnUpdateUser later passes
        // true only when the logged-in id is ADMIN.
        dtAmazing = clsGlobal.CreateSpecificDataSchema(995);
        clsDataTable.DataRow drNew = dtAmazing.NewRow();
        drNew.SetData("PrimaryKey", 1);
        drNew.SetData("UserGroupId", 1);
        drNew.SetData("UserGroupType", "H");
        drNew.SetData("UserGroupName", "My Home");
        drNew.SetData("User", clsGlobal.dtUser);
        dtAmazing.AddRows(drNew);
        amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow);
        amzListView.setAdapter(amzAdapter);
        amzListView.requestFocus();

        ActionItem ItemRename = new ActionItem(ID_RENAME, clsGlobal.Kamus("Modify"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
        ActionItem ItemDelete = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
        mQuickAction.addActionItem(ItemRename);
        mQuickAction.addActionItem(ItemDelete);

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = source.getActionItem(pos);
                if (actionId==ID_RENAME)
                    AddOrRename(QuickViewClick, false);
                else {
                    // The ADMIN user id, in any case, cannot be deleted; the fragment shows a
                    // toast instead of the dialog.
                    if (QuickViewClick.getTag(QuickViewClick.getId()).toString().toUpperCase().equals("ADMIN"))
                        clsGlobal.Toast(clsGlobal.Kamus("Info00045"));
                    else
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

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_title_add_txt_back :
            case R.id.action_bar_back_title_add_btni_back :
                GoBack();
                break;
            case R.id.action_bar_back_title_add_btni_add :
                AddOrRename(v, true);
                break;
            // A plain tap opens the popup for any logged-in user, whereas a long press opens it
            // only for ADMIN.
            case R.id.amazing_row_child_device_img_icon :
                QuickViewClick = v;
                mQuickAction.show(v);
                break;
            case R.id.pop_up_add_new_device_et_name :
                if (FirstEntry) {
                    FirstEntry = !FirstEntry;
                    ((EditText) v).setText("");
                }
                break;
            case R.id.pop_up_delete_device_btnt_no :
                if (dlg!= null)
                    dlg.dismiss();
                break;
            // UnsetAll clears earlier values, then Set sends a one-element array holding the
            // chosen user id. The result comes back in HandleMsg under case 10.
            case R.id.pop_up_delete_device_btnt_yes :
                dm10_DeleteUserId.UnsetAll();
                dm10_DeleteUserId.Set(new Object[]{QuickViewClick.getTag(QuickViewClick.getId())});
                if (dlg!= null)
                    dlg.dismiss();
                break;
        }
    }

    /**
     * Builds the dialog only if none is showing. Its content text is the user id from the icon's
     * tag, and its buttons feed back into OnViewClick.
     */
    void Delete(View v)
    {
        if (dlg == null)
        {
            FirstEntry = true;
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);
            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Delete User Id"));
            TextView tv = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_content);
            tv.setText(v.getTag(v.getId()).toString());
            vw.findViewById(R.id.pop_up_delete_device_btnt_yes).setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_delete_device_btnt_no).setOnClickListener(onClick);
            dlg = clsGlobal.ShowCancelableDialog("", vw);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }

    /**
     * Both branches replace frame_1_main with the add/edit fragment. Add copies this fragment's
     * bunArgs into a new Bundle. Rename first calls clsRoomManager.ResetRoomPermission with "I",
     * then writes into the new fragment's own bunArgs and passes the user id from the icon's tag.
     */
    void AddOrRename(View v, boolean IsAdd)
    {
        this.IsAdd = IsAdd;
        if (IsAdd) {
            clsMyFragment f = new frg_menu_user_add_edit();
            f.bunArgs = new Bundle(bunArgs);
            f.bunArgs.putBoolean("IsAddUserId", true);
            clsGlobal.ChangeFragment(R.id.frame_1_main, f);
        }
        else {
            clsRoomManager.ResetRoomPermission("I");
            clsMyFragment f = new frg_menu_user_add_edit();
            f.bunArgs.putBoolean("IsAddUserId", false);
            f.bunArgs.putString("UserId", (String) v.getTag(v.getId()));
            clsGlobal.ChangeFragment(R.id.frame_1_main, f);
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            case 10: // Delete UserId
                // Replies with arg1 Upd_UnsetAll are ignored. Any other reply must carry a table whose
                // first row has SuccessFlag; "Y" reloads the users.
                if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
                    clsDataTable dt = (clsDataTable) msg.obj;
                    if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y"))
                        clsGlobal.actMain.RequestUser();
                    else
                        clsGlobal.Toast(clsGlobal.Kamus("Err00033"));
                }
                break;
        }
        // Every message is passed on to the base class after the local handling.
        super.HandleMsg(msg);
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    void GoBack()
    {
        clsMyFragment f = new frg_setting();
        // Returns to the settings fragment in the main frame.
        clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
    }

    @Override
    public void OnUpdateUser()
    {
        // Guards against calls before onCreateView has built the table and adapter. It rebuilds
        // the sections from the same dtAmazing, then refreshes the list.
        if (dtAmazing != null && amzAdapter != null) {
            amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.equals("ADMIN"));
            amzAdapter.notifyDataSetChanged();
        }
    }

    class CustomAmazingAdapter extends AmazingAdapter {
        /**
         * Sections as title and row pairs; each clsDevice is one grid row whose liId lists the
         * user ids in its slots. List positions run through the sections in order, end to end.
         */
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt, int ItemCount) {
            setAll(dt, ItemCount, false);
        }

        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            this.all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
        }

        @Override
        public int getCount() {
            // The total is the sum of the section sizes: sections of 2 and 3 rows give 5.
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }
            return res;
        }

        @Override
        public clsDevice getItem(int position) {
            // Walks the sections, adding each size to offset c. With sizes 2 and 3, position 3
            // falls in section 1 at index 3 - 2 = 1. A position past the end returns null.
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
            // Section headers and the pinned header are always hidden, so the list looks flat.
            view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            header.setVisibility(View.GONE);
        }

        @Override
        public int getPositionForSection(int section) {
            // Clamps the section into range. With no sections it becomes -1, the loop never runs,
            // and the method returns 0.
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
            // Uses the same offset walk as getItem, but returns the section index, or -1 past the
            // end.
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
            String[] res = new String[getAll().size()];
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }
            return res;
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // Child slots are created only when there is no recycled view, one per id in the
            // current row. A recycled view keeps its children, so each row's liId needs at least
            // as many entries as the view has children.
            View res = convertView;

            clsDevice device = getItem(position);

            LinearLayout ll;

            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);

                // ADD ROWS TO DEVICE OF VIEW
                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
                for (int i=0;i<device.liId.size();i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
                    ImageView imgIcon = (ImageView) v.findViewById(R.id.amazing_row_child_device_img_icon);
                    TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
                    imgIcon.setOnClickListener(onClick);
                    imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Only an ADMIN login opens the popup on long press. Returning false
                            // leaves the long press unconsumed.
                            if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                                QuickViewClick = v;
                                mQuickAction.show(v);
                            }
                            return false;
                        }
                    });
                    // A zero width with weight 1 gives every slot an equal share: four slots each
                    // take a quarter of the row.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    v.setLayoutParams(params);
                    ll.addView(v);
                }
            }
            // PUT DEVICE TO ROWS OF VIEW
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            }
            else {
                ll.setVisibility(View.VISIBLE);
                for (int i=0;i<ll.getChildCount();i++) {
                    View v = ll.getChildAt(i);
                    // "-1" marks an empty slot. INVISIBLE keeps the slot's space, so the other
                    // icons stay in their columns.
                    if (device.liId.get(i).equals("-1")) {
                        v.setVisibility(View.INVISIBLE);
                    }
                    else {
                        v.setVisibility(View.VISIBLE);
                        ImageView imgIcon = (ImageView) v.findViewById(R.id.amazing_row_child_device_img_icon);
                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
                        // The tag is stored under the view's own id, which is the key that the
                        // getTag(getId()) calls read back.
                        imgIcon.setTag(imgIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));

                        imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.user));
                        tvName.setText((String) device.liId.get(i));
                    }
                }
            }

            return res;
        }
    }
}
