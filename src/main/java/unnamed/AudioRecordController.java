/*
 * Drives a press-and-hold voice recording in the chat screen: pressing the hold button starts a
 * recording, lifting the finger finishes it, and releasing above the button or getting
 * ACTION_CANCEL discards it. A press runs startRecording, then showRecordingUi, then
 * prepareRecordingFile, which is called after the start sound ends or at once if the sound cannot
 * play; prepareRecordingFile builds a timestamped .m4a path and starts the MediaRecorder on a new
 * thread. The recordingStarted and pendingCancel flags, checked under a lock on host, let a finger
 * lifted before the recorder runs become a cancel. finishRecording either stops the recorder and
 * hands the file to DeleteRecordingTask, or cancels and deletes it. bindViews must run before any
 * recording, because the other methods use the views it looks up.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belranix.android.activities.Chat;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.widgets.soundvisualization.SoundRecordVisualizationView;
import com.branovan.android.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecordController implements AudioRecording {
    private MediaRecorder recorder;
    private String currentFilePath;
    /**
     * Wall-clock milliseconds between the recorder start and the moment stopRecorder runs.
     */
    private long elapsedMillis;
    private long startTimeMillis;
    /**
     * Milliseconds. startRecorder overwrites this from the server config every time a recording
     * starts.
     */
    private int maxDurationMs;
    /**
     * True from prepareRecordingFile until stopRecording. The UI thread and the recorder thread
     * both read it, mostly while holding the lock on host.
     */
    private boolean recordingStarted;
    /**
     * Set when a finish or stop arrives before the recorder has started, so prepareRecordingFile
     * cancels instead of recording.
     */
    private boolean pendingCancel = false;
    /**
     * True while the 250 ms delayed recorder stop posted by stopRecording is still waiting;
     * DeleteRecordingTask polls it.
     */
    private boolean stopScheduled = false;
    private ImageButton holdButton;
    private View recordingOverlay;
    private View dragToCancelHolder, dragToCancelHighlight;
    /**
     * Tracks which drag tile is showing, so repeated move events with the same state start no new
     * animation.
     */
    private boolean dragHighlighted;

    private TextView messageText;
    private ImageButton smileysButton;
    private View editHolder;
    private SoundRecordVisualizationView visualizer;
    private ChatFeature host;

    /**
     * Takes the finished file path, waits for any scheduled stop, passes the path to
     * host.saveAudioMessage and then deletes the local file.
     */
    class DeleteRecordingTask extends AsyncTask<String, Void, Void> {
        private DeleteRecordingTask() {}

        @Override
        protected Void doInBackground(String... params) {
            // wait until the delayed recorder stop has run
            while (stopScheduled) {
                // Polls every 20 ms until stopRecorder or the delayed runnable clears the flag, so
                // the recorder has stopped writing before the file is used.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            String filename = params[0];

            // saveAudioMessage receives the path while the file still exists; the file is deleted
            // as soon as the call returns.
            host.saveAudioMessage(filename);

            if (filename != null) {

                File delete = new File(filename);
                if (delete != null) {
                    delete.delete();
                }
            }

            return null;
        }
    };

    /**
     * Animate showing the correct "drag to cancel"
     * tile.
     *
     * @param draggingToCancel - true if the user is currently dragging to
     *                         cancel, false otherwise.
     */
    protected void animateDragToCancel(boolean draggingToCancel) {
        // Only a change of state animates. For example, several move events with y < 0 all pass
        // true, but only the first one starts the 300 ms cross-fade.
        if (draggingToCancel != dragHighlighted) {
            dragHighlighted = draggingToCancel;
            final View visibleView = draggingToCancel ? dragToCancelHolder : dragToCancelHighlight;
            final View hiddenView = draggingToCancel ? dragToCancelHighlight : dragToCancelHolder;
            // Only the highlight tile changes height. Entering the cancel state, the highlight
            // grows from scaleY 0 to 1 while the holder stays at 1. Leaving it, the highlight
            // shrinks from 1 to 0 while the holder stays at 1.
            float fadeToVisibleScale = draggingToCancel ? 1 : 0;
            float fadeToBackScale = draggingToCancel ? 0 : 1;

            // The incoming tile is made visible at alpha 0 so its fade starts from transparent.
            // The outgoing tile is left VISIBLE at alpha 0, not GONE.
            hiddenView.setAlpha(0);
            hiddenView.setVisibility(View.VISIBLE);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(visibleView, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(visibleView, "scaleY", 1, fadeToVisibleScale),
                    ObjectAnimator.ofFloat(hiddenView, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(hiddenView, "scaleY", fadeToBackScale, 1)
            );
            set.setDuration(300);
            set.start();
        }
    }

    private View findView(int id) {
        return host.findViewById(id);
    }

    private Chat getChatActivity() {
        return (Chat) host.getActivity();
    }

    public AudioRecordController(ChatFeature chatui) {
        host = chatui;
    }

    /*
     * AudioRecording implementation start
     */

    @Override
    public int getElapsedSeconds() {
        return (int)elapsedMillis;
    }

    @Override
    public void setMaxDuration(int durationSeconds) {
        // For example, 30 becomes 30000. The value only lasts until startRecorder reads the server
        // maximum.
        maxDurationMs = durationSeconds * 1000;
    }

    @Override
    public void cancelRecording(boolean playSound) {
        // A forced, immediate stop, so the file can be deleted right afterwards. If no recording
        // had started, stopRecording sets pendingCancel and returns false, and any known file is
        // still deleted.
        stopRecording(true);
        if (currentFilePath != null) {
            File delete = new File(currentFilePath);
            delete.delete();
        }

        if (playSound) {
            playSound(R.raw.cancel_record, null);
        }

        // Clearing the path keeps a later finishRecording from handing an already deleted file to
        // DeleteRecordingTask.
        currentFilePath = null;
    }

    @Override
    public void bindViews() {
    	// bindViews may run again. The previous overlay is hidden before the field is pointed at
    	// the newly found view.
    	if (recordingOverlay != null) {
    		recordingOverlay.setVisibility(View.GONE);
    	}
    	
        recordingOverlay = findView(R.id.chat_recording_overlay);
        recordingOverlay.setVisibility(View.GONE);
        visualizer = (SoundRecordVisualizationView) findView(R.id.chat_speak_record_sound_view);
        visualizer.set9PatchLeft(R.drawable.generic_button_short_grey);
        visualizer.set9PatchPlayed(R.drawable.generic_button_short_green);
        visualizer.setCounterText((TextView) recordingOverlay.findViewById(R.id.chat_audio_record_time));

        messageText = (TextView) findView(R.id.msgText);
        smileysButton = (ImageButton) findView(R.id.smileysMenuBtn);
        editHolder = findView(R.id.chat_messages_edit_holder);

        holdButton =  (ImageButton) findView(R.id.chat_hold_btn);
        holdButton.setOnTouchListener(new View.OnTouchListener() {
            /*
             * (non-Javadoc)
             * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
             */

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                boolean result = false;
                // A disabled button, for example during the one-second lockout after a release,
                // returns false and does not consume the event.
                if (v.isEnabled()) {
                    result = true;
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            // When the device is offline, the recording is cancelled without a
                            // sound.
                            if (NetworkHelper.isOnlineOrNotify(getChatActivity())) {
                                AppUtils.lockOrientation(host.activity);
                                // Stops parent views from taking over the gesture, so move and up
                                // events keep reaching the button while it is held.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                startRecording();

                                // The recording starts in every case. The typing indicator is only
                                // sent when the chat is not blocked, a user exists and is not
                                // blocked, and the rate limit allows it; otherwise the empty
                                // branch does nothing.
                                if (host.blocked || host.getUser() == null || host.getUser().isBlocked() || !host.isRateLimitOk()) {
                                    ;
                                }
                                else {
                                    host.setLastTyping(System.currentTimeMillis());
                                    // The indicator is sent on its own thread, so the touch
                                    // handler does not wait for it.
                                    new Thread(new Runnable()
                                    {
                                        public void run() {
                                            ChatActions.sendTypingIndicator(host.getUserId());
                                        }
                                    }).start();
                                }
                            } else {
                                cancelRecording(false);
                            }
                            v.setBackgroundResource(R.drawable.generic_button_short_green_down_state);
                            break;

                        case MotionEvent.ACTION_UP: {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            v.clearFocus();
                            // Blocks a new press for 1000 ms, which covers the 250 ms delayed stop
                            // and the 150 ms delayed cancel started by finishRecording.
                            holdButton.setEnabled(false);
                            holdButton.postDelayed(new Runnable() {
                                public void run() {
                                    holdButton.setEnabled(true);
                                }
                            }, 1000);

                            // Passing false lets the release position and the press length decide
                            // whether the recording is kept.
                            finishRecording(event, false);
                            v.setBackgroundResource(R.drawable.generic_button_short_green);
                            break;
                        }

                        case MotionEvent.ACTION_MOVE:
                            if (NetworkHelper.allowed) {
                                // A negative y means the finger is above the button's top edge.
                                // This is only checked when NetworkHelper.allowed is set.
                                animateDragToCancel(event.getY() < 0);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            AppUtils.unlockOrientation(host.activity);
                            animateDragToCancel(false);
                            cancelRecording(true);
                            v.setBackgroundResource(R.drawable.generic_button_short_green);
                            break;
                        // Other actions only reset the background and do not end the recording.
                        default:
                            v.setBackgroundResource(R.drawable.generic_button_short_green);
                    }
                }
                return result;
            }
        });

        // Looked up before any touch can reach the listener; animateDragToCancel needs both views.
        dragToCancelHolder = recordingOverlay.findViewById(R.id.chat_drag_to_cancel_holder);
        dragToCancelHighlight = recordingOverlay.findViewById(R.id.chat_drag_to_cancel_holder_highlight);

    }

    /**
     * ignoreFingerState is true only for the max-duration callback, which passes a null event;
     * that path never reads the event and stops the recorder at once.
     */
    private void finishRecording(MotionEvent event, boolean ignoreFingerState) {
        AppUtils.unlockOrientation(host.activity);

        // If the recorder has not started yet, for example while the start sound is still playing,
        // this only sets pendingCancel, and prepareRecordingFile then cancels. A tap shorter than
        // the start sound therefore records nothing.
        if (!recordingStarted) {
            pendingCancel = true;
        } else {
            animateDragToCancel(false);

            boolean shouldCancel = false;
            if (!ignoreFingerState) {
                DebugLog.debug("talkboxsoundvis", "audio duration : " + (event.getEventTime() - event.getDownTime()));
                DebugLog.debug("talkboxsoundvis", "server min duration : " + ServerConfigManager.getInstance().getConfig().getMinAudioDuration());
                // Event times are in milliseconds. For example, with a minimum of 1000 a 600 ms
                // press is cancelled, and so is any release above the button.
                shouldCancel = event.getY() < 0 || event.getEventTime() - event.getDownTime() < ServerConfigManager.getInstance().getConfig().getMinAudioDuration();
            }
            // stopRecording is only reached when neither check failed. With false it schedules the
            // stop 250 ms later and returns true before the recorder has stopped.
            if (!shouldCancel && currentFilePath != null && stopRecording(ignoreFingerState)) {
                visualizer.pause();
                DebugLog.log("talkboxsoundvis", "finish audio rec, adding test sound message");

                // The path is passed to the task before the field is cleared; the task waits on
                // stopScheduled before saving.
                new DeleteRecordingTask().execute(new String[]{currentFilePath});
                currentFilePath = null;

                playSound(R.raw.stop_record, null);
                host.markPendingRead();
            } else {
                // Reached when the user cancels, no file path is set yet, or stopRecording
                // returned false. The forced stop
                // inside cancelRecording then runs synchronously.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        cancelRecording(true);
                    }
                }, 150);
            }
        }
    }

    /**
     * Returns true only if a player was created and started. Any RuntimeException, including the
     * one raised when MediaPlayer.create returns null, gives false. A caller's own completion
     * listener must release the player itself.
     */
    private boolean playSound(int sysSndID, MediaPlayer.OnCompletionListener onCompletion) {
        boolean result = false;
        try {
            MediaPlayer player = MediaPlayer.create(AppController.getCtx(), sysSndID);
            if (onCompletion != null) {
                player.setOnCompletionListener(onCompletion);
            } else {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
            player.start();
            result = true;
        } catch (RuntimeException e) {}

        return result;
    }

    private void startRecording() {
        synchronized (host) {
            // A press during a running recording does nothing.
            if (recordingStarted) return;
        }

        // Drops a cancel left over from an earlier press so it cannot end this one.
        pendingCancel = false;

        showRecordingUi();

        // The recorder is prepared only after the start sound completes, so the sound has ended
        // before the microphone opens.
        if (!playSound(R.raw.start_record, new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                DebugLog.log(SoundPlaybackManager.logTag, "starting audio rec after sound");

                prepareRecordingFile();
            }
        })) {
            // the start sound could not be played
            DebugLog.log(SoundPlaybackManager.logTag, "start audio rec immediately");

            prepareRecordingFile();
        }
    }

    private void showRecordingUi() {
        RecordingState.onRecordingStarted();
        SoundPlaybackManager.getInstance().stop(3);
        visualizer.reset();
        visualizer.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.INVISIBLE);
        smileysButton.setVisibility(View.GONE);

        // Fixes the edit row at its current pixel height so hiding the text and the smileys cannot
        // collapse it; stopRecording sets it back to MATCH_PARENT.
        final int height = editHolder.getHeight();
        ViewGroup.LayoutParams layoutParams = editHolder.getLayoutParams();
        layoutParams.height = height;
        editHolder.setLayoutParams(layoutParams);
        recordingOverlay.setAlpha(0);
        recordingOverlay.setVisibility(View.VISIBLE);
        ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(recordingOverlay, "alpha", 0, 1);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.start();

        pauseAds();
        host.analytics.onPause(getChatActivity());

        // Without mounted storage, stopRecording here only sets pendingCancel.
        // prepareRecordingFile then sets recordingStarted, sees the flag and cancels again, which
        // restores the UI and resets both flags.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cancelRecording(true);
        }
    }

    private void pauseAds() {
        if (BannerAdFeature.get(host) != null) {
            BannerAdFeature.get(host).pauseAds();
        }
    }

    private void resumeAds() {
        if (BannerAdFeature.get(host) != null) {
            BannerAdFeature.get(host).resumeAds();
        }
    }

    @SuppressLint("SimpleDateFormat")
	private void prepareRecordingFile() {

        // The check and the set happen under one lock, so of the calls that reach this block, only
        // the first goes on to record.
        synchronized (host) {
            if (recordingStarted) return;

            recordingStarted = true;

            // This cancel runs while recordingStarted is true, so stopRecording tears down the UI
            // that showRecordingUi put up before both flags are reset.
            if (pendingCancel) {
                cancelRecording(true);
                pendingCancel = false;
                recordingStarted = false;
                return;
            }
        }

        File dir = new File(Environment.getExternalStorageDirectory(), "Talkbox");
        boolean directoryExists = true;
        // The folder and its .nomedia file are only made when the folder is missing. A failed
        // mkdirs cancels the recording; a failed .nomedia is only logged.
        if (! dir.exists()) {
            directoryExists = dir.mkdirs();
            if (!directoryExists){
                cancelRecording(true);
                return;
            }

            File nomedia = new File(dir, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Second resolution: two recordings started in the same second get the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        final String filePath = dir.getPath() + File.separator + "talk_" + timeStamp + ".m4a";

        // The recorder is set up off the caller's thread, which is either the UI thread or the
        // MediaPlayer completion callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startRecorder(filePath);
            }
        }).start();

    }

    private void startRecorder(final String filePath) {

        if (!recordingStarted)
            return;

        try {
            // One MediaRecorder is reused across recordings. It is only reset when the visualizer
            // already holds it; otherwise it is first handed to the visualizer.
            if (recorder == null) {
                recorder = new MediaRecorder();
                visualizer.setMediaRecorder(recorder);
            } else {
                if (visualizer.getMediaRecorder() == null) {
                    visualizer.setMediaRecorder(recorder);
                } else {
                    recorder.reset();
                }
            }
            maxDurationMs = ServerConfigManager.getInstance().getConfig().getMaxAudioDurationSeconds() * 1000;

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setMaxDuration(maxDurationMs);

            // Reaching the maximum length finishes the recording as if the finger had been lifted,
            // but with an immediate stop and no checks on the finger.
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        finishRecording(null, true);
                    }
                }
            });

            try {
                // Mono audio at 8000 Hz and 24000 bit/s, set by reflection. Any reflection failure
                // is only logged and the recorder keeps its defaults.
                recorder.getClass().getMethod("setAudioSamplingRate", int.class).invoke(recorder, 8000);
                recorder.getClass().getMethod("setAudioEncodingBitRate", int.class).invoke(recorder, 24000);
                recorder.getClass().getMethod("setAudioChannels", int.class).invoke(recorder, 1);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            recorder.setOutputFile(filePath);
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mediaRecorder, int i, int i2) {
                    cancelRecording(true);
                }
            });

            // A cancel that ran after the check above has already cleared recordingStarted, so the
            // recorder is not started. currentFilePath is only set after start succeeds, so a
            // finish before this point finds no path and cancels.
            synchronized (host) {
                if (!recordingStarted)
                    return;
                recorder.prepare();
                recorder.start();
                startTimeMillis = System.currentTimeMillis();
                currentFilePath = filePath;
            }

            // The visualizer is touched on the UI thread because this method runs on the recorder
            // thread.
            getChatActivity().runOnUiThread(new Runnable() {
                public void run() {
                    visualizer.setSoundLength(maxDurationMs);
                    visualizer.start();
                }
            });

            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Only reached after an exception; the cancel is posted to the UI thread.
        getChatActivity().runOnUiThread(new Runnable() {
            public void run() {
                cancelRecording(true);
            }
        });
    }

    /**
     * Returns false if no recording had started (it then marks pendingCancel) or if no recorder
     * exists. Otherwise it restores the chat UI and stops the recorder either at once or after 250
     * ms.
     */
    private boolean stopRecording(boolean ignoreFingerState) {
        boolean result = false;
        synchronized (host) {
            if (!recordingStarted) {
                pendingCancel = true;
                return false;
            } else {
                recordingStarted = false;
            }
        }

        RecordingState.onRecordingStopped();
        ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(recordingOverlay, "alpha", 1,0);
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.start();
        resumeAds();
        host.analytics.onResume(getChatActivity());
        messageText.setVisibility(View.VISIBLE);
        smileysButton.setVisibility(View.VISIBLE);
        visualizer.setVisibility(View.GONE);
        visualizer.stop();

        ViewGroup.LayoutParams layoutParams = editHolder.getLayoutParams();
        layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        editHolder.setLayoutParams(layoutParams);

        if (recorder == null) {
            result = false;
        } else if (ignoreFingerState){
            result = stopRecorder();
        } else {
            // The delayed path returns true at once. DeleteRecordingTask waits on stopScheduled
            // until the runnable has stopped the recorder.
            stopScheduled = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    stopRecorder();
                    stopScheduled = false;
                }
            }, 250);
            result = true;
        }

        return result;
    }

    private boolean stopRecorder() {
        boolean result = false;
        try {
            // Measured just before the stop, from the wall clock.
            elapsedMillis = System.currentTimeMillis() - startTimeMillis;
            recorder.stop();
            result = true;
            stopScheduled = false;
        } catch (IllegalStateException e) {
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }
}
