/*
 * Bid screen for featuring the current user. A seek bar picks a points amount from a stepped list,
 * four zone markers show the minimum, near, country and world bids, and a stacked picture list
 * animates toward the zone the bid reaches. onResume starts LoadLocationsTask. When it succeeds,
 * the zone bids are refreshed from AdConfigManager's config, the step list is rebuilt from the
 * minimum bid, the pictures are loaded, and the bar seeks to the preferred or near bid. Seek
 * changes update the amount and the highlight, and move the pictures at most every 300 ms. Placing
 * a bid checks the user's points, offers the points screen when short, then PlaceBidTask submits
 * the bid and finishes with the result.
 */
package com.belranix.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.Features;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTaskHost;
import unnamed.AdConfigManager;
import unnamed.AnalyticsJsonBuilder;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.CancelableTask;
import unnamed.EventLogger;
import unnamed.Finishable;
import unnamed.FooterComponent;
import unnamed.GeneralRestCalls;
import unnamed.ImageUrls;
import unnamed.LookAtMeStats;
import unnamed.PointsLauncher;
import unnamed.DebugLog;
import unnamed.StackedImageAdapter;
import unnamed.ZoomLevelSettings;

public class FeatureMe extends FeatureActivity implements Finishable, ActivityTaskHost
{
	/**
	 * Ordered bid amounts, one per seek-bar position: progress i means bidding zoneSteps.get(i).
	 * buildSeekValues rebuilds the list.
	 */
	private ArrayList<Integer> zoneSteps = new ArrayList<Integer>();
	private final int lastPosIndex = 0;
	private final int nearIndex = 1;
	private final int countryIndex = 2;
	private final int worldIndex = 3;

	private View worldView;
	private View countryView;
	private View nearView;
	private View lastPosView;
	/**
	 * Zone markers indexed 0 to 3 as minimum, near, country and world. This is the same order as
	 * zoneBounds and as the indexes passed to highlightZone.
	 */
	private View[] infoViews;
	private ListView userPicsList;
	private StackedImageAdapter picsAdapter;
	/**
	 * The amount currently selected on the seek bar. It is read by the bid click, by the
	 * points-screen result and by PlaceBidTask.
	 */
	private int bidPoints;
	private TextView pointsCountText;
	private SeekBar seekBar;
	/**
	 * Minimum gap, in milliseconds, between picture-list moves while the seek bar changes.
	 */
	private final int seekThrottleMs = 300;
	private boolean startedFromMeetPeople = true;
	/**
	 * Bids for the four zones, in infoViews order. It stays null until refreshZoneInfo has stats,
	 * and while it is null no zone is matched or highlighted by amount.
	 */
	private int[] zoneBounds = null;
	/**
	 * Queued selection moves, where true means down; processPendingToggle applies them one at a
	 * time.
	 */
	private Queue<Boolean> pendingToggles = new LinkedList<Boolean>();
	private int pendingIndex = 0;

	/**
	 * When set from the intent, zone taps and seek touches are disabled, the bar is pinned to its
	 * highest step, and the points check before bidding is skipped.
	 */
	private boolean fromDarwinChallenge = false;
	/**
	 * -1 means no preference. A positive value is the position sought after locations load, in
	 * place of the near bid.
	 */
	private int preferredPoints = -1;
	
	private final int bidRequestCode = 9260;
	private final int initialZone = 1;
	private final int featureYourselfCount = 6;
	private String promptMessage;
	
