/*
 * Overlays an image, cut to the shape of a mask bitmap and optionally topped with a border, on top
 * of the normal ImageView drawing. The mask and border resources are read from XML attributes at
 * construction. setImageBitmap then scales the incoming bitmap to the mask's size and composes it
 * into maskedBitmap, and draw paints that result at the top-left after the usual content. Views
 * built with the one-argument constructor never read attributes, so maskResId stays 0 and
 * setImageBitmap behaves like the stock ImageView.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ImageUtils;
import com.branovan.android.R;

public class MaskedImageView extends ImageView {

    private Paint maskPaint;
    /**
     * Last composed result; null until a masked setImageBitmap call, so draw adds nothing before
     * then.
     */
    private Bitmap maskedBitmap;
    private int maskResId;
    private int borderResId;
    
    public MaskedImageView(Context context) {
        super(context);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public MaskedImageView(Context context,	AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attributes) {
        TypedArray maskedImageView = context.obtainStyledAttributes(attributes, R.styleable.MaskedImageView);
        TypedArray bgAttrs = context.obtainStyledAttributes(attributes, new int[] {android.R.attr.background});
        
        // Index 0 is the first attribute of the MaskedImageView styleable; 0 means no mask was
        // set.
        maskResId = maskedImageView.getResourceId(0, 0);
        // The view's android:background resource doubles as the border drawn over the masked
        // image.
        borderResId = bgAttrs.getResourceId(0, 0);
        maskedImageView.recycle();
        bgAttrs.recycle();

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the pixels already drawn only where the mask is opaque, scaling their alpha
        // by the mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        if (maskedBitmap != null) {
            // Drawn after super.draw so the composed image covers the background and any drawable.
            canvas.drawBitmap(maskedBitmap, 0, 0, null);
        }
    }

    /**
     * Scales the bitmap to the size of the mask and composes the masked result.
     */
    @Override
    public void setImageBitmap(final Bitmap bitmapToMask) {
        Bitmap maskBitmap = getMaskBitmap();
        if (maskBitmap == null) {
            // Without a mask the bitmap is handed to ImageView unchanged and maskedBitmap keeps
            // whatever it held.
            super.setImageBitmap(bitmapToMask);
            return;
        }
        Bitmap borderBitmap = getBorderBitmap();
        
        // Stretches the bitmap to exactly the mask's size without keeping its aspect: a 400x400
        // bitmap with a 200x100 mask gets scales 0.5 and 0.25.
        float scaleWidth = (float) maskBitmap.getWidth() / bitmapToMask.getWidth();
        float scaleHeight = (float) maskBitmap.getHeight() / bitmapToMask.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight);

        composeMaskedBitmap(bitmapToMask, maskBitmap, borderBitmap, matrix);
        invalidate();
    }

    private Bitmap getBorderBitmap() {
        if (borderResId != 0) {
    		return ImageUtils.decodeResource(getResources(), borderResId);
        }
        return null;
    }

    private Bitmap getMaskBitmap() {
        if (maskResId != 0) {
    		return ImageUtils.decodeResource(getResources(), maskResId);
        }
        return null;
    }

    /**
     * Draws the scaled bitmap, keeps only the parts covered by the mask and draws the border on top.
     */
    private void composeMaskedBitmap(final Bitmap bitmapToMask, final Bitmap mask, final Bitmap border, final Matrix matrix) {
        // Replaced on every call and sized to the mask, so the overlay in draw is mask-sized at
        // the view's origin.
        maskedBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas tempCanvas = new Canvas(maskedBitmap);

        // Order matters: the image goes first, then the mask with DST_IN cuts it, then the border
        // is drawn so it stays uncut.
        tempCanvas.drawBitmap(bitmapToMask, matrix, null);
        tempCanvas.drawBitmap(mask, 0, 0, maskPaint);
        if (border != null) {
        	tempCanvas.drawBitmap(border, 0, 0, null);
        }
    }
}
