/*
 * Keeps the client's app-wide static state (activity and fragment references, connection and
 * session flags, version fields, lookup maps, data tables and the byte queues shared with the
 * socket threads) and the helpers every screen calls. Outgoing frames go into lnkSend through
 * PutMessageOut and incoming ones into lnkReceive through PutMessageIn, each list guarded by its
 * own one-permit semaphore. View parameters are flattened by CreateObjParam and keyed by
 * ConstructKeys, and view replies are read by ParsingPacketData into clsDataTable objects shaped
 * by CreateSpecificDataSchema. Most UI helpers dereference actMain and Inflater, and the
 * preference helpers use pref, so these must be set before those helpers run. Shown text passes
 * through Kamus, which reads the dictionary loaded by SetLanguage, and TranslateView remembers
 * each view's key so a later language change can redo it.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static state and helpers shared by the activity, the socket threads and every screen.
 */
public class clsGlobal {

    //-->   UI / activity plumbing
    public static act_main actMain;
    public static appSocket appSock;
    public static LayoutInflater Inflater;
    public static clsMyFragment ActiveFragment;
    public static Dialog dlgConfirmation;
    /**
     * ChangeFragment appends here instead of committing while IsSaveInstanceState is true, and
     * ResetGlobalVariables empties it; only the container and fragment are kept, not the
     * animation.
     */
    public static Vector<Object[]> vecPendingFragmentTransaction = new Vector<Object[]>();   // {containerId, Fragment}
    /**
     * Volatile so a change made on one thread is seen by ChangeFragment on another without
     * locking.
     */
    public static volatile boolean IsSaveInstanceState = false;
    public static boolean IsGlobalInitiated = false;
    public static volatile boolean IsDestroyApp = false;
    public static boolean IsBackToWifiSelection = true;
    public static int AmazingItemPerRow = 3;
    public static String PathAppDir = "";
    public static SharedPreferences pref;
    public static List<com.solbevex.camlib.CamSearchedInfo> camSearchList = new ArrayList<com.solbevex.camlib.CamSearchedInfo>();
    public static List<String> listBanner = new ArrayList<String>();   // "<file path>'_'/<click url>"

    //-->   connection / session
    public static String ServerIpAddress = "";
    public static int ServerPort = 0;
    public static String CloudIpAddress = "";
    public static int CloudPort = 0;
    public static String CloudId = "";
    public static int CloudServerId = 0;
    public static int CloudConnectionId = 0;
    /**
     * The volatile flags in this block are written and read from different threads (UI and socket
     * threads), so each read sees the latest write.
     */
    public static volatile boolean IsConnected = false;
    public static volatile boolean IsConnectedToCloud = false;
    public static boolean IsUsingOldCloud = false;
    public static volatile boolean IsLoggedIn = false;
    public static boolean IsReconnectAllowed = false;
    public static boolean IsReconnecting = false;
    public static boolean IsAlreadyShowForceKill = false;
    public static boolean IsForceKillDone = false;
    public static boolean IsAlreadyShowVersionDiffReminder = false;
    public static volatile boolean IsThrHeartBeatAlive = false;
    public static volatile boolean IsThrReceiveAlive = false;
    public static volatile boolean IsThrSendAlive = false;
    public static volatile boolean IsThrReadAlive = false;
    public static volatile boolean IsThrUpdateUiAlive = false;
    /**
     * Reset to 0 by ResetGlobalVariables; volatile for the same cross-thread reason as the flags
     * above.
     */
    public static volatile int iRecvHeartBeat = 0;
    /**
     * LoginToController sets UserId and Password, Logout sends UserId, and the per-user preference
     * helpers prefix their keys with UserId, so while it is empty those keys simply start with the
     * separator.
     */
    public static String UserId = "";
    public static String UserName = "";
    public static String Password = "";

    // Sent as short, short, int, int in msg 1 (the same widths as the controller's reply)
    public static short ClientMajorVersion = 0;
    public static short ClientMinorVersion = 0;
    public static int ClientBuildVersion = 0;
    public static int ClientRevisionVersion = 0;
    public static short ServerMajorVersion = 0;
    public static short ServerMinorVersion = 0;
    public static int ServerBuildVersion = 0;
    public static int ServerRevisionVersion = 0;

    /**
     * SetLanguage rewrites both: LanguageId to the id it actually loaded and LanguageName to the
     * matching entry of mapCountryIdByName.
     */
    public static String LanguageId = "en";
    public static String LanguageName = "English";
    public static boolean IsWizardNeedConfirmation = false;

    //-->   URLs
    public static String UrlCloudRegionClient = "";
    public static String UrlCheckClientVersion = "";
    public static String UrlDownloadApkClient = "";
    public static String UrlBanner = "";
    public static String UrlGetIpServerFromCloud = "";
    public static String UrlProxyList = "";
    public static String UrlCloudRegionServer = "";

    //-->   data tables
    public static clsDataTable dtRoom = CreateSpecificDataSchema(1);
    public static clsDataTable dtRoomTemp = CreateSpecificDataSchema(1);
    public static clsDataTable dtDevice = CreateSpecificDataSchema(998);
    public static clsDataTable dtDeviceTypeList = CreateSpecificDataSchema(998);
    public static clsDataTable dtDeviceTemp = CreateSpecificDataSchema(998);
    public static clsDataTable dtDeviceWizard = CreateSpecificDataSchema(998);
    public static clsDataTable dtUser = CreateSpecificDataSchema(8);
    public static clsDataTable dtUserTemp = CreateSpecificDataSchema(8);
    public static clsDataTable dtTemplate = CreateSpecificDataSchema(20);
    public static clsDataTable dtTemplateTemp = CreateSpecificDataSchema(20);
    /**
     * 996 gives the main-menu columns; dtCloudId rows are written and saved by SaveCloudId, which
     * also looks up dtProxy rows to copy a proxy's address and ports.
     */
    public static clsDataTable dtMenu = CreateSpecificDataSchema(996);
    public static clsDataTable dtCloudId = CreateSpecificDataSchema(10000);
    public static clsDataTable dtProxy = CreateSpecificDataSchema(10001);

