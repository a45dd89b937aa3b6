package unnamed;

import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;

import java.util.ArrayList;
import java.util.List;

public class ProfilePicturesLoader {

    /**
     * Lists profile pictures first, then backstage pictures when they are free or the user is the
     * current user. The backstage position is set to the profile count, which is the index of the
     * first backstage picture; with 3 profile pictures it is 3.
     */
    public static void loadProfilePictures(User user, GalleryCallback callback, int selectedPosition) {

        List<Picture> allPictures = new ArrayList<>();


        // For a null user or id 0, no callback is made at all.
        if (user != null && user.getId() != 0) {

            List<Picture> profilePictures = user.getProfilePictures();

            if (profilePictures != null && !profilePictures.isEmpty()) {
                allPictures.addAll(profilePictures);
            }

            callback.setBackstagePosition(allPictures.size());

            DebugLog.logVerbose("chatappprofilepictures", "profile pics count: " + allPictures.size());

            if (UserPictureUtils.isBackstageFree(user) || user.getId() == UserService.getCurrentUser().getId()) {

                if (user.getBackstageCount() > 0) {
                    List<Picture> backstagePictures = user.getBackstagePictures();
                    if (backstagePictures != null && backstagePictures.size() == 0) {

                    }

                    if (backstagePictures != null && backstagePictures.size() > 0) {
                        allPictures.addAll(backstagePictures);
                    }
                }
            }

            DebugLog.logVerbose("chatappprofilepictures", "setting profile pictures: " + (allPictures != null ? allPictures.size() : " null"));
            callback.setPictures(allPictures);
            callback.onPicturesLoaded(true, selectedPosition);
        }
    }

}
