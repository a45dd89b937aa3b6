/*
 * Moves a sound view's playback position forward on its own thread, about every 20 ms, until the
 * view stops playing or requestStop is called.
 */
package unnamed;

import com.belranix.android.widgets.soundvisualization.SoundVisualizationView;

public class PlaybackProgressThread extends Thread {

    private long duration, startTime, offset, elapsed;
    private Object lock;
    private SoundVisualizationView view;
    /**
     * Volatile so that a stop requested from another thread is seen by the loop in run.
     */
    private volatile boolean stopRequested = false;

    public PlaybackProgressThread(long initialDelay, long startOffset, long duration, SoundVisualizationView view, Object waiter) {
        startTime = initialDelay;
        offset = startOffset;
        this.duration = duration;
        this.view = view;
        lock = waiter;
    }

    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        super.run();

        int skips = 0;

        DebugLog.logVerbose(SoundPlaybackManager.logTag, "move thread: run... " + elapsed + " " + duration);


        // startTime is rebased so that elapsed begins at the offset: with an offset of 1500 ms,
        // the first update is about 1520 ms.
        startTime = System.currentTimeMillis() - offset;
        while (view.playing && !stopRequested) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            elapsed = System.currentTimeMillis() - startTime;
            skips++;
            if (skips % 40 == 3) {
                DebugLog.logVerbose(SoundPlaybackManager.logTag, "move thread: sound view is playing..." + (elapsed) + " " + (startTime));
            }
            // Clamped so the view never moves past the end, even when the loop runs after the
            // duration has passed.
            if (elapsed > duration) {
                elapsed = duration;
            }
            view.updatePosition(elapsed);

        }
        DebugLog.logVerbose(SoundPlaybackManager.logTag, "move thread: end...");
    }
}
