/*
 * Loads prompt records into a caller map keyed by other user id, and saves changed and new records
 * separately.
 */
package unnamed;

import java.util.Map;

interface FavoritePromptStore {
    void loadPrompts(long userId, Map<Long, PromptRecord> toHashMap);
    void savePrompts(long userId, Map<Long, PromptRecord> changedValues, Map<Long, PromptRecord> insertables);
}
