/*
 * Shows a gift catalog one category per page: each page is a list view whose row adapter holds the
 * gifts of the category at that position, and a gift selection is forwarded to the listener from
 * setListener. Gifts already in the shared catalog cache are shown at once. Otherwise a background
 * thread fetches them and posts the result through a Handler to whichever adapter is still
 * registered for that category in pendingAdapters. One destroyed page view is kept and reused by
 * the next instantiateItem call.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belranix.android.connector.Gift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GiftStorePagerAdapter extends PagerAdapter implements GiftListener {

    /**
     * Maps a category whose gifts are being fetched to the adapter waiting for them, guarded by
     * synchronized (this). Each category holds one adapter, so a later put for the same category
     * replaces the earlier one.
     */
    private final HashMap<GiftItem, GiftRowAdapter> pendingAdapters = new HashMap<GiftItem, GiftRowAdapter>();

    private int columns;
    private Activity activity;

    private ImageViewLoader imageLoader;
    private GiftListener listener;

    public GiftStorePagerAdapter(Activity activity, int columns, ImageViewLoader imageLoader) {
        this.activity = activity;
        this.columns = columns;
        this.imageLoader = imageLoader;
    }

    /**
     * Holds at most one destroyed page. destroyItem fills it only when it is empty, and
     * instantiateItem takes it and clears it.
     */
    private ViewGroup recycledView;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewGroup view = (ViewGroup) object;

        // Only a page destroyed while the slot is empty is kept, and its list adapter is cleared
        // so the kept view drops the old adapter.
        if (recycledView == null) {
            recycledView = view;
            ListView listView = (ListView) recycledView.findViewById(R2.Ids.gifts_listview);
            listView.setAdapter(null);
        }
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.v("skoutchatmedia", "instantiateItem: " + position + " " + getCount());
        ViewGroup pageView;
        if (recycledView != null) {
            pageView = recycledView;
            recycledView = null;
        } else {
            // The page is inflated without a parent, so its layout params are set here to fill the
            // pager.
            pageView = (ViewGroup) activity.getLayoutInflater().inflate(R2.Layouts.gift_store_page, null);
            pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Log.v("skoutchatmedia", "new...");
        }

        final ListView listView = (ListView) pageView.findViewById(R2.Ids.gifts_listview);
        // A page that still carries an adapter has it removed from pendingAdapters first, so a
        // pending fetch no longer updates that adapter.
        if (listView.getAdapter() != null) {
            detachAdapter(listView.getAdapter());
            listView.setAdapter(null);
        }
        listView.setDivider(null);

        // Each page gets a fresh adapter with this pager as its selection listener, so selections
        // reach onGiftSelected.
        GiftRowAdapter adapter = new GiftRowAdapter(activity);
        adapter.setColumns(columns);
        adapter.setImageLoaderField(imageLoader);
        adapter.setGiftSelectListenerField(this);

        listView.setAdapter(adapter);
        container.addView(pageView);

        // load gifts
        final GiftItem item = GiftCatalog.getInstance().getCategories().get(position);
        List<Gift> gifts = GiftCatalog.getInstance().getGiftsByCategory().get(item);
        // A null cache entry means the category is not fetched yet. A cached empty list is shown
        // as is and is not fetched again here.
        if (gifts == null) {
            loadGifts(item, adapter);
        } else {
            adapter.setGifts(gifts);
        }

        return pageView;
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    private void detachAdapter(ListAdapter adapter) {
        synchronized (this) {
            Iterator<GiftItem> iterator = pendingAdapters.keySet().iterator();
            while (iterator.hasNext()) {
                GiftItem item = iterator.next();
                if (pendingAdapters.get(item) == adapter) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Checks the cache again: a non-empty list is applied directly, and otherwise the adapter is
     * registered and a fetch thread started. The Handler binds to the calling thread's looper, so
     * the posted Runnable updates the cache and adapter on that thread.
     */
    private void loadGifts(final GiftItem item, final GiftRowAdapter adapter) {
        List<Gift> gifts = GiftCatalog.getInstance().getGiftsByCategory().get(item);
        if (gifts != null && gifts.size() > 0) {
            setGifts(adapter, gifts);
        } else {
            synchronized (this) {
                pendingAdapters.put(item, adapter);
            }

            final Handler handler = new Handler();
            Thread giftsRequestThread = new Thread() {
                @Override
                public void run() {
                    super.run();

                    final List<Gift> list = GiftStoreRestCalls.getGiftsForCategory(item.getId());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                // The fetched list is cached even when null. A null entry makes a
                                // later instantiateItem fetch again, while an empty list is
                                // reused.
                                GiftCatalog.getInstance().getGiftsByCategory().put(item, list);
                            }
                            // A failed fetch is delivered as an empty list, so the waiting adapter
                            // is still updated.
                            if (list != null) {
                                deliverGifts(item, list);
                            } else {
                                deliverGifts(item, new ArrayList<Gift>());
                            }
                        }
                    });
                }
            };
            giftsRequestThread.start();
        }
    }

    /**
     * Takes and removes the registered adapter in one locked step. If the page was rebound
     * meanwhile, no adapter is found and setGifts does nothing.
     */
    private void deliverGifts(GiftItem item, @NonNull List<Gift> gifts) {
        GiftRowAdapter adapter;
        synchronized (this) {
            adapter = pendingAdapters.get(item);
            pendingAdapters.remove(item);
        }

        setGifts(adapter, gifts);
    }

    /**
     * A null adapter is ignored. notifyDataSetChanged makes the list redraw with the new gifts.
     */
    private void setGifts(GiftRowAdapter adapter, @NonNull List<Gift> gifts) {
        if (adapter != null) {
            adapter.setGifts(gifts);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return GiftCatalog.getInstance().getCategories().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Only a real change notifies. The value is handed to adapters created in instantiateItem.
     */
    public void setColumns(int columns) {
        if (this.columns != columns) {
            this.columns = columns;
            notifyDataSetChanged();
        }
    }

    public void setImageLoader(ImageViewLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setListener(GiftListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGiftSelected(Gift gift) {
        // Relies on setListener having been called before any gift can be selected.
        listener.onGiftSelected(gift);
    }
}
