/*
 * Drives the app's first-time setup against a HomeController that answers as never set up, then
 * checks both what the controller stored and what the app loaded back from it. setUp starts the
 * controller on a free port, points an AppDriver at that port and waits for the administrator
 * password field. tearDown stops the app's socket threads before it stops the controller. toUsers
 * is the path both tests share: admin password, region, two rooms with a light and a plug each,
 * then one user row. next() is how every test step moves on to the following screen.
 */
package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import controller.HomeController;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The first-time setup wizard against a controller that answers as never set up (7601). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SetupWizardTest {
    HomeController controller;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, which start() writes back so getPort() returns it. The true
        // flag makes the controller report itself as never set up, so the app opens the wizard
        // instead of the login screen.
        controller = new HomeController(0, "admin123", true);
        controller.start();
        app = new AppDriver().startAt(controller.getPort());
        // If this wait fails, the app never reached the wizard's first screen.
        assertTrue(app.waitFor("administrator_setting_et_password", 8000));
    }

    @After
    public void tearDown() {
        app.activity.Deinit(); // as the app's quit does: stops its socket threads for the next test
        controller.stop();
    }

    void next() {
        app.click("navigator_back_next_txt_next");
        // Running the looper for 500 ms lets the next fragment appear, so the following find or
        // type reaches the new screen and not the old one.
        app.run(500);
    }

    /** Admin password, region, rooms, then one user; leaves the app on the user rows. */
    void toUsers() {
        app.type("administrator_setting_et_password", "admin4567");
        next();
        // The second Next passes the region screen with whatever it already has selected.
        next();
        app.type("room_setting_row_et_room_name", "Kitchen");
        app.click("room_setting_btnt_add");
        // The add button has just appended a row, and the plain id reaches that new row, so
        // Bedroom does not overwrite Kitchen.
        app.type("room_setting_row_et_room_name", "Bedroom");
        next();
        // Each room gets its own device screen, in the order the rooms were entered, and each
        // screen ends with its own Next.
        for (String room : new String[]{"Kitchen", "Bedroom"}) {
            // the default rows are Light and Socket: drop Socket, name Light, add a socket row back
            app.click("device_setting_row_img_delete");
            app.type("device_setting_row_et_device_name", room + " light");
            app.click("device_setting_btnt_add");
            // Spinner index 1 makes the added row a socket. The test below expects DeviceType "S"
            // at dtDevice row 1, which is Kitchen plug: the order is Kitchen light, Kitchen plug,
            // Bedroom light, Bedroom plug.
            app.select("device_setting_row_spn_device", 1);
            app.type("device_setting_row_et_device_name", room + " plug");
            next();
        }
        // Answering yes opens the user rows that the three typing steps below fill in.
        app.click("user_setting_confirmation_btnt_yes");
        app.run(500);
        // The id is typed in lower case, but the controller's row holds "BOB", as the first test
        // asserts.
        app.type("user_setting_row_et_user_id", "bob");
        app.type("user_setting_row_et_user_name", "Bob");
        app.type("user_setting_row_et_password", "bob12345");
    }

    @Test
    public void savesTheWizardOnTheControllerAndReadsItBack() {
        app.click("navigator_back_next_txt_back"); // Security
        // Medium is chosen before the password is typed, so the medium rules apply to the next
        // screen.
        app.click("security_level_setting_rdo_medium");
        next();
        // Eight letters and no digit: the password is long enough for medium but fails the
        // letters-and-digits rule.
        app.type("administrator_setting_et_password", "abcdefgh");
        next();
        assertEquals(clsGlobal.Kamus("Err00003"), ShadowToast.getTextOfLatestToast()); // medium: letters and digits
        assertTrue(clsGlobal.ActiveFragment instanceof frg_08_administrator_setting);
        // toUsers types admin4567 into the same field, which meets the medium rules, so the wizard
        // can continue.
        toUsers();
        // Leaves the user rows for the room permission screen.
        next();
        app.click("user_permission_setting_row_chk_select"); // the last row: Bedroom
        next();
        next(); // Enjoy: frg_15 sends view 15
        assertTrue(app.waitFor("main_row_txt_name", 8000));

        List<Map<String, Object>> rooms = controller.getTable("Room"), devices = controller.getTable("Device");
        assertEquals(2, rooms.size());
        // Four devices: a light and a plug in each of the two rooms.
        assertEquals(4, devices.size());
        assertEquals("admin4567", controller.getTable("User").get(0).get("Password"));
        Map<String, Object> bob = controller.getTable("User").get(1);
        assertEquals("BOB", bob.get("UserId"));
        // rooms.get(1) is Bedroom, the only box ticked, so Bob's room list holds just that id.
        assertEquals(List.of(rooms.get(1).get("RoomId")), bob.get("Rooms"));
        assertEquals("Bedroom", rooms.get(1).get("RoomName"));
        // the app's tables come back from the controller (views 1 and 8)
        assertEquals(2, clsGlobal.dtRoom.Count());
        assertEquals(4, clsGlobal.dtDevice.Count());
        assertEquals("S", clsGlobal.dtDevice.GetDataRows(1).GetData("DeviceType"));
        assertEquals(2, clsGlobal.dtUser.Count()); // ADMIN and BOB: the wizard's own table held BOB alone
    }

    @Test
    public void refusesADuplicateUserIdOnEveryNext() {
        toUsers();
        app.click("user_setting_btnt_add");
        app.type("user_setting_row_et_user_id", "BOB");
        app.type("user_setting_row_et_user_name", "Robert");
        app.type("user_setting_row_et_password", "rob12345");
        // Typing "bob" into the first row's field shows "BOB", as the next assert checks, so both
        // rows now hold the same id.
        app.type("user_setting_row_et_user_id#1", "bob"); // the first row's id, typed again
        assertEquals("BOB", ((EditText) app.find("user_setting_row_et_user_id#1")).getText().toString());
        // The loop runs twice to show that a second Next after the toast is refused again and does
        // not slip through.
        for (int i = 0; i < 2; i++) {
            next();
            assertEquals(clsGlobal.Kamus("Err00017"), ShadowToast.getTextOfLatestToast());
            assertTrue(clsGlobal.ActiveFragment instanceof frg_12_user_setting);
        }
    }
}
