/*
 * Hosts a full-screen gallery picker and shows the picker's button view in the action bar in place
 * of the title. The picker is built once in onCreate, refreshed on each resume, and released on
 * each pause before the base pause runs.
 */
package com.belranix.android.activities;

import android.support.v7.app.ActionBar;
import android.os.Bundle;

import com.branovan.android.R;

import unnamed.FeatureActivity;
import unnamed.FullScreenGalleryPicker;

public class FullScreenGallery extends FeatureActivity {

    FullScreenGalleryPicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        picker = new FullScreenGalleryPicker();
        picker.setup(this, R.layout.full_screen_gallery, R.id.full_screen_gallery_list_view);

        actionBar.setCustomView(picker.getButtonView());
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        picker.refresh();
    }

    @Override
    protected void onPause() {
        picker.release();
        super.onPause();
    }
}
