/*
 * Shows the side menu tutorial without a title bar, records in the "SideMenuPrefs" preferences
 * that it has been shown, and leaves through navigateBack when its container is tapped.
 */
package com.belranix.android.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.branovan.android.R;

import unnamed.BaseActivity;

public class SideMenuTutorial extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.sidemenu_tutorial);
        
        SharedPreferences prefs = getSharedPreferences("SideMenuPrefs", 0);
        // The flag is stored as soon as the screen is created, even if the user leaves without
        // tapping.
        prefs.edit().putBoolean(" menu_educate_dialog_shown", true).apply();
        
        findViewById(R.id.widget_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
    }
    
}
