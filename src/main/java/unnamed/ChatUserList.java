/*
 * Keeps users in a TreeSet ordered by the User type's own ordering and can expose either that
 * whole set or a filtered snapshot of it. The iterator and visibleCount use the filtered list
 * whenever the last published filter result was non-null, and the full set otherwise. Filtering
 * goes through an Android Filter: performFiltering copies the set while holding this object's lock
 * and matches a lowercased constraint against each user's display name or last message text.
 * publishResults then stores the matches, remembers the constraint and notifies the adapter, so
 * setAdapter must be called before any filter publishes.
 */
package unnamed;

import android.text.Html;
import android.widget.Filter;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class ChatUserList implements Iterable<User> {

	private TreeSet<User> users; // always sorted list
	/**
	 * Null means no filter result is active, so iteration and counts fall back to the full set.
	 */
	private ArrayList<User> filteredUsers = null;
	private CacheReset chatScreen;
	private ChatListAdapter adapter;
	private String filterText = null;
	private Filter userFilter = null;
	
	public ChatUserList(CacheReset chatScreen) {
		super();
		users = new TreeSet<User>();
		this.chatScreen = chatScreen;
	}

	
	public boolean addUser(User user) {
		return users.add(user);
	}
	
	public boolean removeUser(User user) {
		return users.remove(user);
	}
	
	public boolean removeUsers(Collection<User> u) {
		return users.removeAll(u);
	}
	
	
	public void clear() {
		// The filtered snapshot is dropped too; otherwise iteration would keep returning users
		// that are no longer in the set.
		filteredUsers = null;
		users.clear();
	}
	
	public int size() {
		return users.size();
	}
	
	
	/**
	 * Matches what iterator() yields, so it can differ from size() while a filter is active.
	 */
	public int visibleCount() {
		return (filteredUsers != null) ? filteredUsers.size() : users.size();
	}
	
	@Override
	public Iterator<User> iterator() {
		return (filteredUsers != null) ? filteredUsers.iterator() : users.iterator();
	}


	/**
	 * Returns the live set, not a copy; the filter copies it under this object's lock before
	 * scanning.
	 */
	public Collection<User> allUsers() {
		return users;
	}


	public boolean hasFilterText() {
		return filterText != null && filterText.length() > 0;
	}
	
	private void setFilteredUsers(ArrayList<User> values) {
		filteredUsers = values;
	}
	
	/**
	 * Reruns the last published constraint, for example after users change; a null or empty
	 * constraint clears the filtered list.
	 */
	public void applyFilter() {
		getFilter().filter(filterText);
	}
	
    public Filter getFilter() {
    	if (userFilter == null) {
    		userFilter = new Filter() {
    			    			
    			@SuppressWarnings("unchecked")
    			@Override
    	        protected FilterResults performFiltering(CharSequence constraint) {

    				FilterResults results = new FilterResults();
    				
    				// An empty constraint publishes null values, which makes the list show every
    				// user again; count is the full size.
    				if (constraint == null || constraint.length() == 0) {
    					results.values = null;
    					results.count = size();
    				} else {
    					ArrayList<User> list;
    					String filteredStr = constraint.toString().toLowerCase();
    					// Android runs performFiltering on a worker thread, so the set is copied
    					// under this object's lock rather than iterated directly.
    					synchronized (ChatUserList.this) {
    						list = new ArrayList<User>(allUsers());
						}
    					ArrayList<User> matches = new ArrayList<User>();
    					for (int i = 0, l = list.size(); i < l; i++) {
    						User u = list.get(i);
    						Message lastMessage = u.getLastMessage();
	    					String lastMessageText;
	    					// Gift and picture messages are matched against their localized
	    					// placeholder text, not the message body.
	    					if(lastMessage.getMessageType() == Message.Type.GIFT){
	    						lastMessageText = chatScreen.getActivityContext().getString(R.string.sent_gift).toLowerCase();
	    					}else if(lastMessage.getMessageType() == Message.Type.PICTURE){
	    						lastMessageText = chatScreen.getActivityContext().getString(R.string.sent_picture).toLowerCase();
	    					}else{
	    						// HTML markup is stripped so that tags in the body do not produce
	    						// matches.
	    						lastMessageText = Html.fromHtml(lastMessage.getMessage().toLowerCase()).toString();
	    					}
    						// A user whose name matches is added once and the message text is not
    						// checked, so no user appears twice.
    						if (StringUtils.getDisplayName(u.getFirstName(), chatScreen.getActivityContext()).toLowerCase().contains(filteredStr)) {
    							matches.add(u);
    						} else if(lastMessageText.contains(filteredStr)){
    							matches.add(u);
    						}
    					}
    					results.values = matches;
    					results.count = matches.size();
    				}
    	           
    				return results;
    	        }
    			
    	        @SuppressWarnings("unchecked")
				@Override
    	        protected void publishResults(CharSequence constraint, FilterResults results) {
    	            
    	        	DebugLog.logVerbose("skoutchat", "ChatUsers.publishResults() " + results.count + " constraint(" + constraint + ")");
    	        	
    	        	setFilteredUsers((ArrayList<User>) results.values);
    	        	filterText = (constraint != null) ? constraint.toString() : null;

    	            // A non-empty result refreshes the list, while zero results invalidate it; an
    	            // empty constraint reports the full size here.
    	            if (results.count > 0) {
    	                adapter.notifyDataSetChanged();
    	            } else {
    	                adapter.notifyDataSetInvalidated();
    	            }
    	        }
    	    };
    	}
        return userFilter;
    }



	public void setAdapter(ChatListAdapter adapter) {
		this.adapter = adapter;
	} 
}
