/*
 * Generic image-list adapter base whose notifyDataSetChanged simply defers to ImageListAdapter.
 */
package unnamed;

import android.content.Context;

public abstract class SimpleBaseAdapter<T> extends ImageListAdapter<T> {


    public SimpleBaseAdapter(Context context) {
        super(context);

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
