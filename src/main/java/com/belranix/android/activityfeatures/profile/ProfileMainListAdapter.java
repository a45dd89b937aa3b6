/*
 * A sticky-header list adapter for a profile screen. Row 0 is always a header row, and the rows
 * after it depend on the current Mode: in BUZZ they come from a delegated ProfileBuzzSection, and
 * in INFO or INSIGHTS there is one extra row holding a prebuilt view. Each showX method changes
 * the mode and then calls notifyDataSetChanged, so the list rebuilds with the new count and view
 * types. getViewTypeCount reads buzzAdapter in every mode, so setBuzzAdapter must run before the
 * list first asks for types. Reads and writes of buzzAdapter are synchronized on this adapter.
 */
package com.belranix.android.activityfeatures.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.belranix.android.connector.User;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import unnamed.FeatureActivity;
import unnamed.ImageListAdapter;
import unnamed.ProfileBuzzSection;
import unnamed.ProfileEngagementView;

public class ProfileMainListAdapter extends ImageListAdapter implements StickyListHeadersAdapter {
    private ProfileEngagementView headerProvider;
    private FeatureActivity context;
    private View headerRowView;
    private View insightsView;
    private View infoView;
    private Mode mode = Mode.BUZZ;
    private ProfileBuzzSection buzzAdapter;

    enum Mode {
        BUZZ,
        INFO,
        INSIGHTS
    }

    public ProfileMainListAdapter(FeatureActivity context) {
        super(context);
        this.context = context;
    }

    @Override
    public long getHeaderId(int i) {
        // Every position returns the same id, -1, so no row differs from another in header
        // grouping.
        return -1;
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        synchronized (this) {
            // Types 0, 1 and 2 are reserved for the header row, the info view and the insights
            // view, and buzz types are shifted up by 3. For example, a buzz section with 2 types
            // gives 5 in total, and its type 1 is reported as 4.
            return 3 + buzzAdapter.getViewTypeCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        // Position 0 is the header row in every mode, so buzz rows sit one position lower. For
        // example, list position 5 asks buzzAdapter for the type of its item 4 and then adds 3.
        if (position == 0) {
            result = 0;
        } else if (mode == Mode.BUZZ) {
            synchronized (this) {
                result = 3 + buzzAdapter.getItemViewType(position - 1);
            }
        } else if (mode == Mode.INFO) {
            result = 1;
        } else if (mode == Mode.INSIGHTS) {
            result = 2;
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public int getCount() {
        if (mode == Mode.INFO || mode == Mode.INSIGHTS) {
            return 2;   // The header row and the info or insights view
        } else {
            synchronized (this) {
                // The extra 1 is the header row, so an empty buzz section still gives a count of
                // 1.
                return buzzAdapter.getCount() + 1;
            }
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View result = null;
        if (position == 0) {
            // When no header row has been set, a fresh blank View stands in, so row 0 never gets
            // null.
            if (headerRowView == null) {
                result = new View(context);
            } else {
                result = headerRowView;
            }
        } else if (mode == Mode.INFO) {
            result = infoView;
        } else if (mode == Mode.INSIGHTS) {
            result = insightsView;
        } else if (mode == Mode.BUZZ) {
            synchronized (this) {
                // The convert view is passed through unchanged. Buzz types are offset
                // consistently, so a recycled view was made for the same buzz type.
                result = buzzAdapter.getView(position - 1, view, viewGroup);
            }
        } else {
            result = new View(viewGroup.getContext());
            result.setLayoutParams(new AbsListView.LayoutParams(-1, 100));
            result.setBackgroundColor(0);
        }
        return result;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        // Without a provider, the sticky header is an empty View.
        if (headerProvider != null) {
            return headerProvider.getView(viewGroup, view);
        }
        return new View(getContext());
    }

    public void setHeaderProvider(ProfileEngagementView headerProvider) {
        this.headerProvider = headerProvider;
    }

    public void notifyBuzzChanged() {
        // This only redraws when the buzz rows are on screen, since in other modes buzz data does
        // not affect the rows.
        if (mode == Mode.BUZZ) {
            notifyDataSetChanged();
        }
    }

    public void notifyInfoChanged() {
        if (mode == Mode.INFO) {
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void onUserChanged(User user) {
        notifyDataSetChanged();
    }

    /**
     * Shift to displaying the user's buzz.
     */
    public void showBuzz() {
        mode = Mode.BUZZ;
        notifyDataSetChanged();
    }

    /**
     * Shift to displaying the user's info.
     */
    public void showInfo() {
        mode = Mode.INFO;
        notifyDataSetChanged();
    }

    public void showInsights() {
        // This gives a two-row list made of the header row and insightsView.
        mode = Mode.INSIGHTS;
        notifyDataSetChanged();
    }

    public void setHeaderRowView(View headerRowView) {
        // The view is only stored. The list picks it up on its next getView, for example after
        // refresh().
        this.headerRowView = headerRowView;
    }

    public void setInfoView(View infoView) {
        this.infoView = infoView;
    }

    public void setInsightsView(View insightsView) {
        this.insightsView = insightsView;
    }

    public void setBuzzAdapter(ProfileBuzzSection buzzAdapter) {
        synchronized (this) {
            this.buzzAdapter = buzzAdapter;
        }
    }

    public Mode getMode() {
        return mode;
    }
}
