/*
 * Subclass of BrowserActivity that adds no members, so all its behavior is inherited.
 */
package com.belranix.android.activities.browseractivities;

import unnamed.BrowserActivity;

public class BelranixSafety extends BrowserActivity {
}
