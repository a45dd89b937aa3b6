/*
 * Shows a profile user's pictures in a swipeable ViewFlow, with one extra backstage item placed
 * among them at backstagePosition. handleIntent reads the user id and starting position and takes
 * the user from AppController or fetches it (arriving in onUserLoaded); ProfilePicturesLoader then
 * fills pictures, and onPicturesLoaded builds a ProfileGalleryAdapter. Adapter positions after the
 * backstage item are one higher than indices into pictures, and getPictureIndex converts between
 * them. Deleting a picture removes it locally and on the server, then recomputes positions; the
 * backstage can be unlocked through the premium screen or by watching an ad.
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.BackstageRatingStarsView;
import com.branovan.android.R;

import java.util.List;

import org.taptwo.android.widget.ViewFlow;

import unnamed.AdConfig;
import unnamed.AppController;
import unnamed.AppUtils;
import unnamed.GalleryCallback;
import unnamed.GalleryCounter;
import unnamed.GalleryListener;
import unnamed.GalleryRatingListener;
import unnamed.ProfileFeatureImpl;
import unnamed.ImageRestCalls;
import unnamed.MessageSender;
import unnamed.NewsCache;
import unnamed.ProfileGalleryAdapter;
import unnamed.ProfilePicNag;
import unnamed.ProfilePicturesLoader;
import unnamed.PremiumUtils;
import unnamed.DebugLog;
import unnamed.UploadState;
import unnamed.UserPictureUtils;
import unnamed.WatchToUnlock;

/**
 * Profile pictures gallery
 */
public class PictureGalleryForProfile extends PictureGallery implements BackstageRatingStarsView.RatingChangeListener, GalleryCallback, GalleryRatingListener {

	private User profileUser;

	private View menuInsideLayout;

	/**
	 * Bound to the views in handleIntent and told of every page change, so it must exist before
	 * the gallery is built.
	 */
	private GalleryCounter profileActions = new GalleryCounter();

	/**
	 * Adapter position requested by the intent, the see-all screen or a backstage unlock;
	 * getCurrentPosition reads the adapter instead once it exists.
	 */
	int currentPosition = 0;
	/**
	 * Adapter position of the backstage item; set through setBackstagePosition and moved back by
	 * onPositionChanged after a deletion.
	 */
	private int backstagePosition = 0;

	@Override
	protected void handleIntent(Intent intent) {
		long userId = intent.getLongExtra("userId", -1);
		currentPosition = intent.getExtras().getInt("current");
		// A user missing from AppController is fetched, and showProfileUser runs later from
		// onUserLoaded.
		profileUser = AppController.getUser(userId);
		View root = findViewById(R.id.root);
		galleryViewer = (ViewFlow) findViewById(R.id.picture_gallery_galleryviewer);
		updateButtonVisibility();
		profileActions.bindViews(this, root, this, this);
		if (profileUser == null) {
			fetchUser(userId);
		} else {
			showProfileUser(profileUser);
		}
	}

