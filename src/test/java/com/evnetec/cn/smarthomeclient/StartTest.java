/*
 * Covers the two start paths. A first run, with no stored preferences, goes through the slides to
 * the region choice, which clears IsFirstTime. A later run is aimed at a port where nothing
 * listens, so it shows no slides and ends at the connection choice. Each test gets a new
 * AppDriver, and tearDown stops the app's socket threads so they do not leak into the next test.
 */
package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start: a first run shows the welcome slides and the region choice; a later run goes to the
 *  controller at the saved address, and when none answers there offers the connection choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.activity.Deinit(); // as the app's quit does: stops its socket threads for the next test
    }

    @Test
    public void firstRunShowsTheSlidesThenTheRegionChoice() {
        // No port is given and no preferences are stored, so the app takes the first-run path.
        app.start();
        assertTrue(app.waitFor("Welcome to DynaHome", 5000)); // after the 3 s splash
        app.swipe();
        app.swipe();
        app.click("slide3_btnt_start");
        assertTrue(app.waitFor("select_client_cloud_region_btnt_yes", 2000));
        app.click("select_client_cloud_region_btnt_yes");
        // With a default of true, a false result proves that the region answer wrote
        // IsFirstTime=false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("TrusIdSmartHomeClient", 0)
                .getBoolean("IsFirstTime", true));
        // no controller has been set up yet, so the connection choice follows
        assertTrue(app.waitFor("select_connection2_txt_desc", 15000));
    }

    @Test
    public void laterRunWithNoControllerAtTheSavedAddressOffersTheConnectionChoice() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that nothing is listening on
        // when the app tries it.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        app.startAt(closedPort);
        assertTrue(app.waitFor("Connect to Wifi", 5000)); // after the splash, no slides
        assertNull(app.find("Welcome to DynaHome"));
        // The long wait leaves time for the connection attempts to the closed port to fail before
        // the choice appears.
        assertTrue(app.waitFor("select_connection2_txt_desc", 30000));
        // a port that is no number is refused like an empty one
        app.click("select_connection2_btnt_wifi");
        app.type("pop_up_wifi_setup_et_port", "90x");
        app.click("pop_up_wifi_setup_btnt_yes");
        assertEquals(clsGlobal.Kamus("Err00013"), ShadowToast.getTextOfLatestToast());
        // The refused entry leaves ServerPort at the port the app was started with.
        assertEquals(closedPort, clsGlobal.ServerPort);
    }
}
