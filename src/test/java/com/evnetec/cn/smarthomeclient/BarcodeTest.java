/*
 * Opens the barcode scanner from the Add Camera dialog after logging in to a fresh HomeController.
 * Each test then feeds frames through app.cameraFrame and checks how the decoded text fills the
 * dialog. setUp leaves clsGlobal.ActiveFragment on the scanner, and the pause test reads the
 * scanner's camera from it. The tests show two results of a decoded text: only the part before a
 * tab becomes the UID, and an RCAM UID selects type entry 2.
 */
package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Field;

import controller.HomeController;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The camera dialog's Scan opens the scanner, whose preview frames go through the zbar replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BarcodeTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void openScanner() throws Exception {
        controller = new HomeController(0, "admin123", false);
        controller.start();
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        app.click("Camera");
        app.click("amazing_header_device_btni_add");
        // Every test begins on the scanner screen opened here.
        app.click("pop_up_add_new_camera_btnt_scan");
    }

    @After
    public void tearDown() {
        if (app.activity != null) app.activity.Deinit(); // stops the app's socket threads for the next test
        controller.stop();
    }

    @Test
    public void qrFrameFillsTheUidAndPicksType2ForRcam() throws Exception {
        // The text after the tab is dropped. The spinner's selected item is the number 2 itself,
        // not a label.
        app.cameraFrame("RCAM-1234\tSN 77");
        assertEquals("RCAM-1234", ((EditText) app.find("pop_up_add_new_camera_et_uid")).getText().toString());
        assertEquals(2, ((Spinner) app.find("pop_up_add_new_camera_spn_type")).getSelectedItem());
    }

    @Test
    public void aSecondScanKeepsTheDialogsAddressAndAccount() throws Exception {
        app.cameraFrame("RCAM-1");
        app.type("pop_up_add_new_camera_et_ip_address", "127.0.0.1");
        app.type("pop_up_add_new_camera_et_id", "guest");
        app.type("pop_up_add_new_camera_et_password", "secret");
        // Scanning again reopens the scanner from the same dialog. The address and account typed
        // above must survive the round trip, and only the UID is replaced.
        app.click("pop_up_add_new_camera_btnt_scan");
        app.cameraFrame("RCAM-2");
        assertEquals("RCAM-2", text("pop_up_add_new_camera_et_uid"));
        assertEquals("127.0.0.1", text("pop_up_add_new_camera_et_ip_address"));
        assertEquals("guest", text("pop_up_add_new_camera_et_id"));
        assertEquals("secret", text("pop_up_add_new_camera_et_password"));
    }

    String text(String id) {
        return ((EditText) app.find(id)).getText().toString();
    }

    @Test
    public void theCameraIsFreedWhileTheAppIsAwayAndScansOnReturn() throws Exception {
        // mCamera is private, so it is read by reflection from the active fragment, which must
        // still be the scanner that setUp opened.
        Field f = frg_barcode_scanner.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(clsGlobal.ActiveFragment);
        ReflectionHelpers.callInstanceMethod(Activity.class, app.activity, "performPause"); // the app goes to the background
        assertTrue(shadowOf(camera).isReleased());
        // After resuming, the frame below is decoded only if the scanner has a working preview
        // again.
        ReflectionHelpers.callInstanceMethod(Activity.class, app.activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        app.cameraFrame("RCAM-1234");
        assertEquals("RCAM-1234", text("pop_up_add_new_camera_et_uid"));
    }

    @Test
    public void blankFrameLeavesTheScannerWaiting() throws Exception {
        // An empty frame decodes nothing. The scanner stays up, showing Scanning..., and the
        // dialog's UID field is not on screen.
        app.cameraFrame("");
        assertNotNull(app.find("Scanning..."));
        assertNull(app.find("pop_up_add_new_camera_et_uid"));
    }
}
