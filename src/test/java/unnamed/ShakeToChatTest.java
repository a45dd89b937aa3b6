package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.activities.ShakeToChatActivity;
import com.branovan.android.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * Shake to chat: a tap on the globe, or a shake on arrival, starts the search; with nobody else
 * shaking it ends with the no-match text, and with another user shaking at the same time both are
 * matched; coming back to the screen once the match's profile has opened does not open it again.
 * The spinning globe keeps its map scaled to cover it and centred while it turns.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeToChatTest extends ServerReplacementBase {

    /** No anonymous chat window, as by default (a test may open one). */
    @After
    public void anonymousWindowOff() {
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("anonymous_seconds", "0"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aShakeWithNobodyElseShakingEndsWithNoMatch() throws Exception {
        Accounts.register(server, "ann@example.com", "Ann");
        MainScreensTestSupport.logIn("ann@example.com");
        final Activity screen = Robolectric.buildActivity(ShakeToChatActivity.class).setup().get();

        screen.findViewById(R.id.shakeToChatEarth).performClick();
        assertEquals(screen.getString(R.string.shake_to_chat_searching), text(screen, R.id.shakeToChatTitleText));

        final String sorry = screen.getString(R.string.sorry_frown);
        MainScreensTestSupport.waitFor("the no-match text", () -> sorry.equals(text(screen, R.id.shakeToChatTitleText)));
    }

    /**
     * Opens the shake screen for the signed-in user, who shakes the phone on arrival and waits on
     * the server, while the other user shakes meanwhile and is paired with him.
     */
    private static ActivityController<ShakeToChatActivity> shakeAlongWith(String[] other, long me) throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<ShakeToChatActivity> shaking = Robolectric.buildActivity(ShakeToChatActivity.class).setup();

        // a jolt of about 3 g, as the user shakes the phone on arrival
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 0f, 0f}).build());
        String othersMatch = null;
        for (int i = 0; i < 50 && (othersMatch == null || othersMatch.contains("<status>3<")); i++) {
            Thread.sleep(100);
            othersMatch = Accounts.soap(server, other[0], "GCShakeToChat", "latitude", "40.1", "longitude", "-75.2");
        }
        assertTrue(othersMatch, othersMatch.contains("<status>1</status><userId>" + me + "</userId>"));
        return shaking;
    }

    @Test
    public void twoUsersShakingAtOnceAreMatched() throws Exception {
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        long cid = Long.parseLong(Accounts.register(server, "cid@example.com", "Cid")[1]);
        MainScreensTestSupport.logIn("cid@example.com");
        final Activity screen = shakeAlongWith(bob, cid).get();

        final String connected = screen.getString(R.string.connected);
        MainScreensTestSupport.waitFor("the match", () -> connected.equals(text(screen, R.id.shakeToChatTitleText)));
    }

    @Test
    public void comingBackToTheShakeScreenAfterTheMatchOpensDoesNotOpenItAgain() throws Exception {
        String[] dan = Accounts.register(server, "dan@example.com", "Dan");
        long eve = Long.parseLong(Accounts.register(server, "eve@example.com", "Eve")[1]);
        MainScreensTestSupport.logIn("eve@example.com");
        // the server's config as the app merges it: a match stays anonymous for a minute
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("anonymous_seconds", "60"));
        ActivityController<ShakeToChatActivity> shaking = shakeAlongWith(dan, eve);
        final ShadowActivity screen = shadowOf(shaking.get());
        final long danId = Long.parseLong(dan[1]);
        MainScreensTestSupport.waitFor("Dan's profile", () -> {
            Intent next = screen.getNextStartedActivity();
            return next != null && next.getLongExtra("userID", 0) == danId;
        });

        // Eve presses back on Dan's profile and is on the shake screen again.
        shaking.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(screen.getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSpinningGlobeKeepsItsMapScaledAndCentredWhileItTurns() throws Exception {
        Accounts.register(server, "fay@example.com", "Fay");
        MainScreensTestSupport.logIn("fay@example.com");
        Activity screen = Robolectric.buildActivity(ShakeToChatActivity.class).setup().get();
        ImageView earth = (ImageView) screen.findViewById(R.id.shakeToChatEarth);
        int[] bands = new int[10 * 30]; // a 10x30 map: red, green and blue bands, top to bottom
        Arrays.fill(bands, 0, 100, Color.RED);
        Arrays.fill(bands, 100, 200, Color.GREEN);
        Arrays.fill(bands, 200, 300, Color.BLUE);
        ((ScrollingCircleDrawable) earth.getDrawable()).setBitmap(Bitmap.createBitmap(bands, 10, 30, Bitmap.Config.ARGB_8888));

        // two frames of the globe turning at the screen's speed; the second rebuilds the scrolled matrix
        Bitmap shown = Bitmap.createBitmap(earth.getWidth(), earth.getHeight(), Bitmap.Config.ARGB_8888);
        earth.draw(new Canvas(shown));
        earth.draw(new Canvas(shown));
        for (int y = earth.getHeight() / 4; y < earth.getHeight() * 3 / 4; y++) {
            assertEquals("row " + y, Integer.toHexString(Color.GREEN), Integer.toHexString(shown.getPixel(earth.getWidth() / 2, y)));
        }
    }
}
