/*
 * Runs the swipeable picture pager at the top of a profile. It owns the picture list, the
 * ProfileGalleryAdapter and the ViewFlow, plus a GalleryCounter for which it acts as
 * GalleryCallback, and an AdRotator when ads are allowed. setUser clears state, then either shows
 * the user's main picture as a placeholder and builds the gallery at once, or hands off to
 * ProfilePicturesLoader, which reports back through setPictures and onPicturesLoaded.
 * backstagePosition is shared with the counter and the adapter: clearPictures sets it to -1, and
 * setPictures moves it from 0 to 1 when it prepends the profile picture. Swipes go through
 * onSwitched to the counter, adapter and ad rotator, and item clicks open the full-screen picture
 * gallery.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.belranix.android.activities.PictureGalleryForProfile;
import com.belranix.android.activities.ProfilePicture;
import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.BackstageRatingStarsView;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;
import org.taptwo.android.widget.ViewFlow.ViewSwitchListener;

public class ProfileGallery implements OnItemClickListener, BackstageRatingStarsView.RatingChangeListener, GalleryCallback, ActivityTaskHost, ViewSwitchListener {
	
	private GalleryCounter ratingCounter;
	
	private Context context;
	private User user;
	private List<Picture> pictures = new ArrayList<Picture>();
	/**
	 * Index of the backstage page in the pager. It is -1 after clearPictures, which the counter
	 * treats as no backstage.
	 */
	private int backstagePosition = 0;
	
	private ViewFlow viewFlow;
	private View addPicturesHolder;
	
	private ProfileGalleryAdapter adapter;
	private AdRotator adController;
	private Button shareBelranixIdButton;
	private View progressHolder;
	
	private ProfileFeature profileFeature;
	/**
	 * True until the first initGallery, which then reloads the pictures through the loader once.
	 */
	private boolean needsRefresh = true;
	
	/**
	 * Handed to the adapter only when the user has backstage pictures. On unlock, the current
	 * backstagePosition is read as the argument before reloadPictures clears it to -1, so the
	 * reload returns the pager to the backstage page.
	 */
	public GalleryListener backstageListener = new GalleryListener() {
		@Override
		public void onBackstageUnlocked() {
			ratingCounter.resetRatings();
			reloadPictures(backstagePosition);
		}
		
		@Override
		public void onPremiumUnlockRequested() {
			// Request code 1770 is matched in onActivityResult to unlock the backstage.
			Intent intent = PremiumCarouselActivity.createIntent(context, "backstage", "backstage");
			((BaseActivity)context).startActivityForResultTracked(intent, 1770);
		}
	};
	
	/**
	 * Page last reported to onSwitched. The ad rotator ticks only when the page actually changes.
	 */
	private int lastPage;
	/**
	 * Id of a user whose locked backstage was tapped. onResume reloads that user's pictures if the
	 * backstage has since become free, then resets this to -1.
	 */
	private long pendingUserId = -1;
	
	public ProfileGallery(Activity activity, View root, ProfileFeature feature) {

        this.profileFeature = feature;
		this.context = activity;
		ratingCounter = new GalleryCounter();
		ratingCounter.bindViews(activity, root, this, this);
		shareBelranixIdButton = (Button) root.findViewById(R.id.profile_gallery_share_belranix_id_btn);
		progressHolder = root.findViewById(R.id.profile_gallery_progress_holder);
		
		// engagement links
		if (feature.isMeetPeopleMode()) {
			
			// Assigned only in meet-people mode, so every later use first checks for null or for
			// that mode.
			addPicturesHolder = root.findViewById(R.id.profile_gallery_add_public_picture_holder);
			
			// add picture
			View addPicBtn = root.findViewById(R.id.profile_gallery_add_new_picture);
			View addPicturesHolder = root.findViewById(R.id.profile_gallery_add_public_picture_holder);
			addPicturesHolder.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					profileFeature.openEditProfile();
				}
			});
			
			// A successful 5002 result is handled in onActivityResult.
			if (ServerConfigManager.getCurrentConfig().isAddPictureEnabled()) {
				addPicBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventLogger.getInstance().logEvent("My Profile - Add New Picture Clicked");
						Intent intent = ProfilePicture.createLaunchIntent(v.getContext());
						intent.putExtra("UPLOAD_PICTURE_TYPE", UploadType.PROFILE_AND_PRIMARY);
						((BaseActivity) v.getContext()).startActivityForResultTracked(intent, 5002);
					}
				});
				addPicBtn.setVisibility(View.VISIBLE);
			} else {
				addPicBtn.setVisibility(View.GONE);
			}
		}
		
		viewFlow = (ViewFlow) root.findViewById(R.id.profile_gallery_viewer);
	    viewFlow.setHorizontalScrollBarEnabled(false);
	    viewFlow.setOnItemClickListener(this);
	    
	    if(canShowAds()) {
		    MrecAdInflater adInflater = new MrecAdInflater(R.layout.mrec_wrapper_small, false);
			adController = new AdRotator(adInflater, activity, ServerConfigManager.getCurrentConfig().getAdUnitIdSmall(), ServerConfigManager.getCurrentConfig().getAdUnitIdLarge(), R.id.profile_gallery_ad_container);
			adController.setCondition(new AdRotator.ShowCondition() {
				@Override
				public boolean check() {
					// An ad passes only while ads are still allowed and the current page has item
					// view type 0. Before an adapter exists, the type check is skipped.
					boolean pass = true;
					
					if (!canShowAds())
						pass = false;
					else if (adapter != null && adapter.getItemViewType(adapter.getCurrentPosition()) != 0)
						pass = false;
					
					return pass;
				}
			});
		}
		
	}
	
	/**
	 * Ads need all four: not a paid user, AppConfig.isBoyahoyPlus false, no VIP subscription, and
	 * gallery ads enabled in the server config.
	 */
	private boolean canShowAds() {
		boolean isBoyahooPlus = AppConfig.isBoyahoyPlus;
		boolean isAdsDisabled = ServerConfigManager.getInstance().getConfig().isPaidUser();
		boolean isAdSupportedForVip = PremiumUtils.isVipSubscribed();
		boolean cpIsGalleryAdEnabled = ServerConfigManager.getCurrentConfig().isGalleryAdsEnabled();
		return !isAdsDisabled && !isBoyahooPlus && !isAdSupportedForVip && cpIsGalleryAdEnabled;
	}
	
	public void setUser(User user) {
		// Runs even for a null user, which empties the pictures and sets backstagePosition to -1
		// but leaves this.user and the counter untouched.
		clearPictures();
		
		if (user != null) {
			if (DebugLog.debugEnabled) {
				DebugLog.logVerbose("skoutprofile", "gallery set user: " + user.isProfilePicturesLoaded());
			}
			if (adController != null) {
				adController.reset();
			}
			
			int restorePosition = 0;
			// The selected page is kept only when the same user is set again. A different user
			// starts at page 0.
			if (this.user != null && user != null && user.getId() == this.user.getId()) {
				if (viewFlow != null) {
					restorePosition = viewFlow.getSelectedItemPosition();
				}
			}
			
			this.lastPage = restorePosition;
			this.user = user;
			ratingCounter.setUser(user);
			
			// Without loaded pictures, the main picture is shown as a placeholder and the gallery
			// is built now. With them, the loader is asked to deliver the list.
			if (!user.isProfilePicturesLoaded()) {
				showFirstPicture(user);
				initGallery(restorePosition);
			} else {
				ProfilePicturesLoader.loadProfilePictures(user, this, restorePosition);
			}
		}
	}
	
	/**
	 * Reads this.user rather than the argument, so this.user must be assigned first, as setUser
	 * does. The placeholder's picture id is -1.
	 */
	private void showFirstPicture(User user) {
		// if we have the first picture's url, add it to the pictures list
		if (this.user != null && !StringUtils.isEmpty(this.user.getPictureUrl())) {
			DebugLog.logVerbose("skoutprofile", "showing the first pic");
			Picture firstPic = new Picture();
			firstPic.setUrl(this.user.getPictureUrl());
			firstPic.setUserId(this.user.getId());
			firstPic.setPictureId(-1l);
			
			pictures.add(firstPic);
			progressHolder.setVisibility(View.GONE);
			if (addPicturesHolder != null && !this.user.hasProfilePic() && (adapter == null || adapter.getCount() == 0)) {
				addPicturesHolder.setVisibility(View.VISIBLE);
			}
		} else {
			// no picture url yet (user may still be null) - show progress spinner
			DebugLog.logVerbose("skoutprofile", "NO first pic!!!" + ((this.user == null) ? true : false));
			showProgress();
		}
	}

	public void initGallery(int selectIndex) {
		if (user != null) {
			synchronized (pictures) {
		        hideProgress();
		        boolean isMale = user.getSex().equals("Male");
		        adapter = new ProfileGalleryAdapter(context, isMale, user, true , 
			        	( AppUtils.defaultListA.size() - 4 ),
			        	( AppUtils.defaultListA.size() - 3 ),
			        	( AppUtils.defaultListA.size() - 2 ), 
			        	( AppUtils.defaultListA.size() - 1 ));
		        
		        // The backstage listener and the initial selection are wired only when the user
		        // has backstage pictures.
		        if(user.getBackstageCount() > 0) {
		        	adapter.setListener(backstageListener);
		        	adapter.onSelectionChanged(backstagePosition);
		        	
		        }
		        
		        if (DebugLog.debugEnabled) {
			        DebugLog.logVerbose("skoutprofile", "init gallery set pics: " + pictures.size());
		        }
		        adapter.setPictures(pictures);
	
		        viewFlow.setOnItemClickListener(this);
		        viewFlow.setOnViewSwitchListener(this);
		        viewFlow.setAdapter(adapter);
		        
		        // Only the first build reloads. reloadPictures(0) clears the picture list and
		        // calls adapter.clear() before asking the loader again.
		        if (needsRefresh) {
		        	DebugLog.logVerbose("skoutprofile", "refresh because recreated2");
		        	needsRefresh = false;
					reloadPictures(0);
		        }
	
		        // Make sure the page being updated exists and select it
		        if (selectIndex >= pictures.size()) {
		        	// An index past the end falls back to page 0: with 5 pictures, a request for 7
		        	// selects page 0.
		        	selectIndex = 0;
		        	viewFlow.setSelection(0);
		        } else {
		        	viewFlow.setSelection(selectIndex);
		        }
	
		        // updateCounter must come first, because onPageChanged prints the totalCount it
		        // computes.
		        ratingCounter.updateCounter();
		        ratingCounter.onPageChanged(selectIndex);
	
		        DebugLog.logVerbose("skoutprofile", "GALLERY INITED");
			}
		}
	}
	
	private void showProgress() {
		DebugLog.logVerbose("skoutprofile", "show Progress");
		progressHolder.setVisibility(View.VISIBLE);
		if (addPicturesHolder != null) {
			addPicturesHolder.setVisibility(View.GONE);
		}
	}
	
	private void hideProgress() {
		progressHolder.setVisibility(View.GONE);
	}

	public void restoreSelection() {
		if (user != null && viewFlow != null && adapter != null && adapter.hasBackstage()) {
			// For someone else's locked backstage, the last item (the backstage page) is selected.
			// Otherwise backstagePosition is restored only when above 0.
			if (!UserPictureUtils.isBackstageFree(user) && user.getId() != UserService.getCurrentUser().getId()) {
				viewFlow.setSelection(adapter.getCount() -1);
			} else {
				if (backstagePosition > 0) {
					viewFlow.setSelection(backstagePosition);
				}
			}
		}
	}

	public void clearPictures() {
		if (pictures != null) {
			pictures.clear();
		}
		if (adapter != null) {
			adapter.clear();
		}
		// -1 means no known backstage page until the loader or setPictures sets one.
		backstagePosition = -1;
		hideProgress();
	}

	public void reloadPictures(int restorePosition) {
		clearPictures();
		
		ProfilePicturesLoader.loadProfilePictures(user, this, restorePosition);
	}

	public void onResume() {
		
		MrecAdManager.getInstance().onResume((Activity) context);
		// reload pictures if becoming free
		int restorePosition = (adapter != null) ? adapter.getCurrentPosition() : 0;
		// Reloads only when the user whose locked backstage was tapped is still shown, that
		// backstage is now free and it holds pictures. The current page is kept as the restore
		// position.
		if (user != null && user.getId() == pendingUserId && UserPictureUtils.isBackstageFree(user)
				&& user.getBackstageCount() > 0) {
					reloadPictures(restorePosition);
		}
		
		// Also resets the counter's rating state. With a null user it only hides the ratings
		// holder.
		ratingCounter.setUser(user);
		
		pendingUserId = -1;
	}
	
	public void onPause() {
		if (adController != null) {
			adController.hideAd();
		}
		MrecAdManager.getInstance().onPause((Activity) context);
	}

	@Override
	public void onRatingChanged() {
		profileFeature.refreshBackstage();
	}

	@Override
	public int getBackstagePosition() {
		return backstagePosition;
	}

	@Override
	public int getPictureCount() {
		return (adapter != null) ? adapter.getCount() : 0;
	}

	@Override
	public boolean hasBackstageItem() {
		return (adapter!=null) ? adapter.isOwnBackstageShown() : false;
	}

	@Override
	public void setBackstagePosition(int pos) {
		backstagePosition = pos;
	}

	@Override
	public void setPictures(List<Picture> pics) {
		DebugLog.logVerbose("skoutprofile", "setting pics..." + (pics != null ? pics.size() : "null"));
		// Prepends the profile picture only when backstagePosition is exactly 0 and the list is
		// non-empty, then moves the backstage index to 1. With 3 loaded pictures the list becomes
		// 4 long, with the profile picture at 0. The passed list itself is changed and kept, and
		// user must be set.
		if (getBackstagePosition() == 0 && pics != null && pics.size() > 0) {
			Picture pic = new Picture();
			pic.setPictureId(user.getPictureEventId());
			pic.setUrl(user.getPictureUrl());
			pic.setUserId(user.getId());
			pics.add(0, pic);
			setBackstagePosition(getBackstagePosition()+1);
		}
		pictures = pics;
	}
	
	@Override
	public void onPicturesLoaded(boolean wasInit, int restorePosition) {
		// The gallery is rebuilt only when wasInit is set; the add-picture prompt is refreshed
		// either way.
		if (wasInit) {
			initGallery(restorePosition);
		}
		updateAddPicButton(wasInit);
	}
	
	private void updateAddPicButton(boolean isLoaded) {
		// The prompt appears only after a load that produced no pictures.
		if (profileFeature.isMeetPeopleMode()) {
			DebugLog.logVerbose("skoutcommon", "updateAddPicButton " + (pictures == null ? "null" : pictures.size()) + " isLoaded: " + isLoaded);
			
			// add picture
			if (isLoaded && (pictures == null || pictures.size() == 0)) {
				addPicturesHolder.setVisibility(View.VISIBLE);
			} else {
				addPicturesHolder.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSwitched(View view, int position) {
		DebugLog.logVerbose("skoutprofile", "on page changed: " + position);
        ratingCounter.onPageChanged(position);

        if (adapter != null) {
            adapter.setCurrentPosition(position);
        }

        if(profileFeature != null && context != null) {
        	profileFeature.setWatchToUnlock(WatchToUnlock.canWatch(context));
        }

		if (position != lastPage) {
			if (adController != null) {
				adController.tick();
			}
            lastPage = position;
        }

	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
		DebugLog.logVerbose("viewflow", "on item cliiiick!");
		// Remembers this user so that a later onResume can reload if the backstage has become free
		// by then.
		if (!UserPictureUtils.isBackstageFree(user) && user.getBackstageCount() > 0) {
			pendingUserId = user.getId();
		}

		// A click on the page whose index equals backstagePosition opens nothing.
		if (viewFlow.getFirstVisiblePosition() != getBackstagePosition()) {
			// Works on a copy, so dropping the placeholder leaves the pager's own list unchanged.
			List<Picture> newList = new ArrayList<Picture>(pictures);
			int actualPosition = viewFlow.getFirstVisiblePosition();
			
			// When index 0 is a default placeholder ahead of backstage index 1, it is dropped and
			// the index shifted. Tapping page 3 opens the gallery at 2, and tapping page 0 opens
			// nothing.
			if (getBackstagePosition() == 1 && pictures != null && pictures.size() > 0) {
				Picture firstPic = pictures.get(0);
				
				// remove the placeholder from the list passed to the picture gallery
				if (firstPic != null && firstPic.isDefault()) {
					if (viewFlow.getFirstVisiblePosition() == 0) {
						return;
					}
					newList.remove(0);
					actualPosition--;
				}
			}
			
			if (profileFeature.isMeetPeopleMode())
				EventLogger.getInstance().logEvent("My Profile - Gallery Clicked");
			else
				EventLogger.getInstance().logEvent("Profile - Gallery Clicked");
			Intent gallery = new Intent(context, PictureGalleryForProfile.class);
			gallery.putExtra("IS_FROM_PROFILE", true);
			gallery.putExtra("userId", user.getId());
			gallery.putExtra("DOWNLOAD_PICTURES", true);
			gallery.putExtra("current", actualPosition);
			gallery.putParcelableArrayListExtra("pictures", (ArrayList<Picture>)newList);
			// Deleting is enabled only on the signed-in user's own profile.
			gallery.putExtra("enableDelete", user.getId() == UserService.getCurrentUser().getId());
			context.startActivity(gallery);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {

		// 5002 is the add-picture request from the constructor. A successful upload refreshes the
		// current user.
		if (requestCode == 5002 && resultCode == Activity.RESULT_OK) {

			EventLogger.getInstance().logEvent("My Profile - Add New Pic Finished Upload");
			DebugLog.logVerbose("skoutprofilepicture", "new picture uploaded");
			
			UserService.refreshCurrentUserNoContext();
				
		} else if (requestCode == 1770 && resultCode == Activity.RESULT_OK) {
			// Back from the upgrade screen opened with request code 1770: unlock the backstage.
			this.unlockBackstage(false);
		}
	}
	
	/**
	 * Does nothing until the adapter has built its backstage page holder.
	 */
	public void unlockBackstage(boolean watchToUnlock) {
		if (adapter != null && adapter.getBackstageHolder() != null) {
			adapter.getBackstageHolder().unlockWithPoints(watchToUnlock);
		}
	}
	
	public void setWatchToUnlock(boolean watchToUnlock) {
		if (adapter != null && adapter.getBackstageHolder() != null) {
			adapter.getBackstageHolder().setWatchToUnlock(watchToUnlock);
			// Redraws the pages so that the holder's new watch-to-unlock state shows.
			adapter.notifyDataSetChanged();
		}
	}
}
