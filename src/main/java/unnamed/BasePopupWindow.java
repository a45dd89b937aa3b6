package unnamed;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Abstract base for popup windows that adds nothing beyond needing a Context to construct.
 */
public abstract class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
    }

}
