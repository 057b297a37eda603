/*
 * Runs the app by hand on Robolectric, with a list of activity controllers standing in for the
 * system's task stack. push starts an activity and pauses and stops the old top. system() drains
 * the activities and services the app asked for and removes finished activities. settle() advances
 * the main looper until the text form of the screen stops changing. screen() turns the top
 * activity plus any showing dialog into an indented view tree, and tap() parses one tap and acts
 * on the topmost window. The server is stopped in finally, so it ends even if a tap throws.
 */
package com.garrora.daily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.garrora.daily.apiserver.ApiServer;
import com.garrora.daily.main.activity.CdnHosts;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (not a test; surefire skips the name): starts the API server from stubs/, launches
 * the launcher activity, lets the app's clock run and prints each screen that shows (activity or
 * dialog, visible views with id names and texts). -Dtaps="id,id[row],id=text,back" are applied in
 * order, each followed by the screen it leads to. The last screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last element is the top. Every controller here has been set up and not yet removed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Start ids handed to startCommand, incremented per service start so the starts get 1, 2, 3
     * and so on.
     */
    private int serviceStarts = 0;
    /**
     * Text of the last printed screen. The mid-loop print in settle skips a screen equal to it.
     */
    private String lastPrinted = "";

    @Test
    public void start() throws Exception {
        ApiServer server = startServer();
        // Called before the launch, so whatever it sets up is in place when the first activity
        // starts.
        CdnHosts.install(server.port());
        // a person's finger: touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            push(launch);
            settle();
            String taps = System.getProperty("taps", "").trim();
            // An empty property gives no taps. Splitting on commas means typed text cannot contain
            // a comma.
            for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
                tap = tap.trim();
                if (tap.isEmpty()) continue;
                // Stops early if the app closed before all taps ran.
                if (stack.isEmpty()) break;
                System.out.println("\n>> tap " + tap);
                tap(tap);
                settle();
            }
            screenshot();
        } finally {
            server.stop();
        }
    }

    /** The api_base_url port, or a free port written into SPUtil's main_url when that one is taken. */
    private ApiServer startServer() throws Exception {
        // The port comes from the api_base_url string resource. If starting there throws, port 0
        // lets the server pick a free one.
        Uri base = Uri.parse(app.getString(R.string.api_base_url));
        try {
            return ApiServer.start(base.getPort());
        } catch (Exception e) {
            ApiServer server = ApiServer.start(0);
            String url = "http://localhost:" + server.port() + "/";
            // commit() writes synchronously, so the URL is stored before the launched app reads
            // it.
            app.getSharedPreferences("daily_sp", Context.MODE_PRIVATE).edit().putString("main_url", url).commit();
            System.out.println("== port " + base.getPort() + " is taken: API server on " + url);
            return server;
        }
    }

    // ---- the activity stack and started services, as the system would run them ----

    private Activity top() {
        // Null once the stack is empty.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent) throws ClassNotFoundException {
        // The intent must name a component. system() prints and skips intents without one, so this
        // line never sees them.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The order follows a real start: the old top is paused, setup() takes the new one through
        // to resumed, and then the old top is stopped.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
        stack.add(c);
    }

    /** Starts what was started, ends what finished; true if anything changed. */
    @SuppressWarnings("unchecked")
    private boolean system() throws Exception {
        boolean changed = false;
        Intent next;
        // Drains every activity the app started since the last call, in order, so each one lands
        // on the stack.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component leave the app, so they are only printed.
            if (next.getComponent() == null) {
                System.out.println("== (outside the app) " + next);
                continue;
            }
            push(next);
            changed = true;
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            // Each started service gets a fresh instance: create, then startCommand with flags 0
            // and the next start id. The instance is not kept.
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            Robolectric.buildService(cls, next).create().startCommand(0, ++serviceStarts);
            changed = true;
        }
        // Walks from the top down, so remove(i) does not shift entries that are still to be
        // checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                // Already destroyed controllers are simply dropped. A finishing one is destroyed
                // first, and paused and stopped only if it was on top, since push already stopped
                // the lower ones.
                if (!c.get().isDestroyed()) {
                    if (wasTop) c.pause().stop();
                    c.destroy();
                }
                stack.remove(i);
                // The new top comes back through restart and resume, as when returning to it.
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Runs the app's clock in 100 ms steps (and real time for the network) until the screen has stayed
     * the same for 2 s with no timer due soon, printing each screen once it has settled.
     */
    private void settle() throws Exception {
        Looper main = Looper.getMainLooper();
        String last = null;
        int same = 0;
        boolean printed = false;
        // At most 600 steps, which is 60 s of app clock.
        for (int step = 0; step < 600; step++) {
            // Runs every main-looper task that falls due within the next 100 ms of app time.
            shadowOf(main).idleFor(Duration.ofMillis(100));
            // The real-time pause lets other threads, such as requests to the server, finish and
            // post their results.
            Thread.sleep(25);
            // A started or finished activity or service restarts the stability count.
            if (system()) same = 0;
            if (stack.isEmpty()) {
                System.out.println("\n== the app has closed");
                return;
            }
            String now = screen();
            if (now.equals(last)) same++; else { same = 0; last = now; }
            // After 15 equal steps (1.5 s) the screen is printed, unless it matches the one
            // printed last.
            if (same == 15 && !now.equals(lastPrinted)) {
                System.out.println();
                System.out.print(now);
                lastPrinted = now;
                printed = true;
            }
            // From 2 s of stability, the loop stops when nothing is scheduled or the next task is
            // more than 5 s away. A 3 s timer, for example, keeps it running until that timer
            // fires.
            if (same >= 20) {
                Duration next = shadowOf(main).getNextScheduledTaskTime();
                long due = next.toMillis() - SystemClock.uptimeMillis();
                if (next.isZero() || due > 5000) break;
            }
        }
        // printed stays false when the screen never held for 15 steps or matched the previous
        // print. In both cases the last screen seen is printed.
        if (!printed) {
            System.out.println();
            System.out.print(last);
            lastPrinted = last;
        }
        // Only the latest toast is reported. Resetting keeps it from being reported again after
        // the next tap.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("== toast: " + toast);
            ShadowToast.reset();
        }
    }

    // ---- what is on screen ----

    private Dialog dialog() {
        // Searched from the newest back, with isShowing deciding which dialog counts as on screen.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private View topWindow() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private String screen() {
        Activity a = top();
        StringBuilder sb = new StringBuilder("== " + a.getClass().getName() + "\n");
        // A window that was never laid out gets a layout pass first, so sizes are current before
        // dumping.
        layout(a.getWindow().getDecorView());
        // Dumping starts at the content view, so the window's decor views are left out.
        dump(a.findViewById(android.R.id.content), "  ", sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("== dialog ").append(d.getClass().getName()).append('\n');
            layout(d.getWindow().getDecorView());
            dump(d.findViewById(android.R.id.content), "  ", sb);
        }
        return sb.toString();
    }

    private static void layout(View root) {
        // Runs only for zero-width windows: exactly 480 wide and at most 800 high, matching the
        // w480dp-h800dp-mdpi qualifiers at 1 px per dp.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
    }

    private static String name(View v) {
        try {
            // Ids outside the app's resources throw, so the raw id is shown in hex instead.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        // Views that are not visible are skipped together with their whole subtree.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) sb.append(" #").append(name(v));
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // Disabled views are marked.
        if (!v.isEnabled()) sb.append(" (selected/disabled)");
        if (v instanceof AdapterView) {
            // For a ListView with headers or footers, this count includes them.
            sb.append(" rows=").append(((AdapterView<?>) v).getCount());
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }

    // ---- a person's input ----

    private void tap(String tap) {
        // back goes to the showing dialog if there is one, otherwise to the top activity.
        if (tap.equals("back")) {
            Dialog d = dialog();
            if (d != null) d.onBackPressed(); else top().onBackPressed();
            return;
        }
        // For example, "list[2]" gives id list and row 2, and "name=hi" gives id name and text hi.
        // A tap starting with '=' or '[' keeps the whole string as the id.
        String id = tap, text = null;
        int row = -1;
        int eq = tap.indexOf('=');
        if (eq > 0) { id = tap.substring(0, eq); text = tap.substring(eq + 1); }
        int br = id.indexOf('[');
        if (br > 0 && id.endsWith("]")) {
            row = Integer.parseInt(id.substring(br + 1, id.length() - 1));
            id = id.substring(0, br);
        }
        // getIdentifier returns 0 for an unknown name, which is reported as no view.
        int resId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        View v = resId == 0 ? null : find(topWindow(), resId);
        if (v == null) {
            System.out.println("== no view #" + id + " on screen");
            return;
        }
        // Text is set directly on the field, without key events.
        if (text != null) {
            ((EditText) v).setText(text);
        } else if (row >= 0 && v instanceof ListView) {
            ListView lv = (ListView) v;
            // Rows count from the first data row, so headers are added. Row 0 of an XListView,
            // with its own header, is position 1.
            int pos = row + lv.getHeaderViewsCount();
            if (pos >= lv.getCount()) {
                System.out.println("== #" + id + " has no row " + row);
                return;
            }
            int first = lv.getFirstVisiblePosition();
            // The row's view is passed only if it is on screen; otherwise null is passed.
            View child = pos >= first && pos - first < lv.getChildCount() ? lv.getChildAt(pos - first) : null;
            lv.performItemClick(child, pos, lv.getItemIdAtPosition(pos));
        } else {
            // the touch goes to the view that takes clicks: this one or the nearest parent that does
            View target = v;
            // The climb stops below an AdapterView, so a tap inside a row does not become a click
            // on the list itself.
            while (!target.hasOnClickListeners() && target.getParent() instanceof View
                    && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            (target.hasOnClickListeners() ? target : v).performClick();
        }
    }

    /** The shown view with this id, else any view with it (e.g. a row under the list). */
    private static View find(View root, int id) {
        View shown = findShown(root, id);
        return shown != null ? shown : root.findViewById(id);
    }

    private static View findShown(View v, int id) {
        // Hidden subtrees are skipped, so a visible view wins over a hidden one with the same id.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findShown(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void screenshot() throws Exception {
        // Nothing is drawn once the app has closed.
        if (stack.isEmpty()) return;
        View root = topWindow();
        layout(root);
        // Clamped to 1 because createBitmap throws for zero sizes.
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Dialog d = dialog();
        Canvas canvas = new Canvas(bmp);
        // With a dialog showing, the bitmap is replaced by one the size of the activity window. It
        // is dimmed with 0x66 black, and the dialog is drawn centred on top.
        if (d != null) {
            // the dialog over its activity
            View under = top().getWindow().getDecorView();
            layout(under);
            bmp = Bitmap.createBitmap(Math.max(1, under.getWidth()), Math.max(1, under.getHeight()), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bmp);
            under.draw(canvas);
            canvas.drawARGB(0x66, 0, 0, 0);
            // For example, a 480×800 window under a 400×300 dialog gives an offset of (40, 250).
            canvas.translate((bmp.getWidth() - w) / 2f, (bmp.getHeight() - h) / 2f);
        }
        root.draw(canvas);
        File png = new File("target/screen.png");
        // Creates target/ if it does not exist, so the stream can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("\n== screenshot: " + png.getAbsolutePath());
    }
}
