/*
 * Contract each popup type implements so MainPopupManager can check eligibility, interval and
 * deferral, then show it.
 */
package unnamed;

import android.content.Context;

import com.belranix.android.activityfeatures.popups.PopupShowStatus;

public interface PopupHandler {

    public PopupShowStatus getShowStatus();

    public boolean showPopup(Context context);

    public boolean hasTimer();

    public long getTimerTime();

    public boolean isDeferrable();
}
