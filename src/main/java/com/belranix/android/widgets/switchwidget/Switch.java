/*
 * A two-state toggle drawn as a track with a sliding thumb to the right of the button's own text,
 * with the on or off label drawn on the thumb. The constructor reads the drawables, texts,
 * paddings and text appearance from styled attributes. onMeasure derives the switch and thumb
 * widths from the widest label, onLayout places the switch rectangle against the right padding
 * according to vertical gravity, and onDraw paints the track, thumb and label from those cached
 * bounds. Touch handling goes from idle to down when a press lands on the thumb, then to dragging
 * once movement passes the touch slop; stopDrag then settles the checked state from fling velocity
 * or thumb position.
 */
package com.belranix.android.widgets.switchwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.branovan.android.R;


/**
 * A Switch is a two-state toggle switch widget that can select between two options. The
 * user may drag the "thumb" back and forth to choose the selected option, or simply tap 
 * to toggle as if it were a checkbox.
 */
public class Switch extends CompoundButton {
	

	
    private final Drawable thumbDrawable;
    private final Drawable trackDrawable;
    /**
     * Scratch rect shared by several methods; each getPadding call overwrites it, so its values
     * are only valid right after the call that filled them.
     */
    private final Rect padding = new Rect();
    /**
     * Fed every touch event so stopDrag can measure fling speed; cleared on an up or cancel that
     * ends without a drag.
     */
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    /**
     * Scaled minimum fling speed in pixels per second, compared against the velocity computed in
     * stopDrag.
     */
    private final int minFlingVelocity;

    // Touch mode
    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;

    private int touchMode;
    /**
     * Thumb offset in pixels from the inner left edge of the track, kept between 0 (off) and
     * getThumbScrollRange (on).
     */
    private float thumbPosition;
    /**
     * Widest label plus switchPadding on both sides, set in onMeasure.
     */
    private int thumbWidth;
    /**
     * During a drag only lastTouchX is refreshed, and only when the thumb actually moved.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Movement beyond this many pixels turns a press into a drag; it also widens the thumb hit box
     * in hitThumb.
     */
    private final int touchSlop;

    /**
     * Switch bounds in view coordinates, computed in onLayout and read by onDraw and hitThumb.
     */
    private int switchLeft;
    private int switchTop;
    private int switchRight;
    private int switchBottom;
    private int switchWidth;
    private int switchHeight;
    /**
     * Space on each side of a label inside the thumb; it appears four times in the switch width,
     * twice per half.
     */
    private final int switchPadding;
    private CharSequence textOn;
    private CharSequence textOff;
    private final TextPaint textPaint;
    private ColorStateList textColors;
    /**
     * Built lazily in onMeasure and nulled by setTextOn or setTextOff so the next measure rebuilds
     * them.
     */
    private Layout textOnLayout;
    private Layout textOffLayout;
    /**
     * Extra right padding, applied only when the button has its own text.
     */
    private final int compoundPaddingRight;
    private final int minWidth;

	
	
	    /**
     * Construct a new Switch with default styling.
     *
     * @param context The Context that will determine this widget's theming.
     */
    public Switch(Context context) {
        this(context, null);
    }
	
