/*
 * Animates loading dots by reposting one runnable on a Handler every 300 ms; each tick advances a
 * four-step cycle and sets the text. start resets the text and schedules the first tick, and stop
 * cancels it. The running flag lets a view that was detached and reattached resume, and hiding the
 * view stops it.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView which shows animated loading dots.
 */
public class LoadingAnimationTextView extends TextView
{

	/**
	 * Milliseconds between ticks, so one full cycle of four ticks takes 1.2 s.
	 */
	private final long frameDelay = 300;
	private int frame = 0;
	private StringBuilder dots;
	private Handler handler;
	private boolean running = false;

	private Runnable tickRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Frames 0 to 2 show ".", ".." and "..."; frame 3 clears the dots and sets frame to
			// -1, so the increment brings it back to 0 with empty text shown for one tick.
			switch (frame)
			{
			case 0:
			case 1:
			case 2:
				dots.append(".");
				break;
			case 3:
				dots = new StringBuilder();
				frame = -1;
				break;
			}
			frame++;
			setText(dots.toString());
			// Reposts itself, so it runs until stop() or detach; start() removes a pending tick first so
			// repeated calls don't double the rate.
			handler.postDelayed(tickRunnable, frameDelay);
		}
	};

	public LoadingAnimationTextView(Context context)
	{
		super(context);
		initState();
	}

	public LoadingAnimationTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initState();
	}

	private void initState()
	{
		// Handler() binds to the Looper of the constructing thread, so the view must be created on
		// a thread that has one, normally the UI thread.
		handler = new Handler();
		dots = new StringBuilder();
	}

	private void resetState()
	{
		setText("");
		frame = 0;
		dots = new StringBuilder();
	}

	/**
	 * Start loading animation
	 */
	public void start()
	{
		resetState();
		running = true;
		handler.removeCallbacks(tickRunnable);
		handler.postDelayed(tickRunnable, frameDelay);
	}

	/**
	 * Stop loading animation
	 */
	public void stop()
	{
		running = false;
		handler.removeCallbacks(tickRunnable);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (running)
		{
			handler.removeCallbacks(tickRunnable);
			handler.postDelayed(tickRunnable, frameDelay);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// running is left unchanged here, so onAttachedToWindow restarts the animation.
		handler.removeCallbacks(tickRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public void setVisibility(int visibility)
	{
		// Becoming VISIBLE again does not restart the animation; start() must be called.
		if (visibility == View.INVISIBLE || visibility == View.GONE)
			stop();
		super.setVisibility(visibility);
	}
}
