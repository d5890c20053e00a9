/*
 * Exercises user management, the password change, the profile and a remote deletion through the
 * app's screens against a HomeController that starts already set up. Most tests log in as ADMIN,
 * reach Settings through settings(), and where a result must survive a session, log out and in
 * again through relogin(). Results are checked both on screen and in copies of the controller's
 * tables read through getTable. view() plays another client by writing a raw view request on its
 * own socket, so the controller changes data the logged-in app did not ask for.
 */
package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import controller.HomeController;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Users and their rooms, the password, the user profile, through the screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UserTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // The false flag gives a controller that is already set up, with its default rooms and
        // devices and an ADMIN whose password is admin123.
        controller = new HomeController(0, "admin123", false).start();
    }

    @After
    public void tearDown() {
        // The activity can be null when a test fails before the app was started.
        if (app.activity != null) app.activity.Deinit();
        controller.stop();
    }

    /** From the main menu to Settings. */
    void settings() {
        app.click("Settings");
        assertTrue(app.waitFor("setting_btni_password", 3000));
    }

    /** Logs out from the main menu and logs in again on the login screen. */
    void relogin(String user, String password) {
        // Back from the main menu asks to confirm logging out, and the next line answers yes.
        app.activity.onBackPressed();
        app.click("pop_up_confirmation_yes");
        assertTrue(app.waitFor("login_btnt_login", 3000));
        app.type("login_et_user_id", user);
        app.type("login_et_password", password);
        app.click("login_btnt_login");
        assertTrue(app.waitFor("main_row_txt_name", 8000));
        // The extra run lets the loads that follow the main list finish before the test goes on.
        app.run(500);
    }

    Map<String, Object> user(String id) {
        // getTable returns copies, so the map is a snapshot taken at call time and does not change
        // with later edits.
        return AppDriver.row(controller.getTable("User"), "UserId", id);
    }

    @Test
    public void aUserGivenOneRoomSeesOnlyThatRoom() {
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        settings();
        app.click("setting_btni_user");
        assertTrue(app.waitFor("ADMIN", 3000));
        app.click("ADMIN");
        app.click("Delete");
        // Deleting ADMIN is refused, and the toast says so.
        assertEquals(clsGlobal.Kamus("Info00045"), ShadowToast.getTextOfLatestToast());

        app.click("action_bar_back_title_add_btni_add");
        app.type("menu_user_add_edit_et_user_id", "BOB");
        app.type("menu_user_add_edit_et_user_name", "Bob");
        app.type("menu_user_add_edit_et_password", "bob123");
        app.click("menu_user_add_edit_row_chk_select"); // the last room's box
        app.click("menu_user_add_edit_btnt_yes");
        assertTrue(app.waitFor("BOB", 3000));
        // Read after the save; in the controller's default data the last room is Bedroom.
        String room = (String) controller.getTable("Room").get(controller.getTable("Room").size() - 1).get("RoomName");

        app.click("action_bar_back_title_add_btni_back");
        app.click("action_bar_back_title_btni_back");
        relogin("BOB", "bob123");
        // For a user other than ADMIN, the controller's room list holds only the rooms in that
        // user's list, so BOB gets exactly one.
        assertEquals(1, clsGlobal.dtRoom.Count());
        app.click("Light");
        assertTrue(app.waitFor(room, 3000));
        // The first room, which BOB was not given, must not be shown.
        assertNull(app.find((String) controller.getTable("Room").get(0).get("RoomName")));
    }

    @Test
    public void aPasswordTheRulesRefuseIsNotSentAndANewOneReplacesTheOld() {
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        settings();
        app.click("setting_btni_password");
        app.type("pop_up_change_password_et_old_password", "admin123");
        app.type("pop_up_change_password_et_new_password", "abc");
        app.click("pop_up_change_password_yes");
        // "abc" is refused before anything reaches the controller, so its row still holds
        // admin123.
        assertEquals(clsGlobal.Kamus("Err00001"), ShadowToast.getTextOfLatestToast());
        assertEquals("admin123", user("ADMIN").get("Password"));

        app.type("pop_up_change_password_et_new_password", "admin456");
        app.click("pop_up_change_password_yes");
        // The reply comes back asynchronously, so the test waits for the toast instead of reading
        // the latest one at once.
        assertTrue(app.waitForToast(clsGlobal.Kamus("Info00019"), 5000));
        assertEquals("admin456", user("ADMIN").get("Password"));
    }

    @Test
    public void aSavedProfileIsReadBackAfterAFreshLogin() {
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        settings();
        app.click("setting_btni_user_profile");
        assertTrue(app.waitFor("user_profile_txt_gender", 3000));
        // Gives the profile's load time to fill the screen before the rows are edited.
        app.run(1000);
        app.click("user_profile_ll_gender");
        app.select("pop_up_spinner_spn", 0); // Female
        app.click("pop_up_spinner_btnt_yes");
        app.run(500);
        app.click("user_profile_ll_height");
        app.type("pop_up_edittext_et", "9999999999"); // too long for a number: refused with the range
        app.click("pop_up_edittext_btnt_yes");
        assertEquals(clsGlobal.Kamus("Err00054") + " : 50 - 300", ShadowToast.getTextOfLatestToast());
        app.type("pop_up_edittext_et", "182");
        app.click("pop_up_edittext_btnt_yes");
        app.run(500);
        app.click("user_profile_ll_birth_date");
        app.date("1990-05-15");
        // button1 is the dialog's positive button id (android.R.id.button1), which confirms the
        // chosen date.
        app.click("button1");
        app.run(500);

        app.click("action_bar_back_title_btni_back");
        app.click("action_bar_back_title_btni_back");
        relogin("ADMIN", "admin123");
        settings();
        app.click("setting_btni_user_profile");
        // The find comes first so that text() never casts a missing view while the screen is still
        // loading.
        assertTrue(app.until(() -> app.find("user_profile_txt_height") != null && "182 cm".equals(text("user_profile_txt_height")), 5000));
        assertEquals(clsGlobal.Kamus("Female"), text("user_profile_txt_gender"));
        // The birth date is sent as a yyyymmdd number, which DateConverter turns into the text the
        // screen shows.
        assertEquals(clsGlobal.DateConverter(19900515), text("user_profile_txt_birth_date"));
    }

    @Test
    public void aLoggedInUserDeletedElsewhereIsSentBackToLogin() throws Exception {
        // Adds EVE through view 9, with fields padded to 24, 128 and 64 bytes: id, name, password.
        view(9, "EVE", 24, "Eve", 128, "eve123", 64);
        assertNotNull(user("EVE"));
        assertTrue(app.login(controller.getPort(), "EVE", "eve123"));
        // Deletes EVE through view 10. The controller then sends msg 14 to every session logged in
        // as EVE.
        view(10, "EVE", 24);
        assertTrue(app.waitFor(clsGlobal.Kamus("Info00007"), 5000));
        assertNotNull(app.find("login_btnt_login"));
        // The app has also cleared its logged-in flag, not just changed screens.
        assertFalse(clsGlobal.IsLoggedIn);
    }

    String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Another app's view request (msg 6) to the controller: text fields of the given lengths. */
    void view(int viewId, Object... fields) throws Exception {
        // 256 bytes holds the longest call here: 24 + 128 + 64 = 216.
        ByteBuffer p = ByteBuffer.allocate(256);
        for (int i = 0; i < fields.length; i += 2) {
            byte[] s = ((String) fields[i]).getBytes();
            // Each string is padded with zero bytes up to its given length. A string longer than
            // its length makes a negative array size and throws.
            p.put(s).put(new byte[(Integer) fields[i + 1] - s.length]);
        }
        int n = p.position();
        // The length prefix counts everything after itself: 2 message bytes (id 6, flag 0x20), 13
        // view-header bytes (view id, one byte, a short 1, window id 0, the parameter length n)
        // and the n parameter bytes. For view 10 with "EVE" padded to 24 bytes, that is 4 + 2 + 13
        // + 24 = 43 bytes with a prefix of 39.
        ByteBuffer b = ByteBuffer.allocate(4 + 2 + 13 + n).putInt(2 + 13 + n).put((byte) 6).put((byte) 0x20)
                .putShort((short) viewId).put((byte) 0).putShort((short) 1).putInt(0).putInt(n).put(p.array(), 0, n);
        try (Socket other = new Socket("127.0.0.1", controller.getPort())) {
            new DataOutputStream(other.getOutputStream()).write(b.array());
            // Blocks for the first byte of the reply, so the controller has handled the request
            // before the socket closes.
            other.getInputStream().read();
        }
        // Lets the app receive and act on any push the change caused.
        app.run(500);
    }
}
