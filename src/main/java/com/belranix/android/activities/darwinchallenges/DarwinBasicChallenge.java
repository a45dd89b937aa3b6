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
    protected void fillChallengeViews() {
        // The content view is set before super.fillChallengeViews() and setButtonListeners(), so both run against
        // this challenge's layout.
        setContentView(R.layout.darwin_basic_challenge);
        super.fillChallengeViews();
        setButtonListeners();
    }
}
