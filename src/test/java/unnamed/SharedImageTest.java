package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.belranix.android.activities.ShareImageHandler;
import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An image shared from another app is handed, with its stream, to the meet-people tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SharedImageTest extends ServerReplacementBase {

    @Test
    public void aSharedImageGoesToTheMeetPeopleTab() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        Intent shared = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        ShareImageHandler handler = Robolectric.buildActivity(ShareImageHandler.class, shared).create().get();

        Intent forwarded = shadowOf(handler).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(MainTabs.MEET_PEOPLE, forwarded.getSerializableExtra("active_page"));
        assertEquals(14, forwarded.getIntExtra("FIND_FLIRTS_SHOW_VIEW", 0));
        assertEquals(image, forwarded.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(handler.isFinishing());
    }
}
