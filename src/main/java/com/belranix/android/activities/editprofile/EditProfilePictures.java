/*
 * Shows the current user's public and backstage pictures in two flow layouts, each fed by its own
 * adapter, and lets the user reorder them by drag and drop, move them between the two lists, add
 * or delete pictures, and pick a backstage price. List changes are made locally first, and the
 * server calls for reorder and delete are queued onto a worker thread. That thread runs them one
 * at a time in the order they were queued. An adapter observer rebuilds each flow layout from its
 * adapter on every change. A placeholder view marks the drop slot during a drag and must be out of
 * the layouts before any rebuild.
 */
package com.belranix.android.activities.editprofile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.PictureType;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.FlowLayout;
import com.belranix.android.widgets.draganddrop.DragZoneLayout;
import com.belranix.android.widgets.draganddrop.DraggableLayout;
import com.belranix.android.widgets.draganddrop.DropTarget;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.DragDropListener;
import unnamed.EditPicturesAdapter;
import unnamed.EventLogger;
import unnamed.FileCache;
import unnamed.ImageCache;
import unnamed.ImageRestCalls;
import unnamed.NetworkHelper;
import unnamed.ProfileApi;
import unnamed.ProfileFeatureImpl;
import unnamed.ProfilePicNag;
import unnamed.ProfilePictureController;
import unnamed.ServerConfigManager;

/**
 * Listens for its own button clicks, per-picture actions from both adapters, results from the
 * picture controller, and drag events from the drag zone.
 */
