package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import controller.HomeController;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The RGB bulb screen against the controller stand-in: colour wheel and bars, power, the 16 colour slots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RgbBulbTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        controller = new HomeController(0, "admin123", false).start();
    }

    @After
    public void tearDown() {
        if (app.activity != null) app.activity.Deinit();
        controller.stop();
    }

    void openBulb() {
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        app.click("RGB Bulb");
        assertTrue(app.waitFor("remote_rgb_bulb_btni_power", 3000));
        app.run(500);
    }

    /** Waits until the controller holds value as its setting name. */
    void reaches(String name, Object value) {
        app.until(() -> value.equals(controller.getSetting(name)), 5000);
        assertEquals(value, controller.getSetting(name));
    }

    @Test
    public void aColourPickedOnTheWheelAndBarsAndThePowerPressReachTheBulb() {
        openBulb();
        app.touch("colo_picker_clp", 0.9f, 0.5f); // the ring's right side: red
        reaches("BulbColor", "A:255,255,0,0");
        app.touch("colo_picker_val", 0.5f, 0.5f); // half value
        reaches("BulbColor", "A:255,128,0,0");
        app.click("Power");
        reaches("BulbOn", 1); // the first press turns the bulb on
    }

    @Test
    public void slotsSavedAreListedAfterARestartWithoutBeingSentAndOneIsSentAgain() {
        openBulb();
        app.select("remote_rgb_bulb_spn_type", 1);
        app.click("Pick#1");
        app.touch("colo_picker_clp", 0.9f, 0.5f);
        app.click("color_picker_btnt_yes");
        app.click("Pick#2");
        app.touch("colo_picker_clp", 0.5f, 0.9f);
        app.click("color_picker_btnt_yes");
        app.click("Send");
        reaches("BulbColor", "B:255,255,0,0;255,128,0,255");

        app.activity.Deinit(); // the app closed and opened again, its preferences kept
        app = new AppDriver();
        openBulb();
        assertEquals("B:255,255,0,0;255,128,0,255", controller.getSetting("BulbColor")); // nothing sent on open
        app.select("remote_rgb_bulb_spn_type", 1);
        assertEquals(0xFFFF0000, ((ColorDrawable) app.find("remote_rgb_bulb_row_txt_color#1").getBackground()).getColor());
        assertEquals(0xFF8000FF, ((ColorDrawable) app.find("remote_rgb_bulb_row_txt_color#2").getBackground()).getColor());
        app.click("Clear#2");
        app.click("Send");
        reaches("BulbColor", "B:255,255,0,0");
    }
}
