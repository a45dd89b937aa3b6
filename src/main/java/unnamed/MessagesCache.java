/*
 * Concrete subclass of BaseMessagesCache that adds nothing, so all behavior is inherited.
 */
package unnamed;

import com.belranix.android.utils.caches.BaseMessagesCache;

public class MessagesCache extends BaseMessagesCache{
}
