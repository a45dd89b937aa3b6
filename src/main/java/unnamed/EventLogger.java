/*
 * Sends app events to Facebook through a single lazily created AppEventsLogger. A shared Bundle of
 * user properties (age, gender, country and others) is filled from the current user and copied
 * into every event. Per-event key/value parameters are added on top of that copy. Each event
 * retries setUserProperties until a user with a positive id is found, and reset clears the
 * properties and id.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.util.concurrent.RejectedExecutionException;

/*****
 * Singleton class that sends events to Facebook Analytics.
 */
public class EventLogger {
	/**
	 * Shared base for every event bundle. Cleared by reset.
	 */
	private Bundle userProperties = new Bundle();

	/**
	 * Stays -1 until setUserProperties sees a user with a positive id. trackEvent reloads
	 * properties while it is not positive.
	 */
	private long userId = -1;

	private AppEventsLogger facebookLogger = null;

	/***********
	 * Initializes member variables and sets up the class for logging.
	 */
	private EventLogger() {
	    this.facebookLogger = AppEventsLogger.newLogger(AppController.getApp());
	}
	
	


	/*******
	 * Activates Facebook app event logging for the application.
	 * 
 	 * @param context The application to activate.
	 *
	 */
	public void activateFacebookApp(Application context) {
		if (facebookLogger != null) {
            AppEventsLogger.activateApp(context, context.getString(R.string.facebook_app_id));
		}
	}
	
	
	
	
	
	public void reset() {
		if (DebugLog.debugEnabled) DebugLog.logVerbose("skouteventlogging", "logout");

		userProperties.clear();
		userId = -1;
	}
	
	public void logRegistration(long userId)
	{
		logEvent("Registration Success");//log registration success
		
		// Note that most of the other properties should be available from setUserProperties already
		logEvent("fb_mobile_complete_registration",
				// Sign up method is sent to facebook because 
				// this is a standard event that has a supported
				// parameter when registering users.
				"fb_registration_method", getSignUpMethod(AppController.getCtx()));
	}
	
	
	
	private String getSignUpMethod(Context context)
	{
	 	   // Facebook login gives "FB", otherwise a Google+ login gives "G+", and anything else
	 	   // gives "Normal".
	 	   return LoginManager.isFacebookLogin(context) ? "FB" : (LoginManager.isGooglePlusLogin(context) ? "G+" : "Normal");
	}
	/**
	 * Stored as a user property, so "SignUpType" rides on every later event until reset.
	 */
	public void setSignUpType(Context context)
	{
		 
	 	userProperties.putString("SignUpType", getSignUpMethod(context));
	}
	public void setUserProperties() {

		User user = UserService.getCurrentUser();
		if(user != null && user.getId()!=0L){
			   userId = user.getId();

			    	if (DebugLog.debugEnabled) DebugLog.logVerbose("skouteventlogging", new StringBuilder()
			    			.append("initUser: ")
			    			.append((user != null && user.getId() != 0)).toString());

			        // Values are added only for positive ids, so a user with a non-positive id
			        // leaves the bundle unchanged.
			        if(userId>0)
			        {
			        	userProperties.putInt("Age", user.getAge());	
			    		userProperties.putString("Gender", user.getSex());
			    		userProperties.putString("Belranix Country",  user.getCountry());
			    		
			    		userProperties.putString("Interested In", user.getEnglishInterestedIn());
			    		userProperties.putLong("id", user.getId());
			    		userProperties.putString("Premium User", Boolean.toString(user.isVipSubscriptionBought()));
			        }
		}
	}


	/**
	 * Created on the first call and then reused for the rest of the process.
	 */
	public static EventLogger getInstance() {
		if (instance == null) {
			instance = new EventLogger();
		}
		
		return instance;
	}
	
	private static EventLogger instance = null;



	/**
	 * Stored as the string "true" or "false", the same form used for "Premium User".
	 */
	public void putBooleanProperty(String key, boolean value) {
		userProperties.putString(key, Boolean.toString(value));
	}

	public boolean logEvent(String eventName, String... parameters) {
		return trackEvent(eventName, false, parameters);
	}

	/**
	 * Always returns true. dispatchImmediately makes sendEvent flush right after logging.
	 */
	public boolean trackEvent(final String eventName, boolean dispatchImmediately, String... parameters) {
		if (userId <= 0) {
		    this.setUserProperties();
		}

		ignoreEvent(eventName, parameters);
		sendEvent(eventName, dispatchImmediately, parameters);
		return true;
	}

   private void ignoreEvent(final String eventName,
            String... parameters) {

            }





	private void sendEvent(String eventkey, boolean dispatchImmediately, String... parameters){

		if(parameters.length % 2 != 0)
			DebugLog.logVerbose("skouterror","Parameters to must be even");

		   if (DebugLog.debugEnabled) DebugLog.logVerbose("skouteventlogging", "logging event: " + eventkey);

	    // Copying keeps event parameters out of the shared properties. A parameter with the same
	    // key as a property overrides it for this event only.
	    Bundle eventBundle = new Bundle(userProperties);

	    if(parameters.length > 0)
	    {
	    	// Parameters are read as key/value pairs, so ("fb_registration_method", "FB") becomes
	    	// one string entry.
	    	for (int i = 0; i < parameters.length; i += 2) eventBundle.putString(
	    			parameters[i], parameters[i + 1]);
	    }
	    try {
		    facebookLogger.logEvent(eventkey, eventBundle);
	    } catch (RejectedExecutionException e) {
	    	CrashReporter.logException(e);
	    }
	    if(dispatchImmediately){
	    facebookLogger.flush();
	    }
	}

	public void flush(){
	   if (facebookLogger != null) {
           facebookLogger.flush();
       }
	}

}
