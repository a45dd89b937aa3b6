/*
 * Stand-in replacement for the SuperToolTips library (com.nhaarman.supertooltips): what a tooltip
 * shows, built by the calls the app makes.
 */
package com.nhaarman.supertooltips;

import android.graphics.Color;
import android.view.View;

/** A tooltip's content view, colour and shadow. */
public class ToolTip {

	View contentView;
	int color = Color.WHITE;
	boolean shadow = true;

	public ToolTip withContentView(View view) {
		contentView = view;
		return this;
	}

	public ToolTip withColor(int color) {
		this.color = color;
		return this;
	}

	public ToolTip withoutShadow() {
		shadow = false;
		return this;
	}
}
