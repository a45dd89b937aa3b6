/*
 * Builds and drives the backstage block of a profile screen. It finds its views under a root view
 * and fills texts and buttons from the profile user's backstage points, rating count and unlock
 * state. While the backstage is not free, it loads up to three blurred preview pictures in the
 * background. Tapping the points button asks the gallery listener for a premium unlock, shows a
 * not-enough-points dialog, or runs UnlockTask behind a progress dialog; the watch-to-unlock
 * button starts an interstitial ad instead. The section passes itself as host to both tasks, which
 * reach its fields through it, and setWatchToUnlock reruns every UI update that reads the shared
 * watchToUnlock flag.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belranix.android.activities.PictureGallery;
import com.belranix.android.activities.PictureGalleryForProfile;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.BackstageUnlockStatus;
import com.belranix.android.connector.enums.Features;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.widgets.BackstageRatingStarsView;
import com.branovan.android.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile backstage block: a blurred preview of up to three locked pictures, a points unlock
 * button, an optional watch-to-unlock button and the rating view. It also serves as the
 * ActivityTaskHost for its own tasks.
 */
public class BackstageSection implements ActivityTaskHost {

  /**
   * Pairs one blurred bitmap with the photo box it belongs to, so a single progress update carries
   * both from the background thread to onProgress.
   */
  class PictureSlot {
    public View view;
    public Bitmap bitmap;

    private PictureSlot() {}
  }

  /**
   * Resets the photo boxes on the UI thread, then fetches and blurs pictures in the background and
   * publishes each as soon as it is ready; it reads profileUser and photoBoxes of the enclosing
   * section.
   */
  class PictureLoadTask extends CancelableTask<Void, PictureSlot, Void> {

    public PictureLoadTask(ActivityTaskHost callback) {
      super(callback);
    }

    @Override
    protected void onPreExecute() {
      // One box is shown per backstage picture, capped at three; a count of 2 shows boxes 0 and 1
      // with the placeholder image and hides box 2.
      for (int i = 0; i < 3; ++i) {
        if (i < profileUser.getBackstageCount()) {
          photoBoxes[i].setVisibility(View.VISIBLE);
          ((ImageView) photoBoxes[i].findViewById(R.id.backstage_pic))
              .setImageResource(R.drawable.default_unknown_tn65);
        } else {
          photoBoxes[i].setVisibility(View.GONE);
        }
      }
    }

    @Override
    protected Void doInBackground(Void... params) {
      // At most three pictures from offset 0 are requested, so list index i lines up with
      // photoBoxes[i].
      List<Picture> pictures = ProfileApi.getBackstagePictures(profileUser.getId(), 0, 3);
      if (pictures != null && !pictures.isEmpty()) {
        for (int i = 0; i < pictures.size(); ++i) {
          // Checked between pictures so a cancel from setUser stops further fetching; a fetch
          // already under way for the current picture still finishes.
          if (isCancelled()) {
            break;
          }

          Picture p = pictures.get(i);
          // The cache is tried first and the download second, both with the same "_tn32.jpg"
          // suffix on the picture URL.
          Bitmap b = ImageCache.getInstance().getCachedBitmap(p.getUrl(), "_tn32.jpg");
          if (b == null) {
            b = ImageCache.downloadBitmap(p.getUrl(), "_tn32.jpg");
          }

          // A picture that yields no bitmap is skipped, so its box keeps the placeholder set in
          // onPreExecute.
          if (b != null) {
            // shrink and scale back up to blur the locked picture
            b = Bitmap.createScaledBitmap(b, 10, 10, false);
            // Both scalings pass filter false, so each of the 10x10 pixels becomes a block of
            // about 6.4x6.4 pixels in the 64x64 result.
            b = Bitmap.createScaledBitmap(b, 64, 64, false);
            PictureSlot slot = new PictureSlot();
            slot.bitmap = b;
            slot.view = photoBoxes[i];
            // The slot reaches onProgress on the UI thread, where the views are changed.
            publishProgress(slot);
          }
        }
      }
      return null;
    }

