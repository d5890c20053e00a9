/*
 * Logs in to a fresh HomeController and opens the Camera screen. The tests add cameras through the
 * dialog's LAN search or by typing a UID, open v1 and v2 cameras, and use the snapshot gallery.
 * Native graphics mode makes the v2 video's bitmap hold real pixels that can be read back.
 * Snapshots are counted as files in sdcard/SmartHomeSnapshot, and setUp empties that folder so
 * each test's counts start at zero. camera() looks up an added camera by UID in the controller's
 * Device table. The waits use long timeouts because connecting and drawing frames happen on other
 * threads.
 */
package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.MySurfaceView3;

import java.io.File;
import java.util.Map;

import controller.HomeController;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The camera dialog's LAN search and add, a v2 camera's live video, its snapshots in the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void openCameras() throws Exception {
        controller = new HomeController(0, "admin123", false);
        controller.start();
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        app.click("Camera");
        // listFiles returns null when the folder does not exist yet, hence the null check.
        File[] old = new File("sdcard/SmartHomeSnapshot").listFiles();
        if (old != null) for (File f : old) f.delete();
    }

    @After
    public void tearDown() {
        if (app.activity != null) app.activity.Deinit(); // stops the app's socket threads for the next test
        controller.stop();
    }

    /** Adds a camera through the dialog's search: the row for uid fills the UID, type entry typePos. */
    Map<String, Object> addBySearch(String uid, int typePos) {
        app.click("amazing_header_device_btni_add");
        app.click("pop_up_add_new_camera_btnt_search");
        // Waits until the result list shows both the requested UID and the SHCTUTK0000000000002
        // row before tapping a row.
        assertTrue(app.until(() -> app.find("Search result") != null && app.find(uid) != null
                && app.find("SHCTUTK0000000000002") != null, 10000));
        app.click(uid);
        assertEquals(uid, ((EditText) app.find("pop_up_add_new_camera_et_uid")).getText().toString());
        app.select("pop_up_add_new_camera_spn_type", typePos);
        app.click("pop_up_add_new_camera_btnt_yes");
        // Finishes only when the controller's Device table holds the UID and the name stored there
        // appears in the app's list. The row is returned so callers can use its DeviceName and
        // type fields.
        assertTrue("camera not added", app.until(() -> camera(uid) != null && app.find(camera(uid).get("DeviceName").toString()) != null, 5000));
        return camera(uid);
    }

    Map<String, Object> camera(String uid) {
        // Returns null when no Device row has this UID. Each call reads the controller's table
        // afresh.
        return AppDriver.row(controller.getTable("Device"), "UID", uid);
    }

    @Test
    public void searchFindsTheStandInCamerasAndAddsOne() {
        Map<String, Object> d = addBySearch("RCAM000002", 1);
        // Search row RCAM000002 with type entry 1 is stored as DeviceType M and IpCamVersion 2.
        assertEquals("M", d.get("DeviceType"));
        assertEquals(2, d.get("IpCamVersion"));
        assertNotNull(app.find(d.get("DeviceName").toString()));
    }

    /** Opens the v2 camera: a busy machine may take seconds to connect and draw its first frame. */
    void openV2() {
        Map<String, Object> d = addBySearch("RCAM000001", 1);
        app.click(d.get("DeviceName").toString());
        // The result of until is not asserted here; the asserts that follow fail with the screen's
        // contents instead.
        app.until(() -> app.find("camera_progress") == null && app.find("svCamera") != null
                && ((MySurfaceView3) app.find("svCamera")).bitmap != null, 10000);
        assertNull(app.find("camera_progress"));
        MySurfaceView3 sv = (MySurfaceView3) app.find("svCamera");
        assertNotNull(app.screen(), sv.bitmap);
        assertEquals(1280, sv.bitmap.getWidth()); // resolution code 11, the dialog's first entry
        assertEquals(0xFFFFFFFF, sv.bitmap.getPixel(0, 700)); // the stand-in's first colour bar
    }

    @Test
    public void aCameraOffTheLanGoesBackToTheCameraListWithAToast() {
        app.click("amazing_header_device_btni_add");
        app.type("pop_up_add_new_camera_et_uid", "RCAM999999");
        app.select("pop_up_add_new_camera_spn_type", 1);
        app.type("pop_up_add_new_camera_et_name", "Gone");
        app.click("pop_up_add_new_camera_btnt_yes");
        assertTrue(app.waitFor("Gone", 5000));
        // The toast count is taken before the tap, so the wait below only sees a toast raised by
        // opening this camera.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        app.click("Gone");
        app.until(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts, 10000);
        // One more second lets the app return to the camera list before the list is checked.
        app.run(1000);
        assertEquals("Cannot open the camera", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNotNull(app.find("amazing_header_device_btni_add"));
    }

    @Test
    public void aV1CameraLogsInWithTheAccountStoredForIt() {
        app.click("amazing_header_device_btni_add");
        app.type("pop_up_add_new_camera_et_uid", "SHCTUTK0000000000002");
        app.type("pop_up_add_new_camera_et_password", "secret"); // the stand-in cameras take admin
        app.type("pop_up_add_new_camera_et_name", "Door");
        app.click("pop_up_add_new_camera_btnt_yes");
        assertTrue(app.waitFor("Door", 5000));
        app.click("Door");
        // Opening fails with the same toast that an unreachable camera gives.
        assertTrue(app.waitForToast("Cannot open the camera", 10000));
    }

    @Test
    public void captureAndMuteBeforeTheV1CamerasDetailsDoNothing() {
        Map<String, Object> d = addBySearch("SHCTUTK0000000000001", 0);
        app.click(d.get("DeviceName").toString());
        assertTrue(app.waitFor("camera_btni_media", 5000));
        app.click("camera_btni_media");
        synchronized (controller) { // holds back the details for the camera screen that Back opens
            app.activity.onBackPressed();
            app.run(300);
            // Capture and mute are pressed while the details are held back, and must have no
            // effect.
            app.click("camera_btni_capture");
            app.click("camera_txt_mute");
        }
        // Once the lock is released, the test waits for the camera screen to finish loading, then
        // checks that no snapshot file was written.
        assertTrue(app.until(() -> app.find("camera_progress") == null, 10000));
        assertEquals(0, snapshots());
    }

    @Test
    public void aCamLibSearchThatDoesNotStartStillListsTheOtherCameras() {
        CamLib.initIpcamLib(0, 0, "", "", 0, 0);
        CamLib.startSearchCam(); // a search already running: the dialog's own is refused
        app.click("amazing_header_device_btni_add");
        app.click("pop_up_add_new_camera_btnt_search");
        // The SHCTUTK camera is still listed, so the list does not depend on the CamLib search
        // starting.
        assertTrue(app.waitFor("SHCTUTK0000000000002", 3000));
    }

    /** Snaps and waits until the folder holds n pictures: the next frame is saved on the camera's thread. */
    void capture(int n) {
        app.click("camera_btni_capture");
        // until is not asserted. The extra half second lets the saving thread finish before the
        // next capture or the gallery opens.
        app.until(() -> snapshots() >= n, 10000);
        app.run(500);
    }

    int snapshots() {
        File[] f = new File("sdcard/SmartHomeSnapshot").listFiles();
        // A missing folder counts as zero snapshots.
        return f == null ? 0 : f.length;
    }

    @Test
    public void snapshotsShowInTheGalleryAndOneIsDeleted() {
        openV2();
        capture(1);
        capture(2);
        app.click("camera_btni_media");
        ListView lv = (ListView) app.find("gallery_listview");
        // Two captures give two gallery rows.
        assertEquals(2, lv.getAdapter().getCount());
        app.click("gallery_row_image_preview");
        app.click("gallery_img_delete");
        // Confirming the delete removes the gallery row and also the file on disk.
        app.click("pop_up_confirmation_yes");
        assertEquals(1, ((ListView) app.find("gallery_listview")).getAdapter().getCount());
        assertEquals(1, snapshots());
    }
}
