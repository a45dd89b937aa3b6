/*
 * Derives the visualizer level from the player's current position only; start, pause and release
 * do nothing.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerVisualizerSource extends AudioVisualizerSource {

    private MediaPlayer player;

    public MediaPlayerVisualizerSource(MediaPlayer player, Context context) {
        this.player = player;
        this.context = context;
    }

    @Override
    public float getLevel() {
        int currentPos = this.player.getCurrentPosition();
        double currSeconds = currentPos / 1000.0;
        double unit = Math.PI;
        // 0.5·cos(π·s)·cos(π·ms/293) + 0.5 stays within 0 to 1; at position 0 both cosines are 1,
        // giving 1.0.
        return (float) ((0.5 * Math.cos(currSeconds * unit)) * Math.cos((currentPos / 293.0) * unit) + 0.5);
    }

    @Override
    public void start() {

    }

    @Override
    public void pause() {


    }

    @Override
    public void release() {

    }


}
