/*
 * Feeds a profile gallery that mixes pictures with extra cells: a locked backstage teaser, the
 * user's own backstage entry, and an add-picture prompt. hasBackstage and backstageFree come from
 * the User, and backstagePosition, set through onSelectionChanged, says where the backstage cell
 * sits. getCount, getItemViewType and toDataPosition read these together. An adapter position is
 * first classified and, for a picture cell, mapped back to an index in the pictures list.
 * setPictures clears the list, refreshes the flags, adds the new pictures with notifications off
 * and then notifies.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.editprofile.EditInfo;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.List;

public class ProfileGalleryAdapter extends PictureGalleryAdapter implements ActivityTaskHost {

    private LayoutInflater inflater;
    /**
     * Position kept for ActivityTaskHost; it is only stored and returned here.
     */
    private int position = 0;
    private boolean inPictureGallery = false;
    /**
     * Fixed at construction; isOwnBackstageShown needs it, so the own backstage cell only appears
     * if it was visible when the adapter was built.
     */
    private boolean showBackstage = false;

    /**
     * -1 means no backstage slot: getCount then adds nothing and getItemViewType returns no
     * backstage or add-picture type.
     */
    private int backstagePosition = -1;

    private GalleryListener listener;
    private boolean hasBackstage;

    /**
     * Single section shared by locked-backstage cells and getBackstageHolder; createBackstageView
     * builds it when none exists yet.
     */
    private BackstageSection backstageHolder;
    private User user;
    private boolean backstageFree;
    private boolean male;

    public ProfileGalleryAdapter(Context context, boolean male, User user, boolean useLargeSizes, int... sizeIndices) {
        super(context, useLargeSizes, sizeIndices);
        inflater = LayoutInflater.from(context);
        this.male = male;
        this.user = user;
        // refreshFlags must run first, because computeBackstageVisible reads hasBackstage and
        // backstageFree. showBackstage is computed only here, so later refreshes of the flags never
        // change it.
        refreshFlags();
        showBackstage = computeBackstageVisible();
    }

    @Override
    public Picture getItem(int position) {
        return getPicture(position);
    }

    /**
     * Adapter positions at or after an own backstage cell are shifted down by one before reading
     * the list.
     */
    public Picture getPicture(int position) {
        return super.getItem(toDataPosition(position));
    }

    private void refreshFlags() {
        // backstageFree holds the isBackstageFree result. When it is true, the backstage counts as
        // the own, visible kind rather than the locked one.
        backstageFree = UserPictureUtils.isBackstageFree(user);
        hasBackstage = user.getBackstageCount() > 0;
    }

    @Override
    public void clear() {
        // Flags are reset with the list, so the count and view types drop all backstage cells
        // until refreshFlags runs again.
        hasBackstage = false;
        backstageFree = false;
        super.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (DebugLog.debugEnabled)
            DebugLog.logVerbose("chatappprofile", "gallery notifydatasetchanged " + getCount());
    }

    @Override
    public void setPictures(List<Picture> pictures) {
        // clear resets the flags, so refreshFlags must follow it; notifications are then off so
        // the adds trigger no per-item notification.
        clear();
        refreshFlags();
        this.setNotifyOnChange(false);

        if (pictures != null && pictures.size() > 0) {
            for (Picture p : pictures) {
                add(p);
            }
        } else {
            // With no pictures, one placeholder with a marker URL is added; bindPicture turns the
            // marker into a local drawable for other users.
            Picture defaultPicture = new Picture();
            if (male) {
                defaultPicture.setUrl("default_male_image");
            } else {
                defaultPicture.setUrl("default_female_image");
            }
            add(defaultPicture);
        }

        setNotifyOnChange(true);
        notifyDataSetChanged();
    }


    /**
     * returns the number of elements in the adapter. If there is an additional backstage element,
     * this is included in the count
     */
    @Override
    public int getCount() {
        // Example: 3 pictures with backstagePosition 3 and a locked or own backstage shown gives a
        // count of 4.
        int result = super.getCount();
        if (backstagePosition > -1) {
            if (isLockedBackstageShown()) {
                // the locked backstage is present
                result++;
            } else if (isOwnBackstageShown()) {
                // own backstage
                result++;
            }
        }

        return result;
    }

    public void setListener(GalleryListener listener) {
        this.listener = listener;
    }

    /**
     * maps an adapter position to the position in the supplied pictures.
     * changes either nothing, or decrements by 1 when the own backstage is placed before
     */
    private int toDataPosition(int position) {
        DebugLog.logVerbose("chatappruntime", "position: " + position + " count: " + getCount() + " " + isOwnBackstageShown() + " " + isLockedBackstageShown() + " " + backstagePosition);
        // Example: with the own backstage at 3, adapter position 4 maps to picture 3 and position
        // 2 stays 2; a locked backstage never shifts, since it sits at the last position after all
        // pictures.
        if (isOwnBackstageShown() && backstagePosition != -1 && position >= backstagePosition) {
            return position - 1;
        } else {
            return position;
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // Positions outside the count get an empty RelativeLayout so the gallery still receives a
        // view.
        if (position < 0 || position >= getCount()) {
            if (v == null) {
                v = new RelativeLayout(getContext());
            }
        } else if (getItemViewType(position) == 4) {
            // add picture
            if (v == null) {
                v = inflater.inflate(R.layout.profile_item_add_picture, null);
                // The listener is attached only on inflation; it opens EditInfo when
                // UserService.ensureProfileLoaded returns true.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserService.ensureProfileLoaded()) {
                            Intent i = new Intent(v.getContext(), EditInfo.class);
                            v.getContext().startActivity(i);
                        }
                    }
                });
            }
        } else if (getItemViewType(position) == 1) {
            // locked backstage
            if (v == null) {
                // Locked cells reuse the one BackstageSection root; a new section is built only
                // when none exists yet.
                if (backstageHolder == null) {
                    v = createBackstageView();
                } else {
                    v = backstageHolder.getRootView();
                }
            }
        } else if (getItemViewType(position) == 2) { // own backstage item

            if (v == null) {
                if (inPictureGallery) {
                    v = inflater.inflate(R.layout.profile_backstage_unlocked_in_picture_gallery, null);
                    v.findViewById(R.id.profile_gallery_backstage_holder).setBackgroundDrawable(null);
                } else {
                    v = inflater.inflate(R.layout.profile_backstage_unlocked_include, null);
                }
            }

            // Only the current user's backstage label is replaced; the hours-remaining text is
            // hidden in every case.
            if (user.isCurrentUser()) {
                TextView backStage = (TextView) v.findViewById(R.id.txt_backstage_unlocked);
                backStage.setText(R.string.backstage);
            }

            TextView time = (TextView) v.findViewById(R.id.txt_backstage_hours_remaining);
            time.setVisibility(View.GONE);

        } else {
            Picture p = null;
            // didx is the index into the pictures list, used below to spot the first picture.
            int didx = toDataPosition(position);

            if (inPictureGallery) {
                // In picture-gallery mode the superclass binds the cell itself.
                v = super.getView(position, v, parent);
            } else {
                if (v == null) {
                    v = inflater.inflate(R.layout.profile_gallery_item, null);
                }

                ImageView icon = (ImageView) v.findViewById(R.id.profile_gallery_item_image);
                // Positions were range-checked above, so p stays null only if getPicture returns
                // null; then the sex-based default drawable is shown.
                if (position < this.getCount()) {
                    p = this.getPicture(position);
                }

                if (p != null) {
                    // picture
                    if(didx == 0 && p.isDefault() && user != null && user == UserService.getCurrentUser()){
                        // the own default first picture keeps its current image
                    }else if (p.getUrl() != null) {
                        bindPicture(icon, p);
                    } else {
                        // A picture without a URL shows the unknown-person drawable.
                        icon.setImageDrawable(AppController.getCtx().getResources().getDrawable(R.drawable.default_unknown_bg320));
                    }
                } else if (male) {
                    icon.setImageDrawable(AppController.getCtx().getResources().getDrawable(R.drawable.default_male_bg320));
                } else {
                    icon.setImageDrawable(AppController.getCtx().getResources().getDrawable(R.drawable.default_female_bg320));
                }
            }
        }

        return v;
    }

    /**
     * Inflates the variant that matches inPictureGallery and stores the new section, wired to the
     * current listener; a listener set later does not reach an existing section.
     */
    private View createBackstageView() {
        View v;
        if (inPictureGallery) {
            v = inflater.inflate(R.layout.profile_backstage_in_picture_gallery, null);
            v.findViewById(R.id.profile_gallery_backstage_holder).setBackgroundDrawable(null);
        } else {
            v = inflater.inflate(R.layout.profile_backstage_include, null);
        }
        BackstageSection backstageHolder = new BackstageSection(v, user);
        backstageHolder.setCallback(listener);
        this.backstageHolder = backstageHolder;
        return v;
    }

    private void bindPicture(ImageView imageView, Picture picture) {
        int resId = -1;
        // Marker URLs become local drawables only for users other than the current one, compared
        // by identity; everything else goes through bindImage with the configured sizes.
        if(user != null && user != UserService.getCurrentUser()){
            if (picture.getUrl().equals("default_male_image")) {
                resId = R.drawable.default_male_bg320;
            } else if (picture.getUrl().equals("default_female_image")) {
                resId = R.drawable.default_female_bg320;
            }
            if (resId > 0) {
                bindPictureResource(imageView, picture, resId);
                return;
            }
        }
        bindImage(imageView, picture, null, useLargeSizes, sizeIndices);

    }
    
    public void bindPictureResource(ImageView imageView, Picture picture, int resId) {
        try {
            imageView.setImageDrawable(AppController.getCtx().getResources().getDrawable(resId));
        } catch (OutOfMemoryError e) {
            System.gc();
            CrashReporter.logException(e);
            int resId1 = -1;
            if (picture.getUrl().equals("default_male_image")) {
                resId1 = R.drawable.default_male_tn;
            } else if (picture.getUrl().equals("default_female_image")) {
                resId1 = R.drawable.default_female_tn;
            }
            if (resId1 > 0) {
                try {
                    imageView.setImageDrawable(AppController.getCtx().getResources().getDrawable(resId1));
                } catch (OutOfMemoryError e2) {
                    System.gc();
                    CrashReporter.logException(e2);
                }
            }
        }
    }


    @Override
    public void onSelectionChanged(int position) {
        super.onSelectionChanged(position);
        // The selected position becomes backstagePosition, which getCount, toDataPosition and
        // getItemViewType all read.
        backstagePosition = position;

    }

    @Override
    public void setCurrentPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    /**
     * if true, then the backstage is present but locked
     */
    public boolean isLockedBackstageShown() {
        // Requires backstage pictures that are not free and a viewed user whose id differs from
        // the current user's.
        return hasBackstage && !backstageFree && user != null && user.getId() != UserService.getCurrentUser().getId();
    }

    public boolean shouldShowAddPicture() {
        // True only for the current user, compared by identity, who has backstage pictures and a
        // non-null but empty profile picture list.
        return  user != null && user == UserService.getCurrentUser() && hasBackstage && user.getProfilePictures() != null && user.getProfilePictures().size() == 0;
    }

    private boolean computeBackstageVisible() {
        // Same test as isOwnBackstageShown without showBackstage; the constructor uses it once to
        // set that field.
        return hasBackstage && ((backstageFree || (user != null && user.isCurrentUser())));
    }

    public boolean isOwnBackstageShown() {
        return showBackstage && hasBackstage && ((backstageFree || (user != null && user.isCurrentUser())));
    }

    @Override
    public int getViewTypeCount() {
        // Types: 0 picture, 1 locked backstage, 2 own backstage, 3 out of range, 4 add picture.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < getCount()) {
            if (backstagePosition > -1) {
                // Checks run in order, so the add-picture type wins for positions before
                // backstagePosition. Example: 3 pictures with a locked backstage at 3 give count
                // 4, positions 0 to 2 are type 0 and position 3 is type 1. With an own backstage
                // at 3 and 5 pictures, the count is 6, position 3 is type 2 and positions 4 and 5
                // are pictures.
                if(shouldShowAddPicture() && position < backstagePosition && position < getCount()){
                    return 4;
                } if (isLockedBackstageShown() && position == getCount()-1) {
                    return 1;
                } if (isOwnBackstageShown() && position == backstagePosition) {
                    return 2;
                }
            }

            return 0;
        }

        return 3;
    }

    /**
     * returns if there is any backstage at all
     */
    public boolean hasBackstage() {
        return hasBackstage;
    }

    public BackstageSection getBackstageHolder() {
        // Builds the section on first use, even if no locked cell has been shown yet.
        if (backstageHolder == null) {
            createBackstageView();
        }
        return backstageHolder;
    }

    public void setInPictureGallery(boolean b) {
        // Only views inflated afterwards use the picture-gallery layouts; recycled views keep
        // theirs.
        this.inPictureGallery = b;

    }

}
