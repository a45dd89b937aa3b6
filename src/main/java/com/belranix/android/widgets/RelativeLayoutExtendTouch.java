/*
 * RelativeLayout with no behaviour of its own; its three constructors only forward to
 * RelativeLayout's, so it works from XML or from code.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutExtendTouch extends RelativeLayout
{

	public RelativeLayoutExtendTouch(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public RelativeLayoutExtendTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RelativeLayoutExtendTouch(Context context)
	{
		super(context);
	}

}
