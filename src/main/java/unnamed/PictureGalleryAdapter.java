/*
 * Supplies gallery item views for a list of Picture objects and loads each image through the
 * inherited ImageListAdapter request path. sizeIndices picks suffixes from one of two AppUtils
 * size lists. The last index is the size requested, the first is used as an early preview and the
 * second-to-last as a backup. For each item, a bundled resource matching the requested size is
 * shown directly. Otherwise, the biggest size already in ImageCache becomes a placeholder while an
 * ImageRequest fetches the requested size. A current position is stored for callers.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belranix.android.connector.Picture;
import com.branovan.android.R;

import java.util.List;

public class PictureGalleryAdapter extends ImageListAdapter<Picture> {

    /**
     * Indices into the chosen size list. bindImage needs at least two, because it reads the
     * second-to-last as the backup size.
     */
    protected int[] sizeIndices;
    protected boolean useLargeSizes;
    private LayoutInflater inflater;

    private int currentPosition = 0;

    public PictureGalleryAdapter(Context context, boolean useLargeSizes, int ... indices) {
        // getView inflates gallery_item_big itself instead of relying on a layout id from the
        // superclass.
        super(context, -1);
        inflater = LayoutInflater.from(context);
        this.useLargeSizes = useLargeSizes;
        sizeIndices = indices;
    }

    public void setPictures(List<Picture> pictures){
        // Notifications are off while adding, so one notifyDataSetChanged refreshes views once at
        // the end. Null or empty input just leaves the adapter cleared.
        clear();
        setNotifyOnChange(false);
        if(pictures != null && pictures.size() > 0){
            for(Picture picture : pictures){
                DebugLog.logVerbose("skoutcommon", "gallery: adding");
                add(picture);
            }
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent){
        if(v == null){
            // Recycled views are reused; only a missing one is inflated.
            v = inflater.inflate(R.layout.gallery_item_big, null);
        }

        ProgressBar progressSpinner = (ProgressBar) v.findViewById(R.id.gallery_item_progress);
        this.bindImage((ImageView) v.findViewById(R.id.gallery_item_image),
            getItem(position),
            progressSpinner,
            useLargeSizes,
            sizeIndices);

        return v;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    protected void bindImage(ImageView iv, Picture picture, ProgressBar p,
    	boolean useLargeSize, int... sizeIndices) {
        if (iv != null) {
            List<String> sizes =
            	useLargeSize ? AppUtils.defaultListA : AppUtils.defaultListB;
            // A non-null value means the requested size exists as a bundled resource for this URL,
            // so no request is made.
            Integer value = AppUtils.findValue(picture.getUrl(), sizes.get(sizeIndices[sizeIndices.length - 1]));
            if (value == null) {
                Bitmap b = null;
                // Walks from the requested size down to the first index and stops at the first
                // cached hit. For example, with indices {0,2,3}, a miss on 3 and a hit on 2 uses
                // size 2 as the placeholder.
                int i = sizeIndices.length - 1;
                // use the largest size already in the cache as placeholder
                while (i >= 0) {
                    b = ImageCache.getInstance().get(picture.getUrl() + sizes.get(sizeIndices[i]));

                    if(b == null) {
                        --i;
                        continue;
                    }

                    if(i == sizeIndices.length - 1) {
                        // the biggest size is already cached
                    }

                    break;
                }
                if (b != null) {
                    iv.setImageBitmap(b);
                }
                // Requests the final size. The placeholder may be null, the early URL uses the
                // first index and the backup URL uses the second-to-last.
                this.putImage(new ImageRequest(iv, picture.getUrl() + sizes.get(sizeIndices[sizeIndices.length - 1]))
                        .setPlaceholder(b)
                        .setProgressBar(p)
                        .setEarlyUrl(picture.getUrl() + sizes.get(sizeIndices[0]))
                        .setBackupUrl(picture.getUrl() + sizes.get(sizeIndices[sizeIndices.length - 2])));
            } else {
                setResourceImage(iv, picture, value, sizes);
            }
        }
    }

    public void onSelectionChanged(int index) {
    }

    private void setResourceImage(ImageView iv, Picture picture, Integer value, List<String> sizes) {
        // If the resource runs out of memory, the error is logged and the second-to-last size is
        // tried once. A second failure is logged, and the view keeps whatever it showed before.
        try {
            iv.setImageResource(value);
        } catch (OutOfMemoryError e) {
            System.gc();
            CrashReporter.logException(e);

            // at least try to set a smaller resource image.
            Integer otherValue = AppUtils.findValue(picture.getUrl(), sizes.get(sizeIndices[sizeIndices.length - 2]));
            if (otherValue != null) {
                try {
                    iv.setImageResource(otherValue);
                } catch (OutOfMemoryError e2) {
                    System.gc();
                    CrashReporter.logException(e2);
                }
            }
        }
    }
}
