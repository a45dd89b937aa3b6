/*
 * Full-screen picture viewer that pages through a list of pictures passed in the launching Intent
 * and offers report, delete, like, comment, save and "make profile picture" actions for the page
 * on screen. The ViewFlow pager calls onSwitched on every page change. That stores the index in
 * PictureGalleryAdapter, clears currentNews, updates the title and calls refreshPictures, which
 * loads the bitmaps around the page and starts LoadNewsTask to fetch the page's news item for the
 * like and comment counts. Saving goes through managed dialogs that charge points over SOAP, open
 * the premium upsell, or start a rewarded video whose outcome is carried in the static
 * watchToUnlockState until onExtraInit consumes it. Deleting, liking and reordering change local
 * state at once and send the backend call on a separate thread or task. Several flags, currentNews
 * and the saved-URL list are static, so every instance of the activity shares them.
 */
package com.belranix.android.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.connector.Comment;
import com.belranix.android.connector.FeaturePlan;
import com.belranix.android.connector.News;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.Features;
import com.belranix.android.connector.enums.PictureType;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.FeaturePlansEnum;
import com.branovan.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.taptwo.android.widget.ViewFlow;

import unnamed.ActivityTaskHost;
import unnamed.AdConfig;
import unnamed.AdRotator;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.BuzzRestCalls;
import unnamed.EventLogger;
import unnamed.FeaturePlanManager;
import unnamed.ForegroundActivityTracker;
import unnamed.GalleryAdapterHost;
import unnamed.ImageCache;
import unnamed.ImageRestCalls;
import unnamed.MenuAction;
import unnamed.MrecAdInflater;
import unnamed.NativeMenuManager;
import unnamed.NetworkHelper;
import unnamed.NewsCache;
import unnamed.PictureGalleryAdapter;
import unnamed.PictureLoadTask;
import unnamed.PictureSlot;
import unnamed.PointsLauncher;
import unnamed.PremiumUtils;
import unnamed.ProfileApi;
import unnamed.ProfileFeatureImpl;
import unnamed.ProfilePicNag;
import unnamed.ServerConfigManager;
import unnamed.DebugLog;
import unnamed.SoapCalls;
import unnamed.UserCache;
import unnamed.WatchToUnlock;

/**
 * The adapter, menu manager, ViewFlow pager and task framework all call back into this activity
 * through these interfaces. onSwitched from ViewSwitchListener is the method that keeps the
 * buttons, counts and title in step with the visible page.
 */
public class PictureGallery extends FeatureActivity implements GalleryAdapterHost, AdapterView.OnItemClickListener, ViewSwitcher.ViewFactory, ActivityTaskHost, MenuAction, ViewFlow.ViewSwitchListener {
    /**
     * Read from the "isChatCall" extra in handleIntent. When true, the report, comments and likes
     * buttons are hidden and refreshPictures does not start LoadNewsTask. It is static, so it
     * holds the value set by the last instance that read an intent.
     */
    public static boolean isChatCall = false;
    /**
     * Owner of the gallery, read from the "userId" extra (default -1) only when the intent has no
     * "title" extra. Comparing it with the current user id decides the own-gallery buttons and
     * whether "use as profile picture" reorders the list.
     */
    protected long userId;

    /**
     * Built in setupGallery only when the intent has extras, so many methods check it for null
     * before use. It holds both the picture list and the current index.
     */
    protected PictureGalleryAdapter galleryAdapter;

    /**
     * In an own gallery, onSwitched switches this label between the add-profile-picture text
     * (current profile picture on screen) and the use-as-profile text.
     */
    protected TextView addPictureView;

    /**
     * The selected index is kept only inside the adapter's display mode. While the adapter is null
     * the call does nothing, and getCurrentPosition cannot be used.
     */
    protected void setCurrentPosition(int position) {
		// Until setupGallery has built the adapter, the index is dropped. Code that runs earlier
		// must not rely on a position it set.
		if(galleryAdapter != null) {
			galleryAdapter.setCurrentPosition(position);
		}
    }

    /**
     * True when the intent action equals "action_buzz", ignoring case. The title then shows the
     * owner's name instead of the position. Delete always goes to the confirm dialog. onResume
     * clears the flag when more than one picture is shown.
     */
    public static boolean fromBuzzAction = false;
    /**
     * News item for the picture on screen, static so the static syncLikeStatus and the background
     * tasks can read it. onSwitched sets it to null on every page change and LoadNewsTask fills it
     * again. While it is null the likes button is disabled and the counts are empty.
     */
    public static News currentNews;
    /**
     * The list taken from the "pictures" extra and handed to the adapter through setPictures.
     * Removals run inside synchronized(pictures), matching the locked read in
     * LoadNewsTask.doInBackground.
     */
    protected List<Picture> pictures;
    /**
     * Text such as "3 of 10" built by updatePosition. It becomes the title only in GALLERY mode.
     */
    protected String positionLabel;
	/**
	 * Set from the "IS_FROM_PROFILE" extra. updateMenuItems hides the go-to-profile menu item when
	 * it is true.
	 */
	public static boolean fromProfile = false;

    /**
     * Bottom bar that holds the action buttons. A tap on the pager slides it in or out. In
     * COMMENTS mode onCreate hides it straight away.
     */
    private View menuLayout;
    protected NativeMenuManager actionMenu;

    /**
     * Replaced on every refreshPictures, which first cancels the previous task. onPause cancels it
     * and sets it to null.
     */
    private PictureLoadTask imageLoadTask;
    private String title;
    /**
     * Only one news load runs at a time: refreshPictures cancels the previous task before it
     * starts a new one.
     */
    private LoadNewsTask loadNewsTask;

    private TextView commentsCountView;
    private TextView likesCountView;

	/**
	 * Spinners shown in place of the counts while LoadNewsTask runs. updateLikesCount and
	 * updateCommentsCount hide them again.
	 */
	private View likesProgress;
	private View commentsProgress;

    /**
     * Measured by adjustRatingsHolder after layout and used by slideRatingsHolder as the distance
     * to move. It stays 0 until the first measurement, so an earlier toggle does not move the
     * ratings holder.
     */
    private float actionBarHeight;
    /**
     * Created in onCreate only when shouldShowAds is true. It is ticked only when the page really
     * changes and hidden in onPause.
     */
    private AdRotator  adView;

    /**
     * Copied from the news item's commented count. A value above 0 turns the comments button
     * orange in updateCommentsCount.
     */
    public static int commentedCount = 0;

    /**
     * Taken from the "PICTURE_GALLERY_MODE" extra, with GALLERY when the extra is missing.
     * COMMENTS hides the menu and opens the news detail on start. A tap while the menu is visible
     * switches back to GALLERY.
     */
    public static enum PictureGalleryMode {
        COMMENTS,
        GALLERY
    };

    /**
     * Marks which feature a running rewarded video is meant to unlock. onExtraInit saves a picture
     * only for SAVE_PIC and then resets the state to UNDEFINED.
     */
    public static enum WatchToUnlockStates {
        BACKSTAGE,
        SAVE_PIC,
        UNDEFINED
    }

    /**
     * URLs of pictures saved while the process is alive, kept only in memory. Being static, the
     * list outlives any single activity. isPictureSaved reads it to pick the green save button and
     * the "already saved" dialog.
     */
    private final static ArrayList<String> savedPictureUrls = new ArrayList<String>();
    /**
     * Static so a rewarded video that recreates the activity still finds SAVE_PIC in onExtraInit.
     * Only setWatchToUnlockState writes it.
     */
    private static WatchToUnlockStates watchToUnlockState = WatchToUnlockStates.UNDEFINED;

    /**
     * Fetches the news item for the picture on screen and refreshes the like and comment counts.
     * onPreExecute swaps the counts for spinners, the background step stores the result in the
     * static currentNews and commentedCount, and onPostExecute shows it.
     */
    class LoadNewsTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

			if (likesProgress != null) {
				likesProgress.setVisibility(View.VISIBLE);
			}

			if (commentsProgress != null) {
				commentsProgress.setVisibility(View.VISIBLE);
			}

			if (likesCountView != null) {
				likesCountView.setVisibility(View.INVISIBLE);
			}

