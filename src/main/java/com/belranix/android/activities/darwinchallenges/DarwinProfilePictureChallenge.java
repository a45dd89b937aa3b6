/*
 * A challenge screen with its own layout and button listeners. Its result intent comes straight
 * from the manager, and its image switches to the female profile icon when the current user's sex
 * value is 1.
 */
package com.belranix.android.activities.darwinchallenges;

import android.content.Intent;
import android.widget.ImageView;

import com.belranix.android.services.UserService;
import com.branovan.android.R;

import unnamed.DarwinChallengeActivity;
import unnamed.DarwinChallengeManager;

public class DarwinProfilePictureChallenge extends DarwinChallengeActivity {
    @Override
    public Intent createResultIntent(DarwinChallengeManager darwinChallengeManager) {
        return darwinChallengeManager.getIntent(this);
    }

    @Override
    protected void fillChallengeViews() {
        setContentView(R.layout.darwin_profile_pic_challenge);
        super.fillChallengeViews();
        setButtonListeners();

        // Without a current user, or with any sex value other than 1, the layout's own image is
        // kept.
        if (UserService.getCurrentUser() != null) {
            if (UserService.getCurrentUser().getSexInt() == 1) {
                ((ImageView) findViewById(R.id.darwin_challenge_image)).setImageResource(R.drawable.profile_icon_female);
            }
        }
    }
}
