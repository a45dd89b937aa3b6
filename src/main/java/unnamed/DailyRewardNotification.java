/*
 * Turns a daily-reward live notification into an offer screen. The raw message from the base class
 * holds XML. getOffer parses it again on every call into an AppOffer, reading attributes of the
 * first belranix element, and performAction passes that offer as a bundle to the DailyReward
 * activity. The text the user sees is replaced by a localized title, and the notification cannot
 * be dismissed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.belranix.android.activities.DailyReward;
import com.belranix.android.connector.notifications.base.NotificationType;
import com.branovan.android.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reward offer shown as a live notification. The raw message carries the offer as attributes on a
 * belranix XML element.
 */
public class DailyRewardNotification extends BaseNotification implements ActionableNotification {

	public DailyRewardNotification(SoapObject source) {
		super(source);
		DebugLog.logVerbose("belranix", "creating daily reward notif!!"); 
		// Both constructors set the same fixed id after the base constructor has run, so the id
		// does not depend on whether SOAP or JSON built the object.
		notificationId = 108;
	}

	public DailyRewardNotification(JSONObject source){
		super(source);
		DebugLog.logVerbose("belranix", "creating daily reward notif!!"); 
		notificationId = 108;
	} 
	
	@Override
	public NotificationType getType() {
		return NotificationType.DailyRewardLive;
	}

	@Override
	public void performAction(Context context) {
    	Intent intent = new Intent(context, DailyReward.class);
    	intent.putExtra("appOffer", getOffer().toBundle());
    	context.startActivity(intent);		
	}

	@Override
	public String getDescription() {
		return AppController.getApp().getString(R.string.daily_reward_notification_title); 
	}

	@Override
	public String getInAppMessage() {
		// Returns the localized title rather than the raw message, so the XML is never shown to
		// the user.
		return getDescription();
	}
	
	public AppOffer getOffer() {
		// The call must go through super, because this class's own getInAppMessage returns the
		// title, which holds no XML.
		return parseRewardInfo(super.getInAppMessage());
	}

	@Override
	public boolean isDismissable() {
		return false;
	}

	
	/**
	 * Builds an offer from the first belranix element. Empty input returns a default offer, and a
	 * parse error returns whatever was filled in before it, rather than throwing.
	 */
	private AppOffer parseRewardInfo(String belranixXml) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so external entities cannot be resolved
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Reached when the parser does not support the feature; entity expansion is turned off
			// instead.
			dbf.setExpandEntityReferences(false);
		}
		
		AppOffer result = new AppOffer();
		// Checked after the factory setup, so null or empty input returns an offer with all
		// defaults and nothing is parsed.
		if (StringUtils.isEmpty(belranixXml)) {
			return result;
		}

		DocumentBuilder db;
		
		try {
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(belranixXml.getBytes()));
			// Only the first match is read, through getXmlAttribute; any later belranix elements
			// are ignored.
			NodeList dailyRewardInfo = doc.getElementsByTagName("belranix");
			
			result.setActionUrl(decode(getXmlAttribute(dailyRewardInfo, "actionUrl")));
			result.setAppIconUrl(decode(getXmlAttribute(dailyRewardInfo, "appIconUrl")));
			result.setAppName(decode(getXmlAttribute(dailyRewardInfo, "appName")));

			int points = 0;
			double appPrice = 0.0;
			
			try {
				// Price is parsed before points, so a bad points value also resets a good price:
				// "1.99" with "abc" ends as 0.0 and 0. A missing price gives "", which fails at
				// once and leaves points at 0.
				appPrice = Double.parseDouble(getXmlAttribute(dailyRewardInfo, "appPrice"));
				points = Integer.parseInt(getXmlAttribute(dailyRewardInfo, "points"));
			} catch(Exception e) {
				appPrice = 0.0;
			}
			
			result.setAppPrice(appPrice);
			result.setPoints(points);
			
			DebugLog.logVerbose("belranix", "ao: " + result.getAppPrice() + " " + result.getAppName());
		} catch (SAXException e) {
			// All three checked exceptions come from building the parser or parsing, before any
			// field is set, so on these paths the offer keeps all its defaults.
			DebugLog.logError("skouterror", e.getMessage(), e); 
		} catch (IOException e) {
			DebugLog.logError("skouterror", e.getMessage(), e); 
		} catch (ParserConfigurationException e) {
			DebugLog.logError("skouterror", e.getMessage(), e);
		}

		return result;
	}	
	
	private String decode(String param) {
		// Uses the platform default charset and turns '+' into a space, so "Big%20Win+Now" becomes
		// "Big Win Now".
		return URLDecoder.decode(param);
	}
	
	private String getXmlAttribute(NodeList list, String key ){
		String ret = "";
		// Each link in the chain is null-checked, so an empty node list, an element without
		// attributes or an absent key all yield "".
		if(list != null && list.item(0) != null && list.item(0).getAttributes() != null && list.item(0).getAttributes().getNamedItem(key) != null) {
			ret = list.item(0).getAttributes().getNamedItem(key).getNodeValue();
		}
		return ret;
	}
}
