package com.branovan.android;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout a-m inflates with the app theme, once all the view classes it names (its own and
 * those of the layouts it includes) are in the build; the others are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsAtoMInflateTest {

    private static final Pattern VIEW_CLASS = Pattern.compile("<([a-z]\\w*(?:\\.\\w+)+)[\\s/>]");
    private static final Pattern INCLUDE = Pattern.compile("layout=\"@layout/(\\w+)\"");

    @Test
    public void everyLayoutWithItsClassesInTheBuildInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        List<String> failed = new ArrayList<>();
        List<String> waiting = new ArrayList<>();
        int inflated = 0;
        // R.layout also holds the support libraries' layouts, so the app's own files are listed.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.length() - ".xml".length());
            if (name.charAt(0) > 'm') continue;
            String missing = missingClass(name);
            if (missing != null) {
                waiting.add(name + " (" + missing + ")");
                continue;
            }
            try {
                LayoutInflater.from(context).inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
                inflated++;
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        System.out.println("layouts a-m waiting for classes: " + waiting);
        assertTrue("layouts that do not inflate: " + failed, failed.isEmpty());
        assertTrue(inflated > 0);
    }

    /** The first view class the layout or an included layout names that is not in the build. */
    private static String missingClass(String layout) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/layout", layout + ".xml")), "UTF-8");
        Matcher views = VIEW_CLASS.matcher(xml);
        while (views.find()) {
            try {
                Class.forName(views.group(1));
            } catch (ClassNotFoundException e) {
                return views.group(1);
            }
        }
        Matcher includes = INCLUDE.matcher(xml);
        while (includes.find()) {
            String missing = missingClass(includes.group(1));
            if (missing != null) return missing;
        }
        return null;
    }
}
