package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * This object subscribes to the accelerometer of a device.
 */
public class RotationSensor implements SensorEventListener {
    /** Implement this interface to get notified of orientations changes. */
    public interface OrientationListener {
        /**
         * Callback for when the orientation changes.
         * 
         * @param rotationDegrees The rotation as a quarter-turn index (0 to 3).
         */
        public void onOrientationChanged(int rotationDegrees);
    }

    /**
     * Stays -1 until the first reading with enough tilt. Until then no callback fires.
     */
    private int lastRotation = -1;
    /**
     * Starts at 0, so an upright first reading fires no callback. Only a change away from 0 does.
     */
    private int lastDirection;
    private OrientationListener listener;
    private final SensorManager sm;
    private final Sensor rotationSensor;

    public RotationSensor(Context c, OrientationListener listener) {
        this.listener = listener;
        sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    // Subscribe to sensor
    public void startListening() {
        sm.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    // Unsubscribe from sensor
    public void stopListening() {
        sm.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;

        int rotation = lastRotation;
        float x = -values[0];
        float y = -values[1];
        float z = -values[2];

        // The angle is computed only when x² + y² is at least z²/4, which means tilted roughly
        // 26.6° or more from flat. Example: z = 9.8 needs a horizontal magnitude of 4.9. Flatter
        // readings keep the previous rotation.
        if ((x * x + y * y) * 4 >= z * z) {
            float OneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-y, x) * OneEightyOverPi;
            // Example: held upright, the raw y is about +9.8, so y = -9.8. atan2(9.8, 0) is 90°,
            // which gives a rotation of 0.
            rotation = 90 - Math.round(angle);

            // normalize to 0 - 359 range
            while (rotation >= 360) {
                rotation -= 360;
            }
            while (rotation < 0) {
                rotation += 360;
            }
        }

        // Quarters of 90° each, centred on 0, 90, 180 and 270. Example: 300 maps to 3 and 330 maps
        // to 0.
        int rotationDegrees = -1;
        if (rotation == -1) {
            rotationDegrees = -1;
        } else if ((rotation <= 45) || (rotation > 315)) {
            rotationDegrees = 0;
        } else if (rotation > 45 && rotation <= 135) {
            rotationDegrees = 1;
        } else if (rotation > 135 && rotation <= 225) {
            rotationDegrees = 2;
        } else if (rotation > 225 && rotation <= 315) {
            rotationDegrees = 3;
        }

        // This lets us know if the orientation has changed at all.
        if (rotationDegrees != -1 && lastDirection != rotationDegrees) {
            lastDirection = rotationDegrees;

            listener.onOrientationChanged(rotationDegrees);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
