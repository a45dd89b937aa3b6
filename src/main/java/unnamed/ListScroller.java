/*
 * Contract for jumping a ListView to a row or scrolling it by pixels.
 */
package unnamed;

import android.widget.ListView;

public interface ListScroller {
    void scrollToPosition( ListView list, int position );
    void scrollByOffset( ListView list, int yOffset, int duration );
}
