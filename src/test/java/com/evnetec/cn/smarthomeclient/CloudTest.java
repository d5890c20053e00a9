/*
 * Tests cloud ids on the frg_04b screen and a login routed through the cloud relay, against a
 * HomeController whose list port is set. Unlike the other tests, setUp does not log in. Each test
 * calls openCloudIds, which starts the app at the connection screen, chooses cloud and waits for
 * clsGlobal.dtProxy to fill from the controller's list. addCloudId then adds an alias using the
 * proxy that the controller lists.
 */
package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import controller.HomeController;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cloud ids on frg_04b (the proxy list from the stand-in's list port, 443 as the code's URL names it),
 *  and the connection through the stand-in acting as the cloud relay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CloudTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        clsGlobal.IsConnectedToCloud = false; // a cold start's value (statics outlive a Robolectric test)
        controller = new HomeController(0, "admin123", false).setListPort(443).start();
    }

    @After
    public void tearDown() {
        if (app.activity != null) app.activity.Deinit();
        controller.stop();
    }

    /** From the connection screen (no controller on the LAN), frg_04b with the proxy list loaded. */
    void openCloudIds() {
        // startAt(1) opens the app at the connection screen instead of logging in.
        app.startAt(1);
        assertTrue(app.waitFor("select_connection2_rdo_cloud", 15000));
        app.click("select_connection2_rdo_cloud");
        clsGlobal.dtProxy.Clear(); // a static an earlier test may have filled
        app.click("select_connection2_btnt_cloud");
        // Waits up to 5 seconds for the proxy list, because the proxy picker in addCloudId needs
        // it.
        assertTrue(app.until(() -> clsGlobal.dtProxy.Count() > 0, 5000));
    }

    void addCloudId(String alias, String cloudId) {
        app.click("action_bar_back_title_add_btni_add");
        app.type("pop_up_add_cloud_id_et_name", alias);
        app.type("pop_up_add_cloud_id_et_cloud_id", cloudId);
        app.click("pop_up_add_cloud_id_btnt_proxy");
        app.click("Home controller stand-in");
        app.click("pop_up_add_cloud_id_btnt_yes");
    }

    @Test
    public void connectsAndLogsInThroughACloudId() {
        openCloudIds();
        // Uses the controller's own CloudId setting so that the relay leads back to this
        // controller.
        addCloudId("Home", (String) controller.getSetting("CloudId"));
        app.click("action_bar_back_title_add_btni_back");
        // Entry 0 is the alias just added, the only one.
        app.select("select_connection2_spn_cloud", 0);
        app.click("select_connection2_btnt_reconnect");
        assertTrue(app.waitFor("login_btnt_login", 10000));
        app.type("login_et_user_id", "ADMIN");
        app.type("login_et_password", "admin123");
        app.click("login_btnt_login");
        assertTrue(app.waitFor("main_row_txt_name", 10000));
        assertTrue(clsGlobal.IsConnectedToCloud);
        // CloudPort equals the controller's port, which shows the connection went through the
        // relay to this controller.
        assertEquals(controller.getPort(), clsGlobal.CloudPort);
    }

    @Test
    public void deletingTheLastCloudIdIsKeptAfterARestart() {
        openCloudIds();
        addCloudId("Home", "HC123456");
        // Exactly one alias row exists after the add.
        assertEquals(1, clsGlobal.dtCloudId.Count());
        app.click("cloud_id_alias_row_btni_delete");
        app.click("pop_up_delete_device_btnt_yes");
        assertEquals(null, app.find("HC123456"));
        // Rereads the aliases as a fresh start would. Zero rows proves that deleting the last id
        // was saved, not only removed from the list.
        clsGlobal.actMain.InitCloudIdAlias();
        assertEquals(0, clsGlobal.dtCloudId.Count());
    }
}
