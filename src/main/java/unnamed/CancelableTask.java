package unnamed;

import com.belranix.android.utils.AsyncTask;

// task that delivers its progress and result only while the callback is set, and drops the callback when done or cancelled
public abstract class CancelableTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	public ActivityTaskHost callback;

	public CancelableTask(ActivityTaskHost callback) {
		this.callback = callback;
	}

	@Override
	protected void onCancelled() {
		// Dropping the callback stops further progress and sends the result to onResultUndelivered.
		callback = null;
	};

	@Override
	protected final void onProgressUpdate(Progress... values) {
		if (callback != null) {
			onProgress(values);
		}
	}

	public void onProgress(Progress... values) {
	}

	@Override
	protected final void onPostExecute(Result result) {
		// With a live callback the result goes to onResultDelivered, otherwise to
		// onResultUndelivered. The callback is then dropped so it is not held.
		if (callback != null) {
			onResultDelivered(result);
		} else {
			onResultUndelivered(result);
		}
		callback = null;
	}

	protected void onResultDelivered(Result result) {

	}
	
	protected void onResultUndelivered(Result result){
		
	}

}
