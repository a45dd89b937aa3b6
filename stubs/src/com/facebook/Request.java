/*
 * Stand-in for the Facebook SDK 3.x Request: on an open session "me" answers the account of the
 * settings (system properties stub.facebook.account as email, .name as first_name, .gender,
 * .birthday); every other request posts nothing and answers nothing.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Request {

	private Session session;
	private String graphPath;
	Callback callback;

	public Request() {
	}

	/**
	 * The parameters and httpMethod arguments are dropped in this stub, unlike the SDK's Request,
	 * which keeps them and sends them with the request.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public void setGraphPath(String graphPath) {
		this.graphPath = graphPath;
	}

	/**
	 * The bundle is ignored in this stub; the SDK's Request sends these parameters to the Graph
	 * API.
	 */
	public void setParameters(Bundle parameters) {
	}

	public void setHttpMethod(HttpMethod httpMethod) {
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public Response executeAndWait() {
		Response response = respond();
		if (callback != null) {
			callback.onCompleted(response);
		}
		return response;
	}

	Response respond() {
		GraphObject answer = null;
		if (session != null && session.isOpened() && "me".equals(graphPath)) {
			Map<String, String> me = new HashMap<String, String>();
			String[][] fields = { { "email", "account" }, { "first_name", "name" }, { "gender", "gender" }, { "birthday", "birthday" } };
			for (String[] field : fields) {
				String value = System.getProperty("stub.facebook." + field[1]);
				if (value != null) {
					me.put(field[0], value);
				}
			}
			answer = new GraphUser(new JSONObject(me));
		}
		return new Response(answer);
	}

	public interface Callback {

		void onCompleted(Response response);
	}

	public interface GraphUserCallback {

		void onCompleted(GraphUser user, Response response);
	}
}
