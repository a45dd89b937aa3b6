/*
 * Checks AgeUtils.getAge for a birth date exactly twenty years before now (20), then for one a day
 * later whose birthday this year is still ahead (19).
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgeUtilsTest {

    @Test
    public void ageDropsByOneUntilTheBirthdayIsReached() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -20);
        assertEquals(20, AgeUtils.getAge(birth.getTime()));
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(19, AgeUtils.getAge(birth.getTime()));
    }
}
