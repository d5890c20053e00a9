package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import controller.HomeController;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV and AC remotes' keys reach the controller stand-in (read from its log), and the IR menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RemoteTest {
    HomeController controller;
    AppDriver app = new AppDriver();
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream out = System.out;

    @Before
    public void setUp() throws Exception {
        System.setOut(new PrintStream(log, true));
        controller = new HomeController(0, "admin123", false).start();
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
    }

    @After
    public void tearDown() {
        if (app.activity != null) app.activity.Deinit();
        controller.stop();
        System.setOut(out);
    }

    /** Waits until the controller has logged the view request with the device's id and the key. */
    void logged(int viewId, String device, int key) {
        Object id = AppDriver.row(controller.getTable("Device"), "DeviceName", device).get("DeviceId");
        String line = "view " + viewId + " ";
        String args = " " + id + ", " + key + " -> ";
        assertTrue(log.toString(), app.until(() -> log.toString().lines().anyMatch(l -> l.contains(line) && l.contains(args)), 5000));
    }

    void back() {
        app.activity.onBackPressed();
        app.run(300);
    }

    @Test
    public void tvAndAcKeysReachTheControllerAndTheIrMenuListsItsRemotes() {
        app.click("Television");
        app.click("TV 1");
        app.click("remote_tv_btnt_1");
        logged(17, "TV 1", 3);
        back();
        back();

        app.click("AC");
        app.click("AC 1");
        app.click("remote_ac_btnt_mode");
        logged(16, "AC 1", 6);
        back();
        back();

        app.click("IR Remote");
        for (String remote : new String[] { "Fan", "DVD", "HiFi" }) assertNotNull(app.screen(), app.find(remote));
    }
}
