/*
 * Click listener that logs a fixed analytics event, converts its stored URL with
 * AppUtils.getMarketUrl, and opens the result through an ACTION_VIEW intent started from the
 * stored context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class ExternalLinkClickListener implements View.OnClickListener {

	private String url;
	private Context context;

	public ExternalLinkClickListener(Context context, String url) {
		this.url = url;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		
		String marketUrl = AppUtils.getMarketUrl(url);
		
		EventLogger.getInstance().logEvent("Main Menu - Belranix Plus Clicked", new String[0]);
		
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(marketUrl));
		context.startActivity(intent);
	}
}
