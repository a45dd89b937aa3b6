/*
 * Keeps a single MediaPlayer, the one SoundPlayVisualizationView bound to it, and the id of the
 * message being played. play prepares a fresh player from the cached sound file, resumes or
 * restarts it, and starts a PlaybackProgressThread that moves the view's position. stop, pause and
 * the completion listener wind playback down. onViewRebound keeps the binding right when list rows
 * are recycled, moving the playing state to whichever view now shows the playing message. stop,
 * prepareMediaPlayer, onViewRebound, play and the completion listener change the player, the bound
 * view and the message id under lock.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

import com.belranix.android.widgets.soundvisualization.SoundPlayVisualizationView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This singleton is responsible for managing sound media players and
 * only allows one player at any time playing a voice message. All others
 * will be stopped and reset.
 */
public class SoundPlaybackManager {
    public static String logTag = "chatappsound";

    private static SoundPlaybackManager instance = null;
    PlaybackProgressThread progressThread;

    MediaPlayer mediaPlayer;
    SoundPlayVisualizationView visualizationView;
    private Object lock = new Object();
    /**
     * -1 means no message is playing; play sets the id and onCompletion resets it.
     */
    private long playingMessageId = -1; // used onViewRebound

    private SoundPlaybackManager() {
    }

    public static SoundPlaybackManager getInstance() {
        // Created on the first call and kept until release clears it.
        if (instance == null) {
            instance = new SoundPlaybackManager();
        }
        return instance;
    }

    /**
     * Assumes getInstance() has run at least once, since instance is dereferenced. The progress
     * thread is asked to stop and the player is released before the singleton is dropped.
     */
    public static void release() {
        if (instance.progressThread != null) {
            instance.progressThread.requestStop();
        }
        if (instance.mediaPlayer != null) {
            instance.mediaPlayer.release();
            instance.mediaPlayer = null;
        }
        instance = null;
    }


