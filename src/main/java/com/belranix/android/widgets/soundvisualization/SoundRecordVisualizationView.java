/*
 * A recording-progress view that paints one bar per frame, sized from MediaRecorder's peak
 * amplitude, into the played bitmap. The base class draws that bitmap clipped to
 * position/duration, so bars appear as progress moves. start resets the position, renders a fresh
 * played bitmap and starts a PlaybackProgressThread bounded by the configured maximum recording
 * seconds multiplied by 1000.
 */
package com.belranix.android.widgets.soundvisualization;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.util.AttributeSet;

import unnamed.PlaybackProgressThread;
import unnamed.ServerConfigManager;

/**
 * A view which encapsulates the drawing logic of a sound visualization.
 * 
 */
public class SoundRecordVisualizationView extends SoundVisualizationView {

	private MediaRecorder recorder;
	private Paint amplitudePaint;
	private double amplitude;
	private int waveLeft, waveEnd;
	/**
	 * Reused as the rectangle of each new amplitude bar.
	 */
	private Rect clipRect = new Rect(0, 0, 0, 0);
	private double waveTop;
	private Canvas canvas;

	public SoundRecordVisualizationView(Context context) {
		super(context);

		waveLeft = 0;
	}
	
	public SoundRecordVisualizationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		waveLeft = 0;
	}

	public SoundRecordVisualizationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		waveLeft = 0;
	}

	@Override
	protected void setBmpPlayed(Bitmap bitmap) {
		super.setBmpPlayed(bitmap);
		// Bars are drawn into the played bitmap itself, so every re-render of the patch brings a
		// new canvas here.
		canvas = new Canvas(bitmap);
	}
	
	@Override
	public void start() {
		super.start();
		
		new PlaybackProgressThread(0L, 0L, ServerConfigManager.getInstance().getConfig().getMaxRecordingSeconds() * 1000, this, new Object()).start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		playing = false;
	}

	@Override
	protected void drawWaveform(Canvas canvas) {
		// Bars are added before the base draws, so the new bar shows in the same frame.
		if (recorder != null && isBitmapUsable(playedBitmap)) {

			if (amplitudePaint == null) {
				amplitudePaint = new Paint();
				amplitudePaint.setColor(Color.WHITE);
			}

			waveEnd = (int) ((double) playedBitmap.getWidth() * position / duration);

			if (waveEnd > waveLeft) {
				// getMaxAmplitude returns the peak since its last call; a peak of 13000 gives 0.5,
				// and with height 40 the bar spans y 10 to 30.
				amplitude = ((double) 26000 - recorder.getMaxAmplitude()) / 26000;
				waveTop = (amplitude * playedBitmap.getHeight()) / 2;
				clipRect.set(waveLeft, (int) waveTop, waveEnd, (int) (playedBitmap.getHeight() - waveTop));

				waveLeft = waveEnd;

				this.canvas.drawRect(clipRect, amplitudePaint);
			}
		}

		super.drawWaveform(canvas);
	}

	@Override
	protected void resetPosition() {
		super.resetPosition();
		// The next recording's bars start from the left edge again.
		waveLeft = 0;
	}

	public MediaRecorder getMediaRecorder() {
		return recorder;
	}

	public void setMediaRecorder(MediaRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		waveRect.set(0, 0, w, h);
		// Renders the played patch again at the new size, which also gives drawWaveform a new
		// canvas.
		refreshPatch();
	}

}
