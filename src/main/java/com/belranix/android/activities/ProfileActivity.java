/*
 * Hosts the profile screen and delegates its content to a ProfileFeature. That feature is
 * registered as an extension alongside a popup manager, a banner ad, a toolbar and a header.
 * Between onStart and onStop the screen listens for two broadcasts. A new-gift broadcast reloads
 * gifts and then refreshes the VIP and info sections; an icebreaker-unlock broadcast updates the
 * chat lock. When sending a gift returns successfully, the returned gift is added to the profile,
 * or the user is reloaded if no gift came back.
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.Gift;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.List;

import unnamed.AdConfig;
import unnamed.BannerAdFeature;
import unnamed.FeatureActivity;
import unnamed.HeaderComponent;
import unnamed.GiftLoadTask;
import unnamed.MainPopupManager;
import unnamed.DebugLog;
import unnamed.ToolbarFeature;
import unnamed.WatchToUnlock;

public class ProfileActivity extends FeatureActivity implements GiftLoadTask.GiftListener {

  /**
   * Created together with the activity, so its content view is ready when readArguments calls
   * setContentView.
   */
  ProfileFeature feature = new ProfileFeature(this);

  private final GiftReceiver giftReceiver = new GiftReceiver();

  class GiftReceiver extends BroadcastReceiver {
    private GiftReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
      if (feature != null) {
        // The activity is the task's listener, so onGiftsLoaded runs when the load finishes.
        new GiftLoadTask(feature.getUserId(), ProfileActivity.this).execute();
      }
    }
  }

  public long getProfileUserId() {
    // Returns -1 when there is no feature.
    return feature != null ? feature.getUserId() : -1;
  }

  @Override
  public void onGiftsLoaded(List<Gift> gifts) {
    // The loaded list itself is not used; finishing the load only triggers the refresh.
    feature.refreshVipAndInfo();
  }

  @Override
  public void readArguments(Bundle bundle) {
    super.readArguments(bundle);
    setContentView(feature.getContentView());
  }

  @Override
  protected void onStart() {
    super.onStart();
    registerReceiver(giftReceiver, new IntentFilter("com.belranix.android.NEW_GIFT"));
    final IntentFilter filter = new IntentFilter("com.belranix.android.ICEBREAKER_USER_UNLOCKED");
    registerReceiver(iceBreakerReceiver, filter);
  }

  @Override
  protected void onStop() {
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
    // that exception is ignored for each receiver separately.
    try {
      unregisterReceiver(giftReceiver);
    } catch (IllegalArgumentException ignore) {}
    try {
      unregisterReceiver(iceBreakerReceiver);
    } catch (IllegalArgumentException ignore) {}

    super.onStop();
  }

  /**
   * Refreshes the profile once a user has been unlocked.
   */
  private BroadcastReceiver iceBreakerReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (feature != null)
        feature.updateChatLock();
    }
  };

  @Override
  public void initExtensions() {
    super.initExtensions();
    extensions.add(feature);
    extensions.add(new MainPopupManager());
    extensions.add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
    extensions.add(new ToolbarFeature());
    // The feature receives its host after it has been added to the extensions.
    feature.setHost(this);
    addExtension(new HeaderComponent());
  }

  @Override
  protected void onResume() {
    // The banner ad is told about the profile content and its holder view before super.onResume
    // runs.
    BannerAdFeature.get(this).setNotMovableAboveViews(feature.getContentView());
    BannerAdFeature.get(this).updateFeature(this, R.id.profile_listview_main_holder, -1);

    super.onResume();
    restartIfLoggedOut();
    if (feature != null) {
      feature.setWatchToUnlock(WatchToUnlock.shouldShowHeader(this));
    }
  }

  public ProfileFeature getFeature() {
    return feature;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Handled only for request code 8329 with RESULT_OK. The sent gift, if any, is read from the
    // "SendGiftFeature:selectedGift" extra.
    if (requestCode == 8329 && resultCode == Activity.RESULT_OK) {
      final Gift sentGift = (data == null ? null : (Gift) data.getSerializableExtra("SendGiftFeature:selectedGift"));
      if (sentGift != null) {
        DebugLog.logVerbose("skoutgift", "got gift activity result: " + sentGift);
        feature.addGift(sentGift);
      } else {
        DebugLog.logDebug("skoutgift", "got gift activity result with no sentGift");
        getFeature().reloadUser();
      }
    }
  }

  @Override
  public void onExtraInit() {
    // The "backstage" event is recorded first, then the backstage is unlocked on the feature if
    // there is one.
    AdConfig.recordEvent("backstage");
    if (feature != null) {
      feature.unlockBackstage(true);
    }
  }
}
