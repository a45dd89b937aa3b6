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

    protected void registerView(View v) {
        this.views.add(v);
    }

    protected void releaseView(View v) {
        views.remove(v);
    }

    /**
     * iterates over all tracked views and asks the implementing adapter to
     * update each view.
     */
    public void rebindViews() {
        // bindView must not add or remove views here, or the iteration throws
        // ConcurrentModificationException.
        for (View view : views) {
            bindView(view);
        }
    }

    /**
     * is called when the view needs to be updated.
     */
    protected abstract void bindView(View view);

    /**
     * Clears the view set.
     */
    public void clearViews() {
        this.views.clear();
    }
}
