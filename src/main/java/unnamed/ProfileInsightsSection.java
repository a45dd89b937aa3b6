/*
 * Shows insights about another user's profile. For VIP subscribers, an InsightsTask fetches them
 * in the background and fills the texts; everyone else sees a locked area whose unlock button
 * opens the premium upsell. The layout variant is chosen once from the server config at
 * construction. setUserId reworks the view only when the id changes or an override is passed.
 * refreshIfChanged compares the VIP state implied by the current view with the live subscription
 * and renders again when they differ.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belranix.android.activities.Popularity;
import com.belranix.android.activities.upsell_carousel.PremiumCarouselActivity;
import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import org.json.JSONObject;

public class ProfileInsightsSection {

    private View view;
    /**
     * -1 means no user yet; setUserId ignores ids of zero or below as well as the current user's
     * own id.
     */
    private long userId = -1;
    private InsightsTask insightsTask;

    public ProfileInsightsSection(ProfileFeature feature, FeatureActivity activity) {
        // The header variant is used when the server config enables it; setUserId reads the same
        // flag again to decide which premium rows to toggle.
        @SuppressWarnings("ConstantConditions")
        final @LayoutRes int layoutRes = (ServerConfigManager.getCurrentConfig().isProfileHeaderInsightsEnabled()) ? R.layout.profile_header_insights : R.layout.profile_insights;
        view = LayoutInflater.from(activity).inflate(layoutRes, null);
    }

    public View getView() {
        return view;
    }

    /**
     * Looks the view up by id and does nothing when the chosen layout lacks it; setText below also
     * skips views that are not TextViews.
     */
    private void setVisibility(@IdRes int id, int visibility) {
        View target = view.findViewById(id);
        if (target != null) {
            target.setVisibility(visibility);
        }
    }

    private void setText(@IdRes int id, CharSequence value) {
        View target = view.findViewById(id);
        if (target instanceof TextView) {
            ((TextView)target).setText(value);
        }
    }

    public void setUserId(long id, boolean overrideCachedUserVip) {
        // The viewer's own profile and ids of zero or below never get insights.
        if (id == UserService.getCurrentUserId() || id <= 0) {
            return;
        }

        boolean isVip = PremiumUtils.isVipSubscribed();

        // Repeated calls with the same id do nothing unless overrideCachedUserVip is set, which
        // refreshIfChanged does when the VIP state differs.
        if (userId != id || overrideCachedUserVip) {
            userId = id;

            //non premium area
            setVisibility(R.id.profile_insights_nonpremmium, isVip? View.GONE: View.VISIBLE);
            setVisibility(R.id.profile_insights_arrow, isVip? View.GONE: View.VISIBLE);

            boolean isHeaderVersion = ServerConfigManager.getCurrentConfig().isProfileHeaderInsightsEnabled();
            //premium area
            if(!isHeaderVersion) {
                setVisibility(R.id.profile_insights_message_seen, isVip ? View.VISIBLE : View.GONE);
                setVisibility(R.id.profile_insights_last_online, isVip ? View.VISIBLE : View.GONE);
                setVisibility(R.id.profile_insights_signup, isVip ? View.VISIBLE : View.GONE);
                setVisibility(R.id.profile_insights_popularity, isVip ? View.VISIBLE : View.GONE);
                View container = view.findViewById(R.id.profile_insights_texts);
                container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), AppUtils.dpToPx(isVip ? 16 : 30), container.getPaddingBottom());
            }

            if (isVip) {
                // An unfinished earlier request is cancelled so its result cannot overwrite the
                // new user's.
                if (insightsTask != null && insightsTask.getStatus() != AsyncTask.Status.FINISHED) {
                    insightsTask.cancel(true);
                }
                insightsTask = new InsightsTask();
                insightsTask.execute();

            } else {

                // The click handler reads the userId field at click time, so it sends whichever
                // user is shown at that moment.
                view.findViewById(R.id.profile_insights_unlock_button).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Context context = view.getContext();
                                Intent upsellIntent = PremiumCarouselActivity.createIntent(context, "insights",
                                        "insights");
                                upsellIntent.putExtra("userId", userId);
                                context.startActivity(upsellIntent);
                            }
                        }
                );
            }
        }

    }

    public void setUser(User user, boolean overrideCachedUserVip) {
        if (user != null) {
            setUserId(user.getId(), overrideCachedUserVip);
        }
    }

    public void refreshIfChanged() {
        // The non-premium area is hidden only for VIP, so its visibility tells which state was
        // last rendered.
        boolean vip = view.findViewById(R.id.profile_insights_nonpremmium).getVisibility() != View.VISIBLE;
        if (vip != PremiumUtils.isVipSubscribed()) {
            setUserId(userId, true);
        }
    }

    /**
     * Inner class, so it reads the section's userId and views; doInBackground reads userId on the
     * worker thread.
     */
    class InsightsTask extends AsyncTask<Void, Void, JSONObject> {
        private InsightsTask() {
        }

        @Override
        protected void onPreExecute() {
            // Texts are INVISIBLE rather than GONE so their space stays reserved while loading;
            // after a null result or a cancel they stay hidden.
            setVisibility(R.id.profile_insights_texts, View.INVISIBLE);
            setVisibility(R.id.profile_insights_progress, View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return InsightsRestCalls.getUserInsights(userId);
        }

        @Override
        protected void onCancelled() {
            setVisibility(R.id.profile_insights_progress, View.GONE);
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            setVisibility(R.id.profile_insights_progress, View.GONE);
            if (data != null) {
                Context context = view.getContext();

                setVisibility(R.id.profile_insights_texts, View.VISIBLE);

                boolean messageRead = data.optBoolean("last_message_read");
                setText(R.id.profile_insights_message_seen, messageRead ?
                        context.getString(R.string.common_yes) : context.getString(R.string.common_no));

                // optLong and optInt return 0 for missing keys, so an absent time is shown
                // relative to the epoch instant and an absent score as the level for 0.
                long lastOnline = data.optLong("last_online");
                setText(R.id.profile_insights_last_online, DateUtils.getRelativeTimeSpanString(lastOnline));

                long memberSince = data.optLong("member_since");
                // The 24-hour minimum resolution reports the signup time in days or coarser, never
                // in hours or minutes.
                setText(R.id.profile_insights_signup, DateUtils.getRelativeTimeSpanString(memberSince,
                            System.currentTimeMillis(), 24 * DateUtils.HOUR_IN_MILLIS));

                int popularityScore = data.optInt("popularity_score");
                // The level both indexes the popularity_levels string array and becomes the level
                // of the text's left compound drawable.
                int level = Popularity.levelFor(popularityScore);
                String[] popularityLevels = context.getResources().getStringArray(R.array.popularity_levels);
                TextView popularityView = (TextView)view.findViewById(R.id.profile_insights_popularity);
                popularityView.setText(popularityLevels[level]);
                Drawable drawable = popularityView.getCompoundDrawables()[0];
                if (drawable != null) {
                    drawable.setLevel(level);
                }
            }
        }
    }
}
