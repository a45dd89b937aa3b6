package unnamed;

/**
 * Twitter helpers. Posts go through the Twitter app (TwitterShare), which holds the account, so
 * the app keeps no Twitter token of its own.
 */
public class TwitterUtils {

	public static final String TWITTER_PACKAGE = "com.twitter.android";

	/**
	 * Called on logout; there is no stored token to clear.
	 */
	public static void clearAccessToken() {
	}
}
