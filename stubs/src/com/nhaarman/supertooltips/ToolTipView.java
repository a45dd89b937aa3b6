/*
 * Stand-in replacement for the SuperToolTips library (com.nhaarman.supertooltips): the shown
 * tooltip, a pointer and a coloured box around the content, placed below its anchor view.
 */
package com.nhaarman.supertooltips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** Centred under the anchor (within its parent), moved down by the y offset. */
public class ToolTipView extends LinearLayout implements View.OnClickListener {

	/** Told of a tap on the tooltip (which then goes away). */
	public interface OnToolTipViewClickedListener {
		void onToolTipViewClicked(ToolTipView toolTipView);
	}

	private final View anchor;
	private final View pointer;
	private int yOffset;
	private OnToolTipViewClickedListener listener;

	ToolTipView(Context context, ToolTip toolTip, View anchor) {
		super(context);
		this.anchor = anchor;
		setOrientation(VERTICAL);
		final int pointerSize = Math.round(8 * getResources().getDisplayMetrics().density);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(toolTip.color);
		pointer = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				Path path = new Path();
				path.moveTo(0, getHeight());
				path.lineTo(getWidth() / 2f, 0);
				path.lineTo(getWidth(), getHeight());
				path.close();
				canvas.drawPath(path, paint);
			}
		};
		addView(pointer, new LayoutParams(pointerSize * 2, pointerSize));

		FrameLayout box = new FrameLayout(context);
		GradientDrawable background = new GradientDrawable();
		background.setColor(toolTip.color);
		background.setCornerRadius(pointerSize / 2f);
		box.setBackground(background);
		box.setPadding(pointerSize, pointerSize, pointerSize, pointerSize);
		if (toolTip.contentView != null) {
			box.addView(toolTip.contentView);
		}
		addView(box, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (toolTip.shadow && Build.VERSION.SDK_INT >= 21) {
			box.setElevation(pointerSize / 2f);
		}
		setOnClickListener(this);
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
		requestLayout();
	}

	public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (listener != null) {
			listener.onToolTipViewClicked(this);
		}
	}

	/** Places the tooltip below the anchor and the pointer at the anchor's centre. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View parent = (View) getParent();
		int[] anchorPos = new int[2];
		int[] parentPos = new int[2];
		anchor.getLocationInWindow(anchorPos);
		parent.getLocationInWindow(parentPos);
		int anchorCenter = anchorPos[0] - parentPos[0] + anchor.getWidth() / 2;
		int x = Math.max(0, Math.min(anchorCenter - getWidth() / 2, parent.getWidth() - getWidth()));
		setX(x);
		setY(anchorPos[1] - parentPos[1] + anchor.getHeight() + yOffset);
		pointer.setTranslationX(Math.max(0, Math.min(anchorCenter - x - pointer.getWidth() / 2, getWidth() - pointer.getWidth())));
	}
}
