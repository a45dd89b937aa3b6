/*
 * Shows a horizontal strip of users who placed bids, with a feature-me button laid over its left
 * edge, and loads the bids from the server in pages on a background task. loadBids with a place of
 * zero or more clears the list and reloads around that place, putting empty placeholder bids
 * before the first fetched one. With -1 it either appends below the end or fills placeholders
 * above, depending on the visible positions; every scroll calls it. The bidLoadTask field allows
 * one pending load at a time. Each applied page rebuilds the shared bidUserIds list. The
 * feature-me screen's result triggers a reload around the bidder's new place.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.activities.FeatureMe;
import com.belranix.android.activities.MyProfile;
import com.belranix.android.connector.User;
import com.belranix.android.emojitextview.EmojiTextView;
import com.belranix.android.enums.UserZoomLevel;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.belranix.android.widgets.VerticalButton;
import com.belranix.android.widgets.horizontalview.HorizontalListView;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LookAtMeFeature extends EmptyFeature implements AdapterView.OnItemClickListener, ActivityFeature {

	/**
	 * Static and shared by all instances; rebuilt after every applied page with the ids of the
	 * loaded users, in list order, skipping placeholders.
	 */
	public static List<Long> bidUserIds = new ArrayList<Long>(); 
	private BidLoadTask bidLoadTask;
	private HorizontalListView listView;
	private boolean reachedEnd = false;
	/**
	 * Adapter position of the first bid actually loaded, with placeholders before it; -1 until a
	 * centered reload or an upward fill sets it.
	 */
	private int firstBidIndex = -1;
	/**
	 * Bids per request; a centered reload also puts half of it before the requested place.
	 */
	private int pageSize = 20;
	private FrameLayout container;
	private VerticalButton featureMeButton;
	private BidAdapter bidAdapter;
	boolean animationPlayed = false;
	private FeatureActivity activity;
	private final int imageSize;
	private final int imagePadding;

	public LookAtMeFeature(FeatureActivity activity) {
		this.activity = activity;
		this.imageSize = AppUtils.dpToPxWithContext(activity.getResources().getDimension(R.dimen.look_at_me_image_size), activity);
		this.imagePadding = AppUtils.dpToPxWithContext(activity.getResources().getDimension(R.dimen.look_at_me_image_padding_left), activity);
		init(activity);
	}
	
	private void init(FeatureActivity activity) {
		listView = new HorizontalListView(activity, null);
		container = new ListContainer(activity);
		addListContainer(activity);
		addFeatureMeButton(activity);
		bidAdapter = new BidAdapter(activity, imageSize, imagePadding);
		listView.setAdapter(bidAdapter);
		listView.setOnScrollListener(new BidScrollListener());
		listView.setOnItemClickListener(this);
	}

	private void addListContainer(FeatureActivity activity) {
		// Height is the image size plus the top padding twice, leaving equal space above and below
		// each image.
		FrameLayout.LayoutParams layoutLookAtMeList = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)activity.getResources().getDimension(R.dimen.look_at_me_image_size) + (int)activity.getResources().getDimension(R.dimen.look_at_me_image_padding_top) * 2);	
		container.addView(listView, layoutLookAtMeList);
	}

	private void addFeatureMeButton(final FeatureActivity activity) {
		/*
		 * The invisible copy of the feature me widget is added as a list header,
		 * so the list items start after the feature me button
		 * instead of lying under it
		 */
		LayoutInflater li = activity.getLayoutInflater();
		View placeholderView = li.inflate(R.layout.look_at_me_feature_me, null);
		FrameLayout.LayoutParams layoutLookAtMeMoreBtn = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)activity.getResources().getDimension(R.dimen.look_at_me_feature_me_button), Gravity.CENTER_VERTICAL);
		
		featureMeButton = (VerticalButton)placeholderView.findViewById(R.id.look_at_me_btn_feature_me);
		featureMeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, FeatureMe.class);
				// Request code 4538 is matched again in onActivityResult to reload the list.
				activity.launchActivityForResult(intent, 4538);
				EventLogger.getInstance().logEvent("Meet People - Feature Me Clicked");
				AnalyticsJsonBuilder.sendWithBaseInfo("featureme.open.meetpeople");
			}
		});		
		container.addView(placeholderView, layoutLookAtMeMoreBtn);		
		
		// A second inflation is needed because the visible button already has the container as its
		// parent and a view can have only one.
		View hiddenView = li.inflate(R.layout.look_at_me_feature_me, null);
		hiddenView.setVisibility(View.INVISIBLE);
		listView.addHeaderView(hiddenView);		
	}

	@Override
	public void onStart(Context context) {
	}

	@Override
	public void onStop(Context context) {
	}
	
	@Override
	public void onResume(Context context) {
		playSlideAnimation();
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onCreate(Context context, Bundle bundle) {
	}

	@Override
	public void onDestroy(Context context) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context context) {
	}

	public void onVisible() {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
		super.onActivityResult(requestCode, resultCode, data, context);
		listView.setNumRuns(1);		

		if(requestCode == 4538 && resultCode == Activity.RESULT_OK) {
			int bidPlaceLoadOffset = 0;
			if(data != null) {
				// bid_place is 1-based, so subtracting 1 gives the adapter index; a missing extra
				// or null data gives offset 0.
				bidPlaceLoadOffset = (data.getIntExtra("bid_place", 1))-1;
				int bidPoints = data.getIntExtra("bid_points", 0);
				if(bidPoints > 0) {
					context.getResources().getDrawable(R.drawable.message_checkmark);
					ToastHelper.showToast(activity,
							activity.getString(R.string.bid_you_placed,
									bidPoints),
							R.drawable.message_checkmark,
							Toast.LENGTH_LONG);
				}
			}
			loadBids(bidPlaceLoadOffset);
		}
	}

	public View getContainer() {
		return container;
	}

	public void stopScrolling() {
		listView.stopFling();
	}

	private void clearBids() {
		bidUserIds.clear();
		bidAdapter.clear();
		reachedEnd = false;
		listView.setCanScrollCircular(false);
		firstBidIndex = -1;
		if (bidLoadTask != null) {
			bidLoadTask.cancel(true);
			bidLoadTask = null;
		}
	}

	public void refresh() {
		listView.reset();
		listView.setNumRuns(0);
		stopScrolling();
		clearBids();
		loadBids(-1);
	}

	public void loadBids(int offset) {	
		// For example, offset 37 gives startOffset 27, so the task fetches 20 bids from index 27
		// after 27 placeholders and then scrolls to 37. Offset 3 is clamped to start at 0.
		if (offset > -1) {// load bids from the given offset
			clearBids();//clears all loaded bids
			int topPageSize = pageSize / 2;
			int startOffset = offset - topPageSize;
			if (startOffset < 0) {
				startOffset = 0;
			}
			bidLoadTask = new BidLoadTask(offset, startOffset);
			bidLoadTask.execute(); //load all
		} else if(bidLoadTask == null || bidLoadTask.isCancelled()) {//load more bids if no load is running
			// Loads more only once the last visible item is within five of the adapter's end.
			// Right after clearBids the count is 0 and the threshold is -5, so the first page is
			// requested from index 0.
			if (!reachedEnd && (listView.getLastVisiblePosition() > bidAdapter.getCount() - 5)) {//do we load more to the bottom?
				bidLoadTask = new BidLoadTask(-1, bidAdapter.getCount());
				bidLoadTask.execute();
			} else if (firstBidIndex > 0) {// nope, check whether we are near the beginning
											// and there are more bids to the left
				if (listView.getFirstVisiblePosition() < firstBidIndex + 5) {
					int startOffset = firstBidIndex - pageSize;
					if (startOffset < 0) {
						startOffset = 0;
					}
					bidLoadTask = new BidLoadTask(-1, startOffset);
					bidLoadTask.execute();
				}
			}
		}
	}

	/**
	 * count is both the index of the first bid requested and the number of placeholders put before
	 * it; offset is the position to scroll to after a centered reload, or -1 for scroll-driven
	 * loads.
	 */
	class BidLoadTask extends AsyncTask<Void, Void, List<UserBid>> {

		private int count;
		private int offset;

		public BidLoadTask(int offset, int count) {
			super();
			this.offset = offset;
			this.count = count;
		}

		@Override
		protected List<UserBid> doInBackground(Void... params) {
			// Runs on the background thread because it reads search preferences.
			String bidCategory = getBidCategory();
			
			List<UserBid> userBids = GeneralRestCalls.getLookAtMeUsers(count, pageSize, bidCategory);
			DebugLog.logVerbose("skoutjson","bids: " + (userBids != null ? userBids.size() : "null"));
			
			return userBids;
		}

		/**
		 * CITY and NEAR share the "city" category; any other zoom level leaves the category null.
		 */
		private String getBidCategory() {
			String bidCategory = null;
			SearchPrefs prefs = new SearchPrefs();
			UserZoomLevel zoomLevel = prefs.applyZoomLabel();
			if(zoomLevel == UserZoomLevel.CITY || zoomLevel == UserZoomLevel.NEAR) {
				bidCategory = "city";	
			} else if(zoomLevel == UserZoomLevel.STATE) {
				bidCategory = "state";
			} else if(zoomLevel == UserZoomLevel.COUNTRY) {
				bidCategory = "country";
			} else if(zoomLevel == UserZoomLevel.WORLD) {
				bidCategory = "world";
			}
			return bidCategory;
		}

		@Override
		protected void onPostExecute(List<UserBid> result) {
			// Clearing the field first lets the next loadBids(-1) start a new task.
			bidLoadTask = null;
			
			if (!this.isCancelled()) {
				// An empty or null page stops further loads at the bottom; a null page also skips
				// applyBids.
				if (result == null || result.size() == 0) {
					reachedEnd = true; // we got to the end, we don't need to load
										// more to the bottom
					listView.setCanReturnToFirst(true);
				}

				if (result != null) {
					applyBids(result);
				}
								
				if (offset > -1) {
					// Posted so the selection runs after the list has laid out the changed
					// adapter.
					listView.post(new Runnable() {//scroll to the requested place
						@Override
						public void run() {
							listView.setSelectionIgnoreHeaders(offset);
						}
					});
				}
				
				listView.setCanScrollCircular(false);
			}
		}

		private void applyBids(List<UserBid> userBids) {
			// Notifications are held back during the batch, so the list gets a single change event
			// at the end.
			bidAdapter.setNotifyOnChange(false);			
			
			if (offset > -1) {
				//load from the middle, add count # of null users to the beginning of the bid array
				for (int i = 0; i < count; ++i) {
					UserBid emptyUserBid = new UserBid();
					bidAdapter.add(emptyUserBid);
				}
				// then add the new users
				// their place positions are shifted by the amount of null users added above
				for (UserBid userBid : userBids) {
					bidAdapter.add(userBid);
				}
				
				// Example: count 27 and 20 bids give 47 entries, with real bids from position 27
				// on.
				firstBidIndex = count;
			} else if (bidAdapter.getCount() > count) { 
				// the loaded users replace the null users at their place positions,
				// so every bid keeps its proper place
				for (int i = 0; i < userBids.size(); ++i) {
					if (count+i < bidAdapter.getCount()) {
						bidAdapter.remove(bidAdapter.getItem(count + i));
					}
					bidAdapter.insert(userBids.get(i), count + i);
				}	
				
				firstBidIndex = count; 
			} else {
				// got to the end, simply add placements to the end of the list
				// because all the previous bids were already downloaded
				for (UserBid userBid : userBids) {
					bidAdapter.add(userBid);
				}
			}
			
			//update the ids of the users in the look at me list
			bidUserIds.clear();
			// Placeholders have no user, so the ids list can be shorter than the adapter.
			for(int i=0; i < bidAdapter.getCount(); ++i) {
				User user = bidAdapter.getItem(i).getUser();
				if(user != null) {
					bidUserIds.add(user.getId());
				}
			}
			
			bidAdapter.setNotifyOnChange(true);
			bidAdapter.notifyDataSetChanged();
		}

	}

	class ListContainer extends FrameLayout {
		public ListContainer(Context context) {
			super(context);
		}
	}

	static class BidViewHolder {
		ImageView avatar;
		EmojiTextView name;
		TextView placement;
		ImageView onlineIcon;
		ImageView travelIcon;
		View vipIcon;
	}
	
	static class BidAdapter extends ImageListAdapter<UserBid> {

		private final LayoutInflater inflater;

		public BidAdapter(Context context, int imageSize, int imagePadding) {
			// No row resource is passed because getView inflates its own layout.
			super(context, -1);
			this.inflater = ((Activity)context).getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// Rows are inflated once, and their child views are cached in a holder tag for reuse
			// when recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.look_at_me_bid_image, null);
				BidViewHolder holder = new BidViewHolder();
				holder.avatar = (ImageView)convertView.findViewById(R.id.look_at_me_bid_img);
				holder.name = (EmojiTextView)convertView.findViewById(R.id.look_at_me_bid_name);
				holder.placement = (TextView)convertView.findViewById(R.id.look_at_me_bid_placement);
				holder.onlineIcon = (ImageView)convertView.findViewById(R.id.look_at_me_bid_online);
				holder.travelIcon = (ImageView)convertView.findViewById(R.id.look_at_me_bid_plane_icon);
				holder.vipIcon = (ImageView)convertView.findViewById(R.id.look_at_me_bid_vip_icon);
				convertView.setTag(holder);
			}
			
			BidViewHolder holder = (BidViewHolder)convertView.getTag();
			UserBid userBid = getItem(position);
			User user = userBid.getUser();
			
			// The default avatar is shown while the thumbnail loads, and alone for placeholders.
			Bitmap defaultBitmap = pickDefaultAvatar(user);
			if (user != null) {
				ImageRequest imageRequest = new ImageRequest(holder.avatar, user.getPictureUrl() 
						+ "_tn.jpg", defaultBitmap);
				putImage(imageRequest);
				holder.name.setEmojiText(user.getFirstName());
				if (user.isOnline()) {
					holder.onlineIcon.setVisibility(View.VISIBLE);
				} else {
					holder.onlineIcon.setVisibility(View.GONE);
				}
				holder.travelIcon.setVisibility(!user.isUserTraveling() ? View.GONE : View.VISIBLE);
				// The VIP icon is hidden for travelling users, so at most one of the two icons
				// shows.
				if (user.isVipSubscriptionBought() && !user.isUserTraveling()) {
					holder.vipIcon.setVisibility(View.VISIBLE);
				} else {
					holder.vipIcon.setVisibility(View.GONE);
				}
			} else {
				holder.avatar.setImageBitmap(defaultBitmap);
				holder.name.setText(R.string.empty_string);
				holder.onlineIcon.setVisibility(View.GONE);
				holder.travelIcon.setVisibility(View.GONE);
				holder.vipIcon.setVisibility(View.GONE);
			}
			
			// Places are 1-based: position 0 shows "1" with the suffix from DisplayFormatter,
			// whether or not the bid is loaded.
			int place = position + 1;
			holder.placement.setText(place + DisplayFormatter.ordinalSuffix(place));
			
			return convertView;
		}

		private Bitmap pickDefaultAvatar(User user) {
			Bitmap defaultBitmap;
			if (user == null) {
				defaultBitmap = AppController.bitmapDefaultMale;
			} else {
				String sex = user.getSex();
				// Only the exact strings "Female" and "Male" choose a gendered default; other
				// values get the unknown avatar, and placeholders use the male one.
				if (sex.equals("Female")) {
					defaultBitmap = AppController.bitmapDefaultFemale;
				} else if (sex.equals("Male")) {
					defaultBitmap = AppController.bitmapDefaultMale;
				} else {
					defaultBitmap = AppController.bitmapDefaultUnknown;
				}
			}
			return defaultBitmap;
		}
	}

	class BidScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires on every scroll step; loadBids(-1) itself decides whether a load is due.
			loadBids(-1);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//user clicked on a place in the lookat me list, show the user profile now
		if(bidAdapter != null && bidAdapter.getCount() > position && position >= 0) {
			UserBid clickedbid = bidAdapter.getItem(position);
			if(clickedbid != null) {
				User clickedUser = clickedbid.getUser();
				if(clickedUser != null) {
					// The user's own bid opens their own profile screen, flagged as coming from
					// this list, and sends no analytics.
					if(clickedUser.getId() == UserService.getCurrentUser().getId()) {
						Intent intent = new Intent(parent.getContext(), MyProfile.class);
						intent.putExtra("isFromLookAtMe", true);
						parent.getContext().startActivity(intent);
					} else {
						AppUtils.openProfileFrom(parent.getContext(), clickedUser.getId(), -1, "fromFeatureMe");
						
						EventLogger.getInstance().logEvent("Meet People - Featured Profile Clicked");
						try {
							JSONObject jsonObj = AnalyticsJsonBuilder.buildBaseMessage();
							jsonObj.put("profileid", clickedUser.getId());
							jsonObj.put("position", position);
							AnalyticsJsonBuilder.sendJson("featureme.profile.click", jsonObj);
						} catch (JSONException e) {
                            e.printStackTrace();
                        }
					}
				}
			}
		}
	}
	
    private void playSlideAnimation() {    	
    	if(!animationPlayed) {
	    	int index = 0;
	    	// Slides in from one full width to the left to its resting place, with no vertical
	    	// move since index is 0. It waits one second, then runs for one second.
	    	TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, index, Animation.RELATIVE_TO_SELF, 0);   
	    	animation.setDuration(1000);
	    	animation.setStartOffset(1000);
	    	
	    	featureMeButton.startAnimation(animation);	    
	    	// Set after the first run, so later resumes of the same instance do not replay it.
	    	animationPlayed = true;
    	}

    }
	
}
