/*
 * Shared base for drawables that show a bitmap inside a shape. The bitmap becomes a clamped
 * BitmapShader on an anti-aliased paint, and each subclass's draw fills its own shape over
 * imageRect with that paint. On every bounds change, imageRect becomes the new bounds and the
 * shader is scaled and centred so the bitmap covers them, cropping whatever overflows. Intrinsic
 * size comes from the bitmap's density-scaled size; with a null bitmap there is no shader and the
 * sizes stay zero.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;

/**
 * Helper class used by {@link CircleBitmapDrawable}, {@link RoundedBitmapDrawable} and {@link RoundedCornerDrawable}
 *
 */
abstract class AbstractBitmapDrawable extends Drawable {
	
	/**
	    *  Bitmap dimensions
	    */
	private int bitmapWidth, bitmapHeight;

	/**
	  *  Target dimensions or "intrinsic size".
	  *  Compare with {@link Drawable#getIntrinsicHeight()}
	  */
	private int scaledWidth, scaledHeight;
	
	protected Paint paint = new Paint();
	
	protected RectF imageRect;
	
	public AbstractBitmapDrawable(Bitmap b)
	{
		paint.setAntiAlias(true);
		
		imageRect = new RectF();
		
		BitmapShader shader = null;
		// A null bitmap leaves every dimension at zero and the paint without a shader, so
		// subclasses then draw their shape with the bare paint.
		if (b != null) {
            bitmapWidth = b.getWidth();
            bitmapHeight = b.getHeight();
            scaledWidth = b.getScaledWidth(b.getDensity());
            scaledHeight = b.getScaledHeight(b.getDensity());
        shader = new BitmapShader (b,  TileMode.CLAMP, TileMode.CLAMP);
        }

		
		paint = new Paint();
		paint.setAntiAlias(true);
		if (shader!=null) {
            paint.setShader(shader);
        }

	}
	
	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public void setAlpha(int i)
	{
		paint.setAlpha(i);
	}

	@Override
	public void setColorFilter(ColorFilter colorfilter)
	{
		paint.setColorFilter(colorfilter);
	}
	
	@Override
    protected void onBoundsChange (Rect bounds) {
		super.onBoundsChange(bounds);
		
		imageRect = new RectF(bounds);
		
		// Skipped when no bitmap was given, so the zero bitmap dimensions are never divided by.
		if(paint.getShader()!=null) {
			Matrix shaderMatrix = new Matrix();
			float scale;
			float dx = 0;
			float dy = 0;
			// Compares aspect ratios by cross-multiplying. A 200x100 bitmap in 100x100 bounds
			// gives 20000 > 10000, so scale = 100/100 = 1 and dx = (100 - 200) * 0.5 = -50, which
			// centres the horizontal crop.
			if (bitmapWidth * imageRect.height() > imageRect.width()* bitmapHeight) {
			    scale = imageRect.height() / bitmapHeight;
			    dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
			} else {
			    scale = imageRect.width() / bitmapWidth;
			    dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
			}

			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(dx, dy);
			
			paint.getShader().setLocalMatrix(shaderMatrix);
		}
	}
	
	@Override
	public int getIntrinsicHeight() {
		return scaledHeight;
	}
	
	@Override
    public int getIntrinsicWidth() {
		return scaledWidth;
	}
}
