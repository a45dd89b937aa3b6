/*
 * Fetches chat images in the background with a page size of 100 and wraps each one as a
 * RecentPicture; callers override onPostExecute to get the list.
 */
package unnamed;

import android.os.AsyncTask;

import com.belranix.android.connector.Picture;

import java.util.ArrayList;
import java.util.List;

public class RemotePictureTask extends AsyncTask<Void, Void, List<RecentPicture>> {
  private int pageSize = 100;

  @Override
  protected List<RecentPicture> doInBackground(Void... params) {
    return loadRemotePictures(params);
  }

  protected List<RecentPicture> loadRemotePictures(Void... params) {
    List<Picture> images = ImageRestCalls.getChatImages(pageSize);

    List<RecentPicture> recentImages = null;

    // A null response stays null, which callers treat as a failed load.
    if (images != null) {
       recentImages = new ArrayList<>();
      for (Picture image : images)
        recentImages.add(new RecentPicture(image));
    }

    return recentImages;
  }
}
