/*
 * Checks signup and password-change input one field at a time. Each check returns true or false
 * and, on failure, shows an AlertDialog through showErrorDialog, so a caller can stop at the first
 * false. Email suggestion uses a static map from correct domains to lists of misspellings.
 * initDomainSuggestions creates that map empty, and this class never adds entries to it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/***
 * SignupValidator is a collection of static helper methods for signup screen validation. It will 
 * check values and display error dialogs if errors are found. Use this in any signup screen to 
 * display error messages uniformly.
 */
public class SignupValidator {


	/**
	 * Lookups lowercase the typed domain, so keys and misspellings only match when they are stored
	 * in lowercase; the map is null until initDomainSuggestions runs.
	 */
	public static HashMap<String, ArrayList<String>> domainSuggestions = null;
	

	public static boolean isBirthdayValid(Context c, Date birthdate) {
		boolean valid = false;

		if (birthdate == null){
			showError(c, R.string.setup_profile_birthday_value_invalid);
		} else{
			Date today = new Date();
			// Today is the current instant, so any birthdate before now passes and no minimum age
			// is enforced here.
			if (birthdate.after(today) || birthdate.equals(today)) {
				showError(c, R.string.setup_profile_birthday_value_invalid);
			} else{
				valid = true;				
			}
		}
		return valid;
	}

	public static boolean isNotEmpty(Context c, String value){
		boolean valid = true;
		// The value is not trimmed, so a name of only spaces passes, and a null value throws
		// NullPointerException.
		if (value.equals("")){
			showError(c, R.string.common_name_empty);
			valid = false;
		}
		return valid;
	}
	
	public static boolean isGenderValid(Context c, int spinnerSelection){
		// A negative position, such as -1 when no spinner item is chosen, means the user picked
		// nothing.
		if (spinnerSelection < 0) {
			showError(c, R.string.signup_gender_empty);
			return false;
		} else{
			return true;
		}
	}
	
	public static boolean isInterestValid(Context c, int spinnerSelection){
		if (spinnerSelection < 0) {
			showError(c, R.string.signup_interest_empty);
			return false;
		} else{
			return true;
		}		
	}
	

	// E-MAIL SUGGESTION


	public static void initDomainSuggestions(){
		if(domainSuggestions == null){
			domainSuggestions = new HashMap<String, ArrayList<String>>();
		}
	}
	public static String suggestEmailDomain(String value){
		initDomainSuggestions();

		String emailDomain = null;
		int atIndex = value.indexOf("@");
		if(atIndex >= 0 && atIndex < (value.length()-1)){ //make sure there is an @ sign and that there is text after it
			emailDomain = value.substring(atIndex + 1);
		}
		if(emailDomain == null){
			return null;
		} else if(domainSuggestions.keySet().contains(emailDomain.toLowerCase())){
			return null; //a valid domain, no need to suggest a substitution
		} else{
			for(String validDomain : domainSuggestions.keySet()){ //its false, lets check for near matches
				if(domainSuggestions.get(validDomain).contains(emailDomain.toLowerCase())){
					// Replaces the domain as typed with the correct one. If several domains list
					// the same misspelling, HashMap iteration order decides which is used.
					value = value.replace(emailDomain, validDomain);
					return value;
				}
			}
		}

		// The domain is neither known nor a listed misspelling.
		return null;
	}
	


	/***
	 * SIGN UP PASSWORD
	 */
	
	public static boolean isEmailValid(Context c, String value){
		// Blank input gets its own message before the format check in AppUtils.isValidEmail runs.
		if (value == null || value.trim().equals("")) {
			showError(c, R.string.emailEmpty);
			return false;
		}
		if (!AppUtils.isValidEmail(value)){
			showError(c, R.string.emailInvalid);
			return false;
		}
		return true;
	}

