package unnamed;

import android.os.AsyncTask;

import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.PictureUploadResult;

/**
 * Uploads the first atom through RestPictureUploadTask off the main thread and hands the result to
 * onUploadResult. useNewUpload is true when the new upload was used, whose result carries the
 * server's raw reply.
 */
public abstract class PictureUploadAsyncTask extends AsyncTask<PictureUploadAtom, Integer, PictureUploadResult> {

	protected boolean useNewUpload = false;

	public PictureUploadAsyncTask() {
		useNewUpload = ServerConfigManager.getCurrentConfig().useNewPictureUpload();
	}

	public void executeTask(PictureUploadAtom... atoms) {
		executeOnExecutor(THREAD_POOL_EXECUTOR, atoms);
	}

	@Override
	protected PictureUploadResult doInBackground(PictureUploadAtom... atoms) {
		return RestPictureUploadTask.uploadPicture(atoms[0], null);
	}

	@Override
	protected void onPostExecute(PictureUploadResult result) {
		onUploadResult(result);
	}

	protected abstract void onUploadResult(PictureUploadResult result);
}
