package unnamed;

import android.app.Activity;

/**
 * An MREC ad that slides into a container after the configured number of ticks, then again
 * after every interval. The views come from the shared MREC cache, which has its own ad unit.
 */
public class MrecAdView extends AdRotator {

	public MrecAdView(AdLayoutParams params, Activity activity, String adUnitId, String adKey, int containerId) {
		super(new MrecAdInflater(params.layoutId, params.hideActionBar), activity,
				ServerConfigManager.getCurrentConfig().getAdInitialCount(),
				ServerConfigManager.getCurrentConfig().getAdInterval(), containerId);
	}
}
