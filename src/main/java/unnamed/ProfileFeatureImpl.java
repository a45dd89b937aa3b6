/*
 * Profile screen for the signed-in user, always in meet-people mode. onResume either consumes the
 * static needsReload flag to reload pictures and user data, or just resumes the gallery. It then
 * rebinds the tab and engagement buttons, and loadUser reads UserService's current user.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.services.UserService;

public class ProfileFeatureImpl extends ProfileFeature {

	/**
	 * Shared by all instances and cleared before the reload, so each raise of the flag causes one
	 * reload.
	 */
	public static boolean needsReload = false;
	
	public ProfileFeatureImpl(FeatureActivity host) {
		super(host);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, Context ctx) {
		super.onActivityResult(requestCode, resultCode, data, ctx);
		// Request 5001 rebinds the profile info to the current user whatever the result code;
		// request 5002 is passed on to the gallery.
		if(requestCode == 5001) {
			profileInfo.setUser(UserService.getCurrentUser());
		}
		if (requestCode == 5002) {
			photoGallery.onActivityResult(requestCode, resultCode, data, ctx);
		}
	}
	
	@Override
	public void onResume(Context ctx) {
		super.onResume(ctx);
		if(needsReload) {
			needsReload = false;
			if (photoGallery != null) {
				photoGallery.reloadPictures(0);
			}
			reloadUser();
		} else {
			if (photoGallery != null) {
				photoGallery.onResume();
			}
		}
		if(tabButtons != null) { 
			tabButtons.updateUser(UserService.getCurrentUser());
		}
		// Bound from the current user, when there is one, on every resume.
		if (UserService.getCurrentUser() != null) {
			engagementButtons.setIdButtonState(StringUtils.isBlank(UserService.getCurrentUser().getBelranixID()));
		}
	}
	
	@Override
	public boolean isMeetPeopleMode() {
		return true;
	}

	public void refreshProfile() {
		loadUser(UserService.getCurrentUser().getId(), false);
		// With showLoading false the UI is redrawn from the in-memory user, so the refresh spinner
		// stops straight away.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void loadUser(long userId, boolean showLoading) {
		user = UserService.getCurrentUser();
		// With no current user, userId becomes -1; otherwise the backstage count is taken from the
		// picture list size, or 0 when that list is null.
		this.userId = user != null ? user.getId() : -1;

        if (user != null) {
            user.setBackstageCount(user.getBackstagePictures() != null ? user.getBackstagePictures().size() : 0);
        }

		if(showLoading) {
			UserService.refreshCurrentUser(host);
		} else {
			refreshUi(false, false);
		}
	}
	
	@Override
	public void reloadUser() {
		super.reloadUser();
		buzzSection.reloadFromStart();
	}

    public void refreshStats() {
      buzzSection.refreshView();
    }

}
