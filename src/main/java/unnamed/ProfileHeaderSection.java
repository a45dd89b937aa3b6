/*
 * Shows a profile's info block inside a header container that is cut down to six visible fields,
 * with a view-more control that animates it to full height. Collapsing is posted to the container
 * so it runs after layout, and it is skipped once expanded is set. Expanding measures the full
 * content height and animates to it. Layout changes in the info view trigger the collapse again,
 * and users for whom isMeetMeUser is true are expanded at once with the control hidden.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.activityfeatures.profile.components.ProfileInfo;
import com.belranix.android.connector.User;
import com.branovan.android.R;

public class ProfileHeaderSection implements View.OnClickListener {

    private ViewGroup container;
    private View viewMore;
    private View extraView;
    private boolean expanded = false;
    private ProfileInfo info = null;

    public ProfileHeaderSection(View root) {
        container = (ViewGroup)root.findViewById(R.id.profile_header_container);
        viewMore = root.findViewById(R.id.profile_header_view_more_info);
        viewMore.setOnClickListener(this);
    }

    public void setInfo(ProfileInfo info) {
        this.info = info;

        // Inserted at index 0 so it sits above any extra view, which is appended at the end.
        container.addView(info.getRootView(), 0);
        info.getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A change in the info view's bottom means its height changed, so the cut point is
                // computed again.
                if (bottom != oldBottom) {
                    scheduleCollapse();
                }
            }
        });
    }

    public void setExtraView(View extra) {
        if(extraView != extra) {
            // The previous extra view is detached from whatever parent holds it before the new one
            // is added, since a view can only have one parent.
            if(extraView != null && extraView.getParent() != null) {
                ViewGroup parent = (ViewGroup) extraView.getParent();
                parent.removeView(extraView);
            }
            extraView = extra;
            if(extraView != null) {
                container.addView(extraView);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_header_view_more_info:
                animateExpand(true);
                break;
        }
    }

    public void onUserLoaded(User user, ProfileInfo info) {
        if (user != null) {
            if (!user.isMeetMeUser()) {
                expanded = false;
                if (extraView != null) {
                    extraView.setVisibility(View.VISIBLE);
                }
                scheduleCollapse();
            } else {
                // Set before the posted expand, so a scheduled collapse cannot cut the container
                // in the meantime.
                expanded = true;
                viewMore.setVisibility(View.GONE);
                if (extraView != null) {
                    extraView.setVisibility(View.GONE);
                }

                // Posted so the container has a width when animateExpand measures it; passing
                // false makes the expand take zero duration.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        animateExpand(false);
                    }
                });
            }
        }
    }

    public void scheduleCollapse() {
        if (info == null || expanded) {
            return;
        }

        // Posted because the field views' tops are valid only after layout.
        container.post(new Runnable() {
            @Override
            public void run() {
                applyCollapse();
            }
        });
    }

    private void applyCollapse() {

        if(container == null)
            return;
            View firstHiddenItem = null;
            int fieldsVisible = 0;
            int maxFields = 6;

            //get position to cut based on fields visible
            for (ProfileInfo.Field field : ProfileInfo.Field.values()) {
                if (info.isFieldVisible(field)) {
                    fieldsVisible++;
                }
                if (fieldsVisible > maxFields) {
                    DebugLog.logVerbose("skoutcollapse", "found: " + field.name());
                    if (info.getContainerView(field) != null) {
                        firstHiddenItem = info.getContainerView(field);
                    } else if (info.getTitleView(field) != null) {
                        firstHiddenItem = info.getTitleView(field);
                    } else {
                        firstHiddenItem = info.getValueView(field);
                    }
                    break;
                }
            }
            int heightToCut = 0;
            if (firstHiddenItem == null) {
                // With six or fewer visible fields, the height is the info view's full height, so
                // nothing is hidden, though the control is still shown.
                heightToCut = info.getRootView().getHeight();
                DebugLog.logVerbose("skoutcollapse", "not found");
            } else {
                heightToCut = firstHiddenItem.getTop();
            }

            DebugLog.logVerbose("skoutcollapse", "height: " + heightToCut);

            //cut the field at this position
            ViewUtils.setViewHeight(container, heightToCut);
            viewMore.setVisibility(View.VISIBLE);
    }

    private void animateExpand(boolean smooth) {
        expanded = true;

        final int currentHeight = container.getMeasuredHeight();
        // Measures with the current width fixed and the height unspecified, giving the height the
        // content wants as the animation target.
        container.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ValueAnimator growAnimation = ValueAnimator.ofInt(currentHeight, container.getMeasuredHeight());

        growAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewUtils.setViewHeight(container, (int)animation.getAnimatedValue());
            }
        });
        growAnimation.addListener(new ViewAnimations.EmptyAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator hideAnim) {
                // Restoring WRAP_CONTENT at the end lets the container follow later content
                // changes instead of staying at the last animated pixel height.
                ViewUtils.setViewHeight(container, ViewGroup.LayoutParams.WRAP_CONTENT);
                viewMore.setVisibility(View.GONE);
            }
        });
        if (smooth) {
            growAnimation.setDuration(container.getResources().getInteger(android.R.integer.config_longAnimTime));
        } else {
            growAnimation.setDuration(0);
        }
        growAnimation.start();
    }
}
