/*
 * Supplies one extra row, built from the chat_row layout, that opens a URL from the server config
 * when tapped. The row is enabled only when the config turns it on and
 * MeetMeHelper.isMeetMeNotInstalled() returns true, and this is decided once, in the constructor.
 * The view is inflated and filled in once and then cached. getSlotPosition reads its position from
 * the current config on every call.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.branovan.android.R;

public class MeetMeRowProvider {
	private Activity activity;
	private boolean enabled = false;
	private View rowView;
	
	public MeetMeRowProvider(Activity activity){
		this.activity = activity;
		this.enabled = ServerConfigManager.getCurrentConfig().isMeetMeRowEnabled() && MeetMeHelper.isMeetMeNotInstalled();
	}
	
	public View getRowView(){
		// Callers get null while the row is disabled and must check for it.
		if (!enabled) return null;

		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.chat_row, null);
			// The standard chat row holder is reused, so the row matches real chat rows; the
			// progress indicator and counter are hidden.
			ChatListAdapter.ChatRowHolder h = new ChatListAdapter.ChatRowHolder();
			h.bindViews(rowView);
			rowView.setTag(h);

			h.userPic.setImageResource(R.drawable.ic_meetme_purple_outline);
			h.userPic.setVisibility(View.VISIBLE);
			h.conversationTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			h.conversationTime.setText(R.string.now_capital);
			h.userName.setText(R.string.app_name);
			h.message.setText(AppUtils.getFormattedString(R.string.love_belranix_try_meetme));
			h.picProgress.setVisibility(View.GONE);
			h.counter.setVisibility(View.GONE);
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					// The URL is built when the row is clicked, from whatever config is current at
					// that moment.
					String url = MeetMeHelper.replaceBelranixId(ServerConfigManager.getCurrentConfig().getMeetMeUrlTemplate());
					AppUtils.openViewIntent(v.getContext(), url);
				}
			});
			
		}
		return rowView;
	}
	
	public boolean isEnabled(){
		return this.enabled;
	}
	
	public int getSlotPosition(){
		return ServerConfigManager.getCurrentConfig().getMeetMeRowSlot();		
	}
}
