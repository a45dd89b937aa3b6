/*
 * Contract for a single HTTP attempt. Its three exceptions tell the ApiRequest retry loop to
 * reauthenticate, stop, or retry.
 */
package unnamed;

import com.belranix.android.connector.jsoncalls.NoRetryServerErrorException;
import com.belranix.android.connector.jsoncalls.BelranixUserNotLoggedInException;

import java.io.IOException;

public interface RestCall {
    public abstract String call()
            throws NoRetryServerErrorException, BelranixUserNotLoggedInException, IOException;
}