	@Override
	public void readArguments(Bundle bundle)
	{
		// requestWindowFeature must come before setContentView, so it runs before the base class
		// and before the layout is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.readArguments(bundle);
		setContentView(R.layout.feature_me);
		applyLayoutWidth();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intentThatCreatedMe = getIntent();
		if (intentThatCreatedMe != null)
		{
			fromDarwinChallenge = intentThatCreatedMe.getBooleanExtra("fromDarwinChallenge", false);
			preferredPoints = intentThatCreatedMe.getIntExtra("preferredPoints", -1);
		}
		
		// Decides in PlaceBidTask whether the result goes back to the caller or is routed to the
		// meet-people screen.
		startedFromMeetPeople = getIntent().getBooleanExtra("started_from_meet_people", true);
		pointsCountText = (TextView) findViewById(R.id.feature_me_points_count_text);
		worldView = findViewById(R.id.feature_me_world_info_view);
		countryView = findViewById(R.id.feature_me_country_info_view);
		nearView = findViewById(R.id.feature_me_near_info_view);
		lastPosView = findViewById(R.id.feature_me_last_pos_info_view);
		infoViews = new View[]{lastPosView, nearView, countryView, worldView};

		for(int i = 0; i < infoViews.length; i++)
		{
			infoViews[i].setOnClickListener(fromDarwinChallenge? null:zoneClickListener);			
		}

		setupUserPicsList();

		// A default step list starting at 10 gives the seek bar a range before server stats
		// arrive.
		resetSeekRange();

		seekBar = (SeekBar) findViewById(R.id.feature_me_seek_bar);
		if (fromDarwinChallenge)
		{
			seekBar.setOnTouchListener(null);
		}
		else
		{
			seekBar.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					boolean consumed = false;
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						//keep the current progress and consume the press
						seekBar.setProgress(seekBar.getProgress());
						consumed = true;
						break;
					}
					return consumed;
				}
			});
		}
		
		seekBar.setOnSeekBarChangeListener(seekListener);
		// Positions run from 0 to size - 1, matching the zoneSteps indexes.
		seekBar.setMax(zoneSteps.size() - 1);
		if (fromDarwinChallenge)
		{
			seekBar.setProgress(zoneSteps.size() - 1);
			seekBar.setEnabled(false);
		}
		
		Button bidButton = (Button) findViewById(R.id.feature_me_place_bid);
		bidButton.setOnClickListener(bidClickListener);

		((TextView) findViewById(R.id.feature_me_feature_yourself_text)).setText(getString(R.string.feature_me_feature_yourself, featureYourselfCount));
	}

	private void setupUserPicsList()
	{
		userPicsList = (ListView) findViewById(R.id.feature_me_user_pics_list);
		picsAdapter = new StackedImageAdapter(this, new ArrayList<ImageUrls>());
		userPicsList.setAdapter(picsAdapter);
	}

	/**
	 * Set the seek-bar to the "zone" given by the points amount.
	 * @param newPointsAmount the points which will be bid.
	 */
	private void seekToPoints(int newPointsAmount)
	{
		if (zoneSteps == null || zoneSteps.size() <= 0 || seekBar == null)
		{
			return;
		}
		
		//zoneSteps is ordered. find the first step not below what was passed.
		for (int i = 0; i < zoneSteps.size(); i++)
		{
			// With steps 10, 20, …, 100, 150, 200, an amount of 120 lands on the index of 150.
			if (zoneSteps.get(i) >= newPointsAmount)
			{
				seekBar.setProgress(i);
				return;
			}
		}
		
		//the points amount was higher than any available zone.
		seekBar.setProgress(zoneSteps.size() - 1);
	}
	
	/**
	 * Set the "lit" look for one of the zone markers.
	 * 
	 * @param zoneToLight the zone index to be lit.
	 */
	protected void highlightZone(int zoneToLight)
	{
		for (int i = 0; i < 4; i++)
		{
			if (zoneToLight == i)
			{
				setZoneHighlight(infoViews[i], true);
			}
			else
			{
				// Another marker also lights when its bid equals the chosen zone's bid. With
				// bounds {10, 50, 50, 200}, lighting zone 1 also lights zone 2.
				setZoneHighlight(infoViews[i], (zoneBounds == null ? false : (zoneBounds[zoneToLight] == zoneBounds[i])));
			}
		}
	}

	View.OnClickListener zoneClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Zone taps do nothing until stats have loaded.
			LookAtMeStats stats = AdConfigManager.getInstance().getConfig();
			if (stats != null)
				switch (v.getId())
				{
				case R.id.feature_me_last_pos_info_view:
					seekToPoints(stats.getMinBid());
					highlightZone(0);
					break;
				case R.id.feature_me_near_info_view:
					seekToPoints(stats.getNearBid());
					highlightZone(1);
					break;
				case R.id.feature_me_country_info_view:
					seekToPoints(stats.getCountryBid());
					highlightZone(2);
					break;
				case R.id.feature_me_world_info_view:
					seekToPoints(stats.getWorldBid());
					highlightZone(3);
					break;
				default:
					break;
				}
		}
	};

	private void refreshZoneInfo()
	{
		LookAtMeStats stats = AdConfigManager.getInstance().getConfig();
		if (stats != null)
		{
			buildSeekValues(stats.getMinBid());

			// buttonPos becomes the first step above -1, or the last index if there is none; with
			// an empty list it stays 0.
			int buttonPos = 0;
			for (int i = 0; i < zoneSteps.size(); i++)
			{
				if (zoneSteps.get(i) > -1)
				{
					buttonPos = i;
					break;
				}
				if (i == zoneSteps.size() - 1)
					buttonPos = zoneSteps.size() - 1;
			}
			setZoneInfoWithColor(lastPosView, stats.getMinBid(), R.string.feature_me_min_bid, true);
			setZoneInfo(nearView, stats.getNearBid(), R.string.feature_me_near);
			setZoneInfo(countryView, stats.getCountryBid(), R.string.feature_me_country);
			setZoneInfo(worldView, stats.getWorldBid(), R.string.feature_me_world);
			
			// Set before the listener call below so that updatePointsText can compute the
			// highlight.
			zoneBounds = new int[]{stats.getMinBid(), stats.getNearBid(), stats.getCountryBid(), stats.getWorldBid()};
			
			// Calling the listener directly applies bidPoints, the text and the highlight for
			// buttonPos. A SeekBar does not report a change when setProgress keeps the same value.
			seekListener.onProgressChanged(seekBar, buttonPos, false);
			seekBar.setMax(zoneSteps.size() - 1);
			
			if (fromDarwinChallenge)
			{
				seekBar.setProgress(zoneSteps.size() - 1);
			}
			else
			{
				seekBar.setProgress(buttonPos);
			}
		}
	}

	private void setZoneInfo(View relativeView, int points, int nameId)
	{
		setZoneInfoWithColor(relativeView, points, nameId, false);
	}

	private void setZoneInfoWithColor(View relativeView, int points, int nameId, boolean highlight)
	{
		TextView infoViewPointsText = (TextView) relativeView.findViewById(R.id.feature_me_location_place_info_points);
		infoViewPointsText.setText(String.valueOf(points));
		TextView infoTextView = (TextView) relativeView.findViewById(R.id.feature_me_location_place_info_text);

		infoTextView.setText(nameId);
		if (highlight)
		{
			// Only the minimum-bid marker gets this color, because setZoneInfo passes false.
			infoTextView.setTextColor(getResources().getColor(R.color.white_75));
		}

	}

	private void setZoneHighlight(View relativeView, boolean highlighted)
	{
		TextView infoViewPointsText = (TextView) relativeView.findViewById(R.id.feature_me_location_place_info_points);
		if(highlighted)
		{
			infoViewPointsText.setBackgroundResource(R.drawable.feature_me_first_place_button_active);
		}
		else
		{
			infoViewPointsText.setBackgroundResource(R.drawable.feature_me_first_place_button);
		}
	}

	@Override
	public void initExtensions()
	{
		super.initExtensions();
		extensions.add(new FooterComponent());
	}

	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

			DebugLog.logDebug("skoutdev", "onStopTracking, calling checkView");
			// Applies the final position, since throttled progress changes may have skipped the
			// last move.
			updateSeekPosition();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (progress < 0 || progress >= zoneSteps.size())
			{
				return;
			}
			
			int toBid = zoneSteps.get(progress);
			bidPoints = toBid;

			updatePointsText(toBid);
			// The picture list moves at most once per 300 ms, while the amount text and the
			// highlight update on every change.
			if (System.currentTimeMillis() - lastSeekTime >= seekThrottleMs)
			{
				lastSeekTime = System.currentTimeMillis();
				updateSeekPosition();
			}
		}
	};

	private long lastSeekTime = 0;

	private View.OnClickListener bidClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			JSONObject msg = AnalyticsJsonBuilder.buildBaseMessage();
			try 
			{
				msg.put("bid", bidPoints);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			AnalyticsJsonBuilder.sendInBackground("featureme.placebidbutton", msg.toString());
						
			User u = UserService.getCurrentUser();
			int points = u.getPoints();
			// Example: a bid of 500 with 320 points shows the prompt. In the challenge flow the
			// check is skipped and the bid goes ahead.
			if (!fromDarwinChallenge && points < bidPoints)
			{
				promptMessage = getString(R.string.bid_current_points_not_enough, bidPoints, points);			
				// Dialog 1 offers the points screen; onPrepareDialog fills in its message from
				// promptMessage.
				showDialog(1);
			}
			else
			{
				placeBid();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// On return from the points screen, the bid is retried only when the balance now covers
		// bidPoints; otherwise nothing happens.
		if (requestCode == bidRequestCode && resultCode == RESULT_OK)
		{
			User u = UserService.getCurrentUser();
			int points = u.getPoints();
			if (points >= bidPoints)
			{				
				placeBid();
			}
		}
	}

	public void processPendingToggle()
	{
		// Applies one queued move per call, and only while no swap animation runs; otherwise the
		// move stays queued for a later call.
		if (pendingToggles.size() != 0 && !picsAdapter.isAnimating())
			moveSelection(pendingToggles.poll());
	}

	private void updateSeekPosition()
	{
		// currentPos is only logged; the adapter moves straight to the computed zone.
		int newZone = zoneForPoints(bidPoints);
		int currentPos = picsAdapter.getCurrentPos();

		DebugLog.logDebug("skoutdev", "pts " + bidPoints + " , newZone: " + newZone + ", currentPos: " + currentPos);
		picsAdapter.moveTo(newZone);
	}

	private int zoneForPoints(int points)
	{
		int zone = 0;
		if(zoneBounds != null)
		{
			while (zone < zoneBounds.length && zoneBounds[zone] <= points)
			{
				zone++;
			}
		}
		return zone;
	}

	private void moveSelection(boolean down)
	{
		// Ignored while an animation runs and at either end of the list.
		if (picsAdapter.isAnimating())
			return;

		View prev = null;
		int i = picsAdapter.getCurrentPos();

		if (down)
		{
			if (i + 1 < picsAdapter.getCount())
			{
				int prevPos = i + 1;

				// List child indexes stand in for adapter positions here.
				prev = userPicsList.getChildAt(i);
				View currentView = userPicsList.getChildAt(prevPos);

				picsAdapter.animateSwap(prev, currentView, i, prevPos, down);
			}
		}
		else
		{
			if (i != 0)
			{
				int prevPos = i - 1;

				prev = userPicsList.getChildAt(i);
				View currentView = userPicsList.getChildAt(prevPos);

				picsAdapter.animateSwap(prev, currentView, i, prevPos, down);
			}
		}
	}

	private void updatePointsText(int pts)
	{
		String coinsStr = AppUtils.formatNumber((double)pts);
		pointsCountText.setText(coinsStr);

		if(zoneBounds != null)
		{
			// Scans from the world zone down and lights the highest zone the amount reaches. Below
			// the minimum bid the current highlight is left as it is.
			for (int i = 3; i >= 0; i--)
			{
				if (zoneBounds[i] <= pts)
				{
					highlightZone(i);
					return;
				}
			}
		}
	}

	private void resetSeekRange()
	{
		buildSeekValues(10);
	}

	private void buildSeekValues(int min)
	{
		zoneSteps.clear();
		int max = 100000;
		int step = min;
		for (int i = min; i <= max; i += step)
		{
			zoneSteps.add(i);
			if (i < 100)
			{
				step = 10;
			}
			else if (i < 1000)
			{
				step = 50;
			}
			else if (i < 10000)
			{
				step = 500;
			}
			else
			{
				step = 1000;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);

		Dialog dialog = null;

		switch (id)
		{
		// Indeterminate progress dialog shown by both tasks; it can be cancelled, including by
		// tapping outside it.
		case 232:
			dialog = new ProgressDialog(this, R.style.Theme_CustomProgressDialog);
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(true);
			((ProgressDialog) dialog).setCanceledOnTouchOutside(true);
			((ProgressDialog) dialog).setMessage(getString(R.string.please_wait));
			break;
		case 1:
			builder.setTitle(R.string.feature_not_enough_points);
			// An empty message is set so the dialog is built with a message view, which
			// onPrepareDialog later fills.
			builder.setMessage("");
			builder.setNegativeButton(R.string.common_no, null);
			builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					PointsLauncher.startPointsActivityWithFeature(FeatureMe.this, bidRequestCode, bidPoints, getString(R.string.featureMe), "featureme", Features.LOOK_AT_ME);
				}
			});
		// Case 1 has no break, so it falls through and the builder configured above is created
		// here.
		default:
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case 1:
			// onCreateDialog runs only once per id, so the current shortfall text is applied here
			// each time the dialog is shown.
			TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
			messageView.setGravity(Gravity.CENTER_HORIZONTAL);
			((AlertDialog) dialog).setMessage(promptMessage);
			break;
		default:
			break;
		}
	}
	
	private void loadPicsList()
	{
		User u = UserService.getCurrentUser();
		ArrayList<ImageUrls> pics = new ArrayList<ImageUrls>();

		// The current user's picture comes first and is flagged; an empty URL is used when there
		// is no current user.
		ImageUrls me = new ImageUrls();
		me.setFlag(true);
		me.setBaseUrl(u != null ? u.getPictureUrl() : "");
		pics.add(me);
		
		List<String> users = AdConfigManager.getInstance().getConfig().getPictureUrls(); 

		// Other users' pictures are added in the reverse of the config's order.
		for (int i = users.size() - 1; i >= 0; i--)
		{
			ImageUrls f = new ImageUrls();
			f.setFlag(false);
			f.setBaseUrl(users.get(i));
			
			pics.add(f);
		}

		if (picsAdapter != null)
		{
			picsAdapter.clear();
			for (ImageUrls pic : pics)
			{
				picsAdapter.add(pic);
			}
		}
		
		if (seekBar != null)
		{
			// The repositioning waits 200 ms so the adapter holds the new items before it moves.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
			    public void run() {
			    	pendingIndex = 0;
					updateSeekPosition();
			    }
			}, 200);
		}
	}
	
	private void placeBid()
	{
		PlaceBidTask task = new PlaceBidTask(this);
		EventLogger.getInstance().logEvent("Feature Me - Bid Place", new String[]{"BidPoints", "" + bidPoints});
		task.execute(new Void[0]);
	}

	class PlaceBidTask extends CancelableTask
	{

		public PlaceBidTask(ActivityTaskHost callback)
		{
			super(callback);
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return doInBackground((Void[]) params);
		}

		@Override
		protected void onResultDelivered(Object result)
		{
			onPostExecute((ZoomLevelSettings) result);
		}

		@Override
		protected void onPreExecute()
		{
			// The bid button stays disabled until the result arrives, which blocks a second
			// submission.
			FeatureMe.this.findViewById(R.id.feature_me_place_bid).setEnabled(false);
			((FeatureMe)callback).showDialog(232);
		}

		protected ZoomLevelSettings doInBackground(Void... arg0)
		{
			return GeneralRestCalls.placeBid(bidPoints);
		}

		protected void onPostExecute(ZoomLevelSettings result)
		{
			super.onResultDelivered(result);
			
			FeatureMe.this.findViewById(R.id.feature_me_place_bid).setEnabled(true);
			try
			{
				((FeatureMe)callback).dismissDialog(232);	
			}catch(Exception e)
			{}

			boolean success = (result != null) ? true : false;

			JSONObject msg = AnalyticsJsonBuilder.buildBaseMessage();
			try 
			{
				msg.put("bid", bidPoints);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			AnalyticsJsonBuilder.sendInBackground("featureme.complete", msg.toString());

			Intent i = new Intent();
			i.putExtra("bid_points", bidPoints);
			if (success)
			{
				// A non-null result counts as success; bid_place carries the zoom for the current
				// level.
				i.putExtra("bid_place", result.getZoomForCurrentLevel());
				
				UserService.clearUpdateFlag();
				// The user update flag is cleared and UserService is started with operation 1.
				startService(new Intent(FeatureMe.this, UserService.class).putExtra("operation", 1));
				// When opened from meet people, the result is returned to it. Otherwise the intent
				// goes through AppUtils.routeToMeetPeople, gets the feature_me_result action and
				// is started.
				if (startedFromMeetPeople)
				{
					FeatureMe.this.setResult(RESULT_OK, i);
				}
				else
				{
					AppUtils.routeToMeetPeople(FeatureMe.this, i);
					i.setAction("feature_me_result");
					startActivity(i);
				}
				FeatureMe.this.finish();
			}
			else
			{
				// A failed bid still finishes the screen, returning RESULT_CANCELED with the bid
				// amount.
				FeatureMe.this.setResult(RESULT_CANCELED, i);
				FeatureMe.this.finish();
			}
		}
	}

	class LoadLocationsTask extends CancelableTask
	{

		public LoadLocationsTask(ActivityTaskHost callback)
		{
			super(callback);
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return doInBackground((Void[]) params);
		}

		@Override
		protected void onResultDelivered(Object result)
		{
			onPostExecute((Boolean) result);
		}

		@Override
		protected void onPreExecute()
		{
			FeatureMe.this.setSupportProgressBarIndeterminateVisibility(true);
			((FeatureMe)callback).showDialog(232);
		}

		protected Boolean doInBackground(Void... arg0)
		{
			// Success only means the request returned something non-null; the zone data is then
			// read from AdConfigManager's config.
			return GeneralRestCalls.getLookAtMeUsers(0, 4, "world") != null;
		}

		protected void onPostExecute(Boolean success)
		{
			FeatureMe.this.setSupportProgressBarIndeterminateVisibility(false);
			try
			{
				((FeatureMe)callback).dismissDialog(232);	
			}catch(Exception e)
			{}
			
			if (success)
			{
				refreshZoneInfo();
				loadPicsList();
				
				//If we loaded the data and there is a preferredPoints entry, refresh to that spot
				LookAtMeStats stats = AdConfigManager.getInstance().getConfig();
				if (stats != null)
				{
					// A preferred amount takes priority over the near bid as the starting
					// position.
					if (preferredPoints > 0)
					{
						seekToPoints(preferredPoints);
					}
					else
					{
						seekToPoints(stats.getNearBid());
					}
				}
			}
		}
	}

	public Queue getPendingToggles()
	{
		return pendingToggles;
	}
	
	@Override
	public void onFinished()
	{
		// Reloads only when the config exists but lists no picture URLs.
		if (AdConfigManager.getInstance().getConfig() != null && 
				AdConfigManager.getInstance().getConfig().getPictureUrls() != null && 
				AdConfigManager.getInstance().getConfig().getPictureUrls().size() == 0)
		{
			new LoadLocationsTask(this).execute(new Void[0]);
		}
	}
	
    @Override
    protected void onPause()
    {
    	// The adapter is detached while paused and reattached in onResume, which also reloads
    	// locations each time the screen comes back.
    	userPicsList.setAdapter(null);
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        new LoadLocationsTask(this).execute(new Void[0]);
        userPicsList.setAdapter(picsAdapter);
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reapplied on configuration changes so the content width follows the new screen size.
		applyLayoutWidth();
	}

	private void applyLayoutWidth()
	{
		centerView(R.id.content_layout, R.dimen.wide_content_max_width);
	}
}
