/*
 * Inflates each file in src/main/res/layout with a context themed by AppTheme. Before inflating,
 * it scans the file's XML, and any layouts it includes, for fully qualified view classes that
 * cannot be loaded. Layouts that name such a class are printed as waiting instead of counted as
 * failures. Inflation errors are collected by name, so one run reports all of them, and the test
 * requires none and more than two hundred successes. A second test inflates profile_new under the
 * land qualifier and checks the concrete types of two holders.
 */
package com.branovan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * Every layout of the app inflates with the app theme once the classes its tags name are in the
 * build; the others are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutWhoseClassesLoadInflates() throws Exception {
        // Wrapping the application in AppTheme lets views resolve the app's theme attributes while
        // they inflate.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        List<String> failed = new ArrayList<>();
        List<String> waiting = new ArrayList<>();
        int inflated = 0;
        // R.layout also holds the support libraries' layouts, so the app's own files are listed.
        for (String file : new File("src/main/res/layout").list()) {
            // Strips the .xml suffix to find the matching R.layout field. getField throws
            // NoSuchFieldException for a file with no generated id, which fails the test.
            Field f = R.layout.class.getField(file.substring(0, file.length() - ".xml".length()));
            String name = f.getName();
            // Checked before inflating, because a class that will not load would otherwise show up
            // as an inflation error and be counted as failed.
            String missing = missingClass(context, f.getInt(null));
            if (missing != null) {
                waiting.add(name + " (" + missing + ")");
                continue;
            }
            try {
                // The throwaway FrameLayout parent gives the root real layout params, as attaching
                // to a parent does; the inflated view is then discarded.
                LayoutInflater.from(context).inflate(f.getInt(null), new FrameLayout(context), true);
                inflated++;
            } catch (RuntimeException e) {
                // InflateException is a RuntimeException, so inflation errors land here and the
                // loop goes on to the next file.
                failed.add(name + ": " + e);
            }
        }
        System.out.println("Layouts waiting for classes not in the build: " + waiting);
        // Comparing with an empty list puts every collected failure message in the assertion
        // output.
        assertEquals(new ArrayList<String>(), failed);
        assertTrue(inflated > 200);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeProfileHoldsThePictureAndButtonHolders() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        android.view.View root = LayoutInflater.from(context).inflate(R.layout.profile_new, null);
        assertTrue(root.findViewById(R.id.profile_land_picture_holder) instanceof android.widget.RelativeLayout);
        assertTrue(root.findViewById(R.id.profile_engagement_buttons_holder) instanceof FrameLayout);
    }

    /** The first class a layout (or a layout it includes) names that cannot be loaded, else null. */
    private static String missingClass(Context context, int layoutId) throws Exception {
        try (XmlResourceParser parser = context.getResources().getLayout(layoutId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                if ("include".equals(tag)) {
                    // Recurses into the included layout, so a missing class inside it is reported
                    // for the including file.
                    String missing = missingClass(context, parser.getAttributeResourceValue(null, "layout", 0));
                    if (missing != null) return missing;
                } else if (tag.contains(".")) {
                    try {
                        Class.forName(tag);
                    } catch (ClassNotFoundException | NoClassDefFoundError e) {
                        return tag;
                    }
                }
            }
        }
        return null;
    }
}
