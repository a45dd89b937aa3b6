/*
 * Generic ImageListAdapter base whose constructors pass a supportedDownloadPositions value and an
 * optional initial list straight to the superclass; notifyDataSetChanged only forwards.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public abstract class BaseListAdapter<T> extends ImageListAdapter<T> {

    public BaseListAdapter(Context context, int supportedDownloadPositions, List<T> elements) {
        super(context, supportedDownloadPositions, elements);
    }

    public BaseListAdapter(Context context, int supportedDownloadPositions) {
        super(context, supportedDownloadPositions);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