	public static boolean isPasswordValid(Context c, String password, String confirmPassword, String currentPassword, String loginType){
		// The current password is checked first, so an empty one hides any problem with the new
		// pair.
		if(StringUtils.isEmpty(currentPassword)){
			showErrorDialog(c, R.string.current_password_empty, loginType);
			return false;
		}
		return validatePasswords(c, password, confirmPassword, loginType);
	}

	
	//The login type is used as the title of the error dialogs
	private static boolean validatePasswords(Context c, String password, String confirmPassword, String loginType){
		// Null inputs fail without showing any dialog.
		if(confirmPassword == null || password == null){
			return false;
		}	
		
		// The checks run in this order: empty password, empty confirmation, mismatch, then length.
		// Only the first failure is shown.
		if (password.equals("")) {
			showErrorDialog(c, R.string.login_empty_password, loginType);
			return false;
		}			
		if (confirmPassword.equals("")) {
			showErrorDialog(c, R.string.signup_empty_confirm_password, loginType);
			return false;
		}			 
		if (!password.equals(confirmPassword)){ //pwd confirm doesn't match
			showErrorDialog(c, R.string.signup_passwords_dont_match, loginType);
			return false;
		}
		// The minimum comes from the server config at call time; with a minimum of 6, "abcde"
		// fails.
		if (password.length() < ServerConfigManager.getCurrentConfig().getMinPasswordLength()) {
			showErrorDialog(c, R.string.minimum_password_length_reminder, loginType);
			return false;
		}
		return true;
	}
	
	/**
	 * Validates a new password and its confirmation, using the default dialog title.
	 */
	public static boolean isNewPasswordValid(Context c, String password1, String password2){
		// A null loginType makes the dialog fall back to the setup_profile title.
		return validatePasswords(c, password1, password2, null);
	}
	


	private static Dialog showError(Context c, int stringOfError){
		return showErrorDialog(c, stringOfError, null);
	}
	
	//loginType, if not null, is used as the title of the dialog
	private static Dialog showErrorDialog(Context c, int stringOfError, String loginType){
		AlertDialog.Builder alert = new AlertDialog.Builder(c);
		alert.setInverseBackgroundForced(true);
		if(loginType != null){
			alert.setTitle(loginType);
		}else{
			alert.setTitle(R.string.setup_profile);
		}
		alert.setPositiveButton(R.string.ok, null);
		
		// Each listed id sets the matching message; an unlisted id leaves the dialog with a title
		// and an OK button but no message.
		switch (stringOfError) {
		case R.string.setup_profile_birthday_value_invalid:
			alert.setMessage(R.string.setup_profile_birthday_value_invalid);
			break;
		case R.string.common_name_empty:
			alert.setMessage(R.string.common_name_empty);
			break;
		case R.string.login_empty_password:
			alert.setMessage(R.string.login_empty_password);
			break;
		case R.string.signup_gender_empty:
			alert.setMessage(R.string.signup_gender_empty);
			break;
		case R.string.signup_interest_empty:
			alert.setMessage(R.string.signup_interest_empty);
			break;
		case R.string.signup_passwords_dont_match:
			alert.setMessage(R.string.signup_passwords_dont_match);
			break;
		case R.string.emailEmpty:
			alert.setMessage(R.string.emailEmpty);
			break;
		case R.string.emailInvalid:
			alert.setMessage(R.string.emailInvalid);
			break;
		case R.string.current_password_empty:
			alert.setMessage(R.string.current_password_empty);
			break;
		case R.string.current_password_wrong:
			alert.setMessage(R.string.current_password_wrong);
			break;
		case R.string.minimum_password_length_reminder:
			// This message is formatted with the current minimum length, so the user sees the
			// required number.
			alert.setMessage(c.getString(R.string.minimum_password_length_reminder, ServerConfigManager.getCurrentConfig().getMinPasswordLength()));
			break;
		case R.string.signup_empty_confirm_password:
			alert.setMessage(R.string.signup_empty_confirm_password);
			break;
			
		}
		// The dialog is already showing when it is returned; the callers in this class ignore the
		// return value.
		return alert.show();
	}


}
