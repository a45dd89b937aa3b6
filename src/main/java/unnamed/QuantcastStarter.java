package unnamed;

import android.app.Application;

import com.quantcast.measurement.service.QuantcastClient;
import com.belranix.android.services.UserService;

public class QuantcastStarter {
    public static void start(Application application) {
        // The current user id is passed only when the current user is loaded. Otherwise an empty string
        // is passed.
        QuantcastClient.startQuantcast(application, "YOUR_QUANTCAST_API_KEY",
                UserService.isCurrentUserLoaded() ? String.valueOf(UserService.getCurrentUserId()) : "", new String[0]);
    }
}
