/*
 * Shows a single-choice list of search option codes, checks the one passed in under
 * SHOW_ME_OPTION_EXTRA, and returns the tapped code in that same extra with RESULT_OK. onCreate
 * first seeds SearchPrefs from the intent. selectOptionOrder then picks an order array from the
 * current user's sex and interestedIn codes, and buildVisibleOptions trims it to a short list
 * unless the server config asks for all options. The short list ends with the sentinel -10, and
 * tapping that row swaps the adapter contents for the full ordered array instead of finishing.
 * Option codes also serve as indexes into the search_show_me_options string array.
 */
package com.belranix.android.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.FeatureActivity;
import unnamed.ServerConfigManager;
import unnamed.SearchPrefs;

/**
 * Activity that lets a user pick a search option and returns it in the RESULT_OK.
 */
public class SearchShowMeOptions extends FeatureActivity {
    /**
     * Holds the chosen option as a combined search code; each row compares against it to decide
     * whether to show its check image, and it is updated just before the result is returned.
     */
    private SearchPrefs showMeOptions;
    private ListView optionList;
    /**
     * Full ordered list from selectOptionOrder; it is not changed and is copied again whenever the
     * more-options row expands the list.
     */
    private Integer[] allOptions;
    /**
     * The adapter is built on this list, so what it holds is what the rows show until
     * refreshOptionAdapter replaces the contents.
     */
    private ArrayList<Integer> visibleOptions;
    private ArrayAdapter<Integer> optionAdapter;

    // order the options displayed for a given (sex, interested in) pair
    private final Integer[] orderFemaleToMale = { 3, 4, 5, 0, 1, 2, 6, 7, 8 };

    /**
     * Like every order array here, a permutation of the codes 0 to 8, so the expanded list shows
     * each option exactly once and only the order differs.
     */
    private final Integer[] orderFemaleToFemale = { 0, 1, 2, 4, 3, 5, 6, 7, 8 };

    private final Integer[] orderFemaleToAny = { 6, 0, 1, 2, 4, 3, 5, 7, 8 };

    private final Integer[] orderMaleToFemale = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

    private final Integer[] orderMaleToMale = { 3, 4, 5, 1, 0, 2, 7, 6, 8 };

    private final Integer[] orderMaleToAny = { 7, 0, 1, 2, 4, 3, 5, 6, 8 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_show_me);

        showMeOptions = new SearchPrefs();

        // set the previous showMe option
        Intent intent = getIntent();
        // The extra is optional; a missing intent or a negative code, such as the -1 default,
        // leaves SearchPrefs at its own initial code.
        if (intent != null) {
            int prevOption = intent.getIntExtra("SHOW_ME_OPTION_EXTRA", -1);
            if (prevOption >= 0) {
                showMeOptions.setCombinedSearchCode(prevOption);
            }
        }

