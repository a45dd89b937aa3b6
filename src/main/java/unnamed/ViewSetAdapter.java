package unnamed;

import android.content.Context;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public abstract class ViewSetAdapter extends BaseContextAdapter {

    /**
     * A set, so a view added twice is tracked once. Iteration order is unspecified, and views stay
     * referenced until they are removed or cleared.
     */
    protected Set<View> views = new HashSet<View>();

    public ViewSetAdapter(Context context) {
        super(context);
    }

    protected void addView(View v) {
        this.views.add(v);
    }

    protected void removeView(View v) {
        views.remove(v);
    }

    /**
     * iterates over all tracked views and asks the implementing adapter to
     * update each view.
     */
    public void updateAllViews() {
        // updateView must not add or remove views here, or the iteration throws
        // ConcurrentModificationException.
        for (View view : views) {
            updateView(view);
        }
    }

    /**
     * is called when the view needs to be updated.
     */
    protected abstract void updateView(View view);

    /**
     * Clears the view set.
     */
    public void clearViews() {
        this.views.clear();
    }
}
