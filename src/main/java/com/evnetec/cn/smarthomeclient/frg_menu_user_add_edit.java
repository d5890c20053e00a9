/*
 * A screen for creating a user or editing an existing one and choosing which rooms that user may
 * use. onCreateView reads IsAddUserId and UserId from bunArgs, creates four data managers numbered
 * 9, 32, 14 and 31 that share the onUpdateData listener, and fills the fields. HandleMsg
 * dispatches replies on msg.what using those same numbers. Pressing yes validates the input, then
 * sends an add (9) or an edit (32). A successful reply refreshes the user list and sends the room
 * permissions (14), and the reply to that returns to frg_menu_user. Room choices live in the
 * RoomPermission column of the shared clsGlobal.dtRoom table as "A" or "I".
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class frg_menu_user_add_edit extends clsMyFragment {

    /**
     * One manager per request number. Each is created in onCreateView and destroyed in
     * onDestroyView.
     */
    clsDataManager dm9_AddUserId;
    clsDataManager dm32_EditUserId;
    clsDataManager dm14_SetUserPermissons;
    clsDataManager dm31_ListUserPermissions;

    EditText etUserId;
    EditText etUserName;
    EditText etPassword;
    EditText etPasswordConfirm;
    /**
     * Binds the rows of clsGlobal.dtRoom to the list of room checkboxes.
     */
    clsMyAdapter adapter;

    @Override
    public void onDestroyView() {

        // Each field is null-checked because it is only assigned in onCreateView. The managers and
        // the adapter are released before the superclass tears the view down.
        if(dm9_AddUserId!=null){
            dm9_AddUserId.Destroy();
        }
        if(dm32_EditUserId!=null){
            dm32_EditUserId.Destroy();
        }
        if(dm14_SetUserPermissons!=null){
            dm14_SetUserPermissons.Destroy();
        }
        if(dm31_ListUserPermissions!=null){
            dm31_ListUserPermissions.Destroy();
        }

        if(adapter!=null){
            adapter.Destroy();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        // The layout is inflated through clsGlobal rather than the supplied inflater.
        View Parent = clsGlobal.Inflate(R.layout.frg_menu_user_add_edit,container,false);

        // The activity's action bar is swapped to a back-and-title layout each time this view is
        // built. Both the back icon and the back text route to GoBack through OnViewClick.
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        // Add mode shows a fixed title. Edit mode formats the UserId into the Edit1 text.
        if(bunArgs.getBoolean("IsAddUserId")){
            tv.setText(clsGlobal.Kamus("Add User"));
        }else{
            tv.setText(String.format(clsGlobal.Kamus("Edit1"), bunArgs.getString("UserId")));
        }
        dm9_AddUserId = new clsDataManager((short)9);
        dm9_AddUserId.SetOnUpdateDataListener(onUpdateData);
        dm32_EditUserId = new clsDataManager((short)32);
        dm32_EditUserId.SetOnUpdateDataListener(onUpdateData);
        dm14_SetUserPermissons = new clsDataManager((short)14);
        dm14_SetUserPermissons.SetOnUpdateDataListener(onUpdateData);
        dm31_ListUserPermissions = new clsDataManager((short)31);
        dm31_ListUserPermissions.SetOnUpdateDataListener(onUpdateData);

        etUserId = (EditText) Parent.findViewById(R.id.menu_user_add_edit_et_user_id);
        etUserName = (EditText) Parent.findViewById(R.id.menu_user_add_edit_et_user_name);
        etPassword = (EditText) Parent.findViewById(R.id.menu_user_add_edit_et_password);
        CheckBox chk = (CheckBox) Parent.findViewById(R.id.menu_user_add_edit_chk_password);
        chk.setOnClickListener(onClick);
        Parent.findViewById(R.id.menu_user_add_edit_btnt_no).setOnClickListener(onClick);
        Parent.findViewById(R.id.menu_user_add_edit_btnt_yes).setOnClickListener(onClick);

        // Called before request 31 is issued, so the "A" marks that its reply sets land on top of
        // this "I" state.
        clsRoomManager.ResetRoomPermission("I");
        // The user id can only be typed in add mode. In edit mode it is the key sent with request
        // 32.
        etUserId.setEnabled(bunArgs.getBoolean("IsAddUserId"));
        if(bunArgs.getBoolean("IsAddUserId")){
            etUserId.setText("");
            etUserName.setText("");
            etPassword.setText("");
        }else{
            // Asks for the rooms this user already has. The reply is handled under case 31 in
            // HandleMsg.
            dm31_ListUserPermissions.Set(new Object[]{bunArgs.getString("UserId")});
            etUserId.setText(bunArgs.getString("UserId"));
            // Name and password come from the cached user table. If the id is not found there,
            // both fields keep their layout defaults.
            clsDataTable.DataRow dr = clsGlobal.dtUser.Find(bunArgs.getString("UserId"));
            if(dr!=null){
                etUserName.setText(dr.GetData("UserName").toString());
                etPassword.setText(dr.GetData("Password").toString());
            }
        }

        // The row view ids handed to the adapter, in this order, for each room row.
        List<Integer> ViewIdHolder = new ArrayList<>();
        ViewIdHolder.add(R.id.menu_user_add_edit_row_img_room_icon);
        ViewIdHolder.add(R.id.menu_user_add_edit_row_txt_room_name);
        ViewIdHolder.add(R.id.menu_user_add_edit_row_chk_select);

        ListView lv = (ListView)Parent.findViewById(R.id.lv_menu_user_add_edit_list);
        adapter = new clsMyAdapter(
                lv,
                clsGlobal.dtRoom,
                clsMsgComp.Upd_ClearThenAdd,
                R.layout.vw_menu_user_add_edit_row,
                ViewIdHolder);
        adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener(){
            @Override
            public void OnListViewItemClick(
                    AdapterView<?> DataAdapter,
                    View ItemView,
                    View SubItemView,
                    int Position,
                    clsDataTable.DataRow drSelected) {
                switch (SubItemView.getId()){
                    case R.id.menu_user_add_edit_row_chk_select:
                        // Ticking or unticking writes "A" or "I" straight into the room's row,
                        // which is what SaveUserPermission later reads.
                        drSelected.SetData("RoomPermission",((CheckBox)SubItemView).isChecked()?"A":"I");
                        break;
                }
            }
        });
        // The comparison ignores case, so "admin" and "Admin" also hide the permission section.
        // The null check covers add mode, where no UserId may have been passed.
        if(bunArgs.getString("UserId")!=null && bunArgs.getString("UserId").toUpperCase().equals("ADMIN")) {
            Parent.findViewById(R.id.menu_user_add_edit_txt_spacer).setVisibility(View.GONE);
            Parent.findViewById(R.id.ll_menu_user_add_edit_user_permissions).setVisibility(View.GONE);
        }

        return Parent;
    }


    @Override
    public void OnViewClick(View v) {
        switch (v.getId()){
            case R.id.action_bar_back_title_btni_back:
            case R.id.action_bar_back_title_txt_back:
                GoBack();
                break;
            case R.id.menu_user_add_edit_chk_password:
                // Ticked shows the password as plain text; unticked masks it again.
                if(((CheckBox)v).isChecked()){
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.menu_user_add_edit_btnt_no:
                GoBack();
                break;
            case R.id.menu_user_add_edit_btnt_yes:
                // Nothing is sent unless every field passes CekValid.
                if(CekValid()) {
                    if (bunArgs.getBoolean("IsAddUserId")) {
                        // The typed id is stored in bunArgs because SaveUserPermission reads the
                        // UserId from there after reply 9 arrives.
                        bunArgs.putString("UserId", etUserId.getText().toString());
                        // HandleMsg ignores updates whose arg1 is Upd_UnsetAll, so this clearing
                        // is not taken as a reply.
                        dm9_AddUserId.UnsetAll();
                        // The add payload is one nested array of id, name and password.
                        dm9_AddUserId.Set(new Object[]{
                                new Object[]{
                                        etUserId.getText().toString(),
                                        etUserName.getText().toString(),
                                        etPassword.getText().toString()}
                        });
                    } else {
                        dm32_EditUserId.UnsetAll();
                        // The edit payload puts the id first, then a nested array of name and
                        // password.
                        dm32_EditUserId.Set(new Object[]{
                                etUserId.getText().toString(),
                                new Object[]{
                                        etUserName.getText().toString(),
                                        etPassword.getText().toString()}
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what){
            case 32:
                if(msg.arg1!=clsMsgComp.Upd_UnsetAll) {
                    clsDataTable dt = (clsDataTable) msg.obj;
                    // Only the first row's SuccessFlag is checked. Any value other than "Y" shows
                    // Err00034.
                    if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
                        // The user list is refreshed and the permissions are sent in one step, so
                        // request 14 is only ever issued after a successful add or edit.
                        clsGlobal.actMain.RequestUser();
                        SaveUserPermission();
                    } else {
                        clsGlobal.Toast(clsGlobal.Kamus("Err00034"));
                    }
                }
                break;
            case 9:
                if(msg.arg1!=clsMsgComp.Upd_UnsetAll) {
                    clsDataTable dt = (clsDataTable) msg.obj;
                    clsDataTable.DataRow dr = dt.GetDataRows(0);
                    if (dr.GetData("SuccessFlag").equals("Y")) {
                        clsGlobal.actMain.RequestUser();
                        SaveUserPermission();
                    } else {
                        // The server's ReasonFlag is turned into an add-user error text.
                        clsGlobal.Toast(clsDescription.Get(dr.GetData("ReasonFlag"), clsDescription.DType.Error_AddUserId));
                    }
                }
                break;
            case 31:
                // Unlike the other cases, this one does not check for Upd_UnsetAll. Each returned
                // RoomId is marked "A". The display is refreshed once per row, so three rooms
                // cause three refreshes.
                clsDataTable dt = (clsDataTable)msg.obj;
                for(int i=0;i<dt.Count();i++){
                    clsRoomManager.SetRoomPermission((Integer)dt.GetDataRows(i).GetData("RoomId"), "A");
                    adapter.RefreshDisplay();
                }
                break;
            case 14:
                // A finished permission save ends the screen.
                if(msg.arg1!=clsMsgComp.Upd_UnsetAll) GoBack();
                break;
        }
        // Every message also goes to the superclass after the cases above.
        super.HandleMsg(msg);
    }

    void SaveUserPermission(){
        Vector<Object[]> vecRoom = new Vector<>();
        for(int i=0;i<clsGlobal.dtRoom.Count();i++){
            clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(i);
            if(dr.GetData("RoomPermission").equals("A")) {
                Object[] obLoop = new Object[]{
                        dr.GetData("RoomId")
                };
                vecRoom.add(obLoop);
            }
        }
        dm14_SetUserPermissons.UnsetAll();
        dm14_SetUserPermissons.Set(new Object[]{
                new Object[]{
                        bunArgs.getString("UserId"),
                        vecRoom.size(),
                        vecRoom
                }
        });
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Always replaces the main frame with a new frg_menu_user, whether the user cancelled, pressed
     * back or finished saving.
     */
    void GoBack() {
        clsGlobal.ChangeFragment(R.id.frame_1_main,new frg_menu_user());
    }

    /**
     * Checks the fields in order and stops at the first failure. It shows a toast, opens the
     * keyboard on the failing field and returns false. For example, a nine-character id fails the
     * 8 limit with Err00050 formatted with 8. Only after the length checks (id 8, name 40,
     * password 18) does the password complexity check run.
     */
    boolean CekValid(){
        if(etUserId.getText()==null || etUserId.getText().toString().equals("")){
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etUserId);
        }else if(etUserId.getText().toString().length()>8){
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 8));
            clsGlobal.ShowKeyboard(etUserId);
        }else if(etUserName.getText()==null || etUserName.getText().toString().equals("")){
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etUserName);
        }else if(etUserName.getText().toString().length()>40){
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
            clsGlobal.ShowKeyboard(etUserName);
        }else if(etPassword.getText()==null || etPassword.getText().toString().equals("")){
            clsGlobal.Toast(String.format(clsGlobal.Kamus("label00040")));
            clsGlobal.ShowKeyboard(etPassword);
        }else if(etPassword.getText().toString().length()>18){
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 18));
            clsGlobal.ShowKeyboard(etPassword);
        }else{
            // The first character of the security level selects the complexity rule. A result of
            // "Z" means the password passed. Any other result is looked up as a change-password
            // error text.
            String result = clsGlobal.CheckPasswordComplexity(
                    clsGlobal.getSecurityLevel().charAt(0),
                    etPassword.getText().toString()).toString();
            if(!result.equals("Z")){
                clsGlobal.Toast(clsDescription.Get(result,clsDescription.DType.Error_ChangePassword));
                clsGlobal.ShowKeyboard(etPassword);
            }
            else{
                return true;
            }
        }
        return false;
    }
}
