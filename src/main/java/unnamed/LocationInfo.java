package unnamed;

import org.json.JSONObject;

/**
 * A place: coordinates and place names from the device (LocationCache), or a user's location object
 * from the server (city, state, country, distance, and id for a traveling location).
 */
public class LocationInfo {
    private long id;
    private double longitude;
    private double latitude;
    private String city;
    private String state;
    private String country;
    private double distance;

    public LocationInfo(double longitude, double latitude, String city, String state, String country) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.city = city;
        this.state = state;
        this.country = country;
    }

    /**
     * Every key is optional: a missing name reads as "", a missing distance as -1 (unknown).
     */
    public LocationInfo(JSONObject json) {
        id = json.optLong("id");
        city = json.optString("city");
        state = json.optString("state");
        country = json.optString("country");
        distance = json.optDouble("distance", -1);
    }

    public long getId() {
        return id;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public double getDistance() {
        return distance;
    }
}
