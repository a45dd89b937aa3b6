/*
 * Shows a paged list of the users this account has blocked, inside a swipe-to-refresh wrapper,
 * with a button on each row that blocks or unblocks after a yes/no dialog. readArguments builds
 * the layout and the empty adapter, and initExtensions wraps that adapter in a PagedAsyncList that
 * fetches pages of ten from GeneralRestCalls.getBlockedUsers, so it relies on readArguments having
 * run first. A confirmed toggle updates the row's User, the messages cache and the AppController
 * copy on the UI thread, then sends the block or unblock request on a new background thread.
 */
package com.belranix.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppController;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.BaseListAdapter;
import unnamed.CacheReset;
import unnamed.ContactRestCalls;
import unnamed.FooterComponent;
import unnamed.Finishable;
import unnamed.GeneralRestCalls;
import unnamed.ImageRequest;
import unnamed.MessagesCache;
import unnamed.NotificationActionListener;
import unnamed.PagedAsyncList;
import unnamed.PagedListSource;
import unnamed.ActivityTaskHost;
import unnamed.UserBlockListener;
import unnamed.UserPictureUtils;

public class BlockedUsers extends FeatureActivity implements SwipeRefreshLayout.OnRefreshListener, Finishable, ActivityTaskHost, UserBlockListener 
{
	/**
	 * Created in initExtensions and registered as an extension; it is the only source of rows for
	 * adapter.
	 */
	private PagedAsyncList<User> loader;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private BlockedUsers.UserAdapter adapter;
 
	@Override
	public void readArguments(Bundle extras) {
		super.readArguments(extras);

		setContentView(R.layout.blocked_users);
		// The adapter starts with no users; rows arrive only through the loader built in
		// initExtensions.
		adapter = new BlockedUsers.UserAdapter(this, -1, new ArrayList<User>());
		refreshLayout= (SwipeRefreshLayout)findViewById(R.id.list_wrapper);
		refreshLayout.setOnRefreshListener(this);

		listView = ((ListView)findViewById(R.id.list));
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyContentWidth();
	}

