/*
 * Wraps one Robolectric run of act_main. Every wait goes through run, which sleeps real time in 20
 * ms steps and idles the main looper by the same amount, so worker threads and posted timers
 * advance together. View lookups read the window manager's list of root views, so dialogs and
 * popups are searched along with the activity, and later windows win. Actions end with a short run
 * so their effects settle, and need prints screen() when a view is missing. cameraFrame and meter
 * feed camera frames and Bluetooth bytes into the app the way the hardware would.
 */
package com.evnetec.cn.smarthomeclient;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/** Plays the user's and the phone's part for act_main under Robolectric: runs its timers in step with
 *  real time, finds views by their shown text or id name, clicks, types, and prints what is shown. */
public class AppDriver {
    public act_main activity;

    public AppDriver start() {
        // Bluetooth is enabled before the activity is built, so the activity's startup code
        // already finds it on.
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable(); // the phone's Bluetooth is on
        // setup drives the activity through create, start, resume and visible, so its views exist
        // when this returns.
        activity = Robolectric.buildActivity(act_main.class).setup().get();
        return this;
    }

    /** A later run (the slides seen) with the controller's address set as the connection screen keeps it. */
    public AppDriver startAt(int port) {
        // commit writes synchronously, so the activity built next reads these values; the
        // preference file and key names must match the app's.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("TrusIdSmartHomeClient", 0).edit()
                .putBoolean("IsFirstTime", false).putString("ServerIpAddress", "127.0.0.1").putInt("ServerPort", port).commit();
        clsGlobal.IsConnectedToCloud = false; // the connection screen's local choice; a static an earlier test may have left set
        return start();
    }

    /** Starts at the controller and logs in; true when the main menu shows. */
    public boolean login(int port, String user, String password) {
        startAt(port);
        // Each wait allows 8 s of run time, so false here means the login screen never appeared.
        if (!waitFor("login_btnt_login", 8000)) return false;
        type("login_et_user_id", user);
        type("login_et_password", password);
        click("login_btnt_login");
        return waitFor("main_row_txt_name", 8000);
    }

