package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * What the install referrer and invite links brought: the ad reference, the raw referrer string
 * and a pending friend invite, kept in the "ADREF_PREFS" preferences until the user is logged in.
 */
public class AdReferrer {

    private static AdReferrer instance;

    public static AdReferrer getInstance() {
        if (instance == null) {
            instance = new AdReferrer();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("ADREF_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * androidId names the device the referrer arrived on; only the ad reference is kept.
     */
    public void setAdref(String adref, String androidId) {
        prefs().edit().putString("adref", adref).apply();
    }

    public String getAdref() {
        return prefs().getString("adref", null);
    }

    public void setReferrerString(String referrer) {
        prefs().edit().putString("referrer", referrer).apply();
    }

    public String getReferrerString() {
        return prefs().getString("referrer", null);
    }

    /**
     * Keeps the inviter's user id and the invite id until acceptInviteIfPending sends them.
     */
    public void setInvite(String inviterId, String inviteId) {
        prefs().edit().putString("invite_uid", inviterId).putString("invite_id", inviteId).apply();
    }

    /**
     * Sends a stored invite to the server once, off the calling thread.
     */
    public void acceptInviteIfPending() {
        String inviterId = prefs().getString("invite_uid", null);
        String inviteId = prefs().getString("invite_id", null);
        prefs().edit().remove("invite_uid").remove("invite_id").apply();
        addPendingFriendship(inviteId, inviterId);
    }

    /**
     * Sends the invite of the link the app was opened with (its inv_id and uid parameters), once.
     * Returns the thread sending it, for a caller that waits for the friendship, or null when
     * nothing is sent.
     */
    public Thread submitInviteUrl() {
        Uri inviteUrl = AppController.getInviteUrl();
        AppController.setInviteUrl(null);
        if (inviteUrl != null && inviteUrl.isHierarchical()) {
            return addPendingFriendship(inviteUrl.getQueryParameter("inv_id"), inviteUrl.getQueryParameter("uid"));
        }
        return null;
    }

    private Thread addPendingFriendship(String inviteId, String inviterId) {
        if (StringUtils.isBlank(inviteId) || StringUtils.isBlank(inviterId)) {
            return null;
        }
        final long invite;
        final long inviter;
        try {
            invite = Long.parseLong(inviteId.trim());
            inviter = Long.parseLong(inviterId.trim());
        } catch (NumberFormatException e) {
            DebugLog.logBelranixError("skoutref", "bad invite: " + inviteId + " " + inviterId);
            return null;
        }
        Thread sending = new Thread(new Runnable() {
            @Override
            public void run() {
                SoapCalls.addPendingFriendship(invite, inviter);
            }
        });
        sending.start();
        return sending;
    }
}
