package com.belranix.android.activities;

import android.os.Bundle;

import com.belranix.android.services.UserService;
import com.branovan.android.R;

import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.HeaderComponent;
import unnamed.ProfileFeatureImpl;
import unnamed.ToolbarFeature;

/**
 * The signed-in user's own profile. ProfileFeatureImpl shows it, always for the current user,
 * whatever user id the intent carries.
 */
public class MyProfile extends FeatureActivity {

	/**
	 * Created with the activity, so the content view exists when readArguments sets it.
	 */
	private final ProfileFeatureImpl profileFeature = new ProfileFeatureImpl(this);

	public ProfileFeatureImpl getProfileFeature() {
		return profileFeature;
	}

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);
		setContentView(profileFeature.getContentView());
	}

	@Override
	public void initExtensions() {
		super.initExtensions();
		extensions.add(profileFeature);
		extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
		extensions.add(new ToolbarFeature());
		profileFeature.setHost(this);
		addExtension(new HeaderComponent());
	}

	@Override
	protected void onResume() {
		// The banner is placed before super.onResume resumes the extensions, as on ProfileActivity.
		BannerAdFeature.get(this).setNotMovableAboveViews(profileFeature.getContentView());
		BannerAdFeature.get(this).updateFeature(this, R.id.profile_listview_main_holder, -1);
		super.onResume();
	}
}
