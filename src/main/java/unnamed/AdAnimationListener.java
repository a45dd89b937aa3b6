/*
 * Listener that is handed to the ad layout strategy for ad show and hide events.
 */
package unnamed;

public interface AdAnimationListener {
	void onAdShow();

	void onAdHide();
}
