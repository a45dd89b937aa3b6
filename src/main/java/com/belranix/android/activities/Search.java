/*
 * Builds a search-settings screen that loads a SearchPrefs object, binds radio groups, a
 * multi-select ethnicity spinner and two horizontally scrolling age wheels to it, and writes it
 * back when the user confirms. onCreate loads the preferences and any saved bundle, then shows or
 * hides rows according to the male-only flag, the server's search filter mode, teen status and
 * travel state, and finally builds the age wheels through refreshAgeSelectors. Radio and spinner
 * listeners write straight into searchParams, but the wheels only update selectedMinAge and
 * selectedMaxAge, which are copied into searchParams on save, on configuration change and in
 * submitSearch. submitSearch validates the age range and, only when it passes, saves, flags
 * reloads, clears the user list cache and finishes.
 */
package com.belranix.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belranix.android.activityfeatures.MeetPeopleActivityFeature;
import com.belranix.android.services.UserService;
import com.belranix.android.widgets.MultiSpinner;
import com.belranix.android.widgets.horizontalview.HorizontalListView;
import com.branovan.android.R;

import unnamed.ActivityTaskHost;
import unnamed.AppController;
import unnamed.FeatureActivity;
import unnamed.AppConfig;
import unnamed.ServerConfigManager;
import unnamed.CheckedStateListener;
import unnamed.AppUtils;
import unnamed.DebugLog;
import unnamed.SearchPrefs;
import unnamed.SexAgeUtils;
import unnamed.UserListCache;
import unnamed.InterceptListView;
import unnamed.FlingListener;

public class Search extends FeatureActivity implements ActivityTaskHost {

    /**
     * Working copy of the search settings, created in onCreate; every listener on this screen
     * reads or writes it, so it must exist before any of them fire.
     */
    SearchPrefs searchParams;
    private RadioGroup flirtsListTypeGroup;
    InterceptListView minAgeList;
    InterceptListView maxAgeList;
    AgeAdapter minAgeAdapter;
    AgeAdapter maxAgeAdapter;
    private TextView travelNote;
    private Switch photoFilterSwitch;
    private View ageBlock;
    private RadioGroup zoomGroup;
    private RadioGroup genderGroup;
    private RadioGroup interestGroup;
    private TextView showMeSelection;
    private int selectedMinAge;
    private int selectedMaxAge;

    /**
     * Id of the list-type radio button checked when the screen opened, kept so the listener can
     * tell whether the user ended on a different choice.
     */
    private int listTypeId = -1;
    /**
     * True only while the checked list type differs from listTypeId; checking the original button
     * again sets it back to false.
     */
    private boolean listTypeChanged = false;

    /**
     * Read once in onCreate; when true, the zoom group is locked to the city option and the zoom
     * label shows the travel city.
     */
    private boolean traveling = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set; it only touches the static visited flag and preferences,
        // so it needs no views.
        markSettingsVisited();
        this.setContentView(R.layout.search);
        applyWideLayout();

        searchParams = new SearchPrefs();


        // Assumes a current user exists here; getCurrentUser() is dereferenced without a null
        // check, as it is in several other places in this class.
        traveling = UserService.getCurrentUser().isUserTraveling();

        // The gender and looking-for codes are set to 21 before the preferences load, which is the
        // same code the radio listeners below write for the men buttons.
        if (AppConfig.isMaleOnlyApp){
            searchParams.setGender(21);
            searchParams.setLookingFor(21);
        }

        // A non-null bundle means the activity is being recreated, so values saved in
        // onSaveInstanceState, including the wheel ages, are applied over the stored preferences.
        if (savedInstanceState != null) {

            // First, load saved settings and, then, override them with
            // the settings sent in the bundle.
            searchParams.loadFromPrefs();
            searchParams.restoreFromBundle(savedInstanceState);

        } else {
            searchParams.loadFromPrefs();
        }

        ((Button) findViewById(R.id.searchBtnDown)).setOnClickListener(doneClickListener);

        zoomGroup = (RadioGroup) findViewById(R.id.search_zoom_group);
        zoomGroup.setOnCheckedChangeListener(zoomListener);
        // The zoom listener is attached before the initial check, so checking a button here also
        // runs zoomListener and writes the matching level back into searchParams.
        applyZoomLevel(searchParams.getZoomLevel());

        // Teens lose the whole zoom row unless the server config allows teen zoom; applyZoomLevel
        // still runs on the hidden group.
        if (UserService.getCurrentUser().isTeen() && !ServerConfigManager.getCurrentConfig().isTeenZoomAllowed()) {
            View rg = findViewById(R.id.search_zoom_group_view_holder);
            rg.setVisibility(View.GONE);
        }

        travelNote = (TextView) findViewById(R.id.search_travel_note);

        String content = AppUtils.getFormattedString(R.string.search_travel_note);

        travelNote.setText(content);

        // The travel note is shown only for travelling users, matching the locked city zoom set in
        // applyZoomLevel.
        if (traveling) {
            travelNote.setVisibility(View.VISIBLE);
        } else {
            travelNote.setVisibility(View.GONE);
        }

