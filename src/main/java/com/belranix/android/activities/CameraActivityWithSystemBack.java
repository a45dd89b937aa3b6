/*
 * The same camera screen, with navigateBack overridden to return false.
 */
package com.belranix.android.activities;

public class CameraActivityWithSystemBack extends CameraActivity {

    @Override
    public boolean navigateBack() {
        return false;
    }
}
