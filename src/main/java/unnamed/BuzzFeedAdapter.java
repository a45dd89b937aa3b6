/*
 * Binds a list of News posts to recycled row views of three kinds (photo or backstage, text
 * status, and gift) and handles the taps on those rows: like, follow, comment, delete, report and
 * opening profiles, the gallery or the detail screen. Each row is a shared shell layout with one
 * inner layout added for its type, and a ViewHolder on the shell caches view lookups and remembers
 * which inner layout is attached. Items are added through duplicate-checking methods that can also
 * mirror them into NewsCache under the profileId group, and media pictures are collected in
 * parallel for the gallery. Likes, follows, deletes and posts are sent over the network without
 * waiting, and local state is changed at once. PostBuzzTask sends a new post or comment and then
 * updates the adapter, the cache or the host screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.BuzzDetailedView;
import com.belranix.android.activities.BuzzLikes;
import com.belranix.android.activities.MeetPeople;
import com.belranix.android.activities.MyProfile;
import com.belranix.android.activities.PictureGallery;
import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.activities.ReportIssue;
import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.Comment;
import com.belranix.android.connector.Gift;
import com.belranix.android.connector.News;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter for buzz data and views
 *
 */
public class BuzzFeedAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {
    
    /**
     * Values for the "callType" bundle entry read by PostBuzzTask: CALL_BUZZ creates a new text
     * post, CALL_COMMENT adds a comment to the parcelled "news".
     */
    public static int CALL_BUZZ = 1;
    public static int CALL_COMMENT = 2;
    
    /**
     * Host screen used for inflation, resources and starting activities; several click paths also
     * branch on its concrete type (BuzzDetailedView, MyProfile, ProfileActivity, MeetPeople).
     */
    protected FeatureActivity activity;
    
    private LayoutInflater inflater;
    
    /**
     * Both are loaded once in loadIcons with bounds set to their intrinsic size.
     */
    private Drawable locationIcon, planeIcon;

    /**
     * Receives a picture URL from onItemClick when galleryMode is false; may be null, in which
     * case those taps do nothing.
     */
    private PictureSelectListener pictureListener;

    /**
     * Pictures of media posts, in the order addNewsAndSync accepted them; onItemClick copies this
     * list into the gallery intent and finds the tapped picture's index in it. clearItems empties
     * it; insertNewsAndSync does not add to it.
     */
    private ArrayList<Picture> pictures = new ArrayList<Picture>();
    
    /**
     * Routes the plain adapter add through addNews so the buzz-id duplicate check, cache sync and
     * picture collection apply; a non-News object throws ClassCastException.
     */
    @Override
    public void add(Object object) {
        News news = (News) object;
        addNews(news);
    }
    
    /**
     * Same routing for insert: duplicate check plus cache sync at the given index.
     */
    @Override
    public void insert(Object object, int index) {
        News news = (News) object;
        insertNews(news, index);
    }
    
    /**
     * When true, rows and footers don't open the detail screen, every loaded comment is shown with
     * delete buttons for allowed users, and the comment button focuses commentInput instead.
     */
    private boolean isProfileView = false;

    /**
     * The comment input is kept so the comment button can focus it and show the keyboard in
     * profile view.
     */
    public BuzzFeedAdapter(FeatureActivity activity, List<News> actualNewsList, boolean isProfileView,
            View commentInput) {
        super(activity, 0, actualNewsList);
        initialize(activity, isProfileView);

        this.commentInput = commentInput;
        
    }
    
    /**
     * Leaves commentInput null, so in profile view the comment button does nothing.
     */
    public BuzzFeedAdapter(FeatureActivity activity, boolean isProfileView) {
        super(activity, 0);
        initialize(activity, isProfileView);
    }
    
    /**
     * Per-row cache of view lookups stored as the row's tag; fields for the inner content (photo,
     * statusText, gift views, footerTimer) are filled only by inflateContent for the current
     * viewType.
     */
    public class ViewHolder {
        View headerSettingsButton;
        View headerSettingsButtonProfile;
        EmojiTextView headerName;
        TextView headerLocation;
        TextView headerLocationProfile;
        TextView headerDistance;
        TextView footerTimer;
        TextView headerDistanceProfile;
        ImageView onlineIcon;
        ImageView passportIcon;
        ImageView photo;
        EmojiTextView statusText;
        EmojiTextView photoCaption;
        ImageView giftPic;
        EmojiTextView giftText;
        View itemHeader;
        View itemHeaderProfile;
        View postCommentButton;

        Button likesButton;
        Button commentsButton;

        ViewGroup commentHolder;
        Button likeButton;
        Button commentButton;
        Button followButton;
        View followHolder;

        View footerSeparator;
        LinearLayout secondLine;

        /**
         * Pool of inflated comment rows reused across binds; bindComments only grows it and reuses
         * entries from index 0.
         */
        List<View> innerCommentViews = new ArrayList<View>();
        ImageView userPic;

        /**
         * -1 means no inner layout attached yet; inflateContent compares this to the wanted type
         * to decide whether to inflate.
         */
        int viewType = -1;
        int position = -1;
    }
    
    /**
     * Clearing through the plain adapter API also drops this adapter's group from NewsCache.
     */
    @Override
    public void clear() {
        clearItems(true);
    }
    
    /**
     * Empties the items and the picture list; with syncNews false the NewsCache group for
     * profileId is kept.
     */
    public void clearItems(boolean syncNews) {
        super.clear();
        pictures.clear();
        if (syncNews) {
            // The group key is profileId, so the main feed (profileId -1) and each profile keep
            // separate cached groups.
            NewsCache.removeGroup(profileId);
        }
    }
    
    public void insertNews(News news, int position) {
        this.insertNewsAndSync(news, position, true);
    }
    
    /**
     * Scans every item comparing buzz ids, so each insert costs one pass over the list; the new
     * news must have a non-null buzz id because equals is called on it.
     */
    public void insertNewsAndSync(News news, int position, boolean shouldSync) {
        
        boolean alreadyExists = false;
        
        for (int i = 0; i < this.getCount(); i++) {
            News existingBuzz = (News) this.getItem(i);
            if (news.getBuzzId().equals(existingBuzz.getBuzzId())) {
                alreadyExists = true;
                break;
            }
        }
        
        // A post already present keeps its current position; the new object is not inserted.
        if (!alreadyExists) {
            super.insert(news, position);
        }
        
        // The cache is updated even when the post was already in the adapter, at the same
        // requested position.
        if (shouldSync) {
            NewsCache.addNews(news, position, profileId);
        }
    }
    
    public void addNews(News news) {
        this.addNewsAndSync(news, true);
    }