    //-->   lookup lists and maps
    public static Map<String, String> mapMainMenuIcon = new HashMap<String, String>();
    public static Map<String, String> mapMainMenuDescByMainMenuId = new HashMap<String, String>();
    public static Map<String, String> mapRoomTypeDescByRoomType = new HashMap<String, String>();
    public static Map<String, String> mapRoomIconByRoomType = new HashMap<String, String>();
    public static Map<String, String> mapDeviceTypeDescByDeviceType = new HashMap<String, String>();
    public static Map<String, String> mapDeviceIconByDeviceType = new HashMap<String, String>();
    public static Map<String, String> mapCountryIdByName = new HashMap<String, String>();
    public static Map<Integer, String> mapWizardIcon = new HashMap<Integer, String>();
    public static Map<Integer, String> mapCameraTypeDescByCameraType = new HashMap<Integer, String>();
    public static Map<Integer, String> mapCameraPositionDescByCameraPosition = new HashMap<Integer, String>();
    public static Map<Integer, String> mapCameraPositionIconByCameraPosition = new HashMap<Integer, String>();
    /**
     * Both maps are rebuilt by setTheme; GetImageId reads mapImage to swap a drawable for its
     * theme variant.
     */
    public static Map<String, Integer> mapImage = new HashMap<String, Integer>();   // drawable name -> resource id
    public static Map<String, Integer> mapColor = new HashMap<String, Integer>();   // colour name -> colour value
    public static List<String> listRoomType = new ArrayList<String>();
    public static List<String> listDeviceType = new ArrayList<String>();
    public static List<String> listTheme = new ArrayList<String>();
    public static List<String> listColor = new ArrayList<String>();
    public static List<String> listImage = new ArrayList<String>();
    /**
     * SaveCloudId appends new ids here in insertion order and saves the whole list to the
     * preferences.
     */
    public static List<String> listCloudId = new ArrayList<String>();
    public static List<Integer> listWizardIcon = new ArrayList<Integer>();
    public static List<Integer> listCameraType = new ArrayList<Integer>();
    public static List<Integer> listCameraPosition = new ArrayList<Integer>();

    //-->   protocol machinery
    public static LinkedList<byte[]> lnkSend = new LinkedList<byte[]>();
    public static LinkedList<byte[]> lnkReceive = new LinkedList<byte[]>();
    public static LinkedList<byte[]> lnkUpdateManager = new LinkedList<byte[]>();
    /**
     * A Semaphore with one permit works as a mutex, so PutMessage and ClearQueue never run on the
     * same list at once.
     */
    public static Semaphore smpSendLock = new Semaphore(1);
    public static Semaphore smpReceiveLock = new Semaphore(1);
    public static Semaphore smpUpdateManager = new Semaphore(1);
    /**
     * FlattenParam reads a view's ViewKeyLoopLength from mapPacketbyViewId to size the strings
     * inside vectors.
     */
    public static Map<Short, clsPacketStructure> mapPacketbyViewId = new HashMap<Short, clsPacketStructure>();
    public static Map<Short, Short> mapPacketbyUpdateId = new HashMap<Short, Short>();
    public static Map<String, Integer> mapSetUnsetKey = new HashMap<String, Integer>();
    public static Vector<clsDataManager> vecDMDistribution = new Vector<clsDataManager>();

    /**
     * Joins per-user preference keys, the leaves in ConstructKeys, the saved cloud-id list and the
     * rows of the saved cloud table.
     */
    static final String KeySeparator = "'_'/";
    /**
     * The key's byte length sets the AES key size used by Crypt, so it must stay 16, 24 or 32
     * bytes long for cipher init to succeed.
     */
    static final byte[] EncryptionKey = "evnetecSmartHome".getBytes(StandardCharsets.US_ASCII);

    /**
     * Starts at "L", the lowest rule of CheckPasswordComplexity; setSecurityLevel changes it and
     * saves it under "SecurityLevel".
     */
    private static String SecurityLevel = "L";
    /**
     * SetLanguage builds a whole new map and then swaps this volatile reference, so Kamus on any
     * thread sees either the old or the new dictionary, never a half-filled one.
     */
    private static volatile Map<String, String> mapKamus = new HashMap<String, String>();
    /**
     * Weak keys let an entry vanish once its view is garbage-collected, so discarded layouts are
     * not kept alive by the translation memory.
     */
    private static final WeakHashMap<View, String[]> mapViewText = new WeakHashMap<View, String[]>();   // {key, shown text, hint key, shown hint}
    /**
     * One shared instance, created, shown, dismissed and cleared only inside runOnUiThread tasks.
     */
    private static ProgressDialog dlgProgress;

    /**
     * Returns session flags, user identity, ActiveFragment, the three queues, mapSetUnsetKey and
     * pending fragment changes to their start values; addresses, tables, lookup maps, language and
     * the thread-alive flags keep theirs.
     */
    public static void ResetGlobalVariables() {
        IsDestroyApp = false;
        IsGlobalInitiated = false;
        IsConnected = false;
        IsLoggedIn = false;
        IsReconnecting = false;
        IsReconnectAllowed = false;
        IsBackToWifiSelection = true;
        IsSaveInstanceState = false;
        IsAlreadyShowForceKill = false;
        IsForceKillDone = false;
        IsAlreadyShowVersionDiffReminder = false;
        iRecvHeartBeat = 0;
        UserId = "";
        UserName = "";
        Password = "";
        ActiveFragment = null;

        // Each queue is emptied under its own semaphore so the clear cannot interleave with a
        // PutMessage on the same list.
        ClearQueue(lnkSend, smpSendLock);
        ClearQueue(lnkReceive, smpReceiveLock);
        ClearQueue(lnkUpdateManager, smpUpdateManager);
        mapSetUnsetKey.clear();
        vecPendingFragmentTransaction.clear();
    }

    //////////////////////////////////////////////
    //  Preferences, files, log
    //////////////////////////////////////////////

    public static Object GetPref(String Key, Object Default) {
        if (Default instanceof Integer) {
            return pref.getInt(Key, (Integer) Default);
        } else if (Default instanceof Boolean) {
            return pref.getBoolean(Key, (Boolean) Default);
        } else if (Default instanceof Long) {
            return pref.getLong(Key, (Long) Default);
        } else if (Default instanceof Float) {
            return pref.getFloat(Key, (Float) Default);
        } else {
            // Any other type, such as Double or Short, is read as a string using Default's text.
            return pref.getString(Key, Default == null ? null : Default.toString());
        }
    }

    /**
     * Silently does nothing while pref is unset; the value's runtime type chooses the typed
     * setter, matching GetPref, so a value saved as Integer must be read back with an Integer
     * default.
     */
    public static void SavePref(String Key, Object Value) {
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        if (Value instanceof Integer) {
            editor.putInt(Key, (Integer) Value);
        } else if (Value instanceof Boolean) {
            editor.putBoolean(Key, (Boolean) Value);
        } else if (Value instanceof Long) {
            editor.putLong(Key, (Long) Value);
        } else if (Value instanceof Float) {
            editor.putFloat(Key, (Float) Value);
        } else {
            // Other types are stored as their text; SharedPreferences treats putString with a null
            // value as removing the key.
            editor.putString(Key, Value == null ? null : Value.toString());
        }
        // commit writes synchronously and blocks the calling thread until the preferences are on
        // disk.
        editor.commit();
    }

    /**
     * The stored key is UserId, the separator, then Key; for UserId "admin" and Key "Theme" it is
     * "admin'_'/Theme", so each user keeps separate values.
     */
    public static Object GetPrefPerUser(String Key, Object Default) {
        return GetPref(UserId + KeySeparator + Key, Default);
    }

    public static void SavePrefPerUser(String Key, Object Value) {
        SavePref(UserId + KeySeparator + Key, Value);
    }

