/*
 * Pairs a back-navigation option from BackStackManager with a long timestamp, both as public
 * fields.
 */
package unnamed;

import com.belranix.android.utils.backstackmanager.BackStackManager;

public class BackStackOption {
    public BackStackManager.BackOptionEnum backOption;
    public long timestamp;
}
