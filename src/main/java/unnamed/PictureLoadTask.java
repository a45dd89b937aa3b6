/*
 * Background task that warms ImageCache for a batch of PictureSlots and has the host's gallery
 * adapter redraw as images become available. For a slot with a disabled picture, the picture's
 * content URI is decoded. For other pictures, unless the large size is already found, the task
 * preloads the small size if it is missing, then the large size, then the extra-large size when a
 * suffix exists and the large one is still not found. Each publishImage posts progress, and
 * onProgress refreshes the adapter from the host. A slot without a picture decodes the task's own
 * imageUri at reduced resolution.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class PictureLoadTask extends CancelableTask<PictureSlot, PictureSlot, PictureSlot> {

    private Uri imageUri = null;
    private String smallSuffix;
    private String largeSuffix;
    private String extraLargeSuffix;

    public PictureLoadTask(GalleryAdapterHost activity, Uri imageUri, String smallSuffix, String largeSuffix, String extraLargeSuffix) {
        // The host must also implement ActivityTaskHost; otherwise this cast throws
        // ClassCastException.
        super((ActivityTaskHost)activity);
        this.imageUri = imageUri;
        this.smallSuffix = smallSuffix;
        this.largeSuffix = largeSuffix;
        this.extraLargeSuffix = extraLargeSuffix;
    }

    public PictureLoadTask(GalleryAdapterHost activity, Uri imageUri, String smallSuffix, String largeSuffix) {
        // Without an extra-large suffix, doInBackground never tries a third size.
        this(activity, imageUri, smallSuffix, largeSuffix, null);
    }

    @Override
    protected PictureSlot doInBackground(PictureSlot... slots) {
        for (PictureSlot slot : slots) {
            if (slot == null) {
                continue;
            }

            if (slot.picture != null) {
                String imageUrl = slot.picture.getUrl();
                // Disabled pictures are read through the content resolver from their URI. Any
                // exception, including a missing file, silently skips the slot.
                if(!slot.picture.isEnabled()) {
                    try {
                        InputStream in = AppController.getApp().getContentResolver().openInputStream(slot.picture.getUri());
                        try {
                            BitmapFactory.decodeStream(in);
                        } finally {
                            NetworkHelper.closeQuietly(in);
                        }
                        // Reached only after a successful decode, since an exception jumps past
                        // it.
                        publishImage(slot);
                    } catch(Exception e) {}
                }else if (findCachedBitmap(imageUrl, largeSuffix) != null){
                    // the big image is already cached; nothing to load
                    continue;
                }else {
                    Log.v("testq", "no big image...");
                    // about to download big. have we gotten a small yet?
                    if (findCachedBitmap(imageUrl, smallSuffix) != null){
                        Log.v("testq", "small image already in cache...");
                    } else {
                        String smallImageUrl = imageUrl + smallSuffix;
                        Log.v("testq", "downloading small size: " + smallImageUrl);
                        ImageCache.getInstance().preload(smallImageUrl);
                        publishImage(slot);
                    }

                    String bigImageUrl = imageUrl + largeSuffix;
                    ImageCache.getInstance().preload(bigImageUrl);

                    // The extra-large size is preloaded only when the large one still cannot be
                    // found after its preload.
                    if (extraLargeSuffix != null && findCachedBitmap(imageUrl, largeSuffix) == null) {
                        bigImageUrl = imageUrl + extraLargeSuffix;
                        ImageCache.getInstance().preload(bigImageUrl);
                    }

                    // A final publish after the preloads lets the adapter rebind with whatever
                    // size is now cached.
                    publishImage(slot);
                }
            } else {
                InputStream stream = null;
                try {
                    if(imageUri == null) {
                        continue;
                    }
                    stream = AppController.getApp().getContentResolver().openInputStream(imageUri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An inSampleSize of 4 decodes at a quarter of the width and height, which is
                    // one sixteenth of the pixels.
                    options.inSampleSize = 4;
                    BitmapFactory.decodeStream(stream, null, options);
                } catch (FileNotFoundException fnf) {
                    // missing file: skip this slot
                } finally {
                    NetworkHelper.closeQuietly(stream);
                }

            }
        }

        // Results reach the UI only through progress updates; the return value is always null.
        return null;
    }

    /**
     * Methods of precedence:
     * (1) Return a context resource if there is one that can be matched.
     * (2) Return the in-memory cache version if there is one in the cache.
     */
    private static Bitmap findCachedBitmap(String imageUrl, String size) {
        Bitmap bitmap = null;
        String fullUrl = imageUrl + size;
        // A resource match is checked first, so a bundled image counts as found even when the
        // cache is empty.
        Integer resourceId = AppUtils.findValue(imageUrl, size);
        if (resourceId != null) {
            bitmap = ImageUtils.decodeResource(AppController.getApp().getResources(), resourceId);
        } else if (ImageCache.getInstance().isCached(fullUrl)) {
            bitmap = ImageCache.getInstance().get(fullUrl);
        }
        return bitmap;
    }

    private void publishImage(PictureSlot s) {
        publishProgress(s);
        // Yielding lets other threads, such as the UI thread, run between publishes.
        Thread.yield();
    }

    @Override
    public void onProgress(PictureSlot... values) {
        super.onProgress(values);

        // If the host is gone or has no adapter yet, the refresh is skipped.
        if(callback != null && ((GalleryAdapterHost)callback).getGalleryAdapter() != null){
        ((GalleryAdapterHost) callback).getGalleryAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onResultDelivered(PictureSlot s) {
        super.onResultDelivered(s);
    }
}
