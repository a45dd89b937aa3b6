package unnamed;

import android.content.Context;

import com.belranix.android.activityfeatures.profile.ProfileFeature;

/**
 * Profile title bar variant that always shows the Belranix id.
 */
public class ProfileSectionFeature extends ProfileTitleBar {

  public ProfileSectionFeature(ProfileFeature parent, Context context) {
    super(parent, context);
  }

  @Override
  protected boolean showBelranixId() {
    return true;
  }
}