    /**
     * Prefers the app's external files directory and falls back to internal storage when external
     * storage is unavailable (getExternalFilesDir returns null then); the directory is created
     * when missing and its absolute path returned.
     */
    public static String GetAppDirectory() {
        File dir = actMain.getExternalFilesDir(null);
        if (dir == null) {
            dir = actMain.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void Log(String Message) {
        // String.valueOf turns a null Message into the text "null".
        android.util.Log.d("SmartHomeClient", String.valueOf(Message));
    }

    /**
     * Both bounds are inclusive: Random(1, 3) calls nextInt(3), giving 0 to 2, so the result is 1
     * to 3. Max below Min makes nextInt's bound non-positive, and nextInt then throws
     * IllegalArgumentException.
     */
    public static int Random(int Min, int Max) {
        return Min + new java.util.Random().nextInt(Max - Min + 1);
    }

    //////////////////////////////////////////////
    //  Language
    //////////////////////////////////////////////

    /**
     * The text for Key in the current language; a key the dictionary lacks comes back unchanged.
     */
    public static String Kamus(String Key) {
        // A key missing from the current dictionary yields its own text, so untranslated keys
        // appear as-is on screen.
        String sValue = mapKamus.get(Key);
        return sValue == null ? Key : sValue;
    }

    /**
     * Picks one of four embedded JSON dictionaries by Id, loads it into a fresh map, swaps it in,
     * then updates LanguageId, LanguageName and the saved "DefaultLanguageId". Views already on
     * screen keep their text until TranslateAllFragment or TranslateView runs again.
     */
    public static void SetLanguage(String Id) {
        String sDictionary;
        if ("zh_CN".equals(Id)) {
            sDictionary = com.evnetec.sh.clsChineseSimplified.strChnSimplified;
        } else if ("zh_TW".equals(Id)) {
            sDictionary = com.evnetec.sh.clsChineseTraditional.strChnTraditional;
        } else if ("in".equals(Id)) {
            sDictionary = com.evnetec.sh.clsIndonesia.strIndo;
        } else {
            // Any unrecognised id is rewritten to "en", so LanguageId and the saved preference
            // hold the language actually loaded.
            Id = "en";
            sDictionary = com.evnetec.sh.clsEnglish.strEng;
        }

        Map<String, String> mapNew = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(sDictionary);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String sKey = keys.next();
                mapNew.put(sKey, json.getString(sKey));
            }
        } catch (Exception e) {
            Log(e.getMessage());
        }
        mapKamus = mapNew;

        LanguageId = Id;
        // Finds the display name whose mapped id equals the loaded id; with several matches the
        // last one iterated wins, and with none LanguageName keeps its previous value.
        for (Map.Entry<String, String> entry : mapCountryIdByName.entrySet()) {
            if (entry.getValue().equals(Id)) {
                LanguageName = entry.getKey();
            }
        }
        SavePref("DefaultLanguageId", Id);
    }

    /**
     * The packet-structure definitions come from the shared list in the other package's clsGlobal
     * class, not from this one.
     */
    public static String[] GetPacketStructureList() {
        return com.evnetec.sh.clsGlobal.PacketStructure433;
    }

    //////////////////////////////////////////////
    //  Data schemas
    //////////////////////////////////////////////

    public static clsDataTable CreateSpecificDataSchema(int Id) {
        String[] szColumns;
        switch (Id) {
            case 1:     // rooms
                szColumns = new String[]{"PrimaryKey", "RoomId", "RoomType", "RoomName", "Device", "RoomPermission", "UserId"};
                break;
            case 998:   // devices
                szColumns = new String[]{"PrimaryKey", "DeviceId", "DeviceType", "DeviceName", "DeviceState", "RoomId"};
                break;
            case 8:     // users
                szColumns = new String[]{"PrimaryKey", "UserId", "UserName", "Password", "Room#"};
                break;
            case 20:    // templates (wizards)
                szColumns = new String[]{"PrimaryKey", "TemplateId", "TemplateName", "TemplateIcon", "TemplateSchedule",
                        "TemplateScheduleStatus", "TemplateRepeat"};
                break;
            case 996:   // main menu
                szColumns = new String[]{"PrimaryKey", "MainMenuId1", "MainMenuId2", "MainMenuId3"};
                break;
            case 997:   // home section
                szColumns = new String[]{"PrimaryKey", "HomeId", "HomeType", "HomeName", "Room"};
                break;
            case 995:   // user group section
                szColumns = new String[]{"PrimaryKey", "UserGroupId", "UserGroupType", "UserGroupName", "User"};
                break;
            case 994:   // wizard group section
                szColumns = new String[]{"PrimaryKey", "WizardGroupId", "WizardGroupType", "WizardGroupName", "Wizard"};
                break;
            case 992:   // IR section
                szColumns = new String[]{"PrimaryKey", "SectionId", "SectionType", "SectionName", "Item"};
                break;
            case 991:   // IR items
                szColumns = new String[]{"PrimaryKey", "ItemId", "ItemName"};
                break;
            case 10000: // cloud ids
                szColumns = new String[]{"PrimaryKey", "CloudId", "Alias", "ProxyId", "CountryCode", "CompanyName", "Type",
                        "Payment", "IpAddress", "PortForClient", "PortForServer", "URLCloudForClient", "URLCloudForServer"};
                break;
            case 10001: // proxies
                szColumns = new String[]{"PrimaryKey", "ProxyId", "CountryCode", "CompanyName", "Type", "Payment", "IpAddress",
                        "PortForClient", "PortForServer", "URLCloudForClient", "URLCloudForServer"};
                break;
            case 46:    // weight history
                szColumns = new String[]{"PrimaryKey", "Date", "Weight(Kg)", "BMR"};
                break;
            case 48:    // blood pressure history
                szColumns = new String[]{"PrimaryKey", "Date", "Diastolic", "Pulse", "Systolic"};
                break;
            case 50:    // user profile
                szColumns = new String[]{"PrimaryKey", "UserId", "UserName", "Sex", "Level", "Height", "BirthDate", "Age"};
                break;
            default:
                szColumns = new String[]{"PrimaryKey"};
                break;
        }
        clsDataTable dt = new clsDataTable(szColumns);
        dt.SetPrimaryKey("PrimaryKey");
        return dt;
    }

    /**
     * Hook run on each row before it enters a data manager's table; no view needs a computed
     * column yet.
     */
    public static void ClientSideCalculation(clsDataTable.DataRow dr, int ViewId) {
    }

    //////////////////////////////////////////////
    //  Messages and queues
    //////////////////////////////////////////////

    public static Object[] CreateHandleMsg(int What) {
        return CreateHandleMsg(What, 0, null, 0);
    }

    public static Object[] CreateHandleMsg(int What, Object Param) {
        return CreateHandleMsg(What, 0, Param, 0);
    }

    public static Object[] CreateHandleMsg(int What, int UpdateType, Object Param, int WinId) {
        Map<String, Object> Header = new HashMap<String, Object>();
        Header.put("what", What);
        Header.put("UpdateType", UpdateType);
        Header.put("WinId", WinId);
        if (Param == null) {
            return new Object[]{Header};
        }
        return new Object[]{Header, Param};
    }

