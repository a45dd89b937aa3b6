package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon of a feature plan, switched by FeaturePlanIconFeature between its locked and unlocked image.
 */
public class PlanIconView extends ImageView {

	public PlanIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconResource(int resId) {
		setImageResource(resId);
	}
}
