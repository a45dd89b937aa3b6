package com.belranix.android.activities;

import android.content.Intent;
import android.os.Bundle;

import unnamed.AppUtils;
import unnamed.FeatureActivity;

/**
 * Receives image/text intents shared from other applications and forwards them
 * with the photo view selected.
 */
@SuppressWarnings("unused") // this is an activity launched by the OS
public class ShareImageHandler extends FeatureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forwardShareIntent();
    }
    
    /**
     * The incoming intent is passed to AppUtils and then relaunched with the show-view extra set
     * to 14. finish() runs even when there is no intent.
     */
    private void forwardShareIntent() {
        Intent i = this.getIntent();
        if ( i != null ) {
            AppUtils.routeToMeetPeople(this, i);
            i.putExtra( "FIND_FLIRTS_SHOW_VIEW", 14 );
            startActivity(i);
        }
        finish();
    }
    
}