public class EditProfilePictures extends FeatureActivity implements View.OnClickListener, EditPicturesAdapter.PictureActionListener,
        ProfilePictureController.PictureCallback, DragDropListener {

    /**
     * The plain intent opens the editor without starting a picture pick.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, EditProfilePictures.class);
        return intent;
    }
    
    /**
     * When pictureUpload is true, onCreate opens the public picture chooser at once.
     */
    public static Intent createIntent(Context context, boolean pictureUpload) {
        Intent intent = createIntent(context);
        intent.putExtra("photo_upload", pictureUpload);
        return intent;
    }

    /**
     * Parallel to the strings built by buildPriceOptions, so a dialog choice index maps straight
     * back to a price.
     */
    private ArrayList<Integer> priceOptions = new ArrayList<Integer>();
    /**
     * Stays -1 until a non-empty public list has loaded, then holds the id of its first picture.
     */
    private long firstPublicPictureId = -1;
    /**
     * Stays false until the first public load finishes, and updateHeaderLabels reads it to tell
     * "still loading" apart from "loaded but empty".
     */
    private boolean publicLoaded = false;
    private boolean backstageLoaded = false;
        
    private EditPicturesAdapter publicAdapter;
    private EditPicturesAdapter backstageAdapter;
    private int backstagePrice;
    private long currentUserId;

    private TextView publicHeaderText;
    private TextView backstageHeaderText;
    private TextView unlockPriceText;
    private TextView earnText;

    private FlowLayout publicLayout;
    private FlowLayout backstageLayout;
    private ScrollView scrollView;

    private DragZoneLayout dragZoneLayout;
    private View draggableView;

    /**
     * Replaced with a new thread on every onResume and interrupted on every onPause, so enqueue
     * calls are only valid while the activity is resumed.
     */
    private ExecutableQueueThread queueThread;
    ProfilePictureController pictureController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout is inflated because the upload extra at the end of onCreate
        // uses it.
        pictureController = new ProfilePictureController(this, this);        
        
        setContentView(R.layout.edit_profile_pictures);

        scrollView = (ScrollView) findViewById(R.id.edit_info_scroll_pics);

        User currentUser = UserService.getCurrentUser();
        currentUserId = UserService.getCurrentUser().getId();

        
        dragZoneLayout = (DragZoneLayout) findViewById(R.id.edit_profile_pictures_layout);
        dragZoneLayout.setDragAndDropListener(this);

        // Starts the placeholder at the configured size. setupLayoutSizes resizes it later, so it
        // has to exist before that call.
        int width = Math.round(this.getResources().getDimension(R.dimen.profile_edit_pics_size));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);        
        draggableView = new DraggableLayout(this);
        draggableView.setLayoutParams(params);
        draggableView.setBackgroundResource(R.drawable.edit_picture_placeholder);

        String ratingText = getString(R.string.n_ratings, currentUser.getBackstageRatingCount());
        ((TextView) findViewById(R.id.edit_profile_backstage_ratings)).setText(ratingText);        
        updateRatingStars(currentUser);
        
        // Cached locally so the price labels and the dialog's checked item can read it without
        // another user lookup.
        backstagePrice = currentUser.getBackstagePoints();

        findViewById(R.id.edit_profile_pictures_add_public).setOnClickListener(this);
        findViewById(R.id.edit_profile_pictures_add_backstage).setOnClickListener(this);
        findViewById(R.id.edit_profile_set_backstage_price_button).setOnClickListener(this);
        
        publicLayout = (FlowLayout) findViewById(R.id.public_pictures);
        backstageLayout = (FlowLayout) findViewById(R.id.backstage_pictures);

        publicHeaderText = (TextView) findViewById(R.id.profile_pic_header_text);
        backstageHeaderText = (TextView) findViewById(R.id.backstage_pic_header_text);
        unlockPriceText = (TextView) findViewById(R.id.edit_profile_unlock_price);
        earnText = (TextView) findViewById(R.id.edit_profile_you_earn);
        
        setupLayoutSizes();

        // Both loads run in the background. The header and price labels set right after this show
        // the not-yet-loaded state until onPicturesLoaded updates them.
        reloadPictures();
        updateHeaderLabels();
        updatePriceLabels();
        
        if(getIntent().getBooleanExtra("photo_upload", false))
        {
        	// Removing the extra keeps a recreated activity, which gets the same intent again,
        	// from reopening the chooser.
        	getIntent().removeExtra("photo_upload");
        	pictureController.openPictureChooser(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pending server operations run on this thread. Each resume gets a fresh thread because a
        // thread cannot be restarted once it has ended.
        queueThread = new ExecutableQueueThread();
        queueThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The interrupt does not drop queued work. The thread's loop keeps draining the queue and
        // stops only once it is empty.
        queueThread.interrupt();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Add profile picture click
        case R.id.edit_profile_pictures_add_public:
            EventLogger.getInstance().logEvent("Edit Profile - Add Public Pic Clicked");
            pictureController.openPictureChooser(false);
            break;
        // Add backstage picture click
        case R.id.edit_profile_pictures_add_backstage:
            EventLogger.getInstance().logEvent("Edit Profile - Add Backstage Pic Clicked");
            pictureController.openPictureChooser(true);
            break;
        // Set price button click
        case R.id.edit_profile_set_backstage_price_button:
            EventLogger.getInstance().logEvent("Edit Profile - Set price Clicked");

            showPriceDialog();
            break;
        }
    }

    /**
     * Each header shows its adapter's count, and an adapter that is still null is skipped.
     */
    private void updateHeaderLabels() {
        
        if (publicAdapter != null) {
            String text = getString(R.string.public_profile_pictures, publicAdapter.getCount());
            
            // While a list has not finished loading and is still empty, the last four characters
            // of the formatted header are cut off, so no count of zero shows during loading.
            if(publicLoaded == false && publicAdapter.getCount() == 0) {
                text = text.substring(0, text.length() - 4  );
            }
            
            publicHeaderText.setText(text);
        }
        if (backstageAdapter != null) {
            String text = getString(R.string.backstage_profile_pictures, backstageAdapter.getCount());
            
            if(backstageLoaded == false && backstageAdapter.getCount() == 0) {
                text = text.substring(0, text.length() - 4  );
            }
            
            backstageHeaderText.setText(text);
        }       
    }

    private void updatePriceLabels() {
        unlockPriceText.setText(getString(R.string.unlock_price, (backstagePrice)));
        // The earnings label is 30% of the price, rounded. For example, 50 gives 15 and 5 gives 2,
        // because 1.5 rounds up.
        earnText.setText(getString(R.string.you_earn, Math.round(backstagePrice * 0.3)));
    }

    /**
     * The first call creates both adapters and hooks each to its layout through an
     * AdapterObserver. Later calls only clear the adapters, and fresh load tasks then fill them
     * again.
     */
    private void reloadPictures() {
        if (publicAdapter == null) {
            publicAdapter = new EditPicturesAdapter(this, false);
            publicAdapter.registerDataSetObserver(new AdapterObserver(publicLayout, publicAdapter));
            publicAdapter.setActionListener(this);
        } else {
            publicAdapter.clear();
        }

        // reload public pictures
        new LoadPicturesTask(publicAdapter, false).execute();

        if (backstageAdapter == null) {
            backstageAdapter = new EditPicturesAdapter(this, true);
            backstageAdapter.registerDataSetObserver(new AdapterObserver(backstageLayout, backstageAdapter));
            backstageAdapter.setActionListener(this);
        } else {
            backstageAdapter.clear();
        }

        // The backstage list loads the same way as the public list, and the two tasks may finish
        // in either order.
        new LoadPicturesTask(backstageAdapter, true).execute();

    }

    /**
     * The average is in half-star units. An average of 7 gives 3 full stars, a half star at index
     * 3 and one empty star. A user whose backstage count is zero gets five empty stars.
     */
    private void updateRatingStars(User user) {
        int half = user.getBackstageRatingAvg() % 2;
        int whole = user.getBackstageRatingAvg() / 2;
        
        if(user.getBackstageCount() == 0)
        {
            half = 0;
            whole = 0;
        }

        // Each star view is found by building its id name from the loop index and looking it up at
        // runtime, so the layout must define five such ids numbered 0 to 4.
        for (int i = 0; i < 5; i++) {
            ImageView img = (ImageView) findViewById(this.getResources().getIdentifier(
                            "edit_profile_backstage_star_" + i, "id", this.getPackageName()));

            if (i < whole) {
                img.setImageResource(R.drawable.profile_backstage_rating_star_large);
            } else if (i == whole && half > 0) {
                img.setImageResource(R.drawable.profile_backstage_rating_star_large_half);
            } else {
                img.setImageResource(R.drawable.profile_backstage_rating_star_large_empty);
            }
        }
    }

    /**
     * The buttons are hidden for the whole drag, and the placeholder takes the dragged view's slot
     * so the layout keeps its shape.
     */
    @Override
    public void onDragStart(MotionEvent event, View view) {
        hideDeleteButtons();
        hideAddButtons();
        placePlaceholderAt(view);
    }

    @Override
    public void onDragMove(MotionEvent event, View movedView, DropTarget dropTarget) {
        
        if (dropTarget != null) {

            // The placeholder moves only when the target slot holds something other than the
            // placeholder, which avoids removing and re-adding it on every move event.
            int index = findDropIndex(event, dropTarget);

            if (index != -1) {
                FlowLayout flowLayout = (FlowLayout) dropTarget.getChildAt(0);
                if (flowLayout.getChildAt(index) != draggableView) {
                    removePlaceholder();
                    // An index at or past the child count appends the placeholder instead of
                    // inserting it, because addView with an index past the end would fail.
                    if (index < flowLayout.getChildCount()) {
                        flowLayout.addView(draggableView, index);
                    } else {
                        flowLayout.addView(draggableView);
                    }
                }
            }
        }

        // check for scrolling
        int scrollViewY[] = new int[2];
        scrollView.getLocationOnScreen(scrollViewY);
        
        // Auto-scroll: within 50 px of the scroll view's top or bottom edge, each drag-move event
        // scrolls 10 px toward that edge.
        int y = (int) event.getRawY() - scrollViewY[1];
        if (y < 50.0f) {
            scrollView.scrollBy(0, -10);
        } else if (scrollView.getHeight() - y < 50.0f) {
            scrollView.scrollBy(0, 10);
        }        
    }

    @Override
    public void onDragEnter(MotionEvent event, View enteredView, DropTarget dropTarget) {       
    }

    /**
     * Leaving a target takes the placeholder out, so no slot stays reserved in a list the finger
     * has left.
     */
    @Override
    public void onDragLeave(MotionEvent event, View exitedView, DropTarget dropTarget) {
        removePlaceholder();
    }

    @Override
    public void onDrop(MotionEvent event, View draggedView, DropTarget dropTarget) {
        showDeleteButtons();
        showAddButtons();
        
        // The index is read before the placeholder is removed, because findDropIndex uses the
        // placeholder's presence to work out the end-of-list index.
        int index = findDropIndex(event, dropTarget);
        removePlaceholder();
        
        EditPicturesAdapter.PictureViewHolder viewHolder = (EditPicturesAdapter.PictureViewHolder)draggedView.getTag();
        Picture picture = viewHolder.getPicture();

        // The id of the target that received the drop decides the picture's new list. Any target
        // other than the backstage one counts as public.
        movePicture(picture, dropTarget.getId() == R.id.edit_profile_pictures_backstage_target ? PictureType.BACKSTAGE : PictureType.PROFILE,
                index);
        updateHeaderLabels();

    }

    /**
     * Returning true reports the drag end as handled.
     */
    @Override
    public boolean onDragEndWithoutDrop(MotionEvent event, View view) {
        showDeleteButtons();
        showAddButtons();
        removePlaceholder();

        // Rebuilds both lists from their adapters so the views drop any drag state when a drag
        // ends without a drop.
        publicAdapter.notifyDataSetChanged();
        backstageAdapter.notifyDataSetChanged();
        return true;
    }

    private void showDeleteButtons() {
        setDeleteButtonsVisible(publicLayout, true);
        setDeleteButtonsVisible(backstageLayout, true);
    }

    private void hideDeleteButtons() {
        setDeleteButtonsVisible(publicLayout, false);
        setDeleteButtonsVisible(backstageLayout, false);
    }

    private void hideAddButtons() {
        fadeOut(findViewById(R.id.edit_profile_pictures_add_public));
        fadeOut(findViewById(R.id.edit_profile_pictures_add_backstage));
    }

    private void showAddButtons() {
        fadeIn(findViewById(R.id.edit_profile_pictures_add_public));
        fadeIn(findViewById(R.id.edit_profile_pictures_add_backstage));
    }

    /**
     * Children without a delete view are skipped, such as the trailing view and the placeholder.
     */
    private void setDeleteButtonsVisible(ViewGroup layout, boolean visible) {
        for (int i = 0; i < layout.getChildCount(); i++) {

            View v = layout.getChildAt(i);

            View delete = v.findViewById(R.id.edit_profile_picture_delete);

            if (delete != null) {
                if (visible) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The view goes INVISIBLE rather than GONE once the fade ends, so it keeps its space in the
     * layout.
     */
    private void fadeOut(final View v) {

        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
            }
        });

        v.startAnimation(anim);
    }

    private void fadeIn(final View v) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }
        });

        v.startAnimation(anim);
    }

    /**
     * Safe to call when the placeholder is not attached, and it is called before every
     * adapter-driven rebuild because the placeholder has no picture tag.
     */
    public void removePlaceholder() {
        if (draggableView.getParent() != null) {
            ((ViewGroup) draggableView.getParent()).removeView(draggableView);
        }
    }

    /**
     * Finds the picture's current list and position, removes it from both adapters, inserts it
     * into the target list at a clamped index, queues the server reorder, then pushes any overflow
     * past the public limit to the front of the backstage list. A picture found in neither adapter
     * is ignored.
     */
    private void movePicture(final Picture picture, PictureType toType, int index) {
        int maxPublic = ServerConfigManager.getCurrentConfig().getMaxPublicPictures();
        PictureType fromType = PictureType.PROFILE;

        int fromIndex = publicAdapter.getPosition(picture);
        if (fromIndex == -1) {
            fromIndex = backstageAdapter.getPosition(picture);
            fromType = PictureType.BACKSTAGE;
            if (fromIndex == -1) {
                return;
            }
        }

        // Notifications stay off through the remove, insert and overflow steps so the layouts
        // rebuild once at the end, not after every step.
        publicAdapter.setNotifyOnChange(false);
        backstageAdapter.setNotifyOnChange(false);

        publicAdapter.remove(picture);
        backstageAdapter.remove(picture);

        if (toType == PictureType.PROFILE) {
            // A public index is clamped first to the last allowed slot and then to the current
            // count. For example, with maxPublic 6, six public pictures and a drop at index 9, the
            // index becomes 5 and the picture goes in before the last one.
            if (index > maxPublic - 1) {
                index = maxPublic - 1;
            }

            // don't drop beyond the number of real public pics
            if (index > publicAdapter.getCount()) {
                index = publicAdapter.getCount();
            }

            if (index < publicAdapter.getCount()) {
                publicAdapter.insert(picture, index);
            } else {
                publicAdapter.add(picture);
            }
        } else {
            // don't drop beyond the number of real backstage pics
            if (index > backstageAdapter.getCount()) {
                index = backstageAdapter.getCount();
            }
            if (index < backstageAdapter.getCount()) {
                backstageAdapter.insert(picture, index);
            } else {
                backstageAdapter.add(picture);
            }
        }
        
     // build a list of ids for the backend
        List<Long> fromIds = (fromType == PictureType.PROFILE) ? publicAdapter.getPictureIds() : backstageAdapter.getPictureIds();
        // Both id lists are taken after the insert but before the overflow step below, so they
        // show the order right after the move.
        List<Long> toIds = (toType == PictureType.PROFILE) ? publicAdapter.getPictureIds() : backstageAdapter.getPictureIds();

        // perform the backend reorder through the thread
        ReorderExecutable reorder = new ReorderExecutable(fromType, toType, fromIndex, index, fromIds, toIds);
        // fromIndex is the position before removal and index is the clamped target position. The
        // server call runs later on the queue thread.
        queueThread.enqueue(reorder);

        // move any excess pictures into backstage
        while (publicAdapter.getCount() > maxPublic) {
            Picture pic = publicAdapter.getItem(maxPublic);
            publicAdapter.remove(pic);
            backstageAdapter.insert(pic, 0);
        }
    
        // This is where the overflow loop has finished. In the example above the public list
        // reached 7, so the picture at index 6 went to backstage index 0.
        publicAdapter.setNotifyOnChange(true);
        backstageAdapter.setNotifyOnChange(true);

        publicAdapter.notifyDataSetChanged();
        backstageAdapter.notifyDataSetChanged();
    }

    /**
     * Expects the view to sit directly in a FlowLayout, because the cast reads its parent.
     */
    private void placePlaceholderAt(View view) {
        removePlaceholder();
                
        FlowLayout flowLayout = (FlowLayout) view.getParent();
        int index = flowLayout.indexOfChild(view);
        flowLayout.addView(draggableView, index);        
    }

    /**
     * Keeps one flow layout in step with one adapter. A change rebuilds the picture views, and an
     * invalidation removes them.
     */
    class AdapterObserver extends DataSetObserver {

        private FlowLayout layout;
        private Adapter adapter;

        public AdapterObserver(FlowLayout layout, Adapter adapter) {
            this.layout = layout;
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            syncPictureViews(layout, adapter);
        }

        @Override
        public void onInvalidated() {
            clearPictureViews(layout);
        }
    }

    /**
     * Removes every child except the last one, which stays fixed at the end of each flow layout.
     */
    private void clearPictureViews(FlowLayout layout) {
        while (layout.getChildCount() > 1) {
            layout.removeViewAt(0);
        }
    }

    /**
     * Rebinds one picture's view in place through the adapter, passing the existing view as the
     * convert view. When the picture is not in the adapter the position is -1, no child is found
     * and nothing happens.
     */
    private void refreshPictureView(FlowLayout flowLayout, EditPicturesAdapter adapter, Picture picture) {
        if (flowLayout == null || adapter == null || picture == null) {
            return;
        }
        int position = adapter.getPosition(picture);
        View view = flowLayout.getChildAt(position);
        if (view != null) {
            adapter.getView(position, view, flowLayout);
        }
    }

    /**
     * Rebuilds the layout in adapter order and reuses each existing view whose tag holds the same
     * picture. Any picture without a view gets a new view from the adapter.
     */
    public void syncPictureViews(FlowLayout layout, Adapter adapter) {
        Map<Picture, View> map = new HashMap<Picture, View>();

        // Every child but the last must carry a PictureViewHolder tag, so the placeholder must be
        // removed before any notifyDataSetChanged reaches this method.
        while (layout.getChildCount() > 1) {
            View view = layout.getChildAt(0);
            Picture picture = ((EditPicturesAdapter.PictureViewHolder)view.getTag()).getPicture();
            layout.removeViewAt(0);
            map.put(picture, view);
        }

        // Views left in the map belong to pictures no longer in the adapter and are dropped.
        // Pictures that are equal share one map entry, so only the last such view is kept.
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = map.remove(adapter.getItem(i));
            if (view == null) {
                view = adapter.getView(i, null, layout);
            }
            // Each view goes before the last child, so the trailing view stays at the end.
            layout.addView(view, layout.getChildCount() - 1);
        }

    }

    /**
     * Returns the layout index of the draggable child under the touch point, or failing that the
     * end-of-list index. For example, 3 pictures, the placeholder and the trailing view make 5
     * children, and with no hit the result is 4.
     */
    private int findDropIndex(MotionEvent event, DropTarget dropTarget) {
        FlowLayout flowLayout = (FlowLayout) dropTarget.getChildAt(0);

        // An offset of 8 dp lets touches that land in gaps between tiles still hit a neighbouring
        // tile.
        int nudge = AppUtils.dpToPxWithContext(8.0f, EditProfilePictures.this);

        // The touch point is tried first, then points offset right, up, up-right, down and
        // down-right, and the first draggable view found wins.
        View draggableAt = DragZoneLayout.findViewInGroup(DraggableLayout.class, dropTarget, event.getRawX(), event.getRawY());

        if (draggableAt == null) {
            draggableAt = DragZoneLayout.findViewInGroup(DraggableLayout.class, dropTarget, event.getRawX() + nudge, event.getRawY());
        }

        if (draggableAt == null) {
            draggableAt = DragZoneLayout.findViewInGroup(DraggableLayout.class, dropTarget, event.getRawX(), event.getRawY() - nudge);
        }

        if (draggableAt == null) {
            draggableAt = DragZoneLayout.findViewInGroup(DraggableLayout.class, dropTarget, event.getRawX() + nudge, event.getRawY()
                            - nudge);
        }

        if (draggableAt == null) {
            draggableAt = DragZoneLayout.findViewInGroup(DraggableLayout.class, dropTarget, event.getRawX(), event.getRawY() + nudge);
        }

        if (draggableAt == null) {
            draggableAt = DragZoneLayout.findViewInGroup(DraggableLayout.class, dropTarget, event.getRawX() + nudge, event.getRawY()
                            + nudge);
        }

        int index = flowLayout.indexOfChild(draggableView);
        int count = flowLayout.getChildCount();

        // subtract one because we still have the placeholder in the list
        int size = (index > -1) ? count - 1 : count;

        // A hit returns that view's child index directly. When the hit is the placeholder itself,
        // its own index comes back, and onDragMove then leaves it in place.
        if (draggableAt != null) {
            size = flowLayout.indexOfChild(draggableAt);
        }

        return size;
    }

    /**
     * Loads one list from the server off the main thread, shows that list's progress bar while it
     * works, and then refills the adapter.
     */
    class LoadPicturesTask extends AsyncTask<Void, Void, List<Picture>> {

        private boolean backstage;
        private ArrayAdapter<Picture> adapter;

        private ProgressBar progressBar;

        public LoadPicturesTask(ArrayAdapter<Picture> adapter, boolean backstage) {
            this.adapter = adapter;
            this.backstage = backstage;
        }

        /**
         * Backstage pictures come from a separate call that takes two extra zero arguments. Public
         * pictures need only the user id.
         */
        @Override
        protected List<Picture> doInBackground(Void... params) {

            User currentUser = UserService.getCurrentUser();

            List<Picture> pictures = null;
            if (backstage)
                pictures = ProfileApi.getBackstagePictures(currentUser.getId(), 0, 0);
            else
                pictures = ProfileApi.getPictures(currentUser.getId());

            return pictures;

        }

        @Override
        protected void onPostExecute(List<Picture> pictures) {
            onPicturesLoaded(pictures);
        }

        /**
         * Runs on the main thread before the background fetch, so the progress bar appears at
         * once.
         */
        @Override
        protected void onPreExecute() {
            if (backstage) {
                progressBar = (ProgressBar) findViewById(R.id.edit_profile_pictures_backstage_progress);
            } else {
                progressBar = (ProgressBar) findViewById(R.id.edit_profile_pictures_public_progress);
            }

            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * A null result still clears the adapter and marks the list as loaded, so a failed fetch
         * shows an empty list.
         */
        protected void onPicturesLoaded(List<Picture> pictures) {

            progressBar.setVisibility(View.GONE);

            // The fill runs with notifications off, and the adapter is notified once after the
            // drag is cancelled and the placeholder removed, because the rebuild cannot handle the
            // untagged placeholder.
            adapter.setNotifyOnChange(false);
            adapter.clear();

            if (pictures != null) {
                for (Picture pic : pictures) {
                    adapter.add(pic);
                }
            }

            if(backstage)
                backstageLoaded = true;
            else 
                publicLoaded = true;                
            
            adapter.setNotifyOnChange(true);
            dragZoneLayout.cancelDrag();
            removePlaceholder();
            adapter.notifyDataSetChanged();

            updateHeaderLabels();            

            // Only the public list sets firstPublicPictureId, and only when it has at least one
            // picture.
            if (!backstage) {
                if (pictures != null && pictures.size() > 0) {
                    firstPublicPictureId = pictures.get(0).getPictureId();
                }
            }
        }
    }

    /**
     * Saves the price on the server off the main thread. The cached user's points change only when
     * the server call reports success.
     */
    class SetPriceTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            return savePrice(params);
        }

        protected Boolean savePrice(Integer... params) {
            boolean result = false;
            if (ProfileApi.setBackstagePrice(params[0])) {
                UserService.getCurrentUser().setBackstagePoints((params[0]));
                result = true;
            }

            return result;
        }
    }

    /**
     * A unit of server work run in order by ExecutableQueueThread.
     */
    interface Executable {
        public void execute();
    }

    /**
     * Holds the list types, the positions and the full id order of both affected lists as they
     * were when the move was made.
     */
    class ReorderExecutable implements Executable {

        private PictureType fromType;
        private PictureType toType;
        private int fromPosition;
        private int toPosition;

        private List<Long> fromIds;
        private List<Long> toIds;

        public ReorderExecutable(PictureType fromType, PictureType toType, int fromPosition, int toPosition, List<Long> fromIds,
                        List<Long> toIds) {
            this.fromType = fromType;
            this.toType = toType;
            this.fromPosition = fromPosition;
            this.toPosition = toPosition;

            this.fromIds = fromIds;
            this.toIds = toIds;
        }

        /**
         * Marks the profile for reload before calling the server, so the flag is set even if the
         * call fails.
         */
        public void execute() {
            ProfileFeatureImpl.needsReload = true;
            ProfileApi.reorderPictures(fromType, toType, fromPosition, toPosition, fromIds, toIds);

        }
    }
    
    /**
     * Deletes one picture on the server by id. The adapter has already removed it locally.
     */
    class DeleteExecutable implements Executable {
        private long pictureId;
        
        public DeleteExecutable(long pictureId) {
            this.pictureId = pictureId;
        }
        
        /**
         * Also turns the profile picture nag back on before deleting.
         */
        public void execute() {
            ProfileFeatureImpl.needsReload = true;
            ProfilePicNag.setNagDisabled(false);
            ImageRestCalls.deleteImage(pictureId );
        }
    }

    /**
     * Runs queued executables one at a time in order. Work queued before an interrupt still runs,
     * and the thread ends once it has been interrupted and the queue is empty.
     */
    class ExecutableQueueThread extends Thread {
        /**
         * The queue is unbounded, so enqueue never blocks the main thread.
         */
        private BlockingQueue<Executable> queue = new LinkedBlockingQueue<Executable>();

        @Override
        public void run() {

            boolean interrupted = false;
            // After an interrupt the loop goes on while items remain. take then returns at once
            // because the queue is not empty.
            while (interrupted == false || !queue.isEmpty()) {

                try {
                    Executable executable = queue.take();
                    executable.execute();
                } catch (InterruptedException e) {
                    interrupted = true;
                }

                // This catches an interrupt that arrived while an executable was running and not
                // while take was waiting.
                if (isInterrupted()) {
                    interrupted = true;
                }
            }

        }

        /**
         * Called from the main thread. The work runs later on this thread.
         */
        void enqueue(Executable executable) {
            queue.add(executable);
        }
    }

    /**
     * When the device is offline the helper notifies the user and nothing is deleted. Otherwise a
     * confirmation dialog shows the cached thumbnail as its icon when one is available.
     */
    @Override
    public void onPictureDelete(EditPicturesAdapter adapter, final int position) {
        if (!NetworkHelper.isOnlineOrNotify(this)) {
            return;
        }

        // The picture is captured now, so the dialog acts on this picture even if positions change
        // while it is open.
        final Picture shownPicture = adapter.getItem(position);
        String url = shownPicture.getUrl() + "_tn320.jpg";

        BitmapDrawable drawable = null;
        // A missing or uncached thumbnail leaves the icon null, so the dialog shows no image.
        if (ImageCache.getDefault().isCached(url)) {
            Bitmap bitmap = ImageCache.getDefault().get(url);
            if (bitmap != null) {
                drawable = new BitmapDrawable(getResources(), bitmap);
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.common_confirm).setIcon(drawable)
                .setMessage(R.string.picture_do_you_really_want_to_delete)
                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picture is the one taken when the dialog was created. It is
                        // removed locally at once, and the server delete is queued.
                        Picture picture = shownPicture;
                        adapter.remove(picture);


                        DeleteExecutable delete = new DeleteExecutable(picture.getPictureId());
                        queueThread.enqueue(delete);
                        updateHeaderLabels();
                    }
                }).setNegativeButton(R.string.common_no, null).create();
        if (drawable != null) {
            dialog.setIcon(drawable);
        }
        dialog.show();
    }
    
    @Override
    public void onPictureClick(EditPicturesAdapter adapter, int ppdatePosition) {
         
    }

    /**
     * A new default picture can change both lists, so both are reloaded from the server.
     */
    @Override
    public void onDefaultPictureChanged() {
        reloadPictures();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	pictureController.handleActivityResult(requestCode, resultCode, data);
    }
    /**
     * b selects the backstage layout and adapter when true and the public ones when false.
     */
    @Override
    public void onUploaded(Picture picture, boolean b) {
        refreshPictureView(b ? backstageLayout : publicLayout, b ? backstageAdapter : publicAdapter, picture);
    }

    /**
     * Writes a square thumbnail of the picture to the file cache, then inserts the picture into
     * the list it was uploaded for.
     */
    @Override
    public void onPictureReady(Picture picture, UploadType uploadType, Bitmap cropped, Rect rect, String imgUrl) {
        int tnSize = Math.round(this.getResources().getDimension(R.dimen.profile_edit_pics_size));
        Bitmap tn = Bitmap.createBitmap(tnSize, tnSize, cropped.getConfig() != null ? cropped.getConfig() : Bitmap.Config.ARGB_8888);
        // The crop rect of the source bitmap is scaled into the whole thumbnail, so any non-square
        // rect is stretched to a square.
        new Canvas(tn).drawBitmap(cropped, rect, new Rect(0, 0, tnSize, tnSize), null);
        FileCache.getInstance().writeBitmap(tn, imgUrl + "_tn80.jpg", false);

        if(uploadType == UploadType.BACKSTAGE) {
            backstageAdapter.insert(picture,0);
        } else {
            publicAdapter.setNotifyOnChange(false);
            backstageAdapter.setNotifyOnChange(false);

            // A new public picture goes in at index 1, keeping the current first picture first,
            // and at index 0 only when the list is empty.
            if(publicAdapter.getCount() == 0) {
                publicAdapter.insert(picture,0);
            } else {
                publicAdapter.insert(picture, 1);
            }

            int maxPublic = ServerConfigManager.getCurrentConfig().getMaxPublicPictures();
            // With maxPublic 6 and six public pictures, the insert makes 7, and the picture at
            // index 6 moves to the front of backstage.
            while (publicAdapter.getCount() > maxPublic) {
                Picture pic = publicAdapter.getItem(maxPublic);
                publicAdapter.remove(pic);
                backstageAdapter.insert(pic, 0);
            }

            publicAdapter.setNotifyOnChange(true);
            backstageAdapter.setNotifyOnChange(true);

            publicAdapter.notifyDataSetChanged();
            backstageAdapter.notifyDataSetChanged();
        }

        updateHeaderLabels();
    }

    /**
     * Rebuilds the options every time, so the price list follows the current server minimum.
     */
    private void showPriceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] options = buildPriceOptions();
        // The checked item is found by matching the current price as a string. A price not in the
        // list gives -1, so no item is checked.
        builder.setSingleChoiceItems(options, Arrays.asList(options).indexOf(Integer.toString(backstagePrice)),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The label updates at once from the local value. The server save
                                // runs in the background and its result is not checked here.
                                backstagePrice = priceOptions.get(which);
                                new SetPriceTask().execute(backstagePrice);
                                dialog.dismiss();
                                updatePriceLabels();
                            }

                        });
        builder.create().show();
    }

    /**
     * Steps by 1 below 10, by 10 below 100 and by 100 after that, up to 10000. A minimum of 5
     * gives 5 to 9, 10 to 90 and 100 to 10000, which is 114 options. A minimum above 10000 gives
     * none.
     */
    private CharSequence[] buildPriceOptions() {
        priceOptions.clear();
        
        int basePrice = ServerConfigManager.getInstance().getConfig().getMinBackstagePrice();
        int value = basePrice;
        
        // Steps follow the current value and not round numbers. A minimum of 15 gives 15, 25 up to
        // 95, then 105, 205 and so on.
        while (value <= 10000) {
            priceOptions.add(value);

            if (value < 10) {
                value += 1;
            } else if (value < 100) {
                value += 10;
            } else {
                value += 100;
            }                
        }

        CharSequence[] options = new CharSequence[priceOptions.size()];
        for (int i = 0; i < priceOptions.size(); i++) {
            int price = priceOptions.get(i);
            options[i] = (price) + "";
        }
        return options;
    }

    /**
     * Sizes the add buttons and the placeholder to the adapter's column width for this screen, so
     * they match the picture tiles.
     */
    private void setupLayoutSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A zero width leaves the sizes from the layout file unchanged.
        if (metrics.widthPixels > 0) {
            int tnSize = EditPicturesAdapter.computeColumnWidth(metrics.widthPixels, this);
            FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(tnSize, tnSize);

            View addPublic = findViewById(R.id.edit_profile_pictures_add_public);
            addPublic.invalidate();
            addPublic.setLayoutParams(params);

            // Each view gets its own params object instead of sharing one.
            params = new FlowLayout.FlowLayoutParams(tnSize, tnSize);

            View addBackstage = findViewById(R.id.edit_profile_pictures_add_backstage);
            addBackstage.invalidate();
            addBackstage.setLayoutParams(params);

            if (draggableView != null) {
                params = new FlowLayout.FlowLayoutParams(tnSize, tnSize);
                draggableView.invalidate();
                draggableView.setLayoutParams(params);
            }

            // The minimum height keeps an empty drop target one tile tall, so it can still receive
            // drops.
            findViewById(R.id.edit_profile_pictures_backstage_target).setMinimumHeight(tnSize);
            findViewById(R.id.edit_profile_pictures_public_target).setMinimumHeight(tnSize);
        }
    }


   
}
