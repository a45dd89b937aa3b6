/*
 * Static helpers for density conversion and for measuring, sizing, locating and revealing views;
 * none of them keep state.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belranix.android.BaseConstants;

public class ViewUtils {
    public static int dpToPx(float dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 2.625 gives 7.875 +
        // 0.5, so 8 px.
        return (int) (dp * scale + 0.5f);
    }

    public static void measureView(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a parent spec of 0, a positive width becomes an exact spec and match or wrap widths
        // become unspecified; height follows the same split below, so the view is measured at its
        // natural size.
        int measuredWidth = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int measuredHeight;
        if (layoutParams.height > 0) {
            measuredHeight = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
        } else {
            measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        v.measure(measuredWidth, measuredHeight);
    }

    public static int pxToDp(float px, Context context) {
        // A null context falls back to the app-wide one from AppContext.
        if (context == null) {
            context = AppContext.getContext();
        }

        // Rounds to nearest: 100 px at density 2.0 gives 50 dp.
        float dp = px / context.getResources().getDisplayMetrics().density;
        return (int) (dp + 0.5f);
    }

    /**
     * Checks whether the given view is placed somewhere below the android.R.id.content view.
     */
    public static boolean isInRootContent(View view) {
        View checkedView = view;
        // The walk stops at the first parent that isn't a View, such as the window root, and the
        // view's own id is never checked.
        while (checkedView.getParent() != null && checkedView.getParent() instanceof View) {
            View parentView = (View) checkedView.getParent();
            if (parentView.getId() == android.R.id.content) {
                return true;
            }
            checkedView = parentView;
        }
        return false;
    }

    public static void setViewHeight(View view, int h) {
        // The view must already have layout params set.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = h;
        view.setLayoutParams(params);
    }

    public static void makeChildrenVisible(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            boolean allowVisibleChanges = true;
            if (TextView.class.isInstance(v)) {
                TextView tv = (TextView) v;
                String txt = tv.getText().toString();
                // TextViews whose text starts with "v.child" keep their current visibility.
                if (txt.startsWith("v.child")) {
                    allowVisibleChanges = false;
                }
            }
            try {
                if (allowVisibleChanges) {
                    v.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException npe) {
                if (BaseConstants.isTestMode())
                    Log.e("skouterror", "trying to make view visible", npe);
            }

            // Recursion descends into each nested ViewGroup after making it visible.
            if (v instanceof ViewGroup) {
                makeChildrenVisible((ViewGroup) v);
            }
        }
    }
}
