package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Posts a status, with a picture when one is set, through an ACTION_SEND intent to the Twitter
 * app. The host hears whether the app took the post.
 */
public class TwitterShare extends LifecycleFeature implements ActivityFeature {

	private String status;
	private File mediaFile;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMediaFile(File mediaFile) {
		this.mediaFile = mediaFile;
	}

	/**
	 * May run off the main thread; the host is told on the main thread.
	 */
	public <T extends Activity & ShareListener> void share(final T host) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(TwitterUtils.TWITTER_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, status);
		intent.setType("text/plain");
		final boolean shared = intent.resolveActivity(host.getPackageManager()) != null;
		if (shared) {
			if (mediaFile != null) {
				try {
					// The Twitter app reads the picture through a content Uri of the media store.
					String imageUri = MediaStore.Images.Media.insertImage(host.getContentResolver(), mediaFile.getAbsolutePath(), mediaFile.getName(), null);
					if (imageUri != null) {
						intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
						intent.setType("image/jpeg");
					}
				} catch (FileNotFoundException e) {
					// the status goes alone
				}
			}
			host.startActivity(intent);
		}
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shared) {
					host.onShared();
				} else {
					host.onShareFailed();
				}
			}
		});
	}
}
