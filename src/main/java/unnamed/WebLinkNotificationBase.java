/*
 * Adds a web link, read from webLink in either format, to the base fields; a tap hands the link to
 * whichever app can view it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public abstract class WebLinkNotificationBase extends BaseNotification implements ActionableNotification {

	protected String webLink = "";

	public WebLinkNotificationBase(SoapObject soapObject) {
		super(soapObject);
		
		this.webLink = NetworkHelper.getSoapStringProperty(soapObject, "webLink");
	}
	
	public WebLinkNotificationBase(JSONObject obj) {
		super(obj);
		
		try {
			// On a JSON error the link keeps its "" default, since field initializers run before
			// the rest of this constructor.
			this.webLink = obj.getString("webLink");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performAction(Context context) {
		try {
			// Any exception, such as no activity handling the URI, is swallowed, so a bad link
			// just does nothing.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(webLink));
			context.startActivity(browserIntent);
		} catch (Exception e) {
			// the URI is not valid (not browser action available)
		}
	}

}
