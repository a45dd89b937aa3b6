/*
 * Mutable holder pairing a Picture with an index (default 0) and a rank (default -1).
 */
package unnamed;

import com.belranix.android.connector.Picture;

public class PictureSlot {
    public Picture picture = null;
    public int index = 0;
    public int rank = -1;
}
