/*
 * Holds a search filter (age range, zoom radius, own sex, sex sought, ethnicity ids, photo-only
 * flag) and moves it between a User, the "SEARCH_PREFS" file and a Bundle. Sex and zoom are kept
 * as int codes (20 female, 21 male, 22 unknown/any; 10 near through 14 world), while the *Pref
 * fields hold the matching string keys that are actually stored. updateLabels and applyZoomLabel
 * refresh those keys, so they must run before writePrefs or saveToBundle copies them. Saving
 * writes the file and then runs syncSearch, either on a new thread or on the caller's thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belranix.android.connector.User;
import com.belranix.android.connector.enums.Ethnicity;
import com.belranix.android.enums.UserZoomLevel;
import com.belranix.android.services.UserService;

import java.util.List;

public class SearchPrefs {
    private static String packageTag = "appsph";
    /**
     * Zoom code from 10 (near) to 14 (world); 11 (city) is the default used by loadFromPrefs.
     */
    public int zoomLevel;
    /**
     * Sex codes for this field and gender: 20 female, 21 male, 22 unknown/any; the User object
     * uses 1, 2 and 0 instead.
     */
    public int lookingFor;
    public int gender;
    /**
     * String keys written to prefs and the Bundle; they change only through updateLabels,
     * applyZoomLabel or restoreFromBundle, not when the int codes change.
     */
    public String zoomLevelPref;
    public String lookingForPref;
    public String genderPref;
    /**
     * 0 means no age set; writePrefs stores it as -1.
     */
    public int minAge;
    public int maxAge;
    /**
     * Starts as a single 0 entry, matching the "0" fallback that loadFromPrefs uses when no
     * ethnicity is stored.
     */
    public int[] ethnicityIds = {0};
    public boolean photoFilter = false;
    /**
     * Filled by both constructors from AppUtils.getEthnicityList().
     */
    public List<String> options;

    /**
     * Reads the saved file but does not call updateLabels, so the three *Pref string fields stay
     * null until updateLabels runs.
     */
    public SearchPrefs() {
        this.loadFromPrefs();
        this.options = AppUtils.getEthnicityList();
    }

    /**
     * Loads the codes from the user, then derives all three string keys with updateLabels(false),
     * so the object can be passed straight to writePrefs, as saveUserFilters does.
     */
    public SearchPrefs(com.belranix.android.connector.User user) {
        this.loadFromUser(user);
        this.options = AppUtils.getEthnicityList();
        this.updateLabels(false);

    }

    /**
     * A null user leaves every field at its initial value.
     */
    public void loadFromUser(com.belranix.android.connector.User user) {
        if (user != null) {
            // Values of 0 or below mean no saved range and fall back to an age-based window, e.g.
            // a 30-year-old with none saved gets 18..45 from searchMinAgeFor and searchMaxAgeFor.
            if (user.getSearchMinAge() > 0) {
                this.setMinAge(user.getSearchMinAge());
            } else {
                setMinAge(SexAgeUtils.searchMinAgeFor(user.getAge()));
            }
            if (user.getSearchMaxAge() > 0) {
                this.setMaxAge(user.getSearchMaxAge());
            } else {
                setMaxAge(SexAgeUtils.searchMaxAgeFor(user.getAge()));
            }
            // The User stores sex as 0/1/2; applyLookingForValue and applyGenderValue turn these
            // into the 22/20/21 codes.
            int lookingFor = user.getSearchUsersInterestedIn();
            int gender = user.getSearchUsersOfSex();
            // With isBoyahoy both are forced to 2, which becomes the male code 21.
            if (AppConfig.isBoyahoy) {
                gender = 2;
                lookingFor = 2;
            }

            this.applyLookingForValue(lookingFor);
            this.applyGenderValue(gender);
            // If parsing throws, the exception is swallowed and ethnicityIds keeps its previous
            // value.
            try {
                this.ethnicityIds = ArrayConverter.parseIntArray(user.getSearchEthnicityMulti());
            } catch (Exception e) {
            }

            // An unknown level id leaves zoomLevel unchanged.
            UserZoomLevel level = UserZoomLevel.findById(user.getSearchLevel());
            if (level != null) {
                this.zoomLevel = zoomLevelToCode(level);
            }
            this.setPhotoFilter(user.isPhotoFilter());
        }
    }

    /**
     * Passing true skips applyZoomLabel, so zoomLevelPref keeps whatever value it already had.
     */
    public void updateLabels(boolean isInit) {
        if (!isInit) {
            applyZoomLabel();
        }
        lookingForPref = sexCodeToPrefValue(getLookingFor());
        genderPref = sexCodeToPrefValue(getGender());

    }

    /**
     * Any code other than 20, 21 or 22 also maps to the unknown key.
     */
    public String sexCodeToPrefValue(int sex) {
        switch (sex) {
            case 21:
                return "wichro.user_sex_male";
            case 20:
                return "wichro.user_sex_female";
            case 22:
                return "wichro.user_sex_unknown";
        }
        return "wichro.user_sex_unknown";
    }

    /**
     * For a code outside 10..14, zoomLevelPref keeps its old value and the method returns null.
     */
    public UserZoomLevel applyZoomLabel() {
        UserZoomLevel userZoomLevel = null;
        switch (zoomLevel) {
            case 10:
                zoomLevelPref = "wichro.zoom_near";
                userZoomLevel = UserZoomLevel.NEAR;
                break;
            case 11:
                zoomLevelPref = "wichro.zoom_city";
                userZoomLevel = UserZoomLevel.CITY;
                break;
            case 12:
                zoomLevelPref = "wichro.zoom_state";
                userZoomLevel = UserZoomLevel.STATE;
                break;
            case 13:
                zoomLevelPref = "wichro.zoom_country";
                userZoomLevel = UserZoomLevel.COUNTRY;
                break;
            case 14:
                zoomLevelPref = "wichro.zoom_world";
                userZoomLevel = UserZoomLevel.WORLD;
                break;
        }
        return userZoomLevel;
    }

    /**
     * Uses the same mapping as applyZoomLabel but falls back to CITY for any other code, and
     * returns the level's own numeric value from getLevel() rather than the 10..14 code.
     */
    public int getZoomLevelValue() {
        UserZoomLevel userZoomLevel = null;
        if (zoomLevel == 10) {
            userZoomLevel = UserZoomLevel.NEAR;
        }
        if (zoomLevel == 11) {
            userZoomLevel = UserZoomLevel.CITY;
        }
        if (zoomLevel == 12) {
            userZoomLevel = UserZoomLevel.STATE;
        }
        if (zoomLevel == 13) {
            userZoomLevel = UserZoomLevel.COUNTRY;
        }
        if (zoomLevel == 14) {
            userZoomLevel = UserZoomLevel.WORLD;
        }

        if (userZoomLevel == null) {
            userZoomLevel = UserZoomLevel.CITY;
        }

        return userZoomLevel.getLevel();
    }

    /**
     * Inverse of the 10..14 mapping; any enum constant not listed gives -1.
     */
    private int zoomLevelToCode(UserZoomLevel level) {
        switch (level) {

            case NEAR:
                return 10;
            case CITY:
                return 11;
            case STATE:
                return 12;
            case COUNTRY:
                return 13;
            case WORLD:
                return 14;
        }
        return -1;
    }

    /**
     * Writes the file on the calling thread, then runs syncSearch on a new thread so the caller
     * does not wait for it.
     */
    public void saveAndRefresh(Context ctx) {
        writePrefs(ctx);
        refreshInBackground();
    }

    /**
     * Like saveAndRefresh, but syncSearch runs on the caller's thread and blocks until it
     * finishes.
     */
    public void saveAndReload(Context ctx) {
        writePrefs(ctx);
        refreshNow();
    }

    private void refreshInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncSearch();
            }
        }).start();
    }

    private void refreshNow() {
        syncSearch();
    }

    /**
     * Order of steps: hand this object to SearchApi, clear UserService's update flag, then refresh
     * the current user's profile.
     */
    private void syncSearch() {
        SearchApi.updateSearchPreferences(this);
        UserService.clearUpdateFlag();
        UserService.updateCurrentUserProfile();
    }

    /**
     * Zoom and sex are stored as the *Pref string keys, not the int codes, so those keys must be
     * current first. Mode 0 is MODE_PRIVATE. Ages of 0 are written as -1, which loadFromPrefs
     * skips because it only applies values above 0.
     */
    private void writePrefs(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("SEARCH_PREFS", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("zoomLevel", this.zoomLevelPref);
        editor.putInt("minAge", this.getMinAge() == 0 ? -1 : this.getMinAge());
        editor.putInt("maxAge", this.getMaxAge() == 0 ? -1 : this.getMaxAge());
        editor.putString("lookingFor", this.lookingForPref);
        editor.putString("gender", this.genderPref);
        editor.putString("ethnicityMulti", this.getEthnicityCodes());
        editor.putBoolean("photoFilter", this.photoFilter);
        editor.apply();
    }

    /**
     * Unlike writePrefs, this keeps the raw ages and the int array itself rather than a joined
     * string; the zoom and sex int codes are not saved, only their string keys.
     */
    public void saveToBundle(Bundle outState) {
        outState.putString("zoomLevel", this.zoomLevelPref);
        outState.putInt("minAge", this.minAge);
        outState.putInt("maxAge", this.maxAge);
        outState.putString("lookingFor", this.lookingForPref);
        outState.putString("gender", this.genderPref);
        outState.putIntArray("ethnicityMulti", this.ethnicityIds);
        outState.putBoolean("photoFilter", this.photoFilter);
    }

    /**
     * Restores only the string keys for zoom and sex, not the zoomLevel, gender or lookingFor
     * codes, which keep their previous values. Keys missing from the Bundle read as null, 0 or
     * false.
     */
    public void restoreFromBundle(Bundle bundle) {
        this.zoomLevelPref = bundle.getString("zoomLevel");
        this.minAge = bundle.getInt("minAge");
        this.maxAge = bundle.getInt("maxAge");
        this.lookingForPref = bundle.getString("lookingFor");
        this.genderPref = bundle.getString("gender");
        this.ethnicityIds = bundle.getIntArray("ethnicityMulti");
        this.photoFilter = bundle.getBoolean("photoFilter");
    }

    /**
     * Joins the ids into one string with ArrayConverter; a null array passes null on to
     * AgeUtils.zeroIfBlank.
     */
    public String getEthnicityCodes() {
        String result = this.ethnicityIds != null ? ArrayConverter.joinIntArray(this.ethnicityIds) : null;
        return AgeUtils.zeroIfBlank(result);
    }

    /**
     * Builds a comma-separated list of titles, skipping DONT_CARE and any id that
     * Ethnicity.findById cannot resolve; a null array or no matches gives "".
     */
    public String getEthnicityTitles() {
        String titles = "";
        if (this.ethnicityIds != null) {
            for (int id : this.ethnicityIds) {
                if (id != Ethnicity.DONT_CARE.getId()) {
                    Ethnicity ethnicity = Ethnicity.findById(id);
                    if (ethnicity != null) {
                        if (!titles.isEmpty()) {
                            titles += ",";
                        }
                        titles += ethnicity.getTitle();
                    }
                }
            }
        }
        return titles;
    }

    /**
     * Uses the application context, so no caller Context is needed.
     */
    public void loadFromPrefs() {
        Context mContext = AppContext.getApplication().getApplicationContext();
        SharedPreferences prefs = mContext.getSharedPreferences("SEARCH_PREFS", 0);

        // A missing or unrecognised zoom key falls through to 11 (city).
        String zoomLevelString = prefs.getString("zoomLevel", "");
        if (zoomLevelString.equals("wichro.zoom_near")) {
            this.zoomLevel = 10;
        } else if (zoomLevelString.equals("wichro.zoom_city")) {
            this.zoomLevel = 11;
        } else if (zoomLevelString.equals("wichro.zoom_state")) {
            this.zoomLevel = 12;
        } else if (zoomLevelString.equals("wichro.zoom_country")) {
            this.zoomLevel = 13;
        } else if (zoomLevelString.equals("wichro.zoom_world")) {
            this.zoomLevel = 14;
        } else {
            this.zoomLevel = 11;
        }
        int minAge = prefs.getInt("minAge", 0);
        // Ages of 0 or below, including the -1 that writePrefs stores for an unset age, leave the
        // field at its current value.
        if (minAge > 0) {
            this.setMinAge(minAge);
        }
        int maxAge = prefs.getInt("maxAge", 0);
        if (maxAge > 0) {
            this.maxAge = maxAge;
        }
        String lookingForString = prefs.getString("lookingFor", "wichro.user_sex_unknown");

        // isBoyahoy forces the male code 21 for both fields, as loadFromUser does through the
        // value 2.
        if (AppConfig.isBoyahoy) {
            this.lookingFor = 21;
        } else {
            if (lookingForString.equals("wichro.user_sex_male")) {
                this.lookingFor = 21;
            } else if (lookingForString.equals("wichro.user_sex_female")) {
                this.lookingFor = 20;
            } else {
                this.lookingFor = 22;
            }
        }
        String genderString = prefs.getString("gender", "wichro.user_sex_unknown");
        if (AppConfig.isBoyahoy) {
            this.gender = 21;
        } else {
            if (genderString.equals("wichro.user_sex_male")) {
                this.gender = 21;
            } else if (genderString.equals("wichro.user_sex_female")) {
                this.gender = 20;
            } else {
                this.gender = 22;
            }
        }
        // ethnicity
        String prefStr = "0";
        // getString throws ClassCastException if the key holds a non-String value; the exception
        // is caught and prefStr keeps "0".
        try {
            prefStr = prefs.getString("ethnicityMulti", "0");
        } catch (Exception e) {
        }
        this.ethnicityIds = ArrayConverter.parseIntArray(AgeUtils.zeroIfBlank(prefStr));
        // photo
        this.photoFilter = prefs.getBoolean("photoFilter", false);
    }

    public void setEthnicityIds(int[] ethnicityIds) {
        this.ethnicityIds = ethnicityIds;
    }

    public int[] getEthnicityIds() {
        return this.ethnicityIds;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return this.gender;
    }

    public void setLookingFor(int lookingFor) {
        this.lookingFor = lookingFor;
    }

    public int getLookingFor() {
        return this.lookingFor;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMinAge() {
        return this.minAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getMaxAge() {
        return this.maxAge;
    }

    /**
     * Writes the user's filter to the file only; unlike saveAndRefresh, it does not call
     * SearchApi.
     */
    public static void saveUserFilters(com.belranix.android.connector.User currentUser, Context context) {
        SearchPrefs prefs = new SearchPrefs(currentUser);
        prefs.writePrefs(context);
    }

    /**
     * Converts back to the User's scale: 21 gives 2, 20 gives 1, and any other code gives 0.
     */
    public int getGenderValue() {
        int value = 0;
        switch (gender) {
            case 21:
                value = 2; // im male
                break;
            case 20:
                value = 1; // im female
                break;
        }
        return value;
    }

    /**
     * Same conversion as getGenderValue: 21 gives 2, 20 gives 1, and anything else gives 0.
     */
    public int getLookingForValue() {
        int value = 0;
        switch (lookingFor) {
            case 21:
                value = 2; // im interested in males
                break;
            case 20:
                value = 1; // im interested in females
                break;
        }
        return value;
    }

    public boolean isPhotoFilter() {
        return photoFilter;
    }

    public void setPhotoFilter(boolean photoFilter) {
        this.photoFilter = photoFilter;
    }

    /**
     * Inverse of getLookingForValue: 1 gives 20, 2 gives 21, 0 gives 22; any other input leaves
     * lookingFor unchanged.
     */
    public void applyLookingForValue(int lookingForValueId) {
        if (lookingForValueId == 1)
            this.lookingFor = 20;
        if (lookingForValueId == 2)
            this.lookingFor = 21;
        if (lookingForValueId == 0)
            this.lookingFor = 22;
    }

    /**
     * Same mapping as applyLookingForValue; any input other than 0, 1 or 2 leaves gender
     * unchanged.
     */
    public void applyGenderValue(int genderValueId) {
        if (genderValueId == 1)
            this.gender = 20;
        if (genderValueId == 2)
            this.gender = 21;
        if (genderValueId == 0)
            this.gender = 22;
    }

    // encodes the gender / lookingFor pair (20 female, 21 male, 22 both) as 0..8
    public int getCombinedSearchCode() {
        // Starts at 8, so any pair outside the nine listed, such as codes still 0 from
        // construction, also gives 8; e.g. gender 20 with lookingFor 21 gives 3.
        int code = 8;
        if (this.gender == 21 && this.lookingFor == 20)
            code = 0;
        else if (this.gender == 21 && this.lookingFor == 21)
            code = 1;
        else if (this.gender == 21 && this.lookingFor == 22)
            code = 2;
        else if (this.gender == 20 && this.lookingFor == 21)
            code = 3;
        else if (this.gender == 20 && this.lookingFor == 20)
            code = 4;
        else if (this.gender == 20 && this.lookingFor == 22)
            code = 5;
        else if (this.gender == 22 && this.lookingFor == 21)
            code = 6;
        else if (this.gender == 22 && this.lookingFor == 20)
            code = 7;
        else if (this.gender == 22 && this.lookingFor == 22)
            code = 8;
        return code;
    }

    /**
     * Inverse of getCombinedSearchCode; any code outside 0..8 sets the same 22/22 pair as 8.
     */
    public void setCombinedSearchCode(int code) {
        switch (code) {
            case 0:
                this.setGender(21);
                this.setLookingFor(20);
                break;
            case 1:
                this.setGender(21);
                this.setLookingFor(21);
                break;
            case 2:
                this.setGender(21);
                this.setLookingFor(22);
                break;
            case 3:
                this.setGender(20);
                this.setLookingFor(21);
                break;
            case 4:
                this.setGender(20);
                this.setLookingFor(20);
                break;
            case 5:
                this.setGender(20);
                this.setLookingFor(22);
                break;
            case 6:
                this.setGender(22);
                this.setLookingFor(21);
                break;
            case 7:
                this.setGender(22);
                this.setLookingFor(20);
                break;
            case 8:
                this.setGender(22);
                this.setLookingFor(22);
                break;
            default:
                this.setGender(22);
                this.setLookingFor(22);
                break;
        }
    }

}
