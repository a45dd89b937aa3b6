package unnamed;

import android.support.annotation.NonNull;

import com.belranix.android.connector.User;

/**
 * Utility methods for obtaining different sized versions of a user's picture.
 */
public class UserPictureUtils {

  public static String getSmallPictureUrl(User user) {
    // The suffix depends on Wi-Fi reachability at call time, so the same user can yield different
    // URLs.
    return user.getPictureUrl() + PhotoUtils.getMediumThumbSuffix(NetworkHelper.isWifiReachable());
  }

  public static String getLargePictureUrl(User user) {
    return user.getPictureUrl() + PhotoUtils.getSmallThumbSuffix(NetworkHelper.isWifiReachable());
  }

  /**
   * Returns the user's first name abbreviated to the given length, or an empty string for a null user.
   *
   * @param user user whose name is returned.
   * @param maxLength maximum length passed to the abbreviate function.
   * @param activity activity to pass to the abbreviate function.
   */
  public static String getDisplayName(User user, int maxLength, FeatureActivity activity) {
    // A null user yields "" without calling abbreviate.
    return user != null ? StringUtils.abbreviate(user.getFirstName(), maxLength, activity) : "";
  }

  /**
   * A backstage is considered free if the user has 0 backstage points or the user id is exempt.
   */
  public static boolean isBackstageFree(@NonNull User user) {
    // Zero backstage points makes the check true without consulting AdConfig.
    return user.getBackstagePoints() == 0 || AdConfig.isExempt(user.getId());
  }

}
