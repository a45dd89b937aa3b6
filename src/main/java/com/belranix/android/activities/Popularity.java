/*
 * Shows the current user's popularity: a level label and meter derived from a score, a per-day
 * chart, a details panel for the selected day, and four action buttons that behave differently for
 * VIP subscribers. The stats live in static fields shared by every instance. publishData stores
 * them and broadcasts "popularity_updated", and needsUpdate treats them as stale after five
 * minutes or when they hold no daily entries. On resume, refresh either renders the cached data or
 * clears the views, drops the cache, registers a one-shot receiver and calls
 * UserService.refreshCurrentUser. When the broadcast arrives it either renders the data or shows a
 * toast and closes the screen. Chart selection drives the details panel through
 * onSelectionChanged.
 */
package com.belranix.android.activities;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belranix.android.activities.editprofile.EditInfo;
import com.belranix.android.activities.passport.PassportActivity;
import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.PopularityChart;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.ProfileStats;
import unnamed.PremiumUtils;
import unnamed.ServerConfigManager;
import unnamed.UserListItemHolder;
import unnamed.ViewAnimations;

public class Popularity extends FeatureActivity implements PopularityChart.ChartSelectionListener {

  /**
   * Shared by all instances and by the static helpers. Null means there is no data, which includes
   * a failed fetch, because publishData stores whatever it is given.
   */
  private static ProfileStats popularityData;
  /**
   * Updated only when non-null data is published. It stays 0 until then, so needsUpdate reports
   * stale data on first use.
   */
  private static long lastUpdateTime;
  private PopularityChart chart;
  private TextView levelText;
  private ImageView meter;
  private TextView title;
  private TextView profileViewsText;
  private TextView chatRequestsText;
  private TextView likesText;
  private TextView monthText;
  private TextView dayText;

  private View detailsView;
  private View detailsArrow;
  private View progressView;

  /**
   * A null argument clears the cache but leaves lastUpdateTime untouched, and the broadcast is
   * still sent. A waiting screen can therefore tell success from failure by checking
   * popularityData after the broadcast.
   */
  public static void publishData(Context context, ProfileStats popularityData) {
    Popularity.popularityData = popularityData;
    if (Popularity.popularityData != null) {
      lastUpdateTime = System.currentTimeMillis();
    }
    context.sendBroadcast(new Intent("popularity_updated"));
  }

  /**
   * Returns the index of the first configured threshold the score is below, or levels.length when
   * it reaches all of them. With thresholds {10, 50, 200}, a score of 5 gives 0, a score of 50
   * gives 2 (50 is not below 50 but is below 200), and 300 gives 3. The thresholds must ascend for
   * this to be meaningful, because the result indexes the level name array and sets the meter
   * level.
   */
  public static int levelFor(int popularity) {
    int[] levels = ServerConfigManager.getCurrentConfig().getPopularityLevels();
    for (int i = 0; i < levels.length; i++) {
      if (popularity < levels[i]) {
        return i;
      }
    }
    return levels.length;
  }

  /**
   * Stale when more than 300000 ms have passed since the last non-null publish, when nothing is
   * cached, or when the cache has no daily entries.
   */
  public static boolean needsUpdate() {
    boolean needNewProfileStatsData = System.currentTimeMillis() - lastUpdateTime > 5 * 60 * 1000 // 5mins
        || popularityData == null || popularityData.dailyStats.size() == 0;
    return needNewProfileStatsData;
  }

  /**
   * Level 0 is used when nothing is cached.
   */
  public static int currentLevel() {
    return popularityData != null ? Popularity.levelFor(popularityData.popularityScore) : 0;
  }

  /**
   * Unlike needsUpdate, this ignores how old the data is.
   */
  public static boolean hasData() {
    return popularityData != null && popularityData.dailyStats.size() > 0;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.popularity);

    chart = (PopularityChart) findViewById(R.id.popularity_chart);
    chart.setSelectionListener(this);

    levelText = (TextView) findViewById(R.id.popularity_text);
    meter = (ImageView) findViewById(R.id.popularity_meter);
    title = (TextView) findViewById(R.id.popularity_title);

