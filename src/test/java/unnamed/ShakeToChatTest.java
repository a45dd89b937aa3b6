package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.belranix.android.activities.ShakeToChatActivity;
import com.branovan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Shake to chat: a tap on the globe, or a shake on arrival, starts the search; with nobody else
 * shaking it ends with the no-match text, and with another user shaking at the same time both are
 * matched.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeToChatTest extends ServerReplacementBase {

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

    @Test
    public void twoUsersShakingAtOnceAreMatched() throws Exception {
        String[] bob = Accounts.register(server, "bob@example.com", "Bob");
        long cid = Long.parseLong(Accounts.register(server, "cid@example.com", "Cid")[1]);
        MainScreensTestSupport.logIn("cid@example.com");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        final Activity screen = Robolectric.buildActivity(ShakeToChatActivity.class).setup().get();

        // a jolt of about 3 g, as Cid shakes the phone on arrival
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 0f, 0f}).build());
        // Cid waits on the server; Bob shakes meanwhile and is paired with him.
        String bobsMatch = null;
        for (int i = 0; i < 50 && (bobsMatch == null || bobsMatch.contains("<status>3<")); i++) {
            Thread.sleep(100);
            bobsMatch = Accounts.soap(server, bob[0], "GCShakeToChat", "latitude", "40.1", "longitude", "-75.2");
        }
        assertTrue(bobsMatch, bobsMatch.contains("<status>1</status><userId>" + cid + "</userId>"));
        final String connected = screen.getString(R.string.connected);
        MainScreensTestSupport.waitFor("the match", () -> connected.equals(text(screen, R.id.shakeToChatTitleText)));
    }
}
