/*
 * Invite-friends screen used as a registration step. Skip, home, and the back key all call
 * finishInviting, which hands control to RegistrationFlowManager to move to the next page instead
 * of simply closing the screen.
 */
package com.belranix.android.activities.registrationflow;

import android.view.KeyEvent;
import android.view.MenuItem;

import com.belranix.android.activities.invitefriends.InviteFriends;
import com.branovan.android.R;

import unnamed.BaseActivity;

public class RegStepFourInviteFriends extends InviteFriends {
    @Override
    public void finishInviting() {
        RegistrationFlowManager.getInstance().proceedToNextPage((BaseActivity) this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items are consumed here, so neither reaches the base class handling.
        if ((item.getItemId() == R.id.menu_skip) || item.getItemId() == android.R.id.home) {
            finishInviting();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so the default back behaviour never runs on this step.
            finishInviting();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
