/* Stand-in for the Facebook SDK 3.x GraphUser: a user as the Graph answers it. */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getFirstName() {
		return (String) getProperty("first_name");
	}

	public String getBirthday() {
		return (String) getProperty("birthday");
	}
}
