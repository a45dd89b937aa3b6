/*
 * Abstract non-generic ImageListAdapter base built from a Context; its notifyDataSetChanged
 * override only calls the superclass.
 */
package unnamed;

import android.content.Context;

public abstract class BaseContextAdapter extends ImageListAdapter {

    public BaseContextAdapter(Context context) {
        super(context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