    public void stop(int stopPlayBackPosition) {
        synchronized (lock) {
            // The player is stopped but kept; the next play prepares a new player and releases
            // this one.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (visualizationView != null) {
                visualizationView.pausePlayback();
                visualizationView = null;
            }
        }
        // The progress thread is stopped after the lock is released; requestStop only sets a flag
        // that the thread checks.
        stopProgressThread();
    }

    private void stopProgressThread() {
        if (progressThread != null) {
            progressThread.requestStop(); //stop progress thread
        }
    }

    /**
     * Pause current media player running for the
     * visualizationView
     *
     * @param view
     */
    public void pause(SoundPlayVisualizationView view) {
        // The view is paused only when it is the bound one, but the player is paused whichever
        // view asked.
        if (view == visualizationView) {
            visualizationView.pause();
        }
        if (mediaPlayer != null) {
            if (DebugLog.debugEnabled) {
                DebugLog.logVerbose(logTag, "mediaPlayer pause");
            }
            mediaPlayer.pause();
        }
    }

    private boolean prepareMediaPlayer(final SoundPlayVisualizationView view) {

        DebugLog.logVerbose(logTag, "prepare media player!");
        synchronized (lock) {
            if ((view != null) && (view.getMessage() != null)) {
                try {
                    // The sound is read from the file cache entry for the view's URL; a missing
                    // file throws an IOException and is reported like any other prepare failure.
                    final FileInputStream fileInputStream = new FileInputStream(FileCache.getInstance().getCacheFile(view.soundUrl));
                    try {
                        FileDescriptor fd = fileInputStream.getFD();

                        // Any previous player is released before the new one replaces it.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(fd);
                        mediaPlayer.prepare();
                    } finally {
                        // The stream is closed whether or not preparing succeeded.
                        fileInputStream.close();
                    }

                    // The view's old visualizer source is released, and a new one is made for the
                    // new player.
                    if (view.playbackController != null) {
                        view.playbackController.release();
                    }
                    view.playbackController = AudioVisualizerSource.create(mediaPlayer, view.getContext());

                    mediaPlayer.setOnCompletionListener(completionListener);
                    // The prepared player's duration is copied to both the view and its message.
                    view.setSoundLength(mediaPlayer.getDuration());
                    view.getMessage().setAudioDuration(mediaPlayer.getDuration());
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    reportPrepareError(view, e);
                }
            }

            return false;
        }
    }

    private void reportPrepareError(final View view, final IOException e) {
        CrashReporter.logException(e);
        // The exception always goes to the crash log; the toast appears only in non-production
        // builds and is posted to run on the view's thread.
        if (AppConfig.isNonProductionBuild()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(view.getContext(), "Cannot prepare mediaplayer :" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Called whenever the view instance is rebound to another data row this
     * means the view is reused and the old message id different than current
     * message id then update the view playing state.
     */
    public void onViewRebound(SoundPlayVisualizationView view, long oldMessageId, long newMessageId) {
        synchronized (lock) {
            if (newMessageId != oldMessageId) {
                // The recycled view showed the playing message but now shows another one. Its
                // progress drawing is reset and it is unbound; playback continues.
                if (oldMessageId == playingMessageId && visualizationView == view) {
                    stopProgressThread();
                    visualizationView = null;

                    view.resetPosition();
                    view.reinitialize();
                } else if (newMessageId == playingMessageId) {
                    // The recycled view now shows the playing message. If the player is still
                    // playing, the view gets a visualizer source, the duration and a fresh
                    // progress thread that starts from the player's current position.
                    DebugLog.logVerbose("chatappsound", "the new message is the current playing message");
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        DebugLog.logVerbose("chatappsound", "the view is reused with the playing message...");
                        if (view.playbackController == null) {
                            view.playbackController = AudioVisualizerSource.create(mediaPlayer, view.getContext());
                        }
                        view.duration = mediaPlayer.getDuration();
                        view.resume();
                        stopProgressThread();
                        startProgressThread(view, mediaPlayer.getCurrentPosition(), view.duration);
                        view.playing = true;
                        view.playbackController.start();
                    }

                    // Any other bound view is paused and this view becomes the bound one, even
                    // when the player is not playing.
                    if ((visualizationView != null) && visualizationView != view)
                        visualizationView.pause();

                    visualizationView = view;
                }
            } else {
                DebugLog.logVerbose("chatappsound", "reusing, but it is the same message id. No changes");
            }

        }
    }

    public void play(final SoundPlayVisualizationView playbackView) {

        DebugLog.logVerbose(logTag, "start media player");
        synchronized (lock) {
            // Pressing play on the view that is already playing does nothing.
            if (visualizationView != null && visualizationView == playbackView) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    //mediaplayer already playing for this view
                    return;
                }

            }


            if (visualizationView != null) {
                if (visualizationView.playing) {
                    //pause current mediaPlayer
                    visualizationView.pausePlayback();
                }

            }

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (DebugLog.debugEnabled) {
                    DebugLog.logVerbose(logTag, "mediaPlayer still playing - pause it first");
                }

                mediaPlayer.pause();
            }

            // Play the media player now
            visualizationView = null;
            // The bound view was just cleared and is set again only if prepare succeeds, so after
            // a failure no view is bound.
            if (prepareMediaPlayer(playbackView)) {


                long audioPosition = playbackView.getMessage().getAudioPosition();

                playingMessageId = playbackView.getMessage().getMessageId();

                if (DebugLog.debugEnabled) {
                    DebugLog.logVerbose("chatappsound", "start or resume? " + audioPosition);
                }
                // Resumes only for a saved position strictly inside the clip: 4000 of 10000 ms
                // seeks to 4000 and starts the progress thread at 4000, while 0, or the -1 set on
                // completion, starts from the beginning.
                if (audioPosition > 0 && audioPosition < playbackView.duration) {//resuming
                    DebugLog.logVerbose(logTag, "mediaPlayer.seekTo()");
                    mediaPlayer.seekTo((int) audioPosition);
                    playbackView.resume();
                    DebugLog.logVerbose(logTag, "mediaPlayer.start()");

                    if (playbackView.playbackController != null) {
                        playbackView.playbackController.start();
                    }
                    startPlayback(playbackView, audioPosition);
                } else { // starting
                    playbackView.resetPosition();
                    playbackView.clearWaveform();
                    startPlayback(playbackView, 0);
                    if (playbackView.playbackController != null) {
                        playbackView.playbackController.start();
                    }
                }
                visualizationView = playbackView;
            }
        }
    }

    private void startPlayback(SoundPlayVisualizationView playbackView, long offset) {
        if (mediaPlayer != null) {
            if (DebugLog.debugEnabled) {
                DebugLog.logVerbose(logTag, "mediaPlayer start()");
            }
            mediaPlayer.start();
        }
        stopProgressThread();
        // Any earlier progress thread is told to stop before a new one starts at the given offset.
        startProgressThread(playbackView, offset, playbackView.duration);

        playbackView.playing = true;
    }

    private void startProgressThread(final SoundPlayVisualizationView view, long offset, long duration) {
        // The progress thread gets an initial delay of 0 and a fresh Object as its waiter.
        progressThread = new PlaybackProgressThread(0, offset, duration, view, new Object());
        progressThread.start();
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            DebugLog.logVerbose("chatappsound", "onCompletion: " + (visualizationView != null));
            synchronized (lock) {
                // A completion from a player that has since been replaced is ignored.
                if (mp == mediaPlayer) {
                    if (visualizationView != null) {
                        // Setting the position to -1 makes the next play of this message start
                        // from the beginning.
                        if (visualizationView.getMessage() != null) {
                            visualizationView.getMessage().setAudioPosition(-1);
                        }
                        visualizationView.reinitialize();
                    }
                    visualizationView = null;
                    playingMessageId = -1;
                }
            }
        }
    };
}
