/*
 * Shows a user's pictures as square cells in a FlowLayout grid, each with a delete button and an
 * optional primary label. getView binds a Picture to a recycled cell and tags both buttons with
 * it. It then queues a 320 thumbnail with a 248 fallback through the inherited putImage. onClick
 * maps the tagged Picture back to its index and hands it to the PictureActionListener, if one is
 * set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.connector.Picture;
import com.belranix.android.widgets.FlowLayout;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

public class EditPicturesAdapter extends ImageListAdapter<Picture> implements View.OnClickListener {

    private LayoutInflater inflater;
    private PictureActionListener listener;
    private boolean primaryFirst;
    private Context context;

    public EditPicturesAdapter(Context context, boolean primaryFirst) {
        super(context);
        this.primaryFirst = primaryFirst;
        initInflater(context);
    }

    private void initInflater(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * computes the required column width for the picture grid
     */
    public static int computeColumnWidth(int totalWidth, Context context) {
        // cols is how many cells of the profile_edit_pics_size dimension, each plus a 2dp gap, fit
        // into the width plus one gap; the width left after cols-1 gaps is then split evenly.
        // Example: totalWidth 1080, gap 4, cell 300 gives cols = 1084/304 = 3 and width (1080-8)/3
        // = 357. totalWidth must fit at least one cell, or cols is 0.
        int cols = (AppUtils.dpToPx(2) + totalWidth)
                / (AppUtils.dpToPx(2) + Math.round(context.getResources().getDimension(R.dimen.profile_edit_pics_size)));
        return (totalWidth - (cols - 1) * AppUtils.dpToPx(2)) / cols;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Picture pic = getItem(position);
        PictureViewHolder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.edit_profile_picture_cell, null);
            holder = new PictureViewHolder();
            v.setTag(holder);
            holder.delete = (ImageView) v.findViewById(R.id.edit_profile_picture_delete);
            holder.image = (ImageView) v.findViewById(R.id.edit_profile_picture);
            holder.primary = (TextView) v.findViewById(R.id.edit_profile_picture_primary);

        } else {
            holder = (PictureViewHolder) v.getTag();
        }
        // A picture id of -1 marks a placeholder: its URL is used without a size suffix and both
        // of its buttons are disabled.
        boolean dummy = pic.getPictureId() == -1;
        // The primary label marks position 0 unless primaryFirst is set.
        if (position == 0 && !primaryFirst) {
            holder.primary.setVisibility(View.VISIBLE);
        } else {
            holder.primary.setVisibility(View.GONE);
        }
        holder.setPicture(pic);
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(this);
        holder.delete.setTag(pic);
        holder.delete.setEnabled(!dummy);
        holder.image.setTag(pic);
        holder.image.setOnClickListener(this);
        holder.image.setEnabled(!dummy);
        String url320 = pic.getUrl() + (dummy ? "" : "_tn320.jpg");
        String url248 = pic.getUrl() + (dummy ? "" : "_tn248.jpg");
        ImageRequest request = new ImageRequest(holder.image, url320).setBackupUrl(url248);
        putImage(request);

        // The cell size comes from the full display width, so getContext must be an Activity; each
        // bind measures the display again.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = computeColumnWidth(metrics.widthPixels, context);
        FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(width, width);
        v.invalidate();
        v.setLayoutParams(params);

        return v;
    }

    /**
     * Matches by equals against each item in order; returns -1 when the Picture is no longer in
     * the adapter, and that -1 is passed on to the listener.
     */
    private int indexOf(Object tag) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).equals(tag)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onClick(View v) {

        // Both views carry the Picture tag set in getView; the view id decides whether it becomes
        // a delete or a click call.
        switch (v.getId()) {
            case R.id.edit_profile_picture_delete:
                Object pict = v.getTag();
                notifyPictureDelete(indexOf(pict));
                break;
            case R.id.edit_profile_picture:
                Object p = v.getTag();
                notifyPictureClick(indexOf(p));
                break;
        }
    }

    private void notifyPictureClick(Integer index) {
        if (listener != null) {
            listener.onPictureClick(this, index);
        }
    }

    /**
     * Ids come in adapter order, one per item, with placeholders included as -1.
     */
    public List<Long> getPictureIds() {
        List<Long> ids = new ArrayList<Long>(getCount());
        for (int i = 0; i < getCount(); i++) {
            ids.add(getItem(i).getPictureId());
        }
        return ids;
    }

    private void notifyPictureDelete(Integer index) {
        if (listener != null) {
            listener.onPictureDelete(this, index);
        }
    }

    public void setActionListener(PictureActionListener listener) {
        this.listener = listener;
    }

    public interface PictureActionListener {
        public void onPictureClick(EditPicturesAdapter adapter, int index);

        public void onPictureDelete(EditPicturesAdapter adapter, int index);
    }

    public class PictureViewHolder {
        private ImageView image;
        private ImageView delete;
        private TextView primary;
        private Picture picture;

        public Picture getPicture() {
            return picture;
        }

        public void setPicture(Picture picture) {
            this.picture = picture;
        }
    }

}
