/*
 * Runs the app's start-up path as a single Robolectric test. Before it runs, the class setup reads
 * the manifest text and fails with a plain message if the application or first activity class is
 * absent. It then starts the server replacement, which the after-class hook stops. The test builds
 * the launcher from the package manager's launch intent and shows it. It then follows activity
 * starts for up to eight hops, waiting up to about thirty seconds for each.
 */
package com.branovan.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import server.ServerReplacement;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part. Starts the server replacement (which points the app's server
 * setting at it), launches the manifest's launcher activity through the manifest's Application under
 * Robolectric, and follows each activity the app starts, printing its view tree and saving a
 * screenshot under target/screenshots. Not a *Test class, so plain test runs leave it out; the
 * README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Says plainly which of the manifest's start classes the build does not hold yet. */
    @BeforeClass
    public static void startClassesAreInTheBuild() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // Requires whitespace after the tag name, so activity-alias is not matched. The first
        // match is reported as the application and the second as the launcher, which relies on
        // their order in the manifest text.
        Matcher names = Pattern.compile("<(application|activity)\\s[^>]*?android:name=\"([^\"]+)\"").matcher(manifest);
        // found < 2 is tested before find(), so at most two names are read; a manifest with fewer
        // matches is checked as far as it goes.
        for (int found = 0; found < 2 && names.find(); found++) {
            try {
                Class.forName(names.group(2));
            } catch (ClassNotFoundException e) {
                throw new AssertionError("the " + (found == 0 ? "application " : "launcher ") + names.group(2)
                        + " is not in the build yet");
            }
        }
        // Started only after both checks pass, so a failed check leaves server null, which
        // stopServer allows for.
        server = ServerReplacement.start();
        System.out.println("server replacement: " + server.baseUrl());
    }

    private static ServerReplacement server;

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        // The launch intent is also handed to buildActivity below, so the activity receives it as
        // its starting intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) throw new AssertionError("no launcher activity in the manifest");
        ComponentName component = launch.getComponent();
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the launcher " + component.getClassName() + " is not in the build yet");
        }
        System.out.println("launcher activity: " + activityClass.getName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the decor view is attached and laid out before show draws it.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        show(activity);
        // At most eight activities after the launcher are followed, so a screen that keeps
        // starting others cannot loop forever.
        for (int hop = 0; hop < 8; hop++) {
            Intent next = nextStartedActivity(activity);
            if (next == null) {
                System.out.println("no further activity started by " + activity.getClass().getName());
                return;
            }
            // nextStartedActivity only returns intents that carry a component, so getComponent is
            // not null here.
            String name = next.getComponent().getClassName();
            System.out.println("started: " + name);
            try {
                activityClass = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(name + " is not in the build yet");
            }
            activity = Robolectric.buildActivity(activityClass, next).setup().get();
            show(activity);
        }
    }

    /** Lets the app's background work and main-thread messages run until it starts an activity (30 s at most). */
    private static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        // 300 rounds of idling the main looper with a 100 ms sleep bound the wait to about 30
        // seconds. Sleeping on the test thread gives background threads and the server replacement
        // time to answer.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // Starts made through the application context are recorded on the application's
            // shadow, not the activity's, so both are polled.
            if (next == null) next = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            // Intents without a component are passed over, and polling goes on.
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("activity: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");
        // The bitmap takes the decor view's laid-out size; native graphics mode lets draw()
        // produce real pixels in it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by simple class name, so a second visit to the same activity overwrites its
        // screenshot.
        File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void dump(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that have no resource entry, such as ids
                // assigned at runtime; the hex value is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #0x").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
