/*
 * Section-grouped adapter that loads remote picture thumbnails into image views through the shared
 * image loader.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RemotePictureAdapter extends SectionedAdapter {

    private ImageViewLoader imageLoader;

    public RemotePictureAdapter(Context context) {
        super(context);
    }

    public void setImageLoader(ImageViewLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Unlike the local adapter, this needs an existing ImageView, which QuickGalleryAdapter
        // always passes.
        ImageView img =(ImageView) view;
        // A fixed drawable is shown until the loader replaces it, so a recycled view doesn't keep
        // its previous image.
        img.setImageResource(R2.Drawables.backspace);

        GalleryItem pic = getItemAt(i);

        // The thumbnail URL is the picture URL with a size suffix appended.
        imageLoader.loadInto(img, pic.getUrl() + "_tn320.jpg");

        return img;
    }
}
