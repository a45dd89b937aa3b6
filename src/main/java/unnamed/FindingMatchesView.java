/*
 * Shows and hides a finding-matches loading state inside a given container: five circle images
 * pulse through a fade animator, a text appears and the user's picture is loaded. initViews must
 * run before showLoading or hideLoading, since it looks up the views and builds the animator both
 * use.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovan.android.R;

public class FindingMatchesView {

    private ViewGroup container;
    private CircleFadeAnimator loadingCircles;
    private TextView findingText;

    public FindingMatchesView(ViewGroup container) {
        this.container = container;
    }

    public void initViews() {
        final View loadingCirclesContainer = findView(R.id.loading_circles);
        // The circles start fully transparent; the animator controls their appearance from here.
        loadingCirclesContainer.setAlpha(0.0f);
        loadingCircles = new CircleFadeAnimator(loadingCirclesContainer);
        loadingCircles.addViews((ImageView) findView(R.id.loading_circle_1),
                (ImageView) findView(R.id.loading_circle_2),
                (ImageView) findView(R.id.loading_circle_3),
                (ImageView) findView(R.id.loading_circle_4),
                (ImageView) findView(R.id.loading_circle_5));
        findingText = (TextView) findView(R.id.text_finding_matches);
    }

    private View findView(int id) {
        return container.findViewById(id);
    }

    public void showLoading() {
        loadingCircles.startPulse();

        findingText.setVisibility(View.VISIBLE);

        // The picture view is looked up on each call and passed with a fixed file suffix.
        ImageLoader.showUserPicture(findView(R.id.loading_image_profile_picture), "_tn320.jpg");
    }

    public void hideLoading() {
        findingText.setVisibility(View.GONE);

        loadingCircles.fadeOutAndStop();
    }
}
