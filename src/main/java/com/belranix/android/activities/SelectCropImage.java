/*
 * Displays the image currently held by ImageCache in a CropImageView and returns the selected
 * rectangle, together with the incoming data URI, as RESULT_OK. onCreate wires the confirm button
 * and keeps it disabled. showImageWhenReady then posts the bitmap load to the crop view so it runs
 * after layout, and loadCropBitmap sets the bitmap and enables the button. Before the rectangle is
 * returned, each of its edges is multiplied by scale.
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belranix.android.utils.image.crop.CropImageView;
import com.branovan.android.R;

import unnamed.ActivityTaskHost;
import unnamed.BaseActivity;
import unnamed.CropTouchHandler;
import unnamed.ImageCache;
import unnamed.DebugLog;

public class SelectCropImage extends Activity implements ActivityTaskHost {
    CropImageView cropView;
    View progressView;

    /**
     * Factor applied to every edge of the selection; loadCropBitmap sets it to 1, and with that
     * value the rectangle passes through unchanged, while 2 would turn a left edge of 10 into 20.
     */
    private int scale = 1;
    private Uri imageUri = null;

    Button cropButton = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The URI is not read here; it is only handed back with the result.
        imageUri = getIntent().getData();
        
        DebugLog.logVerbose("app", "select crop image on create");
        
        setContentView(R.layout.crop_image);
        applyContentWidth();

        progressView = findViewById(R.id.crop_image_progress);
        cropView = (CropImageView) findViewById(R.id.image_for_crop);
        cropView.setOnTouchListener(new CropTouchHandler());

        cropButton = (Button) findViewById(R.id.crop_image_ok);
        cropButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Rect selectedRect = cropView.getSelectedRectangle();
                scaleRect(selectedRect);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("rectResult", selectedRect);
                returnIntent.setData(imageUri);
                setResult(RESULT_OK, returnIntent);
                finish();

            }
        });

        // Stays disabled until loadCropBitmap runs, so the rectangle cannot be returned before the
        // bitmap load has been attempted.
        cropButton.setEnabled(false);

        progressView.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);

        showImageWhenReady();
    }
    

    private void loadCropBitmap() {
        Bitmap bmp = ImageCache.getCurrentUploadImage();
        // With no cached bitmap nothing is shown, yet the button below is still enabled.
        if (bmp!=null) {
            scale = 1;
            if (bmp != null  && !bmp.isRecycled() && cropView != null) {
                cropView.setImageBitmap(bmp);
            }
        }
        cropButton.setEnabled(true);
    }

    /**
     * Changes the given Rect in place; a null rect or a non-positive scale leaves it untouched.
     */
    private void scaleRect(Rect select) {
        if (select != null && scale > 0) {
            select.left *= scale;
            select.right *= scale;
            select.top *= scale;
            select.bottom *= scale;
        }
    }

    public void showImageWhenReady() {
        // Swaps the progress view for the crop view immediately, before the bitmap has been set.
        progressView.setVisibility(View.GONE);
        cropView.setVisibility(View.VISIBLE);

        // load the bitmap once the view has been laid out
        cropView.post(new Runnable() {
            @Override
            public void run() {
                loadCropBitmap();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyContentWidth();
    }

    /**
     * Applies a fixed width for tablets.
     */
    private void applyContentWidth() {
        // Caps the confirm button's width on wide screens using the wide_content_max_width
        // dimension.
        BaseActivity.applyFixedWidth(this, R.id.crop_image_ok, R.dimen.wide_content_max_width);
    }
}
