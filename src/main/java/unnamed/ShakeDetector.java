/*
 * Detects shakes from the device's default accelerometer and reports to a single ShakeListener a
 * running count of shakes that follow each other within 500 ms. startListening resets the count
 * and registers at UI rate, and stopListening unregisters. Each of these does nothing if already
 * in that state, and startListening also does nothing when the device has no accelerometer.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector
        implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * While no listener is set, sensor events arrive but are ignored.
     */
    private ShakeListener listener;
    private boolean listening = false;
    private int shakeCount;
    private long lastShakeTime;
    private boolean wasShaking;


    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when there is no such sensor; startListening checks for
        // this.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float gravity = SensorManager.GRAVITY_EARTH;
        float G_FORCE = 2.2f;
        // Dividing by standard gravity expresses the readings in g, so a device at rest measures
        // about 1 and the 2.2 threshold needs more than twice gravity.
        x /= gravity;
        y /= gravity;
        z /= gravity;

        // acceleration in units of g
        float accE = (float) Math.sqrt(x * x + y * y + z * z);
        boolean isShaking = accE > G_FORCE;
        // Only the rising edge counts: a shake that stays above the threshold for several samples
        // is reported once, because wasShaking stays true until a sample drops below it.
        if (isShaking && !wasShaking) {
            long now = System.currentTimeMillis();
            // shakes more than 500 ms apart start a new count
            if (lastShakeTime + 500L < now) {
                shakeCount = 0;
            }
            lastShakeTime = now;
            // Gaps are measured from the previous shake, not the first one: shakes at 0, 300 and
            // 700 ms report 1, 2 and 3, and one at 1300 ms starts again at 1.
            shakeCount++;
            listener.onShake(shakeCount);
        }
        wasShaking = isShaking;
    }

    public void startListening() {
        if (listening || accelerometer == null) {
            return;
        }
        // Resetting wasShaking stops a state left over from a previous session from hiding the
        // first shake.
        shakeCount = 0;
        wasShaking = false;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        listening = true;
    }

    public void stopListening() {
        if (!listening) {
            return;
        }
        // unregisterListener(this) removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
        listening = false;
    }

    public interface ShakeListener {
        public void onShake(int count);
    }
}
