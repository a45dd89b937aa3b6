/*
 * Collects optional text feedback after a rating passed in as the "rating" extra, then sends it to
 * analytics through submitRating. Closing sends the rating alone, while sending adds the trimmed
 * text and opens ThanksForRating. A missing rating ends the screen before anything is shown or
 * logged.
 */
package com.belranix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.AnalyticsJsonBuilder;

public class RateUsFeedback extends BaseActivity implements View.OnClickListener {

    View sendButton;
    EditText feedbackInput;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_us_feedback);
        
        // -1 marks a missing extra; the early finish skips the shown event and all listener setup.
        rating = getIntent().getIntExtra("rating", -1);

        if(rating == -1) {
            finish();
            return;
        }
        
        AnalyticsJsonBuilder.sendWithAppInfo("rate_us.feedback.shown");
        
        findViewById(R.id.rate_us_feedback_close).setOnClickListener(this);
        sendButton = findViewById(R.id.rate_us_feedback_send);
        sendButton.setOnClickListener(this);
        
        feedbackInput = (EditText) findViewById(R.id.rate_us_feedback_text);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only when the text has non-whitespace characters, so blank feedback
                // cannot be sent.
                sendButton.setEnabled(s.toString().trim().length()>0);
            }
        });
    }
    

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.rate_us_feedback_close:
                // Closing still records the rating, just without a feedback field.
                submitRatingOnly();
                finish();
                break;
            case R.id.rate_us_feedback_send:
                submitRatingWithFeedback();
                // The thanks screen is started before this one finishes, so it appears in its
                // place.
                RateUsFeedback.openThanksScreen(this);
                finish();
                break;
        }
    }
    
    public static void openThanksScreen(Context context) {
        Intent startThanksActivity = new Intent(context, ThanksForRating.class);
        context.startActivity(startThanksActivity);
    }

    /* If we close without giving additional feedback, just record the rating */
    private void submitRatingOnly() {
        RateUsFeedback.submitRating(this.rating, null);
    }
    
    
    /* If we submit by clicking on "Send", post the message */
    private void submitRatingWithFeedback() {
        String feedback = feedbackInput.getText().toString().trim();
        RateUsFeedback.submitRating(this.rating, feedback);
    }

    int rating;
        
    /**
     * Builds the app and device analytics message, adds the rating and, only when non-null, the
     * feedback, then sends it in the background as rate_us.rating. A null feedback adds no field,
     * while an empty string would still be sent. On a JSONException the trace is printed and
     * nothing is sent.
     */
    public static void submitRating(int rating, String feedback) {
        try {
            // add rating and feedback to the message
            JSONObject message = AnalyticsJsonBuilder.buildAppDeviceMessage();
            message.put("rating", rating);
            if(feedback != null)
                message.put("feedback", feedback);
            
            // and send
            AnalyticsJsonBuilder.sendInBackground("rate_us.rating", message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    

}
