package unnamed;

/**
 * The shown upload reports progress values of 10, 70 and 100.
 */
public interface UploadProgressListener {
	void onProgress(int progress);
	/**
	 *
	 * @return true if the upload was cancelled.
	 */
	boolean isCancelled();
}
