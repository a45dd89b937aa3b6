/*
 * A chat-message audio player view that adds play/pause handling, sound download and a live
 * amplitude waveform to the base progress drawing. start plays a cached sound through
 * SoundPlaybackManager, or downloads it first with DownloadSoundTask, whose callback plays it or
 * resets the controls. Each frame, drawWaveform appends a slice from waveLeft to the current
 * position into an offscreen bitmap and then draws that bitmap over the base drawing, clipped to
 * clipRect. setMessage binds the view to a Message, which stores the playback position so a
 * rebound view can resume there.
 */
package com.belranix.android.widgets.soundvisualization;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belranix.android.connector.Message;
import com.branovan.android.R;

import unnamed.ActivityTaskHost;
import unnamed.AppConfig;
import unnamed.AudioVisualizerSource;
import unnamed.CancelableTask;
import unnamed.FileCache;
import unnamed.DebugLog;
import unnamed.SoundPlaybackManager;
import unnamed.StringUtils;

/**
 * A view which encapsulates the logic needed for the playback of a sound message
 * and the drawing logic of the progress bar.
 * 
 */
public class SoundPlayVisualizationView extends SoundVisualizationView implements ActivityTaskHost {

	private final boolean enabled = false;

	/**
	 * Fill paint for waveform slices; resetPaint makes it transparent, so no slices show until
	 * setWaveformColor runs again.
	 */
	private Paint wavePaint;
	/**
	 * Draws into bitmap, which keeps every slice drawn so far until clearWaveform wipes it.
	 */
	private Canvas bufferCanvas;

	/**
	 * waveLeft is the x where the next slice starts; each slice's right edge becomes the next
	 * slice's left edge.
	 */
	private int waveLeft = 0, waveEnd;
	private double waveTop, amplitude, lastTop;
	private Path wavePath = new Path();
	private Bitmap bitmap;
	public String soundUrl;

	private ImageView playPauseButton;
	private ProgressBar progressBar;
	public AudioVisualizerSource playbackController;

	private int waveformColor;

	private Rect clipRect;
	private int marginTop, marginBottom, marginIn, marginOut;

	private Message message = null;

	public SoundPlayVisualizationView(Context context) {
		super(context);
		initialize(false);
	}

