/*
 * Shows the match screen for the user id passed in the intent. The user comes from UserCache or,
 * when it is absent or a refresh is forced, from a MessageSender shown behind a progress dialog.
 * The entrance runs as a chain once layout is known: the title and name fade in, then both profile
 * pictures slide in from opposite sides while twenty smileys start falling, and 733 ms after the
 * slide ends the buttons appear. The falling animations repeat forever and are kept in
 * floatingAnimators so onDestroy can cancel them. Chat opens an icebreaker or chat with the user
 * and continue opens the Interested tab, and both finish the screen.
 */
package com.belranix.android.activities.swipepagers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.EventLogger;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.MessageSender;
import unnamed.ToastHelper;
import unnamed.UserCache;
import unnamed.UserListItemHolder;
import unnamed.UserCallback;

public class InterestedMatch extends FeatureActivity implements UserCallback
{
	/**
	 * Eight drawables, cycled over the floating images by index modulo the array length.
	 */
	private static final int smileyImages[] = new int[] { R.drawable.matchalert_smiley_01, R.drawable.matchalert_smiley_02,
			R.drawable.matchalert_smiley_03, R.drawable.matchalert_smiley_04,
			R.drawable.matchalert_smiley_05, R.drawable.matchalert_smiley_06,
			R.drawable.matchalert_smiley_07, R.drawable.matchalert_smiley_08, };

	private TextView titleView;
	private TextView nameView;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private ViewGroup wrapperLayout;
	private Button chatButton;
	private Button continueButton;

	private long userId;
	private User user;

    /**
     * floatingImages also serves as the started flag for startFloatingImages. floatingAnimators
     * holds every floating set so onDestroy can stop them.
     */
    private List<ImageView> floatingImages = new ArrayList<>();
    private List<AnimatorSet> floatingAnimators = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// -1 marks a missing extra. Without a valid id there is nobody to show, so the screen
		// closes at once.
		userId = getIntent().getLongExtra("userId", -1);
		if (userId == -1)
		{
			finish();
			return;
		}

		// whether the user should be reloaded instead of taken from the cache
		boolean refreshUser = getIntent().getBooleanExtra("force_refresh_user", false);

		setContentView(R.layout.interested_match);

		// title
		titleView = (TextView) findViewById(R.id.match_title_textview);

		// animated name
		nameView = (TextView) findViewById(R.id.match_name_textview);

		// profile pics, chat and continue buttons
		rightImageView = (ImageView) findViewById(R.id.match_right_imageview);
		leftImageView = (ImageView) findViewById(R.id.match_left_imageview);
		wrapperLayout = (ViewGroup) findViewById(R.id.match_wrapper_layout);

		chatButton = (Button) findViewById(R.id.match_chat_button);
		continueButton = (Button) findViewById(R.id.match_continue_button);

		// The pictures start hidden and the buttons fully transparent, so they only appear through
		// the entrance animations.
		rightImageView.setVisibility(View.INVISIBLE);
		leftImageView.setVisibility(View.INVISIBLE);

		chatButton.setAlpha(0);
		continueButton.setAlpha(0);

		chatButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				EventLogger.getInstance().logEvent("Interested - Match Screen Chat");
				AnalyticsJsonBuilder.sendUserEvent("interested.match_screen.chat", userId);

                // 55 is passed unchanged. The screen finishes after opening the chat.
                AppUtils.openIcebreakerOrChat(InterestedMatch.this, userId, 55);
                finish();
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AnalyticsJsonBuilder.sendUserEvent("interested.match_screen.close", userId);

				EventLogger.getInstance().logEvent("Interested - Match Screen Closed");