        View showMeRow = findViewById(R.id.show_me_row);
        View interestRow = findViewById(R.id.interestRow);
        View genderRow = findViewById(R.id.lookingForRow);

        // The male-only build hides all three targeting rows because gender and looking-for were
        // already fixed to 21 above.
        if (AppConfig.isMaleOnlyApp) {
            showMeRow.setVisibility(View.GONE);
            interestRow.setVisibility(View.GONE);
            genderRow.setVisibility(View.GONE);
        } else {
            String searchMode = ServerConfigManager.getCurrentConfig().getSearchFilterMode();
            // The server filter mode picks one of two layouts: "showMeList" uses a single combined
            // show-me row, and any other value, null included, uses separate interest and gender
            // radio groups.
            if ("showMeList".equals(searchMode)) {
                showMeRow.setVisibility(View.VISIBLE);
                interestRow.setVisibility(View.GONE);
                genderRow.setVisibility(View.GONE);

                setupShowMeRow();
            } else {

                showMeRow.setVisibility(View.GONE);
                interestRow.setVisibility(View.VISIBLE);
                genderRow.setVisibility(View.VISIBLE);

                setupInterestAndGender();
            }
        }

        MultiSpinner ethnicityMS = (MultiSpinner) findViewById(R.id.ethnicity);

        ethnicityMS.setDoNotShow(true);

        //set up selections
        int[] selectedPositions = searchParams.getEthnicityIds();
        // The boolean array has one slot per ethnicity option; stored ids are treated as option
        // indexes, and any id at or past the option count is skipped instead of overflowing the
        // array.
        boolean[] selections = new boolean[searchParams.options.size()];
        if (selectedPositions != null) {
            for (int i = 0; i < selectedPositions.length; i++) {
                if (selectedPositions[i] < selections.length) {
                    selections[selectedPositions[i]] = true;
                }
            }
        }

        // Turns the spinner's per-option checked states back into a compact array of checked
        // indexes, for example states [false, true, false, true] become [1, 3].
        CheckedStateListener onCheckedListener = new CheckedStateListener() {

            public void onStatesChanged(boolean[] states) {

                // First pass counts checked entries so the result array can be sized exactly;
                // second pass fills it in index order.
                int count = 0;
                for (int i = 0; i < states.length; i++) {
                    count = states[i] ? count + 1 : count;
                }

                int[] selectedPositions = new int[count];

                count = 0;
                for (int i = 0; i < states.length; i++) {
                    if (states[i]) {
                        selectedPositions[count++] = i;
                    }
                }

                searchParams.setEthnicityIds(selectedPositions);
            }
        };

        // The spinner gets the same options list that sized the selections array, so the two stay
        // index-aligned.
        ethnicityMS.setItemsWithListener(searchParams.options, selections, onCheckedListener);

        // Hides the ethnicity row for teens when the server config disallows teen search filters;
        // applyZoomLevel checks the same flag to hide the near, city and state zoom options.
        if (UserService.getCurrentUser() != null && UserService.getCurrentUser().isTeen() && !ServerConfigManager.getInstance().getConfig().isTeenSearchFilterAllowed()) {
            // this feature is not allowed for teens on server side
            RelativeLayout ethnicityRow = (RelativeLayout) findViewById(R.id.ethnicityRow);
            ethnicityRow.setVisibility(View.GONE);
        }

        TextView zoomLabel = (TextView) findViewById(R.id.zoomLabel);
        // For travellers with a non-empty travel city, the zoom label names that city; otherwise
        // the layout's own label text stays.
        if (traveling) {
            String city = UserService.getCurrentUser().getTravelingCity();
            if (city != null && !city.equals("")) {
                zoomLabel.setText(getString(R.string.that_are_in, city));
            }
        }
        // Making the label focusable in touch mode and requesting focus gives initial focus to
        // this label rather than another view.
        zoomLabel.setFocusableInTouchMode(true);
        zoomLabel.requestFocus();

