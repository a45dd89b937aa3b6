/*
 * Extends ActivityFeature with a view to display and a data-refresh hook.
 */
package unnamed;

import android.view.View;

public interface ViewFeature extends ActivityFeature {


    public View getView();

    public void onDataRefresh();

}
