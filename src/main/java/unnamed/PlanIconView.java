package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the locked or unlocked icon of a feature plan.
 */
public class PlanIconView extends ImageView {

	public PlanIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconResource(int resId) {
		setImageResource(resId);
	}
}
