/*
 * Sets up a full-screen gallery picker on its own layout, reveals the test selector holder and
 * adds the picker's button view to it. The picker is refreshed on each resume and released on
 * pause, before the superclass pause runs.
 */
package com.belranix.android.chatmedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import unnamed.FullScreenGalleryPicker;
import unnamed.R2;

public class FullScreenQuickGalleryActivityTest extends Activity {

	FullScreenGalleryPicker gallery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gallery = new FullScreenGalleryPicker();
		gallery.setup(this, R2.Layouts.full_screen_gallery, R2.Ids.full_screen_gallery_list_view);
		ViewGroup selectorHolder = (ViewGroup) findViewById(R2.Ids.full_screen_gallery_test_selector);
		selectorHolder.setVisibility(View.VISIBLE);
		selectorHolder.addView(gallery.getButtonView());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		gallery.refresh();
	}

	@Override
	protected void onPause() {
		gallery.release();
		super.onPause();
	}
	
}
