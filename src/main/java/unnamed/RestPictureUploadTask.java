/*
 * Uploads one picture in three steps. It asks the server for an upload id and URL, compresses the
 * atom's bitmap to JPEG and sends the bytes under that id, then registers the URL with the call
 * that matches the upload type. uploadPicture holds this flow as a static method so it can run
 * outside the task, and doInBackground wraps it with a listener tied to the task's progress and
 * cancellation. Each attempt is logged to UploadAnalytics through an UploadRecord.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.util.Pair;

import com.belranix.android.activities.ProfilePicture;
import com.belranix.android.common.exceptions.BelranixLowMemoryException;
import com.belranix.android.connector.jsoncalls.NoRetryServerErrorException;
import com.belranix.android.connector.jsoncalls.BelranixUserNotLoggedInException;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.PictureUploadResult;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.utils.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Uploads one picture off the main thread. When the new-upload config flag is on, all the work
 * goes to MultipartPictureUploadTask.
 */
public class RestPictureUploadTask extends AsyncTask<PictureUploadAtom, Integer, PictureUploadResult> {

	protected boolean useNewUpload = false; 	

	public static String UPLOAD_FAILED_ACTION = "com.belranix.android.IMAGE_UPLOAD_FAILED";
	
	public RestPictureUploadTask() {
		// Read once at construction; uploadPicture reads the flag again on each call instead of
		// using this field.
		useNewUpload = ServerConfigManager.getCurrentConfig().useNewPictureUpload(); 
	} 

	@Override    
	protected PictureUploadResult doInBackground(final PictureUploadAtom... atoms) {  
		// Only the first atom is uploaded; any further atoms passed to execute are ignored.
		return uploadPicture(atoms[0], new UploadProgressListener() {
			@Override
			public void onProgress(int progress) {
				publishProgress(progress);
			}

			@Override
			public boolean isCancelled() {
				return RestPictureUploadTask.this.isCancelled();
			}
		});
	}

	public static PictureUploadResult uploadPicture(PictureUploadAtom atom, UploadProgressListener listener) {
		boolean useNewUpload = ServerConfigManager.getCurrentConfig().useNewPictureUpload(); 
		if (useNewUpload) {
			return MultipartPictureUploadTask.uploadPicture(atom, listener);
		}
		
		UploadRecord record = new UploadRecord(atom);
		// Marks the record as coming from this upload path, so getVersionSuffix yields ".v2".
		record.version = 2;
		UploadAnalytics.logUploadStart(record);
		ImageRestCalls.ImagePostResult postResult = null;
		PictureUploadResult uploadResult = null;

		try {
			// The pair holds the upload id first and the URL second; the id addresses the raw
			// bytes and the URL is used for the later post.
			Pair<String,String> uploadInfo = ImageRestCalls.getUploadUrl(atom.getBounds(), atom.isChat());
			if (listener != null) {
				// Progress is reported at fixed milestones of 10, 70 and 100, not in proportion to
				// bytes sent; listener may be null.
				listener.onProgress(10);
			}
			String uploadId = uploadInfo.first;
			String uploadUrl = uploadInfo.second;

			writeCompressedBitmap(uploadId, atom, record); 
			if (listener != null) {
				listener.onProgress(70);
			}
			
			// PROFILE and PROFILE_AND_PRIMARY share one call; a type with no case leaves
			// postResult null.
			switch (atom.getUploadType()) { 
				case CHAT:
					postResult = ImageRestCalls.postChatImage(uploadUrl, atom.getUploadId());
					break; 
				case PROFILE:
				case PROFILE_AND_PRIMARY:
					postResult = ImageRestCalls.addProfileImage(uploadUrl); 
					break;
				case BACKSTAGE:
					postResult = ImageRestCalls.addBackstageImage(uploadUrl); 
					break;
				case BUZZ:
					postResult = ImageRestCalls.postBuzzImage(uploadUrl, atom.getCaption());
					break;
			}
			if (listener != null) { 
				listener.onProgress(100);
			}

			// Success is reported even when postResult is null; the message stays empty and the
			// time and image id are left unset.
			uploadResult = new PictureUploadResult(PictureUploadResult.Code.RESULT_OK, "");
			if (postResult != null) {
				uploadResult.setServerMessage(postResult.getImageUrl());
				uploadResult.setTimeSent(postResult.getTimeSent());
				uploadResult.setImageId(postResult.getId());
				Log.v("skoutimageupload", "upload results: " + uploadResult.getImageId() + " " + uploadResult.getTimeSent() + " " + uploadResult.getServerMessage());
			}
			UploadAnalytics.logUploadSuccess(record);
		}
		catch (IOException | NoRetryServerErrorException | BelranixLowMemoryException | NullPointerException e) {
			e.printStackTrace();
			CrashReporter.logException(e);
			UploadAnalytics.logUploadFailure(record, e);  
			// IOException maps to a connection error, low memory to its own code, and both
			// NoRetryServerErrorException and NullPointerException to a server error.
			PictureUploadResult.Code errCode = IOException.class.isInstance(e) ? PictureUploadResult.Code.RESULT_CONNECTION_ERROR : 
					(BelranixLowMemoryException.class.isInstance(e) ? PictureUploadResult.Code.RESULT_LOW_MEMORY : PictureUploadResult.Code.RESULT_SERVER_ERROR);
			//broadcast the failed upload
			Intent i = new Intent();
			i.setAction(RestPictureUploadTask.UPLOAD_FAILED_ACTION);
			AppContext.getContext().sendBroadcast(i);
			// Runtime exceptions other than NullPointerException are not caught; they leave this
			// method with no broadcast and no result.
			uploadResult = new PictureUploadResult(errCode, "Picture upload failed.");
		} 

		return uploadResult; 
	}


