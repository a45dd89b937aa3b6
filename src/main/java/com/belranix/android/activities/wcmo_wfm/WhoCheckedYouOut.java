/*
 * The who-list screen whose isFavoritesList returns false; the popup opens it when isWcmo is set.
 */
package com.belranix.android.activities.wcmo_wfm;

import unnamed.WhoBaseActivity;

public class WhoCheckedYouOut extends WhoBaseActivity {

    @Override
    public boolean isFavoritesList() {
        return false;
    }
    
}
