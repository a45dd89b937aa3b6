/*
 * The who-list screen whose isFavoritesList returns true; the popup opens it when isWcmo is false.
 */
package com.belranix.android.activities.wcmo_wfm;

import unnamed.WhoBaseActivity;

public class WhoFavoritedMe extends WhoBaseActivity {

    @Override
    public boolean isFavoritesList() {
        return true;
    }
   
}
