/*
 * Drives the logged-in app against a HomeController started with an HTTP port, checking the main
 * menu's banner slider, the server-upgrade notice and the Back button on About. Every test starts
 * from a fresh login. Every test ends by calling Deinit on the activity before the controller
 * stops, because clsGlobal's statics carry over from test to test. Each entry in
 * clsGlobal.listBanner is a string split on the '_'/ separator: the first part is a local image
 * path and the second is the banner's link. loadedUrl reports what the web view last loaded, and
 * the link and manual tests assert on it.
 */
package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;
import com.viewpagerindicator.CirclePageIndicator;
import controller.HomeController;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main menu's banners from the stand-in's list (port 9999, as the code's URL names it), the server
 *  upgrade notice, and About's way back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BannerTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Set before login so that a value left by an earlier test does not change how the app
        // connects.
        clsGlobal.IsConnectedToCloud = false;
        // setHttpPort returns the controller, so start chains onto it. The banner links expected
        // below carry this HTTP port.
        controller = new HomeController(0, "admin123", false).setHttpPort(9999).start();
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
    }

    @After
    public void tearDown() {
        // The activity is null when login never got far enough to create it. Deinit stops the
        // app's threads so they cannot act during the next test.
        if (app.activity != null) app.activity.Deinit();
        controller.stop();
    }

    /**
     * Reads the web view's last loaded URL through Robolectric's shadow, so only the latest load
     * is visible.
     */
    String loadedUrl() {
        return shadowOf((WebView) app.find("web_view_wv")).getLastLoadedUrl();
    }

    @Test
    public void theBannerListBecomesSlidesAndAClickOpensItsLink() {
        assertTrue(app.waitFor("banner_img_banner", 5000));
        android.support.v4.view.ViewPager pager = AppDriver.pager(app.activity.getWindow().getDecorView());
        // There is one slide per entry in the controller's banner list, two here.
        assertEquals(2, pager.getAdapter().getCount());
        // Splits the current page's entry so the assert can check that its image was downloaded to
        // a non-empty file.
        String[] entry = clsGlobal.listBanner.get(pager.getCurrentItem()).split("'_'/");
        assertTrue(entry[0], new java.io.File(entry[0]).length() > 0);
        app.click("banner_img_banner");
        assertTrue(clsGlobal.ActiveFragment instanceof frg_web_view);
        // The link is matched as a pattern because which of the two banners is current depends on
        // timing.
        assertTrue(loadedUrl(), loadedUrl().matches("http://home.vendor.example:9999/cn/1/1/banner/en/[12].html"));
    }

    @Test
    public void backOnTheMainMenuTheBannersSlideOnceEveryFiveSecondsAfterATap() {
        assertTrue(app.waitFor("banner_img_banner", 5000));
        for (int i = 0; i < clsGlobal.listBanner.size(); i++) // banners without a link, so a tap reaches the pager
            clsGlobal.listBanner.set(i, clsGlobal.listBanner.get(i).split("'_'/")[0] + "'_'/");
        // Going to Settings and back rebuilds the slider, which is the case this test needs.
        app.click("Settings");
        app.click("action_bar_back_title_btni_back");
        assertTrue(app.waitFor("banner_img_banner", 5000));
        // the pages belong to their slider, so the replaced slider's pages went with it
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) assertFalse(f instanceof frg_banner1_v4);

        // A one-element array lets the anonymous listener increment the count.
        int[] moves = {0};
        ((CirclePageIndicator) app.find("indicator")).setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { moves[0]++; }
        });
        // Each press restarts the auto-slide timer. 10100 ms of virtual time covers two
        // five-second periods with 100 ms to spare, so exactly 2 page changes are expected. A
        // second timer started by the second press would give more.
        app.press("viewpager", 0);
        app.press("viewpager", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10100));
        assertEquals(2, moves[0]);
    }

    @Test
    public void theUpgradeNoticeShowsOnceAndItsLinkOpensTheManual() {
        // The same upgrade is pushed twice to check that its notice dialog appears only once.
        controller.pushServerUpgrade("http://manual.example:9999/cn/1/1/clientmanual/index.html");
        controller.pushServerUpgrade("http://manual.example:9999/cn/1/1/clientmanual/index.html");
        controller.pushAlarm("Hall Sensor", "Motion Detected"); // shown once the pushes before it are handled
        assertTrue(app.until(() -> app.screen().contains("Hall Sensor"), 5000));
        int shown = 0;
        // Counts every shown dialog whose message view holds the upgrade notice's text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(R.id.pop_up_confirmation_txt_message);
            if (tv != null && tv.getText().toString().equals(clsGlobal.Kamus("Info00043"))) shown++;
        }
        assertEquals(1, shown);
        app.click(clsGlobal.Kamus("Get Manual"));
        // The manual opens with its trailing index.html replaced by the language code en.
        assertEquals("http://manual.example:9999/cn/1/1/clientmanual/en", loadedUrl());
    }

    @Test
    public void aboutsBackReturnsToUserSettings() {
        app.click("Settings");
        app.click("setting_btni_setup_user");
        app.click("setup_user_btnt_about");
        assertTrue(app.find("about_txt_client_version") != null);
        // Back on About is the title bar's text view, not the image button the banner test taps.
        app.click("action_bar_back_title_txt_back");
        assertTrue(clsGlobal.ActiveFragment instanceof frg_setup_user);
    }
}
