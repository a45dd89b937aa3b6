/*
 * Extends MoPubView with a singleton mode, in which screen-state registration and
 * window-visibility handling are skipped and resumeAds schedules the next load itself from the
 * time the last ad arrived. It also caps the measured width and can add a debug button that lists
 * the ad response's getters by reflection. shouldShowAdInfo returns false here, so the button and
 * the ad unit id prefix in toString appear only if a subclass overrides it.
 */
package com.mopub.mobileads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.common.AdReport;
import com.mopub.network.AdResponse;
import com.branovan.android.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.DebugLog;
import unnamed.ServerConfigManager;

public class MoPubViewExt extends MoPubView {
	/**
	 * Fallback refresh interval, used when the controller reports a refresh time of 0.
	 */
	private static final int DEFAULT_ROTATE_AD_SECONDS = 60;

	private boolean useSingleTonAdView;
	/**
	 * Set only when the superclass registration really ran, so unregistering never calls super in
	 * singleton mode.
	 */
	private boolean registeredScreenStateReceiver = false;
	private int maxWidth = 0;
	/**
	 * Set to -1 when no ad has arrived since the last reset. adLoaded sets it and requestAd clears
	 * it.
	 */
	private long lastAdReceivedTime = -1;
	private String debugText = null;
	
	public MoPubViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoPubViewExt(Context context) {
        super(context);
    }
    
    public void setUseSingleTonAdView(boolean useSingleTon) {
    	useSingleTonAdView = useSingleTon;
    }
    
    @Override
    protected void registerScreenStateBroadcastReceiver() {
    	if (!useSingleTonAdView) {
    		super.registerScreenStateBroadcastReceiver();
    		this.registeredScreenStateReceiver = true;
    	}
    }
    
    protected void unregisterScreenStateBroadcastReceiver() { 
    	if (registeredScreenStateReceiver) {
    		super.unregisterScreenStateBroadcastReceiver();
    	}
    }
    
    public void pauseAds() {
    	if (useSingleTonAdView) {
    		pauseAutorefresh();
    	}
    	else {
    		pauseAutorefresh();
    	}
    }
    
    private void pauseAutorefresh() {
    	if (mAdViewController != null) {
    		mAdViewController.setAutorefreshEnabled(false);
    	}
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
    	// In singleton mode, visibility changes never reach MoPubView, so pausing and resuming go
    	// through pauseAds and resumeAds only.
    	if (!useSingleTonAdView)
    		super.onWindowVisibilityChanged(visibility);
    }
    
    protected void adLoaded() {
    	super.adLoaded();
    	this.lastAdReceivedTime = System.currentTimeMillis();
    }
    
