/*
 * Produces HTML for up to the last 15 cached messages with one partner. Both display names are
 * resolved once. Each message is then appended as escaped text, with a bold sender header whenever
 * the sender changes. Only the partner id is kept between calls.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Builds an HTML representation of a chat conversation
 **/
public class ConversationHtmlBuilder {

    public ConversationHtmlBuilder(long chatPartnerUserId) {
        otherUserId = chatPartnerUserId;
    }

    public String buildChatHtml(Context ctx) {
        // Output order is the TreeSet's iteration order.
        TreeSet<Message> messages = MessagesCache.getInstance().getLastMessages(otherUserId, 15);
        return buildMessagesHtml(ctx, messages);
    }

    private String buildMessagesHtml(Context ctx, TreeSet<Message> messages) {
        StringBuffer finalText = new StringBuffer();
        // -1 makes the first message get a header, unless its sender id is itself -1.
        long lastFromUserId = -1;
        
        // Empty names fall back to localized generic labels for me and them.
        String me = UserService.getCachedUsername();
        if (StringUtils.isEmpty(me)) {
            me = ctx.getString(R.string.common_me);
        }
        
        String them = "";
        User otherUser = MessagesCache.getInstance().getUser(otherUserId, true);
        if (otherUser != null) them = otherUser.getFirstName();
        if (StringUtils.isEmpty(them)) {
            them = ctx.getString(R.string.common_they);
        }
        
        // Trace for senders A, A, B: A1 gets no leading break, then "<br/><b>A</b><br/>" and its
        // text; A2 gets "<br/>" and its text; B1 gets "<br/>", then the B header and its text. The
        // output therefore starts with "<br/>".
        boolean skipNewLine = true;
        
        for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
            Message msg = it.next();

            if (!skipNewLine) {
                finalText.append("<br/>");
            }
            skipNewLine = false;
            
            if (msg.getFromUserId() != lastFromUserId) {
                lastFromUserId = msg.getFromUserId();

                // Any sender other than the current user is shown under the partner's name.
                boolean fromMe = lastFromUserId == UserService.getCurrentUserId();
                finalText.append("<br/>");
                finalText.append("<b>").append(TextUtils.htmlEncode(fromMe ? me : them)).append("</b>");

                finalText.append("<br/>");
            }

            String text = msg.getDescriptionText();
            if (text != null) {
                finalText.append(TextUtils.htmlEncode(text));
            } else {
                finalText.append(text);
            }
        }

        return finalText.toString();
    }
    
    private long otherUserId = -1;
}