	private void showProfileUser(User profileUser) {
		profileActions.setUser(profileUser);

		ProfilePicturesLoader.loadProfilePictures(profileUser, this, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuInsideLayout = findViewById(R.id.layout_menu_inside);
	}

	@Override
	protected void updateButtonVisibility() {
		super.updateButtonVisibility();
		savePicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fromBuzzAction) {
					showDialog(3);
				} else {
					// The confirm-delete dialog 3 appears for buzz pictures or when the current
					// index is in range and has a server picture id; anything else falls to dialog
					// 2 in the superclass.
					if (pictures != null && !pictures.isEmpty() && pictures.size() > getPictureIndex() && pictures.get(getPictureIndex()).getPictureId() != 0) {
						showDialog(3);
					} else {
						showDialog(2);
					}
				}
			}
		});
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);
		// Every dialog built here starts with a plain OK button; dialog 3 replaces it with a Yes
		// button that deletes.
		builder.setPositiveButton(R.string.ok, null);
		Dialog dialog = null;
		switch (id) {
		case 3:
			builder.setTitle(R.string.common_confirm);
			builder.setMessage(R.string.picture_do_you_really_want_to_delete);
			builder.setNegativeButton(R.string.no_thanks, null);
			builder.setPositiveButton(R.string.common_yes_excl, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (getPictureIndex() >= 0 && getPictureIndex() < pictures.size()) {
						// The id is captured before the picture is removed from the list below,
						// since the background thread uses it after the removal.
						final long picId = pictures.get(getPictureIndex()).getPictureId();


						(new Thread() {
							@Override
							public void run() {

								ProfilePicNag.setNagDisabled(false);

								// Call server to make it deleted
								ImageRestCalls.deleteImage(picId);

								// Back on the UI thread, the gallery closes if the local removal
								// left no pictures.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (pictures.isEmpty()) {
											finish();
										}
									}
								});
							}
						}).start();

						// update newsfeed if it was a buzz post
						if (currentNews != null) {
							currentNews.setVisible(true);
							NewsCache.removeNews(currentNews.getBuzzId());
						}

						// The list is shared with the adapter, so the removal is synchronized on
						// it.
						synchronized (pictures) {
							// first delete offline, then update UI
							pictures.remove(getPictureIndex());
						} 

						// The position is clamped to the shrunk list: before the backstage it may
						// be at most pictures.size(), after it pictures.size()+1; with backstage
						// at 5, position 4 and 3 pictures left, 4 becomes 3.
						int newPosition = getCurrentPosition();
						if (newPosition > backstagePosition && newPosition > pictures.size() + 1) {
							// this happens if there are no items after backstage, and we delete last picture
							// so the current position should be the one before last instead of last
							newPosition = pictures.size() + 1;
						} else if (newPosition < backstagePosition && newPosition > pictures.size()) {
							newPosition = pictures.size();
						}
						isDeleted = true;
						setCurrentPosition(newPosition);
						
						if (!pictures.isEmpty()) {
							// assign the new pictures without refreshing anything
							DebugLog.logVerbose("skoutcommon", "setting the pictures!!!!");
							if (galleryViewer != null) {
								// onPositionChanged moves the backstage item back by one when the
								// deleted position was at or before it, before the adapter is
								// rebound.
								onPositionChanged(newPosition);
								if (galleryAdapter != null) {
									galleryAdapter.setPictures(pictures);
								}
								galleryViewer.invalidate();
								galleryAdapter.notifyDataSetChanged();
								galleryViewer.setAdapter(galleryAdapter);
								galleryViewer.setSelection(newPosition);
								onPicturesUpdated();
								
							}
							// mark the picture lists as changed
							UploadState.needsRefresh = true;
							ProfileFeatureImpl.needsReload = true;
						}
					}
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected boolean isCurrentPictureSaved() {
		// Positions past the list, including an out-of-range backstage position, count as not
		// saved.
		if (getPictureIndex() >= 0 && getPictureIndex() < pictures.size()) {
			return isPictureSaved(pictures.get(getPictureIndex()).getUrl());
		} else {
			return false;
		}
	}

	/**
	 * Positions after the backstage item drop by one: with backstage at 2, position 3 is picture
	 * 2; positions up to the backstage position itself map unchanged.
	 */
	private int getPictureIndex() {
		int currentPosition = getCurrentPosition();
		if (currentPosition > backstagePosition) {
			// there is an offset in case the backstage picture was selected
			return currentPosition - 1;
		}
		return currentPosition;
	}
	
	@Override
	protected void updateSaveButton() {
		if (isCurrentPictureSaved()) {
			saveLockIcon.setImageResource(R.drawable.notification_type_icon_unlocked);
			savePicButton.setBackgroundResource(R.drawable.generic_button_short_green);
		} else {
			saveLockIcon.setImageResource(R.drawable.notification_type_icon_locked);
			savePicButton.setBackgroundResource(R.drawable.photo_viewer_button_save);
		}
		// VIP subscribers see no lock icon whatever the saved state.
		if (PremiumUtils.isVipSubscribed()){
			saveLockIcon.setImageDrawable(null);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On the user's own profile or a free backstage, comments and likes hide from the
		// backstage item onward.
		if ((userId == UserService.getCurrentUserId() || (profileUser != null && UserPictureUtils.isBackstageFree(profileUser)))
				 ) {
			setCommentsAndLikesVisibility( (currentPosition >= backstagePosition ? View.GONE : View.VISIBLE) );
		}
		if (galleryAdapter != null) {
			// Re-running onSwitched refreshes titles, menus and buttons for the current page, and
			// the backstage holder learns whether an ad can be watched now.
			onSwitched(null, getCurrentPosition());
			if (((ProfileGalleryAdapter)galleryAdapter).getBackstageHolder() != null) {
				((ProfileGalleryAdapter)galleryAdapter).getBackstageHolder().setWatchToUnlock(WatchToUnlock.canWatch(this));
			}
		}	 
	}

	private void setControlsVisibility(int visibility) {
		likesButton.setVisibility(visibility);
		reportButton.setVisibility(visibility);
		commentsButton.setVisibility(visibility);
	}

	private void fetchUser(long userId) {
		(new MessageSender(userId, this, true)).execute();
	}

	private void buildGalleryAdapter() {
		// Nothing is built until the user is known, because the adapter needs the user's sex and
		// backstage data.
		if (profileUser != null) {
			galleryAdapter = new ProfileGalleryAdapter(this, "Male".equals(profileUser.getSex()),
					profileUser, false, 0, AppUtils.defaultListB.size() - 1);
			galleryAdapter.setPictures(pictures);
			((ProfileGalleryAdapter)galleryAdapter).setListener(backstageListener);
			((ProfileGalleryAdapter)galleryAdapter).setInPictureGallery(true);
			((ProfileGalleryAdapter)galleryAdapter).onSelectionChanged(backstagePosition);
			galleryViewer.setOnViewSwitchListener(this);
			galleryViewer.setAdapter(galleryAdapter);
			// The stored position is applied only now, since setCurrentPosition does nothing while
			// the adapter is null.
			reloadPending = true;
			setCurrentPosition(currentPosition);
			galleryViewer.setSelection(galleryAdapter.getCurrentPosition());
			onPicturesUpdated();
		}
	} 


	@Override
	public void onSwitched(View sender, int position) {
		super.onSwitched(sender, position);
		profileActions.onPageChanged(position);
		// On the user's own profile, adding pictures is offered only on pages before the backstage
		// item.
		if (userId == UserService.getCurrentUserId()) {
			setAddPictureVisibility( (position >= backstagePosition ? View.INVISIBLE: View.VISIBLE) );
		}

		if (userId != UserService.getCurrentUserId() && (profileUser == null || !UserPictureUtils.isBackstageFree(profileUser))  
				) {
			if (galleryAdapter != null && profileUser != null && !UserPictureUtils.isBackstageFree(profileUser)) {
				// For others with a paid backstage, the backstage item is the adapter's last
				// position, and its page gets no title and no menu.
				if (profileUser.getBackstageCount() > 0 && 
						position == galleryAdapter.getCount() - 1
						) {
					// backstage picture
					setTitle("");
					if (menuInsideLayout != null) {
						menuInsideLayout.setVisibility(View.INVISIBLE);
					}
				} else {
					if (menuInsideLayout != null) {
						menuInsideLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// Otherwise the menu hides only on the backstage item, while comments and likes hide
			// on it and every page after it.
			if (position == backstagePosition) {
				if (menuInsideLayout != null) {
					menuInsideLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				if (menuInsideLayout != null) {
					menuInsideLayout.setVisibility(View.VISIBLE);
				}
			}
			setCommentsAndLikesVisibility( (position >= backstagePosition ? View.GONE : View.VISIBLE) );
		}
	}

	@Override
	protected void updatePosition(int position) {
		if (fromBuzzAction) {
			setTitleToOwnerName();
		} else {
			int tagPosition = position;
			if (pictures != null) {
				// The label counts pictures 1-based: with backstage at 3 and 5 pictures, position
				// 4 reads 4 of 5 and position 1 reads 2 of 5 plus any locked backstage count.
				if (tagPosition == backstagePosition) {
					positionLabel = "";
				} else if (tagPosition > backstagePosition) {
					positionLabel = getString(R.string.position_of_size, tagPosition, pictures.size() );
				} else {
					int backstageCount = 0;
					// The locked backstage count is added to the total only when viewing someone
					// else whose backstage is not free.
					if (profileUser != null && UserService.getCurrentUser() != null  
							&& profileUser.getId() != UserService.getCurrentUser().getId() 
							) {
						if (!UserPictureUtils.isBackstageFree(profileUser)) {
							backstageCount = profileUser.getBackstageCount();
						}
					}
					positionLabel = getString(R.string.position_of_size, tagPosition + 1, backstageCount + pictures.size() );
				}
			} else {
				positionLabel = getResources().getString(R.string.position_of_size_1_of_1);
			}

			// The title shows the label only in GALLERY mode.
			if (PictureGalleryMode.GALLERY.equals(mode)) {
				setTitle(positionLabel);
			}
		}			
	}

	private void setAddPictureVisibility(int visibility) {
		if (addPictureView != null) {
			addPictureView.setVisibility(visibility);
		}
	}

	private void setCommentsAndLikesVisibility(int visibility) {
		if (commentsButton != null) {
			commentsButton.setVisibility(visibility);
		}
		if (likesButton != null) {
			likesButton.setVisibility(visibility);
		}
		// Meet-me users lose likes, report and comments whatever visibility was just set.
		hideControlsForMeetMeUser();
	}

	/**
	 * Reacts to backstage unlocks and to requests to unlock through the premium screen.
	 */
	public GalleryListener backstageListener = new GalleryListener() {

		@Override
		public void onBackstageUnlocked() {
			if (galleryAdapter != null) {
				// The current page is kept so the view can return to it after reloading.
				currentPosition = galleryAdapter.getCurrentPosition();
			}
			if (menuInsideLayout != null) {
				menuInsideLayout.setVisibility(View.VISIBLE);
			}
			if (profileUser != null) {
				// refresh profile user count
				fetchUser(profileUser.getId());

				if (profileActions != null) {
					profileActions.updateCounter();
				}
			}
		}

		@Override
		public void onPremiumUnlockRequested() {
			Intent intent = PremiumCarouselActivity.createIntent(PictureGalleryForProfile.this, "backstage", "backstage");
			// The result comes back to onActivityResult under request code 1770.
			startForResult(intent, 1770);
		}
		
	};

	@Override
	public int getBackstagePosition() {
		return backstagePosition;
	}

	@Override
	public boolean hasBackstageItem() {
		// False until a ProfileGalleryAdapter exists.
		return galleryAdapter != null && galleryAdapter instanceof ProfileGalleryAdapter
				? ((ProfileGalleryAdapter)galleryAdapter).isOwnBackstageShown() : false;
	}

	@Override
	public int getPictureCount() {
		return galleryAdapter != null ? galleryAdapter.getCount() : 0;
	}

	@Override
	public void onUserLoaded(User user) {
		if (user != null) {
			profileUser = user;
			// update profile user info
			showProfileUser(profileUser);
		}
	}

	@Override
	protected int getCurrentPosition() {
		// Reads 0 before the adapter is built, even if an intent position was stored.
		return galleryAdapter == null ? 0 : galleryAdapter.getCurrentPosition();
	}

	@Override
	protected void setCurrentPosition(int position) {
		if (galleryAdapter != null) {
			galleryAdapter.setCurrentPosition(position);
		}
	}

	@Override
	public void setBackstagePosition(int position) {
		backstagePosition = position;
	}

	@Override
	protected void onPositionChanged(int position) {
		super.onPositionChanged(position);
		// the backstage item moves back by one
		int selectedProfilePosition = getBackstagePosition();
		if (position <= selectedProfilePosition) {
			setBackstagePosition(selectedProfilePosition - 1);
			galleryAdapter.onSelectionChanged(getBackstagePosition());
		}
	}

	@Override
	public void setPictures(List<Picture> pictures) {
		// Keeps the loader's list itself; the same list is later handed to the adapter and changed
		// by deletions.
		this.pictures = pictures;
	}

	@Override
	public void onPicturesLoaded(boolean picturesLoaded, int positionToBeLoaded) {
		DebugLog.logVerbose("skoutprofilepictures", "setPicturesLoaded: " + picturesLoaded + " positionToBeLoaded: " + positionToBeLoaded);
		// The progress view stays up until loading reports success, and each success rebuilds the
		// adapter.
		findViewById(R.id.picture_gallery_progress).setVisibility(picturesLoaded ? View.GONE : View.VISIBLE);

		if (picturesLoaded) {
			buildGalleryAdapter();
		}
	}

	@Override
	public void onRatingChanged() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SEE_ALL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The see-all screen returns a picture index, which becomes an adapter position by
			// skipping the backstage item: with backstage at 2, index 2 becomes position 3.
			int currentPos = data.getExtras().getInt("current", -1);
			if (currentPos > -1) {
				currentPosition = currentPos;
				if (currentPosition >= backstagePosition) {
					currentPosition++;
				}
				setCurrentPosition(currentPosition);
				if (galleryViewer != null)
					galleryViewer.setSelection(currentPosition);
				onPicturesUpdated();
			}
		} else if (requestCode == 1770 && resultCode == Activity.RESULT_OK) {
			if (galleryAdapter != null) {
				if (((ProfileGalleryAdapter)galleryAdapter).getBackstageHolder() != null) {
					((ProfileGalleryAdapter)galleryAdapter).getBackstageHolder().unlockWithPoints(false);
				}
			}
		}
	}
	
	@Override
	public void onPicturesUpdated() {
		super.onPicturesUpdated();
		if (profileActions != null) {
			profileActions.onPageChanged(currentPosition);
		}
	}
	
	@Override
	public void onExtraInit() {
		// Runs after a watch-to-unlock finishes, granting whatever the ad was watched for.
		if (getWatchToUnlockState() == WatchToUnlockStates.SAVE_PIC) {
			AdConfig.recordUnlock("save_pic");
			logWatchUnlocked();
			savePicture(true);
			
		} else if (getWatchToUnlockState() == WatchToUnlockStates.BACKSTAGE) {
			AdConfig.recordUnlock("backstage");
			if (galleryAdapter != null) {
				if (((ProfileGalleryAdapter)galleryAdapter).getBackstageHolder() != null) {
					((ProfileGalleryAdapter)galleryAdapter).getBackstageHolder().unlockWithPoints(true);
				}
			}
		}
		// The state is reset so the same reward is not granted again.
		setWatchToUnlockState(WatchToUnlockStates.UNDEFINED);
	}
	
	private void hideControlsForMeetMeUser(){
		 if (profileUser !=null &&  profileUser.isMeetMeUser())
		 setControlsVisibility(View.GONE);
	 } 

}
