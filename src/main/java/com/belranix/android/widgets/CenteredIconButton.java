/*
 * After layout, moves the left or right compound drawable so the icon and text sit together near
 * the center instead of the icon hugging an edge. This runs only when the layout changed. It
 * measures the text with the button's paint, then shifts each present side drawable horizontally
 * with offsetTo and keeps its vertical position.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that centers its left or right compound drawable together with the text.
 * */
public class CenteredIconButton extends Button {
	private Rect iconBounds;
	private Rect textBounds;

	public CenteredIconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textBounds = new Rect();
		iconBounds = new Rect();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			CharSequence txt = getText();

			if (!TextUtils.isEmpty(txt)) {
				// Empty text leaves the bounds empty, so the icon alone is centered.
				getPaint().getTextBounds(txt.toString(), 0, txt.length(), textBounds);
			} else {
				textBounds.setEmpty();
			}

			int verticalPadding = 0;
			int width = getWidth();
			int horizontalPadding = getPaddingLeft() + getPaddingRight();
			int availableWidth = width - horizontalPadding;
			Drawable[] drawables = getCompoundDrawables();

			if (drawables[0] != null) {
				drawables[0].copyBounds(iconBounds);
				// Example: available 300, text 100, icon 20, padding offset 0 and drawable padding
				// 8 give (300 - 120) / 2 - 8 = 82.
				int iconStartPosition = ((availableWidth - (textBounds.width() + iconBounds.width()) + getRightPaddingOffset()) / 2)
						- getCompoundDrawablePadding();
				iconBounds.offsetTo(iconStartPosition, iconBounds.top + verticalPadding);
				drawables[0].setBounds(iconBounds);
			}

			if (drawables[2] != null) {
				drawables[2].copyBounds(iconBounds);
				// With the same numbers, the right icon gets (120 - 300) / 2 + 8 = -82, a negative
				// offset that pulls it left toward the text.
				int iconStartPosition = ((textBounds.width() + iconBounds.width() - availableWidth + getLeftPaddingOffset()) / 2)
						+ getCompoundDrawablePadding();
				iconBounds.offsetTo(iconStartPosition, iconBounds.top + verticalPadding);
				drawables[2].setBounds(iconBounds);
			}
		}
	}
}
