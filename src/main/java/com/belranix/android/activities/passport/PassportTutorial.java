/*
 * One-screen introduction to the travel feature that fills its title and description from
 * formatted strings, closes with a fade-out when done is tapped, and records in the PASSPORT_PREFS
 * preferences that it was shown as soon as it is created.
 */
package com.belranix.android.activities.passport;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.AppUtils;
import unnamed.BaseActivity;

public class PassportTutorial extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!AppUtils.isTablet((Context) this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.passport_tutorial);
        bindViews();
        markTutorialShown();
    }

    private void bindViews() {
        TextView tv = (TextView) findViewById(R.id.passport_tutorial_description);
        // The description string is rendered as HTML.
        tv.setText(Html.fromHtml(AppUtils.getFormattedString(R.string.belranix_travel_description)));
        TextView tv2 = (TextView) findViewById(R.id.passport_tutorial_title);
        tv2.setText(AppUtils.getFormattedString(R.string.belranix_travel));


        Button button = (Button) findViewById(R.id.passport_tutorial_done_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the closing transition only fades this screen out.
                PassportTutorial.this.overridePendingTransition(0, R.anim.fade_out_animation);
            }
        });
    }

    // remembers that the tutorial has been shown
    private void markTutorialShown() {
        // The flag is written on creation, so the tutorial counts as shown even if the user leaves
        // without tapping done.
        SharedPreferences sp = getSharedPreferences("PASSPORT_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("PASSPORT_TUTORIAL_SHOWN", true);
        e.apply();
    }

}
