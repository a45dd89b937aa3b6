package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;

/**
 * Sends one text message to phone contacts through the framework's SmsManager, split into parts
 * when it is longer than one SMS.
 */
public class SmsSender {

	private final Context context;
	private final String message;

	public SmsSender(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	public void send(PhoneContact... contacts) {
		SmsManager smsManager = Build.VERSION.SDK_INT >= 31 ? context.getSystemService(SmsManager.class) : SmsManager.getDefault();
		for (PhoneContact contact : contacts) {
			smsManager.sendMultipartTextMessage(contact.phoneNumber, null, smsManager.divideMessage(message), null, null);
		}
	}
}
