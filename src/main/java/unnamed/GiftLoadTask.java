/*
 * Fetches a user's gifts through ProfileApi in the background. On the main thread it stores a
 * non-null list on that user when AppController has them, then hands the result, possibly null, to
 * the listener if there is one.
 */
package unnamed;

import com.belranix.android.connector.Gift;
import com.belranix.android.utils.AsyncTask;

import java.util.List;

public class GiftLoadTask extends AsyncTask<Void, Void, List<Gift>> {

	public interface GiftListener {
		public void onGiftsLoaded(List<Gift> giftList);
	}

	long giftUserId;
	GiftListener listener;
	
	public GiftLoadTask(long userId, GiftListener listener){
		this.giftUserId = userId;
		this.listener =listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<Gift> doInBackground(Void... params) {
		DebugLog.logVerbose("app", "trying to retrieve user...");
		List<Gift> giftList = ProfileApi.getGifts(giftUserId);
		return giftList;
	}

	@Override
	protected void onPostExecute(List<Gift> giftList) {
		super.onPostExecute(giftList);
		if (giftList != null && AppController.getUser(giftUserId) != null) {
			AppController.getUser(giftUserId).setGifts(giftList);
		}

		if (listener != null) {
			listener.onGiftsLoaded(giftList);
		}
	}
}
