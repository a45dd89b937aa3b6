/*
 * Reports every device as supported, whatever context it is given.
 */
package unnamed;

import android.content.Context;

public class PermissiveChecker {

	public static boolean check(Context ctx) {
		return true;
	}
}
