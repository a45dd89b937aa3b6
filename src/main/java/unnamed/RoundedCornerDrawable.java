/*
 * Draws the bitmap inside a rounded rectangle whose corners each have their own radius. The path
 * is rebuilt on every bounds change, and draw paints nothing until the first one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

public class RoundedCornerDrawable extends AbstractBitmapDrawable {
	
	private final float radiusTopLeft;
	private final float radiusTopRight;
	private final float radiusBottomLeft;
	private final float radiusBottomRight;
	
	
	private Path path;
	
	
	public RoundedCornerDrawable(Bitmap b, float radiusTopLeft, float radiusTopRight, float radiusBottomLeft, float radiusBottomRight)
	{
		super(b);
		
		this.radiusTopLeft = radiusTopLeft;
		this.radiusTopRight = radiusTopRight;
		this.radiusBottomLeft = radiusBottomLeft;
		this.radiusBottomRight = radiusBottomRight;
		
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		if(path!=null) {
			canvas.drawPath(path, paint);
		}
		
	}

	
	@Override
    protected void onBoundsChange (Rect bounds) {
		
		// Must run first: the base class replaces imageRect with the new bounds that the path is
		// built from.
		super.onBoundsChange(bounds);

		// addRoundRect wants x/y pairs clockwise from top-left, so bottom-right comes before
		// bottom-left, unlike the constructor's order.
		float[] radii = { radiusTopLeft, radiusTopLeft, radiusTopRight, radiusTopRight, radiusBottomRight, radiusBottomRight, radiusBottomLeft, radiusBottomLeft };

		path = new Path();
		path.addRoundRect(imageRect, radii , Path.Direction.CW);

	}
}
