/*
 * Holds one map zoom value for each search level: world, country, state and city.
 * getZoomForCurrentLevel() reads the user's current level from SearchPrefs and returns the value
 * stored for that level.
 */
package unnamed;

import com.belranix.android.enums.UserZoomLevel;

public class ZoomLevelSettings {

    private int worldZoom;
    private int countryZoom;
    private int stateZoom;
    private int cityZoom;

    public ZoomLevelSettings() {
        // -1 marks a level whose zoom has not been set.
        worldZoom = -1;
        countryZoom = -1;
        stateZoom = -1;
        cityZoom = -1;
    }

    public int getWorldZoom() {
        return worldZoom;
    }

    public void setWorldZoom(int worldZoom) {
        this.worldZoom = worldZoom;
    }

    public int getCountryZoom() {
        return countryZoom;
    }

    public void setCountryZoom(int countryZoom) {
        this.countryZoom = countryZoom;
    }

    public int getStateZoom() {
        return stateZoom;
    }

    public void setStateZoom(int stateZoom) {
        this.stateZoom = stateZoom;
    }

    public int getCityZoom() {
        return cityZoom;
    }

    public void setCityZoom(int cityZoom) {
        this.cityZoom = cityZoom;
    }

    public int getZoomForCurrentLevel() {
        // Stays 0 when the level is null or not one of those checked; NEAR shares the city zoom.
        int zoomValue = 0;

        SearchPrefs prefs = new SearchPrefs();
        UserZoomLevel zoomLevel = prefs.applyZoomLabel();

        if (zoomLevel == UserZoomLevel.CITY || zoomLevel == UserZoomLevel.NEAR) {
            zoomValue = getCityZoom();
        } else if (zoomLevel == UserZoomLevel.STATE) {
            zoomValue = getStateZoom();
        } else if (zoomLevel == UserZoomLevel.COUNTRY) {
            zoomValue = getCountryZoom();
        } else if (zoomLevel == UserZoomLevel.WORLD) {
            zoomValue = getWorldZoom();
        }

        return zoomValue;
    }
}
