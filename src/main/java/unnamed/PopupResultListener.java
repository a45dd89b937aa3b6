package unnamed;

import com.belranix.android.activityfeatures.popups.PopupType;

/**
 * Lets a popup handler tell the popup manager that its popup will not be shown after all,
 * so the manager can try the next popup in the queue.
 */
public interface PopupResultListener {
    /**
     * Called when showPopup returned true but the popup then failed to appear.
     */
    public void onPendingResultNegative(PopupType type);
}