    detailsView = findViewById(R.id.popularity_details);
    detailsArrow = findViewById(R.id.popularity_details_arrow);
    profileViewsText = (TextView) findViewById(R.id.popularity_profile_views);
    chatRequestsText = (TextView) findViewById(R.id.popularity_chat_requests);
    likesText = (TextView) findViewById(R.id.popularity_interested_likes);
    monthText = (TextView) findViewById(R.id.popularity_month);
    dayText = (TextView) findViewById(R.id.popularity_day);

    progressView = findViewById(R.id.popularity_progress);

    setupIncludeLayout(UserService.getCurrentUser());
    // The lookups above must come first, because resetViews hides those views and would fail on
    // unset fields.
    resetViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    User myself = UserService.getCurrentUser();
    // The buttons are rebuilt on every resume, so a change in VIP status since the last visit is
    // reflected.
    setupIncludeLayout(myself);
    loadThumbnails(myself);
    refresh();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Removes a receiver that is still waiting when the screen leaves. The receiver also
    // unregisters itself after its first broadcast, and it nulls this field so the two paths don't
    // both unregister it.
    if (updateReceiver != null) {
      unregisterReceiver(updateReceiver);
      updateReceiver = null;
    }
  }

  private void setupIncludeLayout(User myself) {
    FrameLayout includeWrapper = (FrameLayout) findViewById(R.id.popularity_include_wrapper);
    // Cleared first because this runs from both onCreate and onResume; without it, each call would
    // add another included layout.
    includeWrapper.removeAllViews();
    // VIP users get four buttons that each open a different screen. Everyone else gets four
    // buttons that all open the premium carousel.
    if (PremiumUtils.isVipSubscribed()) {
      LayoutInflater.from(this).inflate(R.layout.popularity_include_premium, includeWrapper);
      findViewById(R.id.popularity_button_1).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(Popularity.this, EditInfo.class).putExtra("photo_upload", true));
        }
      });
      findViewById(R.id.popularity_button_2).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(Popularity.this, BuzzDirectPost.class).putExtra("redirectToBuzz", true));
        }
      });
      findViewById(R.id.popularity_button_3).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(Popularity.this, FeatureMe.class));
        }
      });
      findViewById(R.id.popularity_button_4).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(Popularity.this, PassportActivity.class));
        }
      });
    } else {
      LayoutInflater.from(this).inflate(R.layout.popularity_include_non_premium, includeWrapper);
      View.OnClickListener upsellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = PremiumCarouselActivity.createIntent(
              Popularity.this, "popularity", "popularity");
          Popularity.this.startActivity(intent);
        }
      };
      findViewById(R.id.popularity_button_1).setOnClickListener(upsellClickListener);
      findViewById(R.id.popularity_button_2).setOnClickListener(upsellClickListener);
      findViewById(R.id.popularity_button_3).setOnClickListener(upsellClickListener);
      findViewById(R.id.popularity_button_4).setOnClickListener(upsellClickListener);

      // An interested-in value of 2 picks the "guys" string, 1 picks "girls", and any other value
      // picks "members". For example, a user interested in 1 sees the upsell text worded for
      // girls.
      String gameName =  myself.getInterestedInInt() == 2 ? getString(R.string.guys) :
          (myself.getInterestedInInt() == 1 ? getString(R.string.girls) : getString(R.string.members));
      TextView textView1 = (TextView) findViewById(R.id.popularity_text_1);
      textView1.setText(getString(R.string.get_seen_first_by, gameName));
    }
  }

  private void loadThumbnails(User myself) {
    // The two arrays pair up by index: the picture view and the icon for each of the four slots.
    int picIds[] = { R.id.popularity_pic_1, R.id.popularity_pic_2, R.id.popularity_pic_3, R.id.popularity_pic_4 };
    int iconIds[] = { R.id.popularity_icon_1, R.id.popularity_icon_2, R.id.popularity_icon_3, R.id.popularity_icon_4 };
    ImageLoader loader = new ImageLoader(false);
    // Profile pictures come first and backstage pictures follow, so the thumbnails appear in that
    // order.
    List<Picture> pictures = new ArrayList<Picture>();
    if (myself.getProfilePictures() != null) {
      pictures.addAll(myself.getProfilePictures());
    }
    if (myself.getBackstagePictures() != null) {
      pictures.addAll(myself.getBackstagePictures());
    }

    // All four slots are filled by cycling through the available pictures; with two pictures, the
    // slots get pictures 0, 1, 0, 1. With no pictures, only the icons are hidden and the image
    // views are left as they were.
    for (int i = 0; i < 4; i++) {
      ImageView imageView = (ImageView) findViewById(picIds[i]);
      if (pictures.size() > 0) {
        Picture picture = pictures.get(i % pictures.size());
        // The "_tn.jpg" thumbnail is requested first, with "_tn320.jpg" as the backup URL. A
        // placeholder is shown while it loads, and the image is drawn as a circle.
        String url1 = picture.getUrl() + "_tn.jpg";
        String url2 = picture.getUrl() + "_tn320.jpg";
        loader.loadRequest(new ImageRequest(imageView, url1)
          .setBackupUrl(url2)
          .setPlaceholder(UserListItemHolder.defaultThumbnailBitmapForUser(myself))
          .setCircle(true));
        findViewById(iconIds[i]).setVisibility(View.VISIBLE);
      } else {
        findViewById(iconIds[i]).setVisibility(View.INVISIBLE);
      }
    }
  }

  private void refresh() {
    if (needsUpdate()) {
      resetViews();
      // The cache is cleared before the request, so the receiver's null check passes only if fresh
      // data is published during this request.
      popularityData = null;
      requestUpdate();
    } else {
      updateView();
    }
  }

  /**
   * Non-null only while a request is waiting for the broadcast. Both onPause and the receiver
   * itself clear it.
   */
  BroadcastReceiver updateReceiver;

  private void requestUpdate() {
    updateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (popularityData != null) {
          updateView();
        } else {
          Toast.makeText(Popularity.this, R.string.no_connectivity, Toast.LENGTH_LONG).show();
          finish();
        }
        hideProgress();
        context.unregisterReceiver(this);
        updateReceiver = null;
      }
    };
    // Alpha is reset to 1 because hideProgress fades it to 0 and leaves it there.
    progressView.setAlpha(1f);
    progressView.setVisibility(View.VISIBLE);
    // The receiver is registered before the refresh call, so a broadcast sent during or right
    // after that call is not missed.
    IntentFilter filter = new IntentFilter("popularity_updated");
    registerReceiver(updateReceiver, filter);
    UserService.refreshCurrentUser(this);
  }

  /**
   * The show methods fade a view in only when it is not already visible. Hiding everything here
   * makes the next data load animate again.
   */
  private void resetViews() {
    chart.setVisibility(View.INVISIBLE);
    progressView.setVisibility(View.GONE);
    findViewById(R.id.popularity_cell_1).setVisibility(View.GONE);
    findViewById(R.id.popularity_cell_2).setVisibility(View.GONE);
    findViewById(R.id.popularity_cell_3).setVisibility(View.GONE);
    findViewById(R.id.popularity_cell_4).setVisibility(View.GONE);
    meter.setVisibility(View.INVISIBLE);
    levelText.setVisibility(View.INVISIBLE);
    title.setVisibility(View.INVISIBLE);
    detailsView.setVisibility(View.GONE);
  }

  private void hideProgress() {
    // The view is set to GONE only when the 200 ms fade ends, so it stays visible while fading.
    progressView.animate().alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {}
      @Override public void onAnimationRepeat(Animator animation) {}
      @Override public void onAnimationCancel(Animator animation) {}
      @Override public void onAnimationEnd(Animator animation) {
        progressView.setVisibility(View.GONE);
      }
    }).start();
  }

  private void showPopularity(ProfileStats stats) {
    // The level comes from the cached popularityData, not from the stats argument, which is used
    // only for the search rank. The popularity_levels string array needs at least levels.length +
    // 1 entries, or the lookup below goes out of bounds.
    int level = Popularity.currentLevel();
    if (!PremiumUtils.isVipSubscribed()) {
      TextView textView2 = (TextView) findViewById(R.id.popularity_text_2);
      textView2.setText(getString(R.string.you_are_now_number, stats.searchRank));
    }

    String[] levels = getResources().getStringArray(R.array.popularity_levels);
    levelText.setText(levels[level]);
    if (levelText.getVisibility() != View.VISIBLE) {
      levelText.setAlpha(0f);
      levelText.setVisibility(View.VISIBLE);
      levelText.animate().setDuration(500).alpha(1f).start();
    }

    // The same level index sets the meter drawable's level.
    meter.getDrawable().setLevel(level);
    if (meter.getVisibility() != View.VISIBLE) {
      meter.setAlpha(0f);
      meter.setVisibility(View.VISIBLE);
      meter.animate().setDuration(500).alpha(1f).start();
    }

    if (title.getVisibility() != View.VISIBLE) {
      title.setAlpha(0f);
      title.setVisibility(View.VISIBLE);
      title.animate().setDuration(500).alpha(1f).start();
    }

    // The four cells fade in 100 ms apart, and each fade lasts 200 ms.
    fadeInDelayed(R.id.popularity_cell_1, 0);
    fadeInDelayed(R.id.popularity_cell_2, 100);
    fadeInDelayed(R.id.popularity_cell_3, 200);
    fadeInDelayed(R.id.popularity_cell_4, 300);

  }
  
  /**
   * Does nothing for a view that is already visible, so repeated refreshes don't restart its
   * animation.
   */
  private void fadeInView(View view, int delay) {
    if (view.getVisibility() != View.VISIBLE) {
      view.setAlpha(0f);
      view.setVisibility(View.VISIBLE);
      view.animate().setDuration(200).alpha(1f).setStartDelay(delay).start();
    }
  }

  private void fadeInDelayed(int resId, int delay) {
    fadeInView(findViewById(resId), delay);
  }


  private void showChart() {
    // Runs only on the first show after a reset, so the chart animates once per data load.
    if (chart.getVisibility() != View.VISIBLE) {
      chart.startAnimation();
      chart.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onSelectionChanged(int newIndex) {
    // An index of -1 means nothing is selected, which closes the panel.
    if (newIndex == -1) {
      hideDetailsPanel();
    } else {
      selectDay(newIndex);
    }
  }

  private void selectDay(int newIndex) {
    // If the panel is already open, the arrow slides to the new day. If it is closed, the panel
    // expands and the arrow jumps into place without animation.
    if (detailsView.getVisibility() == View.VISIBLE) {
      showDetails(newIndex);
    } else {
      expandDetails(newIndex);
    }
  }

  private void showDetails(int newIndex) {
    detailsView.setVisibility(View.VISIBLE);
    showDayInfo(newIndex, true);
  }

  /**
   * Requires popularityData to be non-null. Both callers ensure this: refresh calls it only when
   * needsUpdate is false, and the receiver checks for null first.
   */
  private void updateView() {
    chart.setPopularityData(popularityData);
    // The delayed selection is scheduled only when the chart is still hidden, that is, on the
    // first render after a reset. It selects the last day, after 1000 ms.
    if (popularityData.dailyStats.size() > 0 && chart.getVisibility() != View.VISIBLE) {
      // Select the last day once the chart has had time to appear.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          chart.setSelection(popularityData.dailyStats.size() - 1);
        }
      }, 1000);
    }
    showChart(); // <= that's when the actual animation starts
    showPopularity(popularityData);
  }

  private void showDayInfo(int index, boolean animate) {
    // The index must be a valid position in dailyStats.
    ProfileStats.DailyStat dailyStat = popularityData.dailyStats.get(index);
    Calendar date = popularityData.dateForIndex(index);

    // The month is shown as its short name in the default locale, upper-cased. The day is
    // zero-padded, so the 5th shows as "05".
    final String month = date.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
    monthText.setText(month.toUpperCase());
    dayText.setText(String.format("%02d", date.get(Calendar.DAY_OF_MONTH)));
    profileViewsText.setText(getString(R.string.x_profile_views, dailyStat.profileViews));
    chatRequestsText.setText(getString(R.string.x_chat_requests_received, dailyStat.chatRequests));
    likesText.setText(getString(R.string.x_likes_in_interested_game, dailyStat.interested));

    // The arrow's x is the chart point's x minus 10 dp. For example, a point at 300 px on a screen
    // where 10 dp is 20 px gives 280.
    int x = chart.getPointX(index) - AppUtils.dpToPx(10f);
    if (animate) {
      detailsArrow.animate().x(x).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    } else {
      detailsArrow.setX(x);
    }
  }

  private void expandDetails(int index) {
    // The panel expands over 500 ms.
    ViewAnimations.expand(detailsView, 500);
    showDayInfo(index, false);
  }

  private void hideDetailsPanel() {
    // The panel collapses only if it is not already GONE, so repeated deselection doesn't run the
    // collapse again.
    if (detailsView.getVisibility() != View.GONE) {
      ViewAnimations.collapse(detailsView, 500);
    }
  }


}
