/*
 * Click listener that runs its Runnable only when one is set and NetworkHelper.isOnlineOrNotify
 * returns true for the view's context.
 */
package unnamed;

import android.view.View;

public class RunnableClickListener implements View.OnClickListener {
    private Runnable action = null;

    public RunnableClickListener(Runnable action) {
        this.action = action;
    }

	@Override
	public void onClick(View v) {
		if (action != null && NetworkHelper.isOnlineOrNotify(v.getContext())) {
			action.run();
		}
	}
}
