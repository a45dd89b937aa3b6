/*
 * Checks how ServerConfigManager turns string maps into a typed ServerConfiguration and how it
 * stores and reloads them, running on the plain Android Application class. The first test replaces
 * the config, merges one key over it, and reads typed values. It covers a number that does not
 * parse, a comma list, an enum and a key never sent. The second test saves to the serverConfig_sp
 * preferences and builds a fresh ServerConfiguration from them. It then shows that a later save
 * drops a key the new map lacks.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.belranix.android.connector.serverconfiguration.ServerConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerConfigTest {

    @Before
    public void setUp() {
        // Hands the Robolectric application to AppContext before each test, ahead of any config
        // call.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a map from alternating key and value arguments; map("a", "1", "b", "2") gives {a=1,
     * b=2}. An odd count throws ArrayIndexOutOfBoundsException at the last key, and a repeated key
     * keeps its later value.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void readsTheServersValuesMergesTheUsersAndKeepsDefaultsForMissingOrBadOnes() {
        // "six" does not parse as a number, so min_password_length keeps its default of 6. "5, 20"
        // carries a space after the comma, yet must still read as two ints.
        ServerConfigManager.getInstance().replaceConfig(map("chat_media_enabled", "false", "max_image_size", "640",
                "min_password_length", "six", "popularity_levels", "5, 20", "chat_row_style", "type_b"));
        // A merge overwrites only the keys given: max_image_size goes from 640 to 800 and the rest
        // stay.
        ServerConfigManager.getInstance().mergeConfig(map("max_image_size", "800"));

        ServerConfiguration config = ServerConfigManager.getCurrentConfig();
        assertFalse(config.isChatMediaEnabled());
        assertEquals(800, config.getMaxImageSize());
        assertEquals(6, config.getMinPasswordLength());
        assertArrayEquals(new int[] {5, 20}, config.getPopularityLevels());
        assertEquals(ServerConfiguration.ChatRowStyle.TYPE_B, config.getChatRowStyle());
        // The male say-hi setting was never sent, so its default "off" is expected.
        assertEquals("off", config.getSayHiSettingMale());
    }

    @Test
    public void aSavedConfigLoadsBackAndASaveDropsWhatTheNewConfigLacks() {
        ServerConfigManager.getInstance().replaceConfig(map("chat_media_enabled", "false", "max_image_size", "640"));
        ServerConfigManager.getInstance().saveToPreferences();
        ServerConfiguration loaded = new ServerConfiguration(prefs());
        assertFalse(loaded.isChatMediaEnabled());
        assertEquals(640, loaded.getMaxImageSize());

        // This map lacks max_image_size, so after the save the reload falls back to 1024. The
        // earlier saved 640 must not survive.
        ServerConfigManager.getInstance().replaceConfig(map("chat_media_enabled", "false"));
        ServerConfigManager.getInstance().saveToPreferences();
        loaded = new ServerConfiguration(prefs());
        assertFalse(loaded.isChatMediaEnabled());
        assertEquals(1024, loaded.getMaxImageSize());
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("serverConfig_sp", Context.MODE_PRIVATE);
    }
}
