/* Stand-in for the Facebook SDK's GraphRequestAsyncTask: answers the requests off the main thread and calls their callbacks on it. */
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, List<GraphResponse>> {

	private final GraphRequest[] requests;

	public GraphRequestAsyncTask(GraphRequest... requests) {
		this.requests = requests;
	}

	@Override
	protected List<GraphResponse> doInBackground(Void... params) {
		List<GraphResponse> responses = new ArrayList<GraphResponse>();
		for (GraphRequest request : requests) {
			responses.add(request.respond());
		}
		return responses;
	}

	@Override
	protected void onPostExecute(List<GraphResponse> responses) {
		for (int i = 0; i < requests.length; i++) {
			if (requests[i].callback != null) {
				requests[i].callback.onCompleted(responses.get(i));
			}
		}
	}
}
