package unnamed;

import com.belranix.android.utils.login.LoginManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import server.ServerReplacement;

/**
 * Base of the tests that run the app against the server replacement: the server starts before the
 * app (which reads the server setting as it starts), the app logs out after each test so no stored
 * login leaks into the next, and the server stops after the class.
 */
public abstract class ServerReplacementBase {

    protected static ServerReplacement server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerReplacement.start();
    }

    @After
    public void logOut() {
        LoginManager.logout(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signs up through LoginManager, born 7 August 1994, with the password "secret1"; returns the new id. */
    protected static long signUp(String email, String name, int gender, int interestedIn) {
        LoginManager.RegistrationProfile profile = new LoginManager.RegistrationProfile();
        profile.name = name;
        profile.gender = gender;
        profile.interestedIn = interestedIn;
        profile.birthday = "07/08/1994";
        LoginManager.registerUser(LoginParams.createWithProfile(email, "secret1", profile));
        return ProfileApi.getMyProfile().getId();
    }
}
