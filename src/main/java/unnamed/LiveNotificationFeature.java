/*
 * Displays an in-app banner for the latest live notification inside the current screen's layout
 * and removes it after a timed delay, a swipe or a tap. onResume builds the views and the Handler
 * and registers a broadcast receiver. When a broadcast arrives, the receiver calls
 * showNotification, which fills the banner, starts the slide animations, stamps the shown time and
 * posts a delayed message. That Handler message slides the banner back out and ends in
 * hideNotification. The views and the Handler exist only between onResume and onPause, and every
 * path that touches them checks for null first.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.activities.ProfileActivity;
import com.belranix.android.connector.notifications.base.NotificationInfoStatus;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.branovan.android.R;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an in-app banner for a live notification while its screen is resumed, and hides it after
 * displayDurationMs. The notification, the showing flag, the last shown time and the activity
 * class are static, so they are shared by every instance and carry over from one screen to the
 * next.
 */
public class LiveNotificationFeature extends EmptyFeature implements ActivityFeature, ActivityTaskHost {

	/**
	 * Called from bindNotification only for a FriendConfirmed notification whose sender id equals
	 * the profile id of the ProfileActivity passed as context.
	 */
	public interface LiveNotificationListener{
		public void onFriendConfirmed();
	}
	
	// if somebody wants to disable the sound
	private static boolean soundEnabled = true;
	/**
	 * The flag is static, so enabling or disabling it affects every instance; only the receiver
	 * reads it, just before it plays the sound.
	 */
	public static void enableSound() {
		soundEnabled = true;
	}
	public static void disableSound() {
		soundEnabled = false;
	}
	// END if somebody wants to disable the sound
	
	private final static ReentrantLock viewLock = new ReentrantLock();
	/**
	 * viewLock guards the view fields across onPause, onResume, the receiver and hideNotification;
	 * handlerLock guards lastShownTime and Handler sends. The receiver holds both while it calls
	 * showNotification, which takes handlerLock again; ReentrantLock lets the same thread take it
	 * twice.
	 */
	private final static ReentrantLock handlerLock = new ReentrantLock();
	
	/**
	 * True once the user taps the banner. While it is set, onResume does not rebind the banner and
	 * the Handler hides it without the slide.
	 */
	private static boolean showing = false;
	/**
	 * Non-null from showNotification until hideNotification, so a later screen can rebind a banner
	 * that is still inside its display window.
	 */
	private static ActionableNotification currentNotification = null;
	/**
	 * Class of the context last passed to showNotification; it lets the receiver replace the
	 * banner at once when it fires in an activity of the same class.
	 */
	private static Class<? extends Context> activityClass;

	/**
	 * Wall-clock milliseconds of the last showNotification; scheduleHide measures the remaining
	 * display time from it, and the receiver measures the idle gap.
	 */
	private static long lastShownTime;
	private final long displayDurationMs = 10000;  // Show the notification 'displayDurationMs' msec
	/**
	 * Together with displayDurationMs this makes the receiver's 15000 ms gap. If a banner was
	 * shown at t=0 and no notification is current, a new one is accepted only from t=15000.
	 */
	private final long idleDelayMs = 5000;  // Wait 'idleDelayMs' msec before showing a notification again

	private boolean slideFromTop = true;
	/**
	 * Per instance: set once showNotification has posted its own hide. resumeNotification
	 * schedules a hide only while this is false.
	 */
	private boolean notificationShown = false;

	/**
	 * slideOutAnimation moves the menu from one own height off-screen into place and is used when
	 * showing; slideInAnimation moves it back off-screen and is used when hiding.
	 */
	private Animation slideInAnimation, slideOutAnimation;

	private GestureDetector gestureDetector;

	private View rootView;
	private View wrapperView;
	private View menuView;
	private View contentView = null;
	/**
	 * findContentView looks up contentView only when contentViewId is positive.
	 * contentLayoutParams holds that view's parameters from before the ABOVE-menu rule, so
	 * restoreLayoutParams can undo the rule.
	 */
	private int contentViewId = -1;
	private RelativeLayout.LayoutParams contentLayoutParams = null;
	private TextView textView;
	private ImageView userPicView, onlineIconView ,picView;
	private ProgressBar userPicProgress, picProgress;
	private ImageView typeIconView;
	/**
	 * Created in initViews and cleared in onPause; every message it receives, whatever its what
	 * value, hides the banner.
	 */
	private Handler h;
		
