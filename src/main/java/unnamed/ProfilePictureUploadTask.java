/*
 * Uploads a picture from a content URI in the background while a cancelable horizontal progress
 * dialog shows percent done. onPreExecute builds the dialog. doInBackground builds an upload atom
 * with optional crop bounds and a backstage flag, then sends it. Progress values travel through
 * publishProgress to the dialog, and onPostExecute dismisses it and calls the callback. Cancelling
 * the dialog sets the cancelled flag, which the upload polls through its progress listener.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.belranix.android.connector.Picture;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.PictureUploadResult;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.io.File;

class ProfilePictureUploadTask extends AsyncTask<Void, Integer, Boolean> {

	private UploadCallback callback;

	private final Context context;
	/**
	 * Written on the UI thread by the dialog's cancel listener and read on the worker thread,
	 * hence volatile.
	 */
	volatile boolean cancelled;
	Picture picture;
	Uri uri;
	UploadType uploadType;
	Rect cropRect;
	ProgressDialog progressDialog;

	public ProfilePictureUploadTask(Context ctx, Picture pic, Uri uri, Rect cropArea, UploadType uploadType) {

		this.context = ctx;
		this.picture = pic;
		this.uri = uri;
		this.cropRect = cropArea;
		this.uploadType = uploadType;
	}

	public void setCallback(UploadCallback callback) {
		this.callback = callback;
	}

	protected Boolean doInBackground(Void... params) {
		return uploadPicture(params);
	}

	protected void onPostExecute(Boolean result) {
		onUploadFinished(result);
	}

	protected void onProgressUpdate(Integer... progress) {
		onProgress(progress);
	}

	protected Boolean uploadPicture(Void... params) {
		// we are sending a picture atom
		ProfileFeatureImpl.needsReload = true;
		PictureUploadAtom pictureUploadAtom = PictureUploadAtom.create(uploadType);
		pictureUploadAtom.addDefaultParams();

		if (uploadType == UploadType.BACKSTAGE) {
			pictureUploadAtom.putParam("backstage", "1");
		}

		if (cropRect != null) {
			pictureUploadAtom.setBounds(cropRect);
		}

		pictureUploadAtom.setSource(PictureUploadAtom.GetStreamMethod.CONTENT_RESOLVER, uri);
		// upload the picture

		PictureUploadResult result = RestPictureUploadTask.uploadPicture(pictureUploadAtom, new UploadProgressListener() {
			@Override
			public void onProgress(int current) {
				publishProgress(Integer.valueOf(current));
			}

			@Override
			public boolean isCancelled() {
				return cancelled;
			}
		});

		try {
			// A failed result returns false before the file is deleted, so the file is kept.
			if (result.getCode() != PictureUploadResult.Code.RESULT_OK) {
				return false;
			}
			else {
				// we are finished with this
				picture.setUrl(result.getServerMessage());
				picture.setPictureId(result.getImageId());

				if (uploadType == UploadType.BACKSTAGE) {
					UserService.clearUpdateFlag();
					UserService.updateCurrentUserProfile();
					// Backstage uploads refresh the current profile and raise its backstage count
					// by one locally.
					UserService.getCurrentUser().setBackstageCount(UserService.getCurrentUser().getBackstageCount() + 1);
				}
			}
		}
		catch (WindowManager.BadTokenException e) {
			return false;
		}

		// cleanup the temp file
		File file = new File(uri.getPath());
		file.delete();

		return true;
	}

	/**
	 * The callback fires whenever the picture's id is not -1, whatever the result, so setCallback
	 * must be called before the task finishes.
	 */
	protected void onUploadFinished(Boolean result) {
		ProfilePicNag.setNagDisabled(true);

		if (picture != null) {
			if (picture.getPictureId() != -1) {
				callback.onUploaded(picture, uploadType == UploadType.BACKSTAGE);
			}
		}

		try {
			progressDialog.dismiss();
		}
		catch (IllegalArgumentException e) {
			// the dialog may no longer be attached to the window
		}

	}

	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
			}
		});
		progressDialog.setMax(100);
		progressDialog.setTitle(R.string.sending);
		progressDialog.show();
	}

	protected void onProgress(Integer... progress) {
		int value = progress[0];
		progressDialog.setProgress(value);
		// Reaching 100 switches the title to the waiting-for-server string.
		if (value == 100)
			progressDialog.setTitle(R.string.waiting_for_server);
	}

	public interface UploadCallback {

		public void onUploaded(Picture picture, boolean inBackstage);

	}

}
