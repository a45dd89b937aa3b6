/*
 * Fills the current bounds with the shader-painted bitmap as a rectangle whose four corners share
 * one radius.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class RoundedBitmapDrawable extends AbstractBitmapDrawable {		
	private float cornerRadius;		
	
	public RoundedBitmapDrawable(Bitmap b, float cornerRadius)
	{
		super(b);
		
		this.cornerRadius = cornerRadius;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, paint);
	}
}
