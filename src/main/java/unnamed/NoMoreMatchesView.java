/*
 * Holds the no-more-matches panel, kept visible at alpha 0 so it can be faded in or made opaque at
 * once. Both ways of showing it log analytics and an event, while hide only returns its alpha to
 * 0.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.branovan.android.R;

public class NoMoreMatchesView {

    View noMoreMatchesView;
    private final ObjectAnimator fadeInAnimator;

    public NoMoreMatchesView(ViewGroup container) {
        this.noMoreMatchesView = container.findViewById(R.id.interested_no_more_matches_holder);

        // Visible but transparent, so later alpha changes alone show or hide it.
        noMoreMatchesView.setVisibility(View.VISIBLE);
        noMoreMatchesView.setAlpha(0.0f);

        fadeInAnimator = ViewAnimations.createFadeInAnimator(noMoreMatchesView);
    }

    public void show() {
        noMoreMatchesView.setAlpha(1.0f);
        trackShown();
    }

    void startAnimation() {
        ViewAnimations.fadeIn(fadeInAnimator);
        trackShown();
    }

    private void trackShown() {
        AnalyticsJsonBuilder.sendEvent("interested.card.nomore.show");
        EventLogger.getInstance().logEvent("Interested - No More Users");
    }

    public void hide() {
        noMoreMatchesView.setAlpha(0.0f);
    }
}
