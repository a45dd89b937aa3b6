/*
 * Draws a progress bar from two drawables: a "played" patch rendered into a bitmap and a "left"
 * patch for the remainder, split at position/duration. updatePosition stores the position and
 * posts a redraw and counter update through a Handler, so it can be called from another thread.
 * start, pause, resume and stop manage the playing flag and the position; subclasses override
 * drawWaveform and initialize.
 */
package com.belranix.android.widgets.soundvisualization;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.DebugLog;

/**
 * A view which encapsulates the drawing logic of a sound visualization.
 * 
 */
public class SoundVisualizationView extends View {
	
	public static String LOG_TAG = "skoutsoundvis";

	protected long position;
	
	/**
	 * Area where both patches are drawn; empty until a size or fixed dimensions are set.
	 */
	protected Rect waveRect;
	protected Bitmap playedBitmap;

	private Paint paint;
	private Drawable patchLeft;
	private TextView counterText;

	/**
	 * -1 means no played patch is set, so refreshPatch and start skip rendering.
	 */
	private int playedPatchResId = -1;
	private long lastTextPosition;
	public long duration;

	/**
	 * Bound to the Looper of the thread that constructs the view.
	 */
	private Handler handler = new Handler();
	public boolean playing = false;
	
	protected void setBmpPlayed(Bitmap bmp) {
		this.playedBitmap = bmp;
	}

	public SoundVisualizationView(Context context) {
		super(context);
		initialize(true);
	}

