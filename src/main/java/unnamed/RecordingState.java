package unnamed;

/**
 * Whether a voice message is being recorded anywhere in the app.
 */
public class RecordingState {
    private static volatile boolean recording = false;

    public static void onRecordingStarted() {
        recording = true;
    }

    public static void onRecordingStopped() {
        recording = false;
    }
}
