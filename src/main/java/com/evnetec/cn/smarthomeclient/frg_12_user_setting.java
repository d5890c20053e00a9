/*
 * Lets the user edit a list of user accounts, each with an id, a name and a password, loaded from
 * and saved to the "UserSetting" preference as lines of three fields joined by "'_'/".
 * onCreateView fills clsGlobal.dtUser from that preference and installs the back/next navigator.
 * It then polls through message 7616 until the navigator is visible, and InitData builds one row
 * view per user in llData, ahead of the add button. CheckllData keeps the Next label in step with
 * the row count and the first user id. Next validates every row with CekValid, writes through
 * SavePref, and moves to the rights or confirmation screen. Back and onDestroyView also call
 * SavePref, but AlreadySavePref lets only the first call write.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * What is on screen lives in llData's row views until SavePref copies it into clsGlobal.dtUser.
 * Because dtUser is reached through clsGlobal rather than this instance, its contents outlive the
 * fragment.
 */
public class frg_12_user_setting extends clsMyFragment {


    /**
     * Holds one row view per user, with the add button as the last child. SavePref, CekValid,
     * CheckllData and the addView index all rely on that layout.
     */
    LinearLayout llData;
    frg_navigator_back_next frgBackNext;
    /**
     * Only the most recently created upper-case watcher is kept here; each row's watcher stays
     * attached to its own field regardless.
     */
    TextWatcher upperCaseTextWatcher;


    @Override
    public void onDestroyView() {

        // Saves what is on screen when the view goes away. After Next or Back has already saved,
        // this call changes nothing because of AlreadySavePref.
        SavePref();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent = clsGlobal.Inflate(R.layout.frg_12_user_setting, container, false);


        // Rebuilds the table from the preference each time the view is created, discarding
        // whatever dtUser held before.
        clsGlobal.dtUser.Clear();
        if (clsGlobal.pref.contains("UserSetting")) {

            String LoadData = clsGlobal.pref.getString("UserSetting", "");
            if (!LoadData.equals("")) {
                String aLoadData[] = LoadData.split("\n");
                for (String szLine : aLoadData) {
                    // The -1 limit keeps empty trailing fields, so "A'_'/B'_'/" splits into three
                    // parts with an empty password.
                    String arField[] = szLine.split("'_'/", -1);

                    // Lines with fewer than two parts are ignored, such as the empty line SavePref
                    // leaves where it dropped a duplicate row.
                    if (arField.length >= 2) {
                        clsDataTable.DataRow drNew = clsGlobal.dtUser.NewRow();
                        // The id is upper-cased on load because SavePref stores it as typed.
                        // PrimaryKey and UserId carry the same value, and Find is called with the
                        // upper-cased id.
                        drNew.SetData("PrimaryKey", arField[0].toUpperCase());
                        drNew.SetData("UserId", arField[0].toUpperCase());

                        drNew.SetData("UserName", arField[1]);
                        drNew.SetData("Password", arField[2]);
                        clsGlobal.dtUser.AddRows(drNew);
                    }
                }
            }
        }

        llData = Parent.findViewById(R.id.llUserData);

        TextView btnt = Parent.findViewById(R.id.user_setting_btnt_add);
        btnt.setOnClickListener(onClick);

        frgBackNext = new frg_navigator_back_next();
        // The same onClick handler serves both navigator buttons; OnViewClick tells them apart by
        // view id.
        frgBackNext.InitButton(onClick, onClick);


        Bundle b = frgBackNext.bunArgs;
        b.putString("BackText", clsGlobal.Kamus("User Setup"));

        // Next leads to the rights screen only when rooms exist (see OnViewClick), so the label
        // follows the same test.
        if (clsGlobal.dtRoom.Count() > 0) {
            b.putString("NextText", clsGlobal.Kamus("User Id Rights"));

        } else {
            b.putString("NextText", clsGlobal.Kamus("Finish"));
        }

        clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);

