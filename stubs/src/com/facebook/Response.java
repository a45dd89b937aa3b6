/* Stand-in for the Facebook SDK 3.x Response: the answer to a Request. */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	/** Null when the request answered nothing. */
	public GraphObject getGraphObject() {
		return graphObject;
	}
}
