package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import controller.HomeController;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings (frg_setting) and the controller's setup (frg_setup) against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        controller = new HomeController(0, "admin123", false);
        controller.start();
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        app.click("Settings");
    }

    @After
    public void tearDown() {
        if (app.activity != null) app.activity.Deinit();
        controller.stop();
    }

    String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    void openSetup() {
        app.click("setting_btni_system");
        app.run(500);
    }

    @Test
    public void switchingTheLanguageTranslatesTheOpenScreenAndBack() {
        app.click("setting_btni_language");
        app.select("language_setting_spn_country", 2); // Bahasa, English, 简体中文, 繁體中文
        assertEquals("设置", text("action_bar_back_title_txt_title"));
        assertEquals("管理房间", text("setting_btni_rooms"));
        app.select("language_setting_spn_country", 1);
        assertEquals("Settings", text("action_bar_back_title_txt_title"));
        assertEquals("Manage Room", text("setting_btni_rooms"));
    }

    @Test
    public void securityLevelIsSavedOnTheControllerAndReadBackAtTheNextConnection() {
        openSetup();
        app.click("setup_ll_security_level");
        app.click("security_level_setting_rdo_high");
        app.click("security_level_setting_btnt_yes");
        assertTrue(app.waitFor("setup_txt_security_level", 3000));
        assertEquals("H", controller.getSetting("SecurityLevel"));

        app.activity.Deinit(); // another phone, still holding Low, connects
        clsGlobal.setSecurityLevel("L");
        app = new AppDriver();
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        app.click("Settings");
        openSetup();
        assertEquals("High", text("setup_txt_security_level"));
    }

    @Test
    public void aRestoredBackupBringsTheOldRoomsBackAfterTheForcedRelogin() {
        openSetup();
        app.click("setup_btnt_backup");
        app.type("pop_up_database_save_et_file_name", "before");
        app.click("pop_up_database_save_yes");
        assertTrue(app.waitFor(clsGlobal.Kamus("Info00051"), 3000));
        app.click("pop_up_confirmation_yes");
        app.click("action_bar_back_title_txt_back");
        app.click("setting_btni_rooms");
        app.click("action_bar_back_title_add_btni_add");
        app.type("pop_up_add_new_device_et_name", "Kitchen");
        app.click("pop_up_add_new_device_btnt_yes");
        assertTrue(app.waitFor("Kitchen", 3000));
        app.click("action_bar_back_title_add_txt_back");

        openSetup();
        app.click("setup_btnt_restore");
        app.click("before");
        app.click("pop_up_confirmation_yes");
        assertTrue(app.waitFor(clsGlobal.Kamus("Info00044"), 3000));
        app.click("pop_up_confirmation_yes");
        assertTrue(app.waitFor("login_btnt_login", 3000));
        app.type("login_et_user_id", "ADMIN");
        app.type("login_et_password", "admin123");
        app.click("login_btnt_login");
        assertTrue(app.waitFor("main_row_txt_name", 5000));
        app.run(500);
        assertEquals(2, controller.getTable("Room").size());
        assertEquals(2, clsGlobal.dtRoom.Count());
        app.click("Settings");
        app.click("setting_btni_rooms");
        assertNull(app.find("Kitchen"));
    }

    @Test
    public void noOnTheDeleteQuestionClosesItAndKeepsTheBackup() throws Exception {
        File backup = new File(clsGlobal.PathAppDir + "/backupsystem/old");
        backup.getParentFile().mkdirs();
        backup.createNewFile();
        openSetup();
        app.click("setup_btnt_delete_backup");
        app.click("old");
        app.click("pop_up_confirmation_no");
        assertNull(app.find("pop_up_confirmation_no"));
        assertTrue(backup.exists());
    }

    @Test
    public void updateCheckOffersANewerVersionAndSaysLatestWhenEqual() {
        clsGlobal.UrlCheckClientVersion = clsGlobal.UrlCheckClientVersion.replace(":9999", ":" + controller.getHttpPort());
        clsGlobal.UrlDownloadApkClient = clsGlobal.UrlDownloadApkClient.replace(":9999", ":" + controller.getHttpPort());
        controller.setClientVersion("1.0.0.2"); // the app is 1.0.0.1
        app.click("setting_btni_check_update");
        assertTrue(app.waitFor(clsGlobal.Kamus("Info00058"), 5000));
        app.click("pop_up_confirmation_yes");
        File apk = new File(app.activity.getFilesDir(), "DynaHome.apk"); // the app's own storage, not the shared one
        // the download ends in the installer's intent
        assertTrue(app.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        assertTrue(apk.length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DynaHome.apk").exists());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());

        controller.setClientVersion("1.0.0.1");
        app.click("setting_btni_check_update");
        assertTrue(app.waitForToast(clsGlobal.Kamus("Err00048"), 5000));
    }

    @Test
    public void theContentGrabbersVersionCheckReadsAReplyEndingInANewline() {
        controller.setClientVersion("1.0.0.2");
        int[] ret = {9};
        clsURLContentGrabber grabber = new clsURLContentGrabber(app.activity, 1, 0, 0, 1, false);
        grabber.SetOnUpdateDataListener((iRetUpdate, objParam) -> ret[0] = iRetUpdate);
        grabber.CheckUpdateClient(clsGlobal.UrlCheckClientVersion.replace(":9999", ":" + controller.getHttpPort()));
        assertTrue(app.until(() -> ret[0] != 9, 5000));
        assertEquals(clsURLContentGrabber.UPGRADE_AVAILABLE, ret[0]);
    }
}
