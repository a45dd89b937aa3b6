/*
 * Callback for a chosen remote picture or local picture string.
 */
package unnamed;

import com.belranix.android.connector.Picture;

public interface PictureSelectionListener {
  void selectRemotePicture(Picture image);

  void selectLocalPicture(String s);
}
