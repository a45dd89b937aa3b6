/*
 * Holds one purchasable points bundle, filled either from a JSON object or from a ksoap2
 * SoapObject, and implements Serializable so it can be written out with Java serialization. Both
 * parsing constructors first call initVars, then copy each server field through its setter. The
 * JSON path reads snake_case keys, while the SOAP path reads camelCase keys and also reads a
 * nested subscription plan. Missing numeric fields are stored as -1, and the getters for points,
 * price, subscription points and discounted price turn any negative value into 0, so callers see 0
 * rather than the marker. The position, recommended and discounted flags are not read by either
 * constructor and change only through their setters.
 */
package com.belranix.android.utils.points_subscriptions;

import java.io.Serializable;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import unnamed.NetworkHelper;

public class PointsPlan implements Serializable {
	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 844522540195635165L;
	private String name;
	private String description;
	private int points;
	private String bundle;
	private double price;
	private String productId;
	private String purchaseKey;
	private String url;
	private String id;
	/**
	 * Its getter does not clamp it, so a missing local amount reads back as -1.
	 */
	private double localAmount;
	private String localCurrency;
	private int pointsIfSubscribed;
	private String subcscriptionProductId; // empty when the bundle has no subscription plan
	private int postion;
	private boolean isRecommended;
	private boolean isDiscounted;
	private double discountedPrice;
	private int dynamicPromoGroup;

	/**
	 * Resets the fields the constructors rely on. Id, url, purchase key, local amount, local
	 * currency and position are not touched and keep their Java defaults of null or 0 on a new
	 * object.
	 */
	private void initVars() {
		name = null;
		description = null;
		points = 0;
		bundle = null;
		price = 0;
		discountedPrice = 0;
		productId = null;
		pointsIfSubscribed = 0;
		subcscriptionProductId = null;
		dynamicPromoGroup = 0;
		isRecommended = false;
		isDiscounted = false;
	}

	public PointsPlan() {
		initVars();
	}
	
	/**
	 * Reads no subscription keys, so pointsIfSubscribed stays 0 and the subscription product id
	 * stays null from initVars.
	 */
	public PointsPlan(JSONObject jsonPointsPlan) {
		initVars();
		this.setId(jsonPointsPlan.optString("id"));
		this.setName(jsonPointsPlan.optString("name"));
		this.setDescription(jsonPointsPlan.optString("description"));
		// optInt with -1 returns -1 when the key is missing or not numeric; getPoints then reports
		// 0.
		this.setPoints(jsonPointsPlan.optInt("points", -1));
		this.setBundle(jsonPointsPlan.optString("bundle"));
		// The server's amount is stored as price. For example, a missing amount stores -1 and
		// getPrice returns 0.
		this.setAmount(jsonPointsPlan.optDouble("amount", -1));
		this.setLocalAmount(jsonPointsPlan.optDouble("local_amount", -1));
		this.setLocalCurrency(jsonPointsPlan.optString("local_currency"));
		this.setProductId(jsonPointsPlan.optString("product_id"));
		this.setPurchaseKey(jsonPointsPlan.optString("purchase_key"));
		this.setUrl(jsonPointsPlan.optString("url"));
		this.setDiscountedPrice(jsonPointsPlan.optDouble("discounted_amount"));
		// With no default given, a missing promo group reads as 0.
		this.setDynamicPromoGroup(jsonPointsPlan.optInt("dynamic_promo_group"));
	}

