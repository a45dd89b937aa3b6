/*
 * A RelativeLayout that runs a press-and-hold audio recorder from its mic button. Pressing starts
 * the AudioRecorder. Dragging outside the bounds captured at the press switches to a cancel look,
 * and dragging back restores the send look. Releasing inside finishes the recording, while
 * releasing outside or a cancelled gesture aborts it. Recorder callbacks (amplitude, elapsed
 * seconds, maximum reached) resize the volume shadow, update the timer and swap the description
 * texts. The recordingStarted, inCancelState and touchActive flags are shared between the touch
 * handler and those callbacks, and initialize must run after the children are inflated and before
 * any other public method.
 */
package com.belranix.android.chatmedia.audio;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.AudioRecorder;
import unnamed.AudioRecording;
import unnamed.R2;

public class ChatMediaAudioView extends RelativeLayout implements AudioRecorder.RecordingListener
{

    /**
     * Created in initialize, so setAudioListener and getAudioRecording return or dereference null
     * if called before it.
     */
    private AudioRecorder recorder;

    private View splashView;
    private View micButton;
    private Drawable whiteCircle;
    private Drawable redCircle;
    private TextView timerText;
    private int timerColor;
    private View volumeShadow;
    private TextView descriptionText;
    private TextView recordText;
    private View cancelTooltip;
    private int pastelRed;

    /**
     * Resting translationY of the timer and description: minus a quarter of submenu height plus
     * mic size, e.g. 200 px and 56 px give -(256)/4 = -64.
     */
    private int slideOffset;
    /**
     * Tooltip translationY reached by showCancelTooltip; hideCancelTooltip animates it back to 0.
     */
    private int cancelTooltipOffset;

    /**
     * Each animator is reused: callers cancel it or replace its float values with the view's
     * current value before start, so an interrupted animation continues without a jump.
     */
    ObjectAnimator timerAnimator;
    ObjectAnimator cancelTooltipAnimator;
    /**
     * In each pair, index 0 animates scaleX and index 1 animates scaleY; both always get the same
     * target.
     */
    ObjectAnimator[] splashAnimators = new ObjectAnimator[2];
    ObjectAnimator[] micAnimators = new ObjectAnimator[2];
    ObjectAnimator[] volumeAnimators = new ObjectAnimator[2];

    /**
     * Set true only by onMaxReached and cleared on each press and release, so it marks a gesture
     * in which the recorder reached its maximum.
     */
    private boolean recordingStarted = false;
    private boolean inCancelState = false;
    /**
     * True from a press until 1000 ms after its release; a press during that window starts
     * nothing.
     */
    private boolean touchActive = false;

    /**
     * Bound to the thread that created the view; onAmplitude and onElapsedSeconds post through it
     * so their view changes run there.
     */
    Handler handler = new Handler();

    public ChatMediaAudioView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Order matters: initViews and setupTouchListener look up splashView, volumeShadow and
     * micButton, which the animators below target.
     */
    public void initialize()
    {
        initViews();
        setupTouchListener();
        recorder = new AudioRecorder(this.getContext());
        recorder.setListener(this);

        for (int i = 0; i < 2; ++i)
        {
            String x_or_y = (i == 0) ? "X" : "Y";
            splashAnimators[i] = ObjectAnimator.ofFloat(splashView, "scale" + x_or_y, new float[] { 0.6f, 10.0f });
            splashAnimators[i].setDuration(300);
            splashAnimators[i].setStartDelay(0);
            splashAnimators[i].setInterpolator(new OvershootInterpolator());

            volumeAnimators[i] = ObjectAnimator.ofFloat(volumeShadow, "scale" + x_or_y, new float[] { 0.6f, 10.0f });
            volumeAnimators[i].setDuration(133);
            volumeAnimators[i].setInterpolator(new AccelerateDecelerateInterpolator());

            // The 1.0 to 1.0 values are replaced by scaleMicButton before every start.
            micAnimators[i] = ObjectAnimator.ofFloat(micButton, "scale" + x_or_y, new float[] { 1.0f, 1.0f });
            micAnimators[i].setDuration(400);
            micAnimators[i].setInterpolator(new OvershootInterpolator());
        }

        // Starts both circles at 0.6, the low end used by scaleSplash and by the volume formula at
        // amplitude 0.
        splashView.setScaleX(0.6f);
        splashView.setScaleY(0.6f);
        volumeShadow.setScaleX(0.6f);
        volumeShadow.setScaleY(0.6f);

        whiteCircle = getResources().getDrawable(R2.Drawables.white_circle_fill);
        redCircle = getResources().getDrawable(R2.Drawables.red_circle_fill);
        pastelRed = getResources().getColor(R2.Colors.belranix_pastel_red);
    }

