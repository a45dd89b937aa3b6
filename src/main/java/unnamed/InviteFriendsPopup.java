/*
 * Asks the user to invite friends with an OK / No thanks dialog and, on OK, opens the
 * InviteFriends screen with an invite flow value as extra. It is offered only on every fifth app
 * launch and only up to a server-configured number of such launches, and it has no timer of its
 * own.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belranix.android.activities.invitefriends.InviteFriends;
import com.belranix.android.activityfeatures.popups.PopupShowStatus;
import com.belranix.android.connector.enums.InviteFriendsFlow;
import com.branovan.android.R;

public class InviteFriendsPopup implements PopupHandler {

    /**
     * Always 0, which showPopup treats as the default flow.
     */
    private int getNagIndex() {
        int result;
        result = 0; //always return first nag ever

        return result;
    }

    @Override
    public PopupShowStatus getShowStatus() {
        // check how many nags per install we can do, if we can't do anymore return false
        // if we can do one more, return true
        int maxRatingPerInstall = ServerConfigManager.getInstance().getConfig().getMaxInviteNagsPerInstall();
        int totalLaunches = RateDialogCounter.getInstance().getTotalCounter();

        // only every fifth launch is a candidate
        int launchesMod5 = totalLaunches % 5;
        if (launchesMod5 > 0) {
            // nothing needs to be shown
            return PopupShowStatus.DONT_SHOW;
        }

        int launchesDiv5 = totalLaunches / 5;
        // Example with a maximum of 3: 15 launches gives 3, not above 3, so SHOW; 20 launches
        // gives 4, so DONT_SHOW. A count of 0 passes both checks.
        if (launchesDiv5 > maxRatingPerInstall) {
            return PopupShowStatus.DONT_SHOW;
        }

        return PopupShowStatus.SHOW;
    }

    @Override
    public boolean showPopup(final Context context) {
        DebugLog.logVerbose("belranix", "should show: " + RateDialogCounter.getInstance().getVersionCounter());
        int nagIndex = getNagIndex();
        InviteFriendsFlow flow;
        // Only indices from 1 to nags.length - 1 select an entry; with getNagIndex returning 0 the
        // flow is NAG_1.
        if (nagIndex > 0 && nagIndex < InviteFriendsFlow.nags.length)
            flow = InviteFriendsFlow.nags[nagIndex];
        else flow = InviteFriendsFlow.NAG_1; // default flow

        final InviteFriendsFlow flowCopy = flow;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        String dialogText = ServerConfigManager.getInstance().getConfig().getInviteFriendsMessage();
        // A missing or empty server message falls back to the built-in string.
        if (dialogText == null || dialogText.equals("")) {
            alertBuilder.setMessage(R.string.share_the_love_with_your_friends);
        }
        else {
            alertBuilder.setMessage(dialogText);
        }
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(context, InviteFriends.class).putExtra("INVITE_FRIENDS_ACTIVITY_SOURCE",
                        flowCopy));
            }
        });
        alertBuilder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.show();

        return true;
    }

    @Override
    public boolean hasTimer() {
        return false;
    }

    @Override
    public long getTimerTime() {
        // With this 0 and hasTimer false, the manager applies no interval to this popup.
        return 0;
    }

    @Override
    public boolean isDeferrable() {
        return true;
    }
}