    /**
     * Incoming side; BackToWifiSelection also uses it to queue an internal close-socket command
     * for whatever consumes lnkReceive.
     */
    public static void PutMessageIn(byte[] Data) {
        PutMessage(lnkReceive, smpReceiveLock, Data);
    }

    /**
     * Outgoing side; frames wait in lnkSend until the send thread takes them, so nothing is
     * written to the socket here.
     */
    public static void PutMessageOut(byte[] Data) {
        PutMessage(lnkSend, smpSendLock, Data);
    }

    /**
     * If the wait for the permit is interrupted the frame is dropped, with only a log line, and
     * the caller is not told. The finally block releases the permit even when offerLast throws, so
     * the queue cannot stay locked.
     */
    private static void PutMessage(LinkedList<byte[]> lnk, Semaphore smp, byte[] Data) {
        try {
            smp.acquire();
        } catch (InterruptedException e) {
            Log(e.getMessage());
            return;
        }
        try {
            lnk.offerLast(Data);
        } finally {
            smp.release();
        }
    }

    /**
     * Same locking and interrupt handling as PutMessage: an interrupted wait leaves the queue
     * uncleared.
     */
    private static void ClearQueue(LinkedList<byte[]> lnk, Semaphore smp) {
        try {
            smp.acquire();
        } catch (InterruptedException e) {
            Log(e.getMessage());
            return;
        }
        try {
            lnk.clear();
        } finally {
            smp.release();
        }
    }

    /**
     * A char[Length[0]] holding s, cut when longer and padded with '\0'.
     */
    public static char[] StringToCharArray(String s, short[] Length) {
        // Length is a one-element array whose first value is the fixed width. Java arrays start
        // zeroed, so "abc" at width 5 gives a, b, c, '\0', '\0', "abcdef" at width 4 gives abcd,
        // and a null s gives all '\0'. A negative width throws NegativeArraySizeException.
        char[] chResult = new char[Length[0]];
        if (s != null) {
            s.getChars(0, Math.min(s.length(), chResult.length), chResult, 0);
        }
        return chResult;
    }

