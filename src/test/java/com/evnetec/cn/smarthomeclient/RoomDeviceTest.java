package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import controller.HomeController;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Rooms and devices through their screens against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RoomDeviceTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        controller = new HomeController(0, "admin123", false);
        controller.start();
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
    }

    @After
    public void tearDown() {
        if (app.activity != null) app.activity.Deinit();
        controller.stop();
    }

    Map<String, Object> row(String table, String col, Object val) {
        return AppDriver.row(controller.getTable(table), col, val);
    }

    void openRooms() {
        app.click("Settings");
        app.click("setting_btni_rooms");
    }

    @Test
    public void addsRenamesAndDeletesARoom() {
        openRooms();
        app.click("action_bar_back_title_add_btni_add");
        app.type("pop_up_add_new_device_et_name", "Kitchen");
        app.click("pop_up_add_new_device_btnt_yes");
        assertTrue(app.waitFor("Kitchen", 3000));
        assertNotNull(row("Room", "RoomName", "Kitchen"));

        app.longClick("Kitchen");
        app.click("Rename");
        app.type("pop_up_add_new_device_et_name", "Pantry");
        app.click("pop_up_add_new_device_btnt_yes");
        assertTrue(app.waitFor("Pantry", 3000));
        assertNull(row("Room", "RoomName", "Kitchen"));

        app.longClick("Pantry");
        app.click("Delete");
        app.click("pop_up_delete_room_btnt_yes");
        assertTrue(app.until(() -> app.find("Pantry") == null && row("Room", "RoomName", "Pantry") == null, 5000));
    }

    @Test
    public void theDeleteRoomTitleSaysRoomInBahasa() {
        app.click("Settings");
        app.click("setting_btni_language");
        app.select("language_setting_spn_country", 0); // Bahasa
        app.click("setting_btni_rooms");
        app.longClick("Living Room");
        app.click("Hapus");
        assertEquals("Hapus Ruangan", ((TextView) app.find("pop_up_delete_room_txt_title")).getText().toString());
    }

    @Test
    public void switchedLampShowsItsOnIconFromThePush() {
        app.click("Light");
        app.click("Lamp 1");
        assertTrue(app.until(() -> icon("Lamp 1") == clsDeviceManager.GetIcon("LOn"), 5000));
        assertEquals(1, row("Device", "DeviceName", "Lamp 1").get("DeviceState"));
    }

    /** The drawable shown beside the device row's name. */
    int icon(String name) {
        ImageView icon = (ImageView) ((ViewGroup) app.find(name).getParent()).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aCurtainsOpenReachesTheController() {
        app.click("Curtain");
        app.click("Curtain 1");
        app.click("pop_up_curtain_open");
        assertTrue(app.until(() -> Integer.valueOf(1).equals(row("Device", "DeviceName", "Curtain 1").get("DeviceState")), 5000));
    }

    @Test
    public void emptyRoomNameIsRefusedWithTheCodesMessage() {
        openRooms();
        app.click("action_bar_back_title_add_btni_add");
        app.type("pop_up_add_new_device_et_name", "");
        app.click("pop_up_add_new_device_btnt_yes");
        assertEquals(clsGlobal.Kamus("Err00015"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, controller.getTable("Room").size());
    }

    @Test
    public void deviceNameTakenInTheRoomShowsTheAddFailure() {
        app.click("Light");
        app.click("amazing_header_device_btni_add");
        app.type("pop_up_add_new_device_et_name", "Lamp 2");
        app.click("pop_up_add_new_device_btnt_yes");
        assertTrue(app.waitForToast(clsGlobal.Kamus("Err00029"), 5000));
    }

    @Test
    public void sensorAlarmPushShowsTheDialog() {
        controller.pushAlarm("Hall Sensor", "Motion Detected");
        assertTrue(app.waitFor("Information", 3000));
        assertTrue(app.screen().contains("Hall Sensor"));
        assertTrue(app.screen().contains(clsGlobal.Kamus("Info00081")));
    }
}
