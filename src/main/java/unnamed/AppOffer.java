/*
 * Holds one offer (app name, price, icon URL, action URL, points and publisher) built from a
 * Bundle, a JSON object or a SOAP object, and writes it back into a Bundle. Each source uses its
 * own key names, so the JSON constructor reads name, image_url, action_url and reward_amount where
 * the other two read appName, appIconUrl, actionUrl and points.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class AppOffer {

	private String appName = "";
	private double appPrice = 0.0;
	private String appIconUrl = "";
	private String actionUrl = "";
	/**
	 * The 100 applies only to the no-argument constructor or a null source, because every non-null
	 * source overwrites it. A missing key then gives 0.
	 */
	private int points = 100;
	/**
	 * Only the JSON constructor or setPublisher sets this, so it stays null otherwise, and
	 * toBundle does not write it.
	 */
	private String publisher;

    public AppOffer() {}

	/**
	 * Reads the same keys that toBundle writes, so a Bundle from toBundle restores every field
	 * except publisher. A missing string key becomes null.
	 */
	public AppOffer(Bundle data) {
		if (data != null) {
			appName = data.getString("appName");
			appPrice = data.getDouble("appPrice");
			appIconUrl = data.getString("appIconUrl");
			actionUrl = data.getString("actionUrl");
			points = data.getInt("points");
                    }
	}

	public AppOffer(JSONObject data) {
		if (data != null) {
			appName = data.optString("name");
			// Price is read under appPrice here, beside the snake_case keys. A missing price gives
			// 0, and a missing string key gives an empty string.
			appPrice = data.optDouble("appPrice", 0);
			appIconUrl = data.optString("image_url");
			actionUrl = data.optString("action_url");
			points = data.optInt("reward_amount", 0);
			publisher = data.optString("publisher");
		}
	}

	public AppOffer(SoapObject data) {
		if (data != null) {
			appName = NetworkHelper.getSoapStringProperty(data, "appName");
			appPrice = NetworkHelper.getSoapDoubleProperty(data, "appPrice", 0);
			appIconUrl = NetworkHelper.getSoapStringProperty(data, "appIconUrl");
			actionUrl = NetworkHelper.getSoapStringProperty(data, "actionUrl");
			points = NetworkHelper.getSoapIntProperty(data, "points", 0);	// number of points a user receives from completing this offer
		}
	}

	public Bundle toBundle() {
        Bundle result = new Bundle();

		result.putString("appName", appName);
        result.putDouble("appPrice", appPrice);
        result.putString("appIconUrl", appIconUrl);
        result.putInt("points", points);
        result.putString("actionUrl", actionUrl);
        return result;
    }

	public void setAppName(String appName) {
		this.appName = appName;
    }

	public String getAppName() {
		return appName;
    }

	public void setAppPrice(double appPrice) {
        this.appPrice = appPrice;
    }

	public double getAppPrice() {
        return appPrice;
    }

	public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

	public String getAppIconUrl() {
        return appIconUrl;
    }

	public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

	public String getActionUrl() {
        return actionUrl;
    }

	public void setPoints(int points) {
        this.points = points;
    }

	public int getPoints() {
        return points;
    }

	public String getPublisher() {
		return publisher;
    }

	public void setPublisher(String publisher) {
		this.publisher = publisher;
    }
}