        final LayoutInflater inflater = getLayoutInflater();
        // The order must be chosen before buildVisibleOptions, which copies allOptions when the
        // server config shows every option.
        allOptions = selectOptionOrder();
        buildVisibleOptions(); // algo for which options to display
        // Each row maps the sentinel -10 to the more-options label and any other code to its
        // string-array label, and shows the check image only on the row whose code equals the
        // current combined code.
        optionAdapter = new ArrayAdapter<Integer>(this, R.layout.search_show_me_list_item, visibleOptions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; only a null convertView is inflated.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.search_show_me_list_item, parent, false);
                }

                TextView label = (TextView) convertView.findViewById(com.facebook.R.id.text);
                int opt = getItem(position);
                if (opt == -10) {
                    label.setText(R.string.more_options);
                } else {
                    label.setText(getOptionLabel(opt));
                }
                ImageView selected = (ImageView) convertView.findViewById(R.id.check);
                selected.setVisibility(showMeOptions.getCombinedSearchCode() == opt ? View.VISIBLE : View.GONE);

                return convertView;
            }
        };
        optionList = (ListView) findViewById(R.id.list);
        optionList.setAdapter(optionAdapter);
        optionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int currentSelected = showMeOptions.getCombinedSearchCode();
        // Marks the current code's row in the list's own single-choice state, which is separate
        // from the check image drawn in getView.
        optionList.setItemChecked(visibleOptions.indexOf(currentSelected), true);

        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int opt = optionAdapter.getItem(position);

                // The sentinel row does not finish the activity: it replaces the rows with a fresh
                // copy of allOptions, so the -10 row disappears and every code becomes selectable,
                // then re-checks the current code at its new position.
                if (opt == -10) {
                    // if user selects 'more options...'
                    ArrayList<Integer> newopts = new ArrayList<Integer>(Arrays.asList(allOptions));
                    refreshOptionAdapter(newopts);
                    int currentSelected2 = showMeOptions.getCombinedSearchCode();
                    optionList.setItemChecked(newopts.indexOf(currentSelected2), true);
                } else {
                    // return the selected option
                    showMeOptions.setCombinedSearchCode(opt);

                    Intent intent = new Intent();
                    intent.putExtra("SHOW_ME_OPTION_EXTRA", opt);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Runs after the list has been found, since centerView is given the list's id.
        applyContentWidth(); // apply fixed size for tablets
    }

    /**
     * Selects the list of options and their order based on the (sex, interesterd in) of the user.
     */
    private Integer[] selectOptionOrder() {
        int sex = UserService.getCurrentUser().getSexInt();
        int interestedIn = UserService.getCurrentUser().getInterestedInInt();

        // Starts as an empty array, so a sex and interestedIn pair that matches none of the six
        // branches yields no options.
        Integer[] orderToUse = new Integer[0];
        // Sex code 1 or 2 combined with interestedIn 0, 1 or 2 picks one of six arrays; for
        // example sex 2 with interestedIn 0 returns orderFemaleToAny, so code 6 is listed first.
        if (sex == 2 && interestedIn == 1) {
            orderToUse = orderFemaleToMale;
        } else if (sex == 2 && interestedIn == 2) {
            orderToUse = orderFemaleToFemale;
        } else if (sex == 2 && interestedIn == 0) {
            orderToUse = orderFemaleToAny;
        } else if (sex == 1 && interestedIn == 2) {
            orderToUse = orderMaleToFemale;
        } else if (sex == 1 && interestedIn == 1) {
            orderToUse = orderMaleToMale;
        } else if (sex == 1 && interestedIn == 0) {
            orderToUse = orderMaleToAny;
        }

        return orderToUse;
    }

    /**
     * Updates the displayed list of options.
     */
    private void refreshOptionAdapter(ArrayList<Integer> options) {
        // Clears first, then turns off per-add notification so the loop does not refresh the list
        // after every add, and notifies once at the end.
        optionAdapter.clear();
        optionAdapter.setNotifyOnChange(false);

        for (Integer option : options) {
            optionAdapter.add(option);
        }
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the display label for the corresponding option.
     */
    private Spanned getOptionLabel(int opt) {
        // The option code is used directly as the index into the string array, so every code shown
        // has to be within its bounds; each entry is parsed as HTML before display.
        String[] allStrings = getResources().getStringArray(R.array.search_show_me_options);
        return Html.fromHtml(allStrings[opt]);
    }

    /**
     * The logic for deciding which options should be displayed.
     */
    private void buildVisibleOptions() {
        // When the server config allows all options, the list is a copy of allOptions in its
        // order, with no sentinel row.
        if (ServerConfigManager.getCurrentConfig().showsAllSearchOptions()) {
            // in this case we show all the options
            visibleOptions = new ArrayList<Integer>(Arrays.asList(allOptions));
        } else {
            // in this case we only want to show a subset
            ArrayList<Integer> opts = new ArrayList<Integer>();

            int sex = UserService.getCurrentUser().getSexInt();
            int interestedIn = UserService.getCurrentUser().getInterestedInInt();

            // Otherwise the short list holds one or three codes picked by sex and interestedIn,
            // followed by code 8; for example sex 1 with interestedIn 0 gives 7, 0, 4, 8.
            if (sex == 2 && interestedIn == 1) {
                opts.add(3);
            } else if (sex == 2 && interestedIn == 2) {
                opts.add(1);
            } else if (sex == 2 && interestedIn == 0) {
                opts.add(6);
                opts.add(1);
                opts.add(3);
            } else if (sex == 1 && interestedIn == 2) {
                opts.add(0);
            } else if (sex == 1 && interestedIn == 1) {
                opts.add(4);
            } else if (sex == 1 && interestedIn == 0) {
                opts.add(7);
                opts.add(0);
                opts.add(4);
            }
            opts.add(8);

            visibleOptions = new ArrayList<Integer>(opts);

            // always show the currently selected option
            int currentSelected = showMeOptions.getCombinedSearchCode();
            // A current code that is not already listed is inserted before the trailing 8. For
            // example, current code 2 with the list 0, 8 gives 0, 2, 8, and appending -10 then
            // makes 0, 2, 8, -10.
            if (visibleOptions.indexOf(Integer.valueOf(currentSelected)) == -1) {
                visibleOptions.add(visibleOptions.size()-1, Integer.valueOf(currentSelected));
            }
            // add the 'more options ...' option
            visibleOptions.add(Integer.valueOf(-10));

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the tablet width after configuration changes delivered to this activity.
        applyContentWidth(); // apply fixed size for tablets
    }

    /**
     * Applies a fixed size for tablets.
     */
    private void applyContentWidth() {
        centerView(R.id.list, R.dimen.wide_content_max_width);
    }
}
