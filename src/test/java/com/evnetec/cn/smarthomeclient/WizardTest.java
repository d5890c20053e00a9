/*
 * Creates, lists, runs, edits and deletes wizards through the main menu's Wizard screen, checking
 * both the screen and the controller's Template table. addWizard builds the same wizard each time:
 * 19:30, Monday and Wednesday, and Lamp 1 and Lamp 2 switched on. edit() reopens a wizard through
 * its long-press menu. inRow finds a control in the same list row as a visible text. state() reads
 * the device state the app holds in clsGlobal.dtDevice, which is where a run's effect becomes
 * visible.
 */
package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import controller.HomeController;
import java.util.Map;
import java.util.Objects;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Wizards through the main menu's "Wizard" against the controller stand-in: create, list, run, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WizardTest {
    HomeController controller;
    AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        controller = new HomeController(0, "admin123", false);
        // Starts already set up, so Lamp 1 and Lamp 2 exist for the wizards to switch.
        controller.start();
    }

    @After
    public void tearDown() {
        // The activity can be null if the test failed before login started the app.
        if (app.activity != null) app.activity.Deinit();
        controller.stop();
    }

    void openWizards() {
        assertTrue(app.login(controller.getPort(), "ADMIN", "admin123"));
        app.click("Wizard");
        assertTrue(app.waitFor("lv_menu_wizard", 3000));
    }

    /** The view with id idName in the same row as the shown text. */
    View inRow(String text, String idName) {
        View v = app.find(text);
        // The screen dump is used as the failure message when the text is not shown.
        assertNotNull(app.screen(), v);
        // Turns the id name into a resource id of the app's package.
        int id = v.getResources().getIdentifier(idName, "id", v.getContext().getPackageName());
        // Climbs from the text's view through its parents. The first ancestor that contains a view
        // with that id supplies the result, and the method returns null if the root is passed
        // without a match.
        for (View p = v; p != null; p = (View) p.getParent())
            if (p.findViewById(id) != null) return p.findViewById(id);
        return null;
    }

    /** Ticks the shown day rows of the repeat popup and closes it. */
    void repeatDays(String... days) {
        app.click("menu_wizard_add_edit_btni_repeat_days");
        // The day's text is not itself clickable; its parent row toggles the day. Tapping a day
        // that is already ticked unticks it.
        for (String d : days) ((View) app.find(d).getParent()).performClick();
        app.click("pop_up_select_days_btnt_yes");
    }

    void save(String name) {
        app.type("menu_wizard_add_edit_et_wizard_name", name);
        app.click("menu_wizard_add_edit_btnt_yes");
    }

    /** Adds a wizard with a time, Monday and Wednesday, and the lamps switched on. */
    void addWizard(String name) {
        app.click("action_bar_back_title_add_btni_add");
        assertTrue(app.waitFor("menu_wizard_add_edit_et_wizard_name", 3000));
        // Turns the schedule on, which the controller stores as TemplateScheduleStatus "A".
        app.click("menu_wizard_add_edit_swt_schedule");
        app.click("menu_wizard_add_edit_btni_repeat_time");
        // 19:30:00 appears as 07:30 PM on screen and reaches the controller as 193000 in hhmmss
        // form.
        app.time("19:30:00");
        app.click("Done");
        assertNotNull(app.find("07:30 PM"));
        repeatDays("Monday", "Wednesday");
        app.click("menu_wizard_add_edit_btni_device");
        inRow("Lamp 1", "amazing_row_child_device_chk_chk_on").performClick();
        inRow("Lamp 2", "amazing_row_child_device_chk_chk_on").performClick();
        app.click("pop_up_select_device_wizard_btnt_yes");
        // "2 On" is the summary of the two lamps set to on.
        assertNotNull(app.find("2 On"));
        save(name);
        assertTrue(app.screen(), app.waitFor(name, 3000));
    }

    Map<String, Object> controllerWizard(String name) {
        return AppDriver.row(controller.getTable("Template"), "TemplateName", name);
    }

    /** The state the app holds for the device shown as name. */
    Object state(String name) {
        // Scans every row and returns the first device with that name, or null if there is none.
        for (int i = 0; i < clsGlobal.dtDevice.Count(); i++)
            if (name.equals(clsGlobal.dtDevice.GetDataRows(i).GetData("DeviceName")))
                return clsGlobal.dtDevice.GetDataRows(i).GetData("DeviceState");
        return null;
    }

    void edit(String name) {
        // A long click on the row's icon opens the menu that holds Modify and Delete.
        inRow(name, "amazing_row_child_device_img_icon").performLongClick();
        app.run(200);
        app.click("Modify");
        // The wait checks that the wizard's device list has loaded before any field is changed.
        assertTrue(app.waitFor("2 On", 3000)); // the devices of view 26
    }

    @Test
    public void createsRunsAfterConfirmationAndDeletesAWizardThatSwitchesTwoLampsOn() {
        // Set before login, so running a wizard asks for confirmation first.
        RuntimeEnvironment.getApplication().getSharedPreferences("TrusIdSmartHomeClient", 0).edit()
                .putBoolean("IsWizardNeedConfirmation", true).commit();
        openWizards();
        addWizard("Evening");
        Map<String, Object> w = controllerWizard("Evening");
        assertEquals(193000, w.get("TemplateSchedule"));
        assertEquals("A", w.get("TemplateScheduleStatus"));
        // Positions run from Sunday: Monday and Wednesday give "0101000".
        assertEquals("0101000", w.get("TemplateRepeat"));

        inRow("Evening", "amazing_row_child_device_img_icon").performClick();
        app.run(200);
        assertNotNull(app.screen(), app.find("Activate Wizard Evening"));
        // Nothing has been sent before the confirmation, so the lamp is still off.
        assertEquals(0, state("Lamp 1"));
        app.click("pop_up_confirmation_yes");
        // The run sets each device's state in the controller, which pushes each new state; the
        // app's dtDevice changes only when those pushes arrive, so the test polls.
        assertTrue(app.until(() -> Objects.equals(1, state("Lamp 1")) && Objects.equals(1, state("Lamp 2")), 5000));

        inRow("Evening", "amazing_row_child_device_img_icon").performLongClick();
        app.run(200);
        app.click("Delete");
        app.click("pop_up_delete_device_btnt_yes");
        assertTrue(app.until(() -> app.find("Evening") == null && controllerWizard("Evening") == null, 5000));
    }

    @Test
    public void aFingerHeldOnAWizardOpensItsMenuAndRunsNothing() {
        openWizards();
        addWizard("Night");
        // "#1" picks the first row's icon. Holding for 600 ms makes a long press and not a tap.
        app.press("amazing_row_child_device_img_icon#1", 600);
        assertNotNull(app.find("Modify"));
        app.run(1000);
        // A second later the lamp is still off, so the hold did not run the wizard.
        assertEquals(0, state("Lamp 1"));
    }

    @Test
    public void editsTheRepeatDaysOfAWizard() {
        openWizards();
        addWizard("Morning");
        edit("Morning");
        // Toggles Monday off and Saturday and Sunday on, against the stored Monday and Wednesday.
        // That leaves Sunday, Wednesday and Saturday, which is "1001001".
        repeatDays("Monday", "Saturday", "Sunday");
        assertNotNull(app.find("Sun, Wed, Sat"));
        save("Morning");
        assertTrue(app.until(() -> "1001001".equals(controllerWizard("Morning").get("TemplateRepeat")), 5000));
        assertTrue(app.waitFor("Morning", 3000));
    }

    @Test
    public void aFailedSaveIsReportedAndTheNextSaveGoesThrough() {
        openWizards();
        addWizard("Away");
        addWizard("Home");
        edit("Home");
        // Renaming Home to Away clashes with the same owner's wizard named Away, so the controller
        // answers N.
        save("Away");
        assertTrue(app.waitForToast("Modify Wizard failed, please try again", 5000));
        // The edit screen stays open after the failure, so typing a new name and saving goes
        // through.
        save("Back Home");
        assertTrue(app.waitFor("Back Home", 3000));
        assertNotNull(controllerWizard("Back Home"));
    }
}