    /**
     * Construct a new Switch with default styling, overriding specific style
     * attributes as requested.
     * 
     * @param context The Context that will determine this widget's theming.
     * @param attrs Specification of attributes that should deviate from default styling.
     */
    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchStyle);
    }

    /**
     * Construct a new Switch with a default style determined by the given theme attribute,
     * overriding specific style attributes as requested.
     *
     * @param context The Context that will determine this widget's theming.
     * @param attrs Specification of attributes that should deviate from the default styling.
     * @param defStyle An attribute ID within the active theme containing a reference to the
     *                 default style for this widget.
     */
    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        final Resources res = getResources();
        // Setting the paint density lets text layout account for screen density.
        textPaint.density = res.getDisplayMetrics().density;

        // Indices follow the order of R.styleable.Switch: 0 thumb, 1 track, 2 on
        // text, 3 off text, 4 padding, 5 text appearance, 6 min width, 7 extra right padding.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyle, 0);
        thumbDrawable = a.getDrawable(0);
        trackDrawable = a.getDrawable(1);
        textOn = a.getText(2);
        textOff = a.getText(3);
        switchPadding = a.getDimensionPixelSize(4, 0);
        minWidth = a.getDimensionPixelSize(6, 0);
        compoundPaddingRight = a.getDimensionPixelSize(7, 0);

        int appearance = a.getResourceId(5, 0);
        // A text appearance is applied only when one is configured; it must be read before the
        // TypedArray is recycled.
        if (appearance != 0) {
            applyTextAppearance(context, appearance);
        }
        a.recycle();

        final ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        // Refresh display with current params
        refreshDrawableState();
        // Re-applies the current state so thumbPosition is recomputed once this class's fields are
        // set.
        setChecked(isChecked());
    }

    /**
     * Reads colour, size, typeface and style from a text appearance resource. A missing colour
     * falls back to the button's text colours, and a size causes relayout only when it is non-zero
     * and differs from the current one.
     */
    public void applyTextAppearance(Context context, int resid) {
        TypedArray appearance =
                context.obtainStyledAttributes(resid, R.styleable.SwitchTextAppearance);

        // Indices into R.styleable.SwitchTextAppearance: 3 colour, 0 size, 1 typeface, 2
        // style. With no colour given, the button's own text colours are used.
        ColorStateList colors = appearance.getColorStateList(3);
        if (colors != null) {
            textColors = colors;
        } else {
            textColors = getTextColors();
        }

        int textSize = appearance.getDimensionPixelSize(0, 0);
        if (textSize != 0 && textSize != textPaint.getTextSize()) {
            textPaint.setTextSize(textSize);
            requestLayout();
        }

        int typefaceIndex = appearance.getInt(1, -1);
        int styleIndex = appearance.getInt(2, -1);
        applyTypefaceFromAttrs(typefaceIndex, styleIndex);

        appearance.recycle();
    }

    /**
     * Index 1 is sans serif, 2 serif and 3 monospace; any other value, including -1 when unset,
     * leaves null so the style alone picks the face.
     */
    private void applyTypefaceFromAttrs(int typefaceIndex, int styleIndex) {
        Typeface tf = null;
        switch (typefaceIndex) {
            case 1:
                tf = Typeface.SANS_SERIF;
                break;

            case 2:
                tf = Typeface.SERIF;
                break;

            case 3:
                tf = Typeface.MONOSPACE;
                break;
        }

        applyTypefaceStyle(tf, styleIndex);
    }

    public void applyTypefaceStyle(Typeface tf, int style) {
        // Any bold or italic the resulting typeface lacks is faked on the paint. For example,
        // style 3 (bold italic) on a face whose style is 1 (bold) gives need = 3 & ~1 = 2, so the
        // text is skewed by -0.25 without fake bold.
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            setSwitchTypeface(tf);
            final int typefaceStyle = tf != null ? tf.getStyle() : 0;
            final int need = style & ~typefaceStyle;
            textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            setSwitchTypeface(tf);
        }
    }

    public void setSwitchTypeface(Typeface tf) {
        // Identity check, so only a different typeface object causes relayout and redraw.
        if (textPaint.getTypeface() != tf) {
            textPaint.setTypeface(tf);
            requestLayout();
            invalidate();
        }
    }

    public CharSequence getTextOn() {
        return textOn;
    }

    public void setTextOn(CharSequence textOn) {
        this.textOn = textOn;
        // Dropping the cached layout makes the next onMeasure rebuild it for the new text.
        textOnLayout = null;
        requestLayout();
    }

    public CharSequence getTextOff() {
        return textOff;
    }

    public void setTextOff(CharSequence textOff) {
        this.textOff = textOff;
        textOffLayout = null;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (textOnLayout == null) {
            textOnLayout = makeLayout(textOn);
        }
        if (textOffLayout == null) {
            textOffLayout = makeLayout(textOff);
        }

        trackDrawable.getPadding(padding);
        final int maxTextWidth = Math.max(textOnLayout.getWidth(), textOffLayout.getWidth());
        // Two label widths plus four paddings plus the track's own padding, floored at minWidth.
        // For example, labels of 30 and 40px with padding 8 and track padding 2+2 give 80 + 32 + 4
        // = 116, and thumbWidth becomes 40 + 16 = 56.
        final int switchWidth = Math.max(minWidth, maxTextWidth * 2 + switchPadding * 4
                + padding.left + padding.right);
        final int switchHeight = trackDrawable.getIntrinsicHeight();

        thumbWidth = maxTextWidth + switchPadding * 2;

        int width = 0;
        int height = 0;

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                width = Math.min(widthSize, switchWidth);
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(heightSize, switchHeight);
                break;
        }

        // Stored before super.onMeasure because getCompoundPaddingRight, used while measuring the
        // text, reads switchWidth.
        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredHeight = getMeasuredHeight();
        // The view is never measured shorter than the track.
        if (measuredHeight < switchHeight) {
            setMeasuredDimension(getMeasuredWidth(), switchHeight);
        }
    }

    private Layout makeLayout(CharSequence text) {
        // Layout exactly as wide as the text needs, rounded up to whole pixels.
        return new StaticLayout(text, textPaint,
                (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)),
                Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
    }

    private boolean hitThumb(float x, float y) {
        // Uses the thumb's padding, overwriting whatever the track stored in the shared rect.
        thumbDrawable.getPadding(padding);
        final int thumbTop = switchTop - touchSlop;
        // The left edge sits touchSlop before the thumb. The right edge starts from that edge, so
        // the slop cancels there: with switchLeft 100, position 20, slop 8, width 56 and padding
        // 0, the box spans x from 112 to 176, and its full height plus slop above and below.
        final int thumbLeft = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
        final int thumbRight = thumbLeft + thumbWidth +
                padding.left + padding.right + touchSlop;
        final int thumbBottom = switchBottom + touchSlop;
        return x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event reaches the tracker, including ones later consumed here, so velocity covers
        // the whole gesture.
        velocityTracker.addMovement(ev);
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // A press on the thumb only arms a possible drag; the event still falls through to
                // super so normal press handling starts.
                if (isEnabled() && hitThumb(x, y)) {
                    touchMode = TOUCH_MODE_DOWN;
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                switch (touchMode) {
                    case TOUCH_MODE_IDLE:
                        // Didn't target the thumb, treat normally.
                        break;

                    case TOUCH_MODE_DOWN: {
                        final float x = ev.getX();
                        final float y = ev.getY();
                        // Passing the slop on either axis starts a drag, and the parent is told
                        // not to intercept so scrolling containers cannot take the gesture.
                        if (Math.abs(x - lastTouchX) > touchSlop ||
                                Math.abs(y - lastTouchY) > touchSlop) {
                            touchMode = TOUCH_MODE_DRAGGING;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            lastTouchX = x;
                            lastTouchY = y;
                            return true;
                        }
                        break;
                    }

                    case TOUCH_MODE_DRAGGING: {
                        final float x = ev.getX();
                        // The new position is the old one plus the finger delta, clamped to
                        // 0..range. For example, with range 60, position 50 and a 20px move, it
                        // becomes 60.
                        final float dx = x - lastTouchX + thumbPosition;
                        final float newPos = Math.max(0,
                                Math.min(dx, (float) getThumbScrollRange()));
                        // While the thumb is pinned at an end, lastTouchX stays fixed, so the
                        // finger must return past that point before the thumb moves again.
                        if (newPos != thumbPosition) {
                            thumbPosition = newPos;
                            lastTouchX = x;
                            invalidate();
                        }
                        return true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A drag ends in stopDrag and the up is consumed, so the superclass never turns it
                // into a click.
                if (touchMode == TOUCH_MODE_DRAGGING) {
                    stopDrag(ev);
                    return true;
                }
                // A tap without a drag reaches super, which toggles the state like a checkbox
                // click.
                touchMode = TOUCH_MODE_IDLE;
                velocityTracker.clear();
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Sends a cancel copy of the event to the superclass so it clears its press state without
     * clicking; the copy is recycled afterwards.
     */
    private void cancelTouch(MotionEvent ev) {
        final MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void stopDrag(MotionEvent ev) {
        touchMode = TOUCH_MODE_IDLE;

        // Up and not canceled, also checks the switch has not been disabled during the drag
        final boolean commitChange =
                ev.getAction() == MotionEvent.ACTION_UP && isEnabled();

        cancelTouch(ev);

        // A cancel, or a switch disabled during the drag, falls to the else branch and snaps the
        // thumb back to the current state.
        if (commitChange) {
            // Velocity in pixels per second. A fling faster than the minimum decides by direction
            // (rightward means checked); a slower release uses the half-way rule.
            velocityTracker.computeCurrentVelocity(1000);
            final float xVel = velocityTracker.getXVelocity();
            boolean newState;
            if (Math.abs(xVel) > minFlingVelocity) {
                newState = xVel > 0;
            } else {
                newState = getTargetCheckedState();
            }

            applyChecked(newState);
        } else {
            applyChecked(isChecked());
        }
    }

    private void applyChecked(boolean newState) {
        setChecked(newState);
    }

    /**
     * Integer half of the range: with range 61 the threshold is 30, so a position of 30.0 is on
     * and 29.9 is off.
     */
    private boolean getTargetCheckedState() {
        return thumbPosition >= getThumbScrollRange() / 2;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Snaps the thumb to the matching end of its range on every state change.
        thumbPosition = checked ? getThumbScrollRange() : 0;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Recomputed here because switchWidth and thumbWidth may have changed in the preceding
        // measure.
        thumbPosition = isChecked() ? getThumbScrollRange() : 0;

        final int switchRight = getWidth() - getPaddingRight();
        final int switchLeft = switchRight - switchWidth;

        int switchTop = 0;
        int switchBottom = 0;
        // TOP and any unmatched gravity share the first case. For centring, padding top 4, height
        // 48, padding bottom 4 and switchHeight 30 give (4 + 48 - 4) / 2 - 15 = 9.
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -
                        switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }

        this.switchLeft = switchLeft;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = switchRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int switchLeft = this.switchLeft;
        int switchTop = this.switchTop;
        int switchRight = this.switchRight;
        int switchBottom = this.switchBottom;

        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(canvas);

        canvas.save();

        trackDrawable.getPadding(padding);

        final int switchInnerLeft = switchLeft + padding.left;
        final int switchInnerTop = switchTop + padding.top;
        final int switchInnerRight = switchRight - padding.right;
        final int switchInnerBottom = switchBottom - padding.bottom;
        // Clips horizontally to the track's inner area but keeps the full switch height, so the
        // thumb cannot paint past the track's sides.
        canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);

        thumbDrawable.getPadding(padding);

        final int thumbPos = (int) (thumbPosition + 0.5f);
        // The thumb's padding lies outside its content, so the content starts exactly at the inner
        // left plus the rounded position.
        final int thumbLeft = switchInnerLeft - padding.left + thumbPos;
        final int thumbRight = switchInnerLeft + thumbPos + thumbWidth + padding.right;

        thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
        thumbDrawable.draw(canvas);

        if (textColors != null) {
            textPaint.setColor(textColors.getColorForState(getDrawableState(),
                    textColors.getDefaultColor()));
        }
        textPaint.drawableState = getDrawableState();

        // The label follows the thumb position rather than isChecked, so it flips as a drag
        // crosses half-way; it is centred on the thumb and on the inner track height.
        final Layout switchText = getTargetCheckedState() ? textOnLayout : textOffLayout;
        canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2,
                (switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight() / 2);
        switchText.draw(canvas);

        // Undoes the clip and the label translation from this pass.
        canvas.restore();
    }

    @Override
    public int getCompoundPaddingRight() {
        // Reserves the switch width to the right of the text, adding compoundPaddingRight only
        // when there is text.
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += compoundPaddingRight;
        }
        return padding;
    }

    private int getThumbScrollRange() {
        if (trackDrawable == null) {
            return 0;
        }
        trackDrawable.getPadding(padding);
        return switchWidth - thumbWidth - padding.left - padding.right;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so the checked state can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Pushes the view state to both drawables so pressed and checked looks follow the widget.
        final int[] myDrawableState = getDrawableState();
        if (thumbDrawable != null) {
            thumbDrawable.setState(myDrawableState);
        }
        if (trackDrawable != null) {
            trackDrawable.setState(myDrawableState);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the thumb and track schedule invalidations on this view.
        return super.verifyDrawable(who) || who == thumbDrawable || who == trackDrawable;
    }

    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
}