        flirtsListTypeGroup = (RadioGroup) findViewById(R.id.find_flirts_list_type_selector);
        // The initially checked list type follows the wide-layout setting, and listTypeId records
        // it before the change listener is attached so that the initial check is not counted as a
        // change.
        if (MeetPeopleActivityFeature.isWideLayout()) {
            listTypeId = R.id.find_flirts_selector_list;
            flirtsListTypeGroup.check(R.id.find_flirts_selector_list);
        } else {
            listTypeId = R.id.find_flirts_selector_grid;
            flirtsListTypeGroup.check(R.id.find_flirts_selector_grid);
        }
        flirtsListTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Compares against the initial choice rather than the previous one, so switching
                // away and back leaves no pending reload.
                listTypeChanged = listTypeId != checkedId;
            }
        });

        photoFilterSwitch = (Switch) findViewById(R.id.find_flirts_photo_filter_switch);
        View photoFilterLayout = findViewById(R.id.search_photo_filter_layout);

        // The photo filter row is always hidden and its switch forced off on this screen.
        photoFilterLayout.setVisibility(View.GONE);
        photoFilterSwitch.setChecked(false);


        // Must run after setContentView, since it looks up the age block image whose drawable size
        // sets the wheel item height.
        refreshAgeSelectors();

    }

    /**
     * Chooses the ages the wheels open on, clamped to the default range for the user's age, then
     * builds the wheels around them.
     */
    private void refreshAgeSelectors() {

        ageBlock = findViewById(R.id.search_blue_age_block);
        int userAge = UserService.getCurrentUser().getAge();

        // A stored minimum is used only if it is positive and not below the default minimum; for
        // example with a default minimum of 18, a stored 16 or 0 falls back to 18 while a stored
        // 25 is kept.
        if (searchParams.getMinAge() > 0 && searchParams.getMinAge() >= SexAgeUtils.defaultMinAge(userAge)) {
            selectedMinAge = searchParams.getMinAge();
        } else {
            selectedMinAge = SexAgeUtils.defaultMinAge(userAge);
        }

        // The maximum is clamped the same way from above: positive and not above the default
        // maximum, else the default maximum.
        if (searchParams.getMaxAge() > 0 && searchParams.getMaxAge() <= SexAgeUtils.defaultMaxAge(userAge)) {
            selectedMaxAge = searchParams.getMaxAge();
        } else {
            selectedMaxAge = SexAgeUtils.defaultMaxAge(userAge);
        }

        setupAgeSelectors(selectedMinAge, selectedMaxAge);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Wheel ages live only in selectedMinAge and selectedMaxAge, so they are copied into
        // searchParams before it is written to the bundle.
        super.onSaveInstanceState(outState);

        if (searchParams != null) {

            searchParams.setMaxAge(selectedMaxAge);
            searchParams.setMinAge(selectedMinAge);

            searchParams.saveToBundle(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //removing and re-adding HorizontalListViews
        final RelativeLayout ageMinLayout = (RelativeLayout) Search.this.findViewById(R.id.search_age_min);
        // Listens on the min-age layout's tree so the wheels are rebuilt after the new
        // configuration has been laid out, when widths and drawables reflect the new size.
        final ViewTreeObserver viewTreeObserver = ageMinLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // The observer can die once a layout pass ends; the check keeps
                // removeGlobalOnLayoutListener and the rebuild off a dead observer.
                if (viewTreeObserver.isAlive()) {

                    // Removing the listener first makes this a one-shot rebuild; otherwise every
                    // later layout pass would rebuild the wheels again.
                    viewTreeObserver.removeGlobalOnLayoutListener(this);

                    // The old wheels are taken out of both layouts before refreshAgeSelectors adds
                    // new ones, since setupAgeSelectors always adds fresh list views.
                    removeHorizontalLists((RelativeLayout) findViewById(R.id.search_age_min));
                    removeHorizontalLists((RelativeLayout) findViewById(R.id.search_age_max));

                    // Current wheel ages are stored first so refreshAgeSelectors reopens the new
                    // wheels on the same ages, clamped to the default range.
                    searchParams.setMaxAge(selectedMaxAge);
                    searchParams.setMinAge(selectedMinAge);
                    refreshAgeSelectors();
                }
            }
        });

        // Reapplies the width cap because a configuration change can change the available content
        // width.
        applyWideLayout();
    }

    private void applyWideLayout() {
        applyFixedWidth(R.id.search_content_layout, R.dimen.wide_content_max_width);
    }

    /**
     * Removes only HorizontalListView children and leaves other views in the layout, such as the
     * age block image, in place.
     */
    private static void removeHorizontalLists(RelativeLayout layout) {

        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof HorizontalListView) {
                layout.removeView(child);
            }
        }
    }

    /**
     * Uses the combined search code directly as an index into the show-me string array, so the
     * code must be a valid index into that array.
     */
    private Spanned showMeOptionText(int option) {
        CharSequence[] options = getResources().getStringArray(R.array.search_show_me_options);
        return Html.fromHtml((String) options[option]);
    }

    /**
     * Shows the current combined option and opens the show-me options screen on tap, passing the
     * current code so that screen can start on it.
     */
    private void setupShowMeRow() {

        final Context ctx = this;
        showMeSelection = (TextView) findViewById(R.id.show_me_row_selection);

        findViewById(R.id.show_me_row).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ctx, SearchShowMeOptions.class);
                i.putExtra("SHOW_ME_OPTION_EXTRA", searchParams.getCombinedSearchCode());
                // Request code 1100 is the one onActivityResult checks to accept the chosen
                // option.
                launchActivityForResult(i, 1100);
            }
        });

        int curOption = searchParams.getCombinedSearchCode();
        showMeSelection.setText(showMeOptionText(curOption), TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data are ignored, which leaves the current choice in place when the
        // options screen returns nothing.
        if (requestCode == 1100 && data != null) {
            int option = data.getIntExtra("SHOW_ME_OPTION_EXTRA", -1);
            // A missing extra reads as -1 and is skipped, so only a real choice updates
            // searchParams and the label.
            if (option >= 0) {
                searchParams.setCombinedSearchCode(option);
                showMeSelection.setText(showMeOptionText(option), TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Builds the two radio groups used when the server filter mode is not "showMeList": interest
     * writes the gender code and gender writes the looking-for code.
     */
    private void setupInterestAndGender() {
        // Setup interest
        interestGroup = (RadioGroup) findViewById(R.id.interest);

        RadioButton rb = (RadioButton) interestGroup.findViewById(R.id.interest_women);
        // Checks the button whose code matches the stored value: 20 for women, 21 for men, 22 for
        // both; a stored value outside these leaves no button checked.
        rb.setChecked(searchParams.getGender() == 20);

        rb = (RadioButton) interestGroup.findViewById(R.id.interest_men);
        rb.setChecked(searchParams.getGender() == 21);

        rb = (RadioButton) interestGroup.findViewById(R.id.interest_both);
        rb.setChecked(searchParams.getGender() == 22);

        interestGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to the same codes used to preselect it, so the setting
                // round-trips unchanged.
                if (checkedId == R.id.interest_men) {
                    searchParams.setGender(21);
                } else if (checkedId == R.id.interest_women) {
                    searchParams.setGender(20);
                } else if (checkedId == R.id.interest_both) {
                    searchParams.setGender(22);
                }
            }
        });

        // Setup looking for
        genderGroup = (RadioGroup) findViewById(R.id.gender);

        // The gender group mirrors the interest group but reads and writes looking-for instead of
        // gender.
        rb = (RadioButton) genderGroup.findViewById(R.id.gender_women);
        rb.setChecked(searchParams.getLookingFor() == 20);

        rb = (RadioButton) genderGroup.findViewById(R.id.gender_men);
        rb.setChecked(searchParams.getLookingFor() == 21);

        rb = (RadioButton) genderGroup.findViewById(R.id.gender_both);
        rb.setChecked(searchParams.getLookingFor() == 22);

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.gender_men) {
                    searchParams.setLookingFor(21);
                } else if (checkedId == R.id.gender_women) {
                    searchParams.setLookingFor(20);
                } else if (checkedId == R.id.gender_both) {
                    searchParams.setLookingFor(22);
                }
            }
        });
    }

    /**
     * Sets the checked zoom button from a stored level, except for restricted teens and
     * travellers, who get fixed options.
     */
    private void applyZoomLevel(int zoomLevel) {

        // Restricted teens keep only the country and world buttons visible; no button is checked
        // here, so the stored level is left as it is.
        if (UserService.getCurrentUser() != null && UserService.getCurrentUser().isTeen() && !ServerConfigManager.getInstance().getConfig().isTeenSearchFilterAllowed()) {
            // this feature is not allowed for teens on server side
            zoomGroup.findViewById(R.id.search_zoom_near).setVisibility(View.GONE);
            zoomGroup.findViewById(R.id.search_zoom_city).setVisibility(View.GONE);
            zoomGroup.findViewById(R.id.search_zoom_state).setVisibility(View.GONE);
        } else {
            // Travellers get city checked and all five buttons disabled; zoomListener ignores the
            // city check while travelling, so the stored zoom level is not overwritten.
            if (traveling) {
                DebugLog.logDebug("apppassport", "Traveller, checking city!");
                zoomGroup.check(R.id.search_zoom_city);
                zoomGroup.findViewById(R.id.search_zoom_near).setEnabled(false);
                zoomGroup.findViewById(R.id.search_zoom_city).setEnabled(false);
                zoomGroup.findViewById(R.id.search_zoom_state).setEnabled(false);
                zoomGroup.findViewById(R.id.search_zoom_country).setEnabled(false);
                zoomGroup.findViewById(R.id.search_zoom_world).setEnabled(false);
            } else {
                // Levels map as 10 near, 11 city, 12 state, 13 country, 14 world; any other value
                // checks nothing.
                switch (zoomLevel) {
                    case 10:
                        zoomGroup.check(R.id.search_zoom_near);
                        break;

                    case 11:
                        zoomGroup.check(R.id.search_zoom_city);
                        break;

                    case 12:
                        zoomGroup.check(R.id.search_zoom_state);
                        break;

                    case 13:
                        zoomGroup.check(R.id.search_zoom_country);
                        break;

                    case 14:
                        zoomGroup.check(R.id.search_zoom_world);
                        break;
                }
            }
        }
    }

    /**
     * Writes the zoom level for the checked button, the inverse of applyZoomLevel's mapping.
     */
    private RadioGroup.OnCheckedChangeListener zoomListener = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup rGroup, int checkedId) {

            switch (checkedId) {

                case R.id.search_zoom_near:
                    searchParams.setZoomLevel(10);
                    break;

                case R.id.search_zoom_city:
                    // Skipped while travelling because the city button is checked by
                    // applyZoomLevel as a lock, not by the user's choice.
                    if (!traveling) {
                        searchParams.setZoomLevel(11);
                    }
                    break;

                case R.id.search_zoom_state:
                    searchParams.setZoomLevel(12);
                    break;

                case R.id.search_zoom_country:
                    searchParams.setZoomLevel(13);
                    break;

                case R.id.search_zoom_world:
                    searchParams.setZoomLevel(14);
                    break;

            }

        }
    };
    /**
     * Number of label slots added beyond each end of the default age range; buildAgeLabels adds
     * paddingCount - 1 labels at each end, and AgeAdapter blanks three at each end.
     */
    final int paddingCount = 4;
    /**
     * Field initialisers run at construction, before onCreate, so a current user with an age must
     * already exist when the activity is created.
     */
    final String[] ageLabels = buildAgeLabels(paddingCount);
    /**
     * Initialised while selectedMinAge and selectedMaxAge are still 0; these scroll ages only hold
     * real values after snapToSelection has run.
     */
    private int minScrollAge = selectedMinAge;
    private int maxScrollAge = selectedMaxAge;
    /**
     * Set when snapping one wheel pushed the other wheel too; the delayed runnable in
     * snapToSelection then copies the same age into both selections and clears the flag.
     */
    boolean minSyncPending = false;
    boolean maxSyncPending = false;
    /**
     * Cross-wheel syncing is applied only when both adapters report the same count, so the shared
     * scroll offset refers to the same label on both wheels.
     */
    boolean sameItemCount = true;

    /**
     * Creates both age wheels, sizes them to the age block image height, wires touch, scroll and
     * fling handling, and scrolls each to its starting age once laid out.
     */
    private void setupAgeSelectors(int topSelectedMinAge, int topSelectedMaxAge) {

        View ageRow = findViewById(R.id.search_age);

        int ageRowVisible = View.VISIBLE;
        // Teens do not see the age row, but the wheels are still built.
        if (UserService.getCurrentUser() != null && UserService.getCurrentUser().isTeen()) {
            ageRowVisible = View.GONE;
        }
        ageRow.setVisibility(ageRowVisible);

        // New list views are created each call, which is why onConfigurationChanged removes the
        // old ones before calling refreshAgeSelectors.
        minAgeList = new InterceptListView(this);
        maxAgeList = new InterceptListView(this);


        // Row height comes from the intrinsic height of the age block drawable, so the wheels line
        // up with the highlight block drawn behind them.
        int blueAreaHeight = ((ImageView) findViewById(R.id.search_blue_age_block)).getDrawable().getIntrinsicHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                blueAreaHeight);
        ((RelativeLayout) findViewById(R.id.search_age_min)).addView(minAgeList, layoutParams);
        ((RelativeLayout) findViewById(R.id.search_age_max)).addView(maxAgeList, layoutParams);

        minAgeAdapter = new AgeAdapter(this, ageLabels, minAgeList, ageBlock);
        maxAgeAdapter = new AgeAdapter(this, ageLabels, maxAgeList, ageBlock);

        // Both adapters wrap the same ageLabels array, and this flag records whether their counts
        // agree for snapToSelection.
        sameItemCount = maxAgeAdapter.getCount() == minAgeAdapter.getCount();

        minAgeList.setAdapter(minAgeAdapter);

        // When a drag ends or is cancelled, the wheel snaps to the nearest item; returning false
        // lets the list still handle the touch and scroll.
        minAgeList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        View firstChild = minAgeList.getChildAt(0);
                        snapToSelection(false, firstChild);
                        break;
                }
                return false;
            }
        });

        minAgeList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Each scroll step reapplies the highlight so the label currently under the age
                // block turns white while dragging.
                highlightSelectedAge(minAgeList, ageBlock);

            }
        });

        // A fling also snaps using the first child at fling start; onFlingEnded does nothing.
        minAgeList.setOnFlingListener(new FlingListener() {

            @Override
            public void onFling() {

                if (minAgeList != null) {
                    View firstChild = minAgeList.getChildAt(0);
                    snapToSelection(false, firstChild);
                }

            }

            @Override
            public void onFlingEnded() {
            }
        });

        maxAgeList.setAdapter(maxAgeAdapter);

        maxAgeList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        View firstChild = maxAgeList.getChildAt(0);
                        snapToSelection(true, firstChild);
                        break;
                }
                return false;
            }
        });

        maxAgeList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                highlightSelectedAge(maxAgeList, ageBlock);

            }

        });

        maxAgeList.setOnFlingListener(new FlingListener() {

            @Override
            public void onFling() {

                if (maxAgeList != null) {
                    View firstChild = maxAgeList.getChildAt(0);
                    snapToSelection(true, firstChild);
                }

            }

            @Override
            public void onFlingEnded() {
            }

        });

        // Positions are set in a posted runnable so the list has been attached and laid out first;
        // for example with labels starting at 15, a start age of 25 gives 25 - 15 - 4 + 1 = 7, and
        // with seven items across the centre item is 7 + 3 = 10, the label "25".
        if (topSelectedMinAge > 0) {
            final int minSelected = topSelectedMinAge;

            minAgeList.post(new Runnable() {

                @Override
                public void run() {

                    //selected item skips the first invisible padding item, that is why += 1
                    int selPos = minSelected - Integer.valueOf(ageLabels[0]) - paddingCount + 1;

                    // A computed position outside the list raises IndexOutOfBoundsException, which
                    // is caught so the wheel just keeps its default position.
                    try {
                        minAgeList.setSelection(selPos);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            });
        }

        if (topSelectedMaxAge > 0) {
            final int maxSelected = topSelectedMaxAge;

            maxAgeList.post(new Runnable() {

                @Override
                public void run() {

                    //selected item skips the first invisible padding item, that is why += 1
                    int selPos = maxSelected - Integer.valueOf(ageLabels[0]) - paddingCount + 1;

                    try {
                        maxAgeList.setSelection(selPos);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            });
        }

    }

    /**
     * Scrolls one wheel to a whole-item offset, pushes the other wheel along if the two would
     * cross, and after the scroll settles reports the centred age to the matching listener.
     */
    private void snapToSelection(final boolean isMaxList, View firstChild) {

        // No laid-out child means nothing to measure, so the snap is skipped.
        if (firstChild == null)
            return;

        final HorizontalListView list;
        final HorizontalListView anchorList;
        final AgeAdapter adapter;

        // The wheel being snapped and its opposite are picked here; the opposite wheel is moved
        // only when the two ages cross.
        if (isMaxList) {
            list = maxAgeList;
            anchorList = minAgeList;
            adapter = maxAgeAdapter;
        } else {
            list = minAgeList;
            anchorList = maxAgeList;
            adapter = minAgeAdapter;
        }

        // Half an item width is the threshold that decides whether the first visible item is
        // mostly on screen or mostly scrolled off.
        int widthHalf = firstChild.getWidth() / 2;

        // If the first child's left edge lies within half a width of zero, the target offset is
        // one item past the first visible position, otherwise two; with itemWidth 100, first
        // visible 5 and left -30 the target is 600, with left -70 it is 700.
        if (firstChild.getLeft() >= (-widthHalf) && firstChild.getLeft() < widthHalf) {
            list.smoothScrollTo(adapter.itemWidth * (list.getFirstVisiblePosition() + 1), 200);
            // The centred label index is 3 plus the scroll offset in whole items; a target of 600
            // with itemWidth 100 gives index 9.
            maxScrollAge = Integer.valueOf(ageLabels[4 - 1 + maxAgeList.getSmoothScrolledTo() / minAgeAdapter.itemWidth]);
            minScrollAge = Integer.valueOf(ageLabels[4 - 1 + minAgeList.getSmoothScrolledTo() / minAgeAdapter.itemWidth]);
            // A maximum at or below the minimum moves the opposite wheel to the same offset so
            // both wheels end on the same age rather than an inverted range.
            if (maxScrollAge <= minScrollAge && sameItemCount) {
                anchorList.smoothScrollTo(adapter.itemWidth * (list.getFirstVisiblePosition() + 1), 200);
                if (isMaxList) {
                    maxSyncPending = true;
                } else {
                    minSyncPending = true;
                }
            }
        } else {
            // Same steps as the branch above, with the target one item further along.
            list.smoothScrollTo(adapter.itemWidth * (list.getFirstVisiblePosition() + 2), 200);
            maxScrollAge = Integer.valueOf(ageLabels[4 - 1 + maxAgeList.getSmoothScrolledTo() / minAgeAdapter.itemWidth]);
            minScrollAge = Integer.valueOf(ageLabels[4 - 1 + minAgeList.getSmoothScrolledTo() / minAgeAdapter.itemWidth]);
            if (maxScrollAge <= minScrollAge && sameItemCount) {
                anchorList.smoothScrollTo(adapter.itemWidth * (list.getFirstVisiblePosition() + 2), 200);
                if (isMaxList) {
                    maxSyncPending = true;
                } else {
                    minSyncPending = true;
                }
            }
        }

        // The read waits 210 ms, just past the 200 ms smooth scroll, so getSmoothScrolledTo
        // reflects where the wheel was sent.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // idx plus paddingCount gives the same label index as the lookup above; a target
                // of 600 with itemWidth 100 gives idx 5 and label index 9.
                int idx = list.getSmoothScrolledTo() / minAgeAdapter.itemWidth - 1;
                // Keeps paddingCount + idx between 3 and the last label index, so an offset past
                // either end is dropped instead of indexing outside ageLabels.
                if (idx >= -1 && idx < ageLabels.length - paddingCount) {
                    if (isMaxList) {
                        maxAgeListener.onAgeSelected(Integer.valueOf(ageLabels[paddingCount + idx]));
                        // When this snap also moved the opposite wheel, the same age is written to
                        // both selections so the stored range matches what both wheels show.
                        if (maxSyncPending) {
                            maxSyncPending = false;
                            minAgeListener.onAgeSelected(Integer.valueOf(ageLabels[paddingCount + idx]));
                        }
                    } else {
                        minAgeListener.onAgeSelected(Integer.valueOf(ageLabels[paddingCount + idx]));
                        if (minSyncPending) {
                            minSyncPending = false;
                            maxAgeListener.onAgeSelected(Integer.valueOf(ageLabels[paddingCount + idx]));
                        }
                    }
                }
            }
        }, 200 + 10);
    }

    /**
     * Builds consecutive age labels from the default minimum minus (upOff - 1) to the default
     * maximum plus (upOff - 1); with upOff 4 and a default range of 18 to 60 that is "15" to "63",
     * 49 labels.
     */
    private String[] buildAgeLabels(int upOff) {
        int userAge = UserService.getCurrentUser().getAge();
        int first = SexAgeUtils.defaultMinAge(userAge) - upOff + 1;
        int last = SexAgeUtils.defaultMaxAge(userAge) + upOff - 1;

        // The array size is last - first + 1 so both end values are included.
        String[] newLabels = new String[last - first + 1];
        int c = 0;
        for (int i = first; i <= last; i++) {
            newLabels[c++] = String.valueOf(i);
        }

        return newLabels;
    }

    /**
     * Callback through which a snapped wheel reports its centred age.
     */
    interface AgeSelectionListener {
        void onAgeSelected(int age);
    }

    /**
     * These listeners only update the selected fields; searchParams sees the values later, on
     * save, configuration change or submit.
     */
    AgeSelectionListener minAgeListener = new AgeSelectionListener() {

        public void onAgeSelected(int age) {

            selectedMinAge = age;
        }
    };
    AgeSelectionListener maxAgeListener = new AgeSelectionListener() {

        public void onAgeSelected(int age) {
            selectedMaxAge = age;
        }
    };


    /**
     * Adapter for one age wheel: every item gets a fixed width of one seventh of the usable
     * content width, and each bind refreshes the highlight of that wheel.
     */
    static class AgeAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private HorizontalListView list;
        private View anchorView;
        public int itemWidth;
        private int itemHeight;

        public AgeAdapter(Context context, String[] labels, HorizontalListView listView, View anchorView) {

            super(context, -1, labels);
            this.list = listView;
            this.anchorView = anchorView;

            // itemWidth is 0 on every new adapter, so it is always computed here; for example a
            // content width of 700 with padding 20 and margin 30 gives (700 - 2 * 50) / 7 = 85
            // after truncation.
            if (itemWidth == 0) {
                // seven items fit into the content width
                itemWidth = (int) ((((FeatureActivity) context).getContentWidth(R.dimen.wide_content_max_width) - 2f * (context.getResources().getDimension(R.dimen.search_content_layout_global_padding) + context.getResources().getDimension(R.dimen.search_age_selector_margin))) / 7);
            }

            // Item height comes from the same age block drawable that sets the wheel row height in
            // setupAgeSelectors.
            if (itemHeight == 0)
                itemHeight = ((ImageView) anchorView).getDrawable().getIntrinsicHeight();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Width is set only on newly inflated views; reused views keep the width they were
            // created with.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_age_view, null);
                View ageTextView = convertView.findViewById(R.id.search_txt_age);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ageTextView.getLayoutParams();
                lp.width = itemWidth;
                ageTextView.setLayoutParams(ageTextView.getLayoutParams());
            }

            TextView ageLabel = (TextView) convertView.findViewById(R.id.search_txt_age);
            // The first three and last three positions are the padding labels and show empty text,
            // so the real range can still scroll to the centre of the wheel.
            if (position < 3 || position >= this.getCount() - 3) {
                ageLabel.setText("");
            } else {
                String age = this.getItem(position);
                ageLabel.setText(age);
            }

            // Each bind queues a one-shot highlight pass for the whole wheel, so the colours
            // follow newly shown items.
            highlightSelectedAge(list, anchorView);
            return convertView;
        }
    }

    /**
     * Three states are used: 2 means not yet read from preferences, 1 is what readVisitedState
     * returns when nothing was stored, and 0 is set once this screen has been opened.
     */
    static private int visitedState = 2;

    /**
     * Records that this screen was opened; the static field is updated at once, and the preference
     * is written on a background thread with apply().
     */
    private void markSettingsVisited() {
        if (visitedState != 0) {
            visitedState = 0;   // 0 makes sure the state is written only once.
            final Search context = this;
            (new Thread(new Runnable() {
                public void run() {
                    // Same preference file and key that readVisitedState reads.
                    SharedPreferences prefs = context.getSharedPreferences("searchSettingsVisitedSharedPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("searchSettingsVisited", visitedState);
                    editor.apply();
                }
            })).start();
        }
    }

    /**
     * Reads the stored state only on the first call while it is still 2; later calls, or calls
     * after markSettingsVisited, return the cached static value without touching preferences.
     */
    public static int readVisitedState(Context context) {
        if (visitedState == 2 && context != null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("searchSettingsVisitedSharedPrefs", Context.MODE_PRIVATE);
            visitedState = sharedPrefs.getInt("searchSettingsVisited", 1);
        }
        return visitedState;
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
    }

    /**
     * Id 1234 gets an indeterminate progress dialog with the "please wait" message; any other id
     * gets an empty alert dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setInverseBackgroundForced(true);

        AlertDialog d;
        switch (id) {
            case 1234: {
                ProgressDialog dialog;
                dialog = new ProgressDialog(this, R.style.Theme_CustomProgressDialog);
                dialog.setIndeterminate(true);
                dialog.setMessage(getString(R.string.please_wait));
                return dialog;
            }
            default:
                d = builder.create();
                break;
        }

        return d;
    }

    /**
     * The done button and the done menu item both go through submitSearch.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            submitSearch();
        }
    };

    /**
     * Recolours a wheel's labels just before the next draw: the label whose item sits over the age
     * block turns white and the rest use the main text colour.
     */
    private static void highlightSelectedAge(final HorizontalListView list, final View anchorView) {
        final ViewTreeObserver viewTreeObserver = list.getViewTreeObserver();
        // The pre-draw listener removes itself on first run, so each call colours exactly one
        // frame's set of children.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnPreDrawListener(this);
                    int magicOffset = anchorView.getLeft();
                    int magicRight = anchorView.getRight();
                    // An item counts as selected when its left edge falls in the band from half an
                    // anchor width left of the anchor's left edge up to half an anchor width left
                    // of its right edge; with an anchor spanning 300 to 400, lefts from 250 up to
                    // but not including 350 match.
                    int halfMagicWidth = (magicRight - magicOffset) / 2;
                    for (int i = 0; i < list.getChildCount(); i++) {
                        View curChild = list.getChildAt(i);
                        TextView ageLabel = (TextView) curChild.findViewById(R.id.search_txt_age);
                        if ((curChild.getLeft() >= magicOffset - halfMagicWidth && curChild.getLeft() < magicRight - halfMagicWidth)) {
                            ageLabel.setTextColor(Color.WHITE);
                        } else {
                            ageLabel.setTextColor(curChild.getContext().getResources().getColor(R.color.main_text));
                        }
                    }
                }
                // Returning true lets the frame draw with the new colours instead of being
                // cancelled.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)    //activity menu
    {
        MenuInflater inflate = getMenuInflater();
        inflate.inflate(R.menu.menu_done, menu);    //Load menu
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The done menu item submits the search and reports the item as handled; every other item goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bOpt = false;
        switch (item.getItemId()) {
            case R.id.menu_done:
                submitSearch();
                bOpt = true;
                break;
            default:
                bOpt = super.onOptionsItemSelected(item);
                break;
        }
        return bOpt;
    }

    private void submitSearch() {
        // Wheel values reach searchParams here, in onSaveInstanceState and before the wheels are
        // rebuilt after a configuration change. Saving, the reload
        // flags and the cache clear happen only after validation passes; otherwise the activity
        // stays open behind the warning.
        searchParams.minAge = selectedMinAge;
        searchParams.maxAge = selectedMaxAge;

        DebugLog.logVerbose("appcore", "search: users of sex: " + searchParams.getGenderValue());
        DebugLog.logVerbose("appcore", "search: users interested in: " + searchParams.getLookingFor());

        if (validateAgeRange()) {
            searchParams.updateLabels(traveling);
            searchParams.saveAndRefresh(this);
            setResult(RESULT_OK);
            AppController.setShouldReloadFlirts(true);
            // The list-type reload flag is set only when the chosen layout differs from the one
            // the screen opened with.
            if (listTypeChanged) {
                MeetPeopleActivityFeature.setNeedsReload(true);
            }
            UserListCache.getInstance().clear();
            Search.this.finish();
        }
    }

    /**
     * Checks the wheel ages against the default range for the user's age and shows one warning
     * dialog for the first problem found; returns true only if every check passes.
     */
    private boolean validateAgeRange() {
        boolean validOption = true;
        StringBuilder message = new StringBuilder();

        int userAge = UserService.getCurrentUser().getAge();

        int min = SexAgeUtils.defaultMinAge(userAge);
        int max = SexAgeUtils.defaultMaxAge(userAge);

        // Checks run in order and stop at the first failure: min missing, min below the default
        // minimum, max missing, max above the default maximum; with a default range of 18 to 60, a
        // min of 16 reports only the minimum rule.
        if (searchParams.minAge == -1) {
            message.append(getString(R.string.please_fill) + " " + getString(R.string.min_age) + " " + getString(R.string.field));
            validOption = false;
        } else if (searchParams.minAge < min) {
            message = message.append(getString(R.string.min_age_should_be) + " " + getString(R.string.higher_than_or_equal_to, min));
            validOption = false;
        } else if (searchParams.maxAge == -1) {
            message.append(getString(R.string.please_fill) + " " + getString(R.string.max_age) + " " + getString(R.string.field));
            validOption = false;
        } else if (searchParams.maxAge > max) {
            message = message.append(getString(R.string.max_age_should_be) + " " + getString(R.string.lower_than_or_equal_to, max));
            validOption = false;
        }

        if (!validOption) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(R.string.search_params_warning).setMessage(message);
            ab.setNegativeButton(R.string.ok, (new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            }));
            ab.show();
        } else if ((UserService.getCurrentUser() == null || !UserService.getCurrentUser().isTeen()) && searchParams.minAge > searchParams.maxAge) {
            validOption = false;
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(R.string.search_params_warning).setMessage(R.string.warn_max_age_lower_than_min_age);
            ab.setNegativeButton(R.string.ok, (new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            }));
            ab.show();
        }

        return validOption;
    }

}
