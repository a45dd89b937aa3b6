package unnamed;

/**
 * A voice-message recorder as the chat screen drives it: the media bar's AudioRecorder, or the
 * hold-to-record AudioRecordController of the simple input bar.
 */
public interface AudioRecording {
    void bindViews();

    void setMaxDuration(int seconds);

    void cancelRecording(boolean playSound);

    int getElapsedSeconds();
}
