package com.belranix.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppUtils;
import unnamed.CurrentUser;
import unnamed.ProfileApi;
import unnamed.ServerReplacementBase;

/**
 * Another user's profile, opened the way the lists open it, shows that user as the server has it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ServerReplacementBase {

    @Test
    public void anotherUsersProfileShowsTheirName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long halId = signUp("hal@example.com", "Hal", 1, 2);
        LoginManager.logout(app);
        signUp("ida@example.com", "Ida", 1, 2);
        CurrentUser.setUser(ProfileApi.getMyProfile());

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.openProfile(list, halId, -1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TextView name = (TextView) profile.getSupportActionBar().getCustomView().findViewById(R.id.profile_title_name);
        for (int i = 0; i < 200 && !"Hal".equals(name.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(halId, profile.getFeature().getUserId());
        assertEquals("Hal", name.getText().toString());
    }
}
