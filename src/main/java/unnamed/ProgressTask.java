/*
 * Runs one picture upload as an AsyncTask and turns the connector's PictureUploadResult into an OK
 * or FAILED Result. Subclasses supply the three hooks, which AsyncTask calls on the main thread,
 * while the uploader's progress reaches them through publishProgress.
 */
package unnamed;

import android.os.AsyncTask;

import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.PictureUploadResult;

/**
 * Uploads the first atom through RestPictureUploadTask off the main thread: onStart runs before,
 * onProgress with each percentage, onFinish with the result.
 */
public abstract class ProgressTask extends AsyncTask<PictureUploadAtom, Integer, ProgressTask.Result> {

	public static class Result {

		public enum Status {
			RESULT_OK, RESULT_FAILED
		}

		private final Status status;
		private final String errorMessage;

		Result(Status status, String errorMessage) {
			this.status = status;
			this.errorMessage = errorMessage;
		}

		public Status getStatus() {
			return status;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	/**
	 * The thread pool executor lets this upload run beside other AsyncTasks instead of waiting
	 * behind them on the default serial executor.
	 */
	public void executeTask(PictureUploadAtom... atoms) {
		executeOnExecutor(THREAD_POOL_EXECUTOR, atoms);
	}

	@Override
	protected Result doInBackground(PictureUploadAtom... atoms) {
		PictureUploadResult result = RestPictureUploadTask.uploadPicture(atoms[0], new UploadProgressListener() {
			@Override
			public void onProgress(int progress) {
				publishProgress(progress);
			}

			@Override
			public boolean isCancelled() {
				// The uploader polls the task's own cancelled state, so calling cancel() on the
				// task is what stops the upload.
				return ProgressTask.this.isCancelled();
			}
		});
		if (result.getCode() == PictureUploadResult.Code.RESULT_OK) {
			return new Result(Result.Status.RESULT_OK, null);
		}
		// Only RESULT_OK counts as success; any other code becomes FAILED with the result's
		// message.
		return new Result(Result.Status.RESULT_FAILED, result.getMessage());
	}

	@Override
	protected void onPreExecute() {
		onStart();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		onProgress(progress);
	}

	@Override
	protected void onPostExecute(Result result) {
		onFinish(result);
	}

	protected abstract void onStart();

	protected abstract void onProgress(Object[] progress);

	protected abstract void onFinish(Result result);
}
