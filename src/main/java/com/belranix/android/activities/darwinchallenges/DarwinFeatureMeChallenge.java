/*
 * A challenge screen whose top background tap confirms, and whose resume places the same quadratic
 * path geometry on its path view. Its result intent is built from the manager's current challenge
 * and marked as coming from a Darwin challenge and not from meet people. Any positive point reward
 * in the challenge JSON is forwarded.
 */
package com.belranix.android.activities.darwinchallenges;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;

import com.belranix.android.widgets.PathDrawView;
import com.branovan.android.R;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DarwinChallenge;
import unnamed.DarwinChallengeActivity;
import unnamed.DarwinChallengeManager;
import unnamed.DebugLog;

public class DarwinFeatureMeChallenge extends DarwinChallengeActivity {
    @Override
    public Intent createResultIntent(DarwinChallengeManager darwinChallengeManager) {
        // Stays null when the manager has no current challenge, so callers can receive null.
        Intent ret = null;

        DarwinChallenge instance = darwinChallengeManager.getChallenge();
        if (instance != null) {
            ret = darwinChallengeManager.buildIntent(this, instance);
            ret.putExtra("fromDarwinChallenge", true);
            ret.putExtra("started_from_meet_people", false);

            // Pass on the challenge's point reward, if it has one
            JSONObject instanceJSON = instance.getJson();
            if (instanceJSON != null) {
                // optInt yields 0 when "points" is absent or not numeric, so no reward extra is
                // added in that case.
                int freePoints = instanceJSON.optInt("points");
                DebugLog.logVerbose("skoutdarwin", "DarwinFeatureMeChallenge.generateIntent() freepoints:" + freePoints);
                // Zero and negative rewards are not forwarded.
                if (freePoints > 0) {
                    ret.putExtra("preferredPoints", freePoints);
                }
            }
        }
        return ret;
    }

    private PathDrawView pathView;

    @Override
    protected void fillChallengeViews() {
        setContentView(R.layout.darwin_feature_me_challenge);
        super.fillChallengeViews();
        setButtonListeners();

        View background = findViewById(R.id.darwin_challenge_bg_top);
        background.setOnClickListener(confirmListener);

        pathView = (PathDrawView)findViewById(R.id.darwin_featureme_challenge_path);
    }

    @Override
    protected void onResume() {
        // pathView is set in fillChallengeViews, and the path is rebuilt from the display size on
        // every resume.
        super.onResume();

        Point size = AppUtils.getDisplaySize(this);
        Point end = new Point(size.x / 2 - AppUtils.dpToPx(10.0F) - AppUtils.dpToPx(30.0F) / 2, AppUtils.dpToPx(50.0F));
        int dist = AppUtils.dpToPx(25.0F);
        pathView.setQuadPath(new Point(dist, AppUtils.dpToPx(10.0F)), end, new Point(size.x / 8, (int)(AppUtils.dpToPx(50.0F) * 1.2)));
    }
}