    /**
     * Same duplicate scan as insertNewsAndSync, but appends at the end and may add the post's
     * picture to the gallery list.
     */
    public void addNewsAndSync(News news, boolean shouldSync) {
        
        boolean alreadyExists = false;
        
        for (int i = 0; i < this.getCount(); i++) {
            News existingBuzz = (News) this.getItem(i);
            if (news.getBuzzId().equals(existingBuzz.getBuzzId())) {
                alreadyExists = true;
                break;
            }
        }
        
        if (!alreadyExists) {
            super.add(news);
        }
        
        // Position -1 is passed to the cache for an append, where insertNewsAndSync passes its
        // index.
        if (shouldSync) {
            NewsCache.addNews(news, -1, profileId);
        }
        
        // Only newly added BUZZ_MEDIA posts with a picture are collected, so a repeated post never
        // adds a second gallery entry. Backstage posts share the photo row but are not collected
        // here.
        if (!alreadyExists && news != null && news.getBuzzType() != null && news.getBuzzType().equals("BUZZ_MEDIA") && news.getPicture() != null) {
            pictures.add(news.getPicture());
        }
    }
    
    /**
     * Profile mode depends only on profileId, separately from isProfileView; it picks the
     * analytics event name and whether deletes refresh the profile screen.
     */
    private boolean isProfileMode() {
        return profileId != -1;
    }
    
    /**
     * -1 marks the main feed; any other value is the user whose posts are shown and is also the
     * NewsCache group key.
     */
    private long profileId = -1;
    private View commentInput;
    /**
     * Starts true; when false, media, gift and text taps in onItemClick report URLs to
     * pictureListener, and openProfile does nothing.
     */
    private boolean galleryMode = true;
    
    /**
     * Unlike setProfileId, this does not clear items or the cache group.
     */
    public BuzzFeedAdapter(FeatureActivity activity, boolean isProfileView, long profileId) {
        this(activity, isProfileView);
        this.profileId = profileId;
    }
    
    /**
     * The id is assigned before clear(), so the cache group removed is the new profile's. Example:
     * switching from profile 5 to 7 clears group 7 and leaves group 5 in NewsCache.
     */
    public void setProfileId(long profileId) {

        this.profileId = profileId;

        clear();
        
    }
    
    /**
     * Shared setup for every constructor; NewsCache is switched on as a side effect of creating
     * any adapter.
     */
    private void initialize(FeatureActivity activity, boolean isProfileView) {
        this.activity = activity;
        this.isProfileView = isProfileView;

        NewsCache.setEnabled(true);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        loadIcons();
    }

    /**
     * Bounds are set to intrinsic size because a drawable drawn through setCompoundDrawables,
     * rather than its WithIntrinsicBounds variant, needs explicit bounds to show.
     */
    private void loadIcons() {
        
        locationIcon = activity.getResources().getDrawable(R.drawable.generic_icon_location);
        locationIcon.setBounds(0, 0, locationIcon.getIntrinsicWidth(), locationIcon.getIntrinsicHeight());
        
        planeIcon = activity.getResources().getDrawable(R.drawable.passport_small_plane_icon);
        planeIcon.setBounds(0, 0, planeIcon.getIntrinsicWidth(), planeIcon.getIntrinsicHeight());
    }
    
    /**
     * Must match getItemViewType: 0 photo or backstage, 1 text status, 2 gift. ListView uses this
     * count to keep separate recycle pools per type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }
    
    /**
     * A position at or past the end, or a buzz type other than the four checked, yields
     * IGNORE_ITEM_VIEW_TYPE. A null buzz type throws, since equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        DebugLog.logVerbose("skoutbuzz", "calling getItemViewType 1");
        if (this.getCount() > position) {
            String buzzType = ((News) getItem(position)).getBuzzType();
            
            if (buzzType.equals("BUZZ_GIFT")) {
                return 2;
            } else if (buzzType.equals("BUZZ_MEDIA") || buzzType.equals("BUZZ_BACKSTAGE")) {
                return 0;
            } else if (buzzType.equals("BUZZ_TEXT")) {
                return 1;
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }
    
    
    /**
     * Creates or reuses the row shell, makes sure the right inner layout is attached, sets the row
     * click, and then runs the type's bind method, which fills header, footer, comments and
     * content.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DebugLog.logVerbose("skoutnewsadapter", "getView(): " + position);
        
        final int type = getItemViewType(position);
        
        final News news = (News) getItem(position);
        
        // A new row gets the shell layout, its holder is filled with shell lookups and set as the
        // tag before inflateContent runs, because inflateContent reads the holder from the tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.buzz_item, null);

            holder.headerSettingsButton = convertView.findViewById(R.id.buzzHeaderSettingsButton);
            holder.headerSettingsButtonProfile = convertView.findViewById(R.id.buzzHeaderSettingsButtonProfile);
            holder.headerDistance = (TextView) convertView.findViewById(R.id.buzzHeaderDetailsDistance);
            holder.headerDistanceProfile = (TextView) convertView.findViewById(R.id.buzzHeaderDetailsDistanceProfile);
            holder.itemHeader = convertView.findViewById(R.id.buzzItemHeader);
            holder.itemHeaderProfile = convertView.findViewById(R.id.buzzItemHeaderProfile);
            holder.headerName = (EmojiTextView) convertView.findViewById(R.id.buzzHeaderDetailsName);
            holder.headerLocation = (TextView) convertView.findViewById(R.id.buzzHeaderDetailsLocation);
            holder.headerLocationProfile = (TextView) convertView.findViewById(R.id.buzzHeaderDetailsLocationProfile);
            holder.onlineIcon = (ImageView) convertView.findViewById(R.id.buzzHeaderDetailsOnlineIcon);
            holder.passportIcon = (ImageView) convertView.findViewById(R.id.buzzHeaderDetailsPassportIcon);
            holder.userPic = (ImageView) convertView.findViewById(R.id.buzzHeaderUserPic);
            holder.postCommentButton = convertView.findViewById(R.id.buzzItemPostComment);

            holder.commentHolder = (ViewGroup) convertView.findViewById(R.id.buzz_item_footer_comment_holder);
            holder.commentsButton = (Button) convertView.findViewById(R.id.buzzItemFooterComments);
            holder.commentButton = (Button) convertView.findViewById(R.id.buzzItemFooterComment);
            holder.likesButton = (Button) convertView.findViewById(R.id.buzzItemFooterLikes);
            holder.likeButton = (Button) convertView.findViewById(R.id.buzzItemFooterLike);
            holder.followButton = (Button) convertView.findViewById(R.id.buzzItemFooterFollow);
            holder.followHolder = convertView.findViewById(R.id.buzz_item_footer_follow_holder);
            holder.footerSeparator = convertView.findViewById(R.id.buzz_footer_line_separator2);
            holder.secondLine = (LinearLayout) convertView.findViewById(R.id.buzz_item_footer_second_line);

            convertView.setTag(holder);
            
            inflateContent(convertView, type);
        }
        
        // The holder is always present for rows made here; the null check guards rows created
        // elsewhere.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder != null) {
            
            holder.position = position;
            
            // A recycled row may have last shown another type, so its inner layout is rebuilt when
            // the remembered viewType differs.
            if (holder.viewType != type) {
                inflateContent(convertView, type);
            }
            
            ViewGroup itemHolder = (ViewGroup) convertView.findViewById(R.id.buzzItemHolder);

            // The listener is set or cleared on every bind because rows are recycled, and a
            // listener left over from the previous item would otherwise stay attached. Unapproved
            // items and non-media items in profile view get no click. Media items open the
            // gallery, or finish a BuzzDetailedView whose isFromGallery() returns true. Everything
            // else opens the detail screen.
            if (!news.isApproved()) {
                itemHolder.setOnClickListener(null);
            } else if (news.getBuzzType().equals("BUZZ_MEDIA")) {
                itemHolder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        if ((activity instanceof BuzzDetailedView) && (((BuzzDetailedView)activity).isFromGallery())) {
                            activity.finish();
                        } else {
    
                            openPictureGallery(news);
                        }
                    }
                });
            } else if (isProfileView) {
                itemHolder.setOnClickListener(null);
            } else {
                itemHolder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBuzzDetail(news);
                    }
                });
            }
            
            // Rows of IGNORE_ITEM_VIEW_TYPE match no case and are returned without binding.
            switch (type) {
                case 0:
                    bindPhotoItem(holder, news, convertView);
                    break;
                case 1:
                    bindStatusItem(holder, news, convertView);
                    break;
                case 2:
                    bindGiftItem(holder, news, convertView);
                    break;
            }
        }
        
        return convertView;
    }

    /**
     * Opens the gallery with only this post's picture; a post without a picture does nothing.
     * onItemClick instead passes the whole collected picture list.
     */
    private void openPictureGallery(final News news) {
        Picture picture = news.getPicture();
        if (picture == null) {
            return;
        }

        Intent galleryIntent = new Intent(activity, PictureGallery.class);
        // The action and the "pictures" and "news_id" extras are the same ones onItemClick uses
        // for its gallery intent.
        galleryIntent.setAction("action_buzz");
        Bundle b = new Bundle();
        ArrayList<Picture> pictures = new ArrayList<Picture>();
        if (picture != null) {
            pictures.add(picture);
        }
        b.putParcelableArrayList("pictures", pictures);

        b.putString("news_id", news.getBuzzId());

        galleryIntent.putExtras(b);

        activity.startActivity(galleryIntent);
    }