    /**
     * The key that pairs a view request with its reply: every leaf of the (nested) parameters
     * as text, joined with '_'/.
     */
    public static String ConstructKeys(Object[] Params) {
        List<String> liLeaf = new ArrayList<String>();
        CollectKeys(Params, liLeaf);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < liLeaf.size(); i++) {
            if (i > 0) {
                sb.append(KeySeparator);
            }
            sb.append(liLeaf.get(i));
        }
        return sb.toString();
    }

    /**
     * Walks depth-first in element order, so the key follows the same order as the flattened
     * parameters; text leaves go through clsMsgComp.ExTrim before joining.
     */
    private static void CollectKeys(Object obj, List<String> liLeaf) {
        if (obj instanceof Object[]) {
            for (Object o : (Object[]) obj) {
                CollectKeys(o, liLeaf);
            }
        } else if (obj instanceof Vector) {
            for (Object o : (Vector<?>) obj) {
                CollectKeys(o, liLeaf);
            }
        } else if (obj instanceof char[]) {
            liLeaf.add(clsMsgComp.ExTrim(new String((char[]) obj)));
        } else if (obj instanceof String) {
            liLeaf.add(clsMsgComp.ExTrim((String) obj));
        } else {
            liLeaf.add(String.valueOf(obj));
        }
    }

    /**
     * Flattens the view parameters for clsMsgComp.SerializeObjParam. Each String becomes a
     * char[] whose length is the next entry of Length (the counter moves only on Strings);
     * numbers pass through. A Vector of Object[] is expanded element by element, and the Strings
     * inside each element take their lengths from the view's ViewKeyLoopLength set k, restarting
     * per element: k is the vector's ordinal among the top-level vectors, a vector inside an
     * element gets the element's k + 1 + its ordinal there, and clsMyVector.getLoopKeyIndex()
     * overrides it when set.
     */
    public static Object[] CreateObjParam(Object[] Params, int[] Length, short ViewId) {
        List<Object> liResult = new ArrayList<Object>();
        int[] iCounter = new int[]{0, 0};   // {string counter, vector counter}
        FlattenParam(Params, Length, ViewId, -1, iCounter, liResult);
        return liResult.toArray();
    }

    /**
     * Counters are shared through the iCounter array so recursion through nested Object[] keeps
     * numbering Strings and vectors in one sequence; each vector element instead starts fresh at
     * {0, 0}.
     */
    private static void FlattenParam(Object obj, int[] Length, short ViewId, int ParentLoopKey, int[] iCounter, List<Object> liResult) {
        if (obj instanceof Object[]) {
            for (Object o : (Object[]) obj) {
                FlattenParam(o, Length, ViewId, ParentLoopKey, iCounter, liResult);
            }
        } else if (obj instanceof Vector) {
            // Top-level vectors get keys 0, 1, 2 in order. Inside an element of a vector with key
            // 0, its first inner vector gets 0 + 1 + 0 = 1 and the second 0 + 1 + 1 = 2.
            int iLoopKey = ParentLoopKey < 0 ? iCounter[1] : ParentLoopKey + 1 + iCounter[1];
            iCounter[1]++;
            if (obj instanceof clsMyVector && ((clsMyVector) obj).getLoopKeyIndex() >= 0) {
                iLoopKey = ((clsMyVector) obj).getLoopKeyIndex();
            }
            int[] LoopLength = null;
            // With no structure for the view, no loop lengths, or a key past the list's end,
            // LoopLength stays null and Strings inside the vector keep their own lengths.
            clsPacketStructure ps = mapPacketbyViewId.get(ViewId);
            if (ps != null && ps.ViewKeyLoopLength != null && iLoopKey < ps.ViewKeyLoopLength.size()) {
                LoopLength = ps.ViewKeyLoopLength.get(iLoopKey);
            }
            for (Object o : (Vector<?>) obj) {
                FlattenParam(o, LoopLength, ViewId, iLoopKey, new int[]{0, 0}, liResult);
            }
        } else if (obj instanceof String) {
            String s = (String) obj;
            int iLength = s.length();
            // A String beyond the supplied lengths, or with no Length at all, is sized to its own
            // length.
            if (Length != null && iCounter[0] < Length.length) {
                iLength = Length[iCounter[0]];
            }
            // The counter advances for every String, even when no length was available, so later
            // Strings still line up with their entries.
            iCounter[0]++;
            liResult.add(StringToCharArray(s, new short[]{(short) iLength}));
        } else if (obj != null) {
            liResult.add(obj);
        }
    }

    /**
     * A view reply or push (msg 6) after its ViewId: UpdateType i32, WindowId i32, key str,
     * table. str is an i32 byte length and UTF-8 bytes; table is nCols i32, nCols x (name str,
     * type u8), nRows i32, then the values ('I' i32, 'L' i64, 'S' str, 'T' nested table).
     * Returns {key, table, UpdateType, WindowId}, or null when the frame cannot be read.
     */
    public static Object[] ParsingPacketData(byte[] Data, int Offset, byte MsgId, short ViewId) {
        try {
            ByteBuffer bb = ByteBuffer.wrap(Data);
            bb.position(Offset);
            int iUpdateType = bb.getInt();
            int iWindowId = bb.getInt();
            String szKey = ReadString(bb);
            // The ViewId picks the starting schema, so a reply's known columns keep their place
            // and extra ones are appended by ReadTable.
            clsDataTable dt = ReadTable(bb, CreateSpecificDataSchema(ViewId));
            return new Object[]{szKey, dt, iUpdateType, iWindowId};
        } catch (Exception e) {
            Log("ParsingPacketData view " + ViewId + " : " + e);
            return null;
        }
    }

    /**
     * A negative length throws NegativeArraySizeException and a length past the data throws
     * BufferUnderflowException; ParsingPacketData catches both.
     */
    private static String ReadString(ByteBuffer bb) {
        byte[] bt = new byte[bb.getInt()];
        bb.get(bt);
        return new String(bt, StandardCharsets.UTF_8);
    }

    /**
     * Reads the column header, then nRows rows of one value per column in header order. For
     * columns ("Id", 'I') and ("Name", 'S') with one row, the bytes are nCols 2, two name strings
     * each followed by a type byte, nRows 1, an i32 value, then a length-prefixed UTF-8 string.
     */
    private static clsDataTable ReadTable(ByteBuffer bb, clsDataTable dt) {
        int iCols = bb.getInt();
        String[] szColumns = new String[iCols];
        byte[] btTypes = new byte[iCols];
        for (int i = 0; i < iCols; i++) {
            szColumns[i] = ReadString(bb);
            btTypes[i] = bb.get();
        }
        // A nested table has no schema, so it takes the frame's columns and uses "PrimaryKey" as
        // key only when such a column is present.
        if (dt == null) {
            dt = new clsDataTable(szColumns);
            dt.SetPrimaryKey(dt.ContainsColumn("PrimaryKey") ? "PrimaryKey" : "");
        } else {
            // An existing schema keeps its columns and gains any names it lacks, so a value never
            // targets a missing column.
            for (String s : szColumns) {
                if (!dt.ContainsColumn(s)) {
                    dt.AddColumns(s);
                }
            }
        }
        int iRows = bb.getInt();
        for (int r = 0; r < iRows; r++) {
            clsDataTable.DataRow dr = dt.NewRow();
            for (int i = 0; i < iCols; i++) {
                Object value;
                switch (btTypes[i]) {
                    case 'I':
                        value = bb.getInt();
                        break;
                    case 'L':
                        value = bb.getLong();
                        break;
                    case 'S':
                        value = ReadString(bb);
                        break;
                    case 'T':
                        value = ReadTable(bb, null);
                        break;
                    default:
                        // An unknown type byte aborts the whole parse; rows already added are lost
                        // with the table because ParsingPacketData then returns null.
                        throw new IllegalArgumentException("column type " + btTypes[i]);
                }
                dr.SetData(szColumns[i], value);
            }
            // A row joins the table only after all its columns are read, so a short frame never
            // leaves a half-filled row.
            dt.AddRows(dr);
        }
        return dt;
    }

    /**
     * Uses AES in ECB mode with PKCS5 padding and the fixed EncryptionKey; the output is padded up
     * to the next multiple of 16 bytes, so 10 bytes become 16 and 16 become 32.
     */
    public static byte[] EncryptData(byte[] Data) {
        return Crypt(Cipher.ENCRYPT_MODE, Data);
    }

    /**
     * Input must be a whole number of 16-byte blocks with valid padding, or Crypt fails.
     */
    public static byte[] DecryptData(byte[] Data) {
        return Crypt(Cipher.DECRYPT_MODE, Data);
    }

    /**
     * A new Cipher per call lets several threads encrypt at once, since Cipher objects keep
     * per-operation state. On any failure the input comes back unchanged, so a caller cannot tell
     * a failed call from its return value alone.
     */
    private static byte[] Crypt(int Mode, byte[] Data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Mode, new SecretKeySpec(EncryptionKey, "AES"));
            return cipher.doFinal(Data);
        } catch (Exception e) {
            Log(e.getMessage());
            return Data;
        }
    }

    //////////////////////////////////////////////
    //  Session
    //////////////////////////////////////////////

    public static void LoginToController(String szUserId, String szPassword) {
        UserId = szUserId;
        Password = szPassword;
        PutMessageOut(clsMsgComp.MsgGlobalHeader(clsMsgComp.MsgLogin, new Object[]{
                StringToCharArray(szUserId, new short[]{24}),
                StringToCharArray(szPassword, new short[]{64})}, false));
    }

    /**
     * Queues a logout frame with the 24-char user id, clears the login and reconnect flags and
     * shows the login screen; UserId keeps its value.
     */
    public static void Logout() {
        PutMessageOut(clsMsgComp.MsgGlobalHeader(clsMsgComp.MsgLogout, new Object[]{
                StringToCharArray(UserId, new short[]{24})}, false));
        IsLoggedIn = false;
        IsReconnecting = false;
        IsReconnectAllowed = false;
        // The socket stays open, so msg 3 is sure to go out; frg_login logs in again on it.
        ChangeFragment(R.id.frame_1_main, new frg_login());
    }

    /**
     * Only the Yes button logs out; either button dismisses the dialog.
     */
    public static void ShowLogoutDialog() {
        View.OnClickListener onConfirmationClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.pop_up_confirmation_yes) {
                    Logout();
                }
                // Dismisses through the static field, which still holds this dialog because
                // ShowConfirmationDialog stored it just before showing.
                dlgConfirmation.dismiss();
            }
        };
        ShowConfirmationDialog(Kamus("Info00037"), onConfirmationClick);
    }

    /**
     * Clears the session flags, hides any progress dialog, tells the user why and returns to
     * login; the socket is left as it is.
     */
    public static void ForceKillBackToLogin(String Message) {
        IsLoggedIn = false;
        IsReconnecting = false;
        IsReconnectAllowed = false;
        HideProgressDialog();
        ShowInformationDialog(Message);
        ChangeFragment(R.id.frame_1_main, new frg_login());
    }

    /**
     * Switches screens first, then shows the message.
     */
    public static void ForceKillBackToWifiSelection(String Message) {
        BackToWifiSelection();
        ShowInformationDialog(Message);
    }

    /**
     * Clears the session flags, then queues the close-socket command on the incoming queue rather
     * than closing the socket here, and shows the connection selection screen.
     */
    public static void BackToWifiSelection() {
        IsLoggedIn = false;
        IsReconnecting = false;
        IsReconnectAllowed = false;
        HideProgressDialog();
        PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_CloseSocket));
        ChangeFragment(R.id.frame_1_main, new frg_04a_select_connection2());
    }

    //////////////////////////////////////////////
    //  Views, fragments, theme
    //////////////////////////////////////////////

    public static View Inflate(int Layout) {
        return Inflate(Layout, null);
    }

    /**
     * With a non-null Root, LayoutInflater attaches the view and returns Root, so the whole root
     * is translated; keys kept in mapViewText make a repeat pass harmless.
     */
    public static View Inflate(int Layout, ViewGroup Root) {
        View vw = Inflater.inflate(Layout, Root);
        TranslateView(vw);
        return vw;
    }

    public static View Inflate(int Layout, ViewGroup Root, boolean AttachToRoot) {
        View vw = Inflater.inflate(Layout, Root, AttachToRoot);
        TranslateView(vw);
        return vw;
    }

    /**
     * Shows every text and hint under vw in the current language. The key of each view is
     * remembered, so a later call after a language change translates it again; a text that
     * code has changed since becomes the view's new key.
     */
    public static void TranslateView(View vw) {
        if (vw == null) {
            return;
        }
        if (vw instanceof TextView) {
            TextView tv = (TextView) vw;
            String[] sText = mapViewText.get(tv);
            if (sText == null) {
                sText = new String[4];
                mapViewText.put(tv, sText);
            }
            // An EditText keeps its text, which is user input, and only its hint is translated.
            if (!(tv instanceof EditText)) {
                String sNow = tv.getText() == null ? "" : tv.getText().toString();
                if (sText[0] == null || !sNow.equals(sText[1])) {
                    sText[0] = sNow;
                }
                sText[1] = Kamus(sText[0]);
                tv.setText(sText[1]);
            }
            if (tv.getHint() != null) {
                String sNow = tv.getHint().toString();
                if (sText[2] == null || !sNow.equals(sText[3])) {
                    sText[2] = sNow;
                }
                sText[3] = Kamus(sText[2]);
                tv.setHint(sText[3]);
            }
        }
        // Recurses into children, so one call on a root covers the whole tree.
        if (vw instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) vw;
            for (int i = 0; i < vg.getChildCount(); i++) {
                TranslateView(vg.getChildAt(i));
            }
        }
    }

    /**
     * Retranslates the content view and the action bar's custom view, then lets the active
     * fragment redo the texts it set in code through OnLanguageChanged.
     */
    public static void TranslateAllFragment() {
        TranslateView(actMain.findViewById(android.R.id.content));
        if (actMain.getActionBar() != null) {
            TranslateView(actMain.getActionBar().getCustomView());
        }
        if (ActiveFragment != null) {
            ActiveFragment.OnLanguageChanged();
        }
    }

    public static void ChangeFragment(int ContainerId, Fragment f) {
        ChangeFragment(ContainerId, f, 0);
    }

    /**
     * Anim 1 moves forward, 2 goes back, anything else shows no animation. While the activity
     * has saved its state the change waits in vecPendingFragmentTransaction.
     */
    public static void ChangeFragment(int ContainerId, Fragment f, int Anim) {
        if (IsSaveInstanceState) {
            vecPendingFragmentTransaction.add(new Object[]{ContainerId, f});
            return;
        }
        // Arguments must be set before the fragment is added, and only when none are set, because
        // setArguments throws once the fragment is active.
        if (f instanceof clsMyFragment && f.getArguments() == null) {
            f.setArguments(((clsMyFragment) f).bunArgs);
        }
        FragmentTransaction ft = actMain.getFragmentManager().beginTransaction();
        if (Anim == 1) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        } else if (Anim == 2) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        }
        ft.replace(ContainerId, f);
        // commit() schedules the transaction on the main thread; ActiveFragment changes at once,
        // and only for the main container.
        ft.commit();
        if (ContainerId == R.id.frame_1_main && f instanceof clsMyFragment) {
            ActiveFragment = (clsMyFragment) f;
        }
    }

    /**
     * Fills mapImage (drawable name -> id) and mapColor (colour name -> colour), taking the
     * "_dark" resource of a name for the Dark theme where one exists.
     */
    public static void setTheme(String Theme, boolean IsSave) {
        boolean IsDark = "Dark".equals(Theme);
        mapImage.clear();
        for (Field field : R.drawable.class.getFields()) {
            String szName = field.getName();
            if (!szName.endsWith("_dark")) {
                mapImage.put(szName, GetResourceId(R.drawable.class, szName, IsDark));
            }
        }
        mapColor.clear();
        Resources res = actMain.getResources();
        for (Field field : R.color.class.getFields()) {
            String szName = field.getName();
            if (!szName.endsWith("_dark")) {
                mapColor.put(szName, res.getColor(GetResourceId(R.color.class, szName, IsDark)));
            }
        }
        if (IsSave) {
            SavePref("Theme", Theme);
        }
    }

    /**
     * Falls back to the base field when no dark variant exists; any other reflection failure is
     * logged and gives 0.
     */
    private static int GetResourceId(Class<?> cls, String Name, boolean IsDark) {
        try {
            if (IsDark) {
                try {
                    return cls.getField(Name + "_dark").getInt(null);
                } catch (NoSuchFieldException e) {
                    // no dark variant: the base resource is used
                }
            }
            return cls.getField(Name).getInt(null);
        } catch (Exception e) {
            Log(e.getMessage());
            return 0;
        }
    }

    /**
     * The current theme's variant of a drawable.
     */
    public static int GetImageId(int ResId) {
        Integer iId = mapImage.get(actMain.getResources().getResourceEntryName(ResId));
        return iId == null ? ResId : iId;
    }

    /**
     * First pass reads only the size; then the sample size doubles while both halves divided by it
     * stay at least the request. For a 2000x1000 image and 300x300 request the halves are
     * 1000x500: sample 1 passes, giving 2, then 500x250 fails, so sample 2 decodes to about
     * 1000x500. An image no larger than the request uses 1.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int ResId, int ReqWidth, int ReqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, ResId, options);

        int iSampleSize = 1;
        if (options.outHeight > ReqHeight || options.outWidth > ReqWidth) {
            int iHalfHeight = options.outHeight / 2;
            int iHalfWidth = options.outWidth / 2;
            while ((iHalfHeight / iSampleSize) >= ReqHeight && (iHalfWidth / iSampleSize) >= ReqWidth) {
                iSampleSize *= 2;
            }
        }
        options.inSampleSize = iSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, ResId, options);
    }

    //////////////////////////////////////////////
    //  Dialogs, toasts, keyboard
    //////////////////////////////////////////////

    public static Dialog ShowConfirmationDialog(String Message, View.OnClickListener Listener) {
        return ShowConfirmationDialog(Kamus("Confirmation"), Message, Listener, Kamus("Yes"), Kamus("No"), null, true);
    }

    public static Dialog ShowConfirmationDialog(String Message, View.OnClickListener Listener, Object YesTag) {
        return ShowConfirmationDialog(Kamus("Confirmation"), Message, Listener, Kamus("Yes"), Kamus("No"), YesTag, true);
    }

    public static Dialog ShowConfirmationDialog(String Title, String Message, View.OnClickListener Listener) {
        return ShowConfirmationDialog(Title, Message, Listener, Kamus("Yes"), Kamus("No"), null, true);
    }

    public static Dialog ShowConfirmationDialog(String Title, String Message, View.OnClickListener Listener,
                                                String YesText, String NoText, boolean IsCancelable) {
        return ShowConfirmationDialog(Title, Message, Listener, YesText, NoText, null, IsCancelable);
    }

    /**
     * Both buttons call Listener, which tells them apart by id (pop_up_confirmation_yes / _no)
     * and dismisses dlgConfirmation. An empty NoText leaves the No button out.
     */
    public static Dialog ShowConfirmationDialog(String Title, String Message, View.OnClickListener Listener,
                                                String YesText, String NoText, Object YesTag, boolean IsCancelable) {
        // The field holds only the latest confirmation dialog, so a listener that dismisses
        // through it closes whichever was shown last.
        dlgConfirmation = CreatePopUp(Title, Message, Listener, YesText, NoText, YesTag, IsCancelable);
        dlgConfirmation.show();
        return dlgConfirmation;
    }

    /**
     * A one-element array lets the anonymous listener reach a dialog created in the same
     * statement. The empty NoText hides the No button, and the dialog is kept out of
     * dlgConfirmation so it does not replace an open confirmation.
     */
    public static void ShowInformationDialog(String Message) {
        final Dialog[] dlg = new Dialog[1];
        dlg[0] = CreatePopUp(Kamus("Information"), Message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg[0].dismiss();
            }
        }, Kamus("Ok"), "", null, true);
        dlg[0].show();
    }

    /**
     * The layout is translated when inflated, before the given texts are set, so the texts passed
     * in are shown exactly as given and callers translate them with Kamus. YesTag rides on the Yes
     * button, where the listener can read it with getTag.
     */
    private static Dialog CreatePopUp(String Title, String Message, View.OnClickListener Listener,
                                      String YesText, String NoText, Object YesTag, boolean IsCancelable) {
        Dialog dlg = new Dialog(actMain);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View vw = Inflate(R.layout.vw_pop_up_confirmation);

        TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_confirmation_txt_title);
        tvTitle.setText(Title);
        tvTitle.setVisibility(Title == null || Title.equals("") ? View.GONE : View.VISIBLE);
        ((TextView) vw.findViewById(R.id.pop_up_confirmation_txt_message)).setText(Message);

        Button btnYes = (Button) vw.findViewById(R.id.pop_up_confirmation_yes);
        btnYes.setText(YesText);
        btnYes.setTag(YesTag);
        btnYes.setOnClickListener(Listener);

        Button btnNo = (Button) vw.findViewById(R.id.pop_up_confirmation_no);
        btnNo.setText(NoText);
        btnNo.setOnClickListener(Listener);
        if (NoText == null || NoText.equals("")) {
            btnNo.setVisibility(View.GONE);
        }

        dlg.setContentView(vw);
        dlg.setCancelable(IsCancelable);
        return dlg;
    }

    /**
     * By default a touch outside also closes the dialog.
     */
    public static Dialog ShowCancelableDialog(String Title, View Content) {
        return ShowCancelableDialog(Title, Content, true);
    }

    /**
     * A dialog around Content that the back key closes; IsCanceledOnTouchOutside false keeps it
     * open when the user touches outside it.
     */
    public static Dialog ShowCancelableDialog(String Title, View Content, boolean IsCanceledOnTouchOutside) {
        // requestWindowFeature must come before setContentView, so the title choice is made first.
        Dialog dlg = new Dialog(actMain);
        if (Title == null || Title.equals("")) {
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dlg.setTitle(Title);
        }
        dlg.setContentView(Content);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(IsCanceledOnTouchOutside);
        dlg.show();
        return dlg;
    }

    /**
     * Safe from any thread: the dialog is shown on the UI thread.
     */
    public static void ShowProgressDialog(final String Message) {
        if (actMain == null) {
            return;
        }
        actMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dlgProgress == null) {
                    dlgProgress = new ProgressDialog(actMain);
                    dlgProgress.setCancelable(false);
                }
                dlgProgress.setMessage(Message);
                if (!dlgProgress.isShowing()) {
                    dlgProgress.show();
                }
            }
        });
    }

    /**
     * Dismisses and drops the instance so the next ShowProgressDialog builds a new one on the
     * current activity; as a UI-thread task it runs after any earlier queued show.
     */
    public static void HideProgressDialog() {
        if (actMain == null) {
            return;
        }
        actMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dlgProgress != null) {
                    if (dlgProgress.isShowing()) {
                        dlgProgress.dismiss();
                    }
                    dlgProgress = null;
                }
            }
        });
    }

    public static void Toast(String Message) {
        ShowToast(Message, android.widget.Toast.LENGTH_LONG);
    }

    public static void ToastShort(String Message) {
        ShowToast(Message, android.widget.Toast.LENGTH_SHORT);
    }

    /**
     * Posting to the UI thread lets socket threads show toasts; with no actMain the message is
     * dropped.
     */
    private static void ShowToast(final String Message, final int Duration) {
        if (actMain == null) {
            return;
        }
        actMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(actMain, Message, Duration).show();
            }
        });
    }

    /**
     * Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT is a request
     * the system may decline.
     */
    public static void ShowKeyboard(View vw) {
        vw.requestFocus();
        InputMethodManager imm = (InputMethodManager) actMain.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(vw, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    //////////////////////////////////////////////
    //  Dates, times, texts
    //////////////////////////////////////////////

    static final String[] MonthKeys = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    static final String[] DayKeys = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Repeat is 7 chars of 0/1, Sunday first.
     */
    public static String CreateRepeatDays(String Repeat) {
        if (Repeat.equals("1111111")) {
            return Kamus("Everyday");
        } else if (Repeat.equals("1000001")) {
            return Kamus("Weekend");
        } else if (Repeat.equals("0111110")) {
            return Kamus("Weekday");
        } else if (Repeat.indexOf('1') < 0) {
            return Kamus("No Repeat");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Repeat.length() && i < 7; i++) {
            if (Repeat.charAt(i) == '1') {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(Kamus(DayKeys[i]));
            }
        }
        return sb.toString();
    }

    /**
     * YYYYMMDD as "dd Mmm yyyy".
     */
    public static String DateConverter(int Date) {
        return DateConverter(Date / 10000, (Date / 100) % 100, Date % 100);
    }

    public static String DateConverter(int Year, int Month, int Day) {
        // A month outside 1 to 12 is printed as its number, for example 13 as "13".
        String szMonth = (Month >= 1 && Month <= 12) ? Kamus(MonthKeys[Month - 1]) : String.valueOf(Month);
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d %s %04d", Day, szMonth, Year);
    }

    /**
     * HHMMSS as "HH:mm:ss".
     */
    public static String TimeConverter(int Time) {
        return String.format(Locale.US, "%02d:%02d:%02d", Time / 10000, (Time / 100) % 100, Time % 100);
    }

    /**
     * HHMMSS as "hh:mm AM".
     */
    public static String TimeConverterAMPM(int Time) {
        return TimeConverterAMPM(Time / 10000, (Time / 100) % 100);
    }

    public static String TimeConverterAMPM(int Hour, int Minute) {
        return String.format(Locale.US, "%02d:%02d %s", Hour12(Hour), Minute, Hour < 12 ? "AM" : "PM");
    }

    public static String TimeConverterAMPMWithSeconds(int Hour, int Minute, int Second) {
        return String.format(Locale.US, "%02d:%02d:%02d %s", Hour12(Hour), Minute, Second, Hour < 12 ? "AM" : "PM");
    }

    /**
     * 0 and 12 map to 12, 13 maps to 1.
     */
    private static int Hour12(int Hour) {
        return Hour % 12 == 0 ? 12 : Hour % 12;
    }

    /**
     * Calendar months start at 0, hence the minus 1; clear() zeroes the time fields, giving
     * midnight in the default zone, and a lenient Calendar rolls an out-of-range day into the next
     * month.
     */
    public static Date ConvertIntToDate(int Date) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Date / 10000, (Date / 100) % 100 - 1, Date % 100);
        return cal.getTime();
    }

    /**
     * A proxy's country code as the country name in the current language.
     */
    public static String GetCountryName(String CountryCode) {
        String szCode = CountryCode.trim().toUpperCase(Locale.US);
        if (szCode.equals("CN")) {
            return Kamus("China");
        } else if (szCode.equals("ID")) {
            return Kamus("Indonesia");
        } else if (szCode.equals("MY")) {
            return Kamus("Malaysia");
        } else if (szCode.equals("TH")) {
            return Kamus("Thailand");
        } else if (szCode.equals("TW")) {
            return Kamus("Taiwan");
        } else if (szCode.equals("SG")) {
            return Kamus("Singapore");
        }
        return CountryCode;
    }

    //////////////////////////////////////////////
    //  Security
    //////////////////////////////////////////////

    public static String getSecurityLevel() {
        return SecurityLevel;
    }

    /**
     * Changes the in-memory level and saves it under "SecurityLevel".
     */
    public static void setSecurityLevel(String Level) {
        SecurityLevel = Level;
        SavePref("SecurityLevel", Level);
    }

    /**
     * 'Z' when Password meets the level's rule (label00007-00026), else the
     * clsDescription.map_Error_ChangePassword code: L min 6 ('A'); M min 8 ('D') and
     * alphanumeric ('E'); H min 10 ('F') and alphanumeric with upper and lower case ('G').
     */
    public static Character CheckPasswordComplexity(char Level, String Password) {
        boolean IsLetter = false, IsDigit = false, IsUpper = false, IsLower = false;
        for (char c : Password.toCharArray()) {
            if (Character.isDigit(c)) {
                IsDigit = true;
            } else if (Character.isLetter(c)) {
                IsLetter = true;
                if (Character.isUpperCase(c)) {
                    IsUpper = true;
                } else if (Character.isLowerCase(c)) {
                    IsLower = true;
                }
            }
        }
        switch (Level) {
            case 'L':
                if (Password.length() < 6) {
                    return 'A';
                }
                break;
            case 'M':
                if (Password.length() < 8) {
                    return 'D';
                }
                if (!(IsLetter && IsDigit)) {
                    return 'E';
                }
                break;
            case 'H':
                if (Password.length() < 10) {
                    return 'F';
                }
                if (!(IsDigit && IsUpper && IsLower)) {
                    return 'G';
                }
                break;
        }
        return 'Z';
    }

    //////////////////////////////////////////////
    //  Cloud ids
    //////////////////////////////////////////////

    /**
     * Makes szCloudId the current cloud id and adds it to the pref "listCloudId".
     */
    public static void SaveCloudId(String szCloudId) {
        CloudId = szCloudId;
        if (!listCloudId.contains(szCloudId)) {
            listCloudId.add(szCloudId);
        }
        StringBuilder sb = new StringBuilder();
        for (String s : listCloudId) {
            if (sb.length() > 0) {
                sb.append(KeySeparator);
            }
            sb.append(s);
        }
        SavePref("listCloudId", sb.toString());
        SavePref("CloudId", CloudId);
    }

    /**
     * Adds or updates the dtCloudId row of szCloudId with its alias and the fields of proxy
     * szProxyId, then saves the whole table to the pref "CloudIdAlias". IsCurrent also makes it
     * the current cloud id with the proxy's address and client port; IsOnlyIfNew leaves an
     * existing row as it is.
     */
    public static void SaveCloudId(String szCloudId, String szAlias, String szProxyId, boolean IsCurrent, boolean IsOnlyIfNew) {
        // A null or empty id changes nothing and saves nothing.
        if (szCloudId == null || szCloudId.equals("")) {
            return;
        }
        String[] szProxyColumns = {"CountryCode", "CompanyName", "Type", "Payment", "IpAddress", "PortForClient",
                "PortForServer", "URLCloudForClient", "URLCloudForServer"};

        // Find uses the primary key, which holds the cloud id for every row this method creates.
        clsDataTable.DataRow dr = dtCloudId.Find(szCloudId);
        if (dr == null || !IsOnlyIfNew) {
            boolean IsNew = dr == null;
            if (IsNew) {
                dr = dtCloudId.NewRow();
                dr.SetData("PrimaryKey", szCloudId);
                dr.SetData("CloudId", szCloudId);
            }
            dr.SetData("Alias", szAlias);
            dr.SetData("ProxyId", szProxyId);
            clsDataTable.DataRow drProxy = dtProxy.Find(szProxyId);
            for (String s : szProxyColumns) {
                // Proxy fields are copied when the proxy is found; otherwise each field is written
                // back with the row's own current value.
                dr.SetData(s, drProxy == null ? dr.GetData(s) : drProxy.GetData(s));
            }
            if (IsNew) {
                dtCloudId.AddRows(dr);
            }
        }

        // dr is never null here: it was either found or created above, and IsOnlyIfNew does not
        // stop an existing row from becoming current.
        if (IsCurrent) {
            CloudId = szCloudId;
            SavePref("CloudId", CloudId);
            String szIp = ToText(dr.GetData("IpAddress"));
            // An empty address keeps the previous CloudIpAddress.
            if (!szIp.equals("")) {
                CloudIpAddress = szIp;
                SavePref("CloudIpAddress", CloudIpAddress);
            }
            try {
                // A port that does not parse keeps the previous CloudPort and skips saving it.
                CloudPort = Integer.parseInt(ToText(dr.GetData("PortForClient")).trim());
                SavePref("CloudPort", CloudPort);
            } catch (NumberFormatException e) {
                Log(e.getMessage());
            }
        }

        // Rows are joined with the separator and fields with "|" in the order CloudId, Alias,
        // ProxyId, then the nine proxy columns, giving twelve fields per row.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dtCloudId.Count(); i++) {
            clsDataTable.DataRow drSave = dtCloudId.GetDataRows(i);
            if (i > 0) {
                sb.append(KeySeparator);
            }
            sb.append(ToText(drSave.GetData("CloudId"))).append("|").append(ToText(drSave.GetData("Alias")))
                    .append("|").append(ToText(drSave.GetData("ProxyId")));
            for (String s : szProxyColumns) {
                sb.append("|").append(ToText(drSave.GetData(s)));
            }
        }
        SavePref("CloudIdAlias", sb.toString());
    }

    /**
     * Null becomes "", so missing values save as empty fields.
     */
    private static String ToText(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
