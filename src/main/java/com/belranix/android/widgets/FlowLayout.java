/*
 * Lays children out left to right in rows, starting a new row when the next child would cross the
 * right padding edge. onMeasure writes each visible child's position into its FlowLayoutParams and
 * computes the layout's size. onLayout only places children at those stored positions, so it
 * relies on a measure pass having run first. The layout-params overrides make every child carry
 * FlowLayoutParams, which both passes cast to.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.branovan.android.R;

public class FlowLayout extends ViewGroup {

	/**
	 * Pixel offsets of the child's top-left corner inside this layout, padding included; onMeasure
	 * writes them and onLayout reads them.
	 */
	public static class FlowLayoutParams extends LayoutParams {
		int left;
		int top;

		public FlowLayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public FlowLayoutParams(int width, int height) {
			super(width, height);
		}

	}

	private int horizontalSpacing;
	private int verticalSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

		try {
			// Horizontal and vertical gaps between children; 0 when the attribute is absent.
			horizontalSpacing = a.getDimensionPixelSize(0, 0);
			verticalSpacing = a.getDimensionPixelSize(1, 0);
		} finally {
			a.recycle();
		}

		debugPaint = new Paint();
		debugPaint.setAntiAlias(true);
		debugPaint.setColor(Color.RED);
		debugPaint.setStrokeWidth(2);
	}

	private Paint debugPaint;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			FlowLayoutParams flp = (FlowLayoutParams) child.getLayoutParams();

			child.layout(flp.left, flp.top, flp.left + child.getMeasuredWidth(), flp.top + child.getMeasuredHeight());
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Maximum width specified and if button wants to go over we have to make a new line
		int visibleWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();

		// With an UNSPECIFIED width there is no limit, so all children go into a single row.
		boolean limitWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

		int prevRight = getPaddingLeft();
		int maxRight = 0;
		int prevBottom = getPaddingTop();
		int maxBottom = 0;
		int spacing = 0;
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() == View.GONE) {
				continue;
			}

			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			FlowLayoutParams flp = (FlowLayoutParams) child.getLayoutParams();

			spacing = horizontalSpacing;

			// The prevRight check keeps at least one child per row, so a child wider than the
			// available width gets a row of its own. Example: width 300, padding 10, spacing 8,
			// children 100 wide: the first two sit at 10 and 118 and prevRight reaches 226; the
			// third needs 226+100 > 290, so it starts a new row at 10.
			if (limitWidth && prevRight > getPaddingLeft() && prevRight + child.getMeasuredWidth() > visibleWidth) {
				// Don't let the child overflow, start a new line
				prevBottom += maxBottom + verticalSpacing;
				// prevRight includes a trailing gap after the row's last child; subtracting
				// spacing gives the row's real right edge, 218 in the example.
				maxRight = Math.max(maxRight, prevRight - spacing);
				prevRight = getPaddingLeft();
				maxBottom = 0;
			}

			flp.left = prevRight;
			flp.top = prevBottom;

			prevRight += child.getMeasuredWidth() + spacing;

			// Tallest child in the current line
			maxBottom = Math.max(maxBottom, child.getMeasuredHeight());
		}

		// Same correction for the final row; with no visible children spacing is still 0, so the
		// width is just the left plus right padding.
		maxRight = Math.max(maxRight, prevRight - spacing) + getPaddingRight();
		prevBottom += maxBottom + getPaddingBottom();

		// resolveSize keeps each result within the limits of the parent's measure specs.
		setMeasuredDimension(resolveSize(maxRight, widthMeasureSpec), resolveSize(prevBottom, heightMeasureSpec));
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof FlowLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultParams();
	}

	public FlowLayoutParams createParams(AttributeSet attrs) {
		return new FlowLayoutParams(getContext(), attrs);
	}

	protected FlowLayoutParams createDefaultParams() {
		return new FlowLayoutParams(FlowLayoutParams.WRAP_CONTENT, FlowLayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createParams(attrs);
	}

	protected FlowLayoutParams createParamsFrom(ViewGroup.LayoutParams p) {
		// Only width and height are copied; any other setting of the incoming params, such as
		// margins, is dropped.
		return new FlowLayoutParams(p.width, p.height);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return createParamsFrom(p);
	}
}
