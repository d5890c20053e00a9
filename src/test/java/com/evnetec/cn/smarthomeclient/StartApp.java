/*
 * Runs act_main once as a scripted session rather than as an asserting test. It loads the app's
 * preferences from a properties file, plays the steps, prints the screen and saves pictures, then
 * writes the preferences back for the next run. Each preference value is stored with a one-letter
 * type tag, so load() puts it back with the same SharedPreferences type that save() found. The
 * static toasts counter is carried from one show() call to the next, so each printout reports only
 * a toast that is new since the previous one.
 */
package com.evnetec.cn.smarthomeclient;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs act_main as the phone would, keeping its preferences in target/start-prefs.properties
 *  between runs (-Dfresh=true forgets them), plays the steps given in -Dsteps ("click Next; wait 3; show"),
 *  then prints what the screen shows and saves a PNG of it under target/. Run by the README's start command. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The path is relative to the working directory the run is started from.
     */
    static final File PREFS = new File("target/start-prefs.properties");

    @Test
    public void start() throws Exception {
        // These are the same preference file name and mode the app reads. They are filled in
        // before AppDriver starts, so act_main sees them on its very first read.
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("TrusIdSmartHomeClient", Context.MODE_PRIVATE);
        // With -Dfresh=true the old file is skipped, but save() at the end still overwrites it.
        if (PREFS.exists() && !Boolean.getBoolean("fresh")) load(pref);
        AppDriver app = new AppDriver().start();
        // -Dwait is in milliseconds (default 4000) and lets start-up settle before the first step.
        app.run(Long.getLong("wait", 4000));
        int shot = 0;
        // An empty or missing -Dsteps splits to one empty step. That step only prints "> " and
        // falls through to the default branch. For "click Next; wait 3" the steps are "click Next"
        // and "wait 3" once trimmed.
        for (String step : System.getProperty("steps", "").split(";")) {
            // Splits once at the first space into a verb and the rest: "type login_et_user_id bob"
            // gives verb "type" and arg "login_et_user_id bob".
            String[] w = step.trim().split(" ", 2);
            String arg = w.length > 1 ? w[1] : "";
            System.out.println("> " + step.trim());
            switch (w[0]) {
                // Seconds may be fractional: "wait 1.5" runs the looper for 1500 ms.
                case "wait": app.run((long) (Double.parseDouble(arg) * 1000)); break;
                case "click": app.click(arg); break;
                case "longclick": app.longClick(arg); break;
                case "press": app.press(arg, 500); break;
                // An id with no text after it types the empty string.
                case "type": app.type(arg.split(" ", 2)[0], arg.contains(" ") ? arg.split(" ", 2)[1] : ""); break;
                // Takes "id index", and the index must be present. "select spn" alone throws an
                // ArrayIndexOutOfBoundsException and ends the run.
                case "select": app.select(arg.split(" ")[0], Integer.parseInt(arg.split(" ")[1])); break;
                case "date": app.date(arg); break;
                case "time": app.time(arg); break;
                case "swipe": app.swipe(); break;
                case "touch": app.touch(arg.split(" ")[0], Float.parseFloat(arg.split(" ")[1]), Float.parseFloat(arg.split(" ")[2])); break;
                case "qr": app.cameraFrame(arg); break;
                case "meter": System.out.println("  app sent: " + app.meter("Bluetooth BP", arg)); break;
                case "scale": System.out.println("  app sent: " + app.meter("Electronic Scale", arg)); break;
                case "back": app.activity.onBackPressed(); app.run(300); break;
                // Pictures are numbered from 1 in each run; the final picture after the loop has
                // no number.
                case "show": show(app, "target/screen-" + (++shot) + ".png"); break;
                // Unknown verbs have already been echoed and are then ignored.
                default: break;
            }
        }
        show(app, "target/screen.png");
        // Saving comes after the steps, so the next run starts from whatever the app wrote during
        // this one.
        save(pref);
    }

    static int toasts;

    static void show(AppDriver app, String png) throws Exception {
        System.out.println(app.screen());
        // a toast shown since the last show (Robolectric keeps toasts out of the windows)
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts)
            System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The count is taken after the check, so a toast is printed by one show() only.
        toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        app.png(png);
        System.out.println("(picture: " + png + ")");
    }

    static void load(SharedPreferences pref) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(PREFS)) { p.load(in); }
        SharedPreferences.Editor ed = pref.edit();
        for (String k : p.stringPropertyNames()) {
            String v = p.getProperty(k);
            // "I:5" gives type "I" and value "5", and "S:en" gives "en". Any tag other than I, B
            // or L is read as a string, and a value shorter than two characters throws.
            String type = v.substring(0, 1), val = v.substring(2);
            if (type.equals("I")) ed.putInt(k, Integer.parseInt(val));
            else if (type.equals("B")) ed.putBoolean(k, Boolean.parseBoolean(val));
            else if (type.equals("L")) ed.putLong(k, Long.parseLong(val));
            else ed.putString(k, val);
        }
        // commit() writes synchronously, so the preferences are in place before the app is
        // started.
        ed.commit();
    }

    static void save(SharedPreferences pref) throws Exception {
        Properties p = new Properties();
        for (Map.Entry<String, ?> e : pref.getAll().entrySet()) {
            Object v = e.getValue();
            // Only Integer, Boolean and Long keep their type. Anything else, such as a Float or a
            // string set, is written via toString() and comes back as a string.
            String type = v instanceof Integer ? "I" : v instanceof Boolean ? "B" : v instanceof Long ? "L" : "S";
            p.setProperty(e.getKey(), type + ":" + v);
        }
        try (FileOutputStream out = new FileOutputStream(PREFS)) { p.store(out, "act_main's preferences"); }
    }
}
