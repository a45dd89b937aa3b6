/*
 * Exercises PagedAsyncList directly, with no server and a plain Application. The first test gives
 * it a page source that records each offset it is asked for and returns pages of chosen sizes.
 * Each result is fed back through onItemsLoaded before the next load. The other tests fill an
 * ArrayAdapter with LiveNotification objects built from JSON. They run removeDuplicates with
 * NotificationCache's comparators, then check what remains and in what order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the feeds and the notifications list rest on: a paged list asks for the next offset by
 * the page size, or by the real count when more came back; the notifications list drops a repeated
 * notification and the one a newer notification replaces (its old id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagedListRulesTest {

    @Test
    public void theNextPageStartsAfterThePageSizeOrAfterALargerPage() {
        final List<Integer> offsets = new ArrayList<Integer>();
        // The source records each requested offset and returns 12 items for the first page and 4
        // for every later one.
        PagedAsyncList<String> list = new PagedAsyncList<String>(0).setServerCall(new PagedListSource<Void, Void, String>() {
            @Override
            public List<String> loadPage(int offset, int pageSize, Void... params) {
                offsets.add(offset);
                return Collections.nCopies(offsets.size() == 1 ? 12 : 4, "user");
            }

            @Override
            public void onItemsLoaded(List<String> items) {
            }

            @Override
            public void onFinished() {
            }
        }).setPageSize(10);

        // With a page size of 10, the 12 items at offset 0 move the next offset to 12; the 4 items
        // at offset 12 are fewer than 10, so the next offset is 12 + 10 = 22. The third load only
        // records 22.
        list.onItemsLoaded(list.loadItems());
        list.onItemsLoaded(list.loadItems());
        list.loadItems();

        assertEquals(Arrays.asList(0, 12, 22), offsets);
    }

    private static AppNotification notification(long id, long oldId) throws Exception {
        // The time field takes the id's value; oldid names the notification this one replaces, and
        // equals the id for one that replaces nothing.
        return new LiveNotification(new JSONObject().put("id", id).put("dt", id).put("title", "n" + id)
                .put("description", "").put("headertext", "").put("type", 100).put("oldid", oldId).put("imagepreviewurls", new JSONArray()));
    }

    @Test
    public void aRepeatedNotificationAndTheOneAReplacementNamesAreDropped() throws Exception {
        ArrayAdapter<AppNotification> adapter = new ArrayAdapter<AppNotification>(RuntimeEnvironment.getApplication(), 0);
        // Notification 7 replaces 5, so 5 must go; 6 appears twice and must be kept once.
        AppNotification replacement = notification(7, 5);
        AppNotification other = notification(6, 6);
        adapter.addAll(replacement, other, notification(5, 5), notification(6, 6));
        PagedAsyncList<AppNotification> list = new PagedAsyncList<AppNotification>(0, adapter);

        // Runs the key comparator first and the order comparator second; the result is the
        // replacement followed by notification 6.
        list.removeDuplicates(NotificationCache.getKeyComparator());
        list.removeDuplicates(NotificationCache.getOrderComparator());

        assertEquals(2, adapter.getCount());
        assertEquals(replacement, adapter.getItem(0));
        assertEquals(other, adapter.getItem(1));
    }

    @Test
    public void aNotificationRepeatedThreeTimesIsLeftOnce() throws Exception {
        ArrayAdapter<AppNotification> adapter = new ArrayAdapter<AppNotification>(RuntimeEnvironment.getApplication(), 0);
        // Three notifications with the same id, none replacing another.
        adapter.addAll(notification(5, 5), notification(5, 5), notification(5, 5));
        PagedAsyncList<AppNotification> list = new PagedAsyncList<AppNotification>(0, adapter);

        list.removeDuplicates(NotificationCache.getKeyComparator());

        assertEquals(1, adapter.getCount());
    }
}
