/*
 * Search screen for passport destinations. Typing in the field starts throttled searches once the
 * text is longer than two characters, and the search or Enter key starts one directly. Each search
 * runs a DestinationSearchTask, which cancels any earlier pending or running one, queries
 * PassportApi on a background thread and then replaces the adapter contents or shows the empty
 * view. An OK result for request code 9015 is handed to this screen's caller, and the content
 * width is applied again after configuration changes.
 */
package com.belranix.android.activities.passport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.utils.AsyncTask;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.CancelableTask;
import unnamed.PassportApi;
import unnamed.ActivityTaskHost;
import unnamed.SearchDestinationAdapter;
import unnamed.TravelErrorActivity;

public class PassportSearchDestinationsActivity extends TravelErrorActivity implements
        ActivityTaskHost {

    private EditText searchField;
    private Button clearButton;
    private Button cancelButton;
    private ListView resultsList;
    private SearchDestinationAdapter adapter;
    private View progressBar;
    private View noItemsView;
    private DestinationSearchTask searchTask;

    // while typing, at most one search is started every searchDelayMs milliseconds
    private final int searchDelayMs = 500;
    /**
     * -1 means no search has run yet, so the first qualifying keystroke passes the time check.
     */
    private long lastSearchTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!AppUtils.isTablet((Context) this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_search_destinations_activity);
        // Width limits are applied here and again in onConfigurationChanged.
        applyContentWidth();
        initViews();
    }

    private void initViews() {
        resultsList = (ListView) findViewById(R.id.passport_destinations_list);
        adapter = new SearchDestinationAdapter(this, new ArrayList<PassportDestination>());
        resultsList.setAdapter(adapter);
        resultsList.setVisibility(View.VISIBLE);

        searchField = (EditText) findViewById(R.id.passport_search_field);
        searchField.addTextChangedListener(textWatcher);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key. This path skips the length and time limits used
                // while typing, so e.g. a two-letter query still searches.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    hideKeyboard(v);
                    PassportSearchDestinationsActivity.this.startSearch(PassportSearchDestinationsActivity.this.searchField.getText().toString());
                    return true;
                } else {
                    return false;
                }
            }
        });

        progressBar = findViewById(R.id.passport_progress_bar);
        noItemsView = findViewById(R.id.passport_no_items);

        clearButton = (Button) findViewById(R.id.passport_search_field_delete_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchField != null) {
                    // Clearing the text triggers the text watcher, which hides this button again.
                    searchField.setText("");
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.passport_search_field_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportSearchDestinationsActivity.this.onBackPressed();
                hideKeyboard(v);
            }
        });

        setTitle(AppUtils.getFormattedString(R.string.belranix_travel));
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Searches start at three characters and only if searchDelayMs has passed since
                // the last one: keystrokes at 0, 200 and 600 ms search at 0 and 600 only. Text
                // typed within 500 ms of a search waits for the next change or the search key.
                if (s.length() > 2) {
                    if (System.currentTimeMillis() - lastSearchTime >= searchDelayMs) {
                        startSearch(s.toString());
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    private void startSearch(CharSequence query) {
        if (query != null) {
            // Set here so that both the typing path and the search key reset the throttle.
            lastSearchTime = System.currentTimeMillis();
            // An older task still pending or running is cancelled before the new one starts.
            if (searchTask != null && (searchTask.getStatus() == AsyncTask.Status.PENDING || searchTask.getStatus() == AsyncTask.Status.RUNNING)) {
                searchTask.cancel(true);
            }
            searchTask = new DestinationSearchTask(this, query);
            searchTask.execute();
        }
    }

    public class DestinationSearchTask extends CancelableTask<Void, Void, List<PassportDestination>> {

        private CharSequence query;

        public DestinationSearchTask(ActivityTaskHost progressListener, CharSequence query) {
            super(progressListener);
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner replaces the list only when the adapter is empty; otherwise earlier
            // results stay visible during the search.
            if (adapter.getCount() == 0) {
                resultsList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                noItemsView.setVisibility(View.GONE);
            }
        }

        @Override
        protected List<PassportDestination> doInBackground(Void... params) {
            return PassportApi.searchDestinations(query.toString());
        }

        @Override
        protected void onResultDelivered(List<PassportDestination> result) {
            progressBar.setVisibility(View.GONE);
            // A null or empty result shows the no-items view; the adapter keeps its old entries,
            // just hidden.
            if (result == null || result.isEmpty()) {
                resultsList.setVisibility(View.GONE);
                noItemsView.setVisibility(View.VISIBLE);
            } else {
                resultsList.setVisibility(View.VISIBLE);
                noItemsView.setVisibility(View.GONE);
                adapter.clear();
                adapter.addDestinations(result);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9015
                && resultCode == RESULT_OK) {
            // pass the result back to the caller
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyContentWidth();
    }

    private void applyContentWidth() {
        // Fixes the search layout width and centers the results list using the same maximum-width
        // dimension.
        applyFixedWidth(R.id.passport_search_layout, R.dimen.wide_content_max_width);
        centerView(R.id.passport_destinations_list, R.dimen.wide_content_max_width);
    }
}