	public SoundPlayVisualizationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(false);
	}
	public SoundPlayVisualizationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(false);
	}

	@Override
	protected void drawWaveform(Canvas canvas) {
		super.drawWaveform(canvas);
		
		if (isBitmapUsable(bitmap)) {
			// Maps progress into the horizontal space between the margins; e.g. width 200,
			// marginIn 10, marginOut 10, position 500, duration 1000 gives 10 + 180 * 0.5 = 100.
			waveEnd = marginIn + (int) ((((double) (bitmap.getWidth() - marginIn - marginOut)) * ((double) position)) / ((double) duration));
			if (waveEnd > waveLeft) {
				if (playbackController != null) {
					// Without a controller, the previous amplitude is reused.
					amplitude = playbackController.getLevel();
				}
				// Higher amplitude moves the top up inside the vertical margins; e.g. height 60,
				// top and bottom margins 5, amplitude 0.5 gives 50 * 0.5 / 2 + 5 = 17.5, mirrored
				// to a bottom of 42.5.
				waveTop = (((double) (bitmap.getHeight() - marginTop - marginBottom)) * (1.0 - amplitude)) / 2.0
						+ (double) marginTop;
				double bottom = (bitmap.getHeight() - waveTop);
				// With zero amplitude and equal margins, top and bottom land on the same pixel;
				// pulling them apart keeps a visible line.
				if ((int) bottom == (int) waveTop) {
					waveTop--;
					bottom++;
				}
				// The slice is a trapezoid joining the previous slice's top and bottom at waveLeft
				// to the new ones at waveEnd, so the outline stays continuous.
				wavePath.reset();
				wavePath.moveTo(waveLeft, (int) lastTop);
				wavePath.lineTo(waveEnd, (int) waveTop);
				wavePath.lineTo(waveEnd, (int) bottom);
				wavePath.lineTo(waveLeft, (int) (bitmap.getHeight() - lastTop));
				wavePath.lineTo(waveLeft, (int) lastTop);

				// Advancing the start point means later frames draw only new progress instead of
				// redrawing the whole waveform.
				waveLeft = waveEnd;
				lastTop = waveTop;
				bufferCanvas.drawPath(wavePath, wavePaint);
			}
		}

		// this code has the goal of clipping the amplitude to a rectangle
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		if (clipRect != null) {
			canvas.clipRect(clipRect);
		}

		// draw the amplitude on the visible canvas
		canvas.drawBitmap(bitmap, 0, 0, null);

		canvas.restore();

	}

	public void clearWaveform() {
		if (bufferCanvas != null) {
			// SRC mode with a transparent color replaces every pixel, erasing the slices, which
			// normal blending would leave in place.
			bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
			waveLeft = 0;
			// Starting from the vertical centre makes the first new slice grow out of a flat line.
			lastTop = ((double) bitmap.getHeight()) / 2.0;
			invalidate();
		}
	}

	public void pausePlayback() {
		DebugLog.logVerbose(LOG_TAG, "pause and update: " + position);
		SoundPlaybackManager.getInstance().pause(this);

		if (message != null) {
			// Storing the position in the message lets resetPosition and setMessage restore it
			// when the view is reused.
			message.setAudioPosition(position);
		}
	}

	@Override
	public void start() {
		if (!StringUtils.isEmpty(soundUrl)) {
			if (!FileCache.getInstance().isCached(soundUrl)) {
				DebugLog.logVerbose(LOG_TAG, "downloading sound: " + this.soundUrl);
				// onResultDelivered calls onSoundReady or onDownloadFailed when the download ends.
				new DownloadSoundTask(this).execute(new String[] { soundUrl });
			} else {
				DebugLog.logVerbose(LOG_TAG, "sound already in cache: " + this.soundUrl);
				SoundPlaybackManager.getInstance().play(this);
			}
		}
		
		// Without a URL nothing plays, so the play icon stays.
		playPauseButton.setImageResource(StringUtils.isEmpty(soundUrl) ? R.drawable.chat_audio_butcon_play
				: R.drawable.chat_audio_butcon_pause);
	}

	@Override
	public void resume() {
		super.resume();
		playPauseButton.setImageResource(R.drawable.chat_audio_butcon_pause);
	}

	@Override
	public void pause() {
		super.pause();

		if (playbackController != null) {
			// The base class only clears the playing flag; the level source needs its own pause.
			playbackController.pause();
		}

		playPauseButton.setImageResource(R.drawable.chat_audio_butcon_play);
	}

	@Override
	public void stop() {
		super.stop();

		playPauseButton.setImageResource(R.drawable.chat_audio_butcon_play);
	}

	public void onSoundReady() {
		SoundPlaybackManager.getInstance().play(this);
	}

	public ImageView getPlayPauseButton() {
		return playPauseButton;
	}

	private void resetPaint() {
		wavePaint = new Paint();
		wavePaint.setColor(Color.TRANSPARENT);
		wavePaint.setStyle(Paint.Style.FILL);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Restores the waveform color, since reinitialize may have left a transparent paint.
			setWaveformColor(waveformColor);

			// The playing flag set by the base start, pause, resume and stop decides which way the
			// click toggles.
			if (playing) {
				playPauseButton.setImageResource(R.drawable.chat_audio_butcon_play);
				pausePlayback();

			} else {
				playPauseButton.setImageResource(R.drawable.chat_audio_butcon_pause);
				start();
			}
		}
	};

	/**
	 * Set the layout specific margins for this view.
	 * 
	 */
	public void setWaveformMargin(boolean scale) {
		// Reads the margin dimensions and, if they differ from clipRect, moves its edges so the
		// waveform stays inside the holder's inner area.
		int width = Math.round(getResources().getDimension(R.dimen.chat_sound_play_holder_width));
		int height = Math.round(getResources().getDimension(R.dimen.chat_sound_play_holder_height));

		marginIn = Math.round(getResources().getDimension(R.dimen.chat_sound_play_holder_margin_in));
		marginOut = Math.round(getResources().getDimension(R.dimen.chat_sound_play_holder_margin_out));
		marginTop = Math.round(getResources().getDimension(R.dimen.chat_sound_play_holder_margin_top));
		marginBottom = Math
				.round(getResources().getDimension(R.dimen.chat_sound_play_holder_margin_bottom));
		if (clipRect != null && ((clipRect.top != marginTop || clipRect.left != marginIn
				|| clipRect.right != width - marginOut || clipRect.bottom != height - marginBottom))) {
			clipRect.set(marginIn, marginTop, width - marginOut, height - marginBottom);
		}
	}

	public void setPlayPauseButton(ImageView playPauseButton) {
		this.playPauseButton = playPauseButton;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setSoundUrl(String soundUrl) {
		// A new or null URL resets duration to 0, so the base draws the empty state until
		// setSoundLength supplies a length; the same URL keeps its duration.
		if (soundUrl != null && !soundUrl.equals(this.soundUrl)) {
			this.soundUrl = soundUrl;
			duration = 0;
		} else if (soundUrl == null) {
			this.soundUrl = null;
			duration = 0;
		}

	}
	public void setWaveformColor(int waveformColor) {
		this.waveformColor = waveformColor;
		wavePaint = new Paint();
		wavePaint.setColor(waveformColor);
		wavePaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Puts the view back to its idle look: play icon, no spinner, invisible paint, empty waveform
	 * and a position restored from the bound message.
	 */
	public void reinitialize() {
		playing = false;
		playPauseButton.setImageResource(R.drawable.chat_audio_butcon_play);
		progressBar.setVisibility(GONE);
		resetPaint();
		clearWaveform();
		resetPosition();
		updateCounterText(position, duration);
		invalidate();

	}

	class DownloadSoundTask extends CancelableTask<String, Void, Boolean> {

		/**
		 * The host must be a SoundPlayVisualizationView, because onResultDelivered casts the
		 * callback to it.
		 */
		public DownloadSoundTask(ActivityTaskHost host) {
			super(host);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String urlSource = params[0];

			Boolean result;
			// The sound may have been cached between start and this background run, so it is
			// checked again before downloading.
			if (FileCache.getInstance().isCached(urlSource)) {
				result = true;
			} else {
				result = FileCache.getInstance().downloadToCache(urlSource);
			}

			return result;
		}

		@Override
		public void onResultDelivered(Boolean result) {
			super.onResultDelivered(result);
			progressBar.setVisibility(GONE);

			DebugLog.logVerbose(LOG_TAG, "finished download, rez: " + result);
			// A null or false result counts as a failure.
			if (Boolean.TRUE == result) {
				((SoundPlayVisualizationView) callback).onSoundReady();
			} else {
				((SoundPlayVisualizationView) callback).onDownloadFailed();
			}
		}
	};

	@Override
	public void resetPosition() {
		super.resetPosition();

		if (message != null) {
			// Uses the position saved in the bound message instead of 0, so a paused message
			// resumes where it stopped.
			position = message.getAudioPosition();
		}
	}

	@Override
	protected boolean showsDuration() {
		// Makes the counter show the total length while the position is 0.
		return true;
	}

	@Override
	protected void initialize(boolean scale) {
		// The base constructor already ran this override before this class's field initializers,
		// when clickListener was still null; the constructors' second call attaches the listener,
		// and the null check keeps the bitmap made on the first call.
		super.initialize(false);

		setOnClickListener(clickListener);

		if (bufferCanvas == null) {
			int width = Math.round(getResources().getDimension(R.dimen.chat_sound_play_holder_width));
			int height = Math.round(getResources().getDimension(R.dimen.chat_sound_play_holder_height));

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(bitmap);
			// Uses whatever margins are set at this point; setWaveformMargin later moves the edges
			// to the dimension values.
			clipRect = new Rect(marginIn, marginTop, width - marginOut, height - marginBottom);
		}
	}

	public void setMessage(Message newMessage) {
		// Rebinding to a different message clears the old message's saved position and wipes its
		// waveform; newMessage must not be null.
		if (message != null && message.getMessageId() != newMessage.getMessageId()) {
			message.setAudioPosition(0);
			clearWaveform();
		}

		DebugLog.logVerbose("skoutsoundvis", "should update the view: " + (message != null) + " "
				+ (message == null ? false : (message.getMessageId() != newMessage.getMessageId())));

		if (message != null && message.getMessageId() != newMessage.getMessageId()) {
			// Tells the playback manager that this view now shows a different message.
			SoundPlaybackManager.getInstance().onViewRebound(this, message.getMessageId(), newMessage.getMessageId());
		}

		message = newMessage;

		position = message.getAudioPosition();

		setSoundUrl(message.getAudioUrl());
		// setSoundLength goes through updatePosition, which triggers a redraw and a counter update
		// with the new values.
		setSoundLength(message.getAudioDuration());
	}

	public void onDownloadFailed() {
		playPauseButton.setImageResource(R.drawable.chat_audio_butcon_play);
		progressBar.setVisibility(GONE);

		// The toast is only shown in the non-production build.
		if (AppConfig.isNonProductionBuild())
			Toast.makeText(getContext(), "Could not download audio", Toast.LENGTH_SHORT).show();
	}

	public Message getMessage() {
		return message;
	}

}
