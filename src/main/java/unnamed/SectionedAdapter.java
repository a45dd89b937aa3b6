/*
 * List adapter that groups gallery items by section name and exposes them as one flat index space.
 * Without a filter, positions run through sections from largest to smallest; with a filter, only
 * that section is visible. Subclasses supply getView.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SectionedAdapter extends BaseAdapter {

    /**
     * Name of the single visible section, or null for all.
     */
    private String filter;

    private String selectedSection = null;
    private final HashMap<String, List<GalleryItem>> itemsBySection = new HashMap<String, List<GalleryItem>>();
    private final List<String> sectionNames = new ArrayList<String>();


    private Context context;

    public SectionedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (filter == null) {
            int total = 0;
            for (int j = 0; j < sectionNames.size(); ++j) {
                total += itemsBySection.get(sectionNames.get(j)).size();
            }
            return total;
        }

        // A filter naming no section yields zero items.
        return itemsBySection.get(filter) != null ? itemsBySection.get(filter).size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public GalleryItem getItemAt(int i) {
        // Walks sections in sorted order, subtracting earlier sizes; e.g. sizes 3 then 2 and i =
        // 4: 4 is not below 3, total becomes 3, and 4 - 3 = 1 returns item 1 of the second
        // section. Positions past the end return null.
        if (filter == null) {
            int total = 0;

            for (int j = 0; j < sectionNames.size(); ++j) {
                List<GalleryItem> persons = itemsBySection.get(sectionNames.get(j));
                if (i - total < persons.size()) {
                    return persons.get(i - total);
                }

                total += persons.size();
            }
        } else {
            if (itemsBySection.get(filter) != null) {
                // With a filter, i indexes that section directly.
                return itemsBySection.get(filter).get(i);
            }
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The base returns no view; subclasses must override.
        return null;
    }

    /**
     * Adds to existing sections rather than replacing them; call clear first to replace.
     */
    public void addItems(List<? extends GalleryItem> items) {
        for (GalleryItem item : items) {
            // Items with a null section are grouped under the empty name.
            String name = (item.getSection() != null) ? item.getSection() : "";
            if (itemsBySection.get(name) == null) {
                itemsBySection.put(name, new ArrayList<GalleryItem>());
            }

            itemsBySection.get(name).add(item);
        }

        // Names are rebuilt from the map after every call, since sizes and thus the order may have
        // changed.
        sectionNames.clear();
        sectionNames.addAll(itemsBySection.keySet());
        // Largest sections first
        Collections.sort(sectionNames, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareSections((String) o, (String) o2);
            }

            // Descending by size; the sort is stable, so equal-sized sections keep the HashMap key
            // order, which is unspecified.
            public int compareSections(String s1, String s2) {
                return itemsBySection.get(s2).size() - itemsBySection.get(s1).size();
            }
        });

    }

    public void clear() {
        itemsBySection.clear();
        sectionNames.clear();
    }

    public void setFilter(String filter) {
        this.filter = filter;
        notifyDataSetChanged();
    }

    /**
     * Pairs follow the unfiltered section order and ignore the filter.
     */
    public List<Pair<String, Integer>> getSectionCounts() {
        List<Pair<String, Integer>> ret = new ArrayList<Pair<String, Integer>>();
        for (String section : sectionNames) {
            ret.add(new Pair<String, Integer>(section, itemsBySection.get(section).size()));
        }
        return ret;
    }
}
