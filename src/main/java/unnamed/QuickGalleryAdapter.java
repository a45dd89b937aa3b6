/*
 * Grid adapter that shows recent remote thumbnails followed by local pictures, each in a square
 * cell that can be selected. Positions below the thumbnail count go to the remote child adapter,
 * and the rest are shifted into the local one. Clicking a cell toggles it with fade and scale
 * animations and reveals a send button; at most one cell stays selected, and any scroll clears it.
 * The send button reports the cell's item to the PictureSelectionListener as a local path or a
 * remote picture.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class QuickGalleryAdapter extends ArrayAdapter implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    protected LocalPictureAdapter pictureAdapter;
    protected RemotePictureAdapter thumbnailAdapter;
    private final int itemSize;

    private PictureSelectionListener listener;
    private float sendScale = -1;
    /**
     * Reads the GalleryItem stored as the send button's tag in getView; the listener must be set
     * by then, as it is not checked for null.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GalleryItem pic = (GalleryItem) view.getTag();
            if (pic.isUrlBased()) {
                listener.selectLocalPicture((pic.getUrl()));
            } else {
                listener.selectRemotePicture((pic.getPicture()));
            }
        }
    };

    /**
     * The -1 resource id is never inflated because getView is overridden; size is the cell edge in
     * pixels, and the scale is computed before any cell is created.
     */
    public QuickGalleryAdapter(Context context, int size) {
        super(context, -1);
        itemSize = size;
        computeScale(context);
        pictureAdapter = new LocalPictureAdapter(context, size, size);
        thumbnailAdapter = new RemotePictureAdapter(context);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        this.toggleSelection(view);
    }

    /**
     * Per-cell view references and animators, stored as the cell's tag; selected mirrors whether
     * the cell shows its selected look.
     */
    class ItemHolder {
        ImageView image;
        ViewGroup sendHolder;
        View sendButton;
        public GalleryItem item;

        boolean selected;
        ObjectAnimator imageFade;
        ObjectAnimator sendFade;
        ObjectAnimator scaleAnimators[] = new ObjectAnimator[2];

        private ItemHolder() {
        }

        /**
         * Flips the selected flag, animates toward the matching look and returns the new state.
         */
        public boolean toggle() {
            if (selected) {
                selected = false;

                // Each animator is cancelled and restarted from the current value, so a toggle
                // mid-animation reverses smoothly instead of jumping.
                imageFade.cancel();
                imageFade.setFloatValues(image.getAlpha(), 1);
                imageFade.start();

                sendFade.cancel();
                sendFade.setFloatValues(sendHolder.getAlpha(), 0);
                sendFade.start();

                for (ObjectAnimator anim : scaleAnimators) {
                    anim.cancel();
                    // Both scale animators start from scaleX, relying on X and Y scale staying
                    // equal.
                    anim.setFloatValues(image.getScaleX(), 1);
                    anim.start();
                }

                // The send button responds only while the cell is selected.
                sendButton.setOnClickListener(null);
                sendButton.setClickable(false);

            } else {
                selected = true;

                imageFade.cancel();
                // Selected look: image dimmed to 0.4 alpha and grown to 1.1 scale, send overlay
                // faded fully in.
                imageFade.setFloatValues(image.getAlpha(), (float) 0.4);
                imageFade.start();

                sendFade.cancel();
                sendFade.setFloatValues(sendHolder.getAlpha(), 1);
                sendFade.start();

                for (ObjectAnimator anim : scaleAnimators) {
                    anim.cancel();
                    anim.setFloatValues(image.getScaleX(), (float) 1.1);
                    anim.start();
                }

                sendButton.setOnClickListener(sendClickListener);
                sendButton.setClickable(true);

            }

            return selected;
        }
    }

    public void onClick(View view) {
        toggleSelection(view);
    }

    public void toggleSelection(View view) {
        // The view's tag must be the ItemHolder set by createItemView.
        ItemHolder holder = (ItemHolder) view.getTag();

        boolean nowSelected = holder.toggle();

        // A different previously selected cell is toggled back off; clicking the selected cell
        // again deselects it through the first toggle and leaves selectedHolder null.
        if (selectedHolder != null && selectedHolder != holder) {
            selectedHolder.toggle();
        }

        selectedHolder = null;
        if (nowSelected) {
            selectedHolder = holder;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        clearSelection();
    }

    public void setListener(PictureSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Thumbnail sections come first, matching the position order used by getItemAt.
     */
    public List<Pair<String, Integer>> getSections() {
        List<Pair<String, Integer>> sections = new ArrayList<Pair<String, Integer>>();
        sections.addAll(thumbnailAdapter.getSectionCounts());
        sections.addAll(pictureAdapter.getSectionCounts());
        return sections;
    }

    /**
     * The cell currently shown as selected, or null; getView drops it when that cell is recycled.
     */
    ItemHolder selectedHolder;

    public void clearSelection() {
        if (selectedHolder != null) {
            selectedHolder.toggle();
            selectedHolder = null;
        }
    }

    /**
     * Shrinks the send button when it is larger than half a cell; e.g. itemSize 200 and sendSize
     * 150 give 100 / 150 ≈ 0.67. Otherwise sendScale stays -1, meaning unscaled. The half uses
     * integer division, so itemSize 201 also gives 100.
     */
    private void computeScale(Context context) {
        int sendSize = context.getResources().getDimensionPixelSize(R2.Dimens.quick_gallery_send_size);
        if (sendSize > itemSize / 2) {
            sendScale = (float) (itemSize / 2) / (float) sendSize;
        }
    }

    @Override
    public int getCount() {
        return pictureAdapter.getCount() + thumbnailAdapter.getCount();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public GalleryItem getItemAt(int i) {
        int local = toLocalPosition(i);
        return adapterFor(i).getItemAt(local);
    }

    // Remote thumbnails come first; later positions are shifted into the local adapter.
    private int toLocalPosition(int i) {
        // E.g. with 5 thumbnails, position 3 stays 3 in the thumbnail adapter, and position 7
        // becomes 2 in the local one.
        return (i >= thumbnailAdapter.getCount() ? (i - thumbnailAdapter.getCount()) : i);
    }

    private SectionedAdapter adapterFor(int i) {
        return (i < thumbnailAdapter.getCount()) ? thumbnailAdapter : pictureAdapter;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled views must be cells made by createItemView.
        FrameLayout ret = (FrameLayout) view;
        ImageView image;
        ItemHolder holder;

        if (ret == null) {
            ret = createItemView();
            holder = (ItemHolder) ret.getTag();
            image = holder.image;
        } else {
            image = ((ItemHolder) ret.getTag()).image;
            holder = (ItemHolder) ret.getTag();
        }

        // A recycled cell can still carry a selected or half-animated look, so its properties are
        // reset to unselected.
        holder.sendHolder.setAlpha(0);
        holder.sendButton.setOnClickListener(null);
        holder.sendButton.setClickable(false);
        holder.image.setAlpha(1);
        holder.image.setScaleX(1);
        holder.image.setScaleY(1);
        holder.selected = false;
        // A recycled cell that was the selection stops being it, since it now shows another item.
        if (selectedHolder == holder) {
            selectedHolder = null;
        }
        holder.item = getItemAt(i);
        // The send click listener reads the item from this tag.
        holder.sendButton.setTag(holder.item);
        // The child adapter fills the inner ImageView; its return value is not needed, since that
        // image is already inside this cell.
        adapterFor(i).getView(toLocalPosition(i), image, viewGroup);
        return ret;
    }

    public FrameLayout createItemView() {
        FrameLayout ret;
        // getContext() must be an Activity to supply the layout inflater.
        ret = (FrameLayout) ((Activity) getContext()).getLayoutInflater().inflate(R2.Layouts.quick_gallery_item, null);
        ret.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));

        ItemHolder tag = new ItemHolder();

        ImageView img = (ImageView) ret.findViewById(R2.Ids.quick_gallery_item_image_view);
        img.setAdjustViewBounds(false);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image and the send overlay are both sized to the square cell.
        img.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
        tag.image = img;

        tag.sendHolder = (ViewGroup) ret.findViewById(R2.Ids.quick_gallery_item_send_holder);
        tag.sendHolder.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
        tag.sendButton = tag.sendHolder.findViewById(R2.Ids.quick_gallery_item_send_button);
        tag.sendButton.setClickable(false);
        if (sendScale != -1) {
            tag.sendButton.setScaleX(sendScale);
            tag.sendButton.setScaleY(sendScale);
        }

        // Start and end values are placeholders; toggle sets them before each start.
        tag.imageFade = ObjectAnimator.ofFloat(tag.image, "alpha", 0, 0);
        tag.imageFade.setDuration(150);
        tag.imageFade.setInterpolator(new AccelerateDecelerateInterpolator());

        tag.sendFade = ObjectAnimator.ofFloat(tag.sendHolder, "alpha", 0, 0);
        tag.sendFade.setDuration(150);
        tag.sendFade.setInterpolator(new AccelerateDecelerateInterpolator());

        tag.scaleAnimators[0] = ObjectAnimator.ofFloat(tag.image, "scaleX", 0, 0);
        tag.scaleAnimators[0].setDuration(150);
        tag.scaleAnimators[0].setInterpolator(new AccelerateDecelerateInterpolator());
        tag.scaleAnimators[1] = ObjectAnimator.ofFloat(tag.image, "scaleY", 0, 0);
        tag.scaleAnimators[1].setDuration(150);
        tag.scaleAnimators[1].setInterpolator(new AccelerateDecelerateInterpolator());

        ret.setTag(tag);
        return ret;
    }

    /**
     * The same filter goes to both child adapters, showing one section name in each; null shows
     * all.
     */
    public void setFilter(String filter) {
        thumbnailAdapter.setFilter(filter);
        pictureAdapter.setFilter(filter);
        notifyDataSetChanged();
    }

    /**
     * Replaces all local items; their sections are re-sorted by size.
     */
    public void setLocalPictures(List<LocalPicture> localPictures) {
        pictureAdapter.clear();
        pictureAdapter.addItems(localPictures);
        notifyDataSetChanged();
    }

    public void setImageLoader(ImageViewLoader imageLoader) {
        thumbnailAdapter.setImageLoader(imageLoader);
        pictureAdapter.setImageLoader(imageLoader);
    }

    /**
     * Replaces all thumbnails; since they come first, every local position shifts.
     */
    public void setRecentPictures(List<RecentPicture> recentPictures) {
        thumbnailAdapter.clear();
        thumbnailAdapter.addItems(recentPictures);
        notifyDataSetChanged();
    }
}
