/*
 * Draws a week-long line chart from ProfileStats: seven evenly spaced grid columns, a dot per
 * daily value joined by lines, and a day-of-month label under each column. setPopularityData fills
 * the values, labels and the level that colours the newest dot, and onSizeChanged derives the
 * column spacing and plot height that drawing and tapping rely on. startAnimation drives progress
 * from 0 to 2000, and each element fades in over its own window of that range, giving a staggered
 * reveal. A tap selects the nearest column and reports it to an optional listener.
 */
package com.belranix.android.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.belranix.android.activities.Popularity;

import java.util.Calendar;

import unnamed.ProfileStats;

public class PopularityChart extends View {

    public interface ChartSelectionListener {
        void onSelectionChanged(int selection);
    }

    /**
     * Holds up to seven daily values in the order the stats list them. It starts as an empty
     * array, so a draw before any data arrives draws no dots or lines.
     */
    private int[] values;
    /**
     * Holds seven two-digit day-of-month strings, one per column; it is null until data is set,
     * except in the layout editor.
     */
    private String[] labels;

    private int leftMargin;
    private int bottomMargin;
    private int labelTextSize;
    private float dotRadius;

    private Paint linePaint;
    private Paint dotFillPaint;
    private Paint dotStrokePaint;
    private Paint gridPaint;
    private Paint labelPaint;
    /**
     * Horizontal distance between neighbouring columns, set in onSizeChanged; until the first
     * layout it is 0, which stacks every column at leftMargin.
     */
    private float xStep;
    /**
     * Height of the plot area above the label strip: the view height minus bottomMargin.
     */
    private int chartHeight;
    private int labelOffset;
    private int verticalPadding;
    /**
     * Level derived from the popularity score; getTodaysColor turns it into the colour of the
     * newest dot.
     */
    private int todayLevel;

    /**
     * Progress is in the range 0 ~ 2000
     */
    private float progress;

    /**
     * -1 means no column is selected; any other value is a column whose grid line, label and dot
     * are drawn emphasised.
     */
    private int selection = -1;
    private GestureDetector gestureDetector;
    private ChartSelectionListener selectionListener;

    private int maxValue;
    private int minValue;
    private int valueRange;
    /**
     * Eases every animFraction window, so each element slows down as it finishes appearing.
     */
    private Interpolator interpolator;

    public PopularityChart(Context context) {
        super(context);
        initPaints();
    }

    public PopularityChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PopularityChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    {
        // Instance initialisers run after the View constructor and before initPaints, so values is
        // never null.
        values = new int[0];
        interpolator = new DecelerateInterpolator();
    }

    private void initPaints() {
        // Touches from onTouchEvent pass through this detector; only a completed single tap acts,
        // through handleTap.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handleTap(e);
                return true;
            }

            // Claiming the down event keeps the rest of the gesture coming, which the detector
            // needs before it can report the tap.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        // Line paint for connecting the points
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(toPx(1));

        // Dot fill paint
        dotFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotFillPaint.setStyle(Paint.Style.FILL);
        dotFillPaint.setColor(0xFF057BCD);

        // Dot stroke paint
        dotStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotStrokePaint.setStyle(Paint.Style.STROKE);
        dotStrokePaint.setColor(0xFFFFFFFF);
        dotStrokePaint.setStrokeWidth(toPx(2));

        // Grid paint
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(0xFFFFFFFF);
        gridPaint.setAlpha(0x4D);
        gridPaint.setStrokeWidth(toPx(1));

        // Label paint
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setAlpha(0x80);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(toPx(12));
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Sizes are given in dp and converted to pixels. The label strip is three label heights
        // tall, and labels rest 1.5 label heights above the bottom edge.
        this.leftMargin = (int) toPx(45);
        this.labelTextSize = (int) toPx(12);
        this.dotRadius = toPx(5);
        this.bottomMargin = labelTextSize * 3;
        this.labelOffset = (int) (labelTextSize * 1.5f);
        this.verticalPadding = (int) toPx(10);