                AppUtils.openInterestedTab(InterestedMatch.this);
                finish();
			}
		});

		user = UserCache.getInstance().getUser(userId);
		if (user == null || refreshUser)
		{
			// A cached user that is about to be reloaded is dropped. showMatch then runs only from
			// onUserLoaded with the fresh result, and the activity itself is handed to the sender.
			user = null;
			new MessageSender(userId, this, false) {
                ProgressDialog progressDialog;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The indeterminate dialog belongs to this sender and is dismissed
                    // unconditionally in onPostExecute before the result is passed on.
                    progressDialog = ProgressDialog.show(InterestedMatch.this, InterestedMatch.this.getString(R.string.please_wait), InterestedMatch.this.getString(R.string.loading), true);

                }

                @Override
                protected void onPostExecute(User user) {
                    progressDialog.dismiss();
                    super.onPostExecute(user);
                }
            }.execute();
			// Returning here leaves the rest of the setup to onUserLoaded.
			return;
		}

        showMatch();
	}

	private void showMatch()
	{
		// The appended line break becomes part of the argument formatted into the string resource.
		final String firstName = user.getFirstNameOrDefaultValue() + "\n";

		nameView.setText(getString(R.string.you_and_x_like_one_another, firstName));

		ImageLoader loader = new ImageLoader(true);

		// The right picture is the matched user and the left is the current user. Each URL gets
		// the _tn320.jpg suffix, is drawn as a circle and shows a per-user placeholder bitmap
		// until it loads.
		ImageRequest rightRequest = new ImageRequest(rightImageView, user.getPictureUrl() + "_tn320.jpg").setCircle(true)
				.setPlaceholder(UserListItemHolder.defaultBackgroundBitmapForUser(user));
        loader.loadRequest(rightRequest);

		User currentUser = UserService.getCurrentUser();

		ImageRequest leftRequest = new ImageRequest(leftImageView, currentUser.getPictureUrl() + "_tn320.jpg").setCircle(true)
				.setPlaceholder(UserListItemHolder.defaultBackgroundBitmapForUser(currentUser));
        loader.loadRequest(leftRequest);

		EventLogger.getInstance().logEvent("Interested - Match Screen Showed");
        animateAfterLayout();
	}

	private void animateAfterLayout()
	{
		// if we haven't been displayed, wait until the layout is complete
		if (wrapperLayout.getHeight() == 0)
		{
			// A height of 0 means the wrapper is not measured yet. The slide and falling
			// animations read the wrapper and picture sizes and positions, so they must wait for a
			// real layout.
			final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The listener removes itself first so it fires only once, since global layout
					// can be reported many times.
					wrapperLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    animateTextIn();
				}
			};

			wrapperLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		}
		else
		{
			animateTextIn();
		}
	}

	private void animateTextIn()
	{
		// Title and name fade in together over 167 ms, and only when that set ends do the pictures
		// start.
		ObjectAnimator title = ObjectAnimator.ofFloat(titleView, "alpha", 0f, 1f).setDuration(167);
		ObjectAnimator label = ObjectAnimator.ofFloat(nameView, "alpha", 0f, 1f).setDuration(167);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(title, label);
		set.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				animateImagesIn();
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});
		set.start();
	}

	private void animateImagesIn()
	{
		final Handler handler = new Handler();

		rightImageView.setVisibility(View.VISIBLE);
		leftImageView.setVisibility(View.VISIBLE);

		// rightImageView moves from the wrapper's right edge (x = wrapper width) back to its
		// laid-out x. leftImageView moves from just off the left edge (x = minus its width). Both
		// take 467 ms, and the 0.85 overshoot carries them slightly past their resting spot before
		// they settle.
		ObjectAnimator leftImageInAnimation = ObjectAnimator.ofFloat(rightImageView, "x", wrapperLayout.getWidth(), rightImageView.getX()).setDuration(467);
		leftImageInAnimation.setInterpolator(new OvershootInterpolator(0.85f));
		final ObjectAnimator rightImageInAnimation = ObjectAnimator.ofFloat(leftImageView, "x", -leftImageView.getWidth(), leftImageView.getX()).setDuration(467);
		rightImageInAnimation.setInterpolator(new OvershootInterpolator(0.85f));

		AnimatorSet set = new AnimatorSet();
		set.playTogether(leftImageInAnimation, rightImageInAnimation);
		set.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{
				rightImageView.setVisibility(View.VISIBLE);
				leftImageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				// The buttons wait 733 ms after both pictures have landed.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						animateButtons();
					}
				}, 733);
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});
		set.start();

		// The smileys start falling at the same moment the pictures begin sliding, not after them.
		startFloatingImages();
	}

	private void animateButtons()
	{
		// Trace: chat fades in over 133 ms while scaling from 0.8 to 1 over 167 ms. The continue
		// set is ordered after chatAlpha, so the continue button starts at 133 ms and finishes at
		// 300 ms.
		ObjectAnimator chatAlpha = ObjectAnimator.ofFloat(chatButton, "alpha", 0f, 1f).setDuration(133);
		ObjectAnimator chatX = ObjectAnimator.ofFloat(chatButton, "scaleX", 0.8f, 1f).setDuration(167);
		ObjectAnimator chatY = ObjectAnimator.ofFloat(chatButton, "scaleY", 0.8f, 1f).setDuration(167);

		ObjectAnimator continueAlpha = ObjectAnimator.ofFloat(continueButton, "alpha", 0f, 1f).setDuration(133);
		ObjectAnimator continueX = ObjectAnimator.ofFloat(continueButton, "scaleX", 0.8f, 1f).setDuration(167);
		ObjectAnimator continueY = ObjectAnimator.ofFloat(continueButton, "scaleY", 0.8f, 1f).setDuration(167);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(continueAlpha, continueX, continueY);

		AnimatorSet set2 = new AnimatorSet();
		set2.play(chatAlpha).with(chatX).with(chatY);
		set2.play(set).after(chatAlpha);

		set2.start();
	}

	private void startFloatingImages()
	{
		// A non-empty list means the twenty images already exist, so a second call adds none.
		if (!floatingImages.isEmpty())
		{
			// already started
			return;
		}

		// Width and height are read once, so later size changes do not move the fall range.
		final int width = wrapperLayout.getWidth();
		final int height = wrapperLayout.getHeight();

		while (floatingImages.size() < 20)
		{
			final ImageView imageView = new ImageView(this);
			// Drawables cycle through the eight smileys: image 0 and image 8 both use the first,
			// and image 19 uses the fourth (19 % 8 = 3).
			imageView.setImageResource(smileyImages[floatingImages.size() % smileyImages.length]);

			// Inserting at index 0 draws each smiley behind the wrapper's existing children.
			wrapperLayout.addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// The single 0 given here is replaced by setFloatValues each time outAnim starts or
			// repeats. The random play position below keeps the twenty sways out of step.
			final ObjectAnimator xAnim = ObjectAnimator.ofFloat(imageView, "x", 0);
			xAnim.setRepeatCount(Animation.INFINITE);
			xAnim.setRepeatMode(Animation.REVERSE);
			xAnim.setCurrentPlayTime((long) (500 * Math.random()));
			xAnim.setInterpolator(new AccelerateDecelerateInterpolator());

			// Rotation swings between -30 and 30 degrees and reverses each cycle, starting from a
			// random position.
			final ObjectAnimator rotAnim = ObjectAnimator.ofFloat(imageView, "rotation", -30, 30);
			rotAnim.setRepeatCount(Animation.INFINITE);
			rotAnim.setRepeatMode(Animation.REVERSE);
			rotAnim.setCurrentPlayTime((long) (500 * Math.random()));
			rotAnim.setInterpolator(new AccelerateDecelerateInterpolator());

			// Each smiley falls from just above the top down to the wrapper's bottom edge. The
			// start is one intrinsic height, converted from dp to px, above y = 0. The fall takes
			// 1500 to 3000 ms, chosen once per image.
			ObjectAnimator outAnim = ObjectAnimator.ofFloat(imageView, "y", -AppUtils.dpToPx(imageView.getDrawable().getIntrinsicHeight()),
					height);
			outAnim.setDuration((long) (1500 + 1500 * Math.random()));
			outAnim.setRepeatCount(Animation.INFINITE);
			outAnim.setInterpolator(new AccelerateInterpolator());
			outAnim.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animator)
				{
					// Each fall picks a new column and sway. px is 50 to 100, and the centre x
					// lies between 0 and the width minus the drawable's intrinsic width. Example:
					// width 1080, intrinsic width 80 and both randoms 0.5 give px = 75 and x =
					// 500, so the smiley swings between x 425 and 575.
					final float px = (float) (50 + 50 * Math.random());
					final float x = (float) (Math.random() * (width - imageView.getDrawable().getIntrinsicWidth()));
					xAnim.setFloatValues(x - px, x + px);
					xAnim.setDuration((long) (500 + 250 * Math.random()));
					rotAnim.setDuration((long) (500 + 250 * Math.random()));
				}

				@Override
				public void onAnimationEnd(Animator animator)
				{
				}

				@Override
				public void onAnimationCancel(Animator animator)
				{
				}

				@Override
				public void onAnimationRepeat(Animator animator)
				{
					// A repeat reuses the start logic, so every restart of the fall gets a fresh
					// column, sway and timing.
					onAnimationStart(animator);
				}
			});

			final AnimatorSet set = new AnimatorSet();
			set.playTogether(outAnim, xAnim, rotAnim);
			set.start();
			floatingAnimators.add(set);
			floatingImages.add(imageView);
		}
	}

	@Override
	protected void onDestroy()
	{
		// The floating sets repeat forever, so they are cancelled here. Otherwise they would keep
		// running on the views of a destroyed activity.
		for (AnimatorSet floatingAnimator : floatingAnimators)
		{
			floatingAnimator.cancel();
		}
		floatingAnimators.clear();
		super.onDestroy();
	}

	@Override
	public void onUserLoaded(User user)
	{
		// A null result means the user could not be loaded. Instead of a match, the screen shows a
		// toast, opens the Interested tab and closes.
		if (user == null)
		{
			ToastHelper.show(this, getString(R.string.user_no_longer_available));
			AppUtils.openInterestedTab(this);
			finish();
		}
		else
		{
			this.user = user;
            showMatch();
		}
	}
}