    private void openBuzzDetail(final News news) {
        openBuzzDetailWithKeyboard(news, false);
    }
    
    /**
     * Does nothing in profile view. Otherwise it sends an analytics event with the buzz id and
     * owner id, named for profile mode or the main feed, opens the detail screen with the keyboard
     * flag, and then asks for a banner ad.
     */
    private void openBuzzDetailWithKeyboard(final News news, boolean keyboard) {
        if (!isProfileView) {
            JSONObject json = AnalyticsJsonBuilder.buildBaseMessage();
            try {
                json.put("buzzid", news.getBuzzId());
                // news.getUser() must be non-null here, since its id is read.
                json.put("buzzowneruserid", news.getUser().getId());
                        
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isProfileMode()) {
                AnalyticsJsonBuilder.sendInBackground("buzzitem.open.profile", json.toString());
            } else {
                AnalyticsJsonBuilder.sendInBackground("buzzitem.open.buzz", json.toString());
            }

            Intent buzzDetailIntent = AppUtils.createBuzzDetailIntent(activity, news.getBuzzId(), true);
            buzzDetailIntent.putExtra("openKeyboard", keyboard);
            activity.startActivity(buzzDetailIntent);

            BannerAdFeature.requestAd(activity);
        }
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        DebugLog.logVerbose("skoutnewsadapter", "notifydataset changed!!!");
    }
    
