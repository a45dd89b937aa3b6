package com.belranix.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppUtils;
import unnamed.ChatRestCalls;
import unnamed.CurrentUser;
import unnamed.ProfileApi;
import unnamed.ServerConfigManager;
import unnamed.ServerReplacementBase;

/**
 * Another user's profile, opened the way the lists open it, shows that user as the server has it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ServerReplacementBase {

    /** Profile insights back on and both say-hi settings back to "off", as they are by default (a test may change them). */
    @After
    public void defaultConfig() {
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("profile_insights_enabled", "true"));
        sayHiSettings("off");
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

    @Test
    public void winkingAtAnotherUserTurnsTheWinkLabelToWinked() throws Exception {
        long halId = signUpHalThenIda("wink.example.com");
        // the wink button shows when neither say-hi setting is "hi" or "off"; winks stay on, the default
        sayHiSettings("wink");

        ProfileActivity profile = openProfile(halId, "Hal");
        TextView label = (TextView) profile.findViewById(R.id.profile_wink_txt);
        assertEquals("Wink", label.getText().toString());

        profile.findViewById(R.id.profile_wink).performClick();
        // the wink is in Ida's chat with Hal once the server has it
        for (int i = 0; i < 200 && ChatRestCalls.getChatMessages(halId, -1, 20).isEmpty(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Winked", label.getText().toString());
    }

    @Test
    public void unfavoritingWithinTwoSecondsKeepsTheGiftQuestionAway() throws Exception {
        long halId = signUpHalThenIda("favorite.example.com");
        ProfileActivity profile = openProfile(halId, "Hal");

        View favorite = profile.findViewById(R.id.profile_favorite);
        favorite.performClick();
        for (int i = 0; i < 200 && !ProfileApi.fetchUser(halId, false).isFavorite(); i++) {
            Thread.sleep(50);
        }
        favorite.performClick();
        for (int i = 0; i < 200 && ProfileApi.fetchUser(halId, false).isFavorite(); i++) {
            Thread.sleep(50);
        }
        // the "give a gift?" question would come 2 s after the add
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals("Remove from favorites", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static void sayHiSettings(String value) {
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("say_hi_setting_male", value));
        ServerConfigManager.getInstance().mergeConfig(Collections.singletonMap("say_hi_setting_female", value));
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
