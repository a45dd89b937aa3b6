/*
 * Checks the manifest against the build under Robolectric. The first test walks target/classes and
 * turns each top-level class file in the app's packages into a class name. It keeps the public,
 * non-abstract Activity and Service subclasses and fails, listing them, for any the package
 * manager does not report and NOT_DECLARED does not exempt. The second test sends broadcast and
 * service intents restricted to the app's package and asserts that each resolves to the named
 * component.
 */
package com.branovan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManifestTest {

    /** The activity bases, and second copies kept out of the program (their main twins are declared). */
    private static final Set<String> NOT_DECLARED = new HashSet<>(java.util.Arrays.asList(
            "unnamed.GenericActivity", "unnamed.BaseActivity", "unnamed.FeatureActivity",
            "unnamed.BrowserActivity", "unnamed.TravelErrorActivity",
            "com.belranix.android.activities.Profile",
            "com.belranix.android.activities.swipepagers.InterestedPager",
            "com.belranix.android.activities.ChatRequestsQueue",
            "com.belranix.android.services.ChatNotificationsService"));

    @Test
    public void everyScreenAndServiceInTheBuildIsDeclared() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Without GET_ACTIVITIES and GET_SERVICES the activities and services arrays are left
        // null, and the streams below would throw.
        PackageInfo info = pm.getPackageInfo("com.branovan.android",
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        Set<String> declared = new HashSet<>();
        Stream.of(info.activities).forEach(a -> declared.add(a.name));
        Stream.of(info.services).forEach(s -> declared.add(s.name));
        File classes = new File("target/classes");
        List<String> missing;
        // Files.walk holds directory handles open while it streams, so it is closed by
        // try-with-resources.
        try (Stream<java.nio.file.Path> files = Files.walk(classes.toPath())) {
            // Paths become relative to target/classes, so a/b/Foo.class turns into a.b.Foo after
            // the suffix is cut and the slashes are swapped. Names containing $ are nested or
            // anonymous classes and are skipped.
            missing = files.map(p -> classes.toPath().relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && !n.contains("$")
                            && (n.startsWith("com/belranix") || n.startsWith("com/branovan") || n.startsWith("unnamed")))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.'))
                    .filter(n -> isComponent(n) && !declared.contains(n) && !NOT_DECLARED.contains(n))
                    .collect(Collectors.toList());
        }
        // Comparing strings makes the failure message show the whole list of undeclared
        // components.
        assertEquals("components in the build but not in the manifest", "[]", missing.toString());
    }

    @Test
    public void systemBroadcastsReachTheirReceivers() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertReceiver(pm, new Intent(Intent.ACTION_BOOT_COMPLETED),
                "com.belranix.android.receivers.BootCompleteReceiver");
        // The package: URI is the data this broadcast carries, so a receiver whose filter requires
        // the package scheme can match it.
        assertReceiver(pm, new Intent(Intent.ACTION_PACKAGE_REPLACED, android.net.Uri.parse("package:com.branovan.android")),
                "com.belranix.android.receivers.AppUpdateReceiver");
        assertReceiver(pm, new Intent("com.android.vending.INSTALL_REFERRER"),
                "com.belranix.android.utils.InstallReferrerReceiver");
        assertReceiver(pm, new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.branovan.android"),
                "com.google.android.c2dm.C2DMBroadcastReceiver");
        // resolveService gives null when no service in the package declares a filter for this
        // action.
        ResolveInfo alarm = pm.resolveService(new Intent("com.belranix.android.CHAT_ALARM")
                .setPackage("com.branovan.android"), 0);
        assertNotNull("the chat alarm reaches its service", alarm);
        assertEquals("com.belranix.android.services.BackgroundChatService", alarm.serviceInfo.name);
    }

    private static void assertReceiver(PackageManager pm, Intent intent, String receiver) {
        // setPackage restricts the query to this app, so a matching receiver in another package
        // cannot satisfy the check.
        List<ResolveInfo> found = pm.queryBroadcastReceivers(intent.setPackage("com.branovan.android"), 0);
        assertTrue(intent.getAction() + " reaches " + receiver,
                found.stream().anyMatch(r -> r.activityInfo.name.equals(receiver)));
    }

    private static boolean isComponent(String name) {
        try {
            // Passing false loads the class without running its static initializers, so the class
            // is judged by its type alone.
            Class<?> c = Class.forName(name, false, ManifestTest.class.getClassLoader());
            return !Modifier.isAbstract(c.getModifiers()) && Modifier.isPublic(c.getModifiers())
                    && (Activity.class.isAssignableFrom(c) || Service.class.isAssignableFrom(c));
        } catch (Throwable e) {
            return false;
        }
    }
}
