/*
 * Adds no behaviour of its own to LinearLayout: each of its three constructors passes its
 * arguments straight to the matching superclass constructor.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutExtendTouch extends LinearLayout
{

	public LinearLayoutExtendTouch(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public LinearLayoutExtendTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LinearLayoutExtendTouch(Context context)
	{
		super(context);
	}

}
