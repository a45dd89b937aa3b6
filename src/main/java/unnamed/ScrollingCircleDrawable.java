/*
 * Draws a bitmap inside an oval filling the drawable's bounds, scaled to cover it, and can scroll
 * it horizontally at a set pixels-per-second speed. The shader tiles the bitmap with REPEAT.
 * updateShader sets the cover scale from the bounds. While speed is non-zero, each draw advances
 * an offset by elapsed time, shifts the shader matrix and posts an invalidate 10 ms later, so
 * frames continue until the speed is 0. ovalRect is set only in onBoundsChange, so bounds must be
 * set before the first draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;

public class ScrollingCircleDrawable extends Drawable {

	private BitmapShader shader;
	private Bitmap bitmap;
	private RectF ovalRect;
	private Paint paint;
	private float speed = 0;
	private float offset = 0;
	private long lastDrawTime;
	private Matrix matrix = new Matrix();
	final Handler handler = new Handler();
	
	public ScrollingCircleDrawable(Bitmap bitmap) {    
		paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	    
	    this.bitmap = bitmap;
	    
	    shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	    paint.setShader(shader);		
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawOval(ovalRect, paint);
		
		if( speed != 0 ){
			long now = System.currentTimeMillis();
			// The base scale is rebuilt every frame because preTranslate changes the shared
			// matrix. Without the rebuild, shifts would pile up.
			updateShader();
			if( lastDrawTime != 0 ){
				// Elapsed time is in seconds. For example, speed 50 over 20 ms adds 1 px. The
				// first frame after a reset only records the time.
				float difference = (now - lastDrawTime) / 1000.0f;
				offset += speed * difference;
				
				// Wraps the offset into [0, width). The tiles repeat, so a shift of one width is
				// invisible. With width 100, 130 becomes 30 and -20 becomes 80.
				while( offset >= bitmap.getWidth() ){
					offset -= bitmap.getWidth();
				}
				while( offset < 0 ){
					offset += bitmap.getWidth();
				}
				
				// preTranslate applies the shift before scaling, so the shift on screen is offset
				// times scale.
				matrix.preTranslate(offset, 0);
			}
			lastDrawTime = now;
			
			shader.setLocalMatrix(matrix);
			
			handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    invalidateSelf();
                }
            }, 10);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
	
	public void setSpeed(float pixelsPerSecond){
		this.speed = pixelsPerSecond;
		
		invalidateSelf();
	}
	
	public void setBitmap(Bitmap bitmap){
		if( this.bitmap != bitmap ){
			this.bitmap = bitmap;
			shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		    paint.setShader(shader);
		    // Resets the animation so the new bitmap starts unshifted and does not use a stale
		    // time.
		    offset = 0;
		    lastDrawTime = 0;
		    
		    // The shader update waits until bounds are known.
		    if( ovalRect != null ){
		    	updateShader();
				invalidateSelf();
		    }
		}
	}
	
	@Override
	protected void onBoundsChange(Rect r){
		super.onBoundsChange(r);
		ovalRect = new RectF(r);
		updateShader();
	}
	
	private void updateShader() {
	    float ovalWidth = ovalRect.width();
	    float ovalHeight = ovalRect.height();

	    float dx = 0, dy = 0;
	    float scale;
	    
	    float widthScale = ovalWidth / bitmap.getWidth();
	    float heightScale = ovalHeight / bitmap.getHeight();
	    
	    // The larger scale is chosen so the bitmap covers the oval, and the overflowing axis is
	    // centred. For an oval of 200x100 and a bitmap of 100x100, the scale is 2 and dy =
	    // (100-200)/2 = -50.
	    if( widthScale > heightScale ){
	    	scale = widthScale;
	    	dy = (ovalHeight - (bitmap.getHeight() * scale)) / 2;
	    } else {
	    	scale = heightScale;
	    	dx = (ovalWidth - (bitmap.getWidth() * scale)) / 2;
	    }

	    matrix.reset();
	    matrix.setScale(scale, scale);
	    matrix.postTranslate(dx, dy);

	    shader.setLocalMatrix(matrix);
	}

}
