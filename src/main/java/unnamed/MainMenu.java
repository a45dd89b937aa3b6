/*
 * Builds the main menu once as a ListView of header separators and labelled entries. Each entry's
 * click listener keeps only its label resource, and open switches on that label to select a main
 * tab, start a screen, load a web page or show a dialog. The chats entry is kept in a field so its
 * unread counter can be refreshed on resume, on data refresh and when the drawer opens. Logout
 * goes through a LogoutFeature made with the same host and registered as a listener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belranix.android.activities.Contacts;
import com.belranix.android.activities.FeatureMe;
import com.belranix.android.activities.FindByBelranixID;
import com.belranix.android.activities.Settings;
import com.belranix.android.activities.ShakeToChatActivity;
import com.belranix.android.activities.browseractivities.BelranixPolicy;
import com.belranix.android.activities.browseractivities.BelranixSafety;
import com.belranix.android.activities.browseractivities.BelranixTerms;
import com.belranix.android.activities.invitefriends.InviteFriends;
import com.belranix.android.activities.main.MainActivity;
import com.belranix.android.activities.passport.PassportActivity;
import com.belranix.android.widgets.bottomnavbar.MainTabs;
import com.branovan.android.R;

/**
 * The main menu: the page of the Me tab and the content of the side drawer. Each row opens its
 * screen, and the chats row shows the unread count. The labels are the ones MainMenuAdapter maps
 * to cell ids, all but other apps, whose opener nothing in the code names.
 */
public class MainMenu extends CompoundFeature implements ViewFeature {

	/**
	 * Registered through addListener in the constructor; the logout entry asks this same instance
	 * for its confirmation dialog.
	 */
	private final LogoutFeature logoutFeature;
	private MainMenuAdapter adapter;
	/**
	 * Null until getView runs addItems, so updateChatsCounter does nothing when it is called
	 * before the view exists.
	 */
	private ChatsMenuItem chatsItem;
	private ListView listView;

	/**
	 * The view can be asked for before onCreate, so the host is kept from here on.
	 */
	public MainMenu(FeatureActivity host) {
		viewHost = host;
		logoutFeature = new LogoutFeature(host);
		addListener(logoutFeature);
	}

