/*
 * Renders a static native ad into its view: the parent renderer binds the standard fields, then a
 * default call-to-action label is filled in and the icon and main images are loaded asynchronously
 * through the image loader. The main image is requested only when the view's tag differs from the
 * ad's main image URL. The callback sets that tag once an animated image arrives, so later renders
 * of the same ad skip the reload. The adjustImage flag is read by the callback at delivery time,
 * so toggling it affects images still pending.
 */
package com.mopub.nativeads;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.DeviceDisplayInfo;
import unnamed.ImageListener;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.ImageUtils;
import unnamed.DebugLog;
import unnamed.StringUtils;

public class BelranixNativeAdRenderer extends MoPubStaticNativeAdRenderer {
    ImageLoader imageLoader;
    boolean adjustImage = true;

    public BelranixNativeAdRenderer(ViewBinder viewBinder, ImageLoader imageLoader) {
        super(viewBinder);
        this.imageLoader = imageLoader;
    }

    @Override
    public void renderAdView(View view, StaticNativeAd staticNativeAd) {
        DebugLog.logVerbose("MoPub-native", "rendering ad view: " + view);
        super.renderAdView(view, staticNativeAd);

        TextView call2action = (TextView) view.findViewById(R.id.native_ad_action_btn);
        // The default label is used only when the parent renderer left the button text empty.
        if (call2action != null && call2action.getText().length() == 0)
            call2action.setText(R.string.learn_more);

        ImageView icon = (ImageView) view.findViewById(R.id.native_ad_icon_image);
        ImageView imageView = (ImageView) view.findViewById(R.id.native_ad_main_image);

        if (icon != null) {
            imageLoader.putImage(new ImageRequest(icon, staticNativeAd.getIconImageUrl()).setFadeIn(true));
            // The load is requested even for an empty URL, but the icon is then hidden.
            setAdequateVisibility(icon, staticNativeAd.getIconImageUrl());
        }
        if (imageView != null) {
            DebugLog.logVerbose("MoPub-native", "putting image: " + staticNativeAd.getMainImageUrl() + " in view: " + imageView);
            // Skip reloading when the view already shows this image
            boolean replaceImage=imageView.getTag()==null || !((String)imageView.getTag()).equals(staticNativeAd.getMainImageUrl());
            if (replaceImage) {
                // An absent "centerFit" extra means false; any other stored type would fail the
                // cast.
                Boolean centerFit=(Boolean)staticNativeAd.getExtra("centerFit");
                if (centerFit==null) centerFit=false;
                ImageRequest request = new ImageRequest(imageView, staticNativeAd.getMainImageUrl()).setFadeIn(true).setListener(new NativeImageCallback(centerFit));
                imageLoader.putImage(request);
            }
        }

        view.setVisibility(View.VISIBLE);
    }

    private void setAdequateVisibility(ImageView view, String url) {
        if (view != null)
            view.setVisibility(StringUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
    }

    class NativeImageCallback implements ImageListener {
        private final boolean centerFit;

        public NativeImageCallback(boolean centerFit) {
            this.centerFit = centerFit;
        }

        @Override
        public void setImage(ImageRequest request, Bitmap image, boolean imageExisted, boolean animated) {
            final ImageView view = (ImageView) request.view;
            // The tag is checked again at delivery, so an image whose URL already matches the tag
            // is ignored.
            boolean imageChanged = view.getTag()==null || !((String)view.getTag()).equals(request.url);
            if (imageChanged) {
                if (image == null) {
                    // Clearing the tag on a failed load lets the next render request the image
                    // again.
                    view.setTag(null);
                    view.setImageBitmap(null);
                } else {
                    if (adjustImage) {
                        // The scale is chosen from the bitmap's width: on a 1080-wide screen, a
                        // 500-wide image is under 540 and gets FIT_CENTER.
                        boolean imageSmallerThanScreen=image.getWidth()<DeviceDisplayInfo.getScreenWidth()/2;
                        view.setScaleType(centerFit || imageSmallerThanScreen ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
                    }
                    // Only animated deliveries record the URL, so other deliveries do not stop a
                    // later render from reloading.
                    if (animated) view.setTag(request.url);
                    int screenWidth = DeviceDisplayInfo.getScreenWidth();
                    // This is the height the image would have if scaled to screen width with its
                    // aspect ratio kept: an image of 2160x1440 on a 1080-wide screen gives 720,
                    // both sides exceed it, and the image is cropped to 1080x720.
                    int screenHeight = (int) ((float) screenWidth / image.getWidth() * image.getHeight());
                    if (image.getWidth() > screenWidth && image.getHeight() > screenHeight) {
                        DebugLog.logDebug("MoPub-native", "Reducing native ad image from " + image.getWidth() + "x" + image.getHeight() + " to " + screenWidth + "x" + screenHeight);
                        try {
                            view.setImageBitmap(ImageUtils.centerCrop(image, screenWidth, screenHeight));
                        } catch (OutOfMemoryError e) {
                            //Sometimes it fails scaling
                            e.printStackTrace();
                            // If scaling runs out of memory, the full-size bitmap is shown
                            // instead.
                            view.setImageBitmap(image);
                        }
                    } else {
                        view.setImageBitmap(image);
                    }
                }
            }
        }
    }

    public void setAdjustImage(boolean adjustImage) {
        this.adjustImage=adjustImage;
    }
}
