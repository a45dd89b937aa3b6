package com.belranix.android.widgets.swipeviews;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatPositionListener;

public abstract class SwipeView extends RelativeLayout{

	public static interface SwipedListener {
		void onSwipedBackward(SwipeView profileCardViewGroup);
		void onSwipedForward(SwipeView profileCardViewGroup);
		void onSwipeFinished(SwipeView profileCardViewGroup);
	}
	
	static class DecorativeAnimator{
		enum Type {ALPHA, SCALEX, SCALEY, TRANSLATIONX, TRANSLATIONY,ROTATION}

		ObjectAnimator animator;
		float restValue;
		float swipedValue;
		private Type type;

		public DecorativeAnimator(Type type, String propertyName, View animatedView, float restValue, float swipedValue){
			this.type = type;
			// The start and end values are placeholders. animateValue always sets real values
			// before starting.
			animator = ObjectAnimator.ofFloat(animatedView, propertyName, 0,0);
			this.restValue = restValue;
			this.swipedValue = swipedValue;
		}

		/**
		 * Reads the live property from the view, so a new animation starts from what is on screen,
		 * even mid-animation.
		 */
		float getCurrentValue(){
			View target = (View) animator.getTarget();
			assert target!=null;
			float result = 0;
			switch (type) {
				case ALPHA:
					result = target.getAlpha();
					break;
				case SCALEX:
					result = target.getScaleX();
					break;
				case SCALEY:
					result = target.getScaleY();
					break;
				case TRANSLATIONX:
					result = target.getTranslationX();
					break;
				case TRANSLATIONY:
					result = target.getTranslationY();
					break;
				case ROTATION:
					result = target.getRotation();
					break;
			}
			return result;
		}

		void applyValue(float value, float direction){
			View target = (View) animator.getTarget();
			assert target!=null;
			switch (type) {
				case ALPHA:
					target.setAlpha(value);
					break;
				case SCALEX:
					// abs keeps the width from mirroring when value goes negative past a full
					// swipe.
					target.setScaleX(Math.abs(value));
					break;
				case SCALEY:
					target.setScaleY(Math.abs(value));
					break;
				case TRANSLATIONX:
					target.setTranslationX(value);
					break;
				case TRANSLATIONY:
					target.setTranslationY(value);
					break;
				case ROTATION:
					target.setRotation(value*direction);
					break;
			}
		}
	}


	// duration of the appear/disappear animations
	public static int animationDuration = 200;
	private boolean initialized = false;
	private ObjectAnimator translationAnimator, slideAnimator, sideAnimator;
	private boolean defaultAnimations = true;
    protected boolean vertical = true;

	private boolean sideFloatEnabled = false;
	private final List<DecorativeAnimator> decorativeAnimators = new ArrayList<SwipeView.DecorativeAnimator>(5);
	private boolean swipingEnabled;

	private float touchDownPos, axisTouchStart, lastTranslation, startTranslation,sideTouchStart;
	private int pointerId;
	// speed of the touch in px/ms
	private float velocity = 0;
	private long lastEventTime = 0;
	// speed that decides if the view will be swept away.
	// it's in "screen height per second"
	// e.g. 1 means a speed needed to sweep the view through the screen in one second
	private float flingSpeedFactor = 2.0f;
	private boolean dragging = false;

	private SwipedListener swipedListener;
    private ChatPositionListener swipeUpDownListener;
	private View innerView;
	/**
	 * Computed once while the object is built. vertical is declared earlier and is still true at
	 * that point, so this always holds the display height. setVertical does not recompute it.
	 */
	private final int swipeDistance = vertical ? getResources().getDisplayMetrics().heightPixels : getResources().getDisplayMetrics().widthPixels;