			if (commentsCountView != null) {
				commentsCountView.setVisibility(View.INVISIBLE);
			}
        }

        @Override
        protected Void doInBackground(Void... params) {
            Picture picture;
            // The bounds check and the get run under the same lock the delete paths use, so a
            // removal cannot shift the list between them. An index out of range gives a null
            // picture and no request is made.
            synchronized (pictures) {
				if(getCurrentPosition() > -1 && getCurrentPosition() < pictures.size()) {
					picture = pictures.get(getCurrentPosition());
				} else {
					picture = null;
				}
			}
			
            if(picture != null) {
                int buzzLimit = 1000;
                // Looks the news up by the picture owner's id and the picture id. A null bundle
                // leaves currentNews as it was, which is null after a page change.
                Bundle buzzBundle = BuzzRestCalls.getBuzzSingleByEventId(picture.getUserId(), picture.getPictureId(), buzzLimit);
                if (buzzBundle != null){
                    // When opened from a buzz action with a news item already present, only the
                    // commented count is refreshed. Otherwise the first returned news item replaces
                    // currentNews.
                    if(fromBuzzAction && currentNews != null) {
                        commentedCount = currentNews.getCommentedCount();
                    }else {
                        // The bundle's "newsArray" entry is read as a list of News. When it is
                        // missing or empty, currentNews is not replaced.
                        ArrayList<News> returnedNewsArray = (ArrayList<News>)buzzBundle.getSerializable("newsArray");
                        if (returnedNewsArray != null && returnedNewsArray.size() > 0){
                            currentNews = returnedNewsArray.get(0);

                            commentedCount = currentNews.getCommentedCount();
                        }
                    }
                }
            }
			
			
            return null;
        }

		/**
		 * Runs whether or not a news item was found. A null currentNews clears both counts and
		 * disables the likes button.
		 */
		@Override
		protected void onPostExecute(Void result) {
			updateCommentsCount(currentNews);
			updateLikesCount(currentNews);
			updateLikesButton();
		}
    }
    /**
     * Used internally as return codes for
     * {@code savePicture}.
     */

    enum SavePictureResult {
        SAVE_SUCCESSFUL,
        SAVE_FAILED,
        FEATURE_UNLOCK_FAILED
    }

    /**
     * This task saves the current picture:
     * <ol>
     * <li>name it after the last path segment of its URL, with a .jpg extension</li>
     * <li>store it in <code>Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)</code></li>
     * <li>compress it as JPEG with quality 95</li>
     * </ol>
     * Afterwards the points are charged, unless premium features can be used or charging is skipped.
     */

    class SavePictureTask extends AsyncTask<Void, Void, SavePictureResult> {
        /**
         * True when a rewarded video already paid for the save. The points charge after a
         * successful write is then skipped.
         */
        private boolean skipPointsCharge = false;

        public SavePictureTask(boolean skipPointsCharge) {
            this.skipPointsCharge = skipPointsCharge;
        }

        @Override
        protected void onPreExecute() {
            // Drives the title-bar spinner that onCreate enables with
            // FEATURE_INDETERMINATE_PROGRESS. onPostExecute turns it off.
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected SavePictureResult doInBackground(Void... params) {
            SavePictureResult result = SavePictureResult.SAVE_FAILED;

            // The bitmap comes only from ImageCache under the picture URL plus "_bg.jpg". When
            // that variant is not cached, or the index is out of range, the result stays
            // SAVE_FAILED and nothing is written or charged.
            if (galleryAdapter != null && getCurrentPosition() < galleryAdapter.getCount()) {
                Picture picture = galleryAdapter.getItem(getCurrentPosition());

                if (picture != null && picture.getUrl() != null) {
                    String imgUrl = picture.getUrl();
                    Bitmap b = ImageCache.getInstance().get(imgUrl + "_bg.jpg");

                    if(b != null) {
                        // The file name is the URL's last path segment plus ".jpg": a URL ending
                        // in "/abc" gives "abc.jpg" in the public Downloads folder. Saving the
                        // same picture again writes to the same file.
                        String fileName = Uri.parse(picture.getUrl()).getLastPathSegment() + ".jpg";
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File file = new File(path, fileName);


                        FileOutputStream fStream = null;
                        try {
                            // The return value of mkdirs is ignored. If the folder still does not
                            // exist, FileOutputStream throws and the catch block turns that into
                            // SAVE_FAILED.
                            path.mkdirs();
                            fStream = new FileOutputStream(file);
                            b.compress(Bitmap.CompressFormat.JPEG, 95, fStream);
                            DebugLog.logVerbose("belranix", "Saved picture to " + path + fileName);
                            // The URL is recorded only after compress has run without an
                            // exception, so it marks the picture as saved for the button colour
                            // and the "already saved" dialog.
                            savedPictureUrls.add(picture.getUrl());
                            result = SavePictureResult.SAVE_SUCCESSFUL;
                        } catch (Exception e) {
                            result = SavePictureResult.SAVE_FAILED;
                            e.printStackTrace();
                        } finally {
                            if(fStream != null) {
                                try {
                                    fStream.close();
                                } catch(IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if(result == SavePictureResult.SAVE_SUCCESSFUL ) {
                            // Registers the new file with the media scanner so the system media
                            // store lists it. This runs only after a successful write.
                            MediaScannerConnection.scanFile(PictureGallery.this, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
                        }
                    }
                }
            }

            // The charge happens after the file is written. A failed charge therefore returns
            // FEATURE_UNLOCK_FAILED while the file is already on disk and its URL is already
            // recorded.
            if (result == SavePictureResult.SAVE_SUCCESSFUL && !PremiumUtils.canUsePremiumFeatures() && !skipPointsCharge) {
                result = chargePoints(result);
            }
            return result;
        }


        /**
         * A statusCode of 0 is success; a missing property reads as -1 and counts as failure. On
         * success the plan's cost is taken from the local balance (for example 120 points and a
         * cost of 50 leave 70), the user is stored, and UserService is started. On failure the
         * server description, or a fixed text when it is absent, goes into dialogMessage, which
         * onPrepareDialog shows in dialog 4.
         */
        private SavePictureResult chargePoints(SavePictureResult result) {
            //charge the points
            FeaturePlan plan = FeaturePlanManager.findPlan(FeaturePlansEnum.SAVE_IMAGE);

            SoapObject unlockFeatureResponse = SoapCalls.unlockFeature(plan.getFeatureId());

            Boolean success = NetworkHelper.getSoapIntProperty(unlockFeatureResponse, "statusCode", -1) == 0;
            if (success) {
                int oldPoints = UserService.getCurrentUser().getPoints();
                UserService.getCurrentUser().setPoints(oldPoints - plan.getPoints());
                UserService.updateUserFromCurrent();

                startService(new Intent(PictureGallery.this, UserService.class).putExtra("operation", 1));
            } else {
                String errorString = NetworkHelper.getSoapStringProperty(unlockFeatureResponse, "description");
                if (errorString == null) {
                    errorString = "Communication error.";
                }
                dialogMessage = "Unlock Feature Failed. " + errorString;

                result = SavePictureResult.FEATURE_UNLOCK_FAILED;
            }
            return result;
        }

        @Override
        protected void onPostExecute(SavePictureResult result) {
            setProgressBarIndeterminateVisibility(false);
            // FEATURE_UNLOCK_FAILED opens dialog 4 with dialogMessage. The other two results show
            // a toast. Only success refreshes the save button to its "saved" look.
            switch(result) {
                case FEATURE_UNLOCK_FAILED:
                    showDialog(4);
                    break;
                case SAVE_FAILED:
                    Toast.makeText(PictureGallery.this, getString(R.string.could_not_save_image_try_again), Toast.LENGTH_SHORT).show();
                    break;
                case SAVE_SUCCESSFUL:
                    Toast.makeText(PictureGallery.this, getString(R.string.common_saved), Toast.LENGTH_SHORT).show();
                    updateSaveButton();
                    break;
            }
        }
    }

    /**
     * Task that saves a new picture order in the backend.
     */

    class ReorderPicturesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Picture types, positions and lists are sent as they are to ProfileApi.reorderPictures.
         * "Use as profile picture" passes PROFILE for both types and the same list twice.
         */
        private PictureType fromType;
        private PictureType toType;

        private int fromIndex;
        private int toIndex;

        private List<Picture> fromPictures;
        private List<Picture> toPictures;

        /**
         * The from and to lists may be the same list. Both are copied when the task is created, so
         * later changes to them do not affect the ids that are sent.
         */
        public ReorderPicturesTask(PictureType fromType, PictureType toType, int fromIndex, int toIndex, List<Picture> fromPictures, List<Picture> toPictures) {
            this.fromType = fromType;
            this.toType = toType;
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
            this.fromPictures = new ArrayList<Picture>(fromPictures);
            this.toPictures = new ArrayList<Picture>(toPictures);
        }

        @Override
        protected Void doInBackground(Void...params) {
            ArrayList<Long> fromPictureIds = new ArrayList<Long>();
            for(Picture p: fromPictures) {
                fromPictureIds.add(p.getPictureId());
            }

            ArrayList<Long> toPictureIds = new ArrayList<Long>();
            for(Picture p: toPictures) {
                toPictureIds.add(p.getPictureId());
            }

            // Set before the request so the profile screen reloads its pictures the next time it
            // checks the flag.
            ProfileFeatureImpl.needsReload = true;

            // Sends the moved item's from and to positions together with the complete id lists.
            // The ids are built from the copies taken in the constructor.
            ProfileApi.reorderPictures(fromType, toType, fromIndex, toIndex, fromPictureIds, toPictureIds);
            return null;
        }


        @Override
        protected void onPostExecute(Void v) {
            // The local list was already reordered before the task started, so redrawing the
            // adapter is all that is left.
            if(galleryAdapter != null) {
                galleryAdapter.notifyDataSetChanged();
            }

            super.onPostExecute(v);
        }
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        this.setContentView(R.layout.picture_gallery);
    }

    protected View reportButton;
    protected View deleteButton;
    protected View savePicButton;
    protected ImageView saveLockIcon;
    protected View commentsButton;
    protected View likesButton;
    /**
     * Request codes for activity results. onActivityResult handles the feature, upload and premium
     * codes; the see-all code is only passed when the see-all gallery is started.
     */
    protected final int SEE_ALL_REQUEST_CODE = 7032;
    private final int FEATURE_REQUEST_CODE = 6129;
	private final int UPLOAD_REQUEST_CODE = 6990;
    private final int PREMIUM_REQUEST_CODE = 11009;
    /**
     * Cost of saving a picture, taken from the SAVE_IMAGE plan when dialog 13 is built or dialog
     * 0's yes button is pressed. It is passed to the points-purchase screen and stays -1 until
     * then.
     */
    private int savePointsCost = -1;

    protected PictureGalleryMode mode = PictureGalleryMode.GALLERY;

	/**
	 * Starts at -1 and is compared with the current index by openCommentsIfPositionChanged, so in
	 * COMMENTS mode the news detail opens whenever the index is not -1.
	 */
	private int lastPosition = -1;

    /**
     * Order matters here. Intent data first, then ad setup, then handleIntent, which builds the
     * views and adapter, then mode handling and menu items, which rely on menuLayout and
     * actionMenu already existing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate. Without it the progress spinner used by SavePictureTask would not show.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            mode = (PictureGalleryMode) intent.getSerializableExtra("PICTURE_GALLERY_MODE");
            title = intent.getStringExtra("title");
        }

        if(mode == null) {
            mode = PictureGalleryMode.GALLERY;
        }

        // With no "title" extra, the title becomes the cached owner's first name. The same name is
        // kept in userName for the points-purchase screen. If the owner is not cached, both stay
        // null.
        if(title == null){
            userId = getIntent().getLongExtra("userId", -1);
            User user = UserCache.getInstance().getUser(userId);
            if (user != null) {
                title = getString(R.string.someones_picture, user.getFirstName());
                userName = user.getFirstName();
            }
        }


        if (shouldShowAds()) {
			// The rotator fills R.id.picture_gallery_ad_container, with placement and refresh
			// interval read from the server config.
			MrecAdInflater inflater = new MrecAdInflater(R.layout.mrec_wrapper, true);

			adView = new AdRotator(
				inflater,
				this,
				ServerConfigManager.getCurrentConfig().getGalleryAdPlacement(),
				ServerConfigManager.getCurrentConfig().getGalleryAdRefreshInterval(),
				R.id.picture_gallery_ad_container
			);

			// Checked again at each rotation. An ad is shown only while shouldShowAds holds and
			// the current page's adapter view type is 0.
			adView.setCondition(new AdRotator.ShowCondition() {
				@Override
				public boolean check() {
					if (!shouldShowAds()) {
						return false;
					}

					if (galleryAdapter != null) {
						if (galleryAdapter.getItemViewType(galleryAdapter.getCurrentPosition()) != 0) {
							return false;
						}
					}

					return true;
				}
			});
		}

        // handleIntent may call finish() when the list is empty. onCreate still runs to the end
        // afterwards.
        handleIntent(intent);
		loadProfileBitmap(intent);

		// GALLERY mode only calls empty hooks. COMMENTS mode hides the menu and opens the news
		// detail for the current picture.
		if (PictureGalleryMode.GALLERY.equals(mode)){
				setCommentsMode(true);
				onGalleryModeEntered();
		} else if(PictureGalleryMode.COMMENTS.equals(mode)) {
			menuLayout.setVisibility(View.GONE);
			onCommentsModeEntered();
			openCommentsIfPositionChanged();
		}
        updateMenuItems();
    }

	/**
	 * Ads appear only when all four conditions allow them: the build flag is off, the server
	 * config is not ad-free, the user is not a VIP subscriber, and gallery ads are enabled in the
	 * config.
	 */
	private boolean shouldShowAds() {
		return !AppConfig.isBoyahoyPlus && !ServerConfigManager.getInstance().getConfig().isAdFree() && !PremiumUtils.isVipSubscribed() && ServerConfigManager.getCurrentConfig().isGalleryAdEnabled();
	}

    /**
     * On the first call the adapter does not exist yet, so updateButtonVisibility judges ownership
     * from userId alone. onResume calls it again once the adapter is set.
     */
    protected void handleIntent(Intent intent){
        menuLayout = findViewById(R.id.layout_menu);
        fromBuzzAction = "action_buzz".equalsIgnoreCase(intent.getAction());
        fromNotifications = intent.getBooleanExtra("isFromNotifications", false);
        updateButtonVisibility();

        if(intent.getExtras() != null) {
            // Looks the news up in the cache by the "news_id" extra. A missing entry leaves
            // currentNews null and commentedCount unchanged.
            currentNews = NewsCache.getNews(intent.getStringExtra("news_id"));
            if(currentNews != null)
                commentedCount = currentNews.getCommentedCount();
            pictures = intent.getExtras().getParcelableArrayList("pictures");
            isChatCall = intent.getExtras().getBoolean("isChatCall");
            isDeleted = intent.getExtras().getBoolean("isDeleted", false);
            fromProfile = intent.getExtras().getBoolean("IS_FROM_PROFILE", false);

            // An empty or missing list closes the activity, but the rest of this method still
            // builds the pager and adapter.
            if (pictures == null || pictures.size() == 0) {
                finish();
            }

            menuLayout = findViewById(R.id.layout_menu);
            galleryViewer = (ViewFlow) findViewById(R.id.picture_gallery_galleryviewer);
            galleryViewer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
                    // Ignores taps that come within 250 ms (200 plus 50) of the last accepted one.
                    // With a tap accepted at t=1000, a tap at 1250 is ignored and one at 1251 is
                    // accepted. The initial -1 lets the first tap through.
                    if(System.currentTimeMillis() > (lastClickTime + clickIntervalMs + 50)) {
                        lastClickTime = System.currentTimeMillis();
                        View layoutMenu = getMenuLayout();
                        boolean currentVisibilityVisible = layoutMenu.getVisibility() == View.VISIBLE;
                        // A tap that hides the visible menu in COMMENTS mode also switches the
                        // activity to GALLERY mode.
                        if (currentVisibilityVisible && PictureGalleryMode.COMMENTS.equals(mode)) {

                            setCommentsMode(false);
                            onGalleryModeEntered();
                            mode = PictureGalleryMode.GALLERY;
                        }

                        // Passing the current visibility makes a visible bar slide out and a
                        // hidden one slide in. The animation sets the final visibility when it
                        // ends.
                        layoutMenu.startAnimation(createSlideAnimation(layoutMenu, currentVisibilityVisible));

                        // The action bar toggles together with the menu, and toggleActionBar moves
                        // the ratings holder to match.
                        toggleActionBar();
                    }
                }
            });
            // Page changes in the pager arrive at onSwitched, which keeps the adapter's index and
            // the UI in step.
            galleryViewer.setOnViewSwitchListener(PictureGallery.this);

            setupGallery(intent);

        }
    }

	protected void setupGallery(Intent intent) {
        // The adapter takes the list by reference through setPictures, so later removals and swaps
        // in pictures must be followed by setPictures or notifyDataSetChanged.
        galleryAdapter = new PictureGalleryAdapter(this, false, 0, AppUtils.defaultListB.size() - 1);
        galleryAdapter.setPictures(pictures);
        // The position must be stored in the adapter before setSelection reads it back through
        // getCurrentPosition.
        setCurrentPosition(intent.getExtras().getInt("current"));
        galleryViewer.setSelection(getCurrentPosition());

        galleryViewer.setAdapter(galleryAdapter);

    }

	public void loadProfileBitmap(Intent intent) {
		// Shows the current user's thumbnail only if the "_tn65.jpg" variant is already cached.
		// Otherwise the ImageView gets a null bitmap and shows nothing.
		Bitmap profilePhotoBitmap = loadCachedBitmap(UserService.getCurrentUser().getPictureUrl() + "_tn65.jpg");
		((ImageView)findViewById(R.id.profilePhoto)).setImageBitmap(profilePhotoBitmap);
	}

	/**
	 * Reads only from the in-memory cache and returns null when the URL is not cached. It never
	 * starts a download.
	 */
	private Bitmap loadCachedBitmap(String url) {
		Bitmap bitmap = null;

		ImageCache imageCache = ImageCache.getInstance();
		if(imageCache.isCached(url)) {
			bitmap = imageCache.get(url);
		}

		return bitmap;
	}

    /**
     * Handles clicks on comment rows. The clicked item is cast to Comment and the commenter's
     * profile opens unless the commenter is the current user.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        DebugLog.logVerbose("belranix", "onitemclick comment");
        onCommentClicked((Comment) adapter.getItemAtPosition(position));
    }

    /**
     * Does nothing while currentNews is null. Otherwise it sends an analytics event with the buzz
     * id and owner id, then opens the news detail with the "gallery" extra set.
     */
    private void openComments(boolean withAnimation) {
        if (currentNews != null) {
            JSONObject json = AnalyticsJsonBuilder.buildBaseMessage();
            try {
                json.put("buzzid", currentNews.getBuzzId());
                json.put("buzzowneruserid", currentNews.getUser().getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsJsonBuilder.sendInBackground("buzzitem.open.photoviewer", json.toString());

            Intent intent = AppUtils.createBuzzDetailIntent(this, currentNews.getBuzzId(), true);
            intent.putExtra("gallery", true);
            startActivity(intent);
        }
    }

    /**
     * Create a slide animation. The direction is decided by <code>visible</code>.
     * If the view is visible, it slides down out of sight; otherwise it slides up into place.
     * The Animation internally also changes the visibility of the control.
     *
     * @param view View to animate.
     * @param visible If the view is visible.
     * @return Animation displaying view properly.
     */

    public Animation createSlideAnimation(final View view, final boolean visible) {
        // Y offsets are fractions of the view's own height. A visible view moves from 0 to 1 (down
        // by its full height); a hidden view moves from 1 to 0 (up into place).
        TranslateAnimation slideAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, visible ? 0 : 1,
                Animation.RELATIVE_TO_SELF, !visible ? 0 : 1);
        // Accelerating on the way out and decelerating on the way in, each over 200 ms.
        slideAnim.setInterpolator(visible ? new AccelerateInterpolator() : new DecelerateInterpolator());
        slideAnim.setDuration(200);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {}
            public void onAnimationRepeat(Animation arg0) {}
            public void onAnimationEnd(Animation arg0) {
                // The view's visibility changes only when the animation ends, so a view that is
                // sliding out stays VISIBLE until then.
                view.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        });


        return slideAnim;
    }

	/**
	 * Opens the news detail only when the index differs from lastPosition.
	 */
	private void openCommentsIfPositionChanged() {
		if (lastPosition != getCurrentPosition()) {
			openComments(true);
		}
	}

	private void onGalleryModeEntered() {
	}

	private void setCommentsMode(boolean status) {
	}

    private void onCommentsModeEntered() {
    }

    /**
     * Called by the pager on a page change and by onResume with the current index. The old index
     * is read before the new one is stored so a real change can be detected.
     */
    @Override
    public void onSwitched(View view, int position) {
        int oldPosition = galleryAdapter != null ? getCurrentPosition() : -1;
        setCurrentPosition(position);

        if (addPictureView != null) {
            if (isOwnPicture()) {
                addPictureView.setText(R.string.add_profile_picture);
            } else {
                addPictureView.setText(R.string.picture_use_as_profile);
            }
        }

        // A reload happens only on a real page change or when reloadPending is set. Clearing
        // currentNews first makes refreshPictures show empty counts until LoadNewsTask fills them.
        if(oldPosition != position || reloadPending) {
            currentNews = null;
            reloadPending = false;
            refreshPositionTitle();
            refreshPictures();
        }

		// The ad rotates only on a real page change, not when onResume calls this method with an
		// unchanged index.
		if (adView != null && oldPosition != position) {
			adView.tick();
		}
    }

	/**
	 * True when the picture on screen is the current user's profile picture, matched by picture
	 * event id or by URL.
	 */
	private boolean isOwnPicture() {
		if (galleryAdapter != null && getCurrentPosition() > -1 && pictures.size() > getCurrentPosition()) {
			Picture picture = pictures.get(getCurrentPosition());
			if (picture.getPictureId() == UserService.getCurrentUser().getPictureEventId() || picture.getUrl().equals(UserService.getCurrentUser().getPictureUrl())) {
				return true;
			}
		}

		return false;
	}

    /**
     * Hook called after a delete has refreshed the pager. It is empty here.
     */
    public void onPicturesUpdated() {
        
    }

    /**
     * Called after a picture was deleted, with the new position.
     * Subclasses may use it to update their own UI (if any).
     *
     * @param position the new position
     */

    protected void onPositionChanged(int position) {

    }

    /**
     * Needs the adapter for the index. Before it exists the title is left as it is.
     */
    private void refreshPositionTitle() {
        if (galleryAdapter != null) {
            updatePosition(getCurrentPosition());
        }
    }

    /**
     * The list is put into the intent as a parcelable ArrayList, the same type
     * getParcelableArrayList returned in handleIntent.
     */
    private void openSeeAll() {
        // build gallery
        Intent i = new Intent(this, SeeAllGallery.class);
        i.putParcelableArrayListExtra("pictures", (ArrayList<? extends Parcelable>) pictures);
        i.putExtra("userId", userId);
        i.putExtra("isDeleted", isDeleted);

        startActivityForResultTracked(i, SEE_ALL_REQUEST_CODE);
    }

    /**
     * The local userId is read from the intent again, so this works even when a "title" extra
     * skipped setting the field. See-all is hidden when the owner is not cached; the profile item
     * is hidden for chat or profile launches.
     */
    private void updateMenuItems() {
        long userId = getIntent().getLongExtra("userId", -1);
        if (UserCache.getInstance().getUser(userId) == null) {
            actionMenu.hideItem(R.id.menu_see_all);
            actionMenu.refreshMenu();
        }
        if (isChatCall || fromProfile) {
            actionMenu.hideItem(R.id.menu_gallery_profile);
            actionMenu.refreshMenu();
        }
    }

    /**
     * Gives the ViewSwitcher a full-size ImageView on a black background that scales pictures to
     * fit while keeping their proportions.
     */
    @Override
    public View makeView() {
        ImageView view = new ImageView(this);

        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.BLACK);

        return view;
    }

    /**
     * Makes the next onSwitched reload even when the index has not changed. onSwitched clears it
     * after use.
     */
    protected boolean reloadPending = false;

    /**
     * Creates the menu manager and registers this activity for the see-all and go-to-profile
     * items. It is added to extensions, and updateMenuItems in onCreate expects it to exist.
     */
    @Override
	public void initExtensions() {
		super.initExtensions();

		actionMenu = new NativeMenuManager(this);

        actionMenu.registerAction(R.id.menu_see_all, this);
        actionMenu.registerAction(R.id.menu_gallery_profile, this);

		extensions.add(actionMenu);
	}

    /**
     * The profile item opens MyProfile with FLAG_ACTIVITY_CLEAR_TOP when the picture belongs to
     * the current user, and the other user's profile otherwise. An out-of-range index does
     * nothing.
     */
    @Override
    public void onMenuItemSelected(int id) {
        switch (id) {
            case R.id.menu_see_all:
                openSeeAll();
                break;
            case R.id.menu_gallery_profile:
                if (getCurrentPosition() >= 0 && getCurrentPosition() < pictures.size()) {
                    long userId = pictures.get(getCurrentPosition()).getUserId();
                    if (UserService.getCurrentUserId() == userId) {
                        Intent i = new Intent(this, MyProfile.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else {
						AppUtils.openProfile((Context) this, userId, 4);
					}

                }
                break;
        }
    }

    /**
     * Calling onSwitched again keeps the adapter and title in step after returning.
     * refreshPictures then reloads images and news whether or not the page changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ForegroundActivityTracker.getInstance().register(this);
        if(galleryAdapter != null) {
            onSwitched(null, getCurrentPosition());
        }

        if(pictures != null && pictures.size() > 1) {
            // If more than one picture, reset "buzz" mode.
            fromBuzzAction = false;
        }

        // The delete dialog sets the news item's visible flag. A current news item with that flag
        // set makes removeCurrentPicture drop its picture from the list.
        if(currentNews != null && currentNews.isVisible()) {
            removeCurrentPicture();
        }

        updateButtonVisibility();
        refreshPositionTitle();

        refreshPictures();
		adjustRatingsHolder();
    }

	/**
	 * Showing the bar slides the ratings holder down by the bar height and hiding it slides the
	 * holder up. This is skipped when the activity has no action bar.
	 */
	private void toggleActionBar() {
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			boolean isShowing = actionBar.isShowing();

			if (isShowing) {
				actionBar.hide();
			} else {
				actionBar.show();
			}

			slideRatingsHolder(!isShowing);
		}
	}

	/**
	 * Posted to the view so the action bar has been laid out and has a real height when it is
	 * read. The holder is then moved down by that height.
	 */
	private void adjustRatingsHolder() {
		final ActionBar actionBar = getActionBar();
		final View ratingsHolder = findViewById(R.id.profile_gallery_ratings_holder);

		if (actionBar != null && actionBar.isShowing() && ratingsHolder != null) {
			ratingsHolder.post(new Runnable() {
				@Override
				public void run() {
					actionBarHeight = actionBar.getHeight();
					ratingsHolder.animate().translationY(actionBarHeight);
				}
			});
		}
	}

	/**
	 * The translation is absolute, not cumulative. With a 56 px bar the holder goes to +56 when
	 * down and to -56 when up.
	 */
	private void slideRatingsHolder(boolean down) {
		View ratingsHolder = findViewById(R.id.profile_gallery_ratings_holder);

		if (ratingsHolder != null) {
			ratingsHolder.animate().translationY((down ? 1 : -1) * actionBarHeight);
		}
	}

    /**
     * Writes the current index back into the intent's "current" extra so any later read of it
     * returns the last page shown. Image loading and the ad stop while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (getIntent() != null && galleryAdapter != null) {
            getIntent().putExtra("current", getCurrentPosition());
        }

        if(imageLoadTask != null) {
            imageLoadTask.cancel(true);
            imageLoadTask = null;
        }

        if (adView != null) {
            adView.hideAd();
        }

        ForegroundActivityTracker.getInstance().unregister(this);
    }

    /**
     * Removes the current picture only when its id matches the news item's picture id. The new
     * index is clamped: with 5 pictures, removing index 4 gives index 3, and removing index 2
     * keeps 2, showing the next picture. An emptied list returns isDeleted and finishes.
     */
    private void removeCurrentPicture() {
        if(galleryAdapter != null && pictures != null && pictures.size() > 0) {
            Picture p = galleryAdapter.getItem(getCurrentPosition());
            if(p != null) {
                if(p.getPictureId() == currentNews.getPicture().getPictureId()) {
                    synchronized(pictures) {
                        pictures.remove(getCurrentPosition());
                    }

                    int position = getCurrentPosition() >= pictures.size() - 1 ? pictures.size() - 1 : getCurrentPosition();

                    isDeleted = true;
                    setCurrentPosition(position);
                    if (pictures.isEmpty()) {
                        setResult(RESULT_OK, new Intent().putExtra("isDeleted", true));
                        finish();
                    } else {
						DebugLog.logVerbose("skoutcommon", "setting the pictures!!!!");
                        galleryAdapter.setPictures(pictures);
                        if(galleryViewer != null) {
                            galleryViewer.setAdapter(galleryAdapter);
                            galleryViewer.setSelection(position);
                        }
                    }
                }
            }
        }
    }

    /**
     * A points purchase that returns OK saves the picture with a charge, a premium purchase
     * refreshes the save button, and an upload closes the gallery and marks the profile for
     * reload. Finally currentNews is replaced with the cached item for the same buzz id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FEATURE_REQUEST_CODE && resultCode == RESULT_OK) {
            savePicture(false);
        }

        if (requestCode == PREMIUM_REQUEST_CODE && resultCode == RESULT_OK) {
            updateSaveButton();
        }

        if (requestCode == UPLOAD_REQUEST_CODE && resultCode == RESULT_OK) {
            ProfileFeatureImpl.needsReload = true;
            finish();
        }

        if (currentNews != null)
            currentNews = NewsCache.getNews(currentNews.getBuzzId());
    }

    /**
     * On back, the result tells the caller whether any picture was deleted, so it can reload its
     * own list.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDeleted) {
                setResult(RESULT_OK, new Intent().putExtra("isDeleted", true));
            } else {
                setResult(RESULT_CANCELED, new Intent());
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Order: cancel the old image task, build a new one, redraw the buttons with the current,
     * usually cleared, news, start the news load unless in chat, then load the current page and
     * its next and previous neighbours.
     */
    private void refreshPictures() {
		if(galleryAdapter != null) {
			if (imageLoadTask != null) {
				imageLoadTask.cancel(true);
			}

			imageLoadTask = new PictureLoadTask(PictureGallery.this, this.getIntent() != null? this.getIntent().getData() : null, "_bg50.jpg", "_bg320.jpg");

			refreshAllViews();

			if (!isChatCall) {
				if (loadNewsTask != null) {
					loadNewsTask.cancel(true);
				}
				loadNewsTask = new LoadNewsTask();
				loadNewsTask.execute();
			}

			// Neighbours outside the list give null slots. On page 0 of 3 the slots are 0, 1 and
			// null.
			imageLoadTask.execute(getPictureSlot(getCurrentPosition()), getPictureSlot(getCurrentPosition() + 1), getPictureSlot(getCurrentPosition() - 1));
		}
    }

    /**
     * Returns null for an index outside 0 to size-1 or for a null picture, so callers can pass
     * neighbours without checking bounds.
     */
    private PictureSlot getPictureSlot(int position) {
        PictureSlot slot = null;
        if (pictures != null && position >= 0 && position < pictures.size()) {
            Picture picture = pictures.get(position);
            if (picture != null) {
				slot = new PictureSlot();
				slot.index = position;
				slot.picture = picture;
			}
        }

        return slot;
    }

    /**
     * Counts above 9 show as "9+", negative counts as "0". For example 12 shows "9+", 3 shows "3"
     * and -1 shows "0". With no news the text is cleared and the button uses its normal
     * background.
     */
    private void updateCommentsCount(News news) {
		if (commentsProgress != null) {
			commentsProgress.setVisibility(View.INVISIBLE);
		}

		if (commentsCountView != null) {
			commentsCountView.setVisibility(View.VISIBLE);
			if (news != null ) {
				commentsCountView.setText(news.getTotalComments() >= 0 ? (news.getTotalComments() > 9 ? "9+" : String.valueOf(news.getTotalComments())) : "0");
				if (commentedCount > 0) {
					commentsButton.setBackgroundResource(R.drawable.generic_button_short_orange);
				} else {
					commentsButton.setBackgroundResource(R.drawable.photo_viewer_button_comments);
				}
			} else {
				commentsButton.setBackgroundResource(R.drawable.photo_viewer_button_comments);
				commentsCountView.setText("");
			}
		}
    }

    /**
     * The 0-based index is shown 1-based: index 0 of 5 pictures gives position 1 of 5. Launches
     * from a news action show the owner's name instead.
     */
    protected void updatePosition(int position) {
        if (fromBuzzAction) {
            setTitleToOwnerName();
        } else {
            if(pictures != null) {
                positionLabel = getString(R.string.position_of_size, position + 1, pictures.size());
            } else {
                positionLabel = getResources().getString(R.string.position_of_size_1_of_1);
            }

            if(PictureGalleryMode.GALLERY.equals(mode)) {
                setTitle(positionLabel);
            }
        }

    }

    /**
     * Falls back to an empty title when there is no news item or the owner's first name is null.
     */
    protected void setTitleToOwnerName() {
        if(currentNews != null) {
            String name = currentNews.getUser().getFirstName();

            if(name != null) {
                setTitle(getString(R.string.someones_picture, name));
                return;
            }
        }

        setTitle("");
    }

    /**
     * Requires a non-null adapter. Callers that may run before setupGallery check galleryAdapter
     * first.
     */
    protected int getCurrentPosition() {
        return galleryAdapter.getCurrentPosition();
    }

    /**
     * Time of the last accepted tap on the pager, used with clickIntervalMs to drop taps that
     * arrive too quickly.
     */
    private long lastClickTime = -1;
    private final long clickIntervalMs = 200;

    /**
     * Saves the picture directly for VIP subscribers,
     * otherwise opens the premium upsell.
     */

    protected void savePictureOrOpenUpsell() {

        // The upsell returns under PREMIUM_REQUEST_CODE, and that result only refreshes the save
        // button; it does not save.
        if (PremiumUtils.isVipSubscribed()) {
            savePicture(false);
        } else {
            Intent intent = PremiumCarouselActivity.createIntent(this, "save_picture", "save_picture");
            startActivityForResult(intent, PREMIUM_REQUEST_CODE);
        }
    }

    /**
     * Stores {@code currentNews} in the cache and sends its
     * like state to the server in the background.
     */

    private static void syncLikeStatus() {
        // The id, item and liked flag are copied before the thread starts, so a later page change
        // that clears the static currentNews does not change what is sent. Caching happens under a
        // lock on the item itself.
        String buzzId = currentNews == null ? null: currentNews.getBuzzId();
        if(buzzId != null) {
            final String buzzIdCopy = buzzId;
            final News newsCopy = currentNews;
            final boolean likedCopy = newsCopy.isLiked();
            new Thread() {
                @Override
                public void run() {
                    synchronized(newsCopy) {
                        NewsCache.putNews(newsCopy);
                    }

                    if (likedCopy) {
                        BuzzRestCalls.likeBuzz(buzzIdCopy);
                    } else {
                        BuzzRestCalls.unlikeBuzz(buzzIdCopy);
                    }
                };
            }.start();
        }
    }

    /**
     * A picture saved in this process gets the unlocked icon and green background. For VIP
     * subscribers the lock icon is removed entirely.
     */
    protected void updateSaveButton() {
        if(getCurrentPosition() >= 0 && getCurrentPosition() < pictures.size() && isPictureSaved(pictures.get(getCurrentPosition()).getUrl())) {
            saveLockIcon.setImageResource(R.drawable.notification_type_icon_unlocked);
            savePicButton.setBackgroundResource(R.drawable.generic_button_short_green);
        } else {
            saveLockIcon.setImageResource(R.drawable.notification_type_icon_locked);
            savePicButton.setBackgroundResource(R.drawable.photo_viewer_button_save);
        }

        if (PremiumUtils.isVipSubscribed()) {
            saveLockIcon.setImageDrawable(null);
        }
    }

    /**
     * Uses the same cap as the comments count: above 9 shows "9+" and negative shows "0". With no
     * news the text is cleared.
     */
    private void updateLikesCount(News news) {
		if (likesProgress != null) {
			likesProgress.setVisibility(View.INVISIBLE);
		}

		if (news != null) {
			likesCountView.setVisibility(View.VISIBLE);
			likesCountView.setText(news.getLikeCount() >= 0 ? (news.getLikeCount() > 9 ? "9+" : String.valueOf(news.getLikeCount())) : "0");
		} else {
			likesCountView.setText("");
		}
    }

    /**
     * The button is enabled only when a news item is loaded. It turns orange when the item is
     * liked.
     */
    private void updateLikesButton() {
        if (currentNews != null) {
            likesButton.setEnabled(true);
            if (currentNews.isLiked()) {
                likesButton.setBackgroundResource(R.drawable.generic_button_short_orange);
            } else {
                likesButton.setBackgroundResource(R.drawable.photo_viewer_button_comments);
            }
        } else {
            likesButton.setEnabled(false);
            likesButton.setBackgroundResource(R.drawable.photo_viewer_button_comments);
        }
    }

    /**
     * Redraws every button and count from the current state. With currentNews cleared, the counts
     * go empty and the likes button is disabled.
     */
    public void refreshAllViews() {
        updateSaveButton();
        updateLikesCount(currentNews);
        updateLikesButton();
        updateCommentsCount(currentNews);
    }

    /**
     * One listener shared by all action buttons. updateButtonVisibility attaches it only to the
     * buttons it shows.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.picture_gallery_report:
                    if(pictures != null && !pictures.isEmpty()) {
                        ReportIssue.startPictureReport(PictureGallery.this, pictures.get(getCurrentPosition()).getPictureId());
                    }

                    break;
                case R.id.picture_gallery_delete:
                    // The confirm dialog (3) opens for news-action launches or for a picture with
                    // a non-zero id. Otherwise dialog 2 explains that the picture cannot be
                    // deleted.
                    if(PictureGallery.fromBuzzAction) {
                        showDialog(3);
                    } else if (pictures != null && !pictures.isEmpty() && pictures.size() > getCurrentPosition() && pictures.get(getCurrentPosition()).getPictureId() != 0) {
                        showDialog(3);
                    } else {
                        showDialog(2);
                    }

                    break;
                case R.id.picture_gallery_comments:
                    openComments(true);
                    break;
                case R.id.picture_gallery_likes:
                    // The like is toggled on the screen first and then sent in the background. An
                    // unliked item with 4 likes becomes liked with 5.
                    if(currentNews != null) {
                        currentNews.setLiked(!currentNews.isLiked());
                        currentNews.setLikeCount(currentNews.isLiked()? currentNews.getLikeCount()+1 : currentNews.getLikeCount()-1);
                        syncLikeStatus();
                        updateLikesCount(currentNews);
                        updateLikesButton();
                    }
                    break;
                case R.id.picture_gallery_save_pic:
                    onSaveClicked();
                    break;
                case R.id.picture_gallery_add_picture: {
                    // When the profile picture itself is on screen, this opens the profile picture
                    // upload. Otherwise, in the current user's own gallery, the picture on screen
                    // becomes the profile picture.
                    if (isOwnPicture()) {
						Intent i = ProfilePicture.createLaunchIntent((Context) PictureGallery.this);
						i.putExtra("UPLOAD_PICTURE_TYPE", UploadType.PROFILE);
						startActivityForResultTracked(i, UPLOAD_REQUEST_CODE);
					} else {
						int index = getCurrentPosition();

						// The picture on screen and the first one swap places. With [A, B, C] at
						// index 2, removing 2 then 0 leaves [B], and inserting C at 0 and A at 2
						// gives [C, B, A].
						Picture tempPic = pictures.get(getCurrentPosition());
						Picture defPic = pictures.get(0);

						if (userId == UserService.getCurrentUserId()) {
							//set profile picture
							if (pictures != null && pictures.size() > 1) {
								// swap the selected picture with the first one
								pictures.remove(index);
								pictures.remove(0);

								pictures.add(0, tempPic);
								pictures.add(index, defPic);
							}
							if (galleryAdapter != null) {
								galleryAdapter.setPictures(pictures);
							}
                            // The local user record takes the new profile picture's id and URL at
                            // once, so isOwnPicture matches it before the backend call completes.
                            if (UserService.getCurrentUser() != null) {
                                UserService.getCurrentUser().setPictureEventId(tempPic.getPictureId());
                                UserService.getCurrentUser().setPictureUrl(tempPic.getUrl());
                            }
							//save in the backend
							ReorderPicturesTask reorderPictures = new ReorderPicturesTask(PictureType.PROFILE, PictureType.PROFILE, index, 0, pictures, pictures);
							// The reorder is sent with the already swapped list as both the from
							// and to lists, moving index to position 0.
							reorderPictures.execute();
						}
					}
				}
				break;
            }
        }
    };

    /**
     * Layout changes rebind the views and apply the visibility rules again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateButtonVisibility();
    }

    /**
     * The current user's own comments do not open a profile.
     */
    private void onCommentClicked(Comment comment) {
        User user = comment.getUser();
        DebugLog.logVerbose("belranix", "onitemclick " + user.getFirstName());
        if (user.getId() != UserService.getCurrentUserId()) {
			AppUtils.openProfile((Context) PictureGallery.this, user.getId(), 4);
		}
    }

    /**
     * The gallery counts as the user's own when userId matches, or when it holds exactly one
     * picture owned by the current user. Report shows only outside chat for other users, comments
     * and likes outside chat, save only for others, add-picture only for own galleries not opened
     * from a news action or notification, and delete for own galleries.
     */
    protected void updateButtonVisibility() {

        boolean isOwnGallery = userId == UserService.getCurrentUserId();

        if (!isOwnGallery && galleryAdapter != null && galleryAdapter.getCount() == 1 && galleryAdapter.getItem(0) != null) {
            isOwnGallery = (galleryAdapter.getItem(0).getUserId() == UserService.getCurrentUserId());
        }

        bindViews();

        if(!isChatCall && !isOwnGallery) {
            reportButton.setVisibility(View.VISIBLE);
            reportButton.setOnClickListener(buttonClickListener);
        } else {
            reportButton.setVisibility(View.GONE);
        }

        if (!isChatCall) {
            commentsButton.setVisibility(View.VISIBLE);
            commentsButton.setOnClickListener(buttonClickListener);
        } else {
            commentsButton.setVisibility(View.GONE);
        }

        if (!isChatCall) {
            updateLikesCount(currentNews);
            likesButton.setVisibility(View.VISIBLE);
            likesButton.setOnClickListener(buttonClickListener);
        } else {
            likesButton.setVisibility(View.GONE);
        }

        if(!isOwnGallery) {
            savePicButton.setVisibility(View.VISIBLE);
            saveLockIcon.setVisibility(View.VISIBLE);
            savePicButton.setOnClickListener(buttonClickListener);
        } else {
            savePicButton.setVisibility(View.GONE);
            saveLockIcon.setVisibility(View.GONE);
        }

        if (isOwnGallery && !fromBuzzAction && !fromNotifications) {
            addPictureView.setVisibility(View.VISIBLE);
            addPictureView.setOnClickListener(buttonClickListener);
        } else {
            addPictureView.setVisibility(View.GONE);
        }

        if (isOwnGallery) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(buttonClickListener);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on every visibility update, so the view fields are looked up again each time.
     */
    private void bindViews() {
        reportButton = findViewById(R.id.picture_gallery_report);
        deleteButton = findViewById(R.id.picture_gallery_delete);
        commentsButton = findViewById(R.id.picture_gallery_comments);
        commentsCountView = (TextView)findViewById(R.id.picture_gallery_comments_text);
        likesButton = findViewById(R.id.picture_gallery_likes);
		likesProgress = findViewById(R.id.picture_gallery_likes_progress);
		commentsProgress = findViewById(R.id.picture_gallery_comments_progress);
        likesCountView = (TextView)findViewById(R.id.picture_gallery_likes_text);
        savePicButton = findViewById(R.id.picture_gallery_save_pic);
        saveLockIcon = (ImageView)findViewById(R.id.picture_gallery_save_pic_lock_icon);

        addPictureView = (TextView) findViewById(R.id.picture_gallery_add_picture);
        // Index 1 of the compound drawables is the top one. It is set to alpha 200 of 255 and set
        // again with its intrinsic bounds as the only drawable.
        Drawable[] drawables = addPictureView.getCompoundDrawables();
        if (drawables[1] != null) {
            drawables[1].setAlpha(200);
        }
        addPictureView.setCompoundDrawablesWithIntrinsicBounds(null, drawables[1], null, null);

    }

    /**
     * Managed dialogs are built once per id and reused on later showDialog calls. Text built here
     * therefore stays fixed, and only dialogs 4 and 5 get a fresh message from onPrepareDialog.
     * Ids with no case return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setInverseBackgroundForced(true);
        // A plain OK button is the default. Cases that set their own positive button replace it.
        builder.setPositiveButton(R.string.ok,null);

        switch (id) {
            // Save dialog with a rewarded video option. The negative button pays with points when
            // the balance covers the cost; otherwise it opens the points purchase. A cost of 50
            // with a balance of 30 asks for 20 more points. Nothing is built when the SAVE_IMAGE
            // plan is missing.
            case 13:
                FeaturePlan fp1 = FeaturePlanManager.findPlan(FeaturePlansEnum.SAVE_IMAGE);
                if (fp1 != null) {
                    builder.setTitle(R.string.save_picture_text);

                    savePointsCost = fp1.getPoints();
                    int userPoints = UserService.getCurrentUser().getPoints();
                    boolean enoughPoints = userPoints >= savePointsCost;
                    if (enoughPoints) {
                        builder.setMessage(getString(R.string.watch_to_unlock_save_picture_prompt) + "\n" + getString(R.string.your_balance) + " " + userPoints);
                        builder.setNegativeButton(getString(R.string.n_points, savePointsCost), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logUnlockWithPointsClicked();
                                savePicture(false);
                            }
                        });
                    } else {
                        builder.setMessage(getString(R.string.watch_to_unlock_save_picture_prompt) + "\n" + getString(R.string.you_need_xxx_more_points, savePointsCost - userPoints));
                        builder.setNegativeButton(getString(R.string.buy_points), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logUnlockWithPointsClicked();
                                FeaturePlan fp = FeaturePlanManager.findPlan(FeaturePlansEnum.SAVE_IMAGE);
                                PointsLauncher.startFeaturePointsActivity(PictureGallery.this, FEATURE_REQUEST_CODE, savePointsCost, fp != null ? fp.getFeatureName() : null, "savepicture", Features.SAVE_PIC, userName);
                            }
                        });
                    }

                    builder.setPositiveButton(R.string.watch_a_video, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
							// The state is set before the video starts so that
							// onExtraInit knows the reward is for saving a picture. The
							// state is static, so it survives this activity being recreated.
							if (WatchToUnlock.canStartVideo(PictureGallery.this)) {
								// Only runs when WatchToUnlock allows a video to start. The
								// interstitial manager then shows the video, and the reward comes
								// back through onExtraInit.
								logWatchVideoClicked();
								setWatchToUnlockState(WatchToUnlockStates.SAVE_PIC);
								interstitialAdManager.showAd();
							}
                        }
                    });
                    dialog = builder.create();
                    // Makes the watch-a-video button bold each time the dialog is shown.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface alertDialog) {
                            ((AlertDialog)alertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                        }
                    });
                    logSavePopupOpened();
                }
                break;
            // Asks to pay the plan's points. The balance is checked when yes is pressed: enough
            // points saves with a charge, too few fills dialogMessage and opens dialog 5.
            case 0: // Save picture with points

                FeaturePlan fp = FeaturePlanManager.findPlan(FeaturePlansEnum.SAVE_IMAGE);
                if (fp != null) {
                    builder.setTitle(R.string.save_picture_text);

                    builder.setMessage(getString(R.string.save_picture_do_you_want_to,fp.getPoints()));
                    builder.setNegativeButton(R.string.no_thanks, null);
                    builder.setPositiveButton(R.string.common_yes_excl, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
							logUnlockWithPointsClicked();
							savePointsCost = fp.getPoints();
							int currentPoints = UserService.getCurrentUser().getPoints();
							if (currentPoints >= savePointsCost) {
								savePicture(false);
							} else {
								dialogMessage = getString(R.string.save_picture_you_need_points,fp.getPoints(),currentPoints);
								showDialog(5);
							}
						}
					});
					logSavePopupOpened();
					dialog = builder.create();
				}
				break;
			// Confirms deleting the current picture. The backend delete runs on a new thread while
			// the list and pager change on the UI thread straight away.
			case 3: // delete picture
				builder.setTitle(R.string.common_confirm);
				builder.setMessage(R.string.picture_do_you_really_want_to_delete);
				builder.setNegativeButton(R.string.no_thanks,null);
				builder.setPositiveButton(R.string.common_yes_excl, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
										int which) {
						//go and delete the img from the backend
						if(getCurrentPosition() >= 0 && getCurrentPosition() < pictures.size() ){
							// The picture id and buzz id are read before the local list changes,
							// so the thread deletes the picture the user confirmed.
							final long myPictureId = pictures.get(getCurrentPosition()).getPictureId();
							final String buzzIdToDelete = currentNews != null ? currentNews.getBuzzId() : null;

							new Thread() {
								public void run() {
                                    // Turns the profile picture nag back on before the image and
                                    // its news item are deleted on the server.
                                    ProfilePicNag.setNagDisabled(false);
									ImageRestCalls.deleteImage(myPictureId);
                                    if (buzzIdToDelete != null) {
                                        BuzzRestCalls.deleteBuzz(buzzIdToDelete);
                                    }
								}
							}.start();

                            // Flags the news item and drops it from the cache. onResume reads that
                            // flag through removeCurrentPicture.
                            if (currentNews != null) {
                                currentNews.setVisible(true);
                                NewsCache.removeNews(currentNews.getBuzzId());
                            }
							synchronized(pictures) {
								pictures.remove(getCurrentPosition());
							}
							// The new index is clamped as in removeCurrentPicture: deleting the
							// last of 4 pictures moves to index 2, deleting an earlier one keeps
							// the same index.
							int position;
							if(getCurrentPosition() >= pictures.size() -1) {
								position = pictures.size() -1;
							} else {
								position = getCurrentPosition();
							}

							isDeleted = true;
							setCurrentPosition(position);
							if(pictures.isEmpty()){
								finish();
							}else{
								DebugLog.logVerbose("skoutcommon", "setting the pictures!!!!");

								// The adapter is reset and the selection set again so the pager
								// shows the shortened list at the new index. onPositionChanged
								// runs first and onPicturesUpdated last.
								if(galleryViewer != null) {

									onPositionChanged(position);

									if(galleryAdapter != null) {
										galleryAdapter.setPictures(pictures);
									}

									galleryViewer.invalidate();
									galleryAdapter.notifyDataSetChanged();

									galleryViewer.setAdapter(galleryAdapter);

									galleryViewer.setSelection(position);

									onPicturesUpdated();
								}

								// Makes the profile screen reload its pictures after the delete.
								ProfileFeatureImpl.needsReload = true;
							}
						}

					}
				});

				dialog = builder.create();
				break;
			// Dialogs 2 and 8 only explain that a picture without an id cannot be deleted or set
			// as default.
			case 2: // Generic message
				builder.setTitle(R.string.picture_preview);
				builder.setMessage(R.string.picture_no_id_cannot_delete);
				dialog = builder.create();
				break;
			case 8: // Generic message
				builder.setTitle(R.string.picture_preview);
				builder.setMessage(R.string.picture_no_id_cannot_set_as_default);
				dialog = builder.create();
				break;
			case 1: // Picture already saved
				builder.setTitle(R.string.save_picture_text);
				builder.setMessage(R.string.save_picture_you_already_saved);
				dialog = builder.create();
				break;
			// Shown by savePicture when AppUtils reports too little storage.
			case 22: // Not enough space
				builder.setTitle(R.string.save_picture_text);
				builder.setMessage(R.string.photo_save_not_enough_memory);
				dialog = builder.create();
				break;
			// Built with an empty message. onPrepareDialog fills in dialogMessage before each
			// show. Yes opens the points purchase for the missing points.
			case 5: // Not enough points
				final FeaturePlan fp2 = FeaturePlanManager.findPlan(FeaturePlansEnum.SAVE_IMAGE);
				builder.setTitle(R.string.feature_not_enough_points);
				builder.setMessage("");
				builder.setNegativeButton(R.string.common_no,null);
				builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						PointsLauncher.startFeaturePointsActivity(PictureGallery.this, FEATURE_REQUEST_CODE, savePointsCost, fp2.getFeatureName(), "savepicture", Features.SAVE_PIC, userName);
					}
				});
				dialog = builder.create();
				break;
			// Its message is replaced with dialogMessage from chargePoints before each show.
			case 4: // Unlock failed
				builder.setTitle(R.string.feature_unlock_failed);
				builder.setMessage(R.string.feature_unlock_failed);
				dialog = builder.create();
				break;
			case 11: // empty comment
				builder.setMessage(R.string.comment_empty_comment);
				builder.setPositiveButton(R.string.ok,null);
				dialog = builder.create();
				break;
			case 12: // are you sure that you want to delete the comment?
				builder.setTitle(R.string.common_are_you_sure);
				builder.setMessage(R.string.comment_are_you_sure_delete);
				builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
					}
				});
				builder.setNegativeButton(R.string.common_no, null);
				dialog = builder.create();
				break;
			// Indeterminate progress dialog that the user can cancel.
			case 10:
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dismissDialog(10);
					}
				});

				String title = getString(R.string.save_picture_dialog_title);
				String message = getString(R.string.save_picture_dialog_message);

				((ProgressDialog)dialog).setTitle(title);
				((ProgressDialog)dialog).setMessage(message);
				break;
		}
		return dialog;
	}

	/**
	 * Written by chargePoints in the background and by dialog 0's button, then read by
	 * onPrepareDialog for dialogs 4 and 5.
	 */
	private String dialogMessage;
	/**
	 * Owner's first name from onCreate, passed to the points-purchase screen. It is null when the
	 * owner was not cached or a title extra was given.
	 */
	private String userName = null;

	/**
	 * Managed dialogs reuse their instance, so this puts the latest dialogMessage into dialogs 4
	 * and 5 each time they open.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
			case 4:
			case 5:
				((AlertDialog)dialog).setMessage(dialogMessage);
		}
	}

	/**
	 * Exact string match against URLs saved during this process.
	 */
	protected boolean isPictureSaved(String pictureUrl) {
		return savedPictureUrls.contains(pictureUrl);
	}
	private boolean fromNotifications;
	/**
	 * Set by any local delete. It is returned to the caller on back and when the last picture is
	 * removed.
	 */
	boolean isDeleted = false;

	@Override
	public PictureGalleryAdapter getGalleryAdapter() {
		return galleryAdapter;
	}

	/**
	 * Checks free storage before starting the task. Too little space shows dialog 22 instead.
	 */
	protected void savePicture(boolean skipPointsCharge){
		if (AppUtils.hasEnoughStorage()) {
			new SavePictureTask(skipPointsCharge).execute();
		} else{
			showDialog(22);
		}
	}

	public View getMenuLayout() {
		return menuLayout;
	}

	protected ViewFlow galleryViewer;

	/**
	 * Rewarded-video callback. The reward is reported to AdConfig first, then a picture is saved
	 * without a charge only when SAVE_PIC was set. The state always returns to UNDEFINED so a
	 * later reward does not save again.
	 */
	@Override
	public void onExtraInit() {
		AdConfig.onRewardEarned("save_pic");
		if (getWatchToUnlockState() == WatchToUnlockStates.SAVE_PIC) {
			logWatchUnlocked();
			savePicture(true);
		}
		setWatchToUnlockState(WatchToUnlockStates.UNDEFINED);
	}

    /**
     * False when the index is out of range, so the save flow then shows the buy dialog rather than
     * "already saved".
     */
    protected boolean isCurrentPictureSaved() {
        return (getCurrentPosition() >= 0 && getCurrentPosition() < pictures.size() && isPictureSaved(pictures.get(getCurrentPosition()).getUrl()));
    }

	/**
	 * Writes the static field, so the value is seen by any instance, including one recreated while
	 * the video plays.
	 */
	public void setWatchToUnlockState(WatchToUnlockStates watchToUnlockState) {
		PictureGallery.watchToUnlockState = watchToUnlockState;
	}

	public WatchToUnlockStates getWatchToUnlockState() {
		return watchToUnlockState;
	}

	/**
	 * Reports the save cost, the balance and whether watch-to-unlock is enabled. A missing plan or
	 * user is sent as -1. The same values go both to the analytics JSON and to EventLogger.
	 */
	private void logSavePopupOpened() {
		FeaturePlan fp = FeaturePlanManager.findPlan(FeaturePlansEnum.SAVE_IMAGE);
		int cost = fp != null ? fp.getPoints() : -1;
		int userPoints = UserService.getCurrentUser() != null ? UserService.getCurrentUser().getPoints() : -1;
		JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
		try {
			json.put("feature_cost", cost);
			json.put("current_points", userPoints);
			json.put("watch_to_unlock", WatchToUnlock.isEnabled(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AnalyticsJsonBuilder.sendJson("save.pic.popup.opened", json);

		EventLogger.getInstance().logEvent("Save Pic - Popup Opened", "feature_cost", String.valueOf(cost), "current_points", String.valueOf(userPoints), "watch_to_unlock", String.valueOf(WatchToUnlock.isEnabled(this)));
	}

	/**
	 * Same fields and fallbacks as the popup-opened event, logged when the points button is
	 * pressed.
	 */
	private void logUnlockWithPointsClicked() {
		FeaturePlan fp = FeaturePlanManager.findPlan(FeaturePlansEnum.SAVE_IMAGE);
		int cost = fp != null ? fp.getPoints(): -1;
		int userPoints = UserService.getCurrentUser() != null ? UserService.getCurrentUser().getPoints() : -1;

		JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
		try {
			json.put("feature_cost", cost);
			json.put("current_points", userPoints);
			json.put("watch_to_unlock", WatchToUnlock.isEnabled(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AnalyticsJsonBuilder.sendJson("save.pic.popup.button.points", json);

		EventLogger.getInstance().logEvent("Save Pic - Unlock With Points Clicked", "feature_cost", String.valueOf(cost), "current_points", String.valueOf(userPoints), "watch_to_unlock", String.valueOf(WatchToUnlock.isEnabled(this)));
	}

	/**
	 * Logged when the video button starts a video.
	 */
	private void logWatchVideoClicked() {
		JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
		AnalyticsJsonBuilder.sendJson("save.pic.popup.button.w2u", json);

		EventLogger.getInstance().logEvent("Save Pic - W2U Clicked");
	}

	/**
	 * Logged by onExtraInit when the reward saves a picture.
	 */
	protected void logWatchUnlocked() {
		JSONObject json = AnalyticsJsonBuilder.buildDeviceVersionMessage();
		AnalyticsJsonBuilder.sendJson("save.pic.popup.unlocked.w2u", json);

		EventLogger.getInstance().logEvent("Save Pic - W2U Unlocked");
	}

	/**
	 * With watch-to-unlock enabled, not VIP and a save plan present: dialog 1 if already saved,
	 * else the video or points dialog 13. Otherwise premium users save or see the upsell.
	 * Otherwise, with a plan, dialog 1 or the points dialog 0. With none of these nothing happens.
	 */
	protected void onSaveClicked() {
		if (WatchToUnlock.isEnabled(this) && !PremiumUtils.isVipSubscribed() && FeaturePlanManager.findPlan(FeaturePlansEnum.SAVE_IMAGE) != null) {
			if (isCurrentPictureSaved()) {
				showDialog(1);
			} else {
				showDialog(13);
			}
		} else if (PremiumUtils.canUsePremiumFeatures()) {
			//no points for premium
			savePictureOrOpenUpsell();
		} else if (FeaturePlanManager.findPlan(FeaturePlansEnum.SAVE_IMAGE) != null){
			if (isCurrentPictureSaved()) {
				showDialog(1);
			} else {
				showDialog(0);
			}
		}
	}

}
