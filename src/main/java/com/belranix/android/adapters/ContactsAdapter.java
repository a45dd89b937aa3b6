/*
 * Adapts a list of User items into contact rows, shown in one of three modes fixed at
 * construction. getView inflates either the pending-request layout or the plain contact layout and
 * keeps a UserListItemHolder in the row's tag. It then fills in the name, the distance and a
 * friend or favorite badge. Pending rows also get accept and decline buttons, which call the
 * ContactActionListener given to setListener. A tap on a row comes back to this adapter's onClick,
 * which opens a profile for pending rows and a chat for the others, then sends an analytics event
 * naming the contact kind and where the tap led.
 */
package com.belranix.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.FavoriteStatus;
import com.belranix.android.connector.enums.FriendStatus;
import com.belranix.android.emojitextview.EmojiTextView;
import com.branovan.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.DisplayFormatter;
import unnamed.EventLogger;
import unnamed.SimpleBaseAdapter;
import unnamed.StringUtils;
import unnamed.UserListItemHolder;

public class ContactsAdapter extends SimpleBaseAdapter<User> implements View.OnClickListener {

    /**
     * Callbacks for the buttons on pending rows; each receives the whole row view and the user
     * shown in it.
     */
    public static interface ContactActionListener {
        void onDecline(View view, User user);
        void onAccept(View view, User user);
    }
    
    /**
     * Chooses the row layout, whether buttons are wired, where a row tap leads and the analytics
     * label.
     */
    public static enum ContactType {
        PENDING, RECENT, CONTACTS
    }

    private LayoutInflater inflater;
    private ContactType contactType;
    private ContactActionListener listener;

    public ContactsAdapter(Context context, ContactType contactType) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.contactType = contactType;
    }

    /**
     * A recycled view is reused with the holder already in its tag, so the cast below only holds
     * for rows this adapter inflated itself.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            View listItem = null;
            if(contactType == ContactType.PENDING){
                listItem = inflater.inflate(R.layout.list_item_user_contacts_pending, null);
            } else {
                listItem = inflater.inflate(R.layout.list_item_user_contacts, null);
            }

            // The row reports taps to this adapter, and onClick reads the holder from the tag set
            // just below, so both steps must stay together.
            listItem.setOnClickListener(this);
            UserListItemHolder holder = new UserListItemHolder();
            holder.bindViews(listItem);
            listItem.setTag(holder);
            view = listItem;
        }

        /* Fill list item data. */
        User user = getItem(position);
        final View itemView = view;
        UserListItemHolder itemHolder = (UserListItemHolder) view.getTag();
        itemHolder.lastSex = position;
        itemHolder.bind(user, this);
        
        // Friend is tested before favorite, so a user who is both shows only the friend icon.
        if (user.getFriendStatus() == FriendStatus.FRIEND) {
            itemHolder.notificationIcon.setVisibility(View.VISIBLE);
            itemHolder.notificationIcon.setImageResource(R.drawable.notification_type_icon_friend);
        } else if (user.getFavoriteStatus() == FavoriteStatus.FAVORITE) {
            itemHolder.notificationIcon.setVisibility(View.VISIBLE);
            itemHolder.notificationIcon.setImageResource(R.drawable.notification_type_icon_favorite);
        } else {
            itemHolder.notificationIcon.setVisibility(View.GONE);
        }

        final String name = StringUtils.getDisplayName(user.getFirstName(), getContext());
        ((EmojiTextView) itemHolder.nameText).setEmojiText(name);
        long distance = user.getDistance();
        // A negative distance hides the distance text instead of showing a formatted value.
        if (distance < 0)
            itemHolder.distanceText.setVisibility(View.GONE);
        else {
            itemHolder.distanceText.setVisibility(View.VISIBLE);
            itemHolder.distanceText.setText(DisplayFormatter.formatDistance(distance, user.isTeen()));
        }
        // The chat counter is hidden on every row this adapter fills.
        itemHolder.chatCounter.setVisibility(View.GONE);
        
        // Only the pending layout is inflated with the accept and decline buttons, so only pending
        // rows are bound here.
        if(contactType == ContactType.PENDING){
            bindButtons(itemView, user);
        }

        return view;
    }
    
    /**
     * Runs on every getView, so a recycled row's buttons act on the user it shows now and not on
     * an earlier one. The listener field is read at tap time, so setListener may come after
     * binding. Making the buttons non-focusable keeps the row itself able to take list clicks.
     */
    private void bindButtons(final View itemView, final User user){
        
        Button acceptButton = (Button) itemView.findViewById(R.id.list_item_user_accept_friend);
        Button declineButton = (Button) itemView.findViewById(R.id.list_item_user_decline_friend);

        acceptButton.setEnabled(true);
        acceptButton.setFocusable(false);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccept(itemView, user);
            }
        });
        
        declineButton.setEnabled(true);
        declineButton.setFocusable(false);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDecline(itemView, user);
            }
        });
    }

    /* Handle user click event. */
    @Override
    public void onClick(View v) {
        // The tag is the holder set at inflation, and its user is the one bound on the row's last
        // getView.
        UserListItemHolder holder = (UserListItemHolder) v.getTag();

        EventLogger.getInstance().logEvent("Contacts - Profile Clicked", new String[]{});

        String clickType;
        if(contactType == ContactType.PENDING){
            AppUtils.openProfile(getContext(), holder.user.getId(), 7);
            clickType = "profile";
        } else {
            // The context is cast to FeatureActivity, so non-PENDING adapters must be built with
            // such an activity.
            AppUtils.openIcebreakerOrChat((FeatureActivity) getContext(), holder.user.getId(), 33);
            clickType = "chat";
        }

        // The label depends on the adapter's mode and the user's statuses, not on which part of
        // the row was tapped.
        logContactClick(getContactLabel(contactType, holder.user), clickType);
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    /**
     * Mode wins over status: PENDING gives "pending" and RECENT gives "recent". Only for CONTACTS
     * are the statuses checked, where a friend who is also a favorite gives "friend-favorite". A
     * user who is neither gives null.
     */
    private String getContactLabel(ContactType contactType, User contact) {
        if (contactType == ContactType.PENDING) {
            return "pending";
        }
        if (contactType == ContactType.RECENT) {
            return "recent";
        }
        if (contact.getFriendStatus() == FriendStatus.FRIEND && contact.getFavoriteStatus() == FavoriteStatus.FAVORITE) {
            return "friend-favorite";
        }
        if (contact.getFriendStatus()  == FriendStatus.FRIEND) {
            return "friend";
        }
        if (contact.getFavoriteStatus() == FavoriteStatus.FAVORITE) {
            return "favorite";
        }
        return null;
    }

    /**
     * A JSONException is only printed and the event is still sent with the fields added so far. A
     * null contactLabel makes org.json's put drop the "type" key rather than store a null.
     */
    private void logContactClick(String contactLabel, String clickLabel) {
        final JSONObject json = AnalyticsJsonBuilder.buildBaseMessage();
        try {
            json.put("type", contactLabel);
            json.put("opens_to", clickLabel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsJsonBuilder.sendInBackground("contacts.contact.click", json.toString());
    }
}
