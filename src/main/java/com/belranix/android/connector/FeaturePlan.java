/*
 * A serializable purchasable feature with counter, points, hours, ids, name and an optional user.
 * The SOAP constructor fills counter, id, points, name and user, preferring a user already cached
 * by AppController. The display name comes from string resources for known ids.
 */
package com.belranix.android.connector;

import android.content.Context;

import com.branovan.android.R;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

import unnamed.AppController;
import unnamed.NetworkHelper;

public class FeaturePlan implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private int hours;
	private int counter;
	private int points;
	private int featureId;
	private String productId;
	private String subscriptionProductId;
	private String featureName;
	private User user;
	
	public int getFeatureId() {
		return featureId;
	}

	public void setFeatureId(int featureId) {
		this.featureId = featureId;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	public FeaturePlan() 
	{
		super();
	}

	public FeaturePlan(SoapObject featureObject) 
	{
		super();
		
		// 0 is passed as the default for each integer property. hours, productId and
		// subscriptionProductId are not read here and stay at their defaults until set.
		this.setCounter(NetworkHelper.getSoapIntProperty(featureObject, "counter1", 0));
		this.setFeatureId(NetworkHelper.getSoapIntProperty(featureObject, "id", 0));
		this.setPoints(NetworkHelper.getSoapIntProperty(featureObject, "points", 0));
		this.setFeatureName(NetworkHelper.getSoapStringProperty(featureObject, "name"));
		
		SoapObject userObject = NetworkHelper.getSoapObjectProperty(featureObject, "user1");
		if (userObject != null)
		{
			// The user is built first only to obtain its id for the cache lookup; a cached
			// instance replaces it, so the plan shares that object.
			User user = new User(userObject);
			
			//check if user is already in our cache
			User cachedUser = AppController.getUser(user.getId());
			if (cachedUser != null)
				this.setUser(cachedUser);
			else
				this.setUser(user);
		}
		
	}
	
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSubscriptionProductId() {
		return subscriptionProductId;
	}

	public void setSubscriptionProductId(String subscriptionProductId) {
		this.subscriptionProductId = subscriptionProductId;
	}
	
	/**
	 * Ids 1, 3, 4 and 5 map to localized resources. Any other id, including 2, falls back to
	 * featureName, which may be null.
	 */
	public String getLocalizedFeatureName(Context context){
		
		String localizedFeatureName = null;
		switch(this.getFeatureId()){
		case 1:
			localizedFeatureName = context.getString(R.string.lookAtMe);
			break;
		case 3:
			localizedFeatureName = context.getString(R.string.who_checked_me_out);
			break;
		case 4:
			localizedFeatureName = context.getString(R.string.whoThingsImHot);
			break;
		case 5:
			localizedFeatureName = context.getString(R.string.save_picture_text);
			break;
		default:
			localizedFeatureName = this.getFeatureName();
			break;
		}
		
		return localizedFeatureName;
	}
	
	/**
	 * Omits hours, counter and subscriptionProductId. The user is appended through its toString,
	 * or as "null" when absent.
	 */
	@Override 
	public String toString() 
	{
		StringBuilder sR = new StringBuilder();
		sR.append(getFeatureName()); 
		sR.append("\n");
		sR.append("Product id: ");
		sR.append(getProductId());
		sR.append("\n");
		sR.append("Feature id: ");
		sR.append(getFeatureId());
		sR.append("\n");
		sR.append("Points: ");
		sR.append(getPoints());
		sR.append("\n");
		sR.append(getUser());
		sR.append("\n");
		
		return sR.toString();
	}
}
