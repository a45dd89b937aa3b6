package unnamed;

import android.widget.Adapter;

/**
 * 
 * An adapter that knows how to map external absolute row positions
 * back to the index within an adapter that is one of the inputs.
 * 
 */
public interface ItemPositionAdapter extends Adapter {
	/**
	 * Maps a row position that counts inserted rows to an index into the wrapped data.
	 */
	public int toItemPosition(int position);
}
