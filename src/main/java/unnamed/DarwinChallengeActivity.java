/*
 * Supplies the shared behaviour of a challenge screen: it copies the title, description and button
 * labels from the intent's extras into the layout, tells DarwinChallengeManager the challenge was
 * shown, and reports each outcome to that manager before closing. Subclasses decide through
 * createResultIntent which screen, if any, follows a confirmation. Click handlers are attached
 * only when setButtonListeners is called. A new intent delivered to a running instance replaces
 * the stored one and refreshes the views. Back and cancel both complete the challenge as not
 * confirmed.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branovan.android.R;

/**
 * Base screen for a challenge prompt. The findViewById calls in fillChallengeViews need a content view
 * holding the darwin_challenge views by the time onCreate reaches them, or the setText calls fail.
 */
public abstract class DarwinChallengeActivity extends FeatureActivity {

    /**
     * Stays empty unless an intent carries a ruleID extra; a later intent without one keeps the
     * previous value.
     */
    protected String ruleId = "";

    protected TextView titleView;
    protected TextView descriptionView;

    protected Button confirmButton;
    protected Button cancelButton;


    /**
     * The views are filled before the manager is told the challenge was displayed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fillChallengeViews();

        DarwinChallengeManager.getInstance().notifyChallengeDisplayed();
    }

    /**
     * A missing extra becomes an empty string, so every label is reset on each call; a null intent
     * leaves the views and fields untouched.
     */
    protected void fillChallengeViews()
    {
        Intent receivedIntent = getIntent();
        if(receivedIntent != null)
        {
            if(receivedIntent.hasExtra("ruleID"))
            {
                ruleId = receivedIntent.getStringExtra("ruleID");
            }

            // The views are looked up again on every call, so these fields stay null until a call
            // with a non-null intent.
            titleView = (TextView)findViewById(R.id.darwin_challenge_title);
            descriptionView = (TextView)findViewById(R.id.darwin_challenge_description);

            confirmButton = (Button)findViewById(R.id.darwin_challenge_button_confirm);
            cancelButton = (Button)findViewById(R.id.darwin_challenge_button_cancel);


            String title = "";
            String description = "";
            String confirmText = "";
            String cancelText = "";



            if(receivedIntent.hasExtra("title"))
            {
                title = receivedIntent.getStringExtra("title");
            }

            if(receivedIntent.hasExtra("description"))
            {
                description = receivedIntent.getStringExtra("description");
            }

            if(receivedIntent.hasExtra("confirmButton"))
            {
                confirmText = receivedIntent.getStringExtra("confirmButton");
            }

            if(receivedIntent.hasExtra("cancelButton"))
            {
                cancelText = receivedIntent.getStringExtra("cancelButton");
            }

            titleView.setText(title);
            descriptionView.setText(description);
            confirmButton.setText(confirmText);
            cancelButton.setText(cancelText);
        }
    }

    /**
     * The challenge is recorded as not confirmed before the superclass handles the back
     * navigation.
     */
    @Override
    public boolean navigateBack()
    {
        DebugLog.logBelranixError("skoutdarwin", "DarwinChallengeActivity.back()");

        DarwinChallengeManager.getInstance().completeChallenge(false);

        return super.navigateBack();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if(intent != null)
        {
            // Replaces the launch intent so that getIntent in fillChallengeViews reads the new extras.
            setIntent(intent);
        }

        fillChallengeViews();
    }

    /**
     * Called on confirm, before the challenge is completed; returning null just closes this screen
     * without starting another.
     */
    public abstract Intent createResultIntent(DarwinChallengeManager challenge);


    public View.OnClickListener confirmListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            DebugLog.logVerbose("skoutdarwin", "DarwinChallengeActivity > confirm.onClick()");

            // The result intent is built before completeChallenge(true), and the next screen is
            // started before this one finishes.
            Intent intent = createResultIntent(DarwinChallengeManager.getInstance());

            DarwinChallengeManager.getInstance().completeChallenge(true);



            if(intent != null)
            {
                startActivity(intent);
            }
            finish();
            // Passing zero for both animation resources turns off the exit transition.
            overridePendingTransition(0, 0);



        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            DebugLog.logVerbose("skoutdarwin", "DarwinChallengeActivity > cancel.onClick()");
            DarwinChallengeManager.getInstance().completeChallenge(false);

            finish();
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Call this after fillChallengeViews has found the buttons; a button missing from the layout
     * is skipped.
     */
    public void setButtonListeners()
    {
        if(confirmButton != null)
        {
            confirmButton.setOnClickListener(confirmListener);
        }

        if(cancelButton != null)
        {
            cancelButton.setOnClickListener(cancelListener);
        }

    }


}