	private static void writeCompressedBitmap(String uploadId, PictureUploadAtom atom, UploadRecord record) throws BelranixLowMemoryException, IOException, NoRetryServerErrorException {
		ByteArrayOutputStream baosFrame = new ByteArrayOutputStream();
		Bitmap croppedBitmap = null;
		try {
			croppedBitmap = atom.getBitmap();
			if (record != null) record.recordBitmap(croppedBitmap);
		} catch (BelranixLowMemoryException e) {
			// Retries once after scaling the bounds by 1.5. A second BelranixLowMemoryException
			// propagates, and the retried bitmap is never recorded.
			atom.scaleBounds(1.5f);
			croppedBitmap = atom.getBitmap();
			e.printStackTrace();
		}
		//still no bitmap after scaling: report it as low memory
		if (croppedBitmap == null){
			throw new BelranixLowMemoryException();
		}
		int jpegQuality = getJpegQuality(atom.isChat());
		compressBitmap(croppedBitmap, baosFrame, jpegQuality);

		// The bytes go up under uploadId; if compressBitmap wrote nothing, an empty array is sent.
		ImageRestCalls.uploadImage(uploadId, baosFrame.toByteArray());
	}

	private static int getJpegQuality(boolean isChat) {
		if (isChat) {
			return ServerConfigManager.getCurrentConfig().getChatJpegQuality();
		} else {
			return ServerConfigManager.getCurrentConfig().getJpegQuality();
		}
	}

	public static void startBuzzPictureUpload(Rect bounds, FeatureActivity activity, String buzzText, boolean shouldRedirectToBuzzAfterUpload) {
		PictureUploadAtom uploadAtom = PictureUploadAtom.create(UploadType.BUZZ);
		uploadAtom.setCaption(buzzText);  
		if (bounds != null){
			uploadAtom.setBounds(bounds);
		} 
		// The cast requires activity to be a Context; otherwise it throws ClassCastException.
		Intent intent = ProfilePicture.createLaunchIntent((Context) activity);
		intent.putExtra("isDirectUpload" , true);
		intent.putExtra("shouldRedirect", shouldRedirectToBuzzAfterUpload);
		intent.putExtra("UPLOAD_PICTURE_TYPE", UploadType.BUZZ);
		intent.putExtra("atom", uploadAtom);
		// The result comes back to activity under request code 8328.
		activity.launchForResult(intent, 8328);
	}

	/**
	 * Deletes the picture files that uploads left behind in the file cache's temp folder.
	 */
	public static void cleanup() {
		// listFiles returns null when the folder is missing or is not a directory, and in that
		// case nothing is deleted.
		File[] files = new File(FileCache.externalCacheDir, ".temp").listFiles();
		if (files != null) {
			for (File file : files) {
				// Results of delete are ignored, and a non-empty subfolder stays, because
				// File.delete removes only empty directories.
				file.delete();
			}
		}
	}

	private static void compressBitmap(Bitmap bitmap, ByteArrayOutputStream baos, int jpegQuality) {
		// A null, recycled or zero-sized bitmap is skipped and leaves the stream empty.
		if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0){
			bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
		}
	}
}
