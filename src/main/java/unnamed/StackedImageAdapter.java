/*
 * Adapter that draws the user's picture thumbnails as an overlapping stack and reorders them by
 * swapping neighbours. animateSwap plays two translate animations; when the first ends it swaps
 * the items and posts message 0, which the handler turns into processPendingToggle on the hosting
 * FeatureMe, so the context must be a FeatureMe. currentPos follows the flagged item: getView sets
 * it, each swap moves it one step, and moveTo walks it toward a target.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belranix.android.activities.FeatureMe;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class StackedImageAdapter extends ImageListAdapter<ImageUrls>
{
    private Context context;
    private LayoutInflater inflater;

    private int offsetX, offsetY;
    private Bitmap placeholderIcon;
    private int currentPos; // position of the item whose flag is set

    private Handler handler = new WeakHandler(this);
    /**
     * When false, items get no horizontal stack shift and swap animations move only vertically.
     */
    private boolean animateStack = true;
    private boolean animating = false;

    /**
     * Holds the adapter only weakly, so a queued message does not keep it reachable; a message
     * that arrives after the adapter is collected is dropped.
     */
    static class WeakHandler extends Handler
    {
        private final WeakReference<StackedImageAdapter> outer;

        public WeakHandler(StackedImageAdapter outer) {
            this.outer = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            final StackedImageAdapter outerObj = this.outer.get();
            if (outerObj == null) return;
            
            switch (msg.what) {
                case 0: ((FeatureMe) outerObj.context).processPendingToggle(); break;
            }         
        }
    }
    
    public StackedImageAdapter(Activity context, List<ImageUrls> objects)
    {
        super(context, -1, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

	    // Offsets in pixels: 25dp sideways, per stack level and in swap animations; 15dp
	    // vertically, used only in swap animations.
	    this.offsetX = AppUtils.dpToPxWithContext(25, context);
        this.offsetY = AppUtils.dpToPxWithContext(15, context);

        this.placeholderIcon = UserListItemHolder.defaultBitmapForUser(UserService.getCurrentUser());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feature_me_image_item, null);
            
            holder = new ViewHolder();
            holder.wrapper = (FrameLayout) convertView.findViewById(R.id.olv_item_wrapper);
            holder.icon = (ImageView) convertView.findViewById(R.id.feature_me_item_icon);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reapplied on every bind because a recycled view still carries the alpha, scale and
        // translation of its previous position.
        applyStackTransform(convertView, position);

        ImageUrls urls = getItem(position);
        // currentPos is updated only when the flagged item is bound, so it depends on that item's
        // view being drawn.
        if (urls.isFlagSet()) {
            currentPos = position;
        }

        // A default picture URL is not passed to the request; the user-based placeholder is set in
        // both cases.
        boolean isDefault = UserListItemHolder.isDefaultPictureUrl(urls.getThumbUrl());
        ImageRequest req = new ImageRequest(holder.icon, (isDefault) ? "" : urls.getThumbUrl()).setPlaceholder(placeholderIcon);

        putImage(req);

        return convertView;
    }

    /**
     * Fades, scales and shifts an item by its distance from the last position in the adapter.
     */
    private void applyStackTransform(View v, int adapterPos) {
        final ViewHolder holder = (ViewHolder) v.getTag();

        // Example with four items: the last item (position 3) has distance 0, giving alpha 1,
        // scale 1 and no shift. Position 0 has distance 3, giving alpha 0.4, scale 0.7 and a shift
        // of 3 * offsetX to the left. Alpha reaches 0 at a distance of five.
        int xPos = (getCount() - adapterPos - 1) * offsetX;
        int alpha = 100 - (getCount() - 1 - adapterPos) * 20;
        int scale = 100 - (getCount() - 1 - adapterPos) * 10;
        float alphaF = alpha / 100f; // bring it into 0-1f range
        float scaleF = scale / 100f;

        holder.wrapper.setAlpha(alphaF);
        holder.wrapper.setScaleX(scaleF);
        holder.wrapper.setScaleY(scaleF);

        // flipped records that a shift was applied, so with animateStack off the translation is
        // reset only on views that carry one.
        if (animateStack) {
            holder.wrapper.setTranslationX(0);
            holder.wrapper.setTranslationX(-xPos);
            holder.flipped = true;
        } else if (holder.flipped) {
            holder.wrapper.setTranslationX(0);
            holder.flipped = false;
        }
    }

    class ViewHolder {
        FrameLayout wrapper;
        boolean flipped = false;
        ImageView icon;

        private ViewHolder() {}
    }

    public void animateSwap(final View rightToLeftView, final View leftToRightView,
                            final int leftToRightPosition, final int rightToLeftPosition,
                            boolean smallDisplay) {
        if (rightToLeftView == null || leftToRightView == null) {
            return;
        }
        animating = true;
        int rightOversizeX = 0, rightOversizeY = 0;
        int leftUndersizeX = 0, leftUndersizeY = 0;

        // The front view moves by +offsetX/+offsetY and the other by the negatives; the horizontal
        // parts stay 0 without animateStack.
        if (animateStack) {
            rightOversizeX = offsetX;
        }
        rightOversizeY = offsetY;

        if (animateStack) {
            leftUndersizeX = -offsetX;
        }
        leftUndersizeY = -offsetY;

        // switch direction
        if (!smallDisplay) {
            leftUndersizeX = -leftUndersizeX;
            leftUndersizeY = -leftUndersizeY;
            rightOversizeY = -rightOversizeY;
            rightOversizeX = -rightOversizeX;
        }

        Animation a1 = new TranslateAnimation(0, rightOversizeX, 0, rightOversizeY);

        // 100 ms while FeatureMe still has pending toggles, otherwise 200 ms, the same as the
        // second animation.
        a1.setDuration(((FeatureMe) context).getPendingToggles().size() > 0 ? 100 : 200);
        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                rightToLeftView.clearAnimation();
                // Only the first animation's end swaps the data and notifies the activity; the
                // second one just clears its view's animation.
                swapItems(leftToRightPosition, rightToLeftPosition);
                animating = false;
                handler.sendMessage(handler.obtainMessage(0)); // notifies the hosting activity
            }
        });

        Animation a2 = new TranslateAnimation(0, leftUndersizeX, 0, leftUndersizeY);
        a2.setDuration(200);
        a2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {  }
            @Override
            public void onAnimationEnd(Animation animation) {
                leftToRightView.clearAnimation();
            }
        });

        rightToLeftView.startAnimation(a1);

        leftToRightView.startAnimation(a2);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        animating = false;
    }

    public void swapItems(int leftToRightPosition, int rightToLeftPosition) {
        // Only rightToLeftPosition is bounds-checked; leftToRightPosition must already be a valid
        // index.
        if (rightToLeftPosition > getCount() - 1 || rightToLeftPosition < 0)
            return;

        ImageUrls leftToRightItem = getItem(leftToRightPosition);
        ImageUrls rightToLeftItem = getItem(rightToLeftPosition);
        // Both items are removed before inserting, and the lower index is inserted first so the
        // higher one is still valid. With [A,B,C], swapItems(0,1) leaves [C], then [B,C], then
        // [B,A,C].
        remove(leftToRightItem);
        remove(rightToLeftItem);

        if (rightToLeftPosition > leftToRightPosition) {
            insert(rightToLeftItem, leftToRightPosition);
            insert(leftToRightItem, rightToLeftPosition);
        } else {
            insert(leftToRightItem, rightToLeftPosition);
            insert(rightToLeftItem, leftToRightPosition);
        }

        // currentPos moves one step toward rightToLeftPosition, which is correct when the flagged
        // item was at leftToRightPosition, as moveTo passes it.
        if (rightToLeftPosition > leftToRightPosition) {
            currentPos++;
        } else {
            currentPos--;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Moves the current item toward the target position one swap at a time, at most six swaps.
     * @param pos the target pos
     */
    public void moveTo(int pos) {
        DebugLog.logDebug("skoutvesko", "last: " + currentPos + ", new: " + pos);
        if (currentPos == pos) return;
        
        // Change notification is suspended so each remove and insert in the loop does not refresh
        // the list; a single notifyDataSetChanged follows.
        setNotifyOnChange(false);
        // Each pass moves currentPos one step: currentPos 1 and pos 4 take three swaps and end at
        // 4, while a wider gap stops short of pos.
        for (int i = 5; i >= 0 && currentPos != pos; --i) {
           DebugLog.logDebug("skoutvesko", "now myViewPos: " + currentPos);
           if (pos > currentPos) {
               swapItems(currentPos, currentPos+1);
           } else {
               swapItems(currentPos, currentPos-1);
           }
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }
}
