package com.belranix.android.activities.browseractivities;

import unnamed.BrowserActivity;

/**
 * Adds no members; all behaviour is inherited from BrowserActivity.
 */
public class BelranixBlog extends BrowserActivity {

}
