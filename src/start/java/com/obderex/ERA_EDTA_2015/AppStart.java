/*
 * A Robolectric test that drives the app's own start. start() polls in short ticks: it advances
 * the paused main looper, drains the services and activities the app has started, and ends once no
 * event has come and no thread has run app code for a quiet period, or fails after an overall
 * timeout. open() and runService() build the Robolectric controllers for each started component,
 * and show() and printTexts() report and draw screens. The uncaught exception, the service
 * controllers and the start id counter are fields shared by these steps, and the app's databases
 * are printed at the very end.
 */
package com.obderex.ERA_EDTA_2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start with Robolectric as the host: launches the launcher activity as a phone does on a first run, lets
 * the app do its own start, follows the activities and services that the app starts, and stops when a screen waits
 * for the user. Prints each screen's name and texts, draws it to target/screens/<Activity>.png. It never taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart
{
    /**
     * TICK_MS is both the step of the simulated main looper clock and the real sleep between
     * polls; QUIET_MS is the real time without events or busy threads after which the start counts
     * as done; TIMEOUT_MS caps the whole run.
     */
    private static final long TICK_MS = 50, QUIET_MS = 3000, TIMEOUT_MS = 180000;
    /**
     * Holds the first uncaught exception from any thread, since compareAndSet keeps only the
     * first; the loop rethrows it on the test thread so that a crash in a background thread fails
     * the test.
     */
    private final AtomicReference<Throwable> thrown = new AtomicReference<>();
    /**
     * Keyed by class name, so a service started again gets a further start command on the same
     * instance rather than a second create.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Raised before each start command, so the commands get the ids 1, 2, 3 and so on.
     */
    private int startId;

    @Test
    public void start() throws Throwable
    {
        // Installed before the launch so that any thread the app starts is covered from the
        // beginning.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.compareAndSet(null, e));
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new AssertionError("the manifest names no launcher activity");
        ActivityController<? extends Activity> screen = open(launch, null);
        long begun = System.currentTimeMillis(), lastEvent = begun;
        while (true)
        {
            // The main looper is paused under Robolectric, so delayed posts such as a splash delay
            // only come due as this call moves its clock forward; the real sleep further down
            // gives background threads time in step with it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
            if (thrown.get() != null) throw thrown.get();
            long now = System.currentTimeMillis();
            Intent next;
            // Services are handled before activities, and each handled start resets the quiet
            // clock and loops at once without sleeping, so a burst of starts is drained before the
            // next tick.
            if ((next = host.getNextStartedService()) != null) { runService(next); lastEvent = now; continue; }
            if ((next = host.getNextStartedActivity()) != null)
            {
                ActivityController<? extends Activity> opened = open(next, screen);
                // open() returns null for an intent that leaves the app, and the current screen is
                // kept in that case.
                if (opened != null) screen = opened;
                lastEvent = now;
                continue;
            }
            List<String> busy = busyThreads();
            // The quiet period only counts down while no thread runs app code; with nothing
            // started and nothing busy, the loop ends after a little over 3 s of real time, which
            // is about 60 idle ticks of 50 ms.
            if (!busy.isEmpty()) lastEvent = now;
            else if (now - lastEvent > QUIET_MS) break;
            if (now - begun > TIMEOUT_MS)
            {
                // The stuck screen is printed and drawn before failing, and the message names the
                // threads still inside app code.
                show(screen.get());
                throw new AssertionError("the app is still busy after " + TIMEOUT_MS / 1000 + " s: " + busy);
            }
            Thread.sleep(TICK_MS);
        }
        show(screen.get());
        // isFinishing tells a last screen that closed itself apart from one that stays open for
        // input.
        System.out.println("[start] " + screen.get().getClass().getSimpleName() + (screen.get().isFinishing() ? " has finished" : " waits for the user"));
        printDatabases(app);
    }

    /** Starts the activity an intent names, as the phone does: the screen it leaves is paused, then stopped. */
    private ActivityController<? extends Activity> open(Intent intent, ActivityController<? extends Activity> from)
            throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName c = intent.resolveActivity(app.getPackageManager());
        // An intent that resolves to no activity, or to an activity of another package, is only
        // logged; the caller then keeps its current screen.
        if (c == null || !c.getPackageName().equals(app.getPackageName()))
        {
            System.out.println("[start] leaves the app: " + intent);
            return null;
        }
        // The screen being left is drawn before it pauses, so every visited screen gets its
        // picture.
        if (from != null) { show(from.get()); from.pause(); }
        Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        // setup() takes the new activity through create, start, postCreate, resume and visible.
        ActivityController<? extends Activity> to = Robolectric.buildActivity(cls, intent).setup();
        // The old screen is stopped after the new one has resumed, as on a device, and destroyed
        // only if it called finish(); otherwise it stays as it is, since nothing here ever
        // navigates back.
        if (from != null) { from.stop(); if (from.get().isFinishing()) from.destroy(); }
        return to;
    }

    /** Runs a service that the app starts through the service controller: created once, then its start command. */
    private void runService(Intent intent) throws Exception
    {
        // An explicit intent carries its component; an implicit one is resolved through the
        // package manager.
        ComponentName c = intent.getComponent() != null ? intent.getComponent() : RuntimeEnvironment.getApplication()
                .getPackageManager().resolveService(intent, 0).serviceInfo.getComponentName();
        System.out.println("[start] service " + c.getClassName());
        // Only the first start of a class creates the service; each start, the first included,
        // then runs a start command with flags 0 and the next id.
        if (!services.containsKey(c.getClassName()))
            services.put(c.getClassName(), Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class)).create());
        services.get(c.getClassName()).withIntent(intent).startCommand(0, ++startId);
    }

    /** Prints the screen's name and the texts it shows (and those of a dialog over it), and writes its picture. */
    private static void show(Activity activity) throws Exception
    {
        String name = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        System.out.println("[start] screen " + name);
        printTexts(decor, "  ");
        // createBitmap rejects a width or height of 0, which a decor view that has not been laid
        // out reports, so each side is at least 1 pixel.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        decor.draw(canvas);
        // Only the latest dialog is considered, and only if it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            View window = dialog.getWindow().getDecorView();
            printTexts(window, "  dialog: ");
            // A translucent black scrim (alpha 0x99, about 60 %) dims the screen under the dialog.
            canvas.drawColor(0x99000000);
            // Centres the dialog: with the 360×640 dp xhdpi configuration the picture is 720×1280
            // px, so a 600×400 px dialog is drawn at offset (60, 440).
            canvas.translate((picture.getWidth() - window.getWidth()) / 2f, (picture.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory, and the file is named after the activity
        // class, so a later visit to the same screen overwrites its picture.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view, String prefix)
    {
        // isShown is false when this view or any of its ancestors is not visible, so a hidden
        // subtree is skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView)
        {
            TextView tv = (TextView) view;
            // An empty field falls back to its hint, so empty inputs print their placeholder; text
            // that is blank after trimming is not printed.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.toString().trim().length() > 0) System.out.println(prefix + text.toString().trim());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), prefix);
    }

    /** Threads other than the host's that run the app's own code now (the splash wait, the requests); the SDK's
     *  service threads run on while a screen waits. */
    private static List<String> busyThreads()
    {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
        {
            // The test thread is skipped because this class is itself in a com.obderex package and
            // would always match; each thread is listed once, at its topmost app frame.
            for (StackTraceElement f : e.getKey() == Thread.currentThread() ? new StackTraceElement[0] : e.getValue())
                if (f.getClassName().startsWith("com.obderex.")) { busy.add(e.getKey().getName() + " at " + f); break; }
        }
        return busy;
    }

    /** Prints each table of the app's databases with its number of rows. */
    private static void printDatabases(Application app)
    {
        for (String name : app.databaseList())
        {
            // databaseList also names SQLite's journal, WAL and shared-memory side files, which
            // are not databases to open.
            if (name.endsWith("-journal") || name.endsWith("-wal") || name.endsWith("-shm")) continue;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            StringBuilder line = new StringBuilder("[start] database " + name + ":");
            // Every table in sqlite_master is counted, including SQLite's and Android's own
            // bookkeeping tables, giving a line such as "database x.db: a=1 b=12".
            try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null))
            {
                while (tables.moveToNext())
                    line.append(' ').append(tables.getString(0)).append('=').append(DatabaseUtils.queryNumEntries(db, tables.getString(0)));
            }
            db.close();
            System.out.println(line);
        }
    }
}
