package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belranix.android.connector.Gift;

/**
 * Per-cell view holder kept in the cell's tag. gift is null while the cell is empty.
 */
public class GiftItemViews {
	public View priceWrapper;
	public ImageView image;
	public TextView price;
	public ProgressBar progress;
	public Gift gift;
}