	private void showAdInfo() {
		AdViewController adViewController = getAdViewController();
		if (adViewController == null) {
			Toast.makeText(getContext(), "No ad view controller!", Toast.LENGTH_LONG).show();
			return;
		}

		// The list adapter and the dialog use the parent's context when there is a parent, and
		// otherwise this view's own context.
		Context ctx;
		if (getParent() != null) {
			ctx = ((View) getParent()).getContext();
		} else {
			ctx = getContext();
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_list_item_1);

		AdReport adReport = adViewController.getAdReport();

		AdResponse response = null;

		// The private mAdResponse field is read by reflection. If the field is missing or access
		// fails, response stays null and the dialog shows an empty list.
		try {
			Field f = adReport.getClass().getDeclaredField(
					"mAdResponse");
			f.setAccessible(true);
			response = (AdResponse) f.get(adReport);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		if (response != null) {
			// Every public getter without parameters, except getClass, is called. Each non-null
			// result is listed without the "get" prefix, so getFoo returning 5 becomes "Foo: 5".
			for (Method m : response.getClass().getMethods()) {
				String mName = m.getName();
				if (mName.startsWith("get") && !"getClass".equals(mName)
						&& m.getParameterTypes().length == 0) {
					try {
						Object v = m.invoke(response, new Object[0]);
						if (v != null) {
							adapter.add(mName.substring(3) + ": "
									+ v.toString());
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Sorting makes the list order independent of the order getMethods returns.
		adapter.sort(String.CASE_INSENSITIVE_ORDER);

		final Context dialogContext = ctx;
		new AlertDialog.Builder(ctx)
				.setTitle("Ad Info")
				.setAdapter(adapter, null)
				.setPositiveButton("Close", null)
				.setNeutralButton("Send as email",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Entries are joined with blank lines between them, and the text
								// goes out in a plain-text share intent.
								StringBuilder builder = new StringBuilder();
								for (int i = 0; i < adapter.getCount(); i++) {
									String s = adapter.getItem(i);
									builder.append(s + "\n\n");
								}

								Intent i = new Intent();
								i.setAction(Intent.ACTION_SEND);
								i.putExtra(Intent.EXTRA_TEXT, builder.toString());
								i.setType("text/plain");
								dialogContext.startActivity(i);
							}
						}).show();
	}
	
	public void setDebugText(String s) {
		this.debugText = s;
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (shouldShowAdInfo()) {
			// The debug button is inflated only when no view with the ad_info id is found in this
			// view.
			final View view = findViewById(R.id.ad_info);
			if (view == null) {
				LayoutInflater inf = LayoutInflater.from(getContext());
				final View buttonView = inf.inflate(R.layout.ad_debug_info,
						this, false);
				addView(buttonView);

				final View button = buttonView.findViewById(R.id.ad_info_button);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showAdInfo();
					}
				});
				
				// Debug text shows only if setDebugText was called before this addView.
				if (debugText != null) {
					TextView tv = (TextView)buttonView.findViewById(R.id.ad_info_text);
					tv.setText(debugText);
					tv.findViewById(R.id.ad_info_text).setVisibility(View.VISIBLE);
				}				
			}
		}
	}
	
	public void requestAd() {
		// In singleton mode this only clears the received time, so the next resumeAds uses a delay
		// of 0.
		if (useSingleTonAdView && mAdViewController != null) {
			resetLastReceivedTime();			
		}
	}
	
	private void resetLastReceivedTime() {
		this.lastAdReceivedTime = -1;
	}

	public void resumeAds() {
		if (useSingleTonAdView) {
			if (mAdViewController != null) {
				long rotateTime = mAdViewController.getRefreshTimeMilliseconds();
				if (rotateTime == 0) rotateTime = DEFAULT_ROTATE_AD_SECONDS * 1000;
				
				// Example: with a refresh of 30000 ms and an ad that arrived 12000 ms ago, the
				// delay is 18000. At 70000 ms ago it is clamped to 0. With no recorded ad (-1) it
				// stays 0.
				long delayUntilRotation = 0;
				if (this.lastAdReceivedTime >= 0) {
					// remaining time until the next rotation
					delayUntilRotation = (rotateTime - (int)(System.currentTimeMillis() - this.lastAdReceivedTime));
					
					// never schedule with a negative delay
					if (delayUntilRotation < 0) delayUntilRotation = 0;
				}
				
				DebugLog.logVerbose("skoutadbanner", "will call loadAd() in "+ delayUntilRotation + " milliseconds");
				mAdViewController.resumeAds(delayUntilRotation);
			}
		}
		else {
			// Outside singleton mode, the controller's own autorefresh is simply re-enabled.
			if (mAdViewController != null) {
				mAdViewController.setAutorefreshEnabled(true);
			}
		}
	}
	
	@Override
	public boolean enableBlackAdFix() {
		return ServerConfigManager.getCurrentConfig().isBlackAdFixEnabled();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With maxWidth 320 and a spec width of 480, the spec is rebuilt at 320 in the same mode.
		// A maxWidth of 0 means no cap.
		if (maxWidth > 0 && maxWidth < width) {
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setMaxWidth(int width) {
		this.maxWidth = width;
	}
	
	public boolean shouldShowAdInfo() {
		return false;
	}
	
	@Override
	public String toString() {
		String add = "";
		if (shouldShowAdInfo()) {
			add = super.getAdUnitId() + " ";
		}
		return add + super.toString();
	}
}
