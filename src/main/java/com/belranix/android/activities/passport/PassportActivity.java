/*
 * Shows a list of travel destinations and lets the user set their travel location to one of them
 * or back home. loadData runs on create, and again on start when PassportTicketUtil reports a
 * refresh is due. It starts two background tasks. One merges famous destinations with tickets and
 * stores the default ticket image. The other scales and masks the remaining ticket images into a
 * shared SparseArray keyed by resource id, which getBitmap reads. A successful travel task, or an
 * OK result from the search screen, opens the main screen with the destination name. Both load
 * tasks are canceled in onStop.
 */
package com.belranix.android.activities.passport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belranix.android.connector.User;
import com.belranix.android.services.LocationService;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityTaskHost;
import unnamed.AppUtils;
import unnamed.CancelableTask;
import unnamed.EventLogger;
import unnamed.ImageCache;
import unnamed.ImageUtils;
import unnamed.PassportApi;
import unnamed.PassportTicketUtil;
import unnamed.PopularDestinationAdapter;
import unnamed.TravelErrorActivity;

public class PassportActivity extends TravelErrorActivity implements ActivityTaskHost {
	/**
	 * Bounds, in dp, for the masked ticket image height; initViews converts them to pixels for use
	 * in loadScaledBitmap.
	 */
	private final int maxHeightDp = 90;
	private int maxImageHeight;

	private final int minHeightDp = 60;
	private int minImageHeight;

	private ListView destinationsList;
	private PopularDestinationAdapter adapter;
	private DestinationsLoadTask destinationsTask;
	private PhotoLoadTask photosTask;
	private ImageCache imageCache;
	private SparseArray<Bitmap> bitmapCache;

	private ArrayList<PassportDestination> destinations;

	private View progressBar;
	private View noItemsView;

	private ImageView headerImageView;

	/**
	 * Read in onCreate and onResume; when destinations arrive it decides whether the home
	 * placeholder row is added.
	 */
	private boolean isUserTraveling = false;

	@Override
	public void readArguments(Bundle savedInstanceState) {
		super.readArguments(savedInstanceState);
		setContentView(R.layout.passport_activity);
		applyLayoutWidths();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Phones are locked to portrait before super.onCreate runs; tablets keep any orientation.
		if (!AppUtils.isTablet((Context) this))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		this.isUserTraveling = UserService.getCurrentUser() != null && UserService.getCurrentUser().isUserTraveling();
		// Must run before loadData, which attaches the adapter to destinationsList and shows the
		// progress bar.
		initViews();
		this.imageCache = ImageCache.getInstance();

		setTitle(getString(R.string.belranix_travel, "").trim());

		EventLogger.getInstance().logEvent("Passport Page Viewed");

		loadData();
	}

	@Override
	public void initExtensions() {
		super.initExtensions();
	}

	@Override
	protected void onResume() {
		// Re-read on resume so a travel change made on another screen affects the next list build.
		this.isUserTraveling = UserService.getCurrentUser() != null && UserService.getCurrentUser().isUserTraveling();
		super.onResume();
	}

