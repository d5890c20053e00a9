/*
 * Main activity of a smart-home client. It fills the shared lookup tables in clsGlobal once per
 * process, creates five clsDataManager instances, and opens the initial connection fragment. Every
 * asynchronous result ends up in HandleMsg: data-manager updates, internal commands such as
 * reconnect, the proxy list, banner downloads and the cloud lookup. Results arrive through
 * PutHandleMessage and the static HandlerClass, which runs on the main thread. Nearly all state is
 * shared through static clsGlobal fields, and clsGlobal.actMain points at the current instance.
 * Result tables are copied into clsGlobal tables before clsGlobal.ActiveFragment is notified,
 * because HandleMsg destroys every clsDataTable payload once it has handled it.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class act_main extends FragmentActivity {

    /**
     * Set in onDestroy and checked by HandlerClass, so messages still queued after destruction are
     * dropped instead of reaching this instance.
     */
    boolean IsDestroyed = false;
    public String UID = "YOUR_UID_HERE";

    // Response body of the cloud server lookup
    String sCloudLookupReply = "";

    /**
     * Holds the most recent cloud lookup task; each ConnectToCloudId call replaces it with a new
     * one.
     */
    AsyncRequestHTTP aReqHttp;
    /**
     * Holds the most recent banner download task, so StopBannerImage can cancel it;
     * RequestBannerImage replaces it on every call.
     */
    BGWorker worker;

    @Override
    protected void onDestroy() {
        // Flagged before the superclass call, so the handler stops dispatching from this point on.
        IsDestroyed = true;
        super.onDestroy();
    }

    /**
     * One manager per request type. The shared listener posts each manager's iViewId as the
     * message code, and HandleMsg has cases 1, 8, 20, 22 and 25, which match the numbers passed to
     * the constructors in onCreate.
     */
    clsDataManager dm1_ListRoomDevice;
    clsDataManager dm8_ListUser;
    clsDataManager dm20_ListTemplate;
    clsDataManager dm22_EditTemplate;
    clsDataManager dm25_ExecuteSpecificWizard;

    /**
     * Tears down the connection and the data managers before the activity finishes; it is called
     * from the exit confirmation in onBackPressed. The socket is closed first and the background
     * threads are signalled next. Globals are reset only after the threads have stopped or three
     * seconds have passed, so they stay in place while those threads wind down.
     */
    void Deinit() {
        clsGlobal.appSock.CloseSocket();
        if (dm1_ListRoomDevice != null) {
            dm1_ListRoomDevice.Destroy();
        }
        if (dm8_ListUser != null) {
            dm8_ListUser.Destroy();
        }
        if (dm20_ListTemplate != null) {
            dm20_ListTemplate.Destroy();
        }
        if (dm22_EditTemplate != null) {
            dm22_EditTemplate.Destroy();
        }
        if (dm25_ExecuteSpecificWizard != null) {
            dm25_ExecuteSpecificWizard.Destroy();
        }
        // The wait below relies on the update and read threads seeing this flag and clearing
        // IsThrUpdateUiAlive and IsThrReadAlive as they exit.
        clsGlobal.IsDestroyApp = true;
        long lStart = System.currentTimeMillis();
        // Wait up to 3 seconds for the worker threads to stop
        while ((clsGlobal.IsThrUpdateUiAlive || clsGlobal.IsThrReadAlive) && (System.currentTimeMillis() - lStart) < 3000) {

        }
        // Runs after the wait even if the threads are still alive at the timeout.
        clsGlobal.ResetGlobalVariables();
    }

    private AutoUpdateApk aua;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // Stored globally so clsGlobal helpers and the static HandlerClass can reach this
        // activity; onPostResume stores them again in case the activity was recreated.
        clsGlobal.actMain = this;
        clsGlobal.Inflater = getLayoutInflater();

        // Locks the activity to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Shows only the custom action bar view, without the default title or home icon.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Banner images downloaded by BGWorker are written under this directory.
        clsGlobal.PathAppDir = clsGlobal.GetAppDirectory();
        // Must be set before Init, because InitTheme, InitDefaultLanguage and the wizard flag read
        // clsGlobal.pref directly.
        clsGlobal.pref = getApplicationContext().getSharedPreferences(
                "TrusIdSmartHomeClient", 0);

        // Created on the main thread, so it is bound to the main looper. It must exist before any
        // data manager can report, because the listener below posts through PutHandleMessage,
        // which uses hHandler.
        hHandler = new HandlerClass();

        // Does nothing after the first activity in the process, because of the IsGlobalInitiated
        // guard.
        Init();

        // One listener shared by all managers. It turns each update into a handler message
        // carrying the manager's view id, the update type and its window id, which moves the
        // callback onto the main thread before HandleMsg runs.
        clsDataManager.UpdateDataListener udl = new clsDataManager.UpdateDataListener() {
            @Override
            public void OnUpdateData(clsDataManager dm, int UpdateType,
                                     Object objParam) {
                PutHandleMessage(clsGlobal.CreateHandleMsg(dm.iViewId,
                        UpdateType, objParam, dm.iWindId));
            }
        };

        // Any managers left from an earlier setup are destroyed before they are replaced.
        if (dm1_ListRoomDevice != null) {
            dm1_ListRoomDevice.Destroy();
        }
        if (dm8_ListUser != null) {
            dm8_ListUser.Destroy();
        }
        if (dm20_ListTemplate != null) {
            dm20_ListTemplate.Destroy();
        }
        if (dm22_EditTemplate != null) {
            dm22_EditTemplate.Destroy();
        }
        if (dm25_ExecuteSpecificWizard != null) {
            dm25_ExecuteSpecificWizard.Destroy();
        }

        // Each manager is created and then given the shared listener; an update from a manager
        // that has no listener would never reach HandleMsg.
        dm1_ListRoomDevice = new clsDataManager((short) 1);
        dm1_ListRoomDevice.SetOnUpdateDataListener(udl);

        dm8_ListUser = new clsDataManager((short) 8);
        dm8_ListUser.SetOnUpdateDataListener(udl);

        dm20_ListTemplate = new clsDataManager((short) 20);
        dm20_ListTemplate.SetOnUpdateDataListener(udl);

        dm22_EditTemplate = new clsDataManager((short) 22);
        dm22_EditTemplate.SetOnUpdateDataListener(udl);

        dm25_ExecuteSpecificWizard = new clsDataManager((short) 25);
        dm25_ExecuteSpecificWizard.SetOnUpdateDataListener(udl);

        // The initial fragment is added only on a fresh start; on recreation the fragment manager
        // restores the previous screen.
        if (savedInstanceState == null) {
            clsMyFragment f = new frg_03_init_connection_controller();
            f.bunArgs.putBoolean("IsWelcome", true);
            clsGlobal.ChangeFragment(R.id.frame_1_main, f);
        }
    }


    /**
     * Fills the process-wide lookup tables once. IsGlobalInitiated is set only at the end, so if
     * any step throws, the next call runs the whole setup again.
     */
    void Init() {
        if (!clsGlobal.IsGlobalInitiated) {
            InitVersion();
            clsGlobal.ResetGlobalVariables();

            // Main-menu ids A to Q map to drawable names here and to labels below; the rows of
            // dtMenu in InitMasterTable refer to these ids.
            clsGlobal.mapMainMenuIcon.clear();
            clsGlobal.mapMainMenuIcon.put("A", "home_light");
            clsGlobal.mapMainMenuIcon.put("B", "home_socket");
            clsGlobal.mapMainMenuIcon.put("C", "home_camera");
            clsGlobal.mapMainMenuIcon.put("D", "home_air");
            clsGlobal.mapMainMenuIcon.put("E", "home_curtain");
            clsGlobal.mapMainMenuIcon.put("F", "home_tv");
            clsGlobal.mapMainMenuIcon.put("G", "home_fanner");
            clsGlobal.mapMainMenuIcon.put("H", "home_ordering");
            clsGlobal.mapMainMenuIcon.put("I", "home_settings");
            clsGlobal.mapMainMenuIcon.put("J", "home_help");
            clsGlobal.mapMainMenuIcon.put("K", "home_wizard");
            clsGlobal.mapMainMenuIcon.put("L", "home_exit");
            clsGlobal.mapMainMenuIcon.put("M", "home_blood_pressure");
            clsGlobal.mapMainMenuIcon.put("N", "home_weight_scale");
            clsGlobal.mapMainMenuIcon.put("O", "home_rgb_bulb");
            clsGlobal.mapMainMenuIcon.put("P", "home_infrared");
            clsGlobal.mapMainMenuIcon.put("Q", "home_health");

            clsGlobal.mapMainMenuDescByMainMenuId.clear();
            clsGlobal.mapMainMenuDescByMainMenuId.put("A", "Lamp");
            clsGlobal.mapMainMenuDescByMainMenuId.put("B", "Socket");
            clsGlobal.mapMainMenuDescByMainMenuId.put("C", "Camera");
            clsGlobal.mapMainMenuDescByMainMenuId.put("D", "AC");
            clsGlobal.mapMainMenuDescByMainMenuId.put("E", "Curtain");
            clsGlobal.mapMainMenuDescByMainMenuId.put("F", "Television");
            clsGlobal.mapMainMenuDescByMainMenuId.put("G", "Fan");
            clsGlobal.mapMainMenuDescByMainMenuId.put("H", "Online Shop");
            clsGlobal.mapMainMenuDescByMainMenuId.put("I", "Settings");
            clsGlobal.mapMainMenuDescByMainMenuId.put("J", "Help");
            clsGlobal.mapMainMenuDescByMainMenuId.put("K", "Wizard");
            clsGlobal.mapMainMenuDescByMainMenuId.put("L", "Logout");
            clsGlobal.mapMainMenuDescByMainMenuId.put("M", "Blood");
            clsGlobal.mapMainMenuDescByMainMenuId.put("N", "Weight");
            clsGlobal.mapMainMenuDescByMainMenuId.put("O", "RGB Bulb");
            clsGlobal.mapMainMenuDescByMainMenuId.put("P", "IR Remote");
            clsGlobal.mapMainMenuDescByMainMenuId.put("Q", "Health");

            // Only one room type, "O", exists. Its icon is stored under both "O" and "Oe", and
            // both keys resolve to the same drawable.
            clsGlobal.listRoomType.clear();
            clsGlobal.listRoomType.add("O");

            clsGlobal.mapRoomTypeDescByRoomType.clear();
            clsGlobal.mapRoomTypeDescByRoomType.put("O", "Room");

            clsGlobal.mapRoomIconByRoomType.clear();
            clsGlobal.mapRoomIconByRoomType.put("O", "r_room");
            clsGlobal.mapRoomIconByRoomType.put("O" + "e", "r_room");

            // The order of this list is the order device types are offered; each letter has a
            // label and a set of icon variants below.
            clsGlobal.listDeviceType.clear();
            clsGlobal.listDeviceType.add("L");
            clsGlobal.listDeviceType.add("S");
            clsGlobal.listDeviceType.add("A");
            clsGlobal.listDeviceType.add("C");
            clsGlobal.listDeviceType.add("T");
            clsGlobal.listDeviceType.add("M");
            clsGlobal.listDeviceType.add("F");
            clsGlobal.listDeviceType.add("H");
            clsGlobal.listDeviceType.add("D");


            clsGlobal.mapDeviceTypeDescByDeviceType.clear();
            clsGlobal.mapDeviceTypeDescByDeviceType.put("L", "Lamp");
            clsGlobal.mapDeviceTypeDescByDeviceType.put("S", "Socket");
            clsGlobal.mapDeviceTypeDescByDeviceType.put("A", "AC");
            clsGlobal.mapDeviceTypeDescByDeviceType.put("C", "Curtain");
            clsGlobal.mapDeviceTypeDescByDeviceType.put("T", "Television");
            clsGlobal.mapDeviceTypeDescByDeviceType.put("M", "Camera");
            clsGlobal.mapDeviceTypeDescByDeviceType.put("F", "Fan");
            clsGlobal.mapDeviceTypeDescByDeviceType.put("H", "HiFi");
            clsGlobal.mapDeviceTypeDescByDeviceType.put("D", "DVD");

            // Icon keys are the device-type letter, optionally followed by a suffix: On, Ig, Sp,
            // Ne, Sm or Cam. For example, "L" gives home_light and "LOn" gives home_light_on.
            // Camera "M" reuses home_camera for the On, Ig, Sp and Ne variants.
            clsGlobal.mapDeviceIconByDeviceType.clear();
            clsGlobal.mapDeviceIconByDeviceType.put("L", "home_light");
            clsGlobal.mapDeviceIconByDeviceType.put("S", "home_socket");
            clsGlobal.mapDeviceIconByDeviceType.put("A", "home_air");
            clsGlobal.mapDeviceIconByDeviceType.put("C", "home_curtain");
            clsGlobal.mapDeviceIconByDeviceType.put("T", "home_tv");
            clsGlobal.mapDeviceIconByDeviceType.put("M", "home_camera");
            clsGlobal.mapDeviceIconByDeviceType.put("F", "home_fanner");
            clsGlobal.mapDeviceIconByDeviceType.put("H", "home_hifi");
            clsGlobal.mapDeviceIconByDeviceType.put("D", "home_dvd");

            clsGlobal.mapDeviceIconByDeviceType.put("L" + "On", "home_light_on");
            clsGlobal.mapDeviceIconByDeviceType.put("S" + "On", "home_socket_on");
            clsGlobal.mapDeviceIconByDeviceType.put("A" + "On", "home_air_on");
            clsGlobal.mapDeviceIconByDeviceType.put("C" + "On", "home_curtain_on");
            clsGlobal.mapDeviceIconByDeviceType.put("T" + "On", "home_tv_on");
            clsGlobal.mapDeviceIconByDeviceType.put("M" + "On", "home_camera");
            clsGlobal.mapDeviceIconByDeviceType.put("F" + "On", "home_fanner_on");
            clsGlobal.mapDeviceIconByDeviceType.put("H" + "On", "home_hifi_on");
            clsGlobal.mapDeviceIconByDeviceType.put("D" + "On", "home_dvd_on");

            clsGlobal.mapDeviceIconByDeviceType.put("L" + "Ig", "home_light");
            clsGlobal.mapDeviceIconByDeviceType.put("S" + "Ig", "home_socket");
            clsGlobal.mapDeviceIconByDeviceType.put("A" + "Ig", "home_air");
            clsGlobal.mapDeviceIconByDeviceType.put("C" + "Ig", "home_curtain");
            clsGlobal.mapDeviceIconByDeviceType.put("T" + "Ig", "home_tv");
            clsGlobal.mapDeviceIconByDeviceType.put("M" + "Ig", "home_camera");
            clsGlobal.mapDeviceIconByDeviceType.put("F" + "Ig", "home_fanner");
            clsGlobal.mapDeviceIconByDeviceType.put("H" + "Ig", "home_hifi");
            clsGlobal.mapDeviceIconByDeviceType.put("D" + "Ig", "home_dvd");

            clsGlobal.mapDeviceIconByDeviceType.put("L" + "Sp", "home_light");
            clsGlobal.mapDeviceIconByDeviceType.put("S" + "Sp", "home_socket");
            clsGlobal.mapDeviceIconByDeviceType.put("A" + "Sp", "home_air");
            clsGlobal.mapDeviceIconByDeviceType.put("C" + "Sp", "home_curtain");
            clsGlobal.mapDeviceIconByDeviceType.put("T" + "Sp", "home_tv");
            clsGlobal.mapDeviceIconByDeviceType.put("M" + "Sp", "home_camera");
            clsGlobal.mapDeviceIconByDeviceType.put("F" + "Sp", "home_fanner");
            clsGlobal.mapDeviceIconByDeviceType.put("H" + "Sp", "home_hifi");
            clsGlobal.mapDeviceIconByDeviceType.put("D" + "Sp", "home_dvd");

            clsGlobal.mapDeviceIconByDeviceType.put("L" + "Ne", "home_light_new");
            clsGlobal.mapDeviceIconByDeviceType.put("S" + "Ne", "home_socket_new");
            clsGlobal.mapDeviceIconByDeviceType.put("A" + "Ne", "home_air_new");
            clsGlobal.mapDeviceIconByDeviceType.put("C" + "Ne", "home_curtain_new");
            clsGlobal.mapDeviceIconByDeviceType.put("T" + "Ne", "home_tv_new");
            clsGlobal.mapDeviceIconByDeviceType.put("M" + "Ne", "home_camera");
            clsGlobal.mapDeviceIconByDeviceType.put("F" + "Ne", "home_fanner_new");
            clsGlobal.mapDeviceIconByDeviceType.put("H" + "Ne", "home_hifi_new");
            clsGlobal.mapDeviceIconByDeviceType.put("D" + "Ne", "home_dvd_new");

            clsGlobal.mapDeviceIconByDeviceType.put("L" + "Sm", "home_light_small");
            clsGlobal.mapDeviceIconByDeviceType.put("S" + "Sm", "home_socket_small");
            clsGlobal.mapDeviceIconByDeviceType.put("A" + "Sm", "home_air_small");
            clsGlobal.mapDeviceIconByDeviceType.put("C" + "Sm", "home_curtain_small");
            clsGlobal.mapDeviceIconByDeviceType.put("T" + "Sm", "home_tv_small");
            clsGlobal.mapDeviceIconByDeviceType.put("M" + "Sm", "home_camera_small");
            clsGlobal.mapDeviceIconByDeviceType.put("F" + "Sm", "home_fanner_small");
            clsGlobal.mapDeviceIconByDeviceType.put("H" + "Sm", "home_hifi_small");
            clsGlobal.mapDeviceIconByDeviceType.put("D" + "Sm", "home_dvd_small");

            clsGlobal.mapDeviceIconByDeviceType.put("L" + "Cam", "list_selector_img_camera_light");
            clsGlobal.mapDeviceIconByDeviceType.put("S" + "Cam", "list_selector_img_camera_socket");
            clsGlobal.mapDeviceIconByDeviceType.put("A" + "Cam", "list_selector_img_camera_air");
            clsGlobal.mapDeviceIconByDeviceType.put("C" + "Cam", "list_selector_img_camera_curtain");
            clsGlobal.mapDeviceIconByDeviceType.put("T" + "Cam", "list_selector_img_camera_tv");
            clsGlobal.mapDeviceIconByDeviceType.put("M" + "Cam", "list_selector_img_camera_camera");
            clsGlobal.mapDeviceIconByDeviceType.put("F" + "Cam", "list_selector_img_camera_fanner");
            clsGlobal.mapDeviceIconByDeviceType.put("H" + "Cam", "list_selector_img_camera_hifi");
            clsGlobal.mapDeviceIconByDeviceType.put("D" + "Cam", "list_selector_img_camera_dvd");

            // Icons are keyed by the integers 1 and 11, but only 1 is put in listWizardIcon.
            clsGlobal.mapWizardIcon.clear();

            clsGlobal.mapWizardIcon.put(1, "list_selector_wizard");
            clsGlobal.mapWizardIcon.put(11, "list_selector_wizard_timer");

            clsGlobal.listWizardIcon.clear();
            clsGlobal.listWizardIcon.add(1);

            // Camera types and positions use integer keys 1 and 2, which are shared by their label
            // and icon maps.
            clsGlobal.listCameraType.clear();
            clsGlobal.listCameraType.add(1);
            clsGlobal.listCameraType.add(2);

            clsGlobal.mapCameraTypeDescByCameraType.clear();
            clsGlobal.mapCameraTypeDescByCameraType.put(1, "Cam1");
            clsGlobal.mapCameraTypeDescByCameraType.put(2, "Cam2");


            clsGlobal.listCameraPosition.clear();
            clsGlobal.listCameraPosition.add(1);
            clsGlobal.listCameraPosition.add(2);

            clsGlobal.mapCameraPositionDescByCameraPosition.clear();
            clsGlobal.mapCameraPositionDescByCameraPosition.put(1, "Normal");
            clsGlobal.mapCameraPositionDescByCameraPosition.put(2, "Reverse");

            clsGlobal.mapCameraPositionIconByCameraPosition.clear();
            clsGlobal.mapCameraPositionIconByCameraPosition.put(1, "camera_normal");
            clsGlobal.mapCameraPositionIconByCameraPosition.put(2, "camera_reverse");


            // Order matters. InitMasterTable creates dtCloudId before InitCloudIdAlias fills it.
            // InitIpAddress loads CloudId before InitCloudIdAlias checks it against the alias
            // table. InitCloudRegion reads the stored base URL that it then writes back.
            clsDescription.Init();
            InitPacketStructure();
            InitMasterTable();
            InitTheme();
            InitDefaultLanguage();
            InitIpAddress();
            InitCloudRegion((String) clsGlobal.GetPref("UrlCloudRegion", ""));
            InitCloudIdAlias();

            // Read from a string resource; a value that is not an integer makes Integer.valueOf
            // throw, and Init then stops before the guard flag is set.
            clsGlobal.AmazingItemPerRow = Integer.valueOf(getResources().getString(R.string.amazing_list_item_per_row_count));


            // Defaults to false when the preference has never been saved.
            clsGlobal.IsWizardNeedConfirmation = clsGlobal.pref.getBoolean("IsWizardNeedConfirmation", false);


            clsGlobal.IsGlobalInitiated = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        clsGlobal.Log("Activity onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        clsGlobal.Log("Activity onResume");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // A recreated activity is a new instance, so the global references are refreshed here as
        // well as in onCreate.
        clsGlobal.actMain = this;
        clsGlobal.Inflater = getLayoutInflater();

        clsGlobal.Log("Activity onPostResume");

        // Cleared before the pending transaction below is replayed.
        clsGlobal.IsSaveInstanceState = false;

        // Only the last pending fragment transaction is applied
        if (clsGlobal.vecPendingFragmentTransaction.size() > 0) {
            // Each entry holds the container id at index 0 and the fragment at index 1; the
            // earlier entries are discarded by the clear below.
            Object obj[] = clsGlobal.vecPendingFragmentTransaction.get(clsGlobal.vecPendingFragmentTransaction.size() - 1);
            int i = Integer.valueOf(obj[0].toString());
            clsGlobal.ChangeFragment(i, (Fragment) obj[1]);
            clsGlobal.vecPendingFragmentTransaction.clear();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        clsGlobal.Log("Activity onPause");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that fragment commits are no longer allowed until onPostResume clears the flag.
        clsGlobal.IsSaveInstanceState = true;

        // The first save after the flag was false only arms it, and the next save calls
        // BackToWifiSelection. For example, with the flag at false, the first save sets it to true
        // and the second save triggers the call, unless other code resets the flag in between.
        if (clsGlobal.IsBackToWifiSelection) {
            clsGlobal.BackToWifiSelection();
        }
        clsGlobal.IsBackToWifiSelection = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        clsGlobal.Log("Activity onStop");
    }

    /**
     * Dispatches on msg.what, which is either a data manager's view id or a clsMsgComp message
     * code; arg1 carries the update type. Any clsDataTable in msg.obj is destroyed after the
     * switch, so every case copies rows out with CopyTo instead of keeping the payload.
     */
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            // Room and device list
            case 1:
                // Cleared first so the copy replaces the old rows; the device loop below shows
                // that CopyTo adds rows to its target.
                clsGlobal.dtRoom.Clear();
                ((clsDataTable) msg.obj).CopyTo(clsGlobal.dtRoom);

                // dtDevice is rebuilt as a flat list by appending each room's nested "Device"
                // table; rooms without one are skipped.
                clsGlobal.dtDevice.Clear();
                clsDataTable dtDevice = null;
                for (int i = 0; i < clsGlobal.dtRoom.Count(); i++) {

                    clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(i);
                    if (dr.GetData("Device") != null) {
                        dtDevice = (clsDataTable) dr.GetData("Device");
                        dtDevice.CopyTo(clsGlobal.dtDevice);
                    }
                }

                if (clsGlobal.ActiveFragment != null) {
                    clsGlobal.ActiveFragment.OnPushRequestViewId1();
                }

                // Closes the progress dialog that RequestRoomDevice opened.
                clsGlobal.HideProgressDialog();
                break;

            // User list
            case 8:
                clsGlobal.dtUser.Clear();
                ((clsDataTable) msg.obj).CopyTo(clsGlobal.dtUser);

                if (clsGlobal.ActiveFragment != null) {
                    clsGlobal.ActiveFragment.OnUpdateUser();
                }

                break;

            // Template list
            case 20:
                clsGlobal.dtTemplate.Clear();
                ((clsDataTable) msg.obj).CopyTo(clsGlobal.dtTemplate);

                if (clsGlobal.ActiveFragment != null) {
                    clsGlobal.ActiveFragment.OnUpdateTemplate();
                }

                break;

            // Edit template result: revert the schedule status on failure
            case 22:
                // Upd_UnsetAll updates carry no result row, so only the other update types are
                // inspected.
                if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
                    clsDataTable.DataRow drResult = ((clsDataTable) msg.obj).GetDataRows(0);
                    if (drResult.GetData("SuccessFlag").equals("N")) {
                        // The local copy of the template's status is flipped back to its other
                        // value: "A" becomes "I" and any other value becomes "A".
                        clsDataTable.DataRow drTemplate = clsGlobal.dtTemplate.Find(drResult.GetData("TemplateId"));
                        if (drTemplate != null) {
                            drTemplate.SetData("TemplateScheduleStatus", drTemplate.GetData("TemplateScheduleStatus").toString().equals("A") ? "I" : "A");
                        }
                        clsGlobal.Toast(clsGlobal.Kamus("Err00040"));
                    }
                }

                break;

            // Execute wizard result
            case 25:
                if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
                    clsDataTable dt = (clsDataTable) msg.obj;
                    clsDataTable.DataRow drResult = dt.GetDataRows(0);
                    if (drResult.GetData("SuccessFlag").equals("Y")) {
                        // On success, message 7620 is queued on the same handler to run 5000 ms
                        // later.
                        PutHandleMessage(clsGlobal.CreateHandleMsg(7620), 5000);
                    } else {
                        clsGlobal.Toast(clsGlobal.Kamus("Info00002"));
                    }
                }

                break;

            // Execute button result
            case 54:
                if (msg.arg1 != clsMsgComp.Upd_UnsetAll) {
                    clsDataTable dt = (clsDataTable) msg.obj;
                    clsDataTable.DataRow drResult = dt.GetDataRows(0);
                    if (drResult.GetData("SuccessFlag").equals("Y")) {
                        clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00071"));
                    } else {
                        clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00072"));
                    }
                }
                break;

            // Sensor notification
            case 2042: {
                // Builds a three-line text: the date and time, then the sensor name, then a
                // message chosen from the Note field. If Note matches none of the cases, the last
                // line is empty.
                clsDataTable dt = ((clsDataTable) msg.obj);
                clsDataTable.DataRow dr = dt.GetDataRows(0);
                StringBuilder sbMessage1 = new StringBuilder();
                sbMessage1.append(clsGlobal.DateConverter((Integer) dr.GetData("Date")));
                sbMessage1.append(" ");
                sbMessage1.append(clsGlobal.TimeConverter((Integer) dr.GetData("Time")));
                sbMessage1.append("\n");
                sbMessage1.append("%s");
                sbMessage1.append("\n");
                sbMessage1.append("%s");

                String sMsg = "";
                if (dr.GetData("Note").equals("Smoke Detected")) {
                    sMsg = clsGlobal.Kamus("Info00079");
                } else if (dr.GetData("Note").equals("Gas Detected")) {
                    sMsg = clsGlobal.Kamus("Info00080");
                } else if (dr.GetData("Note").equals("Motion Detected")) {
                    sMsg = clsGlobal.Kamus("Info00081");
                } else if (dr.GetData("Note").toString().toLowerCase().contains("humidity")) {
                    // Humidity notes are split on "|". A note shaped like "Humidity|a|b" supplies
                    // a and b to the Info00086 format.
                    String[] sNote = dr.GetData("Note").toString().split("\\|");
                    sMsg = String.format(clsGlobal.Kamus("Info00086"), sNote[1], sNote[2]);
                }
                clsGlobal.ShowInformationDialog(String.format(sbMessage1.toString(), (String) dr.GetData("SensorName"), sMsg));
                break;
            }

            case clsMsgComp.Msg_NoNetwork:
                // A drop in a logged-in session is reconnected first (7616); a failed reconnect
                // (Msg_ReconnectFailed) ends here with reconnecting no longer allowed.
                if (clsGlobal.IsReconnecting) {
                    // While a reconnect is already running, further no-network reports are
                    // ignored.
                    break;
                }
                if (clsGlobal.IsReconnectAllowed) {
                    clsGlobal.IsReconnecting = true;
                    PutHandleMessage(clsGlobal.CreateHandleMsg(7616));
                    break;
                }
                clsGlobal.ForceKillBackToWifiSelection(clsGlobal.Kamus("Info00035"));
                break;

            case 7616:
                // Both flags are checked again because they may have changed while this message
                // waited in the queue. The reconnect itself is started by an internal
                // Msg_Reconnect command, and its result comes back as Msg_ReconnectSuccess or
                // Msg_ReconnectFailed.
                if (clsGlobal.IsReconnectAllowed && clsGlobal.IsReconnecting) {
                    clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00003"));

                    clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_Reconnect));
                }
                break;

            case clsMsgComp.Msg_ForceKillByAnotherLogin:
                clsGlobal.ForceKillBackToLogin(clsGlobal.Kamus("Info00006"));
                break;

            case clsMsgComp.Msg_PushRequestViewId1:
                // The server asked for a refresh, so the room and device list is requested again
                // and later handled by case 1.
                RequestRoomDevice();
                break;

            case clsMsgComp.Msg_PushRequestViewId20:
                RequestTemplate();
                break;

            case clsMsgComp.Msg_ForceKillByUserIdDeleted:
                clsGlobal.ForceKillBackToLogin(clsGlobal.Kamus("Info00007"));
                break;

            case clsMsgComp.Msg_ReconnectSuccess:
                // Clears the reconnecting state so a later network loss can start a new reconnect.
                clsGlobal.IsReconnecting = false;
                clsGlobal.HideProgressDialog();
                clsGlobal.Toast(clsGlobal.Kamus("Info00004"));
                break;

            // Device state update
            case clsMsgComp.Msg_AutoUpdateDeviceState: {
                // Two copies of the device row exist: the flat row in dtDevice and the nested row
                // in its room's Device table. Both are updated so every screen sees the new state.
                // If the device is not in dtDevice, nothing changes and the fragment is not
                // notified.
                clsDataTable dt1 = ((clsDataTable) msg.obj);
                clsDataTable.DataRow dr1 = dt1.GetDataRows(0);


                clsDataTable.DataRow drDeviceState = clsGlobal.dtDevice.Find(dr1.GetData("DeviceId"));
                if (drDeviceState != null) {
                    drDeviceState.SetData("DeviceState", dr1.GetData("DeviceState"));

                    try {
                        // If the room is not found, the resulting exception is caught and only the
                        // nested update is skipped.
                        clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(drDeviceState.GetData("RoomId"));
                        Object objDeviceList = drRoom.GetData("Device");
                        if (objDeviceList != null) {
                            clsDataTable dtDeviceList = (clsDataTable) objDeviceList;
                            clsDataTable.DataRow drFindDevice = dtDeviceList.Find(dr1.GetData("DeviceId"));
                            if (drFindDevice != null) {
                                drFindDevice.SetData("DeviceState", dr1.GetData("DeviceState"));
                            }
                        }
                    } catch (Exception e) {

                    }
                    if (clsGlobal.ActiveFragment != null) {
                        clsGlobal.ActiveFragment.OnAutoUpdateDeviceState();
                    }

                }
                break;
            }

            // New version reminder
            case clsMsgComp.Msg_ServerUpgrade: {
                View.OnClickListener onConfirmationClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.pop_up_confirmation_yes:
                                // The Yes button's tag is expected to hold the manual URL. Its
                                // "index.html" is replaced by the language id, so a URL ending in
                                // index.html with LanguageId "en" ends in "en" instead.
                                String Url = v.getTag().toString();
                                clsMyFragment f = new frg_web_view();
                                f.bunArgs.putString("Url", Url.replace("index.html", clsGlobal.LanguageId));
                                clsGlobal.ChangeFragment(R.id.frame_1_main, f);
                                break;
                        }

                        clsGlobal.dlgConfirmation.dismiss();
                    }
                };
                // The reminder is shown at most once while IsAlreadyShowVersionDiffReminder stays
                // true.
                if (!clsGlobal.IsAlreadyShowVersionDiffReminder) {
                    clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Information"), clsGlobal.Kamus("Info00043"),
                            onConfirmationClick, clsGlobal.Kamus("Get Manual"), clsGlobal.Kamus("Ok"), msg.obj, true);
                    clsGlobal.IsAlreadyShowVersionDiffReminder = true;
                }

                break;
            }

            case clsMsgComp.Msg_ConnectToCloudIdViaActMain:
                ConnectToCloudId();
                break;

            case clsMsgComp.Msg_ReconnectFailed:
                // Reconnecting is disabled before Msg_NoNetwork is posted, so that case skips the
                // reconnect branch and goes straight to ForceKillBackToWifiSelection.
                clsGlobal.IsReconnecting = false;
                clsGlobal.IsReconnectAllowed = false;
                clsGlobal.HideProgressDialog();
                clsGlobal.Toast(clsGlobal.Kamus("Info00050"));
                clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_NoNetwork));
                break;

            // Proxy list
            case clsMsgComp.Msg_AutoSaveCloudId: {
                // Downloads the proxy list and, when it finishes, saves the current CloudId
                // together with the first proxy's ProxyId; the listener runs only for
                // FINISH_DOWNLOAD.
                clsURLContentGrabber grabber = new clsURLContentGrabber(this,
                        clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion,
                        clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion, false);
                grabber.SetOnUpdateDataListener(new clsURLContentGrabber.AppUpdaterListener() {
                    @Override
                    public void OnAppUpdate(int iRetUpdate, Object objParam) {
                        switch (iRetUpdate) {
                            case clsURLContentGrabber.FINISH_DOWNLOAD:
                                try {

                                    // Each line must hold at least ten "|" fields. The -1 limit
                                    // keeps trailing empty fields, so a line such as
                                    // "p|cc|n|t|pay|ip|1|2||" still fills all ten columns. A
                                    // shorter line throws, which stops the loop and keeps the rows
                                    // already added.
                                    clsGlobal.dtProxy.Clear();
                                    String[] sProxyList = grabber.ContentResult.split("\n");

                                    for (String s : sProxyList) {
                                        String[] sProxy = s.split("\\|", -1);
                                        clsDataTable.DataRow dr = clsGlobal.dtProxy.NewRow();
                                        dr.SetData("ProxyId", sProxy[0]);
                                        dr.SetData("CountryCode", sProxy[1]);
                                        dr.SetData("CompanyName", sProxy[2]);
                                        dr.SetData("Type", sProxy[3]);
                                        dr.SetData("Payment", sProxy[4]);
                                        dr.SetData("IpAddress", sProxy[5]);
                                        dr.SetData("PortForClient", sProxy[6]);
                                        dr.SetData("PortForServer", sProxy[7]);
                                        dr.SetData("URLCloudForClient", sProxy[8]);
                                        dr.SetData("URLCloudForServer", sProxy[9]);
                                        dr.SetData("PrimaryKey", sProxy[0]);
                                        clsGlobal.dtProxy.AddRows(dr);
                                    }

                                    // Only the first proxy in the list is used for the save.
                                    if (clsGlobal.dtProxy.Count() > 0) {
                                        clsDataTable.DataRow dr = clsGlobal.dtProxy.GetDataRows(0);
                                        clsGlobal.SaveCloudId(clsGlobal.CloudId,"",
                                                dr.GetData("ProxyId").toString(),true,true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });


                grabber.GrabContent(String.format(clsGlobal.UrlProxyList));
                break;
            }
        }

        // Payload tables are destroyed here for every message code, including unhandled ones.
        if (msg.obj != null) {
            if (msg.obj instanceof clsDataTable) {
                ((clsDataTable) msg.obj).Destroy();
            }
        }
        msg.obj = null;
    }


    @Override
    public void onBackPressed() {
        // The progress dialog is hidden before deciding, so it never stays open behind the exit
        // prompt or the next screen.
        clsGlobal.HideProgressDialog();
        // On these login and connection screens, Back asks whether to leave the app; on any other
        // screen the active fragment handles it. When ActiveFragment is null and none of these
        // apply, Back does nothing.
        if (clsGlobal.ActiveFragment instanceof frg_login ||
                clsGlobal.ActiveFragment instanceof frg_04_select_connection ||
                clsGlobal.ActiveFragment instanceof frg_08_administrator_setting ||
                clsGlobal.ActiveFragment instanceof frg_01_welcome2 ||
                clsGlobal.ActiveFragment instanceof frg_03_init_connection_controller ||
                clsGlobal.ActiveFragment instanceof frg_select_client_cloud_region ||
                clsGlobal.ActiveFragment instanceof frg_04a_select_connection2) {

            View.OnClickListener onConfirmationClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.pop_up_confirmation_yes:
                            // Deinit runs before finish, so the socket and the threads are shut
                            // down while the activity still exists.
                            clsGlobal.actMain.Deinit();
                            finish();
                            break;
                    }

                    clsGlobal.dlgConfirmation.dismiss();
                }
            };

            clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00008"),
                    clsGlobal.Kamus("Info00009"), onConfirmationClick);
        } else if (clsGlobal.ActiveFragment != null) {
            clsGlobal.ActiveFragment.OnActionBarBack();
        }
    }

    public void InitIpAddress() {

        // Cloud ids are stored in one preference string joined by "'_'/". For example, "a'_'/b"
        // becomes the list [a, b], and an empty string leaves the list empty.
        clsGlobal.listCloudId.clear();
        String sCloudId = (String) clsGlobal.GetPref("listCloudId", "");
        if (!sCloudId.equals("")) {
            String[] sCloudIdList = sCloudId.split("'_'/");
            for (String sItem : sCloudIdList) {
                clsGlobal.listCloudId.add(sItem);
            }
        }

        // Each value falls back to the one already in clsGlobal when no preference has been saved
        // yet.
        clsGlobal.ServerIpAddress = (String) clsGlobal.GetPref("ServerIpAddress", clsGlobal.ServerIpAddress);
        clsGlobal.ServerPort = (Integer) clsGlobal.GetPref("ServerPort", clsGlobal.ServerPort);

        clsGlobal.CloudIpAddress = (String) clsGlobal.GetPref("CloudIpAddress", clsGlobal.CloudIpAddress);
        clsGlobal.CloudPort = (Integer) clsGlobal.GetPref("CloudPort", clsGlobal.CloudPort);

        clsGlobal.CloudId = (String) clsGlobal.GetPref("CloudId", clsGlobal.CloudId);

    }

    /**
     * Rebuilds dtCloudId from a stored string of "'_'/"-separated entries, each holding at least
     * twelve "|" fields with the cloud id first. An entry with too few fields throws inside the
     * try and is skipped.
     */
    public void InitCloudIdAlias() {
        clsGlobal.dtCloudId.Clear();
        String sCloudId = (String) clsGlobal.GetPref("CloudIdAlias", "");
        if (!sCloudId.equals("")) {
            String[] sCloudIdList = sCloudId.split("'_'/");

            for (int x = 0 ; x < sCloudIdList.length ; x++) {
                String[] sField = sCloudIdList[x].split("\\|",-1);
                try {
                    clsDataTable.DataRow dr = clsGlobal.dtCloudId.NewRow();
                    dr.SetData("PrimaryKey", sField[0]);
                    dr.SetData("CloudId", sField[0]);
                    dr.SetData("Alias", sField[1]);
                    dr.SetData("ProxyId", sField[2]);
                    dr.SetData("CountryCode", sField[3]);
                    dr.SetData("CompanyName", sField[4]);
                    dr.SetData("Type", sField[5]);
                    dr.SetData("Payment", sField[6]);
                    dr.SetData("IpAddress", sField[7]);
                    dr.SetData("PortForClient", sField[8]);
                    dr.SetData("PortForServer", sField[9]);
                    dr.SetData("URLCloudForClient", sField[10]);
                    dr.SetData("URLCloudForServer", sField[11]);
                    clsGlobal.dtCloudId.AddRows(dr);
                } catch (Exception e) {

                }
            }
        }

        // Keeps CloudId consistent with the alias table: an unknown id is replaced by the first
        // alias, or by "" when there are no aliases.
        if(clsGlobal.dtCloudId.Find(clsGlobal.CloudId) == null) {
            if(clsGlobal.dtCloudId.Count() > 0) {
                clsGlobal.CloudId = clsGlobal.dtCloudId.GetDataRows(0).GetData("CloudId").toString();
            } else {
                clsGlobal.CloudId = "";
            }
        }

    }

    public void InitCloudRegion(String UrlCloudRegion) {
        // An empty argument falls back to the built-in base. The base is expected to end with a
        // slash, because the paths are appended to it directly.
        String sUrlRegion = UrlCloudRegion.equals("") ? "http://home.vendor.example:9999/" : UrlCloudRegion;

        // All client URLs share the path "cn/1/1/" under the base. For a base "B/", UrlBanner
        // becomes "B/cn/1/1/toppage/" and the lookup URL ends in "cloudid=", ready for the id to
        // be appended.
        clsGlobal.UrlCloudRegionClient = sUrlRegion + "cn";
        clsGlobal.UrlCheckClientVersion = sUrlRegion + "cn" + "/" + "1" + "/" + "1" + "/clientversion/index.html";
        clsGlobal.UrlDownloadApkClient = sUrlRegion + "cn" + "/" + "1" + "/" + "1" + "/clientversion/HomeClient.apk";
        clsGlobal.UrlBanner = sUrlRegion + "cn" + "/" + "1" + "/" + "1" + "/" + "toppage/";
        clsGlobal.UrlGetIpServerFromCloud = sUrlRegion + "cn" + "/" + "1" + "/" + "1" + "/" + "cloud/get_cloud.php?cloudid=";

        clsGlobal.UrlProxyList = "http://list.vendor.example:443/433/";
        // The chosen base is saved, so the next start passes it back in from the preference.
        clsGlobal.SavePref("UrlCloudRegion", sUrlRegion);
    }

    /**
     * Creates each global table from a schema number; the *Temp tables share the schema of their
     * main table. dtCloudId and dtProxy are not cleared here, because InitCloudIdAlias and the
     * proxy download clear them before filling them.
     */
    public void InitMasterTable() {

        clsGlobal.dtRoom = clsGlobal.CreateSpecificDataSchema(1);
        clsGlobal.dtRoomTemp = clsGlobal.CreateSpecificDataSchema(1);
        clsGlobal.dtDevice = clsGlobal.CreateSpecificDataSchema(998);
        clsGlobal.dtDeviceTypeList = clsGlobal.CreateSpecificDataSchema(998);
        clsGlobal.dtDeviceTemp = clsGlobal.CreateSpecificDataSchema(998);
        clsGlobal.dtUser = clsGlobal.CreateSpecificDataSchema(8);
        clsGlobal.dtUserTemp = clsGlobal.CreateSpecificDataSchema(8);
        clsGlobal.dtTemplate = clsGlobal.CreateSpecificDataSchema(20);
        clsGlobal.dtTemplateTemp = clsGlobal.CreateSpecificDataSchema(20);
        clsGlobal.dtMenu = clsGlobal.CreateSpecificDataSchema(996);
        clsGlobal.dtCloudId = clsGlobal.CreateSpecificDataSchema(10000);
        clsGlobal.dtProxy = clsGlobal.CreateSpecificDataSchema(10001);

        clsGlobal.dtRoom.Clear();
        clsGlobal.dtRoomTemp.Clear();
        clsGlobal.dtUser.Clear();
        clsGlobal.dtUserTemp.Clear();
        clsGlobal.dtDevice.Clear();
        clsGlobal.dtDeviceTemp.Clear();
        clsGlobal.dtTemplate.Clear();
        clsGlobal.dtTemplateTemp.Clear();
        clsGlobal.dtMenu.Clear();
        clsGlobal.dtDeviceTypeList.Clear();

        // Each menu row holds three main-menu ids; the primary keys are 0, 1, 2 and 4.
        clsDataTable.DataRow dr = clsGlobal.dtMenu.NewRow();
        dr.SetData("PrimaryKey", 0);
        dr.SetData("MainMenuId1", "A");
        dr.SetData("MainMenuId2", "B");
        dr.SetData("MainMenuId3", "C");
        clsGlobal.dtMenu.AddRows(dr);

        dr = clsGlobal.dtMenu.NewRow();
        dr.SetData("PrimaryKey", 1);
        dr.SetData("MainMenuId1", "D");
        dr.SetData("MainMenuId2", "F");
        dr.SetData("MainMenuId3", "P");
        clsGlobal.dtMenu.AddRows(dr);

        dr = clsGlobal.dtMenu.NewRow();
        dr.SetData("PrimaryKey", 2);
        dr.SetData("MainMenuId1", "E");
        dr.SetData("MainMenuId2", "K");
        dr.SetData("MainMenuId3", "H");
        clsGlobal.dtMenu.AddRows(dr);

        dr = clsGlobal.dtMenu.NewRow();
        dr.SetData("PrimaryKey", 4);
        dr.SetData("MainMenuId1", "Q");
        dr.SetData("MainMenuId2", "O");
        dr.SetData("MainMenuId3", "I");
        clsGlobal.dtMenu.AddRows(dr);

        // Adds the selectable device types in order, numbered 1 to 9 without 6; camera type "M" is
        // not among them.
        clsDeviceManager.AddToSpecificTable(1, 1, "L", "", clsGlobal.dtDeviceTypeList);
        clsDeviceManager.AddToSpecificTable(1, 2, "S", "", clsGlobal.dtDeviceTypeList);
        clsDeviceManager.AddToSpecificTable(1, 3, "A", "", clsGlobal.dtDeviceTypeList);
        clsDeviceManager.AddToSpecificTable(1, 4, "C", "", clsGlobal.dtDeviceTypeList);
        clsDeviceManager.AddToSpecificTable(1, 5, "T", "", clsGlobal.dtDeviceTypeList);
        clsDeviceManager.AddToSpecificTable(1, 7, "F", "", clsGlobal.dtDeviceTypeList);
        clsDeviceManager.AddToSpecificTable(1, 8, "H", "", clsGlobal.dtDeviceTypeList);
        clsDeviceManager.AddToSpecificTable(1, 9, "D", "", clsGlobal.dtDeviceTypeList);
    }

    /**
     * Parses each packet definition into a clsPacketStructure and indexes it by view id and, when
     * present, by update id. It is static and reads only clsGlobal, so it needs no activity state.
     */
    public static void InitPacketStructure() {
        clsGlobal.mapPacketbyViewId.clear();

        // Each entry: ViewId '_'/ UpdateId '_'/ Encrypted '_'/ ViewKeys '_'/ UpdateKeys '_'/ RefreshOnReconnect
        String[] sPacketStructure = clsGlobal.GetPacketStructureList();
        for (int iEntry = 0 ; iEntry < sPacketStructure.length ; iEntry++) {
            // The -1 limit keeps empty trailing fields, so all six positions exist even when the
            // last fields are blank. For example, "5'_'/6'_'/Y'_'/2,4:1,1'_'/3'_'/N" gives ViewId
            // 5, UpdateId 6, Encrypted, ViewKeyLength [2,4], one loop group [1,1], UpdateKeyLength
            // [3] and no refresh.
            String[] sLine = sPacketStructure[iEntry].split("'_'/", -1);
            clsPacketStructure Ps = new clsPacketStructure();
            Ps.ViewId = Short.parseShort(sLine[0]);
            if (sLine[1].trim().equals("")) {
                // A blank update id is stored as -1, and such entries are left out of
                // mapPacketbyUpdateId below.
                Ps.UpdateId = -1;
            } else {
                Ps.UpdateId = Short.parseShort(sLine[1]);
            }

            if (sLine[2].trim().equals("Y")) {
                Ps.Encrypted = true;
            }

            String[] sKey;

            // A ViewKeys value of "N" sets NoParemeter; a blank value leaves every key array
            // unset.
            if (sLine[3].trim().equals("N")) {
                Ps.NoParemeter = true;
            } else if (!sLine[3].trim().equals("")) {
                // The part before the first ":" gives the fixed key lengths, and each later part
                // gives one repeating group.
                sKey = sLine[3].split(":", -1);
                if (!sKey[0].trim().equals("")) {
                    String[] sViewKeyLength = sKey[0].split(",");
                    Ps.ViewKeyLength = new int[sViewKeyLength.length];
                    for (int i = 0; i < sViewKeyLength.length; i++) {
                        Ps.ViewKeyLength[i] = Short.parseShort(sViewKeyLength[i].trim());
                    }
                }

                if (sKey.length > 1) {
                    for (int i = 1; i < sKey.length; i++) {
                        String[] sLoopKeyLength = sKey[i].split(",");
                        int[] LoopKey = new int[sLoopKeyLength.length];
                        for (int i2 = 0; i2 < sLoopKeyLength.length; i2++) {
                            // Empty slots in a loop group stay 0.
                            if (!sLoopKeyLength[i2].equals("")) {
                                LoopKey[i2] = Short.parseShort(sLoopKeyLength[i2].trim());
                            }
                        }
                        Ps.ViewKeyLoopLength.add(LoopKey);
                    }
                }
            }

            if (!sLine[4].trim().equals("")) {
                String[] sUpdateKeyLength = sLine[4].split(",");
                Ps.UpdateKeyLength = new int[sUpdateKeyLength.length];
                for (int i2 = 0; i2 < sUpdateKeyLength.length; i2++) {
                    Ps.UpdateKeyLength[i2] = Short.parseShort(sUpdateKeyLength[i2].trim());
                }
            }

            if (sLine[5].trim().equals("Y")) {
                Ps.RefreshOnReconnect = true;
            }

            clsGlobal.mapPacketbyViewId.put(Ps.ViewId, Ps);

            if (Ps.UpdateId != -1) {
                clsGlobal.mapPacketbyUpdateId.put(Ps.UpdateId, Ps.ViewId);
            }
        }
    }

    public void PutHandleMessage(Object[] obj) {
        PutHandleMessage(obj, 0);
    }

    /**
     * obj[0] must be a header map whose "what", "UpdateType" and "WinId" values parse as integers;
     * obj[1], if present, becomes msg.obj. A delay of 0 sends immediately, otherwise the message
     * is sent after the delay. Either way the message is queued rather than handled inline.
     */
    public void PutHandleMessage(Object[] obj, long DelayMilis) {
        Map<String, Object> Header = (Map<String, Object>) obj[0];

        Message msg = hHandler.obtainMessage();

        msg.what = Integer.parseInt(Header.get("what").toString());
        msg.arg1 = Integer.parseInt(Header.get("UpdateType").toString());
        msg.arg2 = Integer.parseInt(Header.get("WinId").toString());

        if (obj.length > 1) {
            msg.obj = obj[1];
        }

        if (DelayMilis == 0) {
            hHandler.sendMessage(msg);
        } else {
            hHandler.sendMessageDelayed(msg, DelayMilis);
        }
    }

    public void RequestRoomDevice() {
        // The dialog opened here is closed in case 1 of HandleMsg once the list arrives.
        clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00001"));
        // The parameters are a nested array holding the current UserId.
        dm1_ListRoomDevice.Set(new Object[]{new Object[]{clsGlobal.UserId}});
    }

    public void RequestUser() {
        dm8_ListUser.Set(new Object[]{});
    }

    public void RequestTemplate() {
        dm20_ListTemplate.Set(new Object[]{new Object[]{clsGlobal.UserId}});
    }

    public void RequestBannerImage() {
        // Cleared first, so fragments never see banners from an earlier download while the new one
        // runs.
        clsGlobal.listBanner.clear();
        worker = new BGWorker();
        // The index URL is built from the banner base, the language id and "/topindex.php".
        worker.execute(clsGlobal.UrlBanner + clsGlobal.LanguageId + "/topindex.php");
    }

    public void StopBannerImage() {
        clsGlobal.listBanner.clear();
        if (worker != null) {
            // Passing true allows the running download thread to be interrupted.
            worker.cancel(true);
        }
    }

    /**
     * Downloads the banner index and then each listed image into PathAppDir as img1, img2 and so
     * on. Each image is recorded in clsGlobal.listBanner as "path'_'/extra", and the active
     * fragment is told when at least one is ready.
     */
    public class BGWorker extends AsyncTask<String, Void, String[]> {

        private String convertStreamToString(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // A newline is appended after each line so doInBackground can split the text
                    // back into lines.
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

        @Override
        protected String[] doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(new HttpGet(params[0]));
                String result = convertStreamToString(response.getEntity().getContent());

                // First line is skipped; each further line is "imageUrl|extra"
                String[] lines = result.split("\n");

                for (int i = 1; i < lines.length; i++) {
                    String[] sBanner = lines[i].split("\\|");

                    URL urlImage = new URL(sBanner[0]);
                    URLConnection conn = urlImage.openConnection();

                    // Files are numbered from 1, so each download overwrites the previous run's
                    // file with the same index.
                    File fileImage = new File(clsGlobal.PathAppDir + "/img" + i);
                    FileOutputStream fos = new FileOutputStream(fileImage);
                    InputStream insURL = conn.getInputStream();
                    byte[] buffer = new byte[4096];
                    int bufferLength = 0;
                    while ((bufferLength = insURL.read(buffer)) != -1) {
                        if (bufferLength > 0) {
                            fos.write(buffer, 0, bufferLength);
                        }
                    }
                    fos.flush();
                    fos.close();
                    insURL.close();

                    // Cancellation is checked only after an image has been fully written.
                    if (isCancelled()) {
                        clsGlobal.listBanner.clear();
                        return lines;
                    }

                    if (sBanner.length > 1) {
                        clsGlobal.listBanner.add(fileImage.getAbsolutePath() + "'_'/" + sBanner[1]);
                    } else {
                        clsGlobal.listBanner.add(fileImage.getAbsolutePath() + "'_'/");
                    }
                }
                return lines;
            } catch (Exception e) {
                clsGlobal.Log(e.getMessage());
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            // Runs the post-execute path by hand; isCancelled is true there, so the banner list is
            // cleared.
            onPostExecute(new String[]{"gagal"});
        }

        @Override
        protected void onPostExecute(String[] result) {
            // A cancelled task clears the list, and a finished task notifies the fragment only
            // when at least one banner was saved.
            if (isCancelled()) {
                clsGlobal.listBanner.clear();
            } else if (clsGlobal.listBanner.size() > 0) {
                if (clsGlobal.ActiveFragment != null) {
                    clsGlobal.ActiveFragment.OnRetrieveBannerImage();
                }
            }
        }
    }

    /**
     * Collects the color and drawable resource names by reflection on the generated R classes,
     * skipping names ending in "_dark", then applies the stored theme, which defaults to "Light".
     * If reflection fails, the affected list stays empty.
     */
    void InitTheme() {
        clsGlobal.listTheme.clear();
        clsGlobal.listTheme.add("Light");
        clsGlobal.listTheme.add("Dark");

        clsGlobal.listColor.clear();
        Class<?> rId;
        try {
            rId = Class.forName(getPackageName() + ".R$color");
            Field[] fields = rId.getDeclaredFields();

            for (Field field : fields) {
                String colorName = field.getName();

                if (!colorName.endsWith("_dark")) {
                    clsGlobal.listColor.add(colorName);
                }
            }
        } catch (Exception e) {
        }


        clsGlobal.listImage.clear();
        try {
            Class<?> rIdImage = Class.forName(getPackageName() + ".R$drawable");

            Field[] fields = rIdImage.getDeclaredFields();
            for (Field field : fields) {
                String drawableName = field.getName();

                if (!drawableName.endsWith("_dark")) {
                    clsGlobal.listImage.add(drawableName);
                }
            }
        } catch (Exception e) {
        }


        String sValue = clsGlobal.pref.getString(
                "Theme", "Light");

        clsGlobal.setTheme(sValue, false);
    }

    private void InitDefaultLanguage() {

        // Maps language display names to the language ids passed to SetLanguage.
        clsGlobal.mapCountryIdByName.clear();
        clsGlobal.mapCountryIdByName.put("简体中文", "zh_CN");
        clsGlobal.mapCountryIdByName.put("繁體中文", "zh_TW");
        clsGlobal.mapCountryIdByName.put("English", "en");
        clsGlobal.mapCountryIdByName.put("Bahasa", "in");


        //Set Default Language
        if(clsGlobal.pref.getBoolean("IsFirstTime",true) == true) {
            // The locale string must match exactly, so "en_US" fails the first test; it still ends
            // up with "en" through the final else. A locale such as "zh_HK" also falls back to
            // "en".
            if(Locale.getDefault().toString().equals("en")) {
                clsGlobal.SetLanguage("en");
            } else if(Locale.getDefault().toString().equals("zh_TW")) {
                clsGlobal.SetLanguage("zh_TW");
            } else if(Locale.getDefault().toString().equals("zh_CN")) {
                clsGlobal.SetLanguage("zh_CN");
            } else if(Locale.getDefault().getLanguage().equals(new Locale("in").getLanguage())) {
                clsGlobal.SetLanguage("in");
            } else {
                clsGlobal.SetLanguage("en");
            }
        } else {
            // After the first run, the saved DefaultLanguageId is used, with "en" when it is
            // missing.
            clsGlobal.SetLanguage(clsGlobal.pref.getString("DefaultLanguageId", "en"));
        }
    }

    /**
     * Looks up the server address for the current CloudId; the result arrives in
     * AsyncRequestHTTP.onPostExecute as Msg_OpenSocket or Msg_ReconnectFailed.
     */
    void ConnectToCloudId() {
        aReqHttp = new AsyncRequestHTTP(2);
        aReqHttp.execute(clsGlobal.UrlGetIpServerFromCloud + clsGlobal.CloudId);
    }

    public class AsyncRequestHTTP extends AsyncTask<String, Integer, Double> {
        int iType = 0;

        public AsyncRequestHTTP(int tp) {
            iType = tp;
        }

        @Override
        protected Double doInBackground(String... params) {
            // The request fills sCloudLookupReply, and the Double result is always null.
            httpRequest(params[0]);
            return null;
        }

        // The response has the form "ip:port"
        @Override
        protected void onPostExecute(Double result) {
            if (sCloudLookupReply.equals("")) {
                clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_ReconnectFailed));
            } else {
                try {
                    // For example, "host:1234" sets CloudIpAddress to "host" and CloudPort to
                    // 1234. A reply without a numeric port throws and is reported as a failed
                    // reconnect.
                    String[] sIpPort = sCloudLookupReply.split(":");
                    clsGlobal.CloudIpAddress = sIpPort[0];
                    clsGlobal.CloudPort = Integer.valueOf(sIpPort[1]);
                    // The address is saved so InitIpAddress restores it on the next start.
                    clsGlobal.SavePref("CloudIpAddress", clsGlobal.CloudIpAddress);
                    clsGlobal.SavePref("CloudPort", clsGlobal.CloudPort);
                    clsGlobal.IsConnectedToCloud = true;
                    // The socket is opened only after the address has been stored in clsGlobal.
                    clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_OpenSocket));
                } catch (Exception e) {
                    clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_ReconnectFailed));
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        public void httpRequest(String szURL) {
            // Reset first, so any exception below leaves it empty and onPostExecute takes the
            // failure path.
            sCloudLookupReply = "";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpResponse = httpclient.execute(new HttpGet(szURL));
                InputStream isRequestHTTP = httpResponse.getEntity().getContent();
                if (isRequestHTTP != null) {
                    convertInputStreamToString(isRequestHTTP);
                }
            } catch (Exception e) {
                Log.d("InputStream", e.getLocalizedMessage());
            }
        }

        private void convertInputStreamToString(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String read;
            sCloudLookupReply = "";
            while ((read = bufferedReader.readLine()) != null) {
                // Lines are joined with no separator between them.
                sCloudLookupReply += read;
            }
            inputStream.close();
        }

    }

    /**
     * Static, so it keeps no reference to one activity instance. It dispatches through
     * clsGlobal.actMain, so a message posted by an older instance is handled by the current one.
     * Messages are dropped when there is no activity or it has been destroyed.
     */
    private static class HandlerClass extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (clsGlobal.actMain != null && !clsGlobal.actMain.IsDestroyed) {
                clsGlobal.actMain.HandleMsg(msg);
            }
        }
    }

    HandlerClass hHandler;

    void InitVersion() {
        String[] sVersion = getString(R.string.app_version).split("\\.");

        clsGlobal.ClientMajorVersion = Short.parseShort(sVersion[0]);
        clsGlobal.ClientMinorVersion = Short.parseShort(sVersion[1]);
        clsGlobal.ClientBuildVersion = Short.parseShort(sVersion[2]);
        clsGlobal.ClientRevisionVersion = Short.parseShort(sVersion[3]);
    }

}
