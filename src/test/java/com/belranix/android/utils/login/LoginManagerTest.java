/*
 * Drives sign-up and log-in through LoginManager against the server replacement from
 * ServerReplacementBase, then checks the result code, the server's message, session validity and
 * the profile read back. The register helper fills the registration flow's saved profile, gender
 * search and credentials, then registers from LoginParams.loadPreLogin. Every account it creates
 * has the password "secret1", which the log-in tests reuse. Tests that log in first log out, so
 * the session check starts false and only the log-in under test can open a session.
 */
package com.belranix.android.utils.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belranix.android.activities.registrationflow.RegistrationFlowManager;
import com.belranix.android.connector.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LoginOutcome;
import unnamed.LoginParams;
import unnamed.ProfileApi;
import unnamed.ServerReplacementBase;

/**
 * Sign-up and log-in through LoginManager, the way the registration screens and the login screens
 * call it, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest extends ServerReplacementBase {

    /** No stored login is left for the next test. */
    /** What the two sign-up screens save before the sign-up task runs. */
    static LoginOutcome register(String email, String name, String birthday, int gender, int interestedIn) {
        Context context = RuntimeEnvironment.getApplication();
        // The flow manager is a singleton, and loadPreLogin reads back what is saved here, so
        // every save must come before registerUser.
        RegistrationFlowManager flow = RegistrationFlowManager.getInstance();
        flow.savePreloginProfile(name, birthday, false, true);
        flow.savePreloginGenderSearch(gender, interestedIn);
        // Every account gets the fixed password "secret1", so a log-in test only needs the email
        // to match.
        flow.savePreloginCredentials(context, email, "secret1", false, "");
        return LoginManager.registerUser(LoginParams.loadPreLogin());
    }

    @Test
    public void signUpCreatesTheAccountWithTheFormsBirthdayAndInterest() {
        // Gender 1 with interest 2 should come back as interested-in 2. The birthday is in
        // month/day/year order, and the age check is a lower bound so it keeps holding as time
        // passes.
        LoginOutcome outcome = register("ann@example.com", "Ann", "12/25/1990", 1, 2);

        assertEquals(LoginManager.Results.SUCCESSFUL, outcome.getResults());
        assertTrue(LoginManager.isSessionValid());
        User me = ProfileApi.getMyProfile();
        assertEquals("Ann", me.getFirstName());
        assertTrue(me.getAge() >= 34);
        assertEquals(2, me.getInterestedInInt());
    }

    @Test
    public void signUpWithATakenEmailIsRefusedWithTheServersReason() {
        // The first call takes the email, so the identical second call is expected to fail with
        // the server's own message passed through unchanged.
        register("bob@example.com", "Bob", "01/02/1991", 2, 1);

        LoginOutcome outcome = register("bob@example.com", "Bob", "01/02/1991", 2, 1);

        assertEquals(LoginManager.Results.UNSUCCESSFUL, outcome.getResults());
        assertEquals("This e-mail is already registered", outcome.getMessage());
    }

    @Test
    public void logInWithThePasswordOpensASession() {
        register("cid@example.com", "Cid", "03/04/1992", 2, 1);
        // Logging out right after sign-up clears the session the sign-up opened, which the next
        // assertion confirms.
        LoginManager.logout(RuntimeEnvironment.getApplication());
        assertFalse(LoginManager.isSessionValid());

        LoginOutcome outcome = LoginManager.loginWithRemember(RuntimeEnvironment.getApplication(),
                LoginParams.createWithProfile("cid@example.com", "secret1", null));

        assertEquals(LoginManager.Results.SUCCESSFUL, outcome.getResults());
        assertTrue(LoginManager.isSessionValid());
        assertEquals("Cid", ProfileApi.getMyProfile().getFirstName());
    }

    @Test
    public void logInWithAWrongPasswordIsRefused() {
        register("dee@example.com", "Dee", "05/06/1993", 1, 2);
        LoginManager.logout(RuntimeEnvironment.getApplication());

        // The profile argument is null, as in the successful log-in, so only the password differs
        // between the two log-in tests.
        LoginOutcome outcome = LoginManager.loginWithRemember(RuntimeEnvironment.getApplication(),
                LoginParams.createWithProfile("dee@example.com", "wrong", null));

        assertEquals(LoginManager.Results.UNSUCCESSFUL, outcome.getResults());
        assertEquals("Wrong e-mail or password", outcome.getMessage());
        // A refused log-in must leave no session behind, not just return an unsuccessful result.
        assertFalse(LoginManager.isSessionValid());
    }
}
