package unnamed;

import com.belranix.android.connector.Gift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One process-wide catalog. Its lists are static, shared, and modified in place by callers.
 */
public class GiftCatalog {
	private GiftCatalog() {}
	private static GiftCatalog instance;
	private static final List<GiftItem> categories = new ArrayList<GiftItem>();
	private static final HashMap<GiftItem,List<Gift>> giftsByCategory = new HashMap<GiftItem,List<Gift>>();
	public static GiftCatalog getInstance() {
		if(instance == null)
			instance = new GiftCatalog();
		return instance;
	}
	public List<GiftItem> getCategories() {
		return categories;
	}
	public HashMap<GiftItem,List<Gift>> getGiftsByCategory() {
		return giftsByCategory;
	}
	
	

}
