/*
 * Fetches up to ten buzz items for a user and query in the background, then hands the list and a
 * has-more flag to the ProfileBuzzSection that started it.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;

public class NewsTask extends CancelableTask<Void, Void, Bundle> {

  private long userId;
  private String query;

  public NewsTask(ProfileBuzzSection callback, long userId, String query) {
    super(callback);
    this.userId = userId;
    this.query = query;
  }

  @Override
  protected Bundle doInBackground(Void... params) {
    return BuzzRestCalls.getBuzzListUser(10, query, userId, true);
  }

  @Override
  public void onResultDelivered(Bundle bundle) {
    ArrayList news = null;
    boolean more = false;
    // A null bundle still reaches appendNews as null news and false, so the section hears back
    // even when the call returned nothing.
    if (bundle != null) {
      if (callback != null) {
        more = bundle.getBoolean("hasMore", false);
      }
      news = (ArrayList) bundle.getSerializable("newsArray");
    }
    if (callback != null) {
      ((ProfileBuzzSection) callback).appendNews(news, more);
    }
  }
}