        // The layout editor has no stats, so placeholder labels let the preview show the bottom
        // row.
        if (isInEditMode()) {
            labels = new String[]{"01", "02", "03", "04", "05", "06", "07"};
        }
    }

    /**
     * Finds the nearest of the seven columns by horizontal distance. With leftMargin 135 and xStep
     * 100, a tap at x 250 is 15 from column 1 (x 235) and 85 from column 2, so column 1 wins.
     * Tapping the column that is already selected, or a column with no value, clears the
     * selection.
     */
    private void handleTap(MotionEvent e) {
        int min = Integer.MAX_VALUE;
        int minIndex = 0;

        for (int i = 0; i < 7; ++i) {
            int delta = (int) Math.abs(xForIndex(i) - e.getX());
            if (delta < min) {
                min = delta;
                minIndex = i;
            }
        }

        if (minIndex != getSelection() && minIndex < values.length) {
            setSelection(minIndex);
        } else {
            setSelection(-1);
        }
    }

    public int getSelection() {
        return selection;
    }

    /**
     * Stores the index, notifies the listener even when the index is unchanged, and redraws.
     */
    public void setSelection(int selection) {
        this.selection = selection;

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(this.selection);
        }

        invalidate();
    }

    /**
     * Leaves progress alone: at progress 0 every element is fully transparent, so call
     * startAnimation to make new data visible.
     */
    public void setPopularityData(ProfileStats stats) {
        todayLevel = Popularity.levelFor(stats.popularityScore);

        setData(stats);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    private void setData(ProfileStats stats) {
        // Copies the first entries, up to seven, while tracking their minimum and maximum. With a
        // single entry or all-equal values, valueRange is 0 and normalizedValue places the points
        // at mid-height.
        int dayCount = Math.min(stats.dailyStats.size(), 7);
        int i;

        values = new int[dayCount];

        if (dayCount > 0) {
            i = Math.max(0, dayCount - 7);
            this.maxValue = this.minValue = stats.dailyStats.get(i).value;

            for (; i < dayCount; ++i) {
                int value = stats.dailyStats.get(i).value;
                values[i] = value;

                maxValue = Math.max(value, maxValue);
                minValue = Math.min(value, minValue);
            }
            valueRange = maxValue - minValue;
        } else {
            minValue = maxValue = valueRange = 0;
        }

        // Labels always fill all seven columns through stats.dateForIndex, even when there are
        // fewer values.
        labels = new String[7];

        for (int k = 0; k < 7; ++k) {
            Calendar cal = stats.dateForIndex(k);
            String date = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
            labels[k] = date;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Seven columns leave six gaps between the two side margins. For w 1080 and leftMargin
        // 135, xStep is 810 / 6 = 135, and the last column sits at 945, 135 from the right edge.
        xStep = (float) (w - (leftMargin * 2)) / 6f;
        chartHeight = h - bottomMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getDefaultSize takes the parent's size for EXACTLY and AT_MOST specs and 0 for
        // UNSPECIFIED, so the chart fills whatever space it is offered.
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The call order sets the stacking: grid at the back, dots over the lines, labels last.
        drawGrid(canvas);
        drawLines(canvas);
        drawPoints(canvas);
        drawLabels(canvas);
    }

    private void drawLabels(Canvas canvas) {
        if (labels == null) {
            return;
        }

        for (int i = 0; i < 7; ++i) {
            // Label i appears between progress 500 + 100i and 900 + 100i, the same window as its
            // dot.
            float a = animFraction(500 + i * 100, 900 + i * 100);

            float alpha = (i == selection) ? 1.0f : 0.5f;
            labelPaint.setAlpha((int) (alpha * 255.0f * a));

            // Labels slide up from below the view into place
            int x = xForIndex(i);
            // from is the resting baseline above the bottom edge and to lies just below the view;
            // as a rises from 0 to 1, y moves from to up to from.
            int from = canvas.getHeight() - labelOffset;
            int to = canvas.getHeight() + labelTextSize;
            int y = (int) (a * (from - to) + to);

            canvas.drawText(labels[i], x, y, labelPaint);
        }
    }

    private void drawLines(Canvas canvas) {
        if (values.length == 0) {
            return;
        }

        int lastX = 0;
        int lastY = yForIndex(0);

        // With a full week of data, a flat line leads in from the left edge to the first point
        boolean skipFirst = values.length < 7;

        // The line fades in over the longest window, 500 to 2000, and finishes as the animation
        // ends.
        float a = animFraction(500, 2000);
        linePaint.setAlpha((int) (a * 255.0f));

        for (int i = 0; i < values.length; ++i) {
            if (i == 0 && skipFirst) {
                lastX = xForIndex(0);
                continue;
            }

            int x = xForIndex(i);
            int y = yForIndex(i);

            canvas.drawLine(lastX, lastY, x, y, linePaint);

            lastX = x;
            lastY = y;
        }
    }

    private void drawPoints(Canvas canvas) {
        for (int i = 0; i < values.length; ++i) {
            int x = xForIndex(i);
            int y = yForIndex(i);

            drawPoint(x, y, canvas, i);
        }
    }

    private void drawPoint(int x, int y, Canvas canvas, int index) {
        // The last value takes the level colour. Every other dot resets the shared paint to the
        // default dot colour, so the level colour never carries over.
        if (index == values.length - 1) {
            dotFillPaint.setColor(getTodaysColor());
        } else {
            dotFillPaint.setColor(0xFF057BCD);
        }

        float a = animFraction(500 + index * 100, 900 + index * 100);
        dotFillPaint.setAlpha((int) (255.0f * a));
        dotStrokePaint.setAlpha((int) (255.0f * a));

        // Dots grow from 40% to full radius while fading in. For a = 0.5 the factor is 0.4 + 0.3 =
        // 0.7, or 1.05 when selected.
        float fraction = 0.4f + (0.6f * a);

        if (index == selection) {
            fraction *= 1.5f;
        }

        canvas.drawCircle(x, y, dotRadius * fraction, dotFillPaint);
        canvas.drawCircle(x, y, dotRadius * fraction, dotStrokePaint);
    }

    private int getTodaysColor() {
        // Levels 0, 1, and 2 to 3 each get a distinct colour; any other level uses the same colour
        // as the other dots.
        switch (todayLevel) {
            case 0:
                return 0xFFFF3824;
            case 1:
                return 0xFFFF9600;
            case 2:
            case 3:
                return 0xFF18D03C;
            default:
                return 0xFF057BCD;
        }
    }

    private void drawGrid(Canvas canvas) {
        for (int i = 0; i < 7; ++i) {
            int x = xForIndex(i);
            // Grid lines appear first: column i fades in between progress 100i and 500 + 100i.
            float a = animFraction(i * 100, 500 + i * 100);
            float alpha = ((selection == i) ? 0.8f : 0.3f);
            gridPaint.setAlpha((int) (alpha * 255.0f * a));

            canvas.drawLine(x, 0, x, chartHeight, gridPaint);
        }
    }

    private float toPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Gives the x of column i; it is meaningful for indices 0 to 6 once xStep is set.
     */
    private int xForIndex(int i) {
        return (int) (leftMargin + xStep * i);
    }

    private float normalizedValue(int index) {
        if (valueRange == 0) {
            return 0.5f;
        }

        return (float) (values[index] - minValue) / (float) valueRange;
    }

    /**
     * Maps the normalised value into the plot height inside verticalPadding, with larger values
     * higher. With chartHeight 300 and padding 30, the maximum lands at y 30, the minimum at 270
     * and a flat series at 150.
     */
    private int yForIndex(int i) {
        int y = (chartHeight - (verticalPadding * 2));
        return (int) (y * (1 - normalizedValue(i))) + verticalPadding;
    }

    /**
     * Clamps to 0 before the window and 1 after it; inside, the linear fraction is eased. For the
     * window 600 to 1000 at progress 700, raw is 0.25, which the decelerate curve turns into 1 −
     * 0.75² = 0.4375.
     */
    private float animFraction(float from, float to) {
        if (progress <= from) {
            return 0.0f;
        } else if (progress >= to) {
            return 1.0f;
        } else {
            float raw = (progress - from) / (to - from);
            return interpolator.getInterpolation(raw);
        }
    }

    /**
     * Lets callers place things over a column; before the first layout it returns leftMargin for
     * every index.
     */
    public int getPointX(int index) {
        return xForIndex(index);
    }

    /**
     * Resets progress, then animates it linearly from 0 to 2000 over 2000 ms after a 200 ms delay
     * through setProgress. One progress unit therefore equals one millisecond, and the draw
     * windows read as times.
     */
    public void startAnimation() {
        setProgress(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", 0, 2000);
        animator.setStartDelay(200);
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector, and its result decides whether this view keeps
        // the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    public void setSelectionListener(ChartSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