    /**
     * Adds the inner layout for the given type to buzzItemHolder and stores its views in the
     * holder. Ignored types get no inner layout.
     */
    private void inflateContent(View convertView, int type) {
        if (type == IGNORE_ITEM_VIEW_TYPE) {
            return;
        }
        
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder.viewType != type) {
            View innerView = null;
            ViewGroup parent = (ViewGroup) convertView.findViewById(R.id.buzzItemHolder);
            
            switch (type) {
                case 0:
                    innerView = inflater.inflate(R.layout.buzz_photo, null);
                    holder.photo = (ImageView) innerView.findViewById(R.id.buzzItemPhoto);
                    holder.photoCaption = (EmojiTextView) innerView.findViewById(R.id.buzzItemPhotoCaption);
                    break;
                case 1:
                    innerView = inflater.inflate(R.layout.buzz_status, null);
                    holder.statusText = (EmojiTextView) innerView.findViewById(R.id.buzzItemStatusText);
                    break;
                case 2:
                    innerView = inflater.inflate(R.layout.buzz_gift, null);
                    holder.giftPic = (ImageView) innerView.findViewById(R.id.buzzItemGiftPic);
                    holder.giftText = (EmojiTextView) innerView.findViewById(R.id.buzzItemGiftText);
                    break;
            }
            
            // The timer is looked up after the switch, so each of the three inner layouts must
            // contain buzz_item_footer_timer; innerView is set for every type that reaches here,
            // because only 0, 1 and 2 pass the early return.
            holder.footerTimer = (TextView) innerView.findViewById(R.id.buzz_item_footer_timer);
            parent.addView(innerView);
            // Recording the type lets later binds of the same type skip inflation.
            holder.viewType = type;
        }
    }
    
    /**
     * Fills the shared header. With no user the name, location and icons are hidden and no
     * listeners or status line are set, so those keep whatever an earlier bind left.
     */
    private void bindHeader(final ViewHolder holder, final News news, View convertView) {
        final User user = news.getUser();
        
        if (user == null) {
            holder.headerName.setVisibility(View.INVISIBLE);
            holder.headerLocation.setVisibility(View.INVISIBLE);
            holder.headerLocationProfile.setVisibility(View.INVISIBLE);
            holder.onlineIcon.setVisibility(View.INVISIBLE);
            holder.passportIcon.setVisibility(View.INVISIBLE);

        } else {
            if (user.isOnline()) {
                holder.onlineIcon.setVisibility(View.VISIBLE);
            } else {
                holder.onlineIcon.setVisibility(View.INVISIBLE);
            }

            holder.passportIcon.setVisibility(user.isUserTraveling() ? View.VISIBLE : View.INVISIBLE);

            bindStatusLine(holder, news, user.isUserTraveling());

            // Both header variants open the same options dialog with a null comment, so the
            // options apply to the post itself.
            holder.headerSettingsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCommentOptions(news, null);
                }
            });

            holder.headerSettingsButtonProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCommentOptions(news, null);
                }
            });

            // The name from UserPictureUtils.getDisplayName (called with 16) and the age are
            // combined through the username_age format string.
            String usernameAndAge = activity.getString(R.string.username_age,
                    UserPictureUtils.getDisplayName(user, 16, activity), user.getAge());
            holder.headerName.setEmojiText(usernameAndAge);
            holder.headerName.setVisibility(View.VISIBLE);
            
            // Teens: hide the location
            if (user.isTeen()) {
                holder.headerLocation.setVisibility(View.GONE);
                holder.headerLocationProfile.setVisibility(View.GONE);
                // The text is also cleared so a recycled row kept hidden carries no earlier
                // location.
                holder.headerLocation.setText("");
                holder.headerLocationProfile.setText("");
            } else {

                holder.headerLocation.setVisibility(View.VISIBLE);
                holder.headerLocationProfile.setVisibility(View.VISIBLE);
                holder.headerLocation.setText(news.toJson());
                holder.headerLocationProfile.setText(news.toJson());
            }
            
            loadUserPic(holder.userPic, user);

            // The picture and both header variants open the poster's profile with event code 2;
            // the user is read again at tap time.
            holder.userPic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(news.getUser(), 2);
                }
            });
            
            holder.itemHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(news.getUser(), 2);
                }
            });

            holder.itemHeaderProfile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(news.getUser(), 2);
                }
            });

        }
    }

    /**
     * Builds an options dialog. The post owner sees only Delete. Anyone else sees Delete when the
     * given comment is theirs, and always Report. With no current user only Report is offered.
     * news.getUser() must be non-null whenever a current user exists.
     */
    private void showCommentOptions(final News news, final Comment comment) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.select_dialog_item);

        User me = UserService.getCurrentUser();
        boolean isBuzzOwner = (me != null && me.getId() == news.getUser().getId());

        
        if (isBuzzOwner) {
            adapter.add(activity.getString(R.string.delete_post));

        } else {

            if (me != null && comment != null && me.getId() == comment.getUser().getId()) {
                adapter.add(activity.getString(R.string.delete_post));
            }

        }

        if (!isBuzzOwner) {
            adapter.add(activity.getString(R.string.report_post));
        }

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedAction) {
                // The chosen row is matched by its label text against the two resource strings, so
                // the report and delete strings must differ.
                String action = adapter.getItem(selectedAction);
                if (action != null) {
                    if (action.equals(activity.getString(R.string.report_post))) {
                        reportPost(news, comment);
                    } else if (action.equals(activity.getString(R.string.delete_post))) {
                        confirmDelete(news, comment);
                    }
                }
            }
        });
        
        Dialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);

    }
    
    /**
     * Only media and text posts can be reported: media by picture id, text by the poster's user
     * id. Gift and backstage posts do nothing.
     */
    private void reportPost(News news, Comment comment) {
        if (news.getBuzzType().equals("BUZZ_MEDIA")) {
            long pictureId = news.getPicture().getPictureId();
            ReportIssue.startPictureReport(activity, pictureId);
        } else if (news.getBuzzType().equals("BUZZ_TEXT")) {
            long userId = news.getUser().getId();
            ReportIssue.startUserReport(activity, userId);
        }
    }

    /**
     * The confirmation wording depends on whether a comment or the whole post is being deleted;
     * Yes runs deletePost and No just dismisses.
     */
    private void confirmDelete(final News news, final Comment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (comment != null) {
            builder.setMessage(R.string.comment_are_you_sure_delete);
        } else {
            builder.setMessage(R.string.delete_post_confirmation);
        }

        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePost(news, comment);
            }
        });

        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void deletePost(final News news, final Comment comment) {

        /*
         * Deletes the given comment, or the whole post when no comment is
         * given.
         */
        if (comment != null) {
            // deleting a comment
            new Thread() {
                // The server call runs on its own thread and its result is not used; the local
                // state below changes right away.
                public void run() {
                    BuzzRestCalls.deleteBuzzComment(news.getBuzzId(), comment.getCommentID());
                };
            }.start();

            // The comment is removed from the loaded list and both counters drop by one, for
            // example 3 total and 3 commented become 2 and 2.
            news.getComments().remove(comment);
            news.setTotalComments(news.getTotalComments() - 1);
            news.setCommentedCount(news.getCommentedCount() - 1);

            // Three refresh paths: a detail screen in profile view gets the updated news and
            // redraws and the cache is updated; profile mode reloads the profile; the feed just
            // redraws.
            if (isProfileView && activity instanceof BuzzDetailedView) {
                ((BuzzDetailedView) activity).setNews(news);
                ((BuzzDetailedView) activity).showNews();
                NewsCache.putNews(news);
            } else if (isProfileMode()) {
                refreshProfile(activity);
            } else {
                notifyDataSetChanged();
            }
        } else {
            new Thread() {
                public void run() {
                    BuzzRestCalls.deleteBuzz(news.getBuzzId());
                };
            }.start();
            // A detail screen closes, since its post is gone; profile mode reloads the profile;
            // the feed removes the post from the cache and from the adapter. The picture list is
            // not changed here.
            if (isProfileView && activity instanceof BuzzDetailedView) {
                news.setVisible(true);
                activity.finish();
            } else if (isProfileMode()) {
                news.setVisible(true);
                refreshProfile(activity);
            } else {
                NewsCache.removeNews(news.getBuzzId());
                this.remove(news);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * No-op unless a profileId is set. MyProfile reloads its feature. ProfileActivity refreshes
     * the feature returned by getFeature(), and a null feature is skipped.
     */
    private void refreshProfile(FeatureActivity activity) {
        if (isProfileMode()) {
            if (activity instanceof MyProfile) {
                ProfileFeatureImpl profileFeature = ((MyProfile) activity).getProfileFeature();
                if (profileFeature != null) {
                    profileFeature.reloadUser();
                }
            } else if (activity instanceof ProfileActivity) {
                ProfileFeature profileFeature = ((ProfileActivity) activity).getFeature();
                if (profileFeature != null) {
                    profileFeature.refreshVipAndInfo();
                }
            }
        }
    }

    /**
     * Unapproved posts hide the whole footer and the post-comment button. Approved posts bind the
     * counts, like, follow and comment buttons, and listeners are set or cleared on every bind
     * because rows are recycled.
     */
    private void bindFooter(final ViewHolder holder, final News news, View convertView) {
        View footerLayout = convertView.findViewById(R.id.buzzItemFooter);
        if (!news.isApproved()) {
            footerLayout.setVisibility(View.GONE);
            holder.postCommentButton.setVisibility(View.GONE);

        } else {

            footerLayout.setVisibility(View.VISIBLE);
            bindLikesButton(activity, holder, news);

            bindLikeState(activity, holder.likeButton, holder, news);
            bindFollowClick(activity, holder.followButton, holder, news);

            bindCommentButtons(activity, holder, news);

            holder.postCommentButton.setVisibility(View.VISIBLE);
            holder.postCommentButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The post-comment button opens the detail screen with the keyboard, so in
                    // profile view it does nothing because openBuzzDetailWithKeyboard returns
                    // early there.
                    openBuzzDetailWithKeyboard(news, true);
                }
            });

            if (!isProfileView) {
                footerLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBuzzDetail(news);
                    }
                });
            } else {
                footerLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * The comment icon reflects commentedCount, while the label counts totalComments; the two
     * counters are kept separately on News.
     */
    private void bindCommentButtons(Context context, ViewHolder holder, final News news) {

        if (news.getCommentedCount() > 0) {
            Drawable iconOn = context.getResources().getDrawable(R.drawable.buzz_comment_on);
            holder.commentButton.setCompoundDrawablesWithIntrinsicBounds(iconOn, null, null, null);
        } else {
            Drawable iconOff = context.getResources().getDrawable(R.drawable.buzz_comment_off);
            holder.commentButton.setCompoundDrawablesWithIntrinsicBounds(iconOff, null, null, null);
        }

        setCountLabel(holder.commentsButton, news.getTotalComments(), R.string.buzz_comment, R.string.buzz_comments);

        OnClickListener commentListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In profile view a tap focuses the comment field and asks for the soft keyboard;
                // with no comment field the tap does nothing.
                if (isProfileView) {

                    if (commentInput != null) {
                        commentInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
                    }

                } else {
                    openBuzzDetailWithKeyboard(news, true);
                }
            }
        };
        

        holder.commentButton.setOnClickListener(commentListener);
        // The count label only opens the detail screen outside profile view; in profile view its
        // listener stays set but does nothing.
        holder.commentsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isProfileView) {
                    openBuzzDetail(news);
                }
            }
           
        });

    }
    
    /**
     * Static so other screens can reuse it. The label is always updated; the likes screen opens
     * only when server config enables buzz likes and the count read at tap time is above zero.
     */
    private static void bindLikesButton(Context context, ViewHolder holder, final News news) {
        setCountLabel(holder.likesButton, news.getLikeCount(), R.string.buzz_like, R.string.buzz_likes);

        if (ServerConfigManager.getCurrentConfig().isBuzzLikesEnabled()) {
            holder.likesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (news.getLikeCount() > 0) {
                        Intent likesScreen = new Intent(v.getContext(), BuzzLikes.class);
                        likesScreen.putExtra("buzzId", news.getBuzzId());
                        v.getContext().startActivity(likesScreen);
                    }
                }
            });

        } else {
            holder.likesButton.setOnClickListener(null);
        }
    }

    /**
     * Computes the label for the like and comment counts. Counts above 99
     * are shown as 99+.
     */
    private static void setCountLabel(Button button, int count, int singularId, int pluralId) {
        String countString = "" + count;
        if (count > 99) {
            countString = "99+";
        }

        // Example: count 1 uses the singular string with "1", count 0 the plural with "0", and
        // count 150 the plural with "99+".
        int stringRef = (count == 1) ? singularId : pluralId;
        button.setText(button.getContext().getResources().getString(stringRef, countString));

    }

    /**
     * The follow holder is hidden when the item's user id equals UserService.getCurrentUserId().
     */
    public void bindFollowButton(News news, ViewHolder holder) {
        if (news.getUser() != null && news.getUser().getId() == UserService.getCurrentUserId()) {
            // HIDE FOLLOW BUTTON ONLY THIS ONE TO SELF.
            holder.secondLine.setWeightSum(2f);
            holder.followHolder.setVisibility(View.GONE);
        } else {

            holder.secondLine.setWeightSum(3f);
            holder.followHolder.setVisibility(View.VISIBLE);

            if (news.isFavorite()) {
                holder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buzz_follow_on, 0, 0, 0);
            } else {
                holder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buzz_follow_off, 0, 0, 0);
            }
        }
    }

    /**
     * Each tap flips the follow state read at tap time, sends the add or remove on its own thread,
     * updates news at once and redraws the follow icon without waiting for the server.
     */
    public void bindFollowClick(Context context, View followButton, final ViewHolder holder, final News news) {

        bindFollowButton(news, holder);

        followButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean isFollowing = news.isFavorite();
                EventLogger.getInstance().logEvent("Buzz - Like Clicked");

                if (!isFollowing) {
                    // follow

                    new Thread() {
                        public void run() {
                            ProfileApi.addFavorite(news.getUserId());
                        };
                    }.start();

                    news.setFavorite(true);

                } else {
                    // unfollow

                    new Thread() {
                        public void run() {
                            ProfileApi.removeFavorite(news.getUserId());
                        };
                    }.start();

                    news.setFavorite(false);

                }

                bindFollowButton(news, holder);

            }
        });

    }

    /**
     * The icon is always set on holder.likeButton while the listener goes on the likeButton
     * argument; bindFooter passes the same button for both.
     */
    public static void bindLikeState(Context context, View likeButton, final ViewHolder holder, final News news) {

        if (news.isLiked()) {
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buzz_like_on, 0, 0, 0);
        } else {
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buzz_like_off, 0, 0, 0);
        }

        likeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The state is read at tap time, so repeated taps alternate like and unlike even
                // on a recycled row.
                boolean isLiked = news.isLiked();
                EventLogger.getInstance().logEvent("Buzz - Like Clicked");

                if (isLiked) {
                    // fire for unlike
                    holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buzz_button_like_xml, 0, 0, 0);

                    new Thread() {
                        public void run() {
                            BuzzRestCalls.unlikeBuzz(news.getBuzzId());
                        };
                    }.start();

                    // The count and flag change locally before the server answers; for example 5
                    // likes become 4 on unlike and 6 on like.
                    news.setLikeCount(news.getLikeCount() - 1);
                    news.setLiked(false);

                } else {
                    // fire for like
                    holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buzz_like_on, 0, 0, 0);

                    new Thread() {
                        public void run() {
                            BuzzRestCalls.likeBuzz(news.getBuzzId());
                        };
                    }.start();

                    news.setLikeCount(news.getLikeCount() + 1);
                    news.setLiked(true);

                }

                // Redraws the likes label from the updated count and reapplies its listener.
                bindLikesButton(v.getContext(), holder, news);

            }
        });

    }

    /**
     * Posting with no adapter means a new post is not inserted into any list; a comment still
     * updates the cache and refreshes a profile or detail screen.
     */
    public static void postComment(final EditText inputField, final News news, Context context) {
        
        postCommentTo(inputField, news, context, null);
    
    }
    
    /**
     * Hides the keyboard, clears the field and starts PostBuzzTask with the trimmed text. A
     * non-null news makes it a comment on that post; null makes it a new post.
     */
    public static void postCommentTo(final EditText inputField, final News news, Context context, BuzzFeedAdapter adapter) {
        
        String text = inputField.getText().toString().trim();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }

        inputField.setText(R.string.empty_string);
        
        PostBuzzTask buzzPostTask = BuzzFeedAdapter.newPostTask(context, adapter);
        Bundle p = new Bundle();

        if (news != null) {
            p.putParcelable("news", news);
            p.putInt("callType", CALL_COMMENT);
        }
        else {
            p.putInt("callType", CALL_BUZZ);
        }

        p.putString("commentString", text);
        inputField.setText(R.string.empty_string);
        buzzPostTask.execute(p);
        
    }

    /**
     * Shows the latest comments: up to 2 in the feed, every loaded one in profile view. Example
     * with 5 comments in the feed: commentCount is 2, i runs 4 then 3, viewIndex is 1 then 0, and
     * each view is added at index 0, so comment 3 ends above comment 4.
     */
    private void bindComments(ViewHolder holder, final News news, View convertView) {

        View moreCommentsHolder = convertView.findViewById(R.id.buzzItemShowMoreComments);

        moreCommentsHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openBuzzDetail(news);
            }
        });

        LinearLayout commentsHolder = (LinearLayout) convertView.findViewById(R.id.buzzDetailedViewCommentsHolder);
        // Pooled comment views may still sit in this layout from the previous bind; Android's
        // addView throws if a child already has a parent, so they are removed first.
        commentsHolder.removeAllViews();

        ArrayList<Comment> comments = news.getComments();

        // With a null comment list the layout stays empty and the separator and "more" link keep
        // their earlier state.
        if (comments != null) {
            if (!isProfileView) {
                moreCommentsHolder.setVisibility(View.GONE);
            } else {
                // The "more" link appears only in profile view and only when the server total
                // exceeds 2, even though that view shows every loaded comment.
                moreCommentsHolder.setVisibility(news.getTotalComments() > 2 ? View.VISIBLE : View.GONE);
            }

            int commentCount = Math.min(comments.size(), 2);
            if (isProfileView) {
                commentCount = comments.size();
            }

            // Grows the holder's pool so there is one view per shown comment; extra pooled views
            // are kept unused.
            while (holder.innerCommentViews.size() < commentCount) {
                final View commentHolder = inflater.inflate(R.layout.buzz_inner_comment, null);
                holder.innerCommentViews.add(commentHolder);
            }

            for (int i = comments.size() - 1; i >= comments.size() - commentCount; i--) {
                final Comment comment = comments.get(i);

                int viewIndex = commentCount - comments.size() + i;

                final View commentHolder = holder.innerCommentViews.get(viewIndex);
                TextView userNameView = (TextView) commentHolder.findViewById(R.id.buzzCommentName);
                ImageView userPic = (ImageView) commentHolder.findViewById(R.id.buzzCommentUserPic);
                loadUserPic(userPic, comment.getUser());

                OnClickListener onOpenUser = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(comment.getUser(), 3);
                    }
                };
                userPic.setOnClickListener(onOpenUser);

                if (comment.getUser() != null) {
                    userNameView.setText(activity.getString(R.string.username_age,
                            UserPictureUtils.getDisplayName(comment.getUser(), 16, activity),
                            comment.getUser().getAge()));
                    userNameView.setOnClickListener(onOpenUser);
                }

                EmojiTextView commentTextView = (EmojiTextView) commentHolder.findViewById(R.id.buzzCommentText);
                commentTextView.applyEmojiText(comment.getComment(), true);
                // Feed rows cap each comment at 2 lines with an end ellipsis; profile view shows
                // full text.
                commentTextView.setMaxLines(isProfileView ? Integer.MAX_VALUE : 2);
                commentTextView.setEllipsize(TruncateAt.END);

                TextView commentTime = (TextView) commentHolder.findViewById(R.id.buzzCommentTime);
                commentTime.setText(comment.getShortTimestampString(activity));

                final ImageButton deleteButton = (ImageButton) commentHolder.findViewById(R.id.buzzCommentDelete);

                User currentUser = UserService.getCurrentUser();
                // Delete shows only in profile view, to the comment's author or the post's owner;
                // a tap goes through the two-tap confirmation in onDeleteComment.
                if (isProfileView
                        && currentUser != null
                        && (currentUser.getId() == comment.getUser().getId() || currentUser.getId() == news.getUser()
                                .getId())) {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onDeleteComment(news, deleteButton, comment);
                        }
                    });

                } else {
                    deleteButton.setVisibility(View.GONE);
                    deleteButton.setOnClickListener(null);
                }

                commentsHolder.addView(commentHolder, 0);
            }

            // The separator follows the number of loaded comments, not the number shown.
            holder.footerSeparator.setVisibility(comments.size() > 0 ? View.VISIBLE : View.INVISIBLE);

            if (!isProfileView) {
                commentsHolder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBuzzDetail(news);
                    }
                });
            }
        }
    }

    /**
     * The single delete button armed by a first tap, shared across all rows; null when none is
     * armed.
     */
    private ImageButton lastDeleteButton;

    /**
     * Two taps on the same button delete. Example: tap A arms A with the confirm icon; tap B
     * resets A and arms B; tap B again deletes and resets B and the armed button.
     */
    private void onDeleteComment(final News news, final ImageButton deleteButton, final Comment comment) {
        if (lastDeleteButton == deleteButton) {
            // fire the delete
            deletePost(news, comment);

            deleteButton.setImageResource(R.drawable.generic_delete_comment_button);
            lastDeleteButton = null;
        } else {

            if (lastDeleteButton != null) {
                lastDeleteButton.setImageResource(R.drawable.generic_delete_comment_button);
            }

            deleteButton.setImageResource(R.drawable.generic_delete_comment_button_confirm);
            lastDeleteButton = deleteButton;
        }
    }

    /**
     * Does nothing with a null user. The current user opens MyProfile unless it is already
     * showing, and another user opens their profile unless the ProfileActivity's getProfileUserId() already
     * returns that id.
     */
    private void openProfile(User userShort, int event) {
        // Also does nothing when galleryMode is false; the event code (2 from headers, 3 from
        // comments) is passed through to AppUtils.openProfile.
        if (galleryMode && userShort != null) {
            if (UserService.getCurrentUser() != null && UserService.getCurrentUser().getId() == userShort.getId()) {
                if (activity instanceof MyProfile) {
                    return;
                } else {
                    AppUtils.openMyProfile(activity);
                }
            } else {
                if (activity instanceof ProfileActivity) {
                    long profileId = ((ProfileActivity) activity).getProfileUserId();
                    if (profileId != userShort.getId()) {
                        EventLogger.getInstance().logEvent("Buzz - Profile Clicked");
                        AppUtils.openProfile(activity, userShort.getId(), event);
                    }
                } else {
                    EventLogger.getInstance().logEvent("Buzz - Profile Clicked");
                    AppUtils.openProfile(activity, userShort.getId(), event);
                }
            }
        }
    }

    /**
     * Distance is always hidden and the timer shows the creation date. Host screens of type
     * MeetPeople, MyProfile or ProfileActivity use the profile header variant and others the feed
     * header.
     */
    private void bindStatusLine(ViewHolder holder, News news, boolean isTraveling) {

        holder.headerDistance.setVisibility(View.GONE);
        holder.headerDistanceProfile.setVisibility(View.GONE);

        holder.footerTimer.setVisibility(View.VISIBLE);
        holder.footerTimer.setText(news.getFormattedCreatedDate());

        if (activity instanceof MeetPeople || activity instanceof MyProfile || activity instanceof ProfileActivity) {
            holder.itemHeader.setVisibility(View.GONE);
            holder.itemHeaderProfile.setVisibility(View.VISIBLE);
        } else {
            holder.itemHeader.setVisibility(View.VISIBLE);
            holder.itemHeaderProfile.setVisibility(View.GONE);
        }

    }

    /**
     * Gift rows show "<name> received_gift" text and the gift picture, served from ImageCache when
     * present under the full gift URL and otherwise requested from the gift URL with a thumbnail
     * suffix.
     */
    private void bindGiftItem(ViewHolder holder, News news, View convertView) {
        if (news != null) {
            bindHeader(holder, news, convertView);
            bindFooter(holder, news, convertView);
            bindComments(holder, news, convertView);

            String fromUser = UserPictureUtils.getDisplayName(news.getUser(), 16, activity);
            holder.giftText.setVisibility(View.VISIBLE);
            holder.giftText.setEmojiText(fromUser + " " + activity.getString(R.string.received_gift));

            final Gift gift = news.getGift();
            if (gift != null) {

                Bitmap image = ImageCache.getInstance().get(gift.getGiftUrlFull());
                if (image == null) {
                    ImageRequest request = new ImageRequest(holder.giftPic, gift.getGiftUrl() + "_tn.gif");
                    putImage(request);

                } else {
                    holder.giftPic.setImageBitmap(image);
                }

                // The picture is clickable only for a clickable gift with a non-blank click URL;
                // otherwise the listener is cleared for the recycled row.
                if (gift.isClickable() && gift.getClickUrl() != null && !gift.getClickUrl().trim().equals("")) {
                    holder.giftPic.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppUtils.openUrl(gift.getClickUrl(), activity);
                        }
                    });
                } else {
                    holder.giftPic.setOnClickListener(null);
                }

            }
        }
    }
    
    /**
     * Height is the width minus the buzz_photo_height_adjustment dimension; for example if that
     * dimension resolved to 40 px, a 1080 px width gives 1040.
     */
    private int computePhotoHeight(int width) {

        return width - (int) activity.getResources().getDimension(R.dimen.buzz_photo_height_adjustment);

    }
    
    /**
     * A width of zero or less falls back to the photo's parent width once laid out, then to the
     * screen width. The parent must be a RelativeLayout because of the cast.
     */
    private void sizePhotoView(ViewHolder holder, int width) {

        if (width <= 0) {
            if (holder.photo.getParent() != null && ((RelativeLayout) holder.photo.getParent()).getWidth() > 0) {
                width = ((RelativeLayout) holder.photo.getParent()).getWidth();
            } else {
                width = getContext().getResources().getDisplayMetrics().widthPixels;
            }
        }

        ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
        
        // Layout params are reset only when the height changes, which avoids a new layout request
        // on every bind.
        if (params.height != computePhotoHeight(width)) {
        	params.height = computePhotoHeight(width);
        	holder.photo.setLayoutParams(params);
        }
    }

    /**
     * Binds header, footer and comments, hides the caption when empty, sizes the photo, and starts
     * the picture request with a backup URL.
     */
    private void bindPhotoItem(final ViewHolder holder, News news, View convertView) {
        if (news != null) {
            bindHeader(holder, news, convertView);
            bindFooter(holder, news, convertView);
            bindComments(holder, news, convertView);

            if (StringUtils.isEmpty(news.getCaption())) {
                holder.photoCaption.setVisibility(View.GONE);
            } else {
                holder.photoCaption.setVisibility(View.VISIBLE);
                holder.photoCaption.setText(news.getCaption());
            }

            // Posting the sizing to the photo's queue runs it after this bind returns, when the
            // parent may have a measured width.
            holder.photo.postDelayed(new Runnable() {

                @Override
                public void run() {
                    sizePhotoView(holder, 0);
                }
            }, 0);

            Picture picture = news.getPicture();

            // A missing picture leaves the view invisible rather than gone, so the row keeps the
            // photo's space.
            if (picture == null) {
                holder.photo.setVisibility(View.INVISIBLE);
            } else {
                holder.photo.setVisibility(View.VISIBLE);
                ImageRequest request = new ImageRequest(holder.photo, picture.getUrl() + "_tn320.jpg");
                request.setBackupUrl(picture.getUrl() + "_bg320.jpg");
                putImage(request);
            }
        }
    }
    
    /**
     * Text rows show the caption; a null caption leaves statusText with whatever an earlier bind
     * set.
     */
    private void bindStatusItem(final ViewHolder holder, News news, View convertView) {
        if (news != null) {
            bindHeader(holder, news, convertView);
            bindFooter(holder, news, convertView);
            bindComments(holder, news, convertView);
            
            String caption = news.getCaption();
            if (caption != null) {
                // When either token appears anywhere in the caption, the first 11 characters are
                // dropped (9 for the token plus 2), counted from the start of the caption.
                if (caption.contains("{[user1]}")) {
                    caption = caption.substring("{[user1]}".length() + 2);
                    holder.statusText.setEmojiText(caption);
                } else if (caption.contains("{[user2]}")) {
                    caption = caption.substring("{[user2]}".length() + 2);
                    holder.statusText.setEmojiText(caption);                    
                } else {
                    holder.statusText.setEmojiText(caption);
                }
            }

        }
    }

    public void reset() {
    }

    /**
     * Returns the adapter's own list, not a copy; onItemClick copies it before handing it to the
     * gallery.
     */
    public List<Picture> getPictures() {
        return pictures;
    }

    /**
     * Sends a new post or comment in doInBackground and applies it to local state in
     * onPostExecute; context and adapter decide what is refreshed, and adapter may be null.
     */
    public static class PostBuzzTask extends AsyncTask<Bundle, Void, Bundle> {
        Context context = null;
        BuzzFeedAdapter adapter = null;
        
        
        public PostBuzzTask(Context context, BuzzFeedAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        @Override
        protected Bundle doInBackground(Bundle... params) {

            // Only the first bundle is used; it is returned with the new id added so onPostExecute
            // sees the original fields too.
            Bundle p = params[0];
            int callType = p.getInt("callType");

            if (callType == CALL_COMMENT) {
                String newCommentID = BuzzRestCalls.addBuzzComment(
                        ((News) p.getParcelable("news")).getBuzzId(), p.getString("commentString"));

                // The returned id may be null; onPostExecute then uses "0" for a comment id or
                // leaves the buzz id unset.
                p.putString("newCommentID", newCommentID);
            }

            if (callType == CALL_BUZZ) {
                String newBuzzId = BuzzRestCalls.addBuzz(p.getString("commentString"));

                p.putString("newBuzzID", newBuzzId);
            }

            return p;
        }

        @Override
        protected void onPostExecute(Bundle t) {
            int callType = t.getInt("callType");

            // A new post is built locally as an approved text post by the current user with zero
            // counts and an empty comment list, dated now, and inserted at the top.
            if (callType == CALL_BUZZ) {

                String newBuzzID = t.getString("newBuzzID");
                News news = new News();

                if (newBuzzID != null) {
                    news.setBuzzId(newBuzzID);
                }

                news.setUser(UserService.getCurrentUser());
                news.setBuzzType("BUZZ_TEXT");
                news.setCaption(t.getString("commentString"));
                news.setDistance(0.0);
                news.setTotalComments(0);
                news.setCommentedCount(0);
                news.setComments(new ArrayList<Comment>());
                news.setLikeCount(0);
                news.setLiked(false);
                news.setApproved(true);
                news.setCreatedDate(new Date().getTime());

                if (adapter != null) {
                    adapter.insertNews(news, 0);
                    adapter.notifyDataSetChanged();
                }

            } else if (callType == CALL_COMMENT) {

                // On a profile screen the profile's feature is refreshed instead of changing local
                // news; the feature returned there must be non-null.
                if (context instanceof ProfileActivity) {
                    ProfileFeature profileFeature = ((ProfileActivity) context).getFeature();
                    profileFeature.refreshVipAndInfo();
                } else if (context instanceof MyProfile) {
                    ProfileFeatureImpl feature = ((MyProfile) context).getProfileFeature();
                    feature.refreshVipAndInfo();
                } else {
                    String newCommentID = t.getString("newCommentID");
                    News news = t.getParcelable("news");

                    // The local comment carries the current user and time so it can be shown
                    // before any reload.
                    Comment comment = new Comment();
                    comment.setComment(t.getString("commentString"));
                    comment.setTimestamp(System.currentTimeMillis());
                    comment.setUser(UserService.getCurrentUser());
                    comment.setCommentType("COMMENT");

                    if (newCommentID != null) {
                        comment.setCommentID(newCommentID);
                    } else {
                        comment.setCommentID("0");
                    }
                    comment.setDistance(0.0);
                    // The parcelled news gets the comment, both counters rise by one, and it is
                    // stored back in NewsCache.
                    news.getComments().add(comment);
                    news.setTotalComments(news.getTotalComments() + 1);
                    news.setCommentedCount(news.getCommentedCount() + 1);

                    NewsCache.putNews(news);

                    // A detail screen redraws from the updated news; otherwise the adapter, when
                    // present, just redraws.
                    if (context instanceof BuzzDetailedView) {
                        ((BuzzDetailedView) context).setNews(news);
                        ((BuzzDetailedView) context).showNews();
                    } else if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Factory used by postCommentTo.
     */
    public static PostBuzzTask newPostTask(Context context, BuzzFeedAdapter adapter) {
        return new PostBuzzTask(context, adapter);
    }

    /**
     * List item tap. Media posts open the gallery with every collected picture, or report the
     * matching URL when galleryMode is false. Gift and text posts open the gift URL or a profile,
     * or report the poster's picture URL. Backstage posts do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        News news = (News) parent.getItemAtPosition(position);

        if (news != null) {

            Picture picture = news.getPicture();
            String buzzType = news.getBuzzType();

            if (buzzType.equals("BUZZ_MEDIA")) {
                if (galleryMode) {
                    Intent galleryIntent = new Intent(activity, PictureGallery.class);
                    galleryIntent.setAction("action_buzz");
                    Bundle b = new Bundle();

                    ArrayList<Picture> pictures = new ArrayList<Picture>(getPictures());

                    for (int i = 0; i < pictures.size(); i++) {
                        Picture listPicture = pictures.get(i);

                        // "current" is set for each picture with a matching id, so the last match
                        // wins; with no match the extra is not set.
                        if (listPicture != null && picture != null && (listPicture.getPictureId() == picture.getPictureId())) {
                            galleryIntent.putExtra("current", i);
                        }
                    }

                    b.putParcelableArrayList("pictures", pictures);

                    b.putString("news_id", news.getBuzzId());

                    galleryIntent.putExtras(b);

                    activity.startActivity(galleryIntent);
                } else {
                    String selectedUrl = null;

                    ArrayList<Picture> pictures = new ArrayList<Picture>(getPictures());

                    for (int i = 0; i < pictures.size(); i++) {
                        Picture listPicture = pictures.get(i);

                        // selectedUrl keeps the last matching picture's URL and stays null when
                        // none matches.
                        selectedUrl = (listPicture != null && picture != null && (listPicture.getPictureId() == picture.getPictureId())) ? listPicture.getUrl()
                                : selectedUrl;
                    }

                    if (pictureListener != null) {
                        pictureListener.onPictureSelected(selectedUrl);
                    }
                }

            } else if (buzzType.equals("BUZZ_GIFT")) {
                final User user = news.getUser();
                
                if (galleryMode) {

                    // A clickable gift with a click URL opens it; otherwise the tap opens the
                    // poster's profile like a text post does.
                    if (news.getGift() != null && news.getGift().isClickable() && news.getGift().getClickUrl() != null) {

                        AppUtils.openGiftUrl(activity, news.getGift());

                    } else {
                        // A current user must exist here, since its id is read without a check.
                        if (user.getId() == UserService.getCurrentUser().getId()) {
                            Intent myProfileIntent = new Intent(activity, MyProfile.class);

                            activity.startActivity(myProfileIntent);
                        } else {
                            AppUtils.openProfile(activity, user.getId(), 2);
                        }
                    }
                } else {
                    if (pictureListener != null) {
                        pictureListener.onPictureSelected(user.getPictureUrl());
                    }
                }

            } else if (buzzType.equals("BUZZ_TEXT")) {
                final User user = news.getUser();
                
                if (galleryMode) {
                    if (user.getId() == UserService.getCurrentUser().getId()) {
                        Intent myProfileIntent = new Intent(activity, MyProfile.class);

                        activity.startActivity(myProfileIntent);
                    } else {
                        AppUtils.openProfile(activity, user.getId(), 2);
                    }
                } else {
                    if (pictureListener != null) {
                        pictureListener.onPictureSelected(user.getPictureUrl());
                    }
                }
            }

        }
    }
    
    /**
     * Does nothing when the user has no picture URL, so the view keeps its previous image. The
     * placeholder is chosen by getSexInt: 2 uses default_male_tn, 1 uses default_female_tn, and
     * others default_unknown_tn.
     */
    private void loadUserPic(ImageView userPic, User userShort) {
        if (userShort.getPictureUrl() != null) {
            int defaultResId = R.drawable.default_unknown_tn;
            if (userShort.getSexInt() == 2)
                defaultResId = R.drawable.default_male_tn;
            if (userShort.getSexInt() == 1)
                defaultResId = R.drawable.default_female_tn;

            // Users without a profile picture get a circle request built with an empty URL and the
            // chosen placeholder.
            if (!userShort.hasProfilePic()) {
                ImageRequest request = new ImageRequest(userPic, "");
                request.setCircle(true);
                request.setPlaceholderResId(defaultResId);
                request.setFadeIn(false);
                putImage(request);
            } else {

                // A bitmap already loaded by ImageUtils is shown at once as a circle; otherwise a
                // circle request uses the 65 size with the 32 size as backup.
                Bitmap result = ImageUtils.loadUserPicture(userShort, true);
                if (result != null) {
                    CircleBitmapDrawable drawable = new CircleBitmapDrawable(result);
                    userPic.setImageDrawable(drawable);

                } else {
                    ImageRequest request = new ImageRequest(userPic, userShort.getPictureUrl() + "_tn65.jpg");
                    request.setBackupUrl((userShort.getPictureUrl() + "_tn32.jpg"));
                    request.setCircle(true);
                    request.setFadeIn(true);
                    putImage(request);
                }
            }
        }
    }
}
