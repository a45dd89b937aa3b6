package unnamed;

import android.app.Application;

import com.quantcast.measurement.service.QuantcastClient;
import com.belranix.android.services.UserService;

public class QuantcastStarter {
    public static void start(Application application) {
        // The cache age is passed only when the current user is loaded. Otherwise an empty string
        // is passed.
        QuantcastClient.startQuantcast(application, "YOUR_QUANTCAST_API_KEY",
                UserService.isCurrentUserLoaded() ? String.valueOf(UserService.getCacheAge()) : "", new String[0]);
    }
}
