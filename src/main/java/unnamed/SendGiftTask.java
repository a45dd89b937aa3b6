/*
 * Sends a store gift to a user off the UI thread and reports through SendGiftCallback: onStart
 * before the work, then onSuccess or onFailure after it. On success it unlocks a busy icebreaker
 * for the user and logs an event named by whether the gift came from chat. It then loads and
 * delivers recent chat history. Finally it either marks the profile for reload when the recipient
 * is the current user or sends a message to the recipient.
 */
package unnamed;

import com.belranix.android.connector.Gift;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;

import org.json.JSONObject;

public class SendGiftTask extends AsyncTask<Void, Void, Boolean> {

    public interface SendGiftCallback {

        void onStart();

        void onSuccess();

        void onFailure();

    }

    private SendGiftCallback callback;

    private long userId;
    private Gift gift;
    private final boolean fromChat;

    public SendGiftTask(long userId, Gift gift, boolean fromChat, SendGiftCallback callback) {
        this.userId = userId;
        this.gift = gift;
        this.callback = callback;
        this.fromChat = fromChat;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // The if below unboxes this Boolean, so sendStoreGift must return a non-null value.
        Boolean success = SoapCalls.sendStoreGift(userId, gift.getId());

        if (success) {

            if (IcebreakerChecker.isIcebreakerBusy(userId)) {
                unlockIcebreaker();
            }

            if (fromChat) {
                EventLogger.getInstance().logEvent("Chat - Gift Sent", new String[] { "GiftPoints", gift.getPoints() + ""} );
            } else {
                EventLogger.getInstance().logEvent("Gift Store - Gift Sent", new String[] { "GiftPoints", gift.getPoints() + ""} );
            }

            LoadChatHistoryTask historyTask = new LoadChatHistoryTask(userId, 0L);
            historyTask.deliverMessages(historyTask.loadHistory(5));

            if (UserService.getCurrentUser() != null && userId == UserService.getCurrentUser().getId()) {
                ProfileFeatureImpl.needsReload = true;
            } else {
                new MessageSender(userId, null, false).execute();
            }
        }

        return success;
    }

    private void unlockIcebreaker() {

        JSONObject obj = AnalyticsJsonBuilder.buildBlockMessage(userId, false);
        try {
            // The reported balance is current points minus gift points, e.g. 500 and 120 give 380.
            // A JSON error is printed and the partial object is still sent.
            obj.put("points_balance", UserService.getCurrentUser().getPoints() - gift.getPoints());
            obj.put("giftid", gift.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AnalyticsJsonBuilder.sendInBackground("icebreaker.unlock.giftstore", obj.toString());

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The Boolean from doInBackground picks which callback runs, always on the UI thread after
        // the work.
        if (aBoolean) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
