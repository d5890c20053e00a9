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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LoginTest {
    HomeController controller;

    @Before
    public void setUp() throws Exception {
        controller = new HomeController(0, "admin123", false);
        controller.start();
    }

    @After
    public void tearDown() {
        controller.stop();
    }

    @Test
    public void logsInAndShowsTheMainMenuWithTheControllersRooms() {
        AppDriver app = new AppDriver();
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        app.run(1000);
        assertEquals(controller.getTable("Room").size(), clsGlobal.dtRoom.Count());
    }
}
