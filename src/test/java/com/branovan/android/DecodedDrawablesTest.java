/*
 * Decodes every drawable whose whole name matches DECODED through BitmapFactory under native
 * graphics and asserts that each one yields a Bitmap. When the name ends in bg or tn plus a
 * number, it also asserts that the width equals that number. It counts the drawables it checks and
 * requires more than sixty, so an emptied or renamed set cannot pass with nothing checked.
 */
package com.branovan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The drawables the code decodes into Bitmaps (default pictures per size, passport tickets, count
 * bubbles, smileys, the shake map) are real bitmaps, as wide as the size in their name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecodedDrawablesTest {

    private static final Pattern DECODED =
            Pattern.compile("default_.*|passport_ticket_masked_.*|new_info_red_bubble_.*|smile_.*|shake_map");
    /**
     * Anchored at the end, so for a name like smile_tn48 the group is 48, the expected width in
     * pixels. Names without such a suffix are still decoded but not measured.
     */
    private static final Pattern SIZE = Pattern.compile("_(?:bg|tn)(\\d+)$");

    @Test
    public void everyDecodedDrawableIsABitmapOfItsNamedSize() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Field f : R.drawable.class.getFields()) {
            if (!DECODED.matcher(f.getName()).matches()) continue;
            // getInt(null) reads the static resource id. decodeResource gives null when the
            // resource cannot be decoded as a bitmap, and the next assert reports that by the
            // field's name.
            Bitmap bitmap = BitmapFactory.decodeResource(res, f.getInt(null));
            assertNotNull(f.getName(), bitmap);
            Matcher size = SIZE.matcher(f.getName());
            if (size.find()) assertEquals(f.getName(), Integer.parseInt(size.group(1)), bitmap.getWidth());
            checked++;
        }
        assertTrue(checked > 60);
    }
}
