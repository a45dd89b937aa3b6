package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Abstract source of levels for the voice message audio visualizer chart.
 * The current implementation draws a static cosine chart from the playback position.
 */

public abstract class AudioVisualizerSource {
    protected Context context;

    /**
     * Always returns a MediaPlayerVisualizerSource bound to the given player. Releasing a previous
     * source is left to the caller.
     */
    public static AudioVisualizerSource create(MediaPlayer player, Context context) {
        return new MediaPlayerVisualizerSource(player, context);
    }

    public abstract float getLevel();

    public abstract void start();

    public abstract void pause();

    public abstract void release();

}
