/*
 * Holds a profile's gifts in a GiftAdapter and reports their summed quantity to the ProfileFeature
 * after every change, including the clear when the user becomes null.
 */
package unnamed;

import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.Gift;
import com.belranix.android.connector.User;

import java.util.List;

public class ProfileGiftsSection implements ActivityTaskHost {

    private ProfileFeature feature;
    private GiftAdapter giftAdapter;

    public void onUserChanged(User user) {
        if (user == null) {
            if (giftAdapter != null) {
                giftAdapter.clear();
            }
            updateTotal();
        } else {
            updateTotal();

            // Gifts are copied only once the user reports them loaded; until then the adapter
            // keeps what it had.
            if (user.isGiftsLoaded()) {
                setGifts(user.getGifts());
            }
        }
    }

    public ProfileGiftsSection(ProfileFeature feature, FeatureActivity activity) {
        this.feature = feature;
        giftAdapter = new GiftAdapter(activity);
    }

    public void setGifts(List<Gift> gifts) {
        // Notifications are paused during the clear-and-refill, so observers get one
        // notifyDataSetChanged instead of one per gift.
        giftAdapter.pauseNotifications();
        giftAdapter.clear();
        if (gifts != null) {
            for (Gift gift : gifts) {
                giftAdapter.add(gift);
            }
        }

        giftAdapter.resumeNotifications();
        giftAdapter.notifyDataSetChanged();
        updateTotal();
    }

    private void updateTotal() {
        int total = 0;
        for (int i = 0; i < giftAdapter.getCount(); i++) {
            // Sums each gift's number rather than counting entries. Example: entries with numbers
            // 2 and 3 report 5.
            total += giftAdapter.getItem(i).getNumber();
        }
        feature.onGiftCountChanged(total);
    }

    public GiftAdapter getAdapter() {
        return giftAdapter;
    }
}
