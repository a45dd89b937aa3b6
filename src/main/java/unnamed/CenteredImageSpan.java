package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.style.ImageSpan;

/**
 * Image span that allows vertical alignment that is not limited to the edges
 * of the line of text.
 *
 */
public class CenteredImageSpan extends ImageSpan
{
	private static final String TAG = CenteredImageSpan.class.getSimpleName();

	public CenteredImageSpan(Context context, @DrawableRes int resourceId, int verticalAlignment)
	{
		super(context, resourceId, verticalAlignment);		
	}
	
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt)
    {
    	// Alignment 2 takes the custom path. fontMetricsInt is left unchanged, so the drawable
    	// doesn't enlarge the line height.
    	int size;
    	switch (getVerticalAlignment()) {
    	case 2:
        	// centered alignment: the size is the drawable's right edge
    		size = getDrawable().getBounds().right;
        	break;
    	default:
    		size = super.getSize(paint, text, start, end, fontMetricsInt);
    	}
        
        return size;
    }
    
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
    {
    	switch (getVerticalAlignment()) {
    	case 2:
    		// centers the drawable on the middle of the line using its own height
    		Drawable b = getDrawable();
    		// Save and restore keep the translation from affecting anything drawn after this span.
    		int save = canvas.save();
    		
    		// get the center line of the text
    		float transY = (top - bottom) / 2.0F;
    		
    		// move up by half of the drawable's height so that its center lies on that line
    		transY = transY - b.getBounds().height() / 2.0F + bottom;
			// With top 0, bottom 40 and a drawable 20 px high: -20 - 10 + 40 = 10. The drawable
			// spans 10 to 30, centered on 20.
			canvas.translate(x, transY);
			b.draw(canvas);
    		canvas.restoreToCount(save);
    		break;
    	default:
    		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    	}
    }
}
