/*
 * Section-grouped adapter that shows local image files, passing each path to the shared image
 * loader.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class LocalPictureAdapter extends SectionedAdapter {

    private ImageViewLoader imageLoader;
    int width;
    int height;

    public LocalPictureAdapter(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null convertView gets a fresh ImageView; otherwise the given view must be an
        // ImageView.
        ImageView img = (ImageView) view;
        if (img == null) {
            img = new ImageView(viewGroup.getContext());
        }

        // The stored url is a bare filesystem path, so the file scheme is prefixed for the loader.
        String path = "file://" + getItemAt(i).getUrl();
        // setImageLoader must be called before the first getView.
        imageLoader.loadInto(img, path);
        return img;
    }

    public void setImageLoader(ImageViewLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
