package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;
import com.example.android.BluetoothChat.ScaneBluetoothService;
import com.example.interfaces.DataListener;
import com.ralreria.btdg.calss.IBean;
import com.ralreria.btdg.calss.Msg;
import com.ralreria.btdg.tools.BleTool;
import com.ralreria.btdg.tools.FileTools;
import controller.HomeController;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Health: the blood-pressure meter and the weight scale (stand-ins on Robolectric's Bluetooth shadows), through the screens, against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HealthTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        controller = new HomeController(0, "admin123", false);
        controller.start();
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        app.click("Health");
    }

    @After
    public void tearDown() {
        if (app.activity != null) app.activity.Deinit();
        controller.stop();
    }

    void text(String s) {
        assertTrue("not shown: " + s + "\n" + app.screen(), app.waitFor(s, 3000));
    }

    @Test
    public void aMetersResultIsShownSavedAndListed() throws Exception {
        app.click("Blood");
        app.click("blood_pressure_btnt_start");
        String sent = app.meter("Bluetooth BP", "FDFDFB00500D0A FDFDFC7850480D0A");
        assertEquals("FDFDFA050D0A", sent);
        text("120 mmHg");
        text("72/min");
        assertEquals("80 mmHg", ((TextView) app.find("blood_pressure_txt_result_dia")).getText().toString());
        app.click("blood_pressure_btnt_save");
        assertTrue(app.until(() -> !controller.getTable("Blood").isEmpty(), 5000));
        Map<String, Object> row = controller.getTable("Blood").get(0);
        assertEquals(Arrays.asList(120, 80, 72), Arrays.asList(row.get("Systolic"), row.get("Diastolic"), row.get("Pulse")));
        app.click("blood_pressure_btnt_history");
        text("120");
        text("72");
    }

    @Test
    public void aRefusedSaveSaysSoAndOffersSaveAgain() throws Exception {
        app.click("Blood");
        app.click("blood_pressure_btnt_start");
        app.meter("Bluetooth BP", "FDFDFB00500D0A FDFDFC7850480D0A");
        text("120 mmHg");
        clsGlobal.UserId = "NOBODY"; // a user the controller does not know: it refuses the save
        app.click("blood_pressure_btnt_save");
        assertTrue(app.waitForToast(clsGlobal.Kamus("Err00053"), 5000));
        assertNotNull(app.find("blood_pressure_btnt_save"));
    }

    @Test
    public void theScanServiceTellsWhenDiscoveryStarts() {
        app.click("Blood");
        app.click("blood_pressure_btnt_start");
        Application a = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ScaneBluetoothService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.run(100);
        assertTrue(shadowOf(a).getBroadcastIntents().stream().anyMatch(i -> ScaneBluetoothService.ACTION_START_DISCOVERY.equals(i.getAction())));
    }

    @Test
    public void anErrorFrameShowsTheError() throws Exception {
        app.click("Blood");
        app.click("blood_pressure_btnt_start");
        app.meter("Bluetooth BP", "FDFDFD0E0D0A");
        assertEquals("Error 14", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScaleReplyIsParsedShownSavedAndListed() throws Exception {
        // the user's profile (sex 1, level 0, 170 cm), as the profile screen saves it
        new clsDataManager((short) 49).Set(new Object[] { new Object[] { "ADMIN", 1, 0, 170, 19900101 } });
        app.run(500);
        app.click("Weight");
        app.run(1000);
        app.click("weight_scale_btnt_start");
        // 65.4 kg, fat 20.0, bone 3.0, muscle 50.0, visceral 5, water 55.0, BMR 1500
        // a reading cut short shows the error; the whole one after it is parsed
        String sent = app.meter("Electronic Scale", "CF0100 CF010000028E00C81E01F405022605DC");
        assertTrue(sent, sent.startsWith("FE010100AA") && sent.endsWith("FD35000000000035"));
        text("65.4 Kg");
        app.click("weight_scale_btnt_save");
        assertTrue(app.until(() -> !controller.getTable("Weight").isEmpty(), 5000));
        Map<String, Object> row = controller.getTable("Weight").get(0);
        assertEquals(Arrays.asList(654, 200, 30, 500, 5, 550, 1500, 207), Arrays.asList(row.get("Weight"), row.get("Fat"), row.get("Bone"),
                row.get("MuscleMass"), row.get("VisceralFat"), row.get("BodyWater"), row.get("BMR"), row.get("Device")));
        app.click("weight_scale_btnt_history");
        text("65.4");
        text("1500");
    }

    @Test
    public void bleToolPassesOverAPairedDeviceWithNoName() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ba).setBondedDevices(new HashSet<>(Arrays.asList(ba.getRemoteDevice("00:11:22:33:44:66"))));
        List<Msg> msgs = new ArrayList<>();
        BleTool.getInstance().init("ADMIN", app.activity, new DataListener() {
            public void returnData(IBean bean) { }
            public void returnError(com.ralreria.btdg.calss.Error error) { }
            public void returnMsgForListener(Msg msg) { msgs.add(msg); }
        });
        assertTrue(app.until(() -> !msgs.isEmpty(), 3000)); // no meter among them: the ask to pair one
    }

    @Test
    public void fileToolsSavesAndLoadsAUsersData() {
        FileTools ft = new FileTools();
        List<Object> data = new ArrayList<Object>(Arrays.asList(120, 80, 72));
        assertTrue(ft.saveIniData(new ArrayList<Object>(data), "HealthTest", "data.dat"));
        assertEquals(data, ft.loadIniData("HealthTest", "data.dat"));
        new File("/mnt/sdcard/blood/HealthTest/data.dat").delete();
        new File("/mnt/sdcard/blood/HealthTest").delete();
    }
}