        // Row building is deferred: message 7616 arrives after 100 ms, and HandleMsg waits for the
        // navigator because CheckllData updates its Next label.
        PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 100);

        return Parent;
    }


    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            case 7616:

                // fill the rows once the back/next navigator is shown; until then look again shortly
                if (!frgBackNext.isVisible()) {
                    PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 100);
                    break;
                }

                InitData();
                break;

        }

        // Every message, handled here or not, is passed on to the base class.
        super.HandleMsg(msg);
    }

    int iUserNum = 0;

    /**
     * Only the zero- and one-user cases change the label. With 1 child (just the add button) it
     * reads Finish; with 2 children it names the single user; with 3 or more it is left as it was.
     */
    public void CheckllData() {


        if (llData.getChildCount() == 1) {
            frgBackNext.UpdateNextText(String.format(clsGlobal.Kamus("Finish")));
            return;
        }


        if (llData.getChildCount() != 2) return;
        // With exactly two children, child 0 is the only user row.
        final EditText et = (EditText) llData.getChildAt(0).findViewById(R.id.user_setting_row_et_user_id);

        if (clsGlobal.dtRoom.Count() > 0) {
            if (et.getText().toString().equals("")) {
                frgBackNext.UpdateNextText(String.format(clsGlobal.Kamus("User Id Rights")));
            } else
                frgBackNext.UpdateNextText(String.format(clsGlobal.Kamus("Name Rights"), et.getText().toString()));

        } else {
            frgBackNext.UpdateNextText(String.format(clsGlobal.Kamus("Finish")));
        }


        // Keeps the label current as the single user's id is typed. For id "AB" with rooms
        // present, Name Rights is formatted with "AB"; clearing the field goes back to User Id
        // Rights.
        et.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if (clsGlobal.dtRoom.Count() > 0) {
                    if (cs.toString().equals("")) {
                        frgBackNext.UpdateNextText(String.format(clsGlobal.Kamus("User Id Rights")));
                    } else
                        frgBackNext.UpdateNextText(String.format(clsGlobal.Kamus("Name Rights"), cs.toString()));

                } else {
                    frgBackNext.UpdateNextText(String.format(clsGlobal.Kamus("Finish")));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    /**
     * Creates one row view per dtUser row in table order, inserting each just before the add
     * button. When the table is empty, a blank row is added so there is one to fill in.
     */
    public void InitData() {

        for (int i = 0; i < clsGlobal.dtUser.Count(); i++) {
            iUserNum++;
            clsDataTable.DataRow drUser = clsGlobal.dtUser.GetDataRows(i);
            final View newRow = clsGlobal.Inflate(R.layout.vw_user_setting_row, null);
            // The row is tagged, under its own view id, with the user id. DeleteUser matches rows
            // by this tag and then looks up the table row with it.
            newRow.setTag(newRow.getId(), drUser.GetData("UserId"));

            final EditText etUserId = (EditText) newRow.findViewById(R.id.user_setting_row_et_user_id);
            etUserId.setText((String) drUser.GetData("UserId"));

            // keeps the user id in upper case while typing
            upperCaseTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The watcher detaches itself before setText, because setText fires
                    // onTextChanged again and would otherwise recurse. The cursor is then moved to
                    // the end, since setText resets it. Typing "ab" leaves "AB".
                    etUserId.removeTextChangedListener(this);
                    etUserId.setText(etUserId.getText().toString().toUpperCase());
                    etUserId.setSelection(etUserId.getText().toString().length());
                    etUserId.addTextChangedListener(this);

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            etUserId.addTextChangedListener(upperCaseTextWatcher);

            final EditText et = (EditText) newRow.findViewById(R.id.user_setting_row_et_user_name);
            et.setText((String) drUser.GetData("UserName"));

            final EditText etPassword = (EditText) newRow.findViewById(R.id.user_setting_row_et_password);
            etPassword.setText((String) drUser.GetData("Password"));


            ImageView btnDelete = (ImageView) newRow.findViewById(R.id.user_setting_row_img_delete);
            btnDelete.setOnClickListener(onClick);

            final CheckBox chk = (CheckBox) newRow.findViewById(R.id.user_setting_row_chk_password);
            chk.setOnClickListener(onClick);
            // The checkbox carries its password field as its tag, so OnViewClick can toggle
            // masking without searching the row.
            chk.setTag(etPassword);
            llData.addView(newRow, llData.getChildCount() - 1);

            // Called after each row, so the Next label reflects the count reached so far; with one
            // loaded user it names that user.
            CheckllData();


        }
        if (clsGlobal.dtUser.Count() == 0) AddNewUer();
    }


    /**
     * Adds an empty row for a new user. No table row is created here; dtUser gets rows only from
     * the load in onCreateView or from SavePref.
     */
    public void AddNewUer() {
        iUserNum++;
        View newRow = clsGlobal.Inflate(R.layout.vw_user_setting_row, null);


        // The tag is a random UUID, distinct for each row, which DeleteUser uses to find this row
        // before any id has been typed.
        newRow.setTag(newRow.getId(), UUID.randomUUID().toString());
        final EditText etUserId = (EditText) newRow.findViewById(R.id.user_setting_row_et_user_id);
        upperCaseTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                etUserId.removeTextChangedListener(this);
                etUserId.setText(etUserId.getText().toString().toUpperCase());
                etUserId.setSelection(etUserId.getText().toString().length());
                etUserId.addTextChangedListener(this);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        etUserId.addTextChangedListener(upperCaseTextWatcher);

        ImageView btnDelete = (ImageView) newRow.findViewById(R.id.user_setting_row_img_delete);
        btnDelete.setOnClickListener(onClick);

        CheckBox chk = (CheckBox) newRow.findViewById(R.id.user_setting_row_chk_password);
        chk.setOnClickListener(onClick);
        chk.setTag(newRow.findViewById(R.id.user_setting_row_et_password));
        llData.addView(newRow, llData.getChildCount() - 1);


        CheckllData();


    }

    /**
     * Removes the first row view whose tag equals sTag and refreshes the label. It then deletes
     * the table row with that key, if Find returns one.
     */
    public void DeleteUser(Object sTag) {

        for (int i = 0; i < llData.getChildCount(); i++) {
            View vRow = llData.getChildAt(i);
            if (vRow.getTag(vRow.getId()).equals(sTag)) {
                llData.removeView(vRow);
                CheckllData();
                break;
            }
        }

        clsDataTable.DataRow drFind = clsGlobal.dtUser.Find(sTag);
        if (drFind != null) clsGlobal.dtUser.DeleteRows(drFind);

        iUserNum--;


    }

    @Override
    public void OnViewClick(View v) {

        switch (v.getId()) {

            case R.id.user_setting_btnt_add:
                AddNewUer();
                break;

            case R.id.navigator_back_next_imgb_back:
                GoBack();
                break;

            case R.id.navigator_back_next_imgb_next:
                // Every row must pass before anything is saved or the screen changes. The first
                // failing field gets a toast and the keyboard.
                if (CekValid()) {

                    View vDuplicateUserId = SavePref();

                    if (vDuplicateUserId == null) {
                        // The rights screen opens for the first saved user only when both users
                        // and rooms exist. Otherwise the confirmation screen opens, flagged as
                        // coming from this screen.
                        if (clsGlobal.dtUser.Count() > 0) {

                            if (clsGlobal.dtRoom.Count() > 0) {

                                clsDataTable.DataRow dr = clsGlobal.dtUser.GetDataRows(0);
                                clsMyFragment f = new frg_13_user_permission_setting();
                                f.bunArgs.putString("UserId", dr.GetData("UserId").toString());
                                clsGlobal.ChangeFragment(R.id.frame_1_main, f, 1);


                            } else {

                                clsMyFragment f = new frg_14_system_setting_confirmation();
                                f.bunArgs.putBoolean("frg_12_user_setting", true);
                                clsGlobal.ChangeFragment(R.id.frame_1_main, f, 1);
                            }

                        } else {
                            clsMyFragment f = new frg_14_system_setting_confirmation();
                            f.bunArgs.putBoolean("frg_12_user_setting", true);
                            clsGlobal.ChangeFragment(R.id.frame_1_main, f, 1);

                        }
                    } else {

                        // A non-null result from SavePref is the user id field of a row that was
                        // left out; the save runs again on the next Next.
                        AlreadySavePref = false;
                        clsGlobal.Toast(clsGlobal.Kamus("Err00017"));
                        clsGlobal.ShowKeyboard(vDuplicateUserId);
                    }
                }
                break;

            case R.id.user_setting_row_img_delete:
                // The delete image sits two levels below the row view, so the grandparent holds
                // the row tag.
                View vParent = (View) v.getParent();
                View vpParent = (View) vParent.getParent();
                DeleteUser(vpParent.getTag(vpParent.getId()));
                break;

            case R.id.user_setting_row_chk_password:
                // Checked shows the password as plain text; unchecked masks it again.
                if (((CheckBox) v).isChecked()) {
                    EditText et = (EditText) v.getTag();
                    et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    EditText et = (EditText) v.getTag();
                    et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
        }
    }

    /**
     * Set by the first SavePref call. It is reset only in OnViewClick when a duplicate id is
     * found, so that the next Next saves again.
     */
    boolean AlreadySavePref = false;
    /**
     * Returns the user id field of the last row whose id repeats an earlier one. It returns null
     * when every id is unique, or when the save has already been done.
     */
    View SavePref() {

        EditText result = null;
        // Only the first call on this fragment writes the preference, or the first after a
        // duplicate user id. Later calls, such as onDestroyView after Next or Back, return null
        // and change nothing.
        if (!AlreadySavePref) {
            AlreadySavePref = true;
            String SaveData = "";

            // The table is rebuilt from the screen rows, so rows deleted on screen are gone from
            // it after the save.
            clsGlobal.dtUser.Clear();
            // the last child of llData is the add button, not a user row
            for (int i = 0; i < llData.getChildCount() - 1; i++) {
                View vRow = llData.getChildAt(i);
                EditText etUserId = (EditText) vRow.findViewById(R.id.user_setting_row_et_user_id);
                EditText etName = (EditText) vRow.findViewById(R.id.user_setting_row_et_user_name);
                EditText etPassword = (EditText) vRow.findViewById(R.id.user_setting_row_et_password);
                // When Find returns a row for this user id, the current row is left out of both the
                // table and the saved text, and its user id field becomes the result.
                clsDataTable.DataRow drFind = clsGlobal.dtUser.Find(etUserId.getText().toString().toUpperCase());
                if (drFind == null) {
                    clsDataTable.DataRow newRow = clsGlobal.dtUser.NewRow();
                    newRow.SetData("PrimaryKey", etUserId.getText().toString().toUpperCase());
                    newRow.SetData("UserId", etUserId.getText().toString().toUpperCase());

                    newRow.SetData("UserName", etName.getText().toString());
                    newRow.SetData("Password", etPassword.getText().toString());

                    // The id goes into the text as typed, not upper-cased; the load in
                    // onCreateView upper-cases it.
                    SaveData += etUserId.getText().toString() +
                            "'_'/" + etName.getText().toString() +
                            "'_'/" + etPassword.getText().toString();

                    clsGlobal.dtUser.AddRows(newRow);
                } else
                    result = etUserId;

                // A newline follows every row except the last user row, whether or not that row
                // was kept. With ids A, A, B the text is "A'_'/n'_'/p\n\nB'_'/n'_'/p", and the
                // empty middle line is skipped on load.
                if (i < llData.getChildCount() - 2) SaveData += "\n";

            }

            // The text is passed even when duplicates were dropped. With no user rows the loop
            // never runs, so an empty string is passed and the next load finds no users.
            clsGlobal.SavePref("UserSetting", SaveData);

        }
        return result;
    }

    /**
     * Checks rows from top to bottom and stops at the first failure. The add button at the end has
     * no user id field, so findViewById returns null and that child passes.
     */
    boolean CekValid() {

        for (int i = 0; i < llData.getChildCount(); i++) {
            View vRow = llData.getChildAt(i);

            if (CekValid(vRow) == false) return false;
        }
        return true;
    }

    /**
     * Fields are checked in this order: user id of 1 to 8 characters, name of 1 to 40, password of
     * 1 to 18, then the complexity rule for the first character of the security level. An empty
     * field gives Err00015; an overlong one gives Err00050 formatted with its limit, so a
     * 9-character id reports 8.
     */
    boolean CekValid(View Parent) {
        EditText et = (EditText) Parent.findViewById(R.id.user_setting_row_et_user_id);
        if (et != null) {
            if (et.getText() == null || et.getText().toString().equals("")) {
                clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
                clsGlobal.ShowKeyboard((et));
                return false;

            } else if (et.getText().toString().length() > 8) {
                clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 8));
                clsGlobal.ShowKeyboard((et));
                return false;
            }
        }
        // From here et refers to the name field; the null tests only skip views that have no user
        // id field.
        if (et != null) {
            et = (EditText) Parent.findViewById(R.id.user_setting_row_et_user_name);
            if (et.getText() == null || et.getText().toString().equals("")) {
                clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
                clsGlobal.ShowKeyboard((et));
                return false;

            } else if (et.getText().toString().length() > 40) {
                clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
                clsGlobal.ShowKeyboard((et));
                return false;
            }
        }

        if (et != null) {
            EditText etPassword = (EditText) Parent.findViewById(R.id.user_setting_row_et_password);
            if (etPassword.getText() == null || etPassword.getText().toString().equals("")) {
                clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
                clsGlobal.ShowKeyboard(etPassword);
                return false;
            } else if (etPassword.getText().toString().length() > 18) {
                clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 18));
                clsGlobal.ShowKeyboard(etPassword);
                return false;
            }

            // Any result other than "Z" counts as a failure, and its code is turned into the toast
            // text by clsDescription.
            String sResult = clsGlobal.CheckPasswordComplexity(clsGlobal.getSecurityLevel().charAt(0), etPassword.getText().toString()).toString();
            if (!sResult.equals("Z")) {

                clsGlobal.Toast(clsDescription.Get(sResult,clsDescription.DType.Error_ChangePassword));
                clsGlobal.ShowKeyboard(etPassword);
                return false;
            }
        }
        return true;
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Back saves the rows without running CekValid and ignores SavePref's duplicate result.
     */
    void GoBack() {

        SavePref();
        clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_11_user_setting_confirmation(), 2);
    }


}
