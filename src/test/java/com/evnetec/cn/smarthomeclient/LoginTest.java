package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import controller.HomeController;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LoginTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        controller = new HomeController(0, "admin123", false);
        controller.start();
    }

    @After
    public void tearDown() {
        if (app.activity != null) app.activity.Deinit(); // as the app's quit does: stops its socket threads for the next test
        controller.stop();
    }

    @Test
    public void logsInAndShowsTheMainMenuWithTheControllersRooms() {
        clsGlobal.dtRoom.Clear(); // a static an earlier test may have filled
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        assertTrue(app.until(() -> clsGlobal.dtRoom.Count() == controller.getTable("Room").size(), 5000));
    }

    @Test
    public void aWrongPasswordShowsTheFailureAndStaysAtLogin() {
        assertFalse(app.login(controller.getPort(), "ADMIN", "nope"));
        assertEquals(clsGlobal.Kamus("Err00043"), ShadowToast.getTextOfLatestToast());
        assertTrue(app.find("login_btnt_login") != null);
        assertFalse(clsGlobal.IsLoggedIn);
    }

    @Test
    public void aControllerOfAnotherVersionShowsTheMismatchAndNoLogin() {
        controller.setVersion("2.0.0.0");
        app.startAt(controller.getPort());
        assertTrue(app.waitFor("Check Update", 8000));
        assertTrue(app.find("pop_up_confirmation_txt_message").toString(),
                ((android.widget.TextView) app.find("pop_up_confirmation_txt_message")).getText().toString().startsWith("System Version : 2.0.0.0"));
        assertTrue(app.find("login_btnt_login") == null);
    }

    @Test
    public void backOnTheMainMenuLogsOutToLogin() {
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        app.activity.onBackPressed();
        app.click("pop_up_confirmation_yes");
        assertTrue(app.waitFor("login_btnt_login", 3000));
        assertFalse(clsGlobal.IsLoggedIn);
        app.type("login_et_password", "admin123");
        app.click("login_btnt_login");
        assertTrue(app.waitFor("main_row_txt_name", 5000));
    }

    @Test
    public void aLoginElsewhereForcesThisOneBackToLogin() throws Exception {
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        try (Socket other = new Socket("127.0.0.1", controller.getPort())) {
            ByteBuffer b = ByteBuffer.allocate(94).putInt(90).put((byte) 2).put((byte) 0x20).put("ADMIN".getBytes());
            b.position(6 + 24).put("admin123".getBytes());
            new DataOutputStream(other.getOutputStream()).write(b.array());
            assertTrue(app.waitFor(clsGlobal.Kamus("Info00006"), 5000));
        }
        assertTrue(app.find("login_btnt_login") != null);
    }

    @Test
    public void aDroppedLinkIsReconnectedAndLoggedInAgain() throws Exception {
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        int port = controller.getPort();
        controller.stop();
        controller = restart(port);
        app.until(() -> ShadowToast.showedToast(clsGlobal.Kamus("Info00004")), 15000);
        assertTrue(showedProgress(clsGlobal.Kamus("Info00003")));
        assertTrue(ShadowToast.showedToast(clsGlobal.Kamus("Info00004")));
        assertTrue(clsGlobal.IsLoggedIn);
        assertTrue(app.find("main_row_txt_name") != null);
    }

    @Test
    public void aDroppedLinkThatStaysDownEndsAtTheConnectionScreen() {
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        // the cloud id lookup (the second reconnect step) goes to this stand-in's HTTP side, stopped too
        clsGlobal.UrlGetIpServerFromCloud = "http://127.0.0.1:" + controller.getHttpPort() + "/cn/1/1/cloud/get_cloud.php?cloudid=";
        long stopped = System.currentTimeMillis();
        controller.stop();
        // the closed link is seen at once by the read, not by a heartbeat failing to go out (3 s apart)
        assertTrue(app.until(() -> showedProgress(clsGlobal.Kamus("Info00003")), 15000));
        assertTrue(System.currentTimeMillis() - stopped < 3000);
        assertTrue(app.waitFor("select_connection2_btnt_reconnect", 15000));
        assertTrue(showedProgress(clsGlobal.Kamus("Info00003")));
        assertTrue(ShadowToast.showedToast(clsGlobal.Kamus("Info00050")));
        assertTrue(app.find(clsGlobal.Kamus("Info00035")) != null);
    }

    @Test
    public void repliesThatArriveInPiecesAreStillRead() throws Exception {
        // TCP may hand a reply over in pieces: this link passes the controller's bytes on 3 at a time,
        // so the 4-byte lengths come split
        try (ServerSocket link = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket a = link.accept(); Socket c = new Socket(InetAddress.getLoopbackAddress(), controller.getPort())) {
                    a.setTcpNoDelay(true);
                    new Thread(() -> {
                        try { a.getInputStream().transferTo(c.getOutputStream()); } catch (Exception e) { }
                    }).start();
                    InputStream in = c.getInputStream();
                    OutputStream out = a.getOutputStream();
                    byte[] b = new byte[3];
                    for (int n; (n = in.read(b)) > 0; Thread.sleep(2)) out.write(b, 0, n);
                } catch (Exception e) {
                }
            }).start();
            assertTrue(app.login(link.getLocalPort(), "ADMIN", "admin123"));
        }
    }

    /** The controller again on its port: the port may stay taken for a moment after the stop (the app's reconnect). */
    HomeController restart(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new HomeController(port, "admin123", false).start();
            } catch (java.net.BindException e) {
                if (i == 50) throw e;
                app.run(100);
            }
        }
    }

    static boolean showedProgress(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && text.equals(String.valueOf(((ShadowProgressDialog) Shadow.extract(d)).getMessage()))) return true;
        return false;
    }
}