	@Override
	public View getView() {
		// listView marks whether the menu has been built; later calls return the same list, so the
		// entries are never added twice.
		if (listView == null) {
			adapter = new MainMenuAdapter(viewHost);
			// addItems also sets chatsItem, which updateChatsCounter below needs.
			addItems();
			listView = new ListView(viewHost);
			listView.setBackgroundResource(R.color.menu_item_background);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A row whose item has no click listener does nothing when tapped.
					View.OnClickListener listener = adapter.getItemAt(position).getClickListener();
					if (listener != null) {
						listener.onClick(view);
					}
				}
			});
			// Sets the counter as soon as the list is built, so it shows the current unread count
			// when first displayed.
			updateChatsCounter();
		}
		return listView;
	}

	private void addItems() {
		adapter.addItem(new SeparatorMenuItem(viewHost.getString(R.string.main_menu_header_main)));
		adapter.addItem(item(R.string.meet_people));
		adapter.addItem(item(R.string.flirt_buzz));
		// Unlike the other entries, this one is kept in a field so its counter can be changed
		// later; its click still goes through EntryClick.
		chatsItem = new ChatsMenuItem(viewHost.getString(R.string.chats), null, null, new EntryClick(R.string.chats), null, null);
		adapter.addItem(chatsItem);
		adapter.addItem(item(R.string.shake_to_chat));
		adapter.addItem(new SeparatorMenuItem(viewHost.getString(R.string.main_menu_header_unlock)));
		adapter.addItem(item(R.string.get_points));
		adapter.addItem(item(R.string.who_checked_me_out));
		adapter.addItem(item(R.string.whoThingsImHot));
		adapter.addItem(item(R.string.main_menu_item_featureme));
		adapter.addItem(item(R.string.belranix_travel));
		adapter.addItem(new SeparatorMenuItem(viewHost.getString(R.string.main_menu_header_add_friends)));
		adapter.addItem(item(R.string.contacts));
		adapter.addItem(item(R.string.add_friends));
		adapter.addItem(item(R.string.find_user_by_belranix_id));
		adapter.addItem(new SeparatorMenuItem(viewHost.getString(R.string.main_menu_header_misc)));
		adapter.addItem(item(R.string.settings));
		adapter.addItem(item(R.string.main_menu_item_rate_get_plus));
		adapter.addItem(item(R.string.belranix_safety));
		adapter.addItem(item(R.string.terms_of_use));
		adapter.addItem(item(R.string.privacy_policy));
		adapter.addItem(item(R.string.main_menu_item_rate_us));
		adapter.addItem(item(R.string.logout));
	}

	/**
	 * The travel, find-user and rate-app labels carry the app name, as in MainMenuAdapter.
	 */
	private BaseMenuItem item(int labelRes) {
		// For example, R.string.settings is read with viewHost.getString, while the three ids
		// listed here are read with AppUtils.getFormattedString.
		String label = (labelRes == R.string.belranix_travel || labelRes == R.string.find_user_by_belranix_id
				|| labelRes == R.string.main_menu_item_rate_get_plus)
				? AppUtils.getFormattedString(labelRes) : viewHost.getString(labelRes);
		return new BaseMenuItem(label, null, null, new EntryClick(labelRes));
	}

	private void open(int labelRes) {
		// The drawer is closed before every action, including the tab switches and the dialogs.
		viewHost.closeDrawerIfOpen();
		// Each case matches one label given to item or EntryClick in addItems; any other label
		// only closes the drawer.
		switch (labelRes) {
			case R.string.meet_people:
				openTab(MainTabs.MEET_PEOPLE);
				break;
			case R.string.flirt_buzz:
				openTab(MainTabs.BUZZ);
				break;
			case R.string.chats:
				openTab(MainTabs.CHATS);
				break;
			case R.string.shake_to_chat:
				// With Interested on, it holds MainActivity's first page in place of shake to chat.
				if (InterestedFragment.isInterestedEnabled()) {
					openScreen(ShakeToChatActivity.class);
				} else {
					openTab(MainTabs.SHAKE_TO_CHAT);
				}
				break;
			case R.string.get_points:
				// Which points screen opens is decided by PointsActivityBase when the entry is
				// tapped.
				openScreen(PointsActivityBase.getActivityClass());
				break;
			case R.string.who_checked_me_out:
				viewHost.startActivity(FeatureIntents.createCheckedYouOutIntent(viewHost));
				break;
			case R.string.whoThingsImHot:
				viewHost.startActivity(FeatureIntents.createFavoritedIntent(viewHost));
				break;
			case R.string.main_menu_item_featureme:
				openScreen(FeatureMe.class);
				break;
			case R.string.belranix_travel:
				openScreen(PassportActivity.class);
				break;
			case R.string.contacts:
				openScreen(Contacts.class);
				break;
			case R.string.add_friends:
				openScreen(InviteFriends.class);
				break;
			case R.string.find_user_by_belranix_id:
				openScreen(FindByBelranixID.class);
				break;
			case R.string.settings:
				openScreen(Settings.class);
				break;
			case R.string.main_menu_item_rate_get_plus:
				// The listener is called directly, with listView passed as the clicked view.
				new ExternalLinkClickListener(viewHost, AppConfig.packageName).onClick(listView);
				break;
			case R.string.belranix_safety:
				openPage(BelranixSafety.class, "http://www.appsite.example/safety.html");
				break;
			case R.string.terms_of_use:
				openPage(BelranixTerms.class, "http://www.appsite.example/tos.html");
				break;
			case R.string.privacy_policy:
				openPage(BelranixPolicy.class, "http://www.appsite.example/privacy.html");
				break;
			case R.string.main_menu_item_rate_us:
				new RateUsPopup().showRateDialog(viewHost);
				break;
			case R.string.logout:
				logoutFeature.showConfirmDialog();
				break;
		}
	}

	/**
	 * Inside MainActivity the tab's page is selected in place; elsewhere the tab's screen opens.
	 */
	private void openTab(MainTabs tab) {
		// For example, tapping chats inside MainActivity calls selectTab(MainTabs.CHATS); from any
		// other host a routed intent is started instead.
		if (viewHost instanceof MainActivity) {
			((MainActivity) viewHost).selectTab(tab);
		} else {
			Intent intent = new Intent();
			// routeToTab fills the empty intent with the tab's destination before it is started.
			AppUtils.routeToTab(viewHost, intent, tab);
			viewHost.startActivity(intent);
		}
	}

	private void openScreen(Class<?> screen) {
		viewHost.startActivity(new Intent(viewHost, screen));
	}

	/**
	 * A browser screen loads the address of its intent's data.
	 */
	private void openPage(Class<?> screen, String url) {
		// For example, the terms entry starts BelranixTerms with the tos page as its intent data.
		viewHost.startActivity(new Intent(viewHost, screen).setData(Uri.parse(url)));
	}

	/**
	 * Counts above 99 show as 99, as on the bottom bar.
	 */
	private void updateChatsCounter() {
		if (chatsItem != null) {
			int unread = MessagesCache.getInstance().getTotalUnreadCount();
			// 150 unread shows "99" and 0 shows "0"; whether the counter is visible depends on the
			// uncapped count.
			chatsItem.setCounterText(Integer.toString(Math.min(unread, 99)));
			chatsItem.setCounterVisible(unread > 0);
			// The item was changed in place, so the adapter must be told before the row redraws.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);
		// Runs after the parent's onResume, so the count is refreshed each time the host resumes.
		updateChatsCounter();
	}

	@Override
	public void onDataRefresh() {
		updateChatsCounter();
	}

	/**
	 * Only opening the drawer refreshes the count; closing it does nothing.
	 */
	public void onDrawerOpened(View drawerView) {
		updateChatsCounter();
	}

	public void onDrawerClosed(View drawerView) {
	}

	/**
	 * An inner class, so it can call the menu's open; the label resource is the only key that
	 * decides the action.
	 */
	class EntryClick implements View.OnClickListener {
		private final int labelRes;

		EntryClick(int labelRes) {
			this.labelRes = labelRes;
		}

		@Override
		public void onClick(View view) {
			open(labelRes);
		}
	}
}