    private void initViews()
    {
        splashView = findViewById(R2.Ids.chat_media_audio_splash);
        volumeShadow = findViewById(R2.Ids.chat_media_audio_volume_shadow);
        timerText = (TextView) findViewById(R2.Ids.chat_media_audio_timer_text);
        descriptionText = (TextView) findViewById(R2.Ids.chat_media_audio_description);
        recordText = (TextView) findViewById(R2.Ids.chat_media_record_text);
        cancelTooltip = findViewById(R2.Ids.chat_media_audio_cancel_tooltip);

        // Kept visible; only its translationY moves it in and out of place.
        cancelTooltip.setVisibility(View.VISIBLE);

        cancelTooltipOffset = getContext().getResources().getDimensionPixelOffset(R2.Dimens.chat_media_sound_cancel_tooltip_offset_y);
        cancelTooltip.setTranslationY(cancelTooltipOffset);
        cancelTooltipAnimator = ObjectAnimator.ofFloat(cancelTooltip, "translationY", new float[] { cancelTooltipOffset, 0 });
        cancelTooltipAnimator.setDuration(300);

        // Unary minus applies to the sum before the integer division by 4.
        slideOffset = -(getResources().getDimensionPixelOffset(R2.Dimens.chat_media_submenu_height_default) + getResources().getDimensionPixelOffset(R2.Dimens.chat_media_sound_mic_btn_size)) / 4;

        timerColor = getResources().getColor(R2.Colors.black_25);

        timerAnimator = ObjectAnimator.ofFloat(timerText, "translationY", new float[] { 0.0f, 0.0f });
        timerAnimator.setInterpolator(new OvershootInterpolator());

        // A duration of 0 places the timer at slideOffset at once, matching the description set
        // below.
        slideTimer(slideOffset, false);

        descriptionText.setTranslationY(slideOffset);
    }

    private void setupTouchListener()
    {
        micButton = findViewById(R2.Ids.chat_media_audio_mic_btn);
        micButton.setOnTouchListener(new OnTouchListener()
        {
            // Button bounds in parent coordinates, captured on each accepted press.
            Rect bounds = new Rect();
            // Last side of the bounds seen, so moves react only when the finger crosses the edge.
            boolean inBounds = true;
            // True only for a gesture whose ACTION_DOWN started a recording; other gestures'
            // releases do nothing.
            boolean ownsGesture = false;

            private void onActionDown(View v)
            {
                Log.d("chatmediasoundview", "ACTION_DOWN");
                // A press while touchActive is still true (still held or within the 1 s cooldown)
                // leaves ownsGesture false.
                ownsGesture = !touchActive;
                if (!touchActive)
                {
                    touchActive = true;
                    captureBounds(bounds, v);
                    startRecordingFromTouch();
                    showPressedState();
                }
            }

            private void onActionMove(MotionEvent event, View v)
            {
                Log.d("chatmediasoundview", "ACTION_MOVE");

                boolean inside = isInside(event, bounds, v);
                if (inside != inBounds)
                {
                    inBounds = !inBounds;

                    if (inBounds)
                    {
                        showReleaseToSend();
                    }
                    else
                    {
                        showReleaseToCancel();
                    }

                    Log.v("chatmediasoundview", inBounds ? "revert cancel!" : "start cancel!");
                }
            }

            private void onActionUp(MotionEvent event, View v)
            {
                if (!ownsGesture)
                {
                    return;
                }
                ownsGesture = false;
                // ACTION_CANCEL always counts as outside, so a cancelled gesture aborts rather
                // than finishes.
                boolean inside = event.getAction() == MotionEvent.ACTION_UP && isInside(event, bounds, v);
                Log.d("chatmediasoundview", inside ? "ACTION_UP-InBounds" : "ACTION_UP-OutBounds");

                if (inside)
                {
                    finishRecording();
                }
                else
                {
                    // inside is always false in this branch.
                    recorder.abortRecording(inside);
                }

                // After an abort, fail is true and the record label turns pastel red until the 300
                // ms runnable in showRecordingState makes it white.
                showRecordingState(!inside);
                recordingStarted = false;

                // The 1 s cooldown blocks a quick re-press from starting a new recording.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        touchActive = false;
                    }
                }, 1000);
            }