	/**
	 * Runs after the away animation has had its full duration. It stops any animator still running
	 * before reporting the swipe as finished.
	 */
	private Runnable endSwipeRunnable = new Runnable() {

		@Override
		public void run() {
			translationAnimator.cancel();
			for (DecorativeAnimator anim : decorativeAnimators) {
				anim.animator.cancel();
			}
			if (swipedListener != null) {
				swipedListener.onSwipeFinished(SwipeView.this);
			}
		}
	};

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setSwipingEnabled(boolean value) {
    	swipingEnabled = value;
    }

    public SwipeView(Context context) {
        this(context, null, 0);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /*
     * Child classes should override this.
     * This method returns something like R.id.profile_content_layout, it is the layout that needs to be animated
     */
    public abstract int getInnerLayoutId();

    /**
     * Must run after the inner layout exists, because it looks it up by id. It runs only once
     * until setVertical resets initialized.
     */
    public void setupAnimators() {
        if(!initialized) {
            //let's add animations for all the elements on the view
            innerView = findViewById(getInnerLayoutId());


            translationAnimator = ObjectAnimator.ofFloat(innerView, getTranslationAxisString(), 0, 0);


            slideAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, 0);


            if(defaultAnimations) {
                // Animations added earlier are dropped when the defaults are on. Custom ones
                // should be added after this method, or the defaults should be turned off first.
                decorativeAnimators.clear();
                addDecorativeAnimation("scaleX", 1.0f, 0.0f);
                addDecorativeAnimation("scaleY", 1.0f, 0.0f);
                addDecorativeAnimation("alpha", 1.0f, 0.0f);
            }

            if (sideFloatEnabled) {
                sideAnimator = ObjectAnimator.ofFloat(innerView, getTranslationSideFloatAxisString(), 0, 0);
            }
            velocity = 0;
            initialized = true;
        }

    }

    /**
     * Targets innerView, so it should be called after setupAnimators has found it. Unknown
     * property names throw.
     */
    public void addDecorativeAnimation(String propertyName, float restValue, float swipedValue){

    	DecorativeAnimator.Type type;

    	// only supported property names can be added
    	if(propertyName.equals("alpha")){
    		type = DecorativeAnimator.Type.ALPHA;
    	}else if(propertyName.equals("scaleX")){
    		type = DecorativeAnimator.Type.SCALEX;
    	}else if(propertyName.equals("scaleY")){
    		type = DecorativeAnimator.Type.SCALEY;
    	}else if(propertyName.equals("translationX")) {
    		type = DecorativeAnimator.Type.TRANSLATIONX;
    	}else if(propertyName.equals("translationY")) {
    		type = DecorativeAnimator.Type.TRANSLATIONY;
    	}else if(propertyName.equals("rotation")){
    		type = DecorativeAnimator.Type.ROTATION;
    	}else {
    		throw new RuntimeException("Not supported decorative animation");
    	}

    	DecorativeAnimator animator = new SwipeView.DecorativeAnimator(type, propertyName, innerView, restValue, swipedValue);

    	decorativeAnimators.add(animator);
    }

	/*
	 * returns the name of the property we need to animate
	 * for translation on the given axis
	 */
	private String getTranslationAxisString() {
        String result;
        result = vertical ? "translationY" : "translationX";
		return result;
	}

    /*
     * returns the name of the property we need to animate
     * for translation on the given side axis
     * in the horizontal state it's for vertical translation
     * and in the vertical state it's for horizontal translation
     */
    private String getTranslationSideFloatAxisString() {
        String result;
        result = vertical ? "translationX" : "translationY";
        return result;
    }

    /*
     * Animates (with given duration) a swipeview to it's normal state 
     */
    public void animateToRest(int duration){
        if(initialized) {

            for(DecorativeAnimator decorativeAnimator : decorativeAnimators) {
                decorativeAnimator.animator.cancel();
                animateValue(decorativeAnimator.animator, decorativeAnimator.getCurrentValue(), decorativeAnimator.restValue, duration);
            }

            animateValue(translationAnimator, getAppropriateTranslation(), 0.0f, duration);

            if(sideFloatEnabled)
                animateValue(sideAnimator, getTranslationSideFloat(), 0.0f, duration);
        }
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        //if we have a swipe gesture
		if(swipingEnabled && isSwipeGesture(ev)) {
			// The drag begins on the move that crossed touch slop, not on the down position. The
			// view therefore starts following from where it already is, with no jump. Returning
			// true routes the rest of the gesture to onTouchEvent.
			beginDrag(ev);
			return true;
		}else {
			return super.onInterceptTouchEvent(ev);
		}
	}

