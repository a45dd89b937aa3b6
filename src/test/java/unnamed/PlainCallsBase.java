package unnamed;

import com.belranix.android.BaseConstants;
import com.branovan.android.R;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import server.ServerReplacement;

/**
 * Base of the tests that make the app's server calls without its Application: the server
 * replacement starts for each test, the app's server addresses follow it, and the REST calls go
 * over plain HTTP.
 */
public abstract class PlainCallsBase {

    protected ServerReplacement server;

    @Before
    public void startServer() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        server = ServerReplacement.start();
        BaseConstants.setServers(R.string.app_name);
        RestCalls.setRestClient(Accounts.plainCalls());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(BaseConstants.SERVER_URL_PROPERTY);
    }
}
