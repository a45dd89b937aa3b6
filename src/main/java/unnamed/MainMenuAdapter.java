/*
 * Keeps menu items in two lists. allItems holds every added item in insertion order, and
 * visibleItems holds the items currently shown, which getCount, getItemAt and getView all read.
 * setItemChecked hides an item by removing it from visibleItems, or shows it again by rebuilding
 * visibleItems from the enabled entries of allItems, so shown items keep their original order.
 * getView lets each item build its own view and may then stamp that view with an id taken from the
 * item's badge or from matching its label. The labels used for matching are loaded in the
 * constructor only when AppConfig.isCalabash is set; otherwise they stay null, and label matching
 * always yields 0.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class MainMenuAdapter extends ImageListAdapter {

    private LayoutInflater inflater;

    private ArrayList<BaseMenuItem> allItems = new ArrayList<BaseMenuItem>();
    private ArrayList<BaseMenuItem> visibleItems = new ArrayList<BaseMenuItem>();
    /**
     * The weak keys record which views got their id from this adapter without keeping discarded
     * views alive. A recycled view listed here has its id recomputed even though the id is no
     * longer NO_ID or 0.
     */
    private final Map<View, Boolean> cellIdViews = new WeakHashMap<View, Boolean>();

    public MainMenuAdapter(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (AppConfig.isCalabash) {
            loadMenuLabels(context);
        }
    }

    /**
     * Null is ignored. A new item is appended to both lists and shown at once; adding the same
     * item twice puts it in both lists twice.
     */
    public void addItem(BaseMenuItem item) {
        if (item != null) {
            allItems.add(item);
            visibleItems.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Checking an item that is already visible changes nothing but still notifies. Example:
     * allItems is A,B,C and B is hidden; checking B enables it and rebuilds the list as A,B,C, not
     * A,C,B. The rebuild keeps only items whose isEnabled is true.
     */
    public void setItemChecked(BaseMenuItem item, boolean isChecked) {
        if (item != null) {
            if (isChecked) {
                if (!visibleItems.contains(item)) {

                    // The only reason to reset the array is to maintain the original order of the elements
                    // and put the item in at the right place in the list.
                    item.setEnabled(true);
                    visibleItems.clear();
                    for (int index = 0; index < allItems.size(); index++) {
                        if (allItems.get(index).isEnabled()) {
                            visibleItems.add(allItems.get(index));
                        }
                    }
                }
            } else {
                // The item is disabled so a later rebuild leaves it out, and it is also removed
                // from the visible list directly.
                item.setEnabled(false);
                visibleItems.remove(item);
            }
        }
        // This runs for a null item as well.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        BaseMenuItem item = getItemAt(position);
        if (item instanceof SeparatorMenuItem) {
            return 0;
        } else if (item instanceof MainMenuItem) {
            return 2;
        } else if (item instanceof ChatsMenuItem) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    /**
     * Same as getItem but typed, so getView does not need to cast.
     *
     * @param position the position of the item in the list.
     * @return the object
     */
    public BaseMenuItem getItemAt(int position) {
        return visibleItems.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are hidden or shown.
        return position;
    }

    @Override
    public void clear() {
        // Both lists are cleared so that a later setItemChecked rebuild cannot bring back removed
        // items.
        allItems.clear();
        visibleItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseMenuItem item = getItemAt(position);
        // Each item builds or rebinds its own view from convertView, so this adapter never
        // inflates a view itself.
        final View view = item.getView(inflater, position, convertView, parent);

        // Only views with no id of their own get a cell id, recomputed each time a view is reused.
        // View.NO_ID is -1. getCellId may return 0, which leaves the view effectively without an id.
        if(view != null && (view.getId() == View.NO_ID || view.getId() == 0 || cellIdViews.containsKey(view))){
            view.setId(getCellId(item));
            cellIdViews.put(view, Boolean.TRUE);
        }

        return view;
    }


    String otherAppsLabel;
    String meetPeopleLabel;
    String flirtBuzzLabel;
    String chatsLabel;
    String shakeToChatLabel;
    String getPointsLabel;
    String whoCheckedMeOutLabel;
    String whoFavoritedMeLabel;
    String featureMeLabel;
    String travelLabel;
    String contactsLabel;
    String addFriendsLabel;
    String findUserLabel;
    String settingsLabel;
    String appPlusLabel;
    String safetyLabel;
    String termsLabel;
    String privacyLabel;
    String rateUsLabel;
    String logoutLabel;

    /**
     * Fills the label fields that getCellId compares against. With a null context they all stay
     * null.
     */
    private void loadMenuLabels(Context context) {
        if (context != null) {
            otherAppsLabel = context.getString(R.string.other_apps);
            meetPeopleLabel = context.getString(R.string.meet_people);
            flirtBuzzLabel = context.getString(R.string.flirt_buzz);
            chatsLabel = context.getString(R.string.chats);
            shakeToChatLabel = context.getString(R.string.shake_to_chat);
            getPointsLabel = context.getString(R.string.get_points);
            whoCheckedMeOutLabel = context.getString(R.string.who_checked_me_out);
            whoFavoritedMeLabel = context.getString(R.string.whoThingsImHot);
            featureMeLabel = context.getString(R.string.main_menu_item_featureme);
            // A few labels come from AppUtils.getFormattedString instead of context.getString, and
            // getCellId needs the exact resulting strings for equals to match.
            travelLabel = AppUtils.getFormattedString(R.string.belranix_travel);
            contactsLabel = context.getString(R.string.contacts);
            addFriendsLabel = context.getString(R.string.add_friends);
            findUserLabel = AppUtils.getFormattedString(R.string.find_user_by_belranix_id);
            settingsLabel = context.getString(R.string.settings);
            appPlusLabel = AppUtils.getFormattedString(R.string.main_menu_item_rate_get_plus);
            safetyLabel = context.getString(R.string.belranix_safety);
            termsLabel = context.getString(R.string.terms_of_use);
            privacyLabel = context.getString(R.string.privacy_policy);
            rateUsLabel = context.getString(R.string.main_menu_item_rate_us);
            logoutLabel = context.getString(R.string.logout);
        }
    }

    /**
     * A non-null badge becomes the id directly. Otherwise the label is compared against each
     * loaded label in turn, and the first one that is equal picks the cell id. Example: a label
     * equal to settingsLabel gives R.id.settings_cell, while a null label or one that matches
     * nothing gives 0.
     */
    private int getCellId(BaseMenuItem item) {
        int id = 0;
        Integer badge = item.getBadge();
        if (badge != null) {
            id = badge;
        } else {
            String label = item.getLabel();
            if (label != null) {
                if (label.equals(otherAppsLabel)) {
                    id = R.id.other_apps_cell;
                } else if (label.equals(meetPeopleLabel)) {
                    id = R.id.meet_people_cell;
                } else if (label.equals(flirtBuzzLabel)) {
                    id = R.id.buzz_cell;
                } else if (label.equals(chatsLabel)) {
                    id = R.id.chats_cell;
                } else if (label.equals(shakeToChatLabel)) {
                    id = R.id.shake_to_chat_cell;
                } else if (label.equals(getPointsLabel)) {
                    id = R.id.get_points_cell;
                } else if (label.equals(whoCheckedMeOutLabel)) {
                    id = R.id.who_checked_me_out_cell;
                } else if (label.equals(whoFavoritedMeLabel)) {
                    id = R.id.who_favorited_me_cell;
                } else if (label.equals(featureMeLabel)) {
                    id = R.id.feature_me_cell;
                } else if (label.equals(travelLabel)) {
                    id = R.id.travel_cell;
                } else if (label.equals(contactsLabel)) {
                    id = R.id.contacts_cell;
                } else if (label.equals(addFriendsLabel)) {
                    id = R.id.add_friends_cell;
                } else if (label.equals(findUserLabel)) {
                    id = R.id.find_user_cell;
                } else if (label.equals(settingsLabel)) {
                    id = R.id.settings_cell;
                } else if (label.equals(appPlusLabel)) {
                    id = R.id.app_plus_cell;
                } else if (label.equals(safetyLabel)) {
                    id = R.id.safety_cell;
                } else if (label.equals(termsLabel)) {
                    id = R.id.tos_cell;
                } else if (label.equals(privacyLabel)) {
                    id = R.id.privacy_cell;
                } else if (label.equals(rateUsLabel)) {
                    id = R.id.rate_us_cell;
                } else if (label.equals(logoutLabel)) {
                    id = R.id.logout_cell;
                }
            }
        }
        return id;
    }
}