    @Override
    public void onProgress(PictureSlot... params) {
      PictureSlot slot = params[0];
      if (slot.bitmap != null) {
        CircleBitmapDrawable bd = new CircleBitmapDrawable(slot.bitmap);
        // The ImageView's parent is cast to FrameLayout, so the layout must keep that nesting or
        // the cast throws ClassCastException.
        ImageView imageView = (ImageView) slot.view.findViewById(R.id.backstage_pic);

        ((FrameLayout) imageView.getParent())
            .setBackgroundResource(R.drawable.white_circle);
        imageView.setImageDrawable(bd);
        slot.view.setVisibility(View.VISIBLE);
      }
    }

    @Override
    protected void onCancelled() {
    }
  }

  /**
   * Static, so it reaches the section only through the host it was built with, cast back to
   * BackstageSection. It carries the profile user id, the points cost captured when the task was
   * created, and whether the unlock came from watching an ad.
   */
  static class UnlockTask extends CancelableTask<Void, Void, BackstageUnlockStatus> {
    private long userId;
    private int cost;
    private boolean watchToUnlock = false;

    public UnlockTask(ActivityTaskHost callback, long userId, int cost, boolean watchToUnlock) {
      super(callback);
      this.userId = userId;
      this.cost = cost;
      this.watchToUnlock = watchToUnlock;
    }

    @Override
    protected BackstageUnlockStatus doInBackground(Void... params) {
      BackstageSection bs = (BackstageSection) callback;
      // VIP subscribers and watch-to-unlock skip the server unlock call and count as UNLOCKED at
      // once; all other users go through unlockBackstage.
      BackstageUnlockStatus unlockStatus = BackstageUnlockStatus.UNLOCKED;
      if (!PremiumUtils.isVipSubscribed() && !watchToUnlock) {
        unlockStatus = ProfileApi.unlockBackstage(userId);
      }
      if (BackstageUnlockStatus.UNLOCKED.equals(unlockStatus)) {
        User u = UserCache.getInstance().getUser(userId);
        // After an unlock, the full picture list is fetched and stored on the cached user. This is
        // skipped when the user is not in the cache or already has its pictures, and a null list
        // leaves the user unchanged.
        if (u != null && !u.isBackstagePicturesLoaded()) {
          List<Picture> pictures = ProfileApi.getAllBackstagePictures(u.getId());
          if (pictures != null) {
            u.setBackstagePictures(pictures);
          }
        }
      }
      return unlockStatus;
    }

    @Override
    protected void onResultDelivered(BackstageUnlockStatus unlockStatus) {
      BackstageSection bs = (BackstageSection) callback;

      // Any exception from dismiss is ignored, so the result is still applied to the views.
      if (bs.unlockDialog != null) {
        try {
          bs.unlockDialog.dismiss();
        } catch (Exception e) {}
      }
      if (BackstageUnlockStatus.UNLOCKED.equals(unlockStatus)) {

          // Update current user points
          if (!PremiumUtils.isVipSubscribed() && !watchToUnlock) {
            // Points are deducted locally using the cost captured at task creation; 120 points and
            // a cost of 50 leave 70. This is the same condition under which doInBackground called
            // the server.
            int previousPoints = UserService.getCurrentUser().getPoints();
            UserService.getCurrentUser().setPoints(previousPoints - cost);
            UserService.clearUpdateFlag();
          }
          bs.infoText.setText(
              bs.infoText.getContext().getString(R.string.backstage_unlocked,
                  ServerConfigManager.getCurrentConfig().getBackstageUnlockDuration()));
          bs.infoTextW2u.setText(
              bs.infoTextW2u.getContext().getString(R.string.backstage_unlocked,
                  ServerConfigManager.getCurrentConfig().getWatchToUnlockBackstageDuration()));
          // Both texts receive the unlocked message with their own duration, but only the one
          // matching the unlock path stays visible.
          bs.infoText.setVisibility(watchToUnlock ? View.GONE : View.VISIBLE);
          bs.infoTextW2u.setVisibility(watchToUnlock ? View.VISIBLE : View.GONE);
          bs.updateUnlockButtons(true, watchToUnlock);
          bs.earnText.setVisibility(View.GONE);
          bs.ratingView.showEditableRating();
          // A watch-to-unlock success is recorded with AdConfig and leaves backstage points as
          // they were. A points or VIP unlock sets them to 0 on both the section's user and the
          // copy returned by AppController.
          if (watchToUnlock) {
            AdConfig.addWatchedUnlock(bs.profileUser.getId());
          } else {
            bs.profileUser.setBackstagePoints(0);
          }
          User user = AppController.getUser(bs.profileUser.getId());
          if (user != null && !watchToUnlock) {
            user.setBackstagePoints(0);
          }
          if (bs.callback != null) {
            bs.callback.onBackstageUnlocked();
          }

          bs.logUnlocked(watchToUnlock);

      } else if (BackstageUnlockStatus.NOT_ENOUGH_POINTS.equals(unlockStatus)
          && !((Activity) bs.unlockButton.getContext()).isFinishing()) {
        // The failure dialog appears only for NOT_ENOUGH_POINTS and only while the activity
        // holding the button is not finishing; any other status just closes the progress dialog.
        bs.showUnlockFailedDialog();
      }
    }
  }

