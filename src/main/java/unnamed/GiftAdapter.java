/*
 * Shows each Gift as a thumbnail cell with a count bubble, storing a GiftViewHolder in the view's
 * tag so recycled cells reuse their looked-up views. Tapping a cell opens the gift that the holder
 * currently refers to. notifyDataSetChanged is suppressed between pauseNotifications and
 * resumeNotifications.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belranix.android.connector.Gift;
import com.branovan.android.R;

public class GiftAdapter extends ImageListAdapter<Gift> {

	// while set, notifyDataSetChanged() is ignored
	private boolean notifyBlocked = false;

	private Context mContext = null;
	private LayoutInflater inflater;

	public GiftAdapter(Context context) {
		super(context, -1);

		initServices(context);
	}

	private void initServices(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView = convertView;

		if (newView == null) {
			newView = inflater.inflate(R.layout.gift_cell, null);
			GiftViewHolder holder = new GiftViewHolder();

			holder.image = newView.findViewById(R.id.GiftImage);
			holder.counter = newView.findViewById(R.id.GiftCounter);

			newView.setTag(holder);
		}

		// The listener reads holder.gift at click time, so a recycled cell opens whichever gift it
		// shows now, not the one it was created for.
		newView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null && GiftViewHolder.class.isInstance(v.getTag())) {
					GiftViewHolder holderx = (GiftViewHolder) v.getTag();
					Gift gift = holderx.gift;
					if (gift != null)
						AppUtils.openGiftUrl(mContext, gift);
				}
			}
		});

		GiftViewHolder holder = (GiftViewHolder) newView.getTag();
		Gift gift = getItem(position);

		putImage(new ImageRequest(holder.image, gift.getGiftUrl() + "_tn.gif"));

		// The bubble is hidden for a count of 1 or less so a recycled cell does not keep a
		// previous gift's bubble.
		if (gift.getNumber() > 1) {
			holder.counter.setVisibility(View.VISIBLE);
			holder.counter.setImageResource(AppUtils.getBubbleDrawable(gift.getNumber()));
		} else {
			holder.counter.setVisibility(View.GONE);
		}

		holder.gift = gift;

		return newView;
	}

	public void pauseNotifications() {
		this.notifyBlocked = true;
	}

	/**
	 * Calls made while paused are dropped, not queued, so call notifyDataSetChanged after resuming
	 * to refresh.
	 */
	public void resumeNotifications() {
		this.notifyBlocked = false;
	}

	@Override
	public void notifyDataSetChanged() {
		if (!notifyBlocked) {
			super.notifyDataSetChanged();
		}
	}

	class GiftViewHolder {
		ImageView image;
		ImageView counter;
		Gift gift;
	}

}
