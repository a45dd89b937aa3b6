/*
 * Decides when to prompt the user to favorite a conversation partner, keyed by the other user's
 * id, and buffers per-partner counters until they are saved. loadFromDb fills loadedPrompts.
 * tryAddSent and tryAddReceived run per message and return true when a prompt should show.
 * flushToDb writes new records from pendingPrompts as inserts and edited ones from changedPrompts
 * as updates. All state is static and shared by every caller; clearAll empties it.
 */
package unnamed;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;

import java.util.HashMap;

public class FavoritePromptCache {



    private static FavoritePromptStore dao = new FavoritePromptDao();

    /**
     * Records read from the database or moved here by flushToDb; only these get their message
     * counts incremented.
     */
    private static final HashMap<Long, PromptRecord> loadedPrompts = new HashMap<Long,PromptRecord>();
    /**
     * Loaded records edited since the last flush, written back as updates.
     */
    private static final HashMap<Long, PromptRecord> changedPrompts = new HashMap<Long,PromptRecord>();
    /**
     * Records created by recordPrompt since the last flush, written as inserts.
     */
    private static final HashMap<Long, PromptRecord> pendingPrompts = new HashMap<Long,PromptRecord>();
    private static final HashMap<Long, PromptRecord> savedPrompts = new HashMap<Long,PromptRecord>();

    /**
     * Merges the current user's stored rows into loadedPrompts; rows for ids already present
     * overwrite those entries, and other entries are kept.
     */
    public static void loadFromDb(){

        final long user = UserService.getCurrentUser().getId();

        dao.loadPrompts(user, loadedPrompts);

        for(final PromptRecord record : loadedPrompts.values()){

        }
    }

    public static void clearAll(){
        loadedPrompts.clear();
        pendingPrompts.clear();
        changedPrompts.clear();
        savedPrompts.clear();
    }

    /**
     * Skips the database when nothing changed. New records are then moved into loadedPrompts, so
     * later flushes update them rather than inserting them again.
     */
    public static void flushToDb(){
        final long user = UserService.getCurrentUser().getId();

        if(!pendingPrompts.isEmpty() || !changedPrompts.isEmpty()){
            dao.savePrompts(user, changedPrompts, pendingPrompts);
        }

        loadedPrompts.putAll(pendingPrompts);
        pendingPrompts.clear();
        changedPrompts.clear();
    }

    /**
     * Counts one sent message and reports whether to prompt now. The record fetched here is the
     * same object incrementSent edits, so canPrompt sees the new count. Example: with no record
     * and thresholds 3 and 3, it prompts and a pending record with promptsTotal 1 is created. A
     * second call before flushing is then not eligible, because that record is pending.
     */
    public static boolean tryAddSent(long other, int sentPerPrompt, int receivedPerPrompt) {
        PromptRecord record = loadedPrompts.get(other);

        boolean shouldPrompt = false;
        boolean eligible = isEligible(record, other);

        // not eligible for prompt
        if(!eligible)
            return shouldPrompt;

        incrementSent(other);

        if(canPrompt(record, other, sentPerPrompt, receivedPerPrompt)) {
            shouldPrompt = true;
            recordPrompt(other);
        }

        return shouldPrompt;
    }

    /**
     * Same flow as tryAddSent, counting a received message instead.
     */
    public static boolean tryAddReceived(long other, int sentPerPrompt, int receivedPerPrompt) {
        PromptRecord record = loadedPrompts.get(other);

        boolean shouldPrompt = false;
        boolean eligible = isEligible(record, other);

        // not eligible for prompt
        if(!eligible)
            return shouldPrompt;

        incrementReceived(other);

        if(canPrompt(record, other, sentPerPrompt, receivedPerPrompt)) {
            shouldPrompt = true;
            recordPrompt(other);
        }

        return shouldPrompt;
    }

    /**
     * Only loaded records are counted; the day window is reset first, if it has expired, so the
     * increment lands in the current day.
     */
    private static void incrementSent(long otherUserId) {
        final PromptRecord current = loadedPrompts.get(otherUserId);

        if(current != null){
            final PromptRecord record = resetIfExpired(otherUserId, current);
            record.messagesSentToday ++;
            changedPrompts.put(otherUserId, record);
        }

    }

    private static void incrementReceived(long otherUserId) {
        final PromptRecord current = loadedPrompts.get(otherUserId);
        if(current != null){
            final PromptRecord record = resetIfExpired(otherUserId, current);
            record.messagesReceivedToday ++;
            changedPrompts.put(otherUserId, record);
        }
    }

    /**
     * Without a record, both caller thresholds must be at least 3. With a record, the caller
     * thresholds are not consulted: the last prompt must be more than a day ago and both of
     * today's counts at least 6. For example, 6 sent and 7 received gives true, and 6 and 5 gives
     * false.
     */
    private static boolean canPrompt(PromptRecord record, long otherUserId, int sentPerPrompt, int receivedPerPrompt) {

        long now = System.currentTimeMillis();
        boolean canAdd = false;

        if(record == null){
            canAdd = sentPerPrompt >= 3
                    && receivedPerPrompt >= 3;
        }
        else if(AppUtils.isMoreThanOneDayApart(record.lastPromptTimestamp, now)){
            canAdd = record.messagesReceivedToday >= 6
                    && record.messagesSentToday >= 6;
        }

        return canAdd;
    }
    /**
     * Not eligible when a new record is already pending for this partner, or when the partner has
     * had 3 prompts. Otherwise eligible unless the partner is known and already a favorite or a
     * friend; an unknown (null) user counts as eligible.
     */
    private static boolean isEligible(PromptRecord record, long otherUserId) {
        boolean eligible = true;

        if(record == null){
            if(pendingPrompts.containsKey(otherUserId)){
                eligible = false;
            }
        }
        else if(record.promptsTotal >= 3){
            eligible = false;
        }

        if(eligible){
            final User other = AppController.getUser(otherUserId);
            eligible = other == null || (!other.isFavorite() && !other.isFriend());
        }

        return eligible;
    }

    /**
     * A new record goes to pendingPrompts, not loadedPrompts, so until the next flush isEligible
     * blocks further prompts for that partner.
     */
    private static void recordPrompt(long otherUserId){
        PromptRecord record = loadedPrompts.get(otherUserId);

        if(record == null){
            record = PromptRecord.create();
            pendingPrompts.put(otherUserId, record);
        }
        else{
            changedPrompts.put(otherUserId, record);
        }

        record.lastPromptTimestamp = System.currentTimeMillis();
        record.promptsTotal ++;
    }


    /**
     * Starts a new day window, zeroing both counts, when firstMessageTimestamp lies more than a
     * day before now.
     */
    private static PromptRecord resetIfExpired(long otherUserId, PromptRecord record) {

        long now = System.currentTimeMillis();
        if (AppUtils.isMoreThanOneDayApart(record.firstMessageTimestamp, now)) {
            record.firstMessageTimestamp = now;
            record.messagesReceivedToday = 0;
            record.messagesSentToday = 0;
        }

        return record;
    }
}