	/**
	 * 
	 * @param bundleFromServer
	 *            - SoapObject with the bundle details
	 */
	public PointsPlan(SoapObject bundleFromServer) {
		initVars();
		this.setId(NetworkHelper.getSoapStringProperty(bundleFromServer, "id"));
		this.setName(NetworkHelper.getSoapStringProperty(bundleFromServer, "name"));
		this.setDescription(NetworkHelper.getSoapStringProperty(bundleFromServer, "description"));
		this.setPoints(NetworkHelper.getSoapIntProperty(bundleFromServer, "points", -1));
		this.setBundle(NetworkHelper.getSoapStringProperty(bundleFromServer, "bundle"));
		this.setAmount(NetworkHelper.getSoapDoubleProperty(bundleFromServer, "amount", -1.0));
		this.setLocalAmount(NetworkHelper.getSoapDoubleProperty(bundleFromServer, "localAmount", -1.0));
		this.setLocalCurrency(NetworkHelper.getSoapStringProperty(bundleFromServer, "localCurrency"));
		this.setProductId(NetworkHelper.getSoapStringProperty(bundleFromServer,  "productId"));
		this.setPurchaseKey(NetworkHelper.getSoapStringProperty(bundleFromServer, "purchaseKey"));
		this.setUrl(NetworkHelper.getSoapStringProperty(bundleFromServer, "url"));

		// data of a potential subscription for this bundle
		try {
			// Any exception here is handled by the catch below, whether it comes from looking up
			// subscriptionPlan, casting it to SoapObject or reading its fields.
			SoapObject subscriptionPlan = (SoapObject) bundleFromServer.getProperty("subscriptionPlan");
			this.setPointsIfSubscribed(NetworkHelper.getSoapIntProperty(subscriptionPlan, "subscriptionPoints", -1));
			this.setSubcscriptionProductId(NetworkHelper.getSoapStringProperty(subscriptionPlan, "subscriptionId"));
			
		} catch (Exception e) {
			// no subscription for this bundle
			this.setPointsIfSubscribed(-1);
			// The catch sets both fields, so a failure after the first setter still leaves the
			// no-subscription state of -1 points and an empty id.
			this.setSubcscriptionProductId("");
		}
	}

	public String getDescription() {
		// Null becomes an empty string, unlike getName and getBundle, which return null as stored.
		return description != null ? description : "";
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPoints() {
		// Clamps the -1 missing marker and any other negative value to 0.
		return points < 0 ? 0 : points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public double getPrice() {
		return price < 0 ? 0 : price;
	}

	public void setAmount(double price) {
		this.price = price;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPurchaseKey() {
		return purchaseKey;
	}

	public void setPurchaseKey(String purchaseKey) {
		this.purchaseKey = purchaseKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLocalCurrency(String localCurrency) {
		this.localCurrency = localCurrency;
	}
	public String getLocalCurrency() {
		return this.localCurrency;
	}
	public void setLocalAmount(double localAmount) {
		this.localAmount = localAmount;
	}
	
	public double getLocalAmount() {
		return this.localAmount;
	}

	public int getPointsIfSubscribed() {
		return pointsIfSubscribed < 0 ? 0 : pointsIfSubscribed;
	}

	public void setPointsIfSubscribed(int pointsIfSubscribed) {
		this.pointsIfSubscribed = pointsIfSubscribed;
	}

	public String getProductSubcscriptionId() {
		// Returns null for plans built by the no-arg or JSON constructor, and an empty string when
		// the SOAP data had no subscription.
		return subcscriptionProductId;
	}

	public void setSubcscriptionProductId(String subcscriptionProductId) {
		this.subcscriptionProductId = subcscriptionProductId;
	}

	public boolean isRecommended() {
		return isRecommended;
	}

	public void setRecommended(boolean isRecommended) {
		this.isRecommended = isRecommended;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public int getPostion() {
		return postion;
	}

	public boolean isDiscounted() {
		return isDiscounted;
	}

	public void setDiscounted(boolean isDiscounted) {
		this.isDiscounted = isDiscounted;
	}

	public double getDiscountedPrice() {
		// Clamped like price; only the JSON constructor reads this value from the server.
		return discountedPrice < 0 ? 0 : discountedPrice;
	}

	public void setDiscountedPrice(double discountedPrice) {
		this.discountedPrice = discountedPrice;
	}

	public int getDynamicPromoGroup() {
		return dynamicPromoGroup;
	}

	public void setDynamicPromoGroup(int dynamicPromoGroup) {
		this.dynamicPromoGroup = dynamicPromoGroup;
	}
}