	public SoundVisualizationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(true);
	}

	public SoundVisualizationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(true);
	}

	protected void initialize(boolean scale) {
		waveRect = new Rect();
		// With scale true the rect stays empty until a size is applied; with false it takes the
		// fixed holder dimensions.
		if (scale) {
			waveRect.set(0, 0, 0, 0);
		} else {
			waveRect.set(0, 0, Math.round(getResources().getDimension(R.dimen.chat_sound_play_holder_width)),
					Math.round(getResources().getDimension(R.dimen.chat_sound_play_holder_height)));
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		refreshPatch();
	}

	public void set9PatchLeft(int patchResourceId) {
		patchLeft = getResources().getDrawable(patchResourceId);
	}

	public void set9PatchPlayed(int patchResourceId) {
		playedPatchResId = patchResourceId;
		renderPlayedPatch(patchResourceId);
	}

	private void renderPlayedPatch(int patchResourceId) {
		// Bitmap.createBitmap rejects zero width or height, so rendering waits for a non-empty
		// rect.
		if (waveRect.width() > 0 && waveRect.height() > 0) {
			Bitmap bmp = Bitmap.createBitmap(waveRect.width(), waveRect.height(), Bitmap.Config.ARGB_8888);
			setBmpPlayed(bmp);
			Drawable patchPlayed = getResources().getDrawable(patchResourceId);
			patchPlayed.setState(getDrawableState());
			patchPlayed.setBounds(0, 0, waveRect.width(), waveRect.height());
			patchPlayed.draw(new Canvas(bmp));
		}
	}

	public void setSoundLength(int duration) {
		this.duration = duration;

		// Redraws with the new duration and the current position.
		updatePosition(this.position);
	}

	protected void refreshPatch() {
		if (playedPatchResId > 0) {
			renderPlayedPatch(playedPatchResId);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawWaveform(canvas);

		onDrawComplete();
	}
	
	private void onDrawComplete() {
	
	}

	protected void drawWaveform(Canvas canvas) {
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		
		// -1 draws the whole played patch.
		if (position == -1) {
			if (isBitmapUsable(playedBitmap)) {
				canvas.clipRect(waveRect);
				drawBitmapInto(canvas, playedBitmap);
			}
		} else if (duration == 0 || position == 0) {
			// drawing empty line
			if (patchLeft != null) {
				canvas.clipRect(waveRect);
				patchLeft.setBounds(waveRect);
				patchLeft.draw(canvas);
			}
		} else if (duration > 0 && position > 0) {
			if (position >= duration) {
				// end of playing
				if (isBitmapUsable(playedBitmap)) {
					canvas.clipRect(waveRect);
					drawBitmapInto(canvas, playedBitmap);
				}
			} else { 
				// middle of playing
				double perc = (double) position / duration;
				
				if (isBitmapUsable(playedBitmap)) {
					// The inner save/restore removes the played clip before the remaining part is
					// clipped.
					canvas.save(Canvas.CLIP_SAVE_FLAG);
					canvas.clipRect(0, 0, (float) (perc * waveRect.width()), waveRect.height());
					drawBitmapInto(canvas, playedBitmap);
					canvas.restore();
				}
				
				if (patchLeft != null) {
					canvas.clipRect((float) (perc * waveRect.width()), 0, waveRect.width(), waveRect.height());
					patchLeft.setBounds(waveRect);
					patchLeft.draw(canvas);
				}
			}
		}

		canvas.restore();
	}

	protected boolean isBitmapUsable(Bitmap b) {
		return (b != null && !b.isRecycled());
	}

	private void drawBitmapInto(Canvas cnv, Bitmap bmp) {
		Rect r = waveRect;
		// A null source rect scales the whole bitmap into waveRect.
		cnv.drawBitmap(bmp, null, r, paint);
	}

	protected boolean showsDuration() {
		return false;
	}
	
	public void updatePosition(long position) {
		this.position = position;
		handler.post(updateRunnable);
	}
	
	Runnable updateRunnable = new Runnable() {
		
		@Override
		public void run() {
			invalidate();
			updateCounterText(position, duration);
		}
	};

	public void updateCounterText(long position, long duration) {
		if (counterText != null) {
			
			// At position 0 the counter shows the full length when the subclass allows it,
			// otherwise ":00".
			if (position == 0) {
				if (duration <= 0 || !showsDuration()) {
					counterText.setText(":00");
				} else { 
					String time = formatTime(duration);
					counterText.setText(time);
				}
			} else if (Math.abs(lastTextPosition - position) >= 100) {
				if (duration <= 0) {
					counterText.setText(":00");
				} else {
					String time = formatTime(position);
					counterText.setText(time);
				}
			}

		}
	}

	private String formatTime(long position) {
		// Milliseconds to minutes and seconds; 75500 gives "1:15", 9000 gives ":09".
		long recDuration = position / 1000;
		long durationMins = recDuration / 60;
		long durationSecs = recDuration % 60;

		String time;
		if (durationMins > 0) {
			time = String.format("%d:%02d", durationMins, durationSecs);
		} else {
			time = String.format(":%02d", durationSecs);
		}
		return time;
	}

	protected void resetPosition() {
		this.position = 0;
		this.lastTextPosition = 0;
	}

	public void reset() {
		DebugLog.logVerbose(LOG_TAG, "reset()");

		resetPosition();

		// Passing duration 0 forces ":00".
		updateCounterText(0, 0);
		invalidate();
	}

	public TextView getCounterText() {
		return counterText;
	}

	public void setCounterText(TextView counterText) {
		this.counterText = counterText;
	}

	public void start() {
		DebugLog.logVerbose(LOG_TAG, "start()");

		invalidate();
		playing = true;
		resetPosition();

		// Renders a fresh played bitmap, which for the recording view also means an empty bar
		// canvas.
		if (playedPatchResId > 0) {
			renderPlayedPatch(playedPatchResId);
		}
	}

	public void resume() {
		DebugLog.logVerbose(LOG_TAG, "resume()");
		playing = true;
	}

	public void pause() {
		DebugLog.logVerbose(LOG_TAG, "pause() ");
		playing = false;
	}

	public void stop() {
		DebugLog.logVerbose(LOG_TAG, "stop()");

		playing = false;
		// Unlike pause, stop also returns the position to the start.
		resetPosition();
	}

	public void setCurrentPosition(long position) {
		
	}

}
