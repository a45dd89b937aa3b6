/*
 * Profile-completion step of a Google Plus sign-up. onCreate prefills name, gender, interest,
 * birthday, and photo from the GooglePlusData in the intent's prefill bundle. Continue runs
 * validateAndSaveForm, which checks the fields with isProfileValid and saves a prelogin copy. It
 * then sends analytics, writes the edited values back into googlePlusData, and hands them to a new
 * GooglePlusLoginController to register and log in. That controller gets first claim on activity
 * results, and buildProfileJson supplies the profile snapshot for both success and error
 * analytics.
 */
package com.belranix.android.activities.registrationflow;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.belranix.android.utils.GooglePlusSignInHelper;
import com.belranix.android.utils.GooglePlusSignInHelper.GooglePlusData;
import com.belranix.android.utils.GooglePlusSignInHelper.SignInCallback;
import com.branovan.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppConfig;
import unnamed.CircleBitmapDrawable;
import unnamed.EventLogger;
import unnamed.GooglePlusLoginController;
import unnamed.ImageListener;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.PushRegistrar;
import unnamed.RegistrationBaseActivity;
import unnamed.SignupValidator;

public class GooglePlusUpdateInfo extends RegistrationBaseActivity {
    /**
     * Filled from the intent's prefill bundle. The Continue handler overwrites its name, gender,
     * birthday, and flags before submission.
     */
    protected GooglePlusData googlePlusData;
    /**
     * Created only when Continue passes validation. onActivityResult offers it each result first.
     */
    GooglePlusLoginController registrationSubmitter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.getInstance().logEvent("SignUp - Profile Info", new String[0]);

        String googleDataToFill = null;
        int plusGender = -1;
        String googlePlusImageUrl = null;
        setContentView(R.layout.registration_initial);
        applyWideContentWidth();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The data sits one level down: the bundle under "REGISTRATION_PREFILL_BUNDLE" holds
            // the parcelable "GOOGLE_PLUS_DATA".
            Bundle registrationFacebookBundle = extras.getBundle("REGISTRATION_PREFILL_BUNDLE");
            if (registrationFacebookBundle != null) {
                googlePlusData = (GooglePlusData) registrationFacebookBundle.getParcelable("GOOGLE_PLUS_DATA");
                if(googlePlusData != null){
                    
                    googleDataToFill = googlePlusData.givenName;
                    plusGender = googlePlusData.gender;
                    googlePlusImageUrl = googlePlusData.imageUrl;
                    
                    String bday = googlePlusData.birthday;
                    if(bday != null) {
                        // For example, "1990-05-17" gives birthDay 17, birthMonth 4 (Calendar
                        // months count from zero), and birthYear 1990. A parse failure is only
                        // printed.
                        SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        
                        try {
                            birthday = dbformat.parse(bday);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(birthday);
                            birthDay = cal.get(Calendar.DAY_OF_MONTH);
                            birthMonth = cal.get(Calendar.MONTH);
                            birthYear = cal.get(Calendar.YEAR);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        // A "0000" year clears birthday and sets birthYear to -1. Whatever day and
                        // month the parse produced are kept.
                        if(bday.startsWith("0000")){
                            birthday = null;
                            birthYear = -1;
                        }
                    }
                }
            }
        }

        // Must run before nameField, the radio groups, and the picture views below are used.
        setupViews();
        
        if (googleDataToFill != null) {
            nameField.setText(googleDataToFill);
        }

        // AppConfig.isBoyahoy takes precedence over the Google data. Otherwise gender 0 checks
        // male with interest female, gender 1 checks female with interest male, and anything else
        // clears both groups.
        if (AppConfig.isBoyahoy) {
            genderGroup.check(R.id.signup_gender_male);
            interestGroup.check(R.id.signup_interest_male);
        } else if (plusGender == 0) {
            genderGroup.check(R.id.signup_gender_male);
            interestGroup.check(R.id.signup_interest_female);
        } else if (plusGender == 1) {
            genderGroup.check(R.id.signup_gender_female);
            interestGroup.check(R.id.signup_interest_male);
        } else {
            genderGroup.clearCheck();
            interestGroup.clearCheck();
        }

        if (googlePlusImageUrl != null) {
            ImageLoader loader = new ImageLoader(true);
            // The photo loads asynchronously as a circle. The placeholder is hidden only when a
            // bitmap actually arrives.
            loader.putImage(new ImageRequest(pictureView, googlePlusImageUrl)
                .setProgressBar(progressView).setListener(new ImageListener() {
                    @Override
                    public void setImage(ImageRequest req, Bitmap bmp, boolean immediate, boolean hitCache) {
                        if (bmp != null) {
                            pictureView.setImageDrawable(new CircleBitmapDrawable(bmp));
                            showPlaceholder(false);
                        }
                    }
                }).setCircle(true));
        }
        

        setContinueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateAndSaveForm()){
                    
                    // validateAndSaveForm has already validated the form and saved the prelogin profile; only
                    // then are analytics sent and the data copied.
                    JSONObject obj = buildProfileJson();
                    AnalyticsJsonBuilder.sendJson("funnel.signup.android.createprofile.continue", AnalyticsJsonBuilder.buildDataMessage(obj, 2));
                    EventLogger.getInstance().logEvent("SignUp - Profile Info Completed", new String[0]);
                    showCreatingAccount();
                    //show the creating your account message
                    String name = "" + nameField.getText().toString();
                    googlePlusData.givenName = name;
                    

                    // Form gender 2 becomes 0 and form gender 1 stays 1. Any other value leaves
                    // the prefilled gender unchanged.
                    if (gender == 2) {
                        googlePlusData.gender = 0;
                    } else if (gender == 1) {
                        googlePlusData.gender = 1;
                    }
                    
                    // The server copy uses yyyy-MM-dd. isProfileValid has already checked
                    // birthday.
                    String birthday = "" + new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(GooglePlusUpdateInfo.this.birthday);
                    googlePlusData.birthday= birthday;
                    
                    // The form value maps to flags as follows: interest 2 gives 0, 1 gives 1, and
                    // 0 gives 2. Other values keep the existing flags.
                    if (interestedIn == 2) {
                        googlePlusData.flags = 0;
                    } else if (interestedIn == 1) {
                        googlePlusData.flags = 1;
                    } else if (interestedIn == 0) {
                        googlePlusData.flags = 2;
                    }
                    
                    registrationSubmitter = new GooglePlusLoginController(GooglePlusUpdateInfo.this, signUpListener, loginListener);
                    // The second argument is true when the user has no photo.
                    registrationSubmitter.registerAndLogin(googlePlusData, !hasPhoto);
                }
            }
        });
        
        // Runs on every creation, whether or not prefill data was present.
        PushRegistrar.getInstance().registerDevice(this);
    }

    @Override
    protected boolean validateAndSaveForm() {
        if(isProfileValid()){
            String name = "" + nameField.getText().toString();
            // For example, 17 May 1990 is saved here as "05/17/1990" but submitted as
            // "1990-05-17".
            String birthday = "" + new SimpleDateFormat("MM/dd/yyyy",Locale.US).format(this.birthday);
            
            RegistrationFlowManager.getInstance().savePreloginGenderSearch(gender, interestedIn);
            RegistrationFlowManager.getInstance().savePreloginProfile(name, birthday, hasPhoto, allowMessages);
            return true;
        }
        return false;
    }

    /**
     * Checks name, birthday, gender, and interest in that order. The first failure sends one error
     * event with the current profile JSON and returns false. It also returns false when nameField
     * is null.
     */
    public boolean isProfileValid() {
        if (nameField != null) {
            String name = nameField.getText().toString().trim();
            
            if(!SignupValidator.isNotEmpty(this, name)){
                AnalyticsJsonBuilder.sendJson("funnel.signup.android.createprofile.error", AnalyticsJsonBuilder.buildErrorMessage("Invalid name", buildProfileJson(), 2));
           
            }else if (!SignupValidator.isBirthdayValid(this, birthday)) {
                AnalyticsJsonBuilder.sendJson("funnel.signup.android.createprofile.error", AnalyticsJsonBuilder.buildErrorMessage("Invalid birthday", buildProfileJson(), 2));
            
            }else if(!SignupValidator.isGenderValid(this, gender)){
                AnalyticsJsonBuilder.sendJson("funnel.signup.android.createprofile.error", AnalyticsJsonBuilder.buildErrorMessage("Invalid gender", buildProfileJson(), 2));
                
            }else if(!SignupValidator.isInterestValid(this, interestedIn)){
                AnalyticsJsonBuilder.sendJson("funnel.signup.android.createprofile.error", AnalyticsJsonBuilder.buildErrorMessage("Invalid interested in", buildProfileJson(), 2));
                
            }else{
                return true;
            }
        }
        return false;
    }

    private JSONObject buildProfileJson(){
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("gender",gender);
            // A missing birthday becomes an empty string, so the snapshot can be built before a
            // date is chosen. photo is sent as 1 or 0.
            jSONObject.put("birthday",birthday==null?"":new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(birthday));
            jSONObject.put("interestedin",interestedIn);
            jSONObject.put("name",nameField.getText().toString());
            jSONObject.put("photo",hasPhoto?1:0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig); 
        // Reapplies the maximum content width after a rotation or other configuration change.
        applyWideContentWidth();
    } 
    
    private void applyWideContentWidth(){
        applyFixedWidth(R.id.content_layout, R.dimen.wide_content_max_width);
    }

    @Override
    public boolean startSignIn() {
        // A successful sign-in is followed at once by a sign-out. Cancelling does nothing, and the
        // base class's result is returned either way.
        final GooglePlusSignInHelper helper = new GooglePlusSignInHelper(this);
        helper.signIn(new SignInCallback() {
            @Override
            public void onSignInSuccess(GooglePlusData plusData) {
                helper.signOut();
            }

            @Override
            public void onSignInCancelled() {}
        });
        
        return super.startSignIn();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the controller reports the result as handled, the base class never sees it.
        if(registrationSubmitter!=null && registrationSubmitter.onActivityResult(requestCode, resultCode, data)){
          //handled by the login controller
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
