/*
 * Shows the Interested "no more users" card, as its analytics events name it. On creation it
 * records a show event and loads the current user's round profile picture. A button records a
 * meet-people event, hides the keyboard and closes the screen.
 */
package com.belranix.android.activities.swipepagers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import unnamed.AnalyticsJsonBuilder;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.EventLogger;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.UserListItemHolder;

public class InterestedNoMoreMatches extends FeatureActivity
{
	@Override
	public void readArguments(Bundle savedInstanceState)
	{
		super.readArguments(savedInstanceState);
		// The layout is set here, and onCreate's findViewById calls depend on it already being in
		// place.
		setContentView(R.layout.no_more_matches);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitleById(R.string.interested_question_mark);

		AnalyticsJsonBuilder.sendEvent("interested.card.nomore.show");
		EventLogger.getInstance().logEvent("Interested - No More Users");

		Button nearbyButton = (Button) findViewById(R.id.no_more_matches_open_meet_people_button);
		nearbyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                AnalyticsJsonBuilder.sendEvent("interested.card.nomore.meet_people");
				EventLogger.getInstance().logEvent("Interested - Meet People on No More Card");
				// The keyboard is hidden before finishing. The button opens nothing itself and
				// only closes this screen.
				AppUtils.hideKeyboard(InterestedNoMoreMatches.this);
				finish();
			}
		});

		User currentUser = UserService.getCurrentUser();

		View imageView = findViewById(R.id.no_more_matches_profile_picture);
		// This uses the same _tn320.jpg thumbnail, circle shape and per-user placeholder as the
		// match screen.
		ImageRequest request = new ImageRequest(imageView, currentUser.getPictureUrl() + "_tn320.jpg").setCircle(true)
				.setPlaceholder(UserListItemHolder.defaultBackgroundBitmapForUser(currentUser));

		ImageLoader loader = new ImageLoader(true);
		loader.loadRequest(request);
	}
}
