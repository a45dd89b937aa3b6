/*
 * Records microphone audio into an MPEG-4/AAC file under external storage and mutes the music
 * stream while recording. startRecording mutes audio and checks storage. startRecordingThread then
 * builds a timestamped path and starts a worker thread, and beginRecording on that thread
 * configures and starts MediaRecorder and launches a polling thread that reports amplitude and
 * elapsed seconds to the RecordingListener. The flags recording, startPending and stopPending are
 * changed under the object's lock, so a stop that arrives before the recorder starts can cancel
 * the start. setUiListener and setListener must be called before starting, because those paths
 * call both listeners without checking for null.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorder implements AudioRecording {
    /**
     * Called from the polling thread and from MediaRecorder's info listener, so implementations
     * cannot assume the main thread.
     */
    public interface RecordingListener {
        void onAmplitude(int maxAmplitude);

        void onElapsedSeconds(int numSeconds);

        void onMaxReached();
    }

    /**
     * showRecordingUi runs at the start of every start attempt, and hideRecordingUi runs on cancel
     * or abort; discardRecording deletes through deleteFile instead of removing the file itself.
     */
    public interface RecordingUi {
        void deleteFile(String outputPath);

        void hideRecordingUi();

        void showRecordingUi();
    }

    private AudioManager audioManager;
    private final Context context;
    /**
     * Set only by stopRecorderSync, as the milliseconds from startTime to the stop;
     * getElapsedSeconds reads it.
     */
    private long durationMs;
    /**
     * beginRecording passes this to MediaRecorder.setMaxDuration, so a change affects only
     * recordings configured afterwards.
     */
    private int maxDurationMs = 60000;
    private boolean maxReached = false;
    /**
     * stopRecording treats a stop sooner than this after startTime as an abort: the recorder is
     * still stopped, but false is returned.
     */
    private int minDurationMs = 1000;
    /**
     * Assigned only after recorder.start() succeeds, so the cancel paths delete only a file that
     * recording actually began writing.
     */
    private String outputPath;
    private MediaRecorder recorder;
    private boolean recording;
    private RecordingListener listener;
    Thread recordingThread;
    private long startTime;
    /**
     * Set by startRecording and consumed by beginRecording under the lock; stopRecording clears
     * it, so a stop that lands first makes the worker return before configuring the recorder.
     */
    private boolean startPending;
    /**
     * Loop condition of the polling thread; startRecordingThread sets it to false just before
     * starting the worker.
     */
    private boolean stopped;
    /**
     * Set when stopRecording runs while nothing is recording. startRecording clears it, so only a
     * stop that lands between that clear and startRecordingThread's check cancels the start.
     */
    private boolean stopPending;
    private boolean delayedStop;
    private RecordingUi uiListener;

    public AudioRecorder(Context context) {
        startPending = false;
        stopPending = false;
        delayedStop = false;

        this.context = context;
    }

    public void setUiListener(RecordingUi listener) {
        this.uiListener = listener;
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public int getMaxDurationMs() {
        return maxDurationMs;
    }

    public void onRecordingEnded() {

    }

    /**
     * With force the recording check is skipped; checkStorage uses this before recording is true.
     * In that case stopRecording finds recording false and sets stopPending, which
     * startRecordingThread then acts on. stopRecording(true) stops and releases the recorder
     * before the file is deleted.
     */
    public void cancelRecording(boolean showUi, boolean force) {
        if (force || recording) {
            unmuteAudio();
            stopped = true;
            maxReached = false;
            uiListener.hideRecordingUi();
            stopRecording(true);
            if (outputPath != null) {
                File tempFile = new File(outputPath);
                tempFile.delete();
            }
            outputPath = null;
        }
    }

    /** The audio view binds its own views to the recorder. */
    @Override
    public void bindViews() {
    }

    @Override
    public void cancelRecording(boolean showUi) {
        abortRecording(showUi);
    }

    /**
     * Same steps as a forced cancel, but only while recording; the error listener and
     * beginRecording's catch blocks end here, so a failed start leaves no file behind.
     */
    public void abortRecording(boolean showUi) {
        if (recording) {
            unmuteAudio();
            stopped = true;
            maxReached = false;
            uiListener.hideRecordingUi();
            stopRecording(true);
            if (outputPath != null) {
                File tempFile = new File(outputPath);
                tempFile.delete();
            }
            outputPath = null;
        }
    }

    /**
     * Does not stop the recorder; it sets stopped, which ends the polling loop, and hands the file
     * to the UI listener for deletion.
     */
    public void discardRecording() {
        if (outputPath != null) {
            uiListener.deleteFile(outputPath);
        }
        stopped = true;
        maxReached = false;
        outputPath = null;
    }

    @Override
    public void setMaxDuration(int seconds) {
        // For example, 90 seconds gives 90000 ms.
        this.maxDurationMs = seconds * 1000;
    }

    @Override
    public int getElapsedSeconds() {
        // Integer division truncates, so 2999 ms reports 2.
        return (int) (durationMs / 1000);
    }

    /**
     * The check and setting startPending form one locked step, so they cannot interleave with
     * stopRecording clearing it.
     */
    public void startRecording() {
        synchronized (this) {
            if (recording) {
                return;
            }
            startPending = true;
        }
        // Drops a stale stop request left by stopRecording calls made while idle.
        stopPending = false;

        // Muting comes first; if storage is not mounted, the forced cancel in checkStorage unmutes
        // again.
        muteAudio();
        checkStorage();
        startRecordingThread();
    }

    /**
     * Caches the AudioManager. unmuteAudio nulls it, so each mute fetches it afresh, and an unmute
     * without a prior mute does nothing.
     */
    private void muteAudio() {
        if (audioManager == null) {
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    private void unmuteAudio() {
        if (audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audioManager = null;
        }
    }

    private void checkStorage() {
        uiListener.showRecordingUi();

        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            // Trace: the forced cancel calls stopRecording while recording is false, which sets
            // stopPending. startRecordingThread then sees stopPending, aborts, and returns without
            // creating a file.
            cancelRecording(true, true);
        }

    }

    private void startRecordingThread() {

        synchronized (this) {
            if (recording) {
                // let it continue with the existing recording
                return;
            } else {
                // Claimed under the lock before the stopPending check, so that abortRecording,
                // which only acts while recording, actually runs its teardown.
                recording = true;

                if (stopPending) {
                    // we have a stop request pending, so kill any recording
                    abortRecording(true);
                    stopPending = false;
                    // abortRecording's stopRecording has already cleared recording; this leaves it
                    // false either way.
                    recording = false;

                    return;
                }
            }

        }

        // - get path
        File sd = Environment.getExternalStorageDirectory();
        File folder = new File(sd, "ChatApp");
        // The .nomedia file is created only when the folder is newly made; a failure to create it
        // is only printed and does not stop recording.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                abortRecording(true);
                return;
            }
            File nomedia = new File(folder, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String path = folder.getPath() + File.separator + "talk_" + fmt.format(new Date()) + ".m4a";

        final Thread startRecordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                beginRecording(path);
            }
        });
        // Reset on the calling thread before the worker starts, so the new polling loop is not
        // ended at once by a previous recording's stop.
        stopped = false;
        startRecordingThread.start();
    }

    private void beginRecording(String path) {
        Log.v("chatmediasoundview", "startAudioRecordingAsync");
        // A stop may already have cleared recording before this worker ran; in that case nothing
        // is configured. An existing recorder is reused through reset().
        if (recording) {
            try {

                if (recorder == null) {
                    recorder = new MediaRecorder();
                } else {
                    recorder.reset();
                }

                synchronized (this) {
                    // If stopRecording ran since startRecording, startPending is false and the
                    // start is abandoned here.
                    if (!startPending) {
                        return;
                    } else {
                        startPending = false;
                    }

                }

                // now the recording starts...

                Log.v("chatmediasoundview", "now the recording starts...");
                // MediaRecorder requires this order: source, then output format, then encoder and
                // its settings, then the output file, and prepare() only after all of them.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setMaxDuration(maxDurationMs);

                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            // When the duration limit is hit, the recorder is stopped and released
                            // first; then stopped ends the polling loop before the listener is
                            // told.
                            stopRecording(true);
                            maxReached = true;
                            stopped = true;
                            listener.onMaxReached();
                        }
                    }
                });

                // 8000 Hz, mono, 24000 bits per second.
                recorder.setAudioSamplingRate(8000);
                recorder.setAudioEncodingBitRate(24000);
                recorder.setAudioChannels(1);
                recorder.setOutputFile(path);
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        Log.v("chatmediasoundview", "error: " + what + " " + extra);
                        abortRecording(true);
                    }

                });

                recorder.prepare();
                recorder.start();
                // stopRecording reads this for the minimum-duration test, and stopRecorderSync
                // reads it for durationMs.
                startTime = System.currentTimeMillis();

                outputPath = path;

                recordingThread = new Thread() {

                    int elapsedSeconds;
                    long startMillis;

                    public void run() {
                        super.run();

                        startMillis = System.currentTimeMillis();
                        int lastElapsedSeconds = elapsedSeconds = 0;

                        listener.onElapsedSeconds(elapsedSeconds);

                        while (!stopped) {
                            Log.v("chatmediasoundview", "thread;");
                            // Holding the recorder's lock means stopRecorderSync cannot release
                            // the recorder in the middle of getMaxAmplitude; a null recorder ends
                            // the loop.
                            synchronized (AudioRecorder.this) {
                                if (recorder == null) {
                                    stopped = true;
                                    break;
                                } else {
                                    listener.onAmplitude(recorder.getMaxAmplitude());
                                }
                            }

                            try {
                                // A thread that joins itself cannot finish while waiting, so this
                                // simply waits 133 ms, which sets the polling interval.
                                Thread.currentThread().join(133);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The cast applies to the millisecond difference before dividing, so
                            // 2500 ms gives 2 and a callback fires only when the whole second
                            // changes.
                            elapsedSeconds = (int) (System.currentTimeMillis() - startMillis) / 1000;
                            if (elapsedSeconds != lastElapsedSeconds) {
                                lastElapsedSeconds = elapsedSeconds;
                                listener.onElapsedSeconds(elapsedSeconds);
                            }
                        }
                        // Resets the listener's display to 0 once the loop ends.
                        listener.onElapsedSeconds(0); // reset

                    }
                };
                recordingThread.start();
            } catch (IllegalStateException e) {
                Log.v("chatmediasoundview", "error2: " + e.getMessage());
                e.printStackTrace();
                abortRecording(true);
            } catch (IOException e) {
                Log.v("chatmediasoundview", "error2: " + e.getMessage());
                e.printStackTrace();
                abortRecording(true);
            }
        }
    }

    /**
     * Clears startPending first, so a start still waiting in beginRecording gives up. If nothing
     * is recording, it leaves stopPending and returns false. The delayed path creates a Handler on
     * the calling thread, so that thread needs a Looper; it returns true before the stop actually
     * runs 250 ms later.
     */
    public boolean stopRecording(boolean noDelay) {
        boolean success = false;

        synchronized (this) {
            startPending = false;
            Log.v("chatmediasoundview", "stopAudioRec() " + recording);
            if (!recording) {
                stopPending = true;
                return false;
            } else {
                recording = false;
            }
        }

        // For example, a stop 600 ms after startTime with the 1000 ms minimum gives abort true:
        // the recorder is stopped synchronously, but the result stays false.
        boolean abort = (System.currentTimeMillis() - startTime) < minDurationMs;

        if (recorder != null) {
            if (abort) {
                stopRecorderSync();
            } else {
                if (noDelay) {
                    success = stopRecorderSync();
                } else {
                    delayedStop = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopRecorderSync();
                        }
                    }, 250);
                    success = true;
                }
            }
        } else {
            Log.v("chatmediasoundview", "could not finish proper stopping, media recorder null");
        }
        return success;

    }

    /**
     * Expects recorder to be non-null. release() runs in finally, so the recorder is freed and
     * nulled even when stop() throws. That RuntimeException is caught, which returns false and
     * leaves delayedStop set.
     */
    private boolean stopRecorderSync() {
        boolean success = false;
        unmuteAudio();
        Log.v("chatmediasoundview", "stopAudioRecordingSync()");
        try {
            durationMs = System.currentTimeMillis() - startTime;
            synchronized (AudioRecorder.this) {
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder = null;
                }
            }
            delayedStop = false;
            success = true;

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return success;
    }

}
