/*
 * Uses reflection to compare each static int field of the listed holder classes with the field of
 * the same name in the generated R class for its resource type. The type comes from the number
 * itself. More than 2000 fields must be checked, so a holder list that matched almost nothing
 * would fail. Two direct checks follow the loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.branovan.android.R;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numbers the hand-made holders keep reach the resources of the same names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedResourcesTest {

    @Test
    public void everyHolderNumberIsTheGeneratedIdOfItsName() throws Exception {
        Class<?>[] holders = {R2.Colors.class, R2.Dimens.class, R2.Drawables.class, R2.Ids.class, R2.Layouts.class,
                R2.Strings.class, R2.Style.class, ResourceIds.drawable.class, ResourceIds2.DrawableIds.class,
                ResourceIds2.StringIds.class, AppResources.StringIds.class, StringResources.Strings.class,
                ellara.dan.cwac_camera.R.string.class, ellara.dan.cwac_camera.R.xml.class};
        int checked = 0;
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                // Fields that are not static or not int are skipped and not counted.
                if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) continue;
                int number = field.getInt(null);
                // If the number names no resource, getResourceTypeName throws and the test fails.
                // Otherwise the type picks the nested R class, for example R$string.
                String type = RuntimeEnvironment.getApplication().getResources().getResourceTypeName(number);
                assertEquals(holder.getName() + "." + field.getName(), number,
                        R.class.getClassLoader().loadClass(R.class.getName() + "$" + type)
                                .getField(field.getName()).getInt(null));
                checked++;
            }
        }
        assertEquals(true, checked > 2000);
        assertEquals(R.string.you_are_now_number, R2.Strings.you_are_now_number);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                RuntimeEnvironment.getApplication().getString(ellara.dan.cwac_camera.R.string.app_name));
    }
}