	private void initViews() {
		maxImageHeight = AppUtils.dpToPxWithContext(maxHeightDp, this);
		minImageHeight = AppUtils.dpToPxWithContext(minHeightDp, this);

		View headerView = LayoutInflater.from(this).inflate(R.layout.passport_activity_header_info, null);

		destinationsList = (ListView) findViewById(R.id.passport_popular_destinations_list);
		// The header cannot be selected, and it sits above every adapter row, including the search
		// field.
		destinationsList.addHeaderView(headerView, null, false);

		// Starts empty; rows are added only when DestinationsLoadTask delivers its result.
		adapter = new PopularDestinationAdapter(new ArrayList<PassportDestination>(), this);
		destinationsList.setAdapter(adapter);
		destinationsList.setVisibility(View.VISIBLE);

		RelativeLayout searchLayout = (RelativeLayout) headerView.findViewById(R.id.passport_search_field);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EventLogger.getInstance().logEvent("Belranix Travel - Search Clicked");

				Intent intent = new Intent(PassportActivity.this, PassportSearchDestinationsActivity.class);
				// Request code 9007 is matched in onActivityResult.
				PassportActivity.this.startActivityForResultTracked(intent, 9007);
			}
		});

		progressBar = findViewById(R.id.passport_progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		noItemsView = findViewById(R.id.passport_no_items);
		noItemsView.setVisibility(View.GONE);
	}

	/**
	 * Appends a placeholder row whose id is TRAVEL_HOME_DUMMY_LIST_ITEM_ID. It is called before
	 * the destination rows are added, so it becomes the first row.
	 */
	private void addHomeDestination() {
		if (adapter != null) {
			// also, add the dummy "go to home" ticket as a
			// destination
			PassportDestination homeItem = new PassportDestination();
			homeItem.setName(getString(R.string.phone_type_Home));
			homeItem.setId(PassportDestination.TRAVEL_HOME_DUMMY_LIST_ITEM_ID);
			adapter.add(homeItem);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Requests 9005 and 9007 are handled the same way: on RESULT_OK the returned name is
		// forwarded to the main screen; any other result is ignored.
		if (requestCode == 9005) {
			if (resultCode == RESULT_OK) {
				openMainWithDestination(intent.getStringExtra("passport_destination_name"));
			}
		} else if (requestCode == 9007) {
			if (resultCode == RESULT_OK) {
				openMainWithDestination(intent.getStringExtra("passport_destination_name"));
			}

		}
	}

	private void openMainWithDestination(String destination) {
		Intent intent = AppUtils.createMeetPeopleIntent(this);
		intent.putExtra("passport_destination_name", destination);
		intent.putExtra("COMING FROM PASSPORT", true);
		startActivity(intent);
	}

	/**
	 * Runs the status task in destination mode; travelHome passes toHome true and a null
	 * destination.
	 */
	public void travelTo(PassportDestination destination) {
		TravelStatusTask travelStatusTask = new TravelStatusTask(this, false, destination);
		travelStatusTask.execute();
	}

	public void travelHome() {
		TravelStatusTask travelStatusTask = new TravelStatusTask(this, true, null);
		travelStatusTask.execute();
	}

	/**
	 * Scales the image to 50% of the screen width on tablets, or 90% otherwise, keeping the aspect
	 * ratio. It then masks it to a height clamped between the min and max. For example, on a 1080
	 * px screen a 600x400 phone image becomes 972x648. 648/2 - 120 = 204, which is clamped down to
	 * 180 if maxImageHeight is 180 px.
	 */
	private Bitmap loadScaledBitmap(int resId) {
		Bitmap bitmap = ImageUtils.decodeResource(getResources(), resId);
		// If any step throws, the bitmap is returned as it stood at that point, possibly unscaled
		// or unmasked.
		try {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = getResources().getBoolean(R.bool.isTablet) ? 
					(int) (metrics.widthPixels * .5) : (int) (metrics.widthPixels * .9);

			// Scale the bitmap to a fraction of the screen width
			float scale = (float) width / bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, width, (int) (bitmap.getHeight() * scale), true);

			// Height of the masked ticket image, clamped between the minimum and maximum
			int imageHeight = bitmap.getHeight() / 2 - 120;

			if (imageHeight > maxImageHeight) {
				imageHeight = maxImageHeight;
			} else if (imageHeight < minImageHeight) {
				imageHeight = minImageHeight;
			}

			int parallelogramOffset = (int) (getResources().getDimension(R.dimen.passport_background_corner_radius) - getResources().getDimension(R.dimen.passport_image_padding));
			bitmap = PassportTicketUtil.maskTicket(bitmap, bitmap.getWidth(), imageHeight, parallelogramOffset, scale);
		} catch (Exception e) {
			// keep the bitmap as it is
		}

		return bitmap;
	}

	/**
	 * Images that PhotoLoadTask has not stored yet fall back to the default ticket image. The
	 * result is null if that has not loaded either.
	 */
	public Bitmap getBitmap(int resId) {
		Bitmap returnBitmap = bitmapCache.get(resId);

		if (returnBitmap == null) // return default "no image" bitmap
			return bitmapCache.get(PassportTicketUtil.getDefaultTicketImage());

		return returnBitmap;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The background drawable is dropped here and set again in onStart.
		findViewById(R.id.passport_background).setBackgroundDrawable(null);
		// Tasks are canceled and nulled so that onStart sees no running load and may start a fresh
		// one.
		if (destinationsTask != null) {
			destinationsTask.cancel(true);
			destinationsTask = null;
		}
		if (photosTask != null) {
			photosTask.cancel(true);
			photosTask = null;
		}
	}

	/**
	 * Empties the adapter and destination list and detaches the adapter; loadData reattaches it.
	 */
	private void clearData() {
		if (adapter != null) {
			adapter.clear();
		}
		if (destinations != null) {
			destinations.clear();
		}
		destinationsList.setAdapter(null);
		if (bitmapCache != null) {
			for (int i = 0; i < bitmapCache.size(); ++i) {
				if (bitmapCache.get(i) != null) {
					bitmapCache.get(i).recycle();
				}
			}
			bitmapCache.clear();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		final View passportContainer = findViewById(R.id.passport_background);

		passportContainer.setBackgroundResource(R.drawable.passport_main_background);
		// Reloads only when a refresh is due, and never while a previous DestinationsLoadTask is
		// still running.
		if (PassportTicketUtil.shouldRefresh(this)) {
			if (destinationsTask == null || !(destinationsTask.getStatus() == AsyncTask.Status.RUNNING)) {
				clearData();
				loadData();
			}
		}
	}

	/**
	 * Creates a new bitmap cache and destination list on each call. The two tasks run
	 * independently, so rows can draw before their images are ready.
	 */
	private void loadData() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}

		bitmapCache = new SparseArray<Bitmap>();
		destinationsList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		destinations = new ArrayList<PassportDestination>();

		destinationsTask = new DestinationsLoadTask(this);
		destinationsTask.execute();

		photosTask = new PhotoLoadTask(this);
		photosTask.execute();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		applyLayoutWidths();
	}

	/**
	 * Called on start-up and on each configuration change: the list is centered and the header
	 * fixed to the wide-content maximum width.
	 */
	private void applyLayoutWidths()
	{
		centerView(R.id.passport_popular_destinations_list, R.dimen.wide_content_max_width);
		applyFixedWidth(R.id.passport_header_layout, R.dimen.wide_content_max_width);
	}

	class TravelStatusTask extends CancelableTask<Void, Void, Boolean> {
		private PassportDestination destination;
		private boolean toHome;

		public TravelStatusTask(ActivityTaskHost activity, boolean toHome, PassportDestination destination) {
			super(activity);
			this.toHome = toHome;
			this.destination = destination;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false when neither home nor a destination is given, which leads to the failure
			// dialog.
			boolean result = false;

			if (toHome) {
				result = PassportApi.goHome();
			}
			else if (destination != null) {
				result = PassportApi.gotoDestination(destination.getId());
			}

			return result;
		}

		@Override
		protected void onResultDelivered(Boolean result) {
			super.onResultDelivered(result);
			if (result) {
				// Marks the list stale so that the next onStart reloads it with the new unlocked
				// and traveling state.
				PassportTicketUtil.setShouldRefresh(PassportActivity.this, true);

				User user = UserService.getCurrentUser();
				if (user != null) {
					if (toHome) {
						// Going home clears the city id to -1 and the city name on the cached
						// user.
						user.setTravelingCityId(-1);
						user.setTravelingCity(null);
						user.setUserTraveling(false);
					}
					else {
						user.setTravelingCity(destination.getName());
						user.setUserTraveling(true);
					}
				}
				
				LocationService.reverseGeocodeLastLocation(PassportActivity.this);
				// The literal "home" is passed as the destination name for the main screen.
				String destinationName = toHome ? "home" : destination.getName();
				openMainWithDestination(destinationName);
			}
			else {
				showTravelFailedDialog();
			}
		}
	}

	class DestinationsLoadTask extends CancelableTask<Void, Void, Void> {
		// Loads the famous destinations and the tickets, plus the default ticket image
		public DestinationsLoadTask(ActivityTaskHost activity) {
			super(activity);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The LinkedHashMap keeps famous destinations in their returned order, and tickets
			// with new ids are appended after them. For example, famous ids 1,2 and ticket ids 2,3
			// give 1, 2 (the famous entry), 3.
			LinkedHashMap<Long, PassportDestination> tempLList = PassportApi.getFamousDestinations();
			List<PassportDestination> ticketList = PassportApi.getTickets();

			for (PassportDestination ticket : ticketList) {
				if (!tempLList.containsKey(ticket.getId())) // famous destinations take precedence over tickets with the same id
					tempLList.put(ticket.getId(), ticket);
			}


			for (Map.Entry<Long, PassportDestination> dest : tempLList.entrySet())
			{
				PassportDestination destination = dest.getValue();
				destinations.add(destination);
			}

			// The first ticket image is the default one
			{
				// Index 0 is the default image that getBitmap falls back to. The URL key comes
				// from the city name lower-cased with spaces removed, so "San Francisco" becomes
				// "sanfrancisco".
				int resId = PassportTicketUtil.ticketImages[0];
				String url = "http://images.example/"
						+ PassportTicketUtil.getCityName(resId).toLowerCase().replace(" ", "").trim();
				Bitmap bitmap;
				// An image already cached under this URL is reused; otherwise it is built from the
				// resource and stored under the URL.
				if (imageCache.isCached(url)) {
					bitmap = imageCache.getOrDownload(url, false, true);
				} else {
					bitmap = loadScaledBitmap(resId);
					imageCache.put(url, bitmap, true);
				}
				bitmapCache.append(resId, bitmap);
			}

			return null;
		}

		@Override
		protected void onResultDelivered(Void result) {
			super.onResultDelivered(result);
			// An empty result leaves the refresh state untouched and shows the no-items view
			// instead of rows.
			if (destinations != null && !destinations.isEmpty()) {
				PassportTicketUtil.setShouldRefresh(PassportActivity.this, false);
				PassportTicketUtil.setLastRefreshTime(PassportActivity.this, System.currentTimeMillis());

				// now, if we are traveling, add on the home dummy destination
				ArrayList<PassportDestination> unlockedDestinations = new ArrayList<PassportDestination>();
				ArrayList<PassportDestination> lockedDestinations = new ArrayList<PassportDestination>();

				// Splitting keeps the original order within each group. The home row comes first,
				// then unlocked destinations, then locked ones.
				for (PassportDestination destination : destinations) {
					if (destination.isUnlocked())
						unlockedDestinations.add(destination);
					else
						lockedDestinations.add(destination);
				}

				if (isUserTraveling) {

					addHomeDestination();
				}

				for (PassportDestination destination : unlockedDestinations) {
					adapter.add(destination);
				}

				for (PassportDestination destination : lockedDestinations) {
					adapter.add(destination);
				}

				adapter.notifyDataSetChanged();

				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (noItemsView != null) {
					noItemsView.setVisibility(View.GONE);
				}
				if (headerImageView != null) {
					headerImageView.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				if (noItemsView != null) {
					noItemsView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	class PhotoLoadTask extends CancelableTask<Void, Void, Void> {
		public PhotoLoadTask(ActivityTaskHost activity) {
			super(activity);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// We start at 1 since 0 corresponds to the default image
			for (int i = 1; i < PassportTicketUtil.ticketImages.length; ++i) {
				int resId = PassportTicketUtil.ticketImages[i];
				String url = "http://images.example/"
						+ PassportTicketUtil.getCityName(resId).replace(" ", "").toLowerCase().trim();
				Bitmap bitmap;
				if (imageCache.isCached(url)) {
					bitmap = imageCache.getOrDownload(url, false, true);
				} else {
					bitmap = loadScaledBitmap(resId);
					imageCache.put(url, bitmap, true);
				}

				// A null image is not stored, so getBitmap keeps returning the default image for
				// that resource.
				if (bitmap != null) {
					bitmapCache.append(resId, bitmap);

					// Each stored image triggers onProgress, which redraws the list so rows pick
					// up images as they arrive.
					publishProgress(params);
				}
			}
			return null;
		}

		@Override
		public void onProgress(Void... values) {
			super.onProgress(values);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onResultDelivered(Void result) {
			super.onResultDelivered(result);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