    private boolean isSwipeGesture(MotionEvent ev) {

        float eventPosition = vertical ? ev.getY() : ev.getX();

        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownPos = eventPosition;
            return false;
        }else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            //make sure the movement is part of a swipe gesture - beyond touch slop
            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Only movement along the swipe axis counts. Sideways movement never starts a drag.
            final float distance = Math.abs(touchDownPos - eventPosition);

            if(distance >  touchSlop) {
                return true;
            }
        }
        return false;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!initialized) return false;
		// Touches reach the drag logic only after onInterceptTouchEvent has called beginDrag.
		if(!swipingEnabled || !dragging) return super.onTouchEvent(event);
		
		int action = event.getAction();
		long time = System.currentTimeMillis();
		long timeDiff = time - lastEventTime;
		lastEventTime = System.currentTimeMillis();

		switch(action){
		// Reached only when a drag is already active, so a new down restarts it from the current
		// translation.
		case(MotionEvent.ACTION_DOWN):
			beginDrag(event);
			break;
		case(MotionEvent.ACTION_UP):
			int height = getContext().getResources().getDisplayMetrics().heightPixels;
			Log.v("skouttest", "should? " + velocity * 1000 + " " + (height * (flingSpeedFactor)));

            // Backward is tested first. A drag past the threshold in one direction can never match
            // the other, because the translation sign decides it.
            if(shouldSwipeAway(velocity, getAppropriateTranslation(), -1)) {
                swipeBackward();
                //let's signal a change in our position to the swipe listener
                if(swipeUpDownListener != null)
                    swipeUpDownListener.onPageSelected(-1);
            }
            else if(shouldSwipeAway(velocity, getAppropriateTranslation(), 1)) {
                swipeForward();
                //let's signal a change in our position to the swipe listener
                if(swipeUpDownListener != null)
                    swipeUpDownListener.onPageSelected(1);
            }
            else {
                cancelSwipe();
                //let's signal a change in our position to the swipe listener
                if(swipeUpDownListener != null)
                    swipeUpDownListener.onPageSelected(0);
            }
            dragging = false;
            break;
        case(MotionEvent.ACTION_MOVE):
			// only follow the pointer that started the drag
			int currentInd = event.findPointerIndex(pointerId);
			if(currentInd >= 0 && currentInd < event.getPointerCount()){
				// get relative movement
				float currentPosition = getAxisPosition(event, currentInd);
				// how much does translation differ from start
				float translationMovement =  (currentPosition - axisTouchStart);
				// new absolute translation
				float currentTranslation = startTranslation + translationMovement;
				// speed according to last move. It's diff of user's movement divided by time
				if(timeDiff > 0) velocity = (currentTranslation - lastTranslation)/(timeDiff);
				lastTranslation = currentTranslation;
				setAppropriateTranslation(lastTranslation);

				float progress =  getSwipeProgress();
				for ( DecorativeAnimator decAnim : decorativeAnimators) {
					// Interpolates from swipedValue at progress 0 to restValue at progress 1. With
					// rest 1 and swiped 0, progress 0.75 gives 0.75. The sign of the translation
					// flips rotation so the view tilts toward the drag.
					decAnim.applyValue(decAnim.swipedValue + (decAnim.restValue - decAnim.swipedValue)*progress, Math.signum(getAppropriateTranslation()));
				}

                if (sideFloatEnabled)
                    setCenteredTranslation(sideTouchStart, getCrossAxisPosition(event, currentInd));

                if(swipeUpDownListener != null) {
                    //let's signal a change in our position to the swipe listener
                    float position = (getAppropriateTranslation() / getThreshholdForFling());
                    int dir = (int) Math.signum(position);
                    swipeUpDownListener.onPositionChanged(Math.abs(position), dir);
                }

                this.invalidate();
			}
			break;
        // A cancelled gesture always returns to rest and reports position 0, however far it was
        // dragged.
        case (MotionEvent.ACTION_CANCEL):
            dragging = false;
            animateToRest(SwipeView.animationDuration);
            if(swipeUpDownListener != null)
                swipeUpDownListener.onPageSelected(0); //let's signal a change in our position to the swipe listener
            break;
		}

		return true;
	}
	
	private void setCenteredTranslation(float prevCenter, float center) {
        // The view moves half the cross-axis finger offset. A 40 px sideways drag shifts it by 20
        // px.
        if(vertical) innerView.setTranslationX((center - prevCenter) / 2);
	    else innerView.setTranslationY((center - prevCenter) / 2);
	}
	private float getTranslationSideFloat() {
        if(vertical) return innerView.getTranslationX();
        else return innerView.getTranslationY();
	}

	private float getAppropriateTranslation() {
        float result = -1;
        result = vertical ? innerView.getTranslationY() : innerView.getTranslationX();
        return result;
	}
	
	private void setAppropriateTranslation(float f) {
        if(vertical) innerView.setTranslationY(f);
        else innerView.setTranslationX(f);
	}
	
	private void setSideFloatValue(float f) {
        if(vertical) innerView.setTranslationX(f);
        else innerView.setTranslationY(f);
	}

    /*
     * returns event position on the axis
     */
	private float getAxisPosition(MotionEvent event, int currentInd) {
		float result = -1;
        result = vertical ? event.getY(currentInd) : event.getX(currentInd);
		return result;
	}

    /*
     * returns the event position on the cross axis: X when swiping vertically, Y otherwise
     */
    private float getCrossAxisPosition(MotionEvent event, int currentInd) {
        float result = -1;
        result = vertical ? event.getX(currentInd) : event.getY(currentInd);
        return result;
    }

	private void beginDrag(MotionEvent event) {
		lastEventTime = System.currentTimeMillis();
		translationAnimator.setInterpolator(null);
		translationAnimator.cancel();
		for (DecorativeAnimator anim : decorativeAnimators) {
			anim.animator.cancel();
		}
		axisTouchStart =  vertical ? event.getY() : event.getX();
        sideTouchStart = vertical ? event.getX() : event.getY();
		startTranslation = getAppropriateTranslation();
		lastTranslation = startTranslation;
		// Only the first pointer of the starting event is tracked. Moves of other fingers are
		// ignored.
		pointerId = event.getPointerId(0);
		dragging = true;
	}



    /*
	 * Swipe this view backwards (left or top)
	 */
	public void swipeBackward() {
			animateAwayBackward(-1);
	}

	public void swipeForward() {
		animateAwayForward(1);
	}

    public void animateTranslation(float startValue, float distance, final Runnable endAction) {
        if(initialized) {
            // Slides the whole view on translationX regardless of orientation, ending distance to
            // the left of startValue.
            slideAnimator.setFloatValues(startValue, startValue - distance);
            slideAnimator.setDuration(animationDuration * 1);
            slideAnimator.setInterpolator(new DecelerateInterpolator());
            slideAnimator.start();

            // only the end action of this call should run when the animation ends
            slideAnimator.removeAllListeners();
            slideAnimator.addListener(new Animator.AnimatorListener() {


                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(endAction != null) endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
            });
        }
    }

	private boolean shouldSwipeAway(float velocity, float translation, int direction) {
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        boolean result = false;
        if(direction*translation > getThreshholdForFling()){
            //the swipe meets the threshold requirements
            Log.v("skouttest", "threshhold reached; swipe away!");
            result = true;
        }
        // swipe was fast enough
        else if(direction*1000 * velocity > height*(flingSpeedFactor)){
            //the swipe will meet the threshold
            Log.v("skouttest", "swipe speed enough; swipe away!");
            result = true;
        }
        return result;
    }

    private float getThreshholdForFling(){
        int swipeDistanceThreshhold = vertical ?  getHeight() : getWidth();
        //the required movement for a fling is set at 2/3s of half the view size
        return (swipeDistanceThreshhold / 2.0f * 0.6666667f);
    }

    public void cancelSwipe() {
        animateToRest(animationDuration);
    }

	private void animateAwayBackward(float velocity) {
		postDelayed(endSwipeRunnable, animationDuration);
		animateValue(translationAnimator, getAppropriateTranslation(), -swipeDistance, animationDuration);
		updateDecorativeAnimators(true, -1);
		// Further swipes stay off until setSwipingEnabled(true) is called again.
		swipingEnabled = false;
		notifyBackward();
	}

	private void animateAwayForward(float velocity) {
		postDelayed(endSwipeRunnable, animationDuration);
		animateValue(translationAnimator, getAppropriateTranslation(), swipeDistance, animationDuration);
		updateDecorativeAnimators(true, 1);
		swipingEnabled = false;
		notifyForward();
	}

	private void updateDecorativeAnimators(boolean startAnimation, int direction) {
		for (DecorativeAnimator decAnim : decorativeAnimators) {
			// Backward swipes negate only the rotation target, so the view turns the other way.
			// The other properties end at the same value in both directions.
			int modifier = decAnim.type == DecorativeAnimator.Type.ROTATION && direction < 0 ? -1 : 1;
			animateValue(decAnim.animator, decAnim.getCurrentValue(), startAnimation ? decAnim.swipedValue*modifier : decAnim.restValue, animationDuration);
		}
	}

	private void animateValue(ObjectAnimator anim, float startValue, float endValue, int animationDuration){
		anim.setFloatValues(startValue, endValue);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(animationDuration);
		anim.start();
	}

	private float getSwipeProgress() {
	    float result = 0.0f;
		float translation = getAppropriateTranslation();
		float swipeDistance = getAppropriateSize();
		// 1 at rest, decreasing linearly as the view moves away
        result = (Math.abs(translation) > 0 * swipeDistance) ? (swipeDistance - Math.abs(translation)) / swipeDistance : 1.0f;
        return result;
	}

	private float getAppropriateSize() {
	    float result = -1;
        result = vertical ? (float) getHeight() : (float) getWidth();
		return result;
	}


		private void notifyBackward() {
		if(swipedListener != null) swipedListener.onSwipedBackward(SwipeView.this);
	}

	private void notifyForward() {
		if(swipedListener != null) swipedListener.onSwipedForward(SwipeView.this);
	}

	public void setSwipedListener(SwipedListener swipedListener) {
		this.swipedListener = swipedListener;
	}

    public ChatPositionListener getSwipeListener() {
        return swipeUpDownListener;
    }

    /*
     * this lets us set a listener for the swipe position changes
     */
    public void setSwipeUpDownListener(ChatPositionListener swipeUpDownListener) {
        this.swipeUpDownListener = swipeUpDownListener;
    }

	public void setVertical(boolean vertical) {
        //should we swipe this view vertically or horizontally?
		this.vertical = vertical;
        //we want to re-initialize ourselves if a user changes the vertical orientation
		initialized = false;
		setupAnimators();
	}

	public void setSideFloatEnabled(boolean sideFloatEnabled) {
		this.sideFloatEnabled = sideFloatEnabled;
		if (sideFloatEnabled && initialized && sideAnimator == null) {
			sideAnimator = ObjectAnimator.ofFloat(innerView, getTranslationSideFloatAxisString(), 0, 0);
		}
	}

	/**
	 * Takes effect only if called before setupAnimators runs.
	 */
	public void setDefaultDecorativeAnimations(boolean defaultDecorativeAnimations) {
		this.defaultAnimations = defaultDecorativeAnimations;
	}
}
