package com.belranix.android.activities;

public class CameraActivityWithSystemBack extends CameraActivity {

    @Override
    public boolean restartAppIfNeeded() {
        return false;
    }
}
