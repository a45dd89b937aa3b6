package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.widgets.LoadingAnimationTextView;
import com.branovan.android.R;

import java.util.Iterator;

/**
 * Adapter for the chat list. When the meet-me row is enabled, it adds one extra row at a slot
 * taken from the server config, and every position after that slot shifts down by one user.
 */
public class ChatListAdapter extends SimpleBaseAdapter {

	private ChatUserList userList;
	private CacheReset chatScreen;
	private LayoutInflater inflater;
	private MeetMeRowProvider meetMeRow;
	
	
	public ChatListAdapter(CacheReset activity, ChatUserList userList, Activity baseActivity) {
		super(baseActivity);
		chatScreen = activity;
		this.userList = userList;
		DebugFlags.setChatListChanged(true);
		inflater = baseActivity.getLayoutInflater();
		meetMeRow = new MeetMeRowProvider(baseActivity);
	}

	                          
	@Override
	public Object getItem(int position) {
		return getUser(position);
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}    
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The meet-me row is one cached view that ignores convertView. It has its own view type,
		// so a recycled chat row is never passed in for it.
		if (isMeetMePosition(position)){
			return meetMeRow.getRowView();
		}
		else{
			View view = convertView;
			
			if (view == null) {
				ChatRowHolder h = new ChatRowHolder();
				view = inflater.inflate(R.layout.chat_row, null);
				h.bindViews(view);
				view.setTag(h);
			}
	
			ChatRowHolder h = (ChatRowHolder) view.getTag();
			User u = getUser(position);
			// userAt returns null when the position lies past the visible users. The row is then
			// returned unchanged, still showing whatever it showed before.
			if (u == null) {
				CrashReporter.log("getItem returns null in chats");
				return view;
			}
			h.user = u;
			
			applyRowStyle(h);
			
			String smallPictureUrl = UserPictureUtils.getSmallPictureUrl(u);
			String largePictureUrl = UserPictureUtils.getLargePictureUrl(u);
			// A user stays anonymous while the shake-to-chat time plus the anonymous duration is
			// still ahead. For example, time 1000 with duration 600 at now 1300 is anonymous, with
			// 300 ms left.
			boolean anonymous = u.getShakeToChatAnonymousTime() + ChatFeature.getAnonymousDuration() > System.currentTimeMillis();
			
			Bitmap default_photo = null;
			if (anonymous) {
				default_photo = AppController.bitmapDefaultUnknown;
			
				// The delay is the anonymous time still remaining, so the row can be redrawn when
				// it ends. In the example above that is 300 ms.
				chatScreen.scheduleFakeLookup(u.getId(), 
					u.getShakeToChatAnonymousTime() + ChatFeature.getAnonymousDuration() - System.currentTimeMillis()
				);
			}
			
			final boolean hasDefaultPicture = UserListItemHolder.hasDefaultPictureForUser(u);
			if (hasDefaultPicture) {
				default_photo = UserListItemHolder.defaultBitmapForUser(u);
			}
			
			// Anonymous users and users with a default picture never get their own picture URLs
			// here. Only the placeholder shows for them.
			putImage(new ImageRequest(h.userPic, 
					hasDefaultPicture || anonymous ? "" : smallPictureUrl)
					.setBackupUrl(hasDefaultPicture || anonymous ? "" : largePictureUrl)
					.setProgressBar(h.picProgress)
					.setPlaceholder(default_photo)
					.setCircle(true)
				);
			
			int messages = MessagesCache.getInstance().getNewMessageCount(u.getId());
			boolean emptyConversation = messages <= 0;
			
			if (!emptyConversation) {
				// The badge shows only when the unread count is positive. Counts above 99 are
				// shown as "99".
				h.counter.setText(messages > 99 ? "99" : String.valueOf(messages));
				h.counter.setVisibility(View.VISIBLE);
			} else {
				h.counter.setVisibility(View.GONE);
			}
	
			// Unread rows get bold text and the unread colour on both the message and the time.
			final int typeface = emptyConversation ? Typeface.NORMAL : Typeface.BOLD;
			int color = ContextCompat.getColor(getContext(), emptyConversation ? R.color.list_item_secondary_read_text : R.color.list_item_secondary_unread_text);
			
			h.message.setTextColor(color);
			h.message.setTypeface(null, typeface);
			h.conversationTime.setTextColor(color);
			h.conversationTime.setTypeface(null, typeface);
			
			String resolvedName = StringUtils.getDisplayName(u.getFirstName(), AppController.getApp().getApplicationContext());
			// This is the same anonymous test as above. While it holds, the display name is
			// replaced by the anonymous label.
			if (u.getShakeToChatAnonymousTime() + ChatFeature.getAnonymousDuration() > System.currentTimeMillis()) {
			    resolvedName = AppController.getApp().getApplicationContext().getString(R.string.s2c_anonymous);
			}
			((EmojiTextView)h.userName).setEmojiText(resolvedName);
	
			bindLastMessage(h, u);
			
			boolean youAreOnline = u.isOnline();
			h.onlineIndicator.setVisibility(youAreOnline ? View.VISIBLE : View.GONE);
	
			// Outside edit mode both listeners are cleared, so a recycled row does not keep a
			// listener bound to an older view and position.
			if (chatScreen.actionModeActive) {
				CacheReset.SwipeButtonListener clickListener = new CacheReset.SwipeButtonListener(chatScreen, view, position);
				h.deleteButton.setOnClickListener(clickListener);
				h.deleteButton.setOnTouchListener(clickListener);
				h.deleteButton.setVisibility(View.VISIBLE);
			} else {
				h.deleteButton.setOnClickListener(null);
				h.deleteButton.setOnTouchListener(null);
				h.deleteButton.setVisibility(View.GONE);
			}
			
			return view;
		
		}
	}


	/**
	 * With a last message, the elapsed time and text are shown. While that user's message is
	 * loading, the text is INVISIBLE (it keeps its space) and the loading animation runs in its
	 * place.
	 */
	private void bindLastMessage(ChatRowHolder h, User u) {
		Message last = u.getLastMessage();
		if (last != null) {
			
			long elapsed = System.currentTimeMillis() - u.getLastMessage().getTimestamp();
			h.conversationTime.setText(DisplayFormatter.formatElapsed(elapsed, true));	
			String d = u.getLastMessage().getDescriptionText(true);
			if (chatScreen.isUserTyping(Long.valueOf(u.getId()))) {
				h.message.setVisibility(View.INVISIBLE);
				h.messageLoading.setVisibility(View.VISIBLE);
				h.messageLoading.start();
			} else {
				h.message.setVisibility(View.VISIBLE);
				h.messageLoading.setVisibility(View.INVISIBLE);
				((EmojiTextView)h.message).applyEmojiText(d, true);
			}
		} else {
			h.message.setVisibility(View.GONE);
		}
	}

	/**
	 * Each style case falls through to the next when the user is not an ad partner, ending at
	 * default. checkAdPartner can therefore run up to four times per row.
	 */
	private void applyRowStyle(ChatRowHolder h) {
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) h.userName.getLayoutParams();
		User u = h.user;
		
		switch(ServerConfigManager.getCurrentConfig().getChatRowStyle()){
			case TYPE_A:
				if (checkAdPartner(u)){
					// setMargins takes pixels, so 50 is a pixel value, not dp.
					rp.setMargins(50, 0, 0, 0);
					h.rowLayout.setBackgroundResource(R.drawable.chats_list_selector);
					h.sponsoredLabel.setVisibility(View.VISIBLE);
					break;
				}
			case TYPE_B:
				if (checkAdPartner(u)){
					h.rowLayout.setBackgroundResource(R.color.background);
					h.sponsoredLabel.setVisibility(View.VISIBLE);
					rp.setMargins(50, 0, 0, 0);
					break;
				}
			case TYPE_C:
				if (checkAdPartner(u)){
					h.rowLayout.setBackgroundResource(R.color.background);
					h.sponsoredLabel.setVisibility(View.GONE);
					rp.setMargins(50, 0, 0, 0);
					break;
				}
			case TYPE_D:
				if (checkAdPartner(u)){
					h.rowLayout.setBackgroundResource(R.drawable.chats_list_selector);
					h.sponsoredLabel.setVisibility(View.GONE);
					rp.setMargins(50, 0, 0, 0);
					break;
				}
			default:
				h.rowLayout.setBackgroundResource(R.drawable.chats_list_selector);
				h.sponsoredLabel.setVisibility(View.GONE);
				rp.setMargins(0, h.rowLayout.getResources().getDimensionPixelOffset(R.dimen.chat_preview_name_top_margin), 0 , 0);
				break;
		}
	}

	/**
	 * The user must have a last message. A match also records the user id as a side effect.
	 */
	private boolean checkAdPartner(User u){
		
		boolean fromAdpartner = u.getLastMessage().getMessageType()==Message.Type.ADPARTNER || u.isUserAdPartner();
		
		if (fromAdpartner){
			trackAdPartner(u);
		}
		
		return fromAdpartner;
	}

	private void trackAdPartner(User u){
		long id = u.getId(); 
		
		// When adPartnerIds is null nothing is recorded. The contains check keeps each id at most
		// once.
		if (chatScreen.trackedIds!=null && !chatScreen.trackedIds.contains(id)){
			chatScreen.trackedIds.add(id);
		}
	}
	
	/**
	 * One row is added only when the slot lies inside the visible users. For example, slot 3 with
	 * 5 users gives 6, and slot 7 with 5 users gives 5.
	 */
	public final int getCount() {
	    int modifier = 0;
	    
	    if (meetMeRow.isEnabled() && meetMeRow.getSlotPosition() < userList.visibleCount()) {
            modifier++;
        }

	    return userList.visibleCount() + modifier;
	}
	
	public final User getUser(int i) {
		return userAt(toUserIndex(i));
	}
	
	/**
	 * With slot 2, view position 3 maps to user 2. The slot position itself maps to a user index,
	 * but getView shows the meet-me row there.
	 */
	private int toUserIndex(int viewPos) {
	    return (meetMeRow.isEnabled() && viewPos > meetMeRow.getSlotPosition()) ? viewPos - 1 : viewPos;
	}
	
	@Override
	public int getViewTypeCount() {
		// There are two types, chat rows and the meet-me row; the meet-me row uses type 1.
		return 2;
	};
	
	@Override
	public int getItemViewType(int position) {
		return isMeetMePosition(position) ? getViewTypeCount()-1 : super.getItemViewType(position);		
	}
	
	/**
	 * This walks the iterator under the list's lock, the same monitor the filter uses, so the cost
	 * is linear in i. It returns null when i exceeds the number of visible users.
	 */
	private User userAt(int i) {
		synchronized(userList) {
			Iterator<User> it = userList.iterator();
			User u = null;
			int j = 0;
			for (; j <= i && it.hasNext(); j++) {
				u = it.next();
			}
			if (j < i) {
				u = null;
			}
			return u;
		}
		
	}
	
	public final long getItemId(int i) {
	    User user = getUser(i);
	    // Positions without a user get id 0.
	    return user != null ? user.getId() : 0;
	}

	public boolean hasStableIds() {
		// Row ids are user ids, so they stay tied to a user across refreshes.
		return true;
	}
	

	/**
	 * Views of one chat_row, stored as the row's tag. It is also used by MeetMeRowProvider.
	 */
	public static class ChatRowHolder {
		ImageView userPic;
		ProgressBar picProgress;
		TextView counter;
		TextView userName;
		Button deleteButton;
		TextView conversationTime;
		TextView message;
		LoadingAnimationTextView messageLoading;
		ImageView onlineIndicator;
		User user;
		TextView sponsoredLabel;
		View rowLayout;
		
		
		public void bindViews(View view) {
			userPic = (ImageView)view.findViewById(R.id.user_pic);
			picProgress = (ProgressBar)view.findViewById(R.id.user_pic_progress);
			counter = (TextView)view.findViewById(R.id.user_counter);
			userName = (EmojiTextView)view.findViewById(R.id.user_name);
			conversationTime = (TextView)view.findViewById(R.id.user_conversation_time);
			message = (TextView)view.findViewById(R.id.message);
			messageLoading = (LoadingAnimationTextView)view.findViewById(R.id.message_loading);
			onlineIndicator = (ImageView)view.findViewById(R.id.user_online);
			deleteButton = (Button)view.findViewById(R.id.chat_delete_button);
			sponsoredLabel = (TextView)view.findViewById(R.id.chats_belranix_sponsored);
			rowLayout = view.findViewById(R.id.chat_row_layout);
		}
		
	}

	/**
	 * When the slot is at or past getCount(), the last position is treated as the meet-me row.
	 */
	public boolean isMeetMePosition(int position) {
		if (meetMeRow.isEnabled()){
			if (meetMeRow.getSlotPosition()<getCount()) {
				return meetMeRow.getSlotPosition() == position;	
			}
			else {
				return position == getCount()-1;
			}
		}
		else{
			return false;
		}
	}
}
