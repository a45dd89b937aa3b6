/*
 * Feeds one profile's buzz (news) list into a sectioned profile list. Section positions map to a
 * BuzzFeedAdapter plus a single info row, which shows either a progress bar or a message. Loads
 * run through a NewsTask started from setUser, reloadBuzz, reloadFromStart or an idle or fling
 * scroll, and only one is kept because each start cancels the previous one. The loaded and hasMore
 * flags decide how many rows the section reports and whether the trailing row shows progress.
 * Every change to the list ends in feature.notifyBuzzChanged so the host list redraws.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.belranix.android.activityfeatures.profile.ProfileFeature;
import com.belranix.android.connector.News;
import com.belranix.android.connector.User;
import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileBuzzSection implements AbsListView.OnScrollListener, ActivityTaskHost {

    private ProfileFeature feature;

    private BuzzFeedAdapter adapter;
    private User user;
    private boolean loaded;
    private boolean hasMore;
    private View infoRow = null;
    private View infoText = null;
    private View progressBar = null;
    /**
     * Static, so a request made through setForceReload applies to whichever instance next calls
     * reloadBuzz, and that call clears it.
     */
    private static boolean forceReload = false;
    /**
     * The most recent load task; startBuzzTask replaces it rather than queuing another.
     */
    private NewsTask buzzTask;

    public ProfileBuzzSection(final ProfileFeature feature, FeatureActivity activity) {

        this.loaded = false;
        this.hasMore = true;
        this.feature = feature;

        adapter = new BuzzFeedAdapter(activity, false, feature.getUserId());

        // Inflated once and reused as the single non-news row, either after the items or in place
        // of them.
        infoRow = activity.getLayoutInflater().inflate(R.layout.profile_buzz_info_row, null, false);
        infoText =infoRow.findViewById(R.id.buzz_info_text);
        progressBar = infoRow.findViewById(R.id.buzz_progress_bar);

    }

    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams params = infoRow.getLayoutParams();
        if (params != null) {
            // With an ads carousel present and no progress to show, the row shrinks to 1 pixel;
            // otherwise it is 40 dp tall. Params are null until the row is attached to a parent,
            // and then only the visibility changes apply.
            params.height = (feature.adsCarouselAdapter != null && !show)? 1:AppUtils.dpToPx(40);
            infoRow.setLayoutParams(params);
        }
    }

    public void setUser(User user, boolean ignoreChanges) {

        // Work is done when forced, when either user is null, when the id differs, or when nothing
        // is loaded and no task is running. The same user with loaded data or an active task is
        // left alone.
        if (ignoreChanges || this.user == null || user == null || this.user.getId() != user.getId() || (!isLoaded() && !isBuzzTaskRunning() )) {
            this.user = user;
            loaded = false;

            if (this.user == null) {
                //clear and return empty view
                adapter.clear();
                updateFeature();
            } else {
                // These users get no buzz: the section is marked loaded with an empty adapter, so
                // getCount returns 1 and the info row shows its text instead of progress.
                if (this.user.isMeetMeUser()) {
                    loaded = true;
                    adapter.clear();

                    updateFeature();
                } else {
                    // The adapter keeps its existing items here; the new task gets the buzz id of
                    // the last one through lastNewsId.
                    adapter.setProfileId(this.user.getId());
                    updateFeature();

                    DebugLog.logVerbose("skouttempbuzz", "restart task 4");
                    startBuzzTask();

                }
            }
        }
    }

    public void refresh() {
        if(user != null) {
            setUser(user, false);
        }
    }

    public void onEmpty() {
    }

    private void updateFeature() {
        feature.notifyBuzzChanged();
    }

    /**
     * hasMore takes appendToFeed directly, so false stops scroll-triggered loading and drops the
     * trailing progress row. A null list leaves both flags unchanged but still notifies the
     * feature.
     */
    public void appendNews(List<News> news, boolean appendToFeed) {
        if (news != null) {
            for (News item : news) {
                adapter.addNews(item);
            }
            loaded = true;
            hasMore = appendToFeed;
        }

        updateFeature();
    }

    public int getCount() {
        if (loaded) {
            int showInfoRow = (hasMore ? 1 : 0);
            int itemsCount = (adapter != null ) ? adapter.getCount() : 0;
            // Example: loaded with 5 items and hasMore gives 6 rows, the sixth being the progress
            // row. Loaded with 0 items gives 1 row whatever hasMore is, and getView fills it with
            // the info text.
            return itemsCount > 0? itemsCount + showInfoRow : 1;
        } else {
            return 1; //we show progress
        }
    }

    public View getView(int sectionPosition, View convertView, ViewGroup parent) {

        View view = null;
        if (loaded) {

            if(adapter.getCount() > 0) {
                // Positions past the adapter's items can only be the trailing row that getCount
                // adds when hasMore is true.
                if (sectionPosition < adapter.getCount()) {
                    view = adapter.getView(sectionPosition, convertView, parent);
                } else {
                    showProgress(true);
                    view = infoRow;
                }
            } else {
                showProgress(false);
                view = infoRow;
            }

        } else {
            showProgress(true);
            view = infoRow;
        }

        return view;
    }

    public void reloadBuzz() {
        // While a task runs nothing is reloaded, but visible items are still pruned by removeRead
        // at the end.
        if (isBuzzTaskRunning()) {
            //skip
        } else {
            //run a full reload of the list when one was requested
            if (shouldForceReload()){
                setForceReload(false);
                reloadFromStart();
            } else {
                if (!loaded) {
                    DebugLog.logVerbose("skouttempbuzz", "restart task 1");
                    startBuzzTask();
                }
            }

            // The adapter is rebuilt from NewsCache for the feature's user, so it ends up holding
            // the cached items whether or not a task was just started above.
            if (adapter != null) {
                adapter.clearItems(false);
                ArrayList<News> allNews = NewsCache.getNewsByGroup(feature.getUserId());
                for (int i = 0; i < allNews.size(); i++) {
                    adapter.addNewsAndSync(allNews.get(i), false);
                }
                updateFeature();
            }
        }

        //remove from cache
        removeRead();

    }

    private boolean isBuzzTaskRunning(){
        // PENDING counts as running, so a task that has been executed but not yet begun still
        // blocks reloads.
        return buzzTask != null && (buzzTask.getStatus() == AsyncTask.Status.RUNNING || buzzTask.getStatus() == AsyncTask.Status.PENDING);
    }

    private void startBuzzTask() {
        // Only one task is kept; the previous one is cancelled before its replacement is created.
        cancelBuzzTask();

        if (user != null) {
            buzzTask = new NewsTask(this, user.getId(), lastNewsId());
            buzzTask.execute();
        }
    }

    /**
     * Returns the buzz id of the adapter's last item, or null when the adapter is empty or that
     * item is null. A load from an empty list therefore passes no id.
     */
    private String lastNewsId() {
        News lastNews = null;
        if (adapter != null && adapter.getCount() > 0) {
            lastNews = (News)adapter.getItem(adapter.getCount() - 1);
            if (lastNews != null) {
                return lastNews.getBuzzId();
            }
        }

        return null;
    }

    private void cancelBuzzTask() {
        if (buzzTask != null) {
            buzzTask.cancel(true);
        }
    }

    public void reloadFromStart() {
        // Clearing before the task starts makes lastNewsId return null, so the task begins from
        // the top.
        loaded = false; //reset
        adapter.clear();
        updateFeature();

        DebugLog.logVerbose("skouttempbuzz", "restart task 3");
        startBuzzTask();
    }

    public void refreshView() {
        removeRead();
        updateFeature();
    }

    public int getItemViewType(int sectionPosition) {
        // -1 matches AdapterView.ITEM_VIEW_TYPE_IGNORE, so the info row is kept out of the
        // adapter's view recycling. With hasMore false, every position delegates to the adapter.
        return  (loaded && adapter.getCount() != 0 && (!hasMore || sectionPosition <adapter.getCount()))? adapter.getItemViewType(sectionPosition): -1 ;
    }

    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }


    @Override
    public void onScroll(AbsListView view, int topItemPosition, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // The touch-capture overlay is hidden while a finger drags the list and shown again once
        // the list flings or comes to rest.
        if(scrollState == SCROLL_STATE_TOUCH_SCROLL && feature.touchCaptureView != null) {
            feature.touchCaptureView.setVisibility(View.GONE);
        }

        if(scrollState == SCROLL_STATE_IDLE ||
                scrollState == SCROLL_STATE_FLING) {
            if (feature.touchCaptureView != null) {
                feature.touchCaptureView.setVisibility(View.VISIBLE);
            }

            // Scroll-driven paging needs three things: the feature must allow it, a first load
            // must have finished, and the last append must have reported more items.
            if (canAutoLoad() && loaded && hasMore) {
                DebugLog.logVerbose("skouttempbuzz", "restart task 2");
                startBuzzTask();
            }

        }
        if (scrollState == SCROLL_STATE_IDLE) {
            updateEngagementLayout(view);
        }
    }

    private boolean canAutoLoad() {
        return feature.canSwipeToLast();
    }

    private void removeRead() {
        if(adapter == null)
            return;

        boolean dataSetChanged = false;
        // Walks backwards so removing an item does not shift the indexes still to be visited. Each
        // item whose isVisible() is true leaves both the adapter and NewsCache.
        for(int i=adapter.getCount()-1; i>=0; i--) {
            News news = (News) adapter.getItem(i);
            if(news.isVisible()) {
                dataSetChanged = true;
                adapter.remove(news);
                NewsCache.removeNews(news.getBuzzId());
            }
        }

        if(dataSetChanged) {
            updateFeature();
        }
    }

    public static boolean shouldForceReload() {
        return forceReload;
    }

    public static void setForceReload(boolean flag) {
        forceReload = flag;
    }

    public boolean isLoaded() {
        return loaded;
    }

    private void updateEngagementLayout(AbsListView view) {
        if (feature.touchCaptureView == null) {
            return;
        }

        boolean isLandSupported = ProfileFeature.isLandscapeLayout(view.getContext());

        // Resizes the touch capture view to match the header section
        if(!isLandSupported) {
            View actionContainer = view.findViewById(R.id.profile_engagement_buttons);
            View headerSection = actionContainer != null? (View)actionContainer.getParent(): null;
            View tabBar = view.findViewById(R.id.profile_tabs);

            if (headerSection != null) {
                int distanceFromTab = 0;

                // A negative top means the header has scrolled partly off screen, and the margin
                // is then clamped to 0. Example: top -120 gives a distance of 0, and top 200 gives
                // 200.
                if (headerSection.getTop() > 0) {
                    distanceFromTab = headerSection.getTop();
                }

                // isLandSupported is false in this branch. With a tab bar, the result is the
                // header height when an ads carousel exists, or otherwise the list height minus
                // the header's top. Without a tab bar, it is the header height.
                int captureRegionHeight = tabBar != null ? isLandSupported?
                        feature.adsCarouselAdapter != null ?
                                (view.getFirstVisiblePosition() == 0 ? (headerSection.getHeight()+tabBar.getHeight()+tabBar.getTop()) : headerSection.getHeight())
                                : view.getHeight()
                        : feature.adsCarouselAdapter != null ?
                        (headerSection.getHeight())
                        : view.getHeight() - distanceFromTab
                        : headerSection.getHeight();

                ViewGroup.MarginLayoutParams captureViewLayout = (ViewGroup.MarginLayoutParams) feature.touchCaptureView.getLayoutParams();
                captureViewLayout.topMargin = distanceFromTab;
                captureViewLayout.height = captureRegionHeight;
                feature.touchCaptureView.setLayoutParams(captureViewLayout);
            }
        }
    }

}
