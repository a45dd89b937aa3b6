/*
 * Shows notifications ordered by date, newest first, and binds each one into a
 * notifications_list_item row. Every notification that is added goes through insertSorted, which
 * keeps that order. For each row, bindView loads up to three preview or sender images; sets the
 * title, description, time and distance; chooses bold or normal text; and decides the lock icon
 * and unlock button from the type, the info status and the access checks in isLocked. Tapping a
 * row logs an analytics event and runs the notification's own action. Tapping the unlock button
 * opens the premium carousel, runs the action, starts a points purchase, or starts an unlock task
 * from the action listener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.Features;
import com.belranix.android.connector.notifications.base.NotificationInfoStatus;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListAdapter extends BaseListAdapter<AppNotification> {
    private LayoutInflater inflater;
    private boolean showDistance = true;
    private NotificationActionListener actionListener;

    @Override
    public void add(AppNotification notif) {
        // override default behavior of append to the adapter
        // we need a sorted list based on date
        insertSorted(notif);
    }

    /**
     * When showDistance is false, the distance is hidden on every row; when it is true, the
     * notification type decides.
     */
    public NotificationListAdapter(Context context, NotificationActionListener actionListener, final boolean showDistance) {
        super(context, 0);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.actionListener = actionListener;
        this.showDistance = showDistance;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppNotification notif = getItem(position);
        return bindView(notif, convertView);
    }

    /**
     * EarnedPoints and PictureApproved return GONE and every other type returns VISIBLE. bindView
     * uses the result for the distance text.
     */
    private int getLine2Visibility(AppNotification notif) {
        switch (notif.getType()) {
            case EarnedPoints:
            case PictureApproved:
                return View.GONE;
            default:
                break;
        }
        return View.VISIBLE;
    }

    /**
     * CommentOnPicture and PictureApproved show the side image; every other type hides it.
     */
    private int getCommentVisibility(AppNotification notif) {
        switch (notif.getType()) {
            case CommentOnPicture:
            case PictureApproved:
                return View.VISIBLE;
            default:
                break;
        }
        return View.GONE;
    }

    /**
     * Favorited and CheckedYouOut count as locked only when the status is Locked and neither the
     * server config nor AdConfig grants access to that feature. Every other type is locked exactly
     * when its status is Locked.
     */
    private boolean isLocked(AppNotification notif) {
        if (notif.getType() == NotificationType.Favorited) {
            return notif.getInfoStatus() == NotificationInfoStatus.Locked &&
                    !ServerConfigManager.getCurrentConfig().isWfmUnlocked() && !AdConfig.hasWfmAccess(getContext());
        } else if (notif.getType() == NotificationType.CheckedYouOut) {
            return notif.getInfoStatus() == NotificationInfoStatus.Locked &&
                    !ServerConfigManager.getCurrentConfig().isWcmoUnlocked() && !AdConfig.hasWcmoAccess(getContext());
        }
        return (notif.getInfoStatus() == NotificationInfoStatus.Locked);
    }

    protected int getLockVisibility(AppNotification notif) {
        return isLocked(notif) ? View.VISIBLE : View.GONE;
    }

    protected int getLockIconResId(AppNotification notif) {
        // A locked row gets the lock drawable. Otherwise the notification's own icon is used, and
        // bindView hides the lock view when that icon is 0.
        return isLocked(notif) ? R.drawable.notification_type_icon_locked : notif.getIconResId();
    }


    /*
     * loads the image at the given url into the view, or hides the view when there is none
     */
    protected void loadIcon(ImageView iv, String imageUrl, AppNotification notif, boolean circular) {
        // A default picture shown as a circle is not downloaded: an empty url is passed and the
        // matching built-in bitmap serves as the placeholder.
        if (circular && UserListItemHolder.isDefaultPictureUrl(imageUrl)) {
            iv.setVisibility(View.VISIBLE);
            putImage(new ImageRequest(iv, "").setPlaceholder(UserListItemHolder.defaultBitmapForPictureUrl(imageUrl)).setCircle(true));
        } else if (!StringUtils.isEmpty(imageUrl)) {
            iv.setVisibility(View.VISIBLE);

            // Thumbnails are addressed by appending size suffixes. Example: a base url u gives
            // u_tn80.jpg and u_tn65.jpg, and the non-circular branch names the 65 variant as its
            // backup url.
            String imageUrl80 = imageUrl + "_tn80.jpg";
            String imageUrl65 = imageUrl + "_tn65.jpg";

            if (circular) {
                // Locked rows whose url lacks "default" also resize the image to the view. The
                // last constructor argument is half the icon width read from resources.
                if (notif != null && isLocked(notif) && (imageUrl == null || !imageUrl.contains("default"))) {
                    putImage(new ImageRequest(iv, imageUrl80, imageUrl65, null, null, Math.round(iv.getContext()
                            .getResources().getDimension(R.dimen.notifications_list_item_icon_width)) / 2).setResizeToView(true));
                } else {
                    putImage(new ImageRequest(iv, imageUrl80, imageUrl65, null, null, Math.round(iv.getContext()
                            .getResources().getDimension(R.dimen.notifications_list_item_icon_width)) / 2));
                }
            } else {
                putImage(new ImageRequest(iv, imageUrl80).setPlaceholder((Bitmap) null).setBackupUrl(imageUrl65));
            }

        } else {
            iv.setVisibility(View.GONE);
        }
    }

    protected void bindIcons(AppNotification notif, NotificationViewHolder holder) {
        User user = notif.getFromUser();
        // Preview urls take priority over the sender's picture. The first three fill icon1 to
        // icon3, and slots beyond the list length are hidden. Example: two urls show icon1 and
        // icon2 and hide icon3.
        if (notif.getImagePreviewUrls() != null && notif.getImagePreviewUrls().size() > 0) {
            if (notif.getImagePreviewUrls().size() > 0) {
                loadIcon(holder.icon1, notif.getImagePreviewUrls().get(0), notif, true);
            } else {
                holder.icon1.setVisibility(View.GONE);
            }

            if (notif.getImagePreviewUrls().size() > 1) {
                loadIcon(holder.icon2, notif.getImagePreviewUrls().get(1), notif, true);
            } else {
                holder.icon2.setVisibility(View.GONE);
            }

            if (notif.getImagePreviewUrls().size() > 2) {
                loadIcon(holder.icon3, notif.getImagePreviewUrls().get(2), notif, true);
            } else {
                holder.icon3.setVisibility(View.GONE);
            }
        } else if (user != null) {
            loadIcon(holder.icon1, user.getPictureUrl(), notif, true);
            holder.icon2.setVisibility(View.GONE);
            holder.icon3.setVisibility(View.GONE);
        } else {
            // With neither previews nor a sender, icon1 is made INVISIBLE rather than GONE, so it
            // keeps its space in the row.
            holder.icon1.setVisibility(View.INVISIBLE);
            holder.icon2.setVisibility(View.GONE);
            holder.icon3.setVisibility(View.GONE);
        }
    }

    public View bindView(final AppNotification notification, View view) {

        if (view == null) {
            view = inflater.inflate(R.layout.notifications_list_item, null);
        }

        // The tag check also covers a passed-in view that has no holder yet, not just a freshly
        // inflated one.
        if (view.getTag() == null) {
            NotificationViewHolder holder = new NotificationViewHolder();
            holder.icon1 = (ImageView) view.findViewById(R.id.notifications_list_item_icon_1);
            holder.icon2 = (ImageView) view.findViewById(R.id.notifications_list_item_icon_2);
            holder.icon3 = (ImageView) view.findViewById(R.id.notifications_list_item_icon_3);
            holder.image = (ImageView) view.findViewById(R.id.notifications_list_item_image);
            holder.line1 = (EmojiTextView) view.findViewById(R.id.notifications_list_item_line_1);
            holder.line2 = (TextView) view.findViewById(R.id.notifications_list_item_line_2);
            holder.timeText = (TextView) view.findViewById(R.id.notifications_list_item_time);
            holder.distanceText = (TextView) view.findViewById(R.id.notifications_list_item_distance);
            holder.lockIcon = (ImageView) view.findViewById(R.id.notifications_list_item_lock);
            holder.unlockButton = view.findViewById(R.id.notifications_list_item_unlock_button);
            holder.unlockPoints = (TextView) view.findViewById(R.id.notifications_list_item_unlock_button_points);
            holder.unlockText = (TextView) view.findViewById(R.id.notifications_list_item_unlock_button_text);
            holder.unlockProgress = view.findViewById(R.id.notifications_list_item_unlock_button_progress_bar);
            holder.textHolder = view.findViewById(R.id.notifications_list_item_text_holder);
            view.setTag(holder);
        }
        NotificationViewHolder holder = (NotificationViewHolder) view.getTag();

        bindIcons(notification, holder);
        holder.line1.setEmojiText(notification.getTitle());

        // The distance text is filled even when the checks below hide it.
        holder.distanceText.setText(DisplayFormatter.formatDistance(notification.getDistance(), false));
        holder.timeText.setText(DisplayFormatter.timeAgo(true, notification.getDateTime()));

        if (showDistance) {
            holder.distanceText.setVisibility(getLine2Visibility(notification));
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }

        int lockIconResId = getLockIconResId(notification);
        // A value of 0 means the row is unlocked and the notification has no icon, so the lock
        // view is hidden.
        if (lockIconResId != 0) {
            holder.lockIcon.setImageResource(lockIconResId);
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a recycled row acts on its current notification.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logPushClick(notification);
                notification.performActionFrom(getContext(), notification.getListName());
            }
        });

        // The description is hidden only when it contains "24" and the row is one of the two gated
        // types that is either Unlocked or covered by AdConfig access. Any other non-empty
        // description is shown.
        if (!StringUtils.isEmpty(notification.getDescription())) {
            // Hide the description mentioning the 24 hour limit once the notification is unlocked
            if ((((notification.getType() == NotificationType.CheckedYouOut || notification.getType() == NotificationType.Favorited)
                    && notification.getInfoStatus() == NotificationInfoStatus.Unlocked) || (notification.getType() == NotificationType.CheckedYouOut &&
                    AdConfig.hasWcmoAccess(getContext())) || (notification.getType() == NotificationType.Favorited &&
                    AdConfig.hasWfmAccess(getContext()))) &&
                    notification.getDescription().contains("24")) {
                holder.line2.setVisibility(View.GONE);
            } else {
                holder.line2.setText(notification.getDescription());
                holder.line2.setVisibility(View.VISIBLE);
            }
        } else {
            holder.line2.setVisibility(View.GONE);
        }

        // Notifications in NotificationCache's recent list are drawn bold and all others in the
        // normal typeface, so a recycled row never keeps the previous row's style.
        if (NotificationCache.containsRecent(notification)) {
            holder.line1.setTypeface(Typeface.DEFAULT_BOLD);
            holder.line2.setTypeface(Typeface.DEFAULT_BOLD);
            holder.timeText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.line1.setTypeface(Typeface.DEFAULT);
            holder.line2.setTypeface(Typeface.DEFAULT);
            holder.timeText.setTypeface(Typeface.DEFAULT);
        }

        // Read once per bind; the button click below uses this captured value instead of checking
        // again.
        final boolean premiumEnabled = PremiumUtils.canUsePremiumFeatures();
        // Visibility follows isLocked, but only the two gated types keep it; the else branch below
        // hides the button for every other type.
        holder.unlockButton.setVisibility(getLockVisibility(notification));

        if (notification.getType() == NotificationType.Favorited || notification.getType() == NotificationType.CheckedYouOut) {
            // The points count shows when neither premium nor full access is available, and the
            // unlock text shows when either one is, so exactly one of the two is visible.
            holder.unlockPoints.setVisibility(!premiumEnabled && !AdConfig.hasFullAccess() ? View.VISIBLE : View.GONE);
            holder.unlockText.setVisibility(premiumEnabled || AdConfig.hasFullAccess() ? View.VISIBLE : View.GONE);
            // The cast requires every Favorited or CheckedYouOut notification to be a
            // FeatureGatedNotification.
            if (((FeatureGatedNotification) notification).getFeaturePlan() != null) {
                holder.unlockPoints.setText(((FeatureGatedNotification) notification).getFeaturePlan().getPoints() + "");
            }
        } else {
            holder.unlockButton.setVisibility(View.GONE);
        }

        holder.unlockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (notification.getType() == NotificationType.CheckedYouOut || notification.getType() == NotificationType.Favorited) {
                    // Premium without full access sends the user to the carousel with a feature
                    // key chosen by type, instead of spending points.
                    if (premiumEnabled && !AdConfig.hasFullAccess()) {
                        Intent premiumCarouselIntent = PremiumCarouselActivity.createIntent(getContext(),
                                notification.getType() == NotificationType.CheckedYouOut ? "wcmo" : "wfm",
                                notification.getListName());
                        getContext().startActivity(premiumCarouselIntent);
                        return;
                    }

                    FeatureGatedNotification fgNotification = (FeatureGatedNotification) notification;
                    // -1 marks an unknown balance. It is below any non-negative cost, so it leads
                    // to the points branch.
                    int userBalance = -1;
                    try {
                        userBalance = UserService.getCurrentUser().getPoints();
                    } catch (NullPointerException e) {
                        // no current user, the balance stays unknown
                    }
                    int featureCost = fgNotification.getFeaturePlan() != null ? fgNotification.getFeaturePlan().getPoints() : 0;

                    // The order matters: an unlocked feature or full access runs the action before
                    // any balance check. Example: balance 30 with cost 50 opens the points screen,
                    // and balance 50 with cost 50 starts the unlock task.
                    if (fgNotification.isFeatureUnlocked() || AdConfig.hasFullAccess()) {
                        logPushClick(notification);
                        notification.performActionFrom(getContext(), notification.getListName());
                        return;
                    } else if (userBalance < featureCost) {
                        Features feature = (notification.getType() == NotificationType.CheckedYouOut) ? Features.WCMO : Features.WFM;
                        // The cast requires the adapter's context to be a FeatureActivity; any
                        // other context throws ClassCastException here.
                        PointsLauncher.startPointsActivityWithFeature((FeatureActivity) getContext(), 9982, ((FeatureGatedNotification) notification).getFeaturePlan().getPoints(),
                                "notifications", ((FeatureGatedNotification) notification).getFeaturePlan().getFeatureName(), feature);
                    } else {
                        // The button is hidden and the progress shown while the unlock task runs,
                        // and the task receives this row's holder.
                        holder.unlockButton.setVisibility(View.INVISIBLE);
                        holder.unlockProgress.setVisibility(View.VISIBLE);
                        actionListener.createUnlockTask(fgNotification, holder).execute();
                    }
                } else {
                    logPushClick(notification);
                    notification.performActionFrom(getContext(), notification.getListName());
                }
            }
        });
        // Reset on every bind, so a recycled row does not keep a progress indicator from an
        // earlier unlock.
        holder.unlockProgress.setVisibility(View.INVISIBLE);

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.textHolder.getLayoutParams();

        holder.image.setVisibility(getCommentVisibility(notification));

        // PictureApproved and FriendOrFavUploadedPic rows that carry an event show the event's
        // picture, so the text is laid out left of that image. All other rows lay the text out
        // left of the unlock button.
        if ((notification.getType() == NotificationType.PictureApproved || notification.getType() == NotificationType.FriendOrFavUploadedPic) && notification.getEvent() != null) {

            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.notifications_list_item_image);

            final String imageUrl = notification.getEvent().getPictureUrl();
            // Passing null as the notification and false as circular takes the plain load path
            // with a backup url.
            loadIcon(holder.image, imageUrl, null, false);

        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.notifications_list_item_unlock_button);
        }

        return view;
    }

    public class NotificationViewHolder {
        ImageView icon1;
        ImageView icon2;
        ImageView icon3;
        ImageView image;
        EmojiTextView line1;
        TextView line2;
        TextView timeText;
        TextView distanceText;
        ImageView lockIcon;
        TextView unlockPoints;
        TextView unlockText;
        public View unlockButton;
        public View unlockProgress;
        View textHolder;
    }

    /**
     * Sends an analytics event carrying the notification type id. If putting the id fails, the
     * error is printed and the event is sent without it.
     */
    private void logPushClick(AppNotification notification) {
        JSONObject json = AnalyticsJsonBuilder.buildBaseMessage();
        try {
            json.put("pushtype", notification.getType().getId());
        } catch (JSONException e) { e.printStackTrace(); }
        AnalyticsJsonBuilder.sendJson("push.android.list.click", json);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Walks back from the end while the new date is greater than the date before it; equal dates
     * stop the walk, so ties go after existing items. Example: dates 50,40,30 and a new 45 move
     * insertIndex from 2 to 1, so it is inserted between 50 and 40.
     */
    public void insertSorted(AppNotification notif) {
        if (getCount() > 0) {
            int insertIndex = getCount(); // default insert at end for new items
            for (int i = getCount(); i > 0 && (notif.getDateTime() > getItem(i - 1).getDateTime()); i--) {
                insertIndex = i - 1;
            }
            super.insert(notif, insertIndex);
        } else {
            super.add(notif);
        }
    }
}
