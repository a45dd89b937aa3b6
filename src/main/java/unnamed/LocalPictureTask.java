/*
 * Reads the device's external image store on a background thread. Each row becomes a LocalPicture
 * built from the file path and grouped under its bucket display name. Callers override
 * onPostExecute to receive the list, and the activity supplies the content resolver.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalPictureTask extends AsyncTask<Void, Void, List<LocalPicture>> {
  private final Activity activity;

  public LocalPictureTask(Activity activity) {
    this.activity = activity;
  }

  protected List<LocalPicture> queryLocalPictures(Void... params) {
    Cursor cursor = null;
    try{
      final String[] projection = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
              MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA};

      //get the Cursor that will iterate the images on the user's device
      cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                  projection, null, null, null);

      List<LocalPicture> localImages = new ArrayList<>();

      // A null cursor, or one with no rows, yields an empty list rather than null.
      if(cursor != null && cursor.moveToFirst()) {
            //get the columns that will provide us with the required data
            final int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            final int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            final int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            // Column names are only logged; the loop has no other effect.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
              Log.v("examplechatmediabar", "column: "+cursor.getColumnName(i));
            }

            do {
              //get the data we need
              final String bucket = cursor.getString(bucketColumn);
              // The date taken is read only for the log line below.
              final String date = cursor.getString(dateColumn);
              final String uri = cursor.getString(dataColumn);

              // The DATA column holds the image's file path, which is what the LocalPicture
              // receives.
              LocalPicture pic = new LocalPicture(uri);
              pic.setSection(bucket);

              Log.i("examplechatmediabar", " bucket=" + bucket + "  date_taken=" + date);

              localImages.add(pic);
            } while (cursor.moveToNext());
      }

      return localImages;
    } finally {
      NetworkHelper.closeQuietly(cursor);
    }
  }

  @Override
  protected List<LocalPicture> doInBackground(Void... params) {
    return queryLocalPictures(params);
  }


}
