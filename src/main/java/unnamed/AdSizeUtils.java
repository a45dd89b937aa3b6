package unnamed;

import android.graphics.Point;

import java.util.Map;

/**
 * Reads an ad's size, in pixels, from a custom event's server extras ("width" and "height").
 */
public class AdSizeUtils {

	/** The size the extras give, or defaultSize when they give none or no number. */
	public static Point getAdSize(Map<String, String> serverExtras, Point defaultSize) {
		if (serverExtras != null) {
			try {
				return new Point(Integer.parseInt(serverExtras.get("width")), Integer.parseInt(serverExtras.get("height")));
			} catch (NumberFormatException e) {
				// no size given
			}
		}
		return defaultSize;
	}
}
