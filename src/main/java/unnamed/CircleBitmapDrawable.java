/*
 * Fills an oval spanning the current bounds with the shader-painted bitmap; square bounds give a
 * circle.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class CircleBitmapDrawable extends AbstractBitmapDrawable {		
	public CircleBitmapDrawable(Bitmap b)
	{
		super(b);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawOval(imageRect, paint);
	}
}
