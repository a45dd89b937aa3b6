/*
 * Draws one dashed white quadratic curve set through setQuadPath, and nothing until that is
 * called. The paint is built on the first draw that has a path and reused afterwards.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.branovan.android.R;

public class PathDrawView extends View {

	private Path path = null;
	private Paint paint;
	
	public PathDrawView(Context context) {
		super(context);
	}

	public PathDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PathDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (path != null) {
			
			// dashed white stroke, created lazily on first draw
			if (paint == null) {
		        paint = new Paint();
		        paint.setStrokeWidth(4);
		        // Dash pattern of 4 units drawn then 16 skipped, starting at phase 0.
		        paint.setPathEffect(new DashPathEffect(new float[] { 4, 16 }, 0));
		        paint.setColor(getResources().getColor(R.color.white));
		        paint.setStyle(Paint.Style.STROKE);
			}
			
			canvas.drawPath(path, paint);
		}
	}
	
	public void setQuadPath(Point startPoint, Point endPoint, Point controlPoint) {
		// Replaces any earlier path; the new one appears on the next onDraw, since this method
		// does not invalidate the view.
		path = new Path(); 
		path.moveTo(startPoint.x, startPoint.y); 
		// The curve bends toward controlPoint without passing through it and ends at endPoint.
		path.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y); 
	}

}
