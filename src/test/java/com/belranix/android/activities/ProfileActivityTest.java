package com.belranix.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppUtils;
import unnamed.CurrentUser;
import unnamed.ProfileApi;
import unnamed.ServerConfigManager;
import unnamed.ServerReplacementBase;

/**
 * Another user's profile, opened the way the lists open it, shows that user as the server has it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ServerReplacementBase {

    /** Profile insights back on, as they are by default (a test may turn them off). */
    @After
    public void insightsOn() {
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("profile_insights_enabled", "true"));
    }

    @Test
    public void anotherUsersProfileShowsTheirName() throws Exception {
        long halId = signUpHalThenIda("example.com");

        ProfileActivity profile = openProfile(halId, "Hal");

        assertEquals(halId, profile.getFeature().getUserId());
        assertEquals("Hal", titleName(profile).getText().toString());
    }

    @Test
    public void anotherUsersProfileOpensWithInsightsTurnedOff() throws Exception {
        long halId = signUpHalThenIda("plain.example.com");
        // the server's config as the app merges it: profile header on (the default), insights off
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("profile_insights_enabled", "false"));

        ProfileActivity profile = openProfile(halId, "Hal");

        assertEquals("Hal", titleName(profile).getText().toString());
    }

    /** Hal signs up, then Ida, who stays logged in; returns Hal's id. */
    private static long signUpHalThenIda(String domain) {
        long halId = signUp("hal@" + domain, "Hal", 1, 2);
        LoginManager.logout(RuntimeEnvironment.getApplication());
        signUp("ida@" + domain, "Ida", 1, 2);
        CurrentUser.setUser(ProfileApi.getMyProfile());
        return halId;
    }

    /** Opens the user's profile as a list row does, and waits for the name in its title. */
    private static ProfileActivity openProfile(long userId, String name) throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.openProfile(list, userId, -1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && !name.equals(titleName(profile).getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return profile;
    }

    private static TextView titleName(ProfileActivity profile) {
        return (TextView) profile.getSupportActionBar().getCustomView().findViewById(R.id.profile_title_name);
    }
}
