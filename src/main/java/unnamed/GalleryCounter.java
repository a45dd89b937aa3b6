/*
 * Drives the "n/total" page counter and the fading backstage rating stars laid over a profile
 * picture pager, taking the picture count and backstage page index from a GalleryCallback.
 * bindViews must run first, because it stores the callback and looks up every view the other
 * methods touch. The host calls updateCounter to compute totalCount, then onPageChanged on each
 * swipe to rewrite the label and decide whether the ratings holder fades in or out. ratingsShown
 * and autoShown carry that state from swipe to swipe, and setUser resets both.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.TextView;

import com.belranix.android.connector.User;
import com.belranix.android.widgets.BackstageRatingStarsView;
import com.branovan.android.R;

public class GalleryCounter implements PageChangeListener {
	private View counterView;
	private TextView counterText;
	
	GalleryCallback callbacks;

	private BackstageRatingStarsView ratingStars;
	private View ratingsHolder;
	private User user;
	
	private boolean ratingsShown = false;
	private boolean autoShown = false;
	
	/**
	 * Number shown after the slash. Only updateCounter sets it and onPageChanged reads it, so it
	 * stays 0 until updateCounter runs with a user and at least one picture.
	 */
	private int totalCount;
	
	public void updateCounter() {
		if (user != null && callbacks.getPictureCount() != 0) {
			boolean hasBackstage = user.getBackstageCount() > 0;
			
			int total = callbacks.getPictureCount();
			// Locked backstage pictures add to the total and free ones do not. With 5 adapter
			// items and 3 backstage pictures, locked gives 5+3-1=7 and free gives 5+0-1=4.
			totalCount = total + (( hasBackstage && UserPictureUtils.isBackstageFree(user)) ? 0 : user.getBackstageCount());
			if (callbacks.hasBackstageItem() || hasBackstage) {
				totalCount -= 1;
			}
			counterText.setText("1/"+totalCount);
			
			boolean showCounter = true;
			if (!hasBackstage) {
				// With no backstage pictures, the counter stays hidden while the backstage index
				// is 0 or negative.
				if (getBackstagePositionOrZero() == 0) {
					showCounter = false;
				}
			}
			
			if (totalCount < 1) {
				showCounter = false;
			}
			
			counterView.setVisibility(!showCounter ? View.GONE : View.VISIBLE);
		}
		

	}


	/**
	 * Turns the -1 that the gallery stores after clearing its pictures into 0.
	 */
	private int getBackstagePositionOrZero() {
		return (callbacks.getBackstagePosition() < 0) ? 0 : callbacks.getBackstagePosition();
	}

	@Override
	public void onPageChanged(int pos) {
		boolean pastBackstage = isPastBackstage(pos);
		// For a backstage position of 1: page 3 shows "3/total" with count 2, and page 0 shows
		// "1/total" with count -1.
		int count = pastBackstage ? pos - callbacks.getBackstagePosition() : -1;
		// Up to and including the backstage page the label is pos+1. After it, pos is shown
		// unchanged, so the backstage page is not counted. With backstage index 1, pages 0, 1 and
		// 2 read 1, 2 and 2.
		int offset = pastBackstage ? 0 : 1;
        
        // update the counter
		if (counterText != null) {
			counterText.setText((pos+offset)+"/"+totalCount);
		}

		// don't show backstage UI after the backstage item is swiped
		if (pastBackstage) {
			if (callbacks.hasBackstageItem() && count <= 0) {
				setRatingsVisible(true);
			} else {
				// Past the backstage page the stars may fade in, depending on how far the user has
				// swiped.
				maybeAutoShowRatings(count, callbacks.hasBackstageItem());
			}
		} else {
			// setRatingsVisible(true) runs animateRatings(false), so on pages up to and including
			// the backstage page the stars fade out if they are showing.
			setRatingsVisible(true);
		}
	}

	private boolean isPastBackstage(int pos) {
		// False whenever the backstage position is 0 or -1, so no page counts as past it.
		return (callbacks.getBackstagePosition() > 0 && pos > callbacks.getBackstagePosition());
	}
	
	public void bindViews(Context context, View root, GalleryCallback callbacks, BackstageRatingStarsView.RatingChangeListener changeListener) {
		this.callbacks = callbacks;

		counterView = root.findViewById(R.id.profile_gallery_counter);
		
		counterText = (TextView) root.findViewById(R.id.counter_text);
        
        // get backstage UI info
		ratingStars = (BackstageRatingStarsView) root.findViewById(R.id.profile_gallery_backstage_rating_view);
		ratingStars.setEditable(true);
		ratingsHolder = root.findViewById(R.id.profile_gallery_ratings_holder);
		ratingsHolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// eat clicks (don't let through to the ViewFlow below
			}
		});
		
		ratingStars.setListener(changeListener);
	}

	/**
	 * true fades the holder out through animateRatings(false). false cancels any running fade,
	 * clears ratingsShown and sets the holder INVISIBLE at once.
	 */
	private void setRatingsVisible(boolean shouldShow) {
		if (shouldShow) {
			animateRatings(false);
		} else {
			ratingsShown = false;
			ratingsHolder.clearAnimation();
			ratingsHolder.setVisibility(View.INVISIBLE);
		}
	}

	private void showRatings() {
		animateRatings(true);
	}
	
	/**
	 * Does nothing when the holder is already in the requested state. ratingsShown flips as soon
	 * as the 500 ms alpha fade starts, and the end listener reads that flag rather than show. If
	 * another call reverses a fade midway, the final visibility follows the latest request.
	 */
	private void animateRatings(boolean show) {
		if (show != ratingsShown) {
			Animation anim = new AlphaAnimation(show?0f:1f, !show?0f:1f);
			anim.setDuration(500);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation) {
					ratingsHolder.setVisibility(ratingsShown ? View.VISIBLE : View.INVISIBLE);
				}
			});
			ratingsHolder.startAnimation(anim);
			ratingsShown = show;
		}
	}
	
	public void resetRatings() {
		ratingStars.showEditableRating();
	}
	
	public void setUser(User user) {
		// A null user only hides the holder; the previous user is kept.
		if (user == null) {
			ratingsHolder.setVisibility(View.INVISIBLE);
		} else {
			this.user = user;
			ratingStars.setUser(this.user);
			ratingStars.setPaddingOffsets(5, 5);
			// Clearing both flags lets the stars auto-show again for the new user and lets the
			// next fade-in run.
			autoShown = false;
			ratingsShown = false;
			ratingsHolder.setVisibility(View.INVISIBLE);
			setRatingsVisible(false);
		}
	}
	
	/**
	 * Acts only when the user's backstage is free. autoShown stays set until setUser, so each
	 * later page past the backstage calls showRatings, which does nothing while the stars are
	 * already shown.
	 */
	private void maybeAutoShowRatings(int count, boolean hasBackstage) {
		if (UserPictureUtils.isBackstageFree(user)) {
			boolean shouldShow = autoShown;
			
			if (!autoShown) {
				// extra raises the threshold by one when the gallery has its own backstage item.
				// With 6 backstage pictures and extra 1 the stars appear from count 4. With 3
				// pictures and extra 0 the else branch needs count 2.
				int extra = hasBackstage ? 1 : 0;
				// min 3 if more than 4 rated.
				if (user.getBackstageCount() >= 5 && count >= (3+extra)) {
					autoShown = true;
					shouldShow = true;
				
				} else if (count >= (extra + (user.getBackstageCount() - 1))) {
					autoShown = true;
					shouldShow = true;					
				}
			}
			
			if (shouldShow) {
				showRatings();
			}
		}
	}
	
}
