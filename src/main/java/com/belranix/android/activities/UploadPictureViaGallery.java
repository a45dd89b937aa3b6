/*
 * Lets the user choose how a gallery picture is posted (profile, buzz or backstage), crop it and
 * upload it, then returns the crop rectangle and chosen type to the caller. The picture Uri
 * arrives in the "path" extra. A type button sets uploadType, picks the matching title and message
 * strings, loads the bitmap into PictureSelection and starts SelectCropImage for a result. When
 * cropping returns RESULT_OK, the crop rectangle is kept and a confirm dialog is shown; confirming
 * builds a PictureUploadAtom and runs UploadTask, whose start, progress and finish hooks drive the
 * managed sending, done and failed dialogs. uploadType, cropRect and the string ids are shared
 * state, each set before a later step reads it.
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.io.File;

import unnamed.BaseActivity;
import unnamed.AppUtils;
import unnamed.ImageUtils;
import unnamed.PictureSelection;
import com.belranix.android.connector.pictureupload.UploadType;
import unnamed.ProgressTask;

public class UploadPictureViaGallery extends BaseActivity implements View.OnClickListener {

    // dialog ids
    private final int statusSending = 0, statusDone = 1, statusFailed = 2, statusConfirm = 3;

    /**
     * Created in onCreateDialog for statusSending and reused while that dialog stays managed;
     * updateProgress writes into it, so it is only touched after showDialog(statusSending) has
     * run.
     */
    private ProgressDialog progressDialog;
    /**
     * Initial percentage handed to the sending dialog when it is first created.
     */
    private int progress = 0;
    /**
     * Filled from the failed task result just before showDialog(statusFailed), which uses it as
     * the failure dialog's message.
     */
    private String errorMessage;

    /**
     * Crop bounds returned by SelectCropImage; null until cropping succeeds, then applied to the
     * upload and handed back in the result.
     */
    private Rect cropRect;
    private Uri pictureUri;
    private UploadType uploadType;
    /**
     * Resource ids set by applyTitleResources for the chosen type and read by the done and failed
     * dialogs; they stay 0 until a type button is clicked.
     */
    private int messageRes;
    private int postedTitleRes;
    private int failedTitleRes;

    /**
     * Sets up a small dialog-like window and routes all four buttons to this activity's onClick;
     * nothing is loaded or uploaded until one of them is pressed.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.upload_picture_type_chooser);

        // prepare layout parameters
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is sized to 240 by 220 dp, passed through AppUtils.dpToPxWithContext, instead
        // of filling the screen.
        params.height = AppUtils.dpToPxWithContext(240, this);
        params.width = AppUtils.dpToPxWithContext(220, this);
        getWindow().setAttributes(params);

        // May be null; uploadFromUri then skips loading, though cropping is still launched.
        pictureUri = getIntent().getParcelableExtra("path");

        Button btnProfile = (Button) findViewById(R.id.upload_btn_profile);
        Button btnNormal = (Button) findViewById(R.id.upload_btn_normal);
        Button btncbackstage = (Button) findViewById(R.id.upload_btn_backstage);
        Button btnCandel = (Button) findViewById(R.id.cancelPic);

        btnProfile.setOnClickListener(this);
        btnNormal.setOnClickListener(this);
        btncbackstage.setOnClickListener(this);
        btnCandel.setOnClickListener(this);
    }

    /**
     * Managed dialogs are created once and reused, so every new showing of the sending dialog
     * resets its text to 0 percent instead of keeping the last percentage.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case statusSending:
                progressDialog.setMessage(getString(R.string.chat_sending_percent, 0));
                break;
        }
    }

    /**
     * Called once per id by the managed dialog system. The alert cases share one builder, while
     * the sending case returns its own ProgressDialog and also stores it in progressDialog.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        AlertDialog ret = null;
        dialog.setInverseBackgroundForced(true);
        switch (id) {
            case statusFailed:
                dialog.setTitle(failedTitleRes);
                dialog.setMessage(errorMessage);
                // Retry resubmits with the same uploadType and cropRect.
                dialog.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        submitPicture(UploadPictureViaGallery.this);
                    }
                });
                dialog.setNegativeButton(R.string.cancel, null);
                ret = dialog.create();
                break;
            case statusSending:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgress(progress);
                progressDialog.setMessage(getString(R.string.chat_sending_percent, progress));
                ret = progressDialog;
                break;
            case statusDone:
                dialog.setTitle(postedTitleRes);
                dialog.setMessage(messageRes);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finish up
                        Intent returnData = new Intent();
                        returnData.putExtra("rectResult", cropRect);
                        returnData.putExtra("UPLOAD_PICTURE_TYPE", uploadType);
                        setResult(RESULT_OK, returnData);
                        finish();
                    }
                });
                ret = dialog.create();
                break;

            case statusConfirm: // confirm message
                dialog.setTitle(R.string.common_confirm);
                dialog.setMessage(R.string.do_you_wish_to_upload_this_picture);
                dialog.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        submitPicture(UploadPictureViaGallery.this);
                    }
                });
                // Declining only closes the dialog; the chooser stays open, so picking a type
                // again reloads the picture and reruns cropping.
                dialog.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
                ret = dialog.create();
                break;

        }
        return ret;
    }

    /**
     * Each of the three type buttons records its UploadType and starts the same flow; cancel and
     * any other id just close the activity without setting a result, so the caller sees
     * RESULT_CANCELED.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_btn_profile:
                uploadType = UploadType.PROFILE;
                startUpload();
                break;
            case R.id.upload_btn_normal:
                uploadType = UploadType.BUZZ;
                startUpload();
                break;
            case R.id.upload_btn_backstage:
                uploadType = UploadType.BACKSTAGE;
                startUpload();
                break;
            case R.id.cancelPic:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * The strings for the type are set first, and the picture is placed in PictureSelection before
     * the crop screen is started.
     */
    private void startUpload() {
        applyTitleResources();
        uploadFromUri(pictureUri);
        launchCropImage();
    }

    /**
     * A type outside the three cases leaves the previous resource ids unchanged.
     */
    private void applyTitleResources() {
        switch (uploadType) {
            case PROFILE:
                postedTitleRes = R.string.my_profile_profile_picture_posted;
                failedTitleRes = R.string.my_profile_profile_picture_posted_failed;
                messageRes = R.string.my_profile_profile_picture_posted_will_be_reviewed;
                break;
            case BUZZ:
                postedTitleRes = R.string.buzz_picture_posted;
                failedTitleRes = R.string.buzz_picture_posted_failed;
                messageRes = R.string.buzz_picture_posted_will_be_reviewed_and_visible;
                break;
            case BACKSTAGE:
                postedTitleRes = R.string.backstage_picture_posted;
                failedTitleRes = R.string.backstage_picture_posted_failed;
                messageRes = R.string.backstage_picture_posted_will_be_reviewed_and_visible;
                break;
            default:
                break;
        }
    }

    /**
     * Clears any earlier selection, then resolves the Uri to a file path. The media store DATA
     * column is tried first, and the Uri's own getPath value is used when the store returns no
     * row. The bitmap loaded from that path is stored in PictureSelection.
     */
    private void uploadFromUri(Uri u) {
        if (u != null) {
            PictureSelection.getInstance().clear();
            String path = queryFilePath(this, u);
            String pathOfUri = getUriPath(u);
            if (path == null) {
                // fall back to the uri's own path
                if (pathOfUri != null) {
                    path = pathOfUri;
                }
            }

            PictureSelection.setPicture(ImageUtils.loadBitmap(Uri.fromFile(new File(path))));
        }
    }

    // resolves a content uri to a file path through the media store
    private String queryFilePath(Activity context, Uri contentUri) {
        // Only the DATA column is requested; it holds the image's file path.
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor's lifetime to this activity, so it is not closed here.
        Cursor cursor = context.managedQuery(contentUri,
                proj,
                null,
                null,
                null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty result makes moveToFirst false, so null is returned.
            if (cursor.moveToFirst()) {
                return (cursor.getString(column_index));
            }
        }
        return null;
    }

    private String getUriPath(Uri uri) {
        return (uri != null) ? uri.getPath() : null;
    }

    /**
     * This request code must match the case in onActivityResult that reads the crop rectangle.
     */
    private void launchCropImage() {
        int requestCode = 24923;
        Intent intent = new Intent(this, SelectCropImage.class);
        launchForResult(intent, requestCode);
    }

    /**
     * A fresh atom is built on every submit, so a retry sends a new request. Backstage uploads
     * carry an extra backstage=1 parameter, and bounds are set only when cropping returned some.
     */
    private void submitPicture(Activity activity) {
        PictureUploadAtom atom = PictureUploadAtom.create(uploadType);

        if (uploadType.equals(UploadType.BACKSTAGE)) {
            atom.putParam("backstage", "1");
        }

        if (cropRect != null) {
            atom.setBounds(cropRect);
        }

        new UploadTask().executeTask(new PictureUploadAtom[]{atom});
    }

    /**
     * Only RESULT_OK from the crop screen moves on to confirmation; a cancelled crop leaves the
     * chooser open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case 24923:
                if (resultCode == Activity.RESULT_OK) {
                    cropRect = imageReturnedIntent.getParcelableExtra("rectResult");
                    showDialog(statusConfirm);
                }
                break;
        }
    }

    /**
     * Runs the upload through ProgressTask and reports into the outer activity's dialogs, reading
     * and writing its fields directly.
     */
    class UploadTask extends ProgressTask {

        @Override
        protected void onProgress(Object[] progress) {
            updateProgress((Integer[]) progress);
        };

        @Override
        protected void onFinish(ProgressTask.Result result) {
            // The sending dialog is dismissed before either outcome dialog is shown.
            dismissDialog(statusSending);

            if (result.getStatus() == ProgressTask.Result.Status.RESULT_OK) {
                showDialog(statusDone);
                // After a successful backstage upload, the cached user is flagged for refresh, a
                // profile update is requested and the local backstage count is raised by one, so a
                // count of 4 shows 5 at once.
                if (uploadType.equals(UploadType.BACKSTAGE)) {
                    UserService.clearUpdateFlag();
                    UserService.updateCurrentUserProfile();
                    UserService.getCurrentUser().setBackstageCount(UserService.getCurrentUser().getBackstageCount() + 1);
                }
            } else {
                // The error text is stored before showDialog, which reads it when building the
                // failure dialog.
                errorMessage = result.getErrorMessage();
                showDialog(statusFailed);
            }
        }

        protected void updateProgress(Integer... progress) {
            // Values that arrive while the dialog is hidden are dropped. Only the first value is
            // used, so 40 gives the sending message with 40 percent.
            if (progressDialog.isShowing()) {
                progressDialog.setMessage(getString(R.string.chat_sending_percent, progress[0]));
            }
        }

        @Override
        protected void onStart() {
            // The sending dialog appears when the task starts, before any progress arrives.
            showDialog(statusSending);
        }

    }

}
