/*
 * Callback that is handed the selected gift.
 */
package unnamed;

import com.belranix.android.connector.Gift;

public interface GiftListener {
    public void onGiftSelected(Gift selectedGift);
}
