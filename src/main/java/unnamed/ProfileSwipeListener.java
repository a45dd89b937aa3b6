/*
 * Copies touches on a view to a target view with positions shifted, and turns quick horizontal
 * drags into swipe callbacks. A down event, or a move while idle, starts a gesture in the
 * horizontal state. A mostly vertical move locks it vertical, and the rest of that gesture is
 * forwarded unchanged. Once horizontal travel passes the slop, the target receives a cancel and
 * stops getting events. On release, a horizontal gesture that is long or flat enough and shorter
 * than 500 ms reports a swipe.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.activityfeatures.profile.ProfileFeature;

public class ProfileSwipeListener implements View.OnTouchListener {

  /**
   * Gesture states: idle between gestures, horizontal from the start of a gesture, and vertical
   * once locked.
   */
  private final static int GS_IDLE = 0;
  private final static int GS_HORIZONTAL = 1;
  private final static int GS_VERTICAL = 2;

  private Context context;
  /**
   * Thresholds are set in dp and converted to pixels.
   */
  private double touchSlop = AppUtils.dpToPx(10);
  private double maxDragDistance = AppUtils.dpToPx(50);
  private double minVerticalDistance = AppUtils.dpToPx(15);

  private long downTime;
  private double startX;
  private double startY;

  private int gestureState = GS_IDLE;

  /**
   * Set once the target has been sent a cancel, which stops forwarding until the next gesture
   * starts.
   */
  private boolean consumed = false;

  // view to forward touches to
  private View target;

  private SwipeListener listener;

  public interface SwipeListener {
    /**
     * called on swipe
     * 
     * @param deltaIndex 1 when the finger moved left, -1 when it moved right
     */
    public void onSwipe(int deltaIndex);
  }

  public ProfileSwipeListener(final View target, Context context, SwipeListener listener) {
    this.target = target;
    this.context = context;
    this.listener = listener;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean b = false;
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      startGesture(event);
      // The down event is copied to the target but still returns true, so this listener keeps
      // receiving the gesture.
      if (target != null) {
        target.dispatchTouchEvent(translateEvent(event, v));
      }
      b = true;
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      if (gestureState == GS_IDLE) {
        startGesture(event);
        if (target != null) {
          target.dispatchTouchEvent(translateEvent(event, v));
        }
        b = true;
      } else if (gestureState != GS_VERTICAL) {
        final double tx = Math.abs(event.getX() - startX);
        final double ty = Math.abs(event.getY() - startY);

        // Locking vertical needs more than 15dp of vertical travel and a vertical-to-horizontal
        // ratio above 2: tx 10 and ty 30 give 3 and lock. With tx 0 the ratio is infinite, so any
        // vertical travel past the minimum locks.
        if (ty > minVerticalDistance && ty / tx > 2) {
          gestureState = GS_VERTICAL;
          if (DebugLog.debugEnabled) {
            DebugLog.logVerbose("skoutprofilegesture", "lock vertical scrolling");
          }
        } else {
          b = true;
          if (tx > touchSlop) {
            // The caller's own event is changed to a cancel, so the target gets a cancel copy and
            // stops tracking.
            event.setAction(MotionEvent.ACTION_CANCEL);
            final MotionEvent translatedEvent = translateEvent(event, v);
            if (target != null) {
              target.dispatchTouchEvent(translatedEvent);
            }
            if (DebugLog.debugEnabled) {
              DebugLog.logVerbose("skoutprofilegesture", "lock horizontal scrolling");
            }
            consumed = true;
          }
        }
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      final double dx = event.getX() - startX;
      final double dy = event.getY() - startY;
      final long dt = System.currentTimeMillis() - downTime;

      if (DebugLog.debugEnabled) {
        DebugLog.logVerbose("skoutprofilegesture", "dist x: " + dx + " y: " + dy + " time:" + dt);
      }

      // A swipe needs the horizontal state, at least touchSlop of horizontal travel, and either
      // more than 50dp of it or a horizontal-to-vertical ratio above 2, all within 500 ms. A move
      // of -80px (to the left) gives signum -1 and onSwipe(1).
      if (!(Math.abs(dx) < touchSlop) && gestureState == GS_HORIZONTAL) {
        if (Math.abs(dx) > maxDragDistance || Math.abs(dx / dy) > 2) {
          if (dt < 500) {
            if (listener != null) {
              listener.onSwipe((int) -Math.signum(dx));
            }
            b = true;
          }
        }
      }
      // Reset so the next event starts a new gesture.
      gestureState = GS_IDLE;
    }

    // Events this listener does not claim, such as moves after a vertical lock or a release that
    // is not a swipe, go to the target unless it was cancelled.
    if (!b && !consumed && target != null) {
      target.dispatchTouchEvent(translateEvent(event, v));
    }
    return b;
  }

  /**
   * Copies the event and shifts its position. In portrait, y moves down by this view's top margin,
   * which requires margin layout params. In landscape, y moves up by the target's top.
   */
  private MotionEvent translateEvent(MotionEvent event, View v) {
    final MotionEvent translatedEvent = MotionEvent.obtain(event);

    if (!ProfileFeature.isLandscapeLayout(context)) {
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
      float x = event.getX();
      float y = event.getY();
      translatedEvent.setLocation(x, y + lp.topMargin);
    } else if (target != null) {
      translatedEvent.setLocation(event.getX(), event.getY() - target.getTop());
    }

    return translatedEvent;
  }

  /**
   * Starts every gesture as horizontal and records the start point and time used by the move and
   * release checks.
   */
  private void startGesture(MotionEvent event) {
    gestureState = GS_HORIZONTAL;
    startX = event.getX();
    startY = event.getY();
    downTime = System.currentTimeMillis();
    consumed = false;
  }
}
