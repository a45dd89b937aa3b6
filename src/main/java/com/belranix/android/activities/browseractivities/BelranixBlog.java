package com.belranix.android.activities.browseractivities;

import unnamed.n;

/**
 * Adds no members; all behaviour is inherited from n.
 */
public class BelranixBlog extends n {

}