	@Override
	public void onResume() {
		super.onResume();
	}  

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the swipe spinner so it is not left showing when the activity pauses mid-refresh.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void initExtensions() {
		super.initExtensions();
	
		loader = new PagedAsyncList<User>( R.id.list, adapter)
		.setServerCall(new PagedListSource<Void, Void, User>() {

			@Override
			public List<User> loadPage(int page, int pagesize, Void... custom) {
				// A null result is returned unchanged and null entries are skipped; every other
				// user is marked blocked, as is the AppController copy with the same id.
				List<User> result = GeneralRestCalls.getBlockedUsers(page, pagesize);
				if(result != null){
					for (User item : result) {
						if (item != null) {
							//make sure it's not accidentaly only marked as blocked in the cache
							item.setBlocked(true);
							User cached = AppController.getUser(item.getId());
							if(cached != null){
								cached.setBlocked(true);
							}
						}
					}
				}
				return result;
			}

			@Override
			public void onItemsLoaded(List<User> items) {
				// Any arriving page ends the spinner that refresh or a swipe started.
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onFinished() {}
		}).setPageSize(10)
		.setEmptyText(R.string.no_blocked_users);
	
		extensions.add(loader);
		extensions.add(new FooterComponent());


	}

	
	/**
	 * Resets the loader and starts a new load; animate drives both the loader's start flag and the
	 * swipe spinner. Does nothing until initExtensions has created the loader.
	 */
	private void refresh(boolean animate){
		if(loader!=null){
			loader.refresh();
			loader.startLoad(animate);
			refreshLayout.setRefreshing(animate);
		}
	}

	@Override
	public void onUserBlocked(User user) {
		// Re-enables requests, drops any load in progress and asks for the next page.
		loader.setCanRequest(true);
		loader.cancelLoading();
		loader.loadNextPage();
	}

	@Override
	public void onFinished() {
		// Same three steps as onUserBlocked.
		loader.setCanRequest(true);
		loader.cancelLoading();
		loader.loadNextPage();
	}

	@Override
	public void onRefresh() {
		refresh(true);
	}

	/**
	 * One UnblockRunnable and one BlockRunnable are shared by all rows; each confirmed toggle sets
	 * the user on the matching runnable just before starting a thread on it.
	 */
	public class UserAdapter extends BaseListAdapter<User> implements View.OnClickListener {
		private LayoutInflater inflater;
		private UnblockRunnable unblockRunnable;
		private BlockRunnable blockRunnable;

		public UserAdapter(Context context,int textViewResourceId, List<User> objects) {
			super(context, textViewResourceId, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			unblockRunnable = new UnblockRunnable();
			blockRunnable = new BlockRunnable();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Child views are looked up once per new row and kept in the tag; recycled rows reuse
			// that holder.
			if (view == null) {
				view = inflater.inflate(R.layout.blocked_users_list_item, null);
				BlockedUsers.ViewHolder holder = new BlockedUsers.ViewHolder();
				holder.picture = (ImageView) view.findViewById(R.id.pic65);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.gender = (TextView) view.findViewById(R.id.gender);
				holder.blockButton = (Button) view.findViewById(R.id.unblock);
				holder.dividerBottom = view.findViewById(R.id.divider_bottom);
				view.setTag(holder);
			}

			BlockedUsers.ViewHolder holder = ((BlockedUsers.ViewHolder)view.getTag());
			bindView(view, holder, getItem(position));
			// Only the last row shows its bottom divider; the GONE branch clears a divider left on
			// a recycled view that was once the last row.
			if(position == getCount() - 1) {
				holder.dividerBottom.setVisibility(View.VISIBLE);
			}
			else {
				holder.dividerBottom.setVisibility(View.GONE);
			}
			return view;
		}

		private void bindView(View view, BlockedUsers.ViewHolder holder, User user) {
			// The adapter is every row's click listener; onClick finds the user through the holder
			// in the view's tag.
			view.setOnClickListener(this);
			holder.user = user;
			bindBlockButton(holder, user);
			holder.name.setText(user.getFirstName());
			Bitmap placeholderImage = null;
			
			// A getSexInt of 2 selects the male label and placeholder, 1 the female ones, and any
			// other value the unknown ones.
			if (user.getSexInt() == 2) {
				holder.gender.setText(R.string.common_male_c);
				placeholderImage = AppController.bitmapDefaultMale;
			} else if (user.getSexInt() == 1) {
				holder.gender.setText(R.string.common_female_c);
				placeholderImage = AppController.bitmapDefaultFemale;
			} else {
				holder.gender.setText(R.string.common_unknown_c);
				placeholderImage = AppController.bitmapDefaultUnknown;
			}

			// A null picture URL, or one containing either default marker, counts as no photo, so
			// empty strings replace both the small and the backup picture URLs.
			boolean useDefaultImage = (user.getPictureUrl() == null || user.getPictureUrl().contains("default_male") || user.getPictureUrl().contains("default_female")); 
			ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.picProgress);
			// adapter is the outer activity field, the same instance as this adapter since only
			// one is created.
			adapter.putImage(new ImageRequest(holder.picture, useDefaultImage ? "" : UserPictureUtils.getSmallPictureUrl(user))
			.setBackupUrl(useDefaultImage ? "" : UserPictureUtils.getLargePictureUrl(user))
			.setProgressBar(mProgressBar)
			.setPlaceholder(placeholderImage).setCircle(true));
		}
		
		@Override
		public void onClick(View view) {
			if (view.getTag() instanceof BlockedUsers.ViewHolder) {
				User user = ((BlockedUsers.ViewHolder)view.getTag()).user;
				if (user != null) {
					// Rows open a profile only when the user is not blocked, which for loaded rows
					// means after the row's button unblocked them.
					if (!user.isBlocked()) {
						AppUtils.openProfile(BlockedUsers.this, user.getId(), -1);
					}
				}
			}
		}

		private void bindBlockButton(final BlockedUsers.ViewHolder holder, final User user) {
			// The label follows the current state; the dialog handler changes it again after a
			// toggle, so the same button switches direction.
			holder.blockButton.setText(user.isBlocked()?R.string.unblock:R.string.block);
			holder.blockButton.setOnClickListener(new android.view.View.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BlockedUsers.this);
					builder.setInverseBackgroundForced(true); 
					// Title and message are chosen from the state at the moment of the tap.
					builder.setTitle(user.isBlocked() ? R.string.unblock_user : R.string.block_user);
					int message = user.isBlocked()? R.string.profile_do_you_want_to_unblock : R.string.profile_do_you_want_to_block;
					builder.setMessage(getString(message , user.getFirstNameOrDefaultValue())); 
					builder.setNegativeButton(R.string.common_no, null);
					builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
						Runnable toRun;

						public void onClick(DialogInterface dialog, int which) {
							// Unblocking clears the flag, marks the user unblocked in
							// MessagesCache and then removes them from it, and sets a pending
							// reload on NotificationActionListener.
							if (user.isBlocked()) {
								user.setBlocked(false);
								MessagesCache.getInstance().unblockUser(user.getId());
								toRun = unblockRunnable;
								unblockRunnable.setUser(user);
								holder.blockButton.setText(R.string.block);
								MessagesCache.getInstance().removeUser(user.getId());

								NotificationActionListener.setReloadPending(true);
							} else {
								user.setBlocked(true);
								toRun = blockRunnable;
								blockRunnable.setUser(user);
								holder.blockButton.setText(R.string.unblock);
							}
							
							// Runs for both directions, before the AppController copy is set to
							// match the new state.
							CacheReset.reset();

							User cached = AppController.getUser(user.getId());
							if(cached != null){
								cached.setBlocked(user.isBlocked());
							}
							// The local state above is already changed when the request starts,
							// and nothing here reads the request's outcome.
							new Thread(toRun).start();
						}
					});
					builder.show();  
				}
			});
		}
	}

	
	/**
	 * Sends the unblock request for the user last passed to setUser; returns without a call if
	 * none was set.
	 */
	class UnblockRunnable implements Runnable {
		private User user;

		private void setUser(User user) {
			this.user = user;
		}

		public void run() {
			// The field is read once so the null check and the request use the same user.
			User tmpUser = user;
			if (tmpUser == null) {
				return;
			}
			ContactRestCalls.unblockUser(tmpUser.getId());
		}
	}

	/**
	 * Same as UnblockRunnable but sends the block request.
	 */
	class BlockRunnable implements Runnable {
		private User user;

		private void setUser(User user) {
			this.user = user;
		}

		public void run() {
			User tmpUser = user;
			if (tmpUser == null) {
				return;
			}
			ContactRestCalls.blockUser(tmpUser.getId());
		}
	}

	/**
	 * Stored as each row's tag; user is what the row click and the block button act on.
	 */
	class ViewHolder {
		public User user;
		public ImageView picture;
		public TextView name;
		public TextView gender;
		public Button blockButton;
		public View dividerBottom;
	}

	/**
	 * Reapplies the width limit when configuration changes are delivered here instead of
	 * recreating the activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyContentWidth();
	}

	/**
	 * Called from onCreate and from every configuration change.
	 */
	private void applyContentWidth(){
		centerView(R.id.list, R.dimen.wide_content_max_width);
	}
}