            private boolean isInside(MotionEvent event, Rect r, View v)
            {
                // Event coordinates are relative to v; adding left and top moves them into the
                // parent space of bounds, e.g. left 100 and x 20 test 120.
                return r.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY());
            }

            private void captureBounds(Rect r, View v)
            {
                r.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            }

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        onActionDown(v);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        onActionMove(event, v);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onActionUp(event, v);
                        break;
                }

                return true;
            }

        });
    }

    private void finishRecording()
    {
        // Runs 350 ms after release. recordingStarted is captured at release, before onActionUp
        // clears it. When it was false, stopRecording decides the branch. When it was true,
        // stopRecording is skipped.
        final boolean maxReached = recordingStarted;
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // final_state is true when the maximum was reached or stopRecording(true) returned
                // true; it chooses discardRecording, otherwise cancelRecording(false, true).
                boolean final_state = false;

                if (maxReached || recorder.stopRecording(true))
                {
                    final_state = true;
                }
                if (final_state)
                {
                    recorder.discardRecording();
                }
                else
                {
                    recorder.cancelRecording(final_state, true);
                }
            }
        }, 350);
    }

    /**
     * Returns the UI to idle after release. Splash and volume shadow shrink to 0.6 over 900 ms and
     * the mic returns to 1.0. The description is hidden, the timer slides back and reads 0:00
     * after 200 ms, and colours are restored after 300 ms.
     */
    private void showRecordingState(boolean fail)
    {
        inCancelState = false;
        timerText.setVisibility(View.VISIBLE);
        scaleSplash(0.6f, 900);
        scaleVolumeShadow(0, 900);
        scaleMicButton(1.0f);
        recordText.setVisibility(VISIBLE);

        if (fail)
        {
            recordText.setTextColor(pastelRed);
        }

        recordText.setText(getResources().getString(R2.Strings.record));

        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                micButton.setBackgroundDrawable(redCircle);
                timerText.setTextColor(timerColor);
                recordText.setTextColor(Color.WHITE);
            }
        }, 300);

        descriptionText.setVisibility(View.GONE);
        descriptionText.setTextColor(Color.WHITE);

        slideTimerAnimated(slideOffset);

        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                timerText.setText("0:00");
            }
        }, 200);

        showCancelTooltip();
    }

    /**
     * On press the mic shrinks to 0.7, the timer turns pastel red and the tooltip moves to 0.
     */
    private void showPressedState()
    {
        slideTimerAnimated(slideOffset);
        timerText.setTextColor(pastelRed);
        scaleMicButton(0.7f);
        hideCancelTooltip();
    }

    /**
     * Finger back inside: the splash shrinks, the red mic returns and the tooltip moves to 0. The
     * description appears only when the maximum was already reached.
     */
    private void showReleaseToSend()
    {
        inCancelState = false;
        scaleSplashDefault(0.6f);
        micButton.setBackgroundDrawable(redCircle);
        scaleMicButton(0.7f);
        slideTimerAnimated(slideOffset);
        recordText.setVisibility(VISIBLE);
        if (!recordingStarted)
        {
            descriptionText.setVisibility(View.GONE);
        }
        else
        {
            descriptionText.setVisibility(VISIBLE);
            descriptionText.setText(getResources().getString(R2.Strings.release_to_send_audio));
            descriptionText.setTextColor(pastelRed);
            recordText.setTextColor(Color.WHITE);
        }

        timerText.setTextColor(pastelRed);
        hideCancelTooltip();
    }

    /**
     * Finger outside: the splash grows to 10 to fill the area, the mic turns white and the timer
     * slides to 0. The record label stays visible only after the maximum was reached.
     */
    private void showReleaseToCancel()
    {
        inCancelState = true;
        scaleSplashDefault(10.0f);
        micButton.setBackgroundDrawable(whiteCircle);
        scaleMicButton(1.0f);
        slideTimerAnimated(0);

        descriptionText.setVisibility(VISIBLE);
        descriptionText.setTextColor(Color.WHITE);
        descriptionText.setText(getResources().getString(R2.Strings.release_to_cancel_recording));

        if (recordingStarted == true)
        {
            recordText.setVisibility(VISIBLE);
            recordText.setTextColor(pastelRed);
        }
        else
        {
            recordText.setVisibility(GONE);
        }
        showCancelTooltip();
    }

    private void showCancelTooltip()
    {
        // Starting from the current translationY lets a show that interrupts a hide reverse
        // smoothly.
        cancelTooltipAnimator.setFloatValues(cancelTooltip.getTranslationY(), cancelTooltipOffset);
        cancelTooltipAnimator.start();
    }

    private void hideCancelTooltip()
    {
        cancelTooltipAnimator.setFloatValues(cancelTooltip.getTranslationY(), 0);
        cancelTooltipAnimator.start();
    }

    private void scaleMicButton(float scale)
    {
        for (int i = 0; i < 2; ++i)
        {
            micAnimators[i].cancel();
            // Both axes start from getScaleX; this works because X and Y always receive the same
            // target.
            micAnimators[i].setFloatValues(micButton.getScaleX(), scale);
            micAnimators[i].start();
        }
    }

    private void scaleSplashDefault(float scale)
    {
        scaleSplash(scale, 300);
    }

    private void scaleSplash(float scale, int duration)
    {
        for (int i = 0; i < 2; ++i)
        {
            splashAnimators[i].cancel();
            // Duration is set on every call because showRecordingState uses 900 ms and
            // scaleSplashDefault uses 300 ms.
            splashAnimators[i].setDuration(duration);
            splashAnimators[i].setFloatValues(splashView.getScaleX(), scale);
            splashAnimators[i].start();
        }
    }

    /**
     * Passes the UI listener straight to the recorder, so initialize must have run.
     */
    public void setAudioListener(AudioRecorder.RecordingUi uiListener)
    {
        recorder.setUiListener(uiListener);
    }

    private void startRecordingFromTouch()
    {
        // Clears the maximum flag so a new gesture starts with the normal timer display.
        recordingStarted = false;
        recorder.startRecording();
    }

    @Override
    public void onAmplitude(final int amp)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // An amplitude of 0 is ignored, leaving the shadow at its current size.
                if (amp != 0)
                {
                    Log.v("chatmediasoundview", "volume:" + amp);
                    scaleVolumeShadow(amp, 133);
                }
            }
        });
    }

    @Override
    public void onElapsedSeconds(final int elapsed)
    {
        // Checked on the calling thread before posting; once the maximum is reached, elapsed
        // updates no longer touch the hidden timer.
        if (recordingStarted == false)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (elapsed > 0)
                    {
                        timerText.setText(formatDuration(elapsed));
                    }
                    else
                    {
                        timerText.setText("0:00");
                    }
                }
            });
        }
    }

    /**
     * Minutes and zero-padded seconds, e.g. 125 gives 2:05 and 60 gives 1:00.
     */
    private String formatDuration(int seconds)
    {
        int sec = seconds % 60;
        return new StringBuilder().append(seconds / 60).append(":").append(sec < 10 ? "0" : "").append(sec).toString();
    }

    private void scaleVolumeShadow(int amplitude, int duration)
    {
        animateVolumeScale(volumeAnimators[0], amplitude, duration);
        animateVolumeScale(volumeAnimators[1], amplitude, duration);
    }

    private void animateVolumeScale(ObjectAnimator animator, int amplitude, int duration)
    {
        animator.setDuration(duration);
        // Target scale is 0.6 plus amplitude / 10000, e.g. 5000 gives 1.1 and 0 gives the resting
        // 0.6.
        animator.setFloatValues(volumeShadow.getScaleX(), 0.6f + ((float) amplitude / 10000));
        animator.start();
    }

    private void slideTimer(int y, boolean animate)
    {
        timerAnimator.cancel();
        // A duration of 0 makes the animator jump straight to y.
        timerAnimator.setDuration(animate ? 300 : 0);
        timerAnimator.setFloatValues(timerText.getTranslationY(), y);
        timerAnimator.start();
    }

    private void slideTimerAnimated(int y)
    {
        slideTimer(y, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        Log.v("chatmediasoundview", "onMeasure(): " + left + " " + top + " " + right + " " + bottom);
    }

    /**
     * Called when the recorder hits its maximum. The timer is swapped for the record label showing
     * the maximum length, e.g. 60000 ms gives 1:00. The description matches the current drag side,
     * and the shadow shrinks to 0.6.
     */
    @Override
    public void onMaxReached()
    {
        recordingStarted = true;
        scaleVolumeShadow(0, 900);
        descriptionText.setVisibility(VISIBLE);
        recordText.setVisibility(VISIBLE);
        recordText.setText(formatDuration(recorder.getMaxDurationMs() / 1000));
        if (inCancelState)
        {
            descriptionText.setText(getResources().getString(R2.Strings.release_to_cancel_recording));
            descriptionText.setTextColor(Color.WHITE);
            recordText.setTextColor(pastelRed);
        }
        else
        {
            descriptionText.setText(getResources().getString(R2.Strings.release_to_send_audio));
            descriptionText.setTextColor(pastelRed);
            recordText.setTextColor(Color.WHITE);
        }
        timerText.setVisibility(View.GONE);
    }

    /**
     * Returns the recorder itself, typed as AudioRecording.
     */
    public AudioRecording getAudioRecording()
    {
        return recorder;
    }
}
