/*
 * Runs the picture flow for a profile, backstage or buzz upload. On the first create it does one
 * of three things: it uploads an atom passed in the intent, sends a passed-in image straight to
 * SelectCropImage, or asks ImageCaptureFeature to pick one, whose onBitmapReady callback then
 * opens the crop screen. The crop rectangle comes back in onActivityResult, may pass a warning
 * dialog, and reaches checkBeforeUpload, which either starts UploadTask or hands the crop back
 * without uploading. UploadTask drives the managed progress, success and failure dialogs, which
 * share uploadType, cropRect and errorMessage with the activity and end by finishing it.
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.WindowManager;

import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.PictureUploadResult;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import unnamed.ImageCaptureFeature;
import unnamed.FeatureActivity;
import unnamed.RestPictureUploadTask;
import unnamed.DebugLog;
import unnamed.PrefsHelper;

public class ProfilePicture extends FeatureActivity implements ImageCaptureFeature.BitmapCallback {

	/**
	 * Read from SHOULD_NOT_UPLOAD_PICTURE; when true, checkBeforeUpload forwards or returns the
	 * crop instead of uploading it.
	 */
	private boolean shouldNotUpload = false;
	
	private boolean isDirectUpload = false;
	/**
	 * When true, a successful upload finishes at once with the crop result instead of showing the
	 * success dialog.
	 */
	private boolean shouldRedirect = false;
	private UploadType uploadType;
	
	/**
	 * Set from the crop screen's rectResult; while null, startUpload sends the atom without bounds
	 * and results carry a null rectResult.
	 */
	private Rect cropRect = null;
	/**
	 * String resource ids for the success and failure dialogs, chosen by selectPostedTexts from
	 * uploadType; they must be set before those dialogs are first created, because onCreateDialog
	 * reads them only once per id.
	 */
	private int postedTitleId = 0, postedFailedTitleId = 0, postedMessageId = 0;
	
	public static Intent createLaunchIntent(Context context) {
    	// Removing FIRST_TIME makes the next onCreate read its default of true, so a fresh launch
    	// starts the pick or upload; onCreate then stores false, so a recreated instance of the
    	// same launch skips it.
    	PrefsHelper.remove("SP_PROFILE_PICTURE", "FIRST_TIME");
    	return new Intent(context, ProfilePicture.class);
    }
		
	/**
	 * Ids for the managed dialogs passed to showDialog; onCreateDialog builds each one once per
	 * activity and onPrepareDialog refreshes it on every later show.
	 */
	private final int progressDialogId = 0;
	private final int successDialogId = 1;
	private final int failureDialogId = 2;
	private final int offensiveWarningDialogId = 3;
	private String errorMessage;
	
	private int uploadProgress = 0;
	private ProgressDialog progressDialog;

	ImageCaptureFeature imageTaker;

	@Override
	public void initExtensions() {
		super.initExtensions();
		imageTaker = new ImageCaptureFeature(this);
		addExtension(imageTaker);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Disables the opening transition; most finish paths below also pass 0, 0 so the screen
		// closes without one.
		overridePendingTransition(0, 0);
		
		if (getIntent() != null) {
			shouldNotUpload = getIntent().getBooleanExtra("SHOULD_NOT_UPLOAD_PICTURE", false);			
			uploadType = (UploadType) getIntent().getSerializableExtra("UPLOAD_PICTURE_TYPE");		
			isDirectUpload = getIntent().getBooleanExtra("isDirectUpload", false);
			shouldRedirect = getIntent().getBooleanExtra("shouldRedirect", false);
			
			DebugLog.logVerbose("skoutimagetaking",
					"shouldNotUpload: "+shouldNotUpload+
					" pictureType: "+uploadType +
					" isDirectUpload: " + isDirectUpload +
					" shouldRedirectToBuzz: "+ shouldRedirect);
		}
		
		// Runs before uploadType gets any default, so a missing UPLOAD_PICTURE_TYPE selects the
		// buzz texts here; the pick branch below calls it again after defaulting to PROFILE.
		selectPostedTexts();				
	    
	    // First create of this launch only; storing false right away keeps a recreated activity
	    // from re-running the pick or upload, so it just waits for results.
	    if (PrefsHelper.getBoolean("SP_PROFILE_PICTURE", "FIRST_TIME", true)) {
	    	
	    	PrefsHelper.putBoolean("SP_PROFILE_PICTURE", "FIRST_TIME", false);
			// Direct upload skips picking and cropping: the caller's atom is sent as it is, so
			// cropRect stays null and a success result carries a null rectResult.
			if (isDirectUpload) {
				PictureUploadAtom atom = getIntent().getParcelableExtra("atom");
				new UploadTask().execute(new PictureUploadAtom[]{atom});
			} else {
				
				if (getIntent() != null  &&  getIntent().getData() != null) {
	 				// we already picked a picture go directly to crop screen
					Bitmap bmp = ImageCaptureFeature.decodeResultBitmap(getIntent(), this);
					onBitmapReady(bmp);
				} else {
					// launch to pick picture or chose cam
					imageTaker.pickImage(this);
					if (uploadType == null){
						uploadType = UploadType.PROFILE;					
					}
					
					if (getIntent() != null) {
						shouldNotUpload = getIntent().getBooleanExtra("SHOULD_NOT_UPLOAD_PICTURE", false);			
						uploadType = (UploadType) getIntent().getSerializableExtra("UPLOAD_PICTURE_TYPE");		
					}
					// Applied after the extras are re-read so a missing UPLOAD_PICTURE_TYPE ends
					// as PROFILE, and selectPostedTexts then switches to the profile texts.
					if (uploadType == null){
						uploadType = UploadType.PROFILE;					
					}
					selectPostedTexts();				
				}
			}
	    }
					
	}
	
	private void selectPostedTexts() {
		if (UploadType.PROFILE.equals(uploadType)) {
			postedTitleId = R.string.my_profile_profile_picture_posted;
			postedFailedTitleId = R.string.my_profile_profile_picture_posted_failed;
			postedMessageId = R.string.my_profile_profile_picture_posted_will_be_reviewed;
		} else if (UploadType.BACKSTAGE.equals(uploadType)) {
			postedTitleId = R.string.backstage_picture_posted;
			postedFailedTitleId = R.string.backstage_picture_posted_failed;
			postedMessageId = R.string.backstage_picture_posted_will_be_reviewed_and_visible;
		} else {
			postedTitleId = R.string.buzz_picture_posted;
			postedFailedTitleId = R.string.buzz_picture_posted_failed;
			postedMessageId = R.string.buzz_picture_posted_will_be_reviewed_and_visible;
		}
	}

	
	@Override
	public void onBitmapReady(Bitmap bmp) {
		
		DebugLog.logVerbose("skoutimagetaking", "onImageTakingOk");
		// bmp is not passed on; SelectCropImage starts with an empty intent under request code
		// 24923, which onActivityResult matches to read the crop.
		Intent i = new Intent(ProfilePicture.this, SelectCropImage.class);		
		launchActivityForResult(i, 24923);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		
		// Any non-OK result, for any request code, cancels the whole flow with result 0
		// (RESULT_CANCELED).
		if (resultCode == RESULT_OK) {
			DebugLog.logDebug("skoutimagetaking", "RESULT_OK");
			
			if (requestCode == 24923) {
				/* Crop finished, now upload */
				cropRect = (Rect) data.getParcelableExtra("rectResult");
				
				// Teen users must confirm the offensive-content warning first: Yes continues to
				// checkBeforeUpload, while No or cancel finishes. With no current user the warning
				// is skipped.
				if (UserService.getCurrentUser() != null && UserService.getCurrentUser().isTeen()) {
					showDialog(offensiveWarningDialogId);
				} else {
					checkBeforeUpload();
				}
			}
			
		} else {
			
			DebugLog.logDebug("skoutimagetaking", "RESULT_NOT_OK");			
			setResult(0);
			finish();
			overridePendingTransition(0, 0);
			
		} 

	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setInverseBackgroundForced(true);
		
		switch (id) {
			case progressDialogId:
				// Kept in a field so onPrepareDialog and showUploadProgress can change its
				// message; it is only assigned once the progress dialog is first shown.
				progressDialog = new ProgressDialog(this);
		         progressDialog.setProgress(uploadProgress);
		         progressDialog.setMessage(getString(R.string.chat_sending_percent, uploadProgress));
		         dialog = progressDialog;
		         break;
		         
			case successDialogId: 
				// Title and message ids are fixed when the dialog is first built; a later change
				// to uploadType does not reach an already created success dialog.
				builder.setTitle(postedTitleId); 
				builder.setMessage(postedMessageId);
		   		// Back-button cancel and OK both return the crop result to the caller.
		   		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finishWithCropResult();
					}
				});
		   		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWithCropResult();
					}
				});
				
				dialog = builder.create();
		         break;

		    case failureDialogId: 
		    	builder.setTitle(postedFailedTitleId);
		   		// Set here for the first creation; onPrepareDialog sets it again on each later
		   		// show, because the managed dialog is reused across retries.
		   		builder.setMessage(errorMessage);
		 	    builder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry goes through checkBeforeUpload again, which builds a new atom from
						// uploadType and cropRect.
						checkBeforeUpload();
					}
				});  
		 	    
		   		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						overridePendingTransition(0, 0);
					}
				});
		   		
		   		// Cancelling the failure dialog finishes with no result set, as the Cancel button
		   		// does.
		   		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
						overridePendingTransition(0, 0);
					}
				});
				dialog = builder.create();
		         break;
		         
		    case offensiveWarningDialogId:
				builder.setTitle(R.string.warning);
				builder.setMessage(R.string.photo_upload_offensive_warning);
				builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkBeforeUpload();
					}
				});
				builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						overridePendingTransition(0, 0);
					}

				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						finish();
						overridePendingTransition(0, 0);
					}
				});
				dialog = builder.create();
				break;
		}
		
		return dialog;
	}
	
	/**
	 * Returns the crop under "rectResult" and the type under "UPLOAD_PICTURE_TYPE". checkBeforeUpload uses
	 * "UploadPictureType" instead, so callers read the key that matches the path taken.
	 */
	private void finishWithCropResult() {	
		
		Intent intent = new Intent();
		intent.putExtra("rectResult", cropRect);
		intent.putExtra("UPLOAD_PICTURE_TYPE", uploadType);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(0, 0);
		
		
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case progressDialogId:
            // Resets the shown percentage to 0 each time the progress dialog reappears, for
            // example on a retry after a failed upload.
            progressDialog.setMessage(getString(R.string.chat_sending_percent, 0));
            break;
		case failureDialogId:
			((AlertDialog) dialog).setMessage(errorMessage);
			break;
		}
	}
	
	private void startUpload(Activity activity) {
		
		// When the crop came from an image passed in the intent, onCreate applies no default, so
		// uploadType may still be null here.
		if (uploadType == null) {
			uploadType = UploadType.PROFILE;
		}
		PictureUploadAtom atom = PictureUploadAtom.create(uploadType);
		
		// Backstage and buzz uploads carry a matching flag parameter set to "1", while PROFILE
		// adds none; for example, BUZZ adds buzz=1.
		if (uploadType.equals(UploadType.BACKSTAGE)) {
			atom.putParam("backstage", "1");
		} else if (uploadType.equals(UploadType.BUZZ)) {
			atom.putParam("buzz", "1");
		}
		
		
		if (cropRect != null ) {
			atom.setBounds(cropRect);
		}
		
		
		new UploadTask().execute(new PictureUploadAtom[]{atom});
	}
	
	private void checkBeforeUpload() {
		 DebugLog.logDebug("skoutimagetaking", "checkBeforeUpload");
            
            // The default is to upload. With SHOULD_NOT_UPLOAD_PICTURE, the crop is forwarded to
            // BuzzDirectPost if the launch intent has redirectToDirectPost, and otherwise returned
            // to the caller. Both ways mark redirectToDirectPost true.
            if (!shouldNotUpload) {
            	DebugLog.logDebug("skoutimagetaking", "checkBeforeUpload - shouldNotUpload : FALSE");
            	startUpload(this);
            } else {
            	
            	DebugLog.logDebug("skoutimagetaking", "checkBeforeUpload - shouldNotUpload : TRUE");            	
            	if (getIntent().getBooleanExtra("redirectToDirectPost", false)) {
            		
                	DebugLog.logDebug("skoutimagetaking", "checkBeforeUpload - shouldNotUpload : TRUE : REDIRECT_TO_DIRECTPOST");
                	Intent intent = new Intent(ProfilePicture.this, BuzzDirectPost.class);
        			intent.putExtra("fromBuzzWIthPic", true);
        			intent.putExtra("rectResult", cropRect);
        			intent.putExtra("UploadPictureType", uploadType);
        			intent.putExtra("redirectToDirectPost", true);
        			startActivity(intent);
        			// This path finishes without setting a result, so the caller sees
        			// RESULT_CANCELED while BuzzDirectPost carries the crop on.
        			finish();
            	} else {
            		
                	DebugLog.logDebug("skoutimagetaking", "checkBeforeUpload - shouldNotUpload : TRUE : RECT_RESULT");            		
                	Intent intent = new Intent();
        			intent.putExtra("rectResult", cropRect);
        			intent.putExtra("UploadPictureType", uploadType);
        			intent.putExtra("redirectToDirectPost", true);
        			setResult(Activity.RESULT_OK, intent);
        			finish();
        			overridePendingTransition(0, 0);
            	}
            	           	
            }
	}
	
	/**
	 * Ties the upload's lifecycle to the activity's dialogs: progress is shown before the upload,
	 * updated during it, and replaced by a success or failure dialog after it.
	 */
	public class UploadTask extends RestPictureUploadTask {

		@Override
		protected void onProgressUpdate(Integer... values) {
			showUploadProgress(values);
		}
		@Override
		protected void onPostExecute(PictureUploadResult result) {
			try {
				// Caught because dismissDialog throws IllegalArgumentException when no dialog was
				// ever shown for this id.
				dismissDialog(progressDialogId);
			} catch (IllegalArgumentException e) {
			    DebugLog.logError("skouterror", e.getMessage(), e);
			}
			
			try {
			// Success either shows the success dialog, which returns the crop when closed, or,
			// with shouldRedirect, returns the crop result right away.
			if (result.getCode() == PictureUploadResult.Code.RESULT_OK) {

				if (!shouldRedirect) {
					showDialog(successDialogId);
				} else {
					Intent intent = new Intent();
					intent.putExtra("rectResult", cropRect);
					intent.putExtra("UPLOAD_PICTURE_TYPE", uploadType);
					setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(0, 0);
				}
				
				// Backstage uploads also refresh the profile and raise the cached backstage count
				// by one locally, so 3 becomes 4.
				if (uploadType == UploadType.BACKSTAGE) {					
					UserService.clearUpdateFlag();
					UserService.updateCurrentUserProfile();
					UserService.getCurrentUser().setBackstageCount(
							UserService.getCurrentUser().getBackstageCount() + 1);
				}
				
				
			} else {
				// The server's message feeds the failure dialog; onPrepareDialog copies it in on
				// each show, so a second failure shows the new text.
				errorMessage = result.getMessage();
				try {
					showDialog(failureDialogId);
				} catch (IllegalArgumentException e) {
				    DebugLog.logError("skouterror", e.getMessage(), e);
				}
			}
			} catch (WindowManager.BadTokenException e) {
				DebugLog.logError("skouterror", e.getMessage(), e);
			}
		}
		
	    protected void showUploadProgress(Integer... progress) {
	    	// Relies on onPreExecute having shown the progress dialog, since progressDialog is
	    	// only assigned in onCreateDialog; progress[0] is the percentage put into the message.
	    	if (progressDialog.isShowing()) {
	    		progressDialog.setMessage(getString(R.string.chat_sending_percent, progress[0]));	    		
	    	}
	    }
	    
	    @Override
		protected void onPreExecute() {
			// Shown before the upload starts so that progressDialog exists by the first progress
			// update.
			showDialog(progressDialogId);
		}
		
	}
	
	@Override
	public boolean isRestartable() {
		return false;
	}	
	
}
