/*
 * Gives features a shared findViewById that searches the parent feature's view, then the feature's
 * own view, then the host activity.
 */
package unnamed;

import android.view.View;

/**
 * helper class
 */
public abstract class FeatureBase implements ActivityFeature {

	protected FeatureActivity viewHost;
	protected CompoundFeature parentFeature;

	public void setParentFeature(CompoundFeature parent) {
		this.parentFeature = parent;
	}

	public View findViewById(int id) {
		// Returns null when neither view applies and viewHost is unset.
		return parentFeature != null && parentFeature instanceof ViewFeature ? ((ViewFeature) parentFeature).getView().findViewById(id) :
			(this instanceof ViewFeature) ? ((ViewFeature) this).getView().findViewById(id) :
				(viewHost != null ? viewHost.findViewById(id) : null);
	}
}
