/*
 * Checks that SmsSender sends its text to the given contacts by SMS. SmsManager is shadowed by a
 * subclass that returns the whole text as a single part. After sending to two contacts, it reads
 * the shadow's record of the last multipart send and expects the second contact's number as the
 * destination and the text as its first part.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SmsSenderTest.OnePartSmsManager.class)
public class SmsSenderTest {

    /** The device here has no SMS service to split a text; a short text is one part. */
    @Implements(SmsManager.class)
    public static class OnePartSmsManager extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            // A mutable one-element list, so "Join me" becomes ["Join me"]. That is why the
            // assertion below reads part 0.
            return new ArrayList<String>(Collections.singletonList(text));
        }
    }

    @Test
    public void inviteTextGoesOutBySmsToTheContacts() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneContact ann = new PhoneContact();
        ann.phoneNumber = "5550101";
        PhoneContact bob = new PhoneContact();
        bob.phoneNumber = "5550102";

        new SmsSender(app, "Join me").send(ann, bob);

        ShadowSmsManager sms = shadowOf(app.getSystemService(SmsManager.class));
        // Only the last send is recorded, so this checks bob, the second contact. The send to ann
        // is not checked here.
        assertEquals("5550102", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Join me", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
    }
}
