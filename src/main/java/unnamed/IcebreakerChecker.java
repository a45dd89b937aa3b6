/*
 * Decides whether contact with a user is blocked by that user's icebreaker flag, using the cached
 * user and the cached message set for that user. A VIP subscription always overrides it. Otherwise
 * the flag counts only if the user has sent no cached message and the current user has sent them
 * no gift.
 */
package unnamed;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;

import java.util.Iterator;
import java.util.Set;

public class IcebreakerChecker {

    public static boolean isIcebreakerBusy(long userId) {
        if (PremiumUtils.isVipSubscribed()) {
            return false;
        }

        User user = UserCache.getInstance().getUser(userId);

        // A user missing from the cache counts as not busy.
        return user != null && user.isIcebreakerBusy() && !hasMessageFrom(userId) && !hasSentGift(userId);

    }

    private static boolean hasSentGift(long userId) {
        Set existingMessages = MessagesCache.getInstance().getMessages(userId);
        if (existingMessages != null) {

            Iterator iterator = existingMessages.iterator();
            while (iterator.hasNext()) {
                Message msg = (Message) iterator.next();
                // All three must hold: the message is addressed to userId, was sent by the current
                // user, and is a gift.
                if (msg.getToUserId() == userId && msg.getFromUserId() == UserService.getCurrentUser().getId()
                        && msg.getMessageType() == Message.Type.GIFT) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean hasMessageFrom(long userId) {
        Set existingMessages = MessagesCache.getInstance().getMessages(userId);
        if (existingMessages != null) {

            Iterator iterator = existingMessages.iterator();
            while (iterator.hasNext()) {
                Message msg = (Message) iterator.next();
                // Any message sent by userId counts, whatever its type.
                if (msg.getFromUserId() == userId) {
                    return true;
                }
            }
        }

        return false;
    }

}
