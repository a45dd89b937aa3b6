/*
 * A challenge screen that sets its own layout and sends taps on the buzz input button and on both
 * buzz edit fields to the shared confirm listener. On each resume it places a quadratic path on
 * the path view, sized from the display width. The result intent comes straight from the challenge
 * manager.
 */
package com.belranix.android.activities.darwinchallenges;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;

import com.belranix.android.widgets.PathDrawView;
import com.branovan.android.R;

import unnamed.AppUtils;
import unnamed.DarwinChallengeActivity;
import unnamed.DarwinChallengeManager;

public class DarwinBuzzChallenge extends DarwinChallengeActivity {

    @Override
    public Intent createResultIntent(DarwinChallengeManager darwinChallengeManager) {
        return darwinChallengeManager.getIntent(this);
    }

    private PathDrawView pathView;

    @Override
    protected void fillChallengeViews() {
        setContentView(R.layout.darwin_buzz_challenge);
        super.fillChallengeViews();
        setButtonListeners();

        View button = findViewById(R.id.darwin_challenge_buzz_input);
        button.setOnClickListener(confirmListener);

        View buzzEditFieldCam = findViewById(R.id.buzzEditFieldCamera);
        View buzzEditFieldText = findViewById(R.id.buzzEditFieldText);

        buzzEditFieldCam.setOnClickListener(confirmListener);
        buzzEditFieldText.setOnClickListener(confirmListener);

        pathView = (PathDrawView)findViewById(R.id.darwin_featureme_challenge_path);
    }

    @Override
    protected void onResume() {
        // pathView must already have been found by fillChallengeViews, and the points are
        // recomputed from the current display size on every resume.
        super.onResume();

        Point size = AppUtils.getDisplaySize(this);
        // If 10dp converts to 30px and 30dp to 90px on a display 1080px wide, x = 540 - 30 - 45 =
        // 465, and y is 50dp.
        Point end = new Point(size.x / 2 - AppUtils.dpToPx(10.0F) - AppUtils.dpToPx(30.0F) / 2, AppUtils.dpToPx(50.0F));
        int dist = AppUtils.dpToPx(25.0F);
        // The first point is (25dp, 10dp) and the third is one eighth of the width across and 1.2
        // times 50dp down, with the int cast dropping any fraction.
        pathView.setQuadPath(new Point(dist, AppUtils.dpToPx(10.0F)), end, new Point(size.x / 8, (int)(AppUtils.dpToPx(50.0F) * 1.2)));
    }
}
