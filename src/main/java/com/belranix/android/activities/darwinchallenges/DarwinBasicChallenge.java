package com.belranix.android.activities.darwinchallenges;

import android.content.Intent;

import com.branovan.android.R;

import unnamed.DarwinChallengeActivity;
import unnamed.DarwinChallengeManager;

public class DarwinBasicChallenge extends DarwinChallengeActivity {

    @Override
    public Intent createResultIntent(DarwinChallengeManager darwinChallengeManager) {
        return darwinChallengeManager.getIntent(this);
    }

    @Override
    protected void onShow2() {
        // The content view is set before super.onShow2() and onRefresh3(), so both run against
        // this challenge's layout.
        setContentView(R.layout.darwin_basic_challenge);
        super.onShow2();
        onRefresh3();
    }
}
