/*
 * Draws a bitmap through a clamped shader, scaled to cover the bounds and centred. The bitmap sits
 * inside a rounded rectangle trimmed 2 px at the top and 8 px at the bottom. Two filled circles in
 * a fixed colour are then painted at the top and bottom edges. They use SRC_ATOP, so they only
 * show where the destination already has coverage. onBoundsChange sets imageRect and the shader
 * matrix, so bounds must be set before the first draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;

public class BitmapBadgeDrawable extends Drawable {

	protected Paint bitmapPaint;
	protected RectF imageRect;
	protected float cornerRadius;

	private int borderInset;
	private int bitmapWidth, bitmapHeight;
	private Paint borderPaint;

	private int scaledWidth, scaledHeight;

	/**
	 * The bitmap must be non-null; its size is read here and reused by onBoundsChange and draw.
	 */
	public BitmapBadgeDrawable(Bitmap b, float cornerRadius)
	{
		this.cornerRadius = cornerRadius;
		
		bitmapWidth  = b.getWidth();
	    bitmapHeight = b.getHeight();	    
	    scaledWidth = b.getScaledWidth(b.getDensity());
        scaledHeight = b.getScaledHeight(b.getDensity());
	
        BitmapShader shader = new BitmapShader(b, TileMode.CLAMP, TileMode.CLAMP);
        
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);
        
        // A 3 dp inset converted to pixels by AppUtils; it widens the circle radius in draw.
        borderInset = AppUtils.dpToPx(3.f);       
        borderPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
		borderPaint.setDither(true);
		borderPaint.setColor(Color.parseColor("#0066A4"));
		borderPaint.setStrokeWidth(4);
		borderPaint.setStyle(Style.FILL_AND_STROKE);
		borderPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_ATOP ));
	}

	@Override
	public void draw(Canvas canvas)
	{		
		canvas.drawRoundRect(new RectF(imageRect.left, imageRect.top + 2, imageRect.right, imageRect.bottom - 8), cornerRadius, cornerRadius, bitmapPaint);
		// Circle centres use bitmap pixel coordinates, not the bounds: x is bitmapWidth/2 with
		// integer division (101 gives 50), and y is 0 or bitmapHeight. The radius is cornerRadius
		// + borderInset + 2, e.g. 10 + 9 + 2 = 21 px when 3 dp is 9 px.
		canvas.drawCircle( bitmapWidth/2, 0 , cornerRadius + borderInset + 2, borderPaint);
		canvas.drawCircle( bitmapWidth/2, bitmapHeight, cornerRadius + borderInset + 2, borderPaint);
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int i)
	{
		bitmapPaint.setAlpha(i);
	}

	@Override
	public void setColorFilter(ColorFilter colorfilter)
	{
		bitmapPaint.setColorFilter(colorfilter);
	}

	@Override
	protected void onBoundsChange (Rect bounds) {
		super.onBoundsChange(bounds);
		
		imageRect = new RectF(bounds);

		Matrix shaderMatrix = new Matrix();
		float scale;
		float dx = 0;
		float dy = 0;
		// Takes the larger of the two scales so the bitmap covers the bounds. For a 50x100 bitmap
		// in 100x100 bounds, the ratios are 2 vs 1, so scale = 2 and dy = -50 centres the overflow.
		if (imageRect.width() / bitmapWidth > imageRect.height() / bitmapHeight) {
			scale = imageRect.width() / bitmapWidth;
			dy = (imageRect.height() - bitmapHeight * scale) / 2;
		} else {
			scale = imageRect.height() / bitmapHeight;
			dx = (imageRect.width() - bitmapWidth * scale) / 2;
		}

		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);

		// The constructor always sets the shader here, so unlike the base class no null check is
		// needed.
		bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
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