	private String source;

	private LiveNotificationListener listener;
	
	/**
	 * Without a rootView, initViews finds the banner views through the context, which must then be
	 * an Activity.
	 */
	public LiveNotificationFeature() {
		// don't do anything
	}

    /**
     * With a rootView, findViews searches inside that view instead of the activity.
     */
    public LiveNotificationFeature(View rootView) {
        this.rootView = rootView;  
    }

	// move the last shown time back by the display duration
	public void resetLastTime() {
		// Moving the time back 10000 ms, the same as displayDurationMs, makes scheduleHide compute
		// zero time left. The receiver's idle check then still needs 15000 - 10000 = 5000 ms more.
		handlerLock.lock();
		LiveNotificationFeature.lastShownTime = System.currentTimeMillis() - 10000;
		handlerLock.unlock();
	}

	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public LiveNotificationFeature setSource(String src) {
		this.source = src;
		return this;
	}

	/**
	 * Stores the notification and the context class in the static fields and reports a show event.
	 * The banner is bound and animated only when views exist (menuView set in onResume); the shown
	 * time is stamped either way.
	 */
	public void showNotification(ActionableNotification notification, Context ctx) {
		if (notification == null) {
			return;
		}

		setCurrentNotification(notification);
		setActivityClass(ctx.getClass());

		JSONObject json = AnalyticsJsonBuilder.buildBaseMessage();
		try {
			json.put("pushtype", notification.getType().getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		AnalyticsJsonBuilder.sendJson("push.android.app.show", json);
		// Clearing the tapped state makes the pending Handler message slide this banner out
		// instead of hiding it at once.
		LiveNotificationFeature.setShowing(false);
		// Shares this monitor with handleMessage and hideNotification, so binding and hiding
		// cannot run at the same time.
		synchronized (this) {
			if (menuView != null) {
				
				bindNotification(notification, ctx);

				// isShown also needs the view attached with every ancestor visible. When that
				// holds, the menu slides in and the content is animated with the rule applied
				// afterwards; otherwise the rule is applied with no animation.
				if (menuView.isShown()) {
					menuView.startAnimation(slideOutAnimation);
					animateMenuDown(ctx);
				} else {
					applyMenuRule();
				}
				// The hide is posted 10000 + 500 = 10500 ms ahead, so the banner stays fully
				// visible for displayDurationMs after its slide-in.
				h.sendEmptyMessageDelayed(0, displayDurationMs + slideOutAnimation.getDuration());
				notificationShown = true;
			}
		}
		handlerLock.lock();
		LiveNotificationFeature.lastShownTime = System.currentTimeMillis();
		handlerLock.unlock();
	}

	@Override
	public void onCreate(Context ctx, Bundle savedInstanceState) {
	}

	/**
	 * Needs the view fields from initViews, and the current notification must already be set,
	 * because loadPicture reads its locked status for the user picture.
	 */
	private void bindNotification(final ActionableNotification notification, final Context ctx) {
		menuView.setVisibility(View.VISIBLE);
		menuView.bringToFront();

		// Clicks are not used; the touch listener installed below consumes every event and turns
		// it into taps and flings.
		wrapperView.setOnClickListener(null);

		// Fetch thumbnail of user who triggered the notification
		if (notification.getFromUser() != null) {
			loadPicture(notification.getFromUser().getPictureUrl(), this, true);
		} else {
			loadPicture(null, this, true);
		}

		// notify the listener if FriendConfirmed arrives while the same profile is open
		if (notification.getType() == com.belranix.android.connector.notifications.base.NotificationType.FriendConfirmed) {
			
			// The context must be exactly ProfileActivity (a subclass fails equals), and the
			// sender id must match the profile being viewed.
			if (ctx != null && ctx.getClass().equals(ProfileActivity.class)) {
				if (listener != null && 
						notification != null && 
						notification.getFromUser() != null && 
						notification.getFromUser().getId() == ((ProfileActivity)ctx).getProfileUserId()) {
					listener.onFriendConfirmed();
				}
			}
		}
		
		
		// Fetch thumbnail of picture, if the notification refers to a picture
		if (notification.getType() == com.belranix.android.connector.notifications.base.NotificationType.PictureApproved || notification.getType() == NotificationType.FriendOrFavUploadedPic) {
			// Only PictureApproved and FriendOrFavUploadedPic show a second picture, taken from
			// the event; every other case passes null, which sets picView to GONE.
			if (notification.getEvent() != null) {
				loadPicture(notification.getEvent().getPictureUrl(), this, false);
			} else {
				loadPicture(null, this, false);
			}
		} else {
			// this notification is not about a picture, do not show one
			loadPicture(null, this, false);
		}
		
		

		// Set icon to notification type. Override with Locked icon if locked
		int resId = 0;
		// A Locked status overrides the type icon. A resId of 0 means no icon, and the view
		// becomes INVISIBLE so it keeps its space.
		if (notification.getInfoStatus() == NotificationInfoStatus.Locked) {
			resId = R.drawable.notification_type_icon_locked;
		} else {
			resId = notification.getIconResId(); // use regular icon
		}
		if (resId != 0) {
			// set icon
			typeIconView.setImageResource(resId);
			typeIconView.setVisibility(View.VISIBLE);
		} else {
			// remove icon
			typeIconView.setVisibility(View.INVISIBLE);
		}


		// Set notification's text
		if (notification.getType() == NotificationType.FriendOrFavCommentedOnBuzz || 
		    notification.getType() == NotificationType.FriendOrFavCreatedBuzz ||
			notification.getType() == NotificationType.FriendOrFavUploadedPic || 
			notification.getType() == NotificationType.BuzzNotificationComment || 
			notification.getType() == NotificationType.BuzzNotificationLike) {
			// For these five types the text is the sender's first name, a space, then the
			// description; without a sender it is the description alone.
			textView.setText((notification.getFromUser() != null ? notification.getFromUser().getFirstName() + " " : "") + notification.getDescription());
		} else {	
			textView.setText(notification.getInAppMessage());
		}
	
		
		// Show whether the user is online
		if(notification.getFromUser() != null){
			// Only updated when there is a sender; otherwise the icon keeps whatever visibility an
			// earlier notification left.
			onlineIconView.setVisibility(notification.getFromUser().isOnline() ? View.VISIBLE : View.INVISIBLE);
		}
		
		wrapperView.setVisibility(View.VISIBLE);
		
		// A new detector is built on every bind so that gestures act on this notification and
		// context, not on an older one.
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				// The distance is 25 dp in pixels. If it came to 50 px with slideFromTop true, a
				// fling from y=300 to 240 (60 px up) dismisses, one to 360 does nothing, and one
				// to 260 counts as a tap.
				int SWIPE_MIN_DISTANCE = AppUtils.dpToPx(25.0F);

				if (Math.abs(e2.getRawY() - e1.getRawY()) > SWIPE_MIN_DISTANCE) {
					if ((!slideFromTop && e2.getRawY() > e1.getRawY()) || (slideFromTop && e2.getRawY() < e1.getRawY())) {
						DebugLog.logVerbose("livenotification", "LiveNotificationReceiverFeature...onFling() dismiss");
						dismissNotification(notification);
					}
				} else {
					DebugLog.logVerbose("livenotification", "LiveNotificationReceiverFeature...onFling() action");
					onNotificationClicked(notification, ctx);
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				DebugLog.logDebug("livenotification", "LiveNotificationReceiverFeature...onSingleTapUp()");
				onNotificationClicked(notification, ctx);
				return true;
			}
		});

		wrapperView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so the detector sees the whole gesture.
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	private void onNotificationClicked(ActionableNotification notification, Context ctx) {
		// With showing true, the pending hide skips the slide, and a later onResume does not bring
		// the banner back.
		LiveNotificationFeature.setShowing(true);
		reportClick(notification);
		notification.performActionFrom(ctx, "in_app");
	}


	private void reportClick(ActionableNotification notification) {

		JSONObject json = AnalyticsJsonBuilder.buildBaseMessage();
		try {
			json.put("pushtype", notification.getType().getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AnalyticsJsonBuilder.sendJson("push.android.app.click", json);

	}

	/**
	 * Reports a close event, then posts an immediate hide, which runs through the same Handler
	 * path as the timed one.
	 */
	protected void dismissNotification(ActionableNotification notification) {

		JSONObject json = AnalyticsJsonBuilder.buildBaseMessage();
		try {
			json.put("pushtype", notification.getType().getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		AnalyticsJsonBuilder.sendJson("push.android.app.close", json);

		handlerLock.lock();
		h.sendEmptyMessage(0);
		handlerLock.unlock();
	}

	@Override
	public void onStart(Context ctx) {
	}

	@Override
	public void onStop(Context ctx) {
	}

	@Override
	public void onPause(Context ctx) {
		// Any exception is ignored, including the one raised when the receiver was never
		// registered.
		try {
			ctx.unregisterReceiver(receiver);
		} catch (Exception ignored) {

		}

		// Under viewLock the views and the Handler are dropped. A message already queued still
		// runs; with menuView null it goes straight to hideNotification.
		viewLock.lock();

		wrapperView = null;
		if (menuView != null) {
			menuView.setVisibility(View.GONE);
			menuView = null;
		}

		userPicView = null;
		textView = null;
		h = null;

		// Runs before contentView is cleared, so the content loses the ABOVE-menu rule and the
		// next screen starts from its original layout.
		restoreLayoutParams();
		
		contentView = null;
		
		viewLock.unlock();
	}

	
	
	private void restoreLayoutParams() {
		if (contentView != null && contentLayoutParams != null) {
			contentView.setLayoutParams(contentLayoutParams);
		}
	}

	
	/**
	 * The new params copy only the saved width and height and add ABOVE layout_menu, so no other
	 * rule or margin from the original params is kept.
	 */
	private void applyMenuRule() {
		if (contentLayoutParams != null && contentView != null) {
			// apply the menu rule
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(contentLayoutParams.width, contentLayoutParams.height);
			lp.addRule(RelativeLayout.ABOVE, R.id.layout_menu);
			contentView.setLayoutParams(lp);
		}
	}

	
	/**
	 * Used while hiding, right after the params are restored. If the menu is 120 px tall, the
	 * content is drawn 120 px higher and slides to its restored place over 500 ms.
	 */
	private void animateMenuUp(Context ctx) {
		if (contentView != null && menuView != null) {

			Animation moveMenu =  new TranslateAnimation(      
					Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, -menuView.getHeight(),
					Animation.ABSOLUTE, 0f );
			moveMenu.setDuration(500);
			contentView.startAnimation(moveMenu);
		}
	}
	
	/**
	 * Measures the menu first, because it may not be laid out yet. The content then slides from 0
	 * to minus the measured height; at the end the animation is cleared and the ABOVE rule holds
	 * the final position.
	 */
	private void animateMenuDown(Context ctx) {
		if (contentView != null) {
			/* Measure the view before activity is visible */
			ViewUtils.measureView(menuView);
			
			TranslateAnimation moveContent = new TranslateAnimation(      
					Animation.ABSOLUTE, 0f, 
					Animation.ABSOLUTE, 0f, 
					Animation.ABSOLUTE, 0f, 
					Animation.ABSOLUTE, -menuView.getMeasuredHeight() );
			
			moveContent.setAnimationListener(new TranslateAnimation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}

				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (contentView != null) {
						contentView.clearAnimation();
					}
					applyMenuRule();
				}

				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			
			
			moveContent.setDuration(500);
			contentView.startAnimation(moveContent);
		}
	}
	
	@Override
	public void onResume(Context ctx) {
		// The views and the Handler must exist before the receiver is registered and before a
		// stored notification is rebound.
		initViews(ctx);
		
		IntentFilter filter = new IntentFilter("com.belranix.android.LIVE_NOTIFICATION");
		ctx.registerReceiver(receiver, filter);

		viewLock.lock();
		
		// A notification still current from another screen is rebound, unless the user already
		// tapped it.
		if (hasNotification() && !isShowing()) {
			resumeNotification(ctx);
		}
		
		viewLock.unlock();

	}


	/**
	 * Binds without any slide and applies the layout rule directly.
	 */
	private void resumeNotification(Context ctx) {
		bindNotification(getCurrentNotification(), ctx);
		applyMenuRule();

		if (!notificationShown) {
			scheduleHide();
		}
	}


	/**
	 * The wait is displayDurationMs minus the elapsed time, never below zero. Shown 4000 ms ago:
	 * wait 6000 ms. Shown 12000 ms ago: hide at once.
	 */
	private void scheduleHide() {
		handlerLock.lock();
		final long timeElapsed = System.currentTimeMillis() - lastShownTime;
		final long timeLeft = displayDurationMs - timeElapsed;
		long timeWait = (timeLeft <= 0) ? 0 : timeLeft;

		// Add a callback to hide the notification
		h.sendEmptyMessageDelayed(0, timeWait);
		handlerLock.unlock();
	}


	/**
	 * When rootView is null the context is cast to Activity. The banner starts hidden, and the
	 * child views are looked up inside wrapperView.
	 */
	private void initViews(final Context ctx) {
		if (rootView != null) {
            findViews();
        } else {
            wrapperView  = ((Activity) ctx).findViewById(R.id.live_notif_wrapper);
            menuView     = ((Activity) ctx).findViewById(R.id.layout_menu);
        }

		menuView.setVisibility(View.GONE);
		wrapperView.setVisibility(View.GONE);

		// Init user pic
		userPicView = (ImageView) wrapperView.findViewById(R.id.live_notif_user_pic);
		textView = (TextView) wrapperView.findViewById(R.id.live_notif_text);
		onlineIconView = (ImageView) wrapperView.findViewById(R.id.live_notif_online_icon);

		typeIconView = (ImageView) wrapperView.findViewById(R.id.live_notif_type_icon);
		picView = (ImageView) wrapperView.findViewById(R.id.live_notif_pic);
		picProgress = (ProgressBar) wrapperView.findViewById(R.id.live_notif_pic_progress);
		userPicProgress = (ProgressBar) wrapperView.findViewById(R.id.live_notif_user_pic_progress);
		
		createSlideInAnimation();
		createSlideOutAnimation(ctx);

		// The Handler is created on the thread running onResume and uses that thread's looper. If
		// the views are gone or the banner was tapped, it hides at once. If the menu is on screen,
		// it slides the menu out, restores the content and hides when the slide ends; otherwise it
		// hides at once.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				synchronized (LiveNotificationFeature.this) {
					// Check if the notification is already hidden
					if (menuView == null || LiveNotificationFeature.isShowing()) {
						hideNotification();
					} else {
						// Try to hide notification by sliding it out
						if (menuView.isShown()) {
							// This replaces the listener on the shared animation each time, so
							// only the latest hide callback remains.
							slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									hideNotification();
								}
							});
							
							restoreLayoutParams();
							menuView.startAnimation(slideInAnimation);
							animateMenuUp(ctx);
						} else {
							hideNotification();
						}
					}
				}
			}
		};

		// Runs last, so contentView is found again after onPause has cleared it.
		findContentView(ctx);
	}


	/**
	 * Starts one own height above (or below, when slideFromTop is false) and ends in place, over
	 * 500 ms.
	 */
	private void createSlideOutAnimation(Context ctx) {
		slideOutAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0f, 
				Animation.ABSOLUTE, 0f,
				Animation.RELATIVE_TO_SELF, slideFromTop ? -1f : 1f, Animation.RELATIVE_TO_SELF, 0f);
		
		slideOutAnimation.setDuration(500);
	}


	/**
	 * The reverse of the slide-out: from in place to one own height off-screen, over 500 ms.
	 */
	private void createSlideInAnimation() {
		slideInAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0f, 
				Animation.ABSOLUTE, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, slideFromTop ? -1f : 1f);
		
		slideInAnimation.setDuration(500);
	}


	/**
	 * The content's parent must be a RelativeLayout for the cast. The params are saved only when
	 * they do not already anchor ABOVE layout_menu, so an applied rule is never recorded as the
	 * original.
	 */
	private void findContentView(Context ctx) {
		if (contentViewId > 0) {
			contentView = ((Activity) ctx).findViewById(contentViewId);
			if (contentView != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
				if (lp.getRules()[RelativeLayout.ABOVE] != R.id.layout_menu) {
					contentLayoutParams = lp;
				}
			}
		}
	}


	/**
	 * Clears the static notification, the activity class and both flags, so no later screen
	 * rebinds this banner. The view null checks cover calls that arrive after onPause.
	 */
	private void hideNotification() {
		synchronized (this) {
			viewLock.lock();
			notificationShown = false;
			setCurrentNotification(null);
			setActivityClass(null);
			LiveNotificationFeature.setShowing(false);
			restoreLayoutParams();
			if (wrapperView != null) {
				wrapperView.setVisibility(View.GONE);
			}
			if (menuView != null) {
				menuView.clearAnimation();
				menuView.setVisibility(View.GONE);
			}
			viewLock.unlock();
		}
	}

    public void findViews() {
        wrapperView = rootView.findViewById(R.id.live_notif_wrapper);
        menuView = rootView.findViewById(R.id.layout_menu);
    }
	
	@Override
	public void onDestroy(Context ctx) {
	}

	private void setCurrentNotification(ActionableNotification currentNotification) {
		LiveNotificationFeature.currentNotification = currentNotification;
	}

	/**
	 * Static, so it reflects the notification shared by every instance.
	 */
	public static boolean hasNotification() {
		return currentNotification != null;
	}

	private ActionableNotification getCurrentNotification() {
		return currentNotification;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent, Context ctx) {
	}

	
	/**
	 * The intent's content is ignored; the notification shown is whatever AppController reports as
	 * the last live one.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleReceive(context);
		}

		private void handleReceive(Context ctx) {
			viewLock.lock();
			handlerLock.lock();
			// Shows at once when this instance has no banner up and the context has the class of
			// the last shown activity. It also shows when nothing is current and the gap has
			// passed: shown 16000 ms ago gives 15000 - 16000 = -1000, so it shows.
			final long timeElapsed = System.currentTimeMillis() - lastShownTime;
			long timeLeft = (idleDelayMs + displayDurationMs) - timeElapsed;
			if ((!notificationShown && ctx.getClass().equals(activityClass))
					|| (!LiveNotificationFeature.hasNotification() && timeLeft <= 0)) {
				showNotification(AppController.getLastLiveNotification(), ctx);

				// play sound
				if (soundEnabled) {
					AppUtils.playNotificationSound(ctx, R.raw.notification);
				}

			}
			handlerLock.unlock();
			viewLock.unlock();
		}
	};

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context activity) {
		
	}

	public static boolean isShowing() {
		return showing;
	}

	public static void setShowing(boolean showing) {
		LiveNotificationFeature.showing = showing;
	}

	private static void setActivityClass(Class<? extends Context> activityClass) {
		LiveNotificationFeature.activityClass = activityClass;
	}
	
	/**
	 * Thumbnail URLs are built by suffix: "…/p" becomes "…/p_tn80.jpg" and "…/p_tn65.jpg". The
	 * memory cache is checked for tn80 and then tn65 before a background task is started. A user
	 * picture URL containing "default" uses the bundled drawable. Locked applies only to the user
	 * picture. An empty URL gives the default face for the user picture and hides the other
	 * picture.
	 */
	private void loadPicture(String pictureUrl, LiveNotificationFeature liveNotificationFeature, boolean userPic) {
		if (!StringUtils.isEmpty(pictureUrl)) {			
			String url_tn80 = pictureUrl + "_tn80.jpg";
			String url_tn65 = pictureUrl + "_tn65.jpg";
			boolean locked = false;
			if (userPic && getCurrentNotification() != null && getCurrentNotification().getInfoStatus() == NotificationInfoStatus.Locked) {
				 if (!pictureUrl.contains("default")) {
					 locked = true;
				 }
			}
			if (userPic && pictureUrl.contains("default")) {
				showDefaultPicture();				
			} else if (ImageCache.getDefault().isInMemory(url_tn80)) {
				showPicture(userPic, ImageCache.getDefault().get(url_tn80), locked);
			} else if (ImageCache.getDefault().isInMemory(url_tn65)) {
				showPicture(userPic, ImageCache.getDefault().get(url_tn65), locked);
			} else {
				PictureLoadTask task = new PictureLoadTask(userPic, liveNotificationFeature, locked);
				task.execute(url_tn80, url_tn65);			
			}
		} else { // in case that pictureUrl is null or empty return default picture
			if (userPic) {
				showDefaultPicture();				
			} else {
				showPicture(userPic, null, false); // no picture: hide it
			}
		}
	}
	
	/**
	 * Sex code 2 picks the male face, 1 the female face, and anything else the unknown one. The
	 * bitmap is drawn as a circle and the spinner is hidden.
	 */
	private void showDefaultPicture() {
		ActionableNotification notification = getCurrentNotification();
		int resId = R.drawable.default_unknown_tn65;
		if (notification != null && notification.getFromUser() != null) {
			if (notification.getFromUser().getSexInt() == 2){
				resId = R.drawable.default_male_tn80;
			} else if (notification.getFromUser().getSexInt() == 1) {
				resId = R.drawable.default_female_tn80;
			} 
		}
		
		Bitmap bitmap = ImageUtils.decodeResource(userPicView.getContext().getResources(), resId);
		
		if (bitmap != null) {
			userPicView.setImageDrawable(new CircleBitmapDrawable(bitmap));
			userPicView.setVisibility(View.VISIBLE);
		} else {
			userPicView.setVisibility(View.INVISIBLE);
		}
		
		userPicProgress.setVisibility(View.GONE);
	}
	
	
	/**
	 * A null userPicView means the views were dropped in onPause, and then nothing is touched. A
	 * locked picture is scaled to 12x12 and back up to live_notification_pic_size, so it shows
	 * pixelated. With no bitmap, the user picture becomes INVISIBLE and the other one GONE.
	 */
	private void showPicture(boolean userPic, Bitmap result, boolean locked) {
		ImageView pictureView = userPic ? userPicView : picView;
		ProgressBar pictureProgress = userPic ? userPicProgress : picProgress;
		
		if (userPicView != null) {
			if (result != null) {
				pictureView.setVisibility(View.VISIBLE);
				if (locked) {
					result = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(result, 12, 12, false), 
						Math.round(pictureView.getContext().getResources().getDimension(R.dimen.live_notification_pic_size)),
						Math.round(pictureView.getContext().getResources().getDimension(R.dimen.live_notification_pic_size)), 
						false);
				}
				
				pictureView.setImageDrawable(new CircleBitmapDrawable(result));
				
				pictureProgress.setVisibility(View.GONE);
			} else {
				pictureView.setVisibility(userPic ? View.INVISIBLE : View.GONE);
				pictureProgress.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Runs with this feature as its host: it shows a spinner first, loads off the main thread, and
	 * shows the bitmap through onResultDelivered.
	 */
	class PictureLoadTask extends CancelableTask<String, Void, Object> {

		private boolean userPic = false;
		private boolean locked = false;
		
		public PictureLoadTask(boolean userPic, ActivityTaskHost listener, boolean locked) {
			super(listener);
			this.userPic = userPic;
			this.locked = locked;
		}

		@Override
		protected void onPreExecute() {
			if (userPic) {
				userPicView.setVisibility(View.INVISIBLE);
				userPicProgress.setVisibility(View.VISIBLE);
			} else {
				picView.setVisibility(View.INVISIBLE);
				picProgress.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			return loadBitmap(params);
		}

		/**
		 * Tries tn80 first, preloading it into the cache on a miss. tn65 is tried only when tn80
		 * gave nothing; a single URL is used for both.
		 */
		protected Bitmap loadBitmap(String... url) {
			final String tn80Url = url[0];
			final String tn65Url = url.length > 1 ? url[1] : url[0];
			Bitmap bitmap = null;
			if (!StringUtils.isEmpty(tn80Url)) {
				if (ImageCache.getDefault().isCached(tn80Url)) {
					bitmap = ImageCache.getDefault().get(tn80Url, false);
				} else {
					ImageCache.getDefault().preload(tn80Url);
					if (ImageCache.getDefault().isCached(tn80Url)) {
						bitmap = ImageCache.getDefault().get(tn80Url, false);
					}
				}
			}
			
			if (bitmap == null && !StringUtils.isEmpty(tn65Url)) {
				if (ImageCache.getDefault().isCached(tn65Url)) {
					bitmap = ImageCache.getDefault().get(tn65Url, false);
				} else {
					ImageCache.getDefault().preload(tn65Url);
					if (ImageCache.getDefault().isCached(tn65Url)) {
						bitmap = ImageCache.getDefault().get(tn65Url, false);
					}
				}
			}
			
			return bitmap;
		}

		protected void showLoadedBitmap(Bitmap result) {
			showPicture(userPic, result, locked);
			super.onResultDelivered(result);
		}

		@Override
		public void onResultDelivered(Object object) {
			showLoadedBitmap((Bitmap)object);
		}
		
	}


	/*
	 * if slide from top is set to false then slide from bottom. the default is true
	 */
	@Deprecated
	public LiveNotificationFeature setSlideFromTop(boolean slideFromTop) {
		// The animations read slideFromTop only when initViews creates them, so a change shows in
		// the next onResume. The fling check reads the field live.
		this.slideFromTop = slideFromTop;
		return this;
	}


	public void setListener(LiveNotificationListener listener) {
		this.listener = listener;
	}

}