    /** Lets the app's timers and worker threads run for ms milliseconds. */
    public void run(long ms) {
        // Runs in steps of 20 ms, rounded up: run(50) sleeps and idles three times, 60 ms in all.
        for (long t = 0; t < ms; t += 20) {
            // The real sleep gives background threads time to work, and an interrupt ends the run
            // early.
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            // Advances the paused main looper's clock by the same 20 ms, so handler posts that
            // have come due are run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs until the text shows on screen, at most ms milliseconds; true when it shows. */
    public boolean waitFor(String text, long ms) {
        return until(() -> find(text) != null, ms);
    }

    /** Runs until text is the latest toast, at most ms milliseconds; true when it is. */
    public boolean waitForToast(String text, long ms) {
        // Only the most recent toast counts, so a matching toast is missed once another one
        // follows it.
        return until(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), ms);
    }

    /** Runs until done holds, at most ms milliseconds; true when it holds. */
    public boolean until(java.util.function.BooleanSupplier done, long ms) {
        // Checks before each 100 ms slice and once more at the end: until(x, 250) checks at 0, 100
        // and 200 ms, and again after 300 ms.
        for (long t = 0; t < ms; t += 100) {
            if (done.getAsBoolean()) return true;
            run(100);
        }
        return done.getAsBoolean();
    }

    /** The first of rows (a controller table) whose column col equals val; null when none does. */
    public static Map<String, Object> row(List<Map<String, Object>> rows, String col, Object val) {
        // val must not be null. Matching uses val.equals, so an Integer 3 does not match a Long 3
        // in the row.
        for (Map<String, Object> r : rows) if (val.equals(r.get(col))) return r;
        return null;
    }

    @SuppressWarnings("unchecked")
    public List<View> windows() {
        try {
            // WindowManagerGlobal holds every attached root view, dialogs and popups included. Its
            // list is not public, so it is reached by reflection.
            Class<?> c = Class.forName("android.view.WindowManagerGlobal");
            Object wmg = c.getMethod("getInstance").invoke(null);
            Field f = c.getDeclaredField("mViews");
            f.setAccessible(true);
            // The list is copied, so windows that open or close while the caller iterates do not
            // disturb the loop.
            return new ArrayList<>((List<View>) f.get(wmg));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String idName(View v) {
        try {
            // A view without an id, or with an id that has no resource entry, gets the empty name
            // and never matches a named key.
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** The last shown view whose text or id name is key; "key#n" the n-th of them from the top (a list's rows). */
    public View find(String key) {
        // An indexed key needs at least one character before the #, so "#12" takes the plain path
        // and matches the view whose id is 12.
        if (key.matches(".+#\\d+")) {
            List<View> all = new ArrayList<>();
            for (View root : windows()) { // in the last window that shows any
                List<View> l = new ArrayList<>();
                all(root, key.substring(0, key.lastIndexOf('#')), l);
                // Only the last window with any match counts, so rows behind an open dialog are
                // not numbered.
                if (!l.isEmpty()) all = l;
            }
            int n = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
            // n counts from 1. Past the end it gives null, so waitFor keeps waiting.
            return n <= all.size() ? all.get(n - 1) : null;
        }
        View found = null;
        for (View root : windows()) {
            View v = find(root, key);
            // Later windows override earlier ones, so a dialog's view wins over the same text
            // behind it.
            if (v != null) found = v;
        }
        return found;
    }

    static void all(View v, String key, List<View> all) {
        // An invisible or gone view hides its whole subtree, like what a user could see.
        if (v.getVisibility() != View.VISIBLE) return;
        if (key.equals(idName(v)) || (v instanceof TextView && key.equals(((TextView) v).getText().toString()))) all.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), key, all);
    }

    static View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (key.equals(idName(v)) || key.equals("#" + v.getId()) || (v instanceof TextView && key.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are searched last to first, so within a window the view added last, which
            // is drawn on top, wins.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View r = find(g.getChildAt(i), key);
                if (r != null) return r;
            }
        }
        return null;
    }

    View need(String key) {
        View v = find(key);
        // The dump shows what was on screen instead.
        if (v == null) throw new AssertionError("not on screen: " + key + "\n" + screen());
        return v;
    }

    /** A grid tile's label (rooms, devices) stands for the clickable icon beside it. */
    static View icon(View v) {
        // A clickable view or a root is used as it is. Otherwise the first clickable ImageView
        // among its siblings is used, or else the view itself.
        if (v.isClickable() || !(v.getParent() instanceof ViewGroup)) return v;
        ViewGroup g = (ViewGroup) v.getParent();
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i) instanceof android.widget.ImageView && g.getChildAt(i).isClickable()) return g.getChildAt(i);
        return v;
    }

    /** Clicks the view; a row of a list or grid is clicked as an item. */
    public void click(String key) {
        View v = icon(need(key));
        // Walks up from the view to find the row, which is the ancestor whose parent is an
        // AdapterView.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            // Spinners are left out, so their rows are clicked as plain views.
            if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                // A row, or a non-clickable label inside it, goes through the list's item-click
                // handling. A clickable child inside a row breaks out of the loop and gets its own
                // click.
                if (!v.isClickable() || v == c) {
                    list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                    run(200);
                    return;
                }
                break;
            }
        }
        // a label inside a clickable row (the main menu's tiles) clicks its row
        while (!v.isClickable() && v.getParent() instanceof View && ((View) v.getParent()).isClickable()) v = (View) v.getParent();
        // performClick runs the listener at once, and the run after it lets posted work and
        // started threads make progress.
        v.performClick();
        run(200);
    }

    public void longClick(String key) {
        View v = icon(need(key));
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            // Unlike click, spinners count here too. A list without a long-click listener lets the
            // walk go on to an outer list.
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                if (l != null) {
                    // The listener is called directly, so its return value is ignored.
                    l.onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                    run(200);
                    return;
                }
            }
        }
        // No list handled the long click, so the view's own long-click handling runs.
        v.performLongClick();
        run(200);
    }

    /** A finger put down, moved a little and lifted at (fx, fy), fractions of the view's width and height (a colour wheel's ring, a bar). */
    public void touch(String key, float fx, float fy) {
        View v = need(key);
        // The fractions scale to pixels: fx 0.5 and fy 0.25 on a 200 by 100 view give (100, 25).
        float x = fx * v.getWidth(), y = fy * v.getHeight();
        long t = android.os.SystemClock.uptimeMillis();
        // All three events carry the same point and the same event time.
        for (int a : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, a, x, y, 0));
        run(200);
    }

    /** Swipes the shown ViewPager to its next page. */
    public void swipe() {
        // Only the first window that holds a ViewPager is swiped.
        for (View root : windows()) {
            android.support.v4.view.ViewPager pager = pager(root);
            if (pager != null) {
                // On the last page the pager keeps the same index, so swiping there changes
                // nothing.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                run(500);
                return;
            }
        }
    }

    static android.support.v4.view.ViewPager pager(View v) {
        // Searches depth-first and ignores visibility, unlike find, so a hidden pager can still be
        // returned.
        if (v instanceof android.support.v4.view.ViewPager) return (android.support.v4.view.ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.support.v4.view.ViewPager p = pager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** Holds a finger on the view for ms milliseconds: touch down, then up. */
    public void press(String key, long ms) {
        View v = need(key);
        long t = android.os.SystemClock.uptimeMillis();
        // The touch lands at (1, 1), which is inside any view at least 2 by 2 pixels.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Running for ms in between lets the view's long-press or repeat timers fire while the
        // finger is down.
        run(ms);
        // The up event's time is ms after the down event, as a real release would report.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + ms, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        run(200);
    }

    public void type(String key, String text) {
        ((EditText) need(key)).setText(text);
        // setText fires the text watchers at once, and the short run lets anything they post
        // complete.
        run(50);
    }

    public void select(String key, int position) {
        ((Spinner) need(key)).setSelection(position);
        // The run gives the selection listener, and whatever it starts, time to act.
        run(200);
    }

    /** Turns the shown date picker's wheels to ymd (yyyy-mm-dd). */
    public void date(String ymd) {
        View p = null;
        // Keeps the first DatePicker found, searching the windows in list order.
        for (View root : windows()) p = p != null ? p : ofType(root, android.widget.DatePicker.class);
        if (p == null) throw new AssertionError("no date picker on screen\n" + screen());
        // Months are 1-based in the text but 0-based for updateDate, so a month of 03 becomes 2.
        String[] a = ymd.split("-");
        ((android.widget.DatePicker) p).updateDate(Integer.parseInt(a[0]), Integer.parseInt(a[1]) - 1, Integer.parseInt(a[2]));
        run(50);
    }

    /** Turns the shown time picker's wheels to hms (hh:mm:ss, 24-hour): the framework's (hours and minutes) or the one with seconds. */
    public void time(String hms) {
        String[] a = hms.split(":");
        View p = null;
        for (View root : windows()) p = p != null ? p : ofType(root, android.widget.TimePicker.class);
        // The framework picker has no seconds, so a[2] is ignored on this path.
        if (p != null) {
            ((android.widget.TimePicker) p).setHour(Integer.parseInt(a[0]));
            ((android.widget.TimePicker) p).setMinute(Integer.parseInt(a[1]));
            run(50);
            return;
        }
        // Otherwise the picker with seconds is used, taking its second and third children as the
        // minute and second wheels.
        for (View root : windows()) p = p != null ? p : ofType(root, com.ikovac.timepickerwithseconds.view.TimePicker.class);
        if (p == null) throw new AssertionError("no time picker on screen\n" + screen());
        com.ikovac.timepickerwithseconds.view.TimePicker tp = (com.ikovac.timepickerwithseconds.view.TimePicker) p;
        tp.setCurrentHour(Integer.parseInt(a[0]));
        ((android.widget.NumberPicker) tp.getChildAt(1)).setValue(Integer.parseInt(a[1]));
        ((android.widget.NumberPicker) tp.getChildAt(2)).setValue(Integer.parseInt(a[2]));
        run(50);
    }

    /** The texts on screen, window by window, each with its view's id name. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        for (View root : windows()) {
            sb.append("== ").append(root.getClass().getSimpleName()).append('\n');
            texts(root, sb);
        }
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            // An empty EditText shows its hint in parentheses, so "(Password)" marks a field that
            // was not filled in.
            if (t.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) t = "(" + ((EditText) v).getHint() + ")";
            // Newlines become spaces so each view stays on one line, and empty texts are left out.
            if (!t.isEmpty()) sb.append("  ").append(t.replace('\n', ' ')).append("  [").append(idName(v)).append("]\n");
        }
        // a web page is drawn by the phone's browser engine, which Robolectric lacks: its address stands for it
        if (v instanceof android.webkit.WebView) sb.append("  page ").append(((android.webkit.WebView) v).getUrl()).append("  [").append(idName(v)).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    /**
     * Holds the previews that have already received surfaceCreated, so a second frame to the same
     * view does not create its surface again.
     */
    final java.util.Set<View> surfaces = new java.util.HashSet<>();

    /** The phone camera's part for the shown CameraPreview: creates its surface once, then delivers one
     *  NV21 preview frame whose luma plane holds a QR code of text (a blank frame when text is empty). */
    public void cameraFrame(String text) throws Exception {
        View preview = null;
        for (View root : windows()) preview = preview != null ? preview : ofType(root, CameraPreview.class);
        if (preview == null) throw new AssertionError("no camera preview on screen\n" + screen());
        android.view.SurfaceHolder holder = ((android.view.SurfaceView) preview).getHolder();
        // The callbacks are copied first, because surfaceCreated may register or remove callbacks
        // while they are being walked.
        if (surfaces.add(preview))
            for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(shadowOf((android.view.SurfaceView) preview).getFakeSurfaceHolder().getCallbacks()))
                cb.surfaceCreated(holder);
        // The preview's camera sits in a private field. It is read by reflection to learn the
        // preview size and to deliver the frame.
        Field f = CameraPreview.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) f.get(preview);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a full-size luma plane followed by half as many interleaved chroma
        // bytes: 640 by 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma 255 makes the frame white, and chroma bytes of 128 carry no colour.
        java.util.Arrays.fill(frame, (byte) 255);
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (!text.isEmpty()) {
            // The code fills three quarters of the height and is centred: for 640 by 480 that is
            // side 360 at x0 140 and y0 60.
            int side = size.height * 3 / 4, x0 = (size.width - side) / 2, y0 = (size.height - side) / 2;
            com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
            // Dark modules set luma to 0, giving a black code on a white frame.
            for (int y = 0; y < side; y++)
                for (int x = 0; x < side; x++)
                    if (qr.get(x, y)) frame[(y0 + y) * size.width + x0 + x] = 0;
        }
        // Calls the app's registered preview callback with the frame; the run then gives any
        // decoding it starts time to finish.
        shadowOf(camera).invokePreviewCallback(frame);
        run(300);
    }

    /** A Bluetooth meter in range (name "Bluetooth BP" or "Electronic Scale") for the shown health screen: runs
     *  the scan service the app started (the phone's part), reports the meter found, then sends each hex frame
     *  (space separated) once connected, one write each. Returns what the app sent the meter, in hex. */
    public String meter(String name, String frames) throws Exception {
        // Uses a fixed address; getRemoteDevice gives the device that the scan will be told about.
        android.bluetooth.BluetoothDevice dev = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(dev).setName(name);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Takes the next started-service intent from Robolectric's queue. When there is one, it is
        // run as the scan service; when there is none, the scan step is skipped.
        android.content.Intent scan = shadowOf(app).getNextStartedService();
        if (scan != null) {
            org.robolectric.shadows.ShadowBluetoothDevice.reset(); // the meter's new link (the shadow keeps one socket)
            org.robolectric.android.controller.ServiceController<?> sc = Robolectric.buildService(com.example.android.BluetoothChat.ScaneBluetoothService.class, scan).create().startCommand(0, 1);
            // Found comes first and finished second, the order a real discovery reports in.
            app.sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, dev));
            app.sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            run(100);
            sc.destroy(); // it stopped itself
        }
        // Gives the app half a second to connect to the device it found before any byte is fed.
        run(500);
        // Uses the same UUID the app connects with, so the shadow hands back the socket the app
        // reads from.
        android.bluetooth.BluetoothSocket sock = dev.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        StringBuilder sent = new StringBuilder();
        // Frames are whitespace-separated hex tokens, so "FDFDFB00780D0A" is seven bytes written
        // in one go.
        for (String f : frames.trim().split("\\s+")) {
            if (!f.isEmpty()) {
                byte[] b = new byte[f.length() / 2];
                for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(f.substring(2 * i, 2 * i + 2), 16);
                shadowOf(sock).getInputStreamFeeder().write(b);
                shadowOf(sock).getInputStreamFeeder().flush();
                // Each frame gets 300 ms, so the app's read loop can parse it and post any
                // replies.
                run(300);
            }
            // The sink is drained after every token, even an empty one, so replies from all frames
            // gather in order as upper-case hex.
            java.io.InputStream in = shadowOf(sock).getOutputStreamSink();
            while (in.available() > 0) sent.append(String.format("%02X", in.read()));
        }
        // A blank frames string still runs one drain, so the result holds whatever the app sent
        // after connecting.
        return sent.toString();
    }

    static View ofType(View v, Class<?> type) {
        // Searches depth-first, takes the first match and ignores visibility; isInstance also
        // accepts subclasses.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = ofType(((ViewGroup) v).getChildAt(i), type);
                if (r != null) return r;
            }
        return null;
    }

    /** The phone's compositor part, which view.draw leaves out: a camera surface (a SurfaceView with a
     *  bitmap field) shows the last frame drawn on it. */
    static void frames(View v, boolean on) {
        if (v instanceof android.view.SurfaceView) {
            try {
                // getField finds only public fields, inherited ones included. A SurfaceView
                // without a public bitmap field throws and is skipped.
                Bitmap b = (Bitmap) v.getClass().getField("bitmap").get(v);
                // When on, the frame becomes the background that view.draw paints. When off, the
                // background is cleared, so png leaves no frame behind.
                v.setBackground(on && b != null ? new android.graphics.drawable.BitmapDrawable(v.getResources(), b) : null);
            } catch (ReflectiveOperationException e) {
                // not a camera surface
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frames(((ViewGroup) v).getChildAt(i), on);
    }

    /** Saves a PNG of every window, the topmost drawn last. */
    public void png(String path) throws Exception {
        View main = activity.getWindow().getDecorView();
        // The bitmap is sized from the activity's decor view, at least 1 by 1 so createBitmap
        // never gets a zero size before layout.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, main.getWidth()), Math.max(1, main.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (View root : windows()) {
            int[] at = new int[2];
            // Each window is drawn at its screen position, so a dialog lands where it is shown
            // over the activity.
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            frames(root, true);
            root.draw(canvas);
            frames(root, false);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so quality 100 is ignored. try-with-resources closes the file.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
