/*
 * Loads gift store data: the category list, and the gifts of one category as either one page or a
 * fixed batch. Both methods parse an "elements" array into a BaseResultArrayList with its has-more
 * flag set. On a parse failure they return null instead of a partial list.
 */
package unnamed;

import com.belranix.android.connector.Gift;
import com.belranix.android.connector.base.BaseResultArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftStoreRestCalls extends RestCalls {

    public static BaseResultArrayList<GiftItem> getGiftCategories() {
        // categories
        String responseString = getRequest("giftstore/categories", true);

        BaseResultArrayList<GiftItem> giftsList = new BaseResultArrayList<GiftItem>();

        try {
            JSONObject response = new JSONObject(responseString);
            JSONArray elements = response.getJSONArray("elements");
            for (int i = 0; i < elements.length(); i++) {
                JSONObject genreObject = elements.getJSONObject(i);
                GiftItem item = new GiftItem(genreObject);
                giftsList.add(item);
            }
            giftsList.setHasMore(false); // gift categories are not paginated
        } catch (JSONException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e.getMessage());
            // A JSONException or NullPointerException discards any parsed items and returns null.
            giftsList = null;
        } catch (NullPointerException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "NPE: " + e.getMessage());
            giftsList = null;
        } 

        return giftsList;
    }

    public static BaseResultArrayList<Gift> getGiftsForCategory(int id) {
        // Uses the -1000 page size, so the page argument 0 is never sent.
        return getGiftsForCategoryPage(id, 0, -1000);
    }
    
    /**
     * With any other page size, page is sent as "start" and pageSize as "limit", so (7, 20, 10)
     * requests category_id=7, start=20, limit=10.
     */
    public static BaseResultArrayList<Gift> getGiftsForCategoryPage(int id, int page, int pageSize) {
        DebugLog.logVerbose("skoutjson", "gettings gifts for category");
        String responseString = null;
        // a pageSize of -1000 requests up to 100 gifts of the category
        // without a start offset
        if (pageSize == -1000) {
            responseString = getRequest("giftstore/gifts", true, 
                    "category_id", String.valueOf(id), 
                    "limit", String.valueOf(100));
        } else {
            responseString = getRequest("giftstore/gifts", true, 
                    "category_id", String.valueOf(id), 
                    "start", String.valueOf(page), 
                    "limit", String.valueOf(pageSize));
        }
        
        BaseResultArrayList<Gift> giftsList = new BaseResultArrayList<Gift>(); 

        try {
            JSONObject response = new JSONObject(responseString);
            JSONArray elements = response.getJSONArray("elements");
            for (int i = 0; i < elements.length(); i++) {
                JSONObject genreObject = elements.getJSONObject(i);
                Gift item = new Gift(genreObject);
                giftsList.add(item);
            }
            // load also pagination info
            giftsList.setHasMore(response.optBoolean("has_more"));
        } catch (JSONException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "Exception when parsing: " + e.getMessage());
            // As for categories, a failure yields null, not partial results.
            giftsList = null;
        } catch (NullPointerException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "NPE: " + e.getMessage());
            giftsList = null;
        }
        
        return giftsList;
    }
}
