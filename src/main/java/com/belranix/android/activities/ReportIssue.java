/*
 * Builds and sends an abuse report about a user or a picture, whichever id the launch intent
 * carries. The user first picks a category and then a subcategory, each through
 * ReportCategoryPicker under its own request code. onActivityResult stores the indices, updateForm
 * redraws the form from them, and they survive recreation through the saved state. Sending maps
 * the two indices to server keys, starts the REST call on a background thread and shows a
 * thank-you dialog that finishes with RESULT_OK.
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.BaseActivity;
import unnamed.FeatureActivity;
import unnamed.GeneralRestCalls;
import unnamed.UserBlocker;
import unnamed.DebugLog;

public class ReportIssue extends FeatureActivity implements View.OnClickListener {

    /**
     * Both ids are -1 when absent; submitReport checks the user id first, so an intent carrying
     * both reports the user.
     */
    private long reportedUserId;
    private long reportedPictureId;

    
    /**
     * Indices into the category list and into that category's subcategory list; -1 means not yet
     * chosen, and the subcategory is cleared whenever the category changes.
     */
    private int selectedCategory = -1;
    private int selectedSubcategory = -1;
    
    private TextView categoryView;
    private TextView subcategoryView;
    private Button sendButton;

    public static Intent createUserReportIntent(Context context, long userId) {
        Intent intent = new Intent(context, ReportIssue.class);
        intent.putExtra("userId", userId);
        return intent;
    }
    
    public static void startUserReport(Context context, long userId) {
        context.startActivity(createUserReportIntent(context, userId));
    }
    
    /**
     * resultCode here is passed on as the request code for launchActivityForResult.
     */
    public static void startUserReportForResult(BaseActivity activity, long userId, int resultCode) {
        activity.launchActivityForResult(createUserReportIntent(activity, userId), resultCode);
    }
    
    public static Intent createPictureReportIntent(Context context, long pictureId) {
        Intent intent = new Intent(context, ReportIssue.class);
        intent.putExtra("pictureId", pictureId);
        return intent;
    }
    
    public static void startPictureReport(Context context, long pictureId) {
        context.startActivity(createPictureReportIntent(context, pictureId));
    }
    
    /**
     * Parallel tables indexed by category: entry i here, in categoryKeys and in reasonKeys must
     * match row i of R.array.report_categories, and each reasonKeys row must list its reasons in
     * the same order as the string array named here. For example, category 6 with subcategory 3
     * sends spam_or_scam with blackmail.
     */
    static final int [] subcategoryResIds = {
        R.array.report_subcategories_user_complaint,
        R.array.report_subcategories_copyrighted_content,
        R.array.report_subcategories_underage,
        R.array.report_subcategories_violent_content,
        R.array.report_subcategories_dangerous_content,
        R.array.report_subcategories_hateful_content,
        R.array.report_subcategories_spam_scam,
        R.array.report_subcategories_sexual_content,
    };
    
    static final String [] categoryKeys = {
        "user_complaint",
        "copyrighted_content",
        "underage_content",
        "violent_or_repulsive_content",
        "harmful_or_dangerous_content",
        "hateful_or_discriminating_content",
        "spam_or_scam",
        "sexual_content",
    };
    
    static final String [][] reasonKeys = {
        {"annoying", "non_responsive", "mis_reported_gender", "mis_reported_age", "other"},
        {"misuse_of_profile_images", "misuse_of_biographical_content", "other"},
        {"under_age_17_in_comments", "under_age_17_in_photos", "other"},
        {"disturbing_comments", "disturbing_photos", "other"},
        {"self_inflicted_danger", "promoting_dangerous_behavior", "illegal_activity", "other"},
        {"racially_motivated_comments", "homophobic_comments", "gender_offensive_comments", "other"},
        {"promoting_external_website", "chatbot", "credit_card_scam", "blackmail", "other"},
        {"inappropriate_sexual_comments", "sexually_suggestive_photos", "other"},
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_issue);
        
        reportedUserId = getIntent().getLongExtra("userId", -1);
        reportedPictureId = getIntent().getLongExtra("pictureId", -1);
        
        // Restores the picks after recreation; the report target ids are read again from the
        // intent.
        if(savedInstanceState != null) {
            selectedCategory = savedInstanceState.getInt("categoryIndex", -1);
            selectedSubcategory = savedInstanceState.getInt("subcategoryIndex", -1);
        }
        
        categoryView = (TextView) findViewById(R.id.report_issue_category);
        categoryView.setOnClickListener(this);
        categoryView.setHint(Html.fromHtml("<b>" + getString(R.string.pick_a_reason_for_reporting) + "</b>"));

        subcategoryView = (TextView) findViewById(R.id.report_issue_subcategory);
        subcategoryView.setOnClickListener(this);
        
        sendButton = (Button) findViewById(R.id.report_issue_send);
        sendButton.setOnClickListener(this);

        updateForm();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("categoryIndex", selectedCategory);
        outState.putInt("subcategoryIndex", selectedSubcategory);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Clears the form and fills in only what the picks allow: the subcategory row is enabled once
     * a category exists, and send once both exist. Keeping the subcategory row disabled without a
     * category is what stops onClick from indexing subcategoryResIds with -1.
     */
    private void updateForm() {
        
        categoryView.setText("");
        subcategoryView.setText("");
        subcategoryView.setEnabled(false);
        subcategoryView.setHint(R.string.tell_us_more);

        sendButton.setEnabled(false);
        
        if(selectedCategory != -1) {
            String[] categories = getResources().getStringArray(R.array.report_categories);
            categoryView.setText(categories[selectedCategory]);
            
            subcategoryView.setEnabled(true);
            subcategoryView.setHint(Html.fromHtml("<b>" + getString(R.string.tell_us_more) + "</b>")); 
            
            if(selectedSubcategory != -1) {
                sendButton.setEnabled(true);
                // Looked up through the chosen category, since each category has its own
                // subcategory array.
                String[] scategories = getResources().getStringArray(subcategoryResIds[selectedCategory]);
                subcategoryView.setText(scategories[selectedSubcategory]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        
        switch(v.getId()) {
        case R.id.report_issue_category:
            // 34894 and 34895 are the request codes that onActivityResult matches for the category
            // and subcategory pickers.
            ReportCategoryPicker.startCategoryPicker(this,
                    34894,
                    getResources().getStringArray(R.array.report_categories), 
                    getString(R.string.help_us_understand_the_problem));
            break;
        case R.id.report_issue_subcategory:
            ReportCategoryPicker.startCategoryPicker(this,
                    34895,
                    getResources().getStringArray(subcategoryResIds[selectedCategory]),
                    getString(R.string.thanks_now_details));
            break;
        case R.id.report_issue_send:
            submitReport(selectedCategory, selectedSubcategory);
            break;
            
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
        if(requestCode == 34894) {
            if(resultCode == Activity.RESULT_OK) {
                // Both pickers return their pick under categoryIndex; a cancelled picker leaves
                // the current picks as they are.
                selectedCategory = data.getIntExtra("categoryIndex", -1);
                selectedSubcategory = -1; // reset sub category
                updateForm();
            }
        } else if(requestCode == 34895) {
            if(resultCode == Activity.RESULT_OK) {
                selectedSubcategory = data.getIntExtra("categoryIndex", -1);
                updateForm();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        
    }

    private void submitReport(final int category, final int subcategory) {
        
        int titleRes;
        int messageRes;
        Runnable runnable;
        if(reportedUserId != -1) {
            
            // The user is blocked right away on the UI thread, before the report request starts
            // and regardless of its outcome.
            UserBlocker.blockUser(reportedUserId);
            
            titleRes = R.string.report_user;
            messageRes = R.string.report_thankyou_user;
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Indices become server keys only when the thread runs; category and
                    // subcategory are final int copies, so later form changes cannot alter them.
                    GeneralRestCalls.reportUser(reportedUserId, categoryKeys[category], reasonKeys[category][subcategory]);
                }
            };
        } else if(reportedPictureId != -1) {
            titleRes = R.string.report_pic;
            messageRes = R.string.report_thankyou_picture;
            runnable = new Runnable() {
                @Override
                public void run() {
                    GeneralRestCalls.reportImage(reportedPictureId, categoryKeys[category], reasonKeys[category][subcategory]);
                }
            };
        } else {
            // With neither id there is nothing to report, so the screen closes without setting a
            // result.
            DebugLog.logBelranixError("skouterror", "Neither user id nor picture id available for report!");
            finish();
            return;
        }
        // The REST call runs off the UI thread and is not awaited; the thank-you dialog appears at
        // once.
        new Thread(runnable).start();

        // Not cancelable, so the dialog closes only through OK, which sets RESULT_OK before
        // finishing.
        new AlertDialog.Builder(this)
        .setTitle(titleRes)
        .setMessage(messageRes)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }).show();
        
        
    }

    @Override
    public void finish() {
        super.finish();
    }
    

}