  private View rootView;
  /**
   * Found by the resource names backstage_photobox_0 to _2; index order matches the picture order
   * from the server.
   */
  private View[] photoBoxes = new View[3];

  private BackstageRatingStarsView ratingView;
  private TextView ratingText;
  private EmojiTextView infoText;
  private EmojiTextView infoTextW2u;
  private EmojiTextView earnText;

  private ImageView lockIcon;
  private View unlockButton;
  private TextView pointsText;
  private View unlockButtonW2u;

  /**
   * Kept so setUser can cancel a running load before starting another.
   */
  private PictureLoadTask loadTask;
  private User profileUser;

  /**
   * Receives premium unlock requests and unlock success; it may be null, and then premium users
   * fall through to the points path in onUnlockClicked.
   */
  private GalleryListener callback;

  /**
   * False until setWatchToUnlock changes it; read by the points, info and earn-text updates.
   */
  private boolean watchToUnlock = false;

  /**
   * Shown by showUnlockingDialog and dismissed by UnlockTask when its result arrives.
   */
  private ProgressDialog unlockDialog;

  public BackstageSection(View rootView, User profileUser) {
    super();
    this.rootView = rootView;

    ratingView = (BackstageRatingStarsView) rootView.findViewById(R.id.backstage_rating_view);
    ratingText = (TextView) ratingView.findViewById(R.id.txt_rating_text);
    earnText = (EmojiTextView) rootView.findViewById(R.id.txt_backstage_earn);
    infoText = (EmojiTextView) rootView.findViewById(R.id.txt_backstage_info);
    infoTextW2u = (EmojiTextView) rootView.findViewById(R.id.txt_backstage_info_w2u);
    lockIcon = (ImageView) rootView.findViewById(R.id.backstage_btn_unlock_icon);
    unlockButton = rootView.findViewById(R.id.btn_unlock);
    unlockButtonW2u = rootView.findViewById(R.id.btn_unlock_w2u);
    // Buttons start in the locked state without watch-to-unlock; setUser later sets them again
    // from the user through updatePointsUi.
    updateUnlockButtons(false, watchToUnlock);
    pointsText = (TextView) rootView.findViewById(R.id.backstage_btn_unlock_points);

    unlockButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The view's context must be a FeatureActivity or this cast fails; the click is logged
        // before the unlock flow starts.
        logUnlockClicked((FeatureActivity) v.getContext());
        onUnlockClicked();
      }
    });
    unlockButtonW2u.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        FeatureActivity activity = (FeatureActivity) v.getContext();
        // Nothing happens when the ad cannot start. Otherwise a PictureGalleryForProfile host is
        // told the ad is for the backstage, and then the ad is shown; this handler starts no
        // unlock itself.
        if (WatchToUnlock.canStart(activity)) {
            logW2uClicked();
            if (activity.getClass().equals(PictureGalleryForProfile.class)) {
                ((PictureGalleryForProfile) activity).setWatchToUnlockState(
                        PictureGallery.WatchToUnlockStates.BACKSTAGE);
            }
            activity.interstitialAdManager.showAd();
        }
      }
    });

    Resources r = rootView.getContext().getResources();
    // Ids are resolved by name at runtime in the app's package; a missing name resolves to id 0.
    for (int i = 0; i < 3; ++i) {
      photoBoxes[i] =
          rootView.findViewById(
              r.getIdentifier(
                  "backstage_photobox_" + i, "id", rootView.getContext().getPackageName()));
    }

    // Must run last because it reads every view found above.
    setUser(profileUser);
  }

  /**
   * Once unlocked, both buttons are hidden. Otherwise the points button is shown: beside the
   * watch-to-unlock button with weight 1 and a grey background, or alone with weight 2 and an
   * orange background. The parent must use LinearLayout params for the cast.
   */
  private void updateUnlockButtons(boolean isUnlocked, boolean watchToUnlock) {
      if (isUnlocked) {
          unlockButton.setVisibility(View.GONE);
          unlockButtonW2u.setVisibility(View.GONE);
      } else {
          unlockButton.setVisibility(View.VISIBLE);
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) unlockButton.getLayoutParams();
          if (watchToUnlock) {
              unlockButtonW2u.setVisibility(View.VISIBLE);
              params.weight = 1;
              unlockButton.setBackgroundResource(R.drawable.generic_button_short_grey);
          } else {
              unlockButtonW2u.setVisibility(View.GONE);
              params.weight = 2;
              unlockButton.setBackgroundResource(R.drawable.generic_button_short_orange);
          }
          unlockButton.setLayoutParams(params);
      }
  }

  private void setUser(User user) {
    // Only a RUNNING task is cancelled, so a pending or finished one is left as it is before being
    // replaced.
    if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
      loadTask.cancel(true);
    }

    // Assigned before the updates and loadPictures, which all read profileUser.
    this.profileUser = user;
    ratingView.setUser(profileUser);

    updateEarnText(user);
    updateInfo(user, watchToUnlock);
    updatePointsUi(user);

    loadPictures();
  }

  private void updatePointsUi(User user) {
      // Premium users outside watch-to-unlock see the word "unlock" with a lock icon; everyone
      // else sees the backstage points with a points icon. Locale.ENGLISH keeps Western digits, so
      // 150 prints as "150" in any locale.
      updateUnlockButtons(UserPictureUtils.isBackstageFree(user), watchToUnlock);
      if (PremiumUtils.canUsePremiumFeatures() && !watchToUnlock) {
          pointsText.setText(R.string.unlock);
          lockIcon.setImageResource(R.drawable.generic_lock_flat_white);
      } else {
          pointsText.setText(String.format(Locale.ENGLISH, "%d", user.getBackstagePoints()));
          lockIcon.setImageResource(R.drawable.generic_points_icon_medium);
      }
  }

    private void updateInfo(User user, boolean watchToUnlock) {
        final Context context = infoText.getContext();

        if (watchToUnlock) {
            infoTextW2u.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
        } else {
            infoTextW2u.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
        }

        // A free backstage shows only the unlocked message; the rating text and text transformer
        // are left as set by any earlier call.
        if (UserPictureUtils.isBackstageFree(user)) {
            infoTextW2u.setEmojiText(context.getString(R.string.backstage_unlocked,
                    ServerConfigManager.getCurrentConfig().getWatchToUnlockBackstageDuration()));
            infoText.setEmojiText(context.getString(R.string.backstage_unlocked,
                    ServerConfigManager.getInstance().getConfig().getBackstageUnlockDuration()));
        } else {
            String otherUserName = user.getFirstName();
            // Names longer than 12 characters are cut to 12 plus "...", giving 15 characters; a
            // 12-character name is kept whole.
            if (!StringUtils.isNullOrEmpty(otherUserName) && otherUserName.length() > 12) {
                otherUserName = otherUserName.substring(0, 12) + "...";
            }
            int resourceId = PremiumUtils.canUsePremiumFeatures()
                ? R.string.backstage_unlock_users_unlimited
                : R.string.backstage_unlock_users;
            String infoTextContent = context.getString(resourceId, otherUserName,
                ServerConfigManager.getInstance().getConfig().getBackstageUnlockDuration());
            String ratingTextContent = context.getResources().getQuantityString(R.plurals.backstage_star_rating_from_reviews,
                user.getBackstageRatingCount(), user.getBackstageRatingCount());

            // With ratings present, the info text is styled in two runs: bold 15sp over its first
            // textLength characters, and italic 13sp over any characters after that.
            if (user.getBackstageRatingCount() > 0) {
                final int textLength = infoTextContent.length();

                infoText.setListener(new SpannedTransformer() {
                    @Override
                    public Spanned transform(Spanned spanned) {
                        // The bold end is clamped to the spanned length so setSpan stays in range;
                        // a textLength of 40 against 35 characters gives 35 and an empty italic
                        // run.
                        int boldLength = textLength > spanned.length() ? spanned.length() : textLength;
                        SpannableString s =
                            new SpannableString(spanned);

                        s.setSpan(
                                new TextAppearanceSpan(null, Typeface.BOLD, AppUtils.spToPx(15), null,
                                    null), 0, boldLength,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        s.setSpan(
                                new TextAppearanceSpan(null, Typeface.ITALIC, AppUtils.spToPx(13), null,
                                    null),
                                boldLength, spanned.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return s;
                    }
                });
            } else {
                // Clearing the listener removes a transformer left by an earlier call made when
                // ratings existed.
                infoText.setListener(null);
            }
            infoText.setEmojiText(infoTextContent);

            SpannableString infoTextW2uContent = new SpannableString(context.getString(R.string.watch_to_unlock_backstage,
                otherUserName, user.getBackstagePoints()));

            infoTextW2u.applyEmojiText(infoTextW2uContent, true, true, 0.75);
            ratingText.setText(ratingTextContent);
        }
    }

    /**
     * Hidden when the backstage is free, for premium users, or in watch-to-unlock mode; otherwise
     * it shows the points the profile user would earn.
     */
    private void updateEarnText(@NonNull User user) {
        if (UserPictureUtils.isBackstageFree(user) || PremiumUtils.canUsePremiumFeatures() || watchToUnlock) {
            earnText.setVisibility(View.GONE);
        } else {
            // The configured percentage of the backstage points, rounded half up: 30 percent of 45
            // is 13.5, and adding 0.5 then truncating gives 14.
            int pointsToEarn =
                    (int) ((ServerConfigManager.getInstance().getConfig().getBackstageEarnPercentage() / 100.0)
                            * user.getBackstagePoints() + 0.5);
            String text = earnText.getContext().getString(R.string.backstage_earn, user.getFirstName(), pointsToEarn);
            earnText.setEmojiText(text);
        }
    }

  /**
   * A free backstage starts no task, so loadTask keeps whatever value it had before.
   */
  private void loadPictures() {
    if (!UserPictureUtils.isBackstageFree(profileUser)) {
      loadTask = new PictureLoadTask(this);
      loadTask.execute();
    }
  }

  /**
   * Does nothing on a free backstage. Premium users go to unlockWithPoints if VIP, otherwise to
   * the listener; everyone else has their points checked first.
   */
  private void onUnlockClicked() {
    if (!UserPictureUtils.isBackstageFree(profileUser)) {
      if (PremiumUtils.canUsePremiumFeatures() && callback != null) {
        if (PremiumUtils.isVipSubscribed()) {
          unlockWithPoints(false);
        } else {
          callback.onPremiumUnlockRequested();
        }
      } else {
        int currentUserPoints = UserService.getCurrentUser().getPoints();
        // Negative balances count as zero.
        if (currentUserPoints < 0) {
          currentUserPoints = 0;
        }

        // Equal points are enough: 50 points against a cost of 50 unlock.
        if (currentUserPoints < profileUser.getBackstagePoints()) {
          showNotEnoughPointsDialog();
        } else {
          unlockWithPoints(false);
        }
      }
    }
  }

  private void showNotEnoughPointsDialog() {
    final Context context = unlockButton.getContext();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle(R.string.common_not_enough_points);
    // The message is set only when both users are known; otherwise the dialog shows just its
    // title.
    if (profileUser != null && UserService.getCurrentUser() != null) {
      builder.setMessage(
          context.getString(
              R.string.backstage_not_enough_points_msg,
              profileUser.getBackstagePoints(),
              UserService.getCurrentUser().getPoints()));
    }
    builder.setPositiveButton(
        R.string.common_yes,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The context must be a BaseActivity for this cast; the request code and feature
            // values are passed as given.
            PointsLauncher.startFeaturePointsActivity(
                (BaseActivity) context,
                5222,
                profileUser.getBackstagePoints(),
                context.getString(R.string.backstage),
                "backstage",
                Features.BACKSTAGE,
                profileUser.getFirstName());
          }
        });
    builder.setNegativeButton(R.string.common_no, null);
    builder.create().show();
  }

  private void showUnlockingDialog() {
    final Context context = unlockButton.getContext();
    // Kept in the field so UnlockTask can dismiss it.
    unlockDialog = new ProgressDialog(context);
    unlockDialog.setIndeterminate(true);
    String message = context.getString(R.string.backstage_unlocking);
    unlockDialog.setMessage(message);
    unlockDialog.show();
  }

  private void showUnlockFailedDialog() {
    final Context context = unlockButton.getContext();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.common_failed_excl);
    builder.setMessage(context.getString(R.string.backstage_unlock_failed));
    builder.setPositiveButton(R.string.ok, null);
    builder.create().show();
  }

  public void setCallback(GalleryListener listener) {
    this.callback = listener;
  }

  public View getRootView() {
    return rootView;
  }

  /**
   * The cost is captured from the profile user at this moment. Passing true marks a
   * watch-to-unlock, which skips the server unlock call and the point deduction.
   */
  public void unlockWithPoints(boolean watchToUnlock) {
    new UnlockTask(this, profileUser.getId(), profileUser.getBackstagePoints(), watchToUnlock).execute();
    showUnlockingDialog();
  }

  public void setWatchToUnlock(boolean watchToUnlock) {
      // Does nothing when unchanged. Otherwise it refreshes the three updates that read the flag;
      // pictures and the rating view are not reloaded.
      if (this.watchToUnlock != watchToUnlock) {
          this.watchToUnlock = watchToUnlock;
          updatePointsUi(profileUser);
          updateInfo(profileUser, this.watchToUnlock);
          updateEarnText(profileUser);
      }
  }

  private void logUnlockClicked(FeatureActivity context) {
    // -1 marks a missing profile user or current user. The same values go to both analytics sinks.
    int featureCost = profileUser != null ? profileUser.getBackstagePoints() : -1;
    int currentPoints = UserService.getCurrentUser() != null ? UserService.getCurrentUser().getPoints() : -1;
    JSONObject args = AnalyticsJsonBuilder.buildBaseMessage();
    try {
      args.put("feature_cost", featureCost);
      args.put("current_points", currentPoints);
      args.put("watch_to_unlock", WatchToUnlock.isEnabled(context));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AnalyticsJsonBuilder.sendJson("backstage.button.unlock.clicked", args);
    EventLogger.getInstance().logEvent("Profile - Backstage Clicked", new String[] {
        "feature_cost", String.valueOf(featureCost),
        "current_points", String.valueOf(currentPoints),
        "watch_to_unlock", String.valueOf(WatchToUnlock.isEnabled(context))});
  }

  private void logW2uClicked() {
    // Same values as logUnlockClicked, without the watch-to-unlock flag.
    int featureCost = profileUser != null ? profileUser.getBackstagePoints() : -1;
    int currentPoints = UserService.getCurrentUser() != null ? UserService.getCurrentUser().getPoints() : -1;
    JSONObject args = AnalyticsJsonBuilder.buildBaseMessage();
    try {
      args.put("feature_cost", featureCost);
      args.put("current_points", currentPoints);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AnalyticsJsonBuilder.sendJson("backstage.button.unlock.w2u", args);
    EventLogger.getInstance().logEvent("Backstage - W2U Clicked", new String[] {
        "feature_cost", String.valueOf(featureCost),
        "current_points", String.valueOf(currentPoints)});
  }

  private void logUnlocked(boolean watchToUnlock) {
    // Records only which path unlocked the backstage.
    JSONObject args = AnalyticsJsonBuilder.buildBaseMessage();
    try {
      args.put("watch_to_unlock", watchToUnlock);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    AnalyticsJsonBuilder.sendJson("backstage.unlocked", args);
    EventLogger.getInstance().logEvent("Profile - Backstage  Unlocked", new String[] {
        "watch_to_unlock", String.valueOf(watchToUnlock)});
  }
}
