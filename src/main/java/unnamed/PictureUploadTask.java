/*
 * Uploads a picture for a chat message and applies the server's answer to the cached message. The
 * constructor tags the upload atom with otherUserId and starts the upload at once. onUploadResult
 * handles an OK result with text: it either rewrites the message with the server picture URL, id
 * and timestamp, or removes it from the cache if its picture is no longer cached. It then calls
 * onUploadSucceeded. Any other result, or a parsing error, removes the message and calls
 * onUploadFailed.
 */
package unnamed;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.PictureUploadResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PictureUploadTask extends PictureUploadAsyncTask {
    /**
     * On the removal path, onMessageRemoved is called first and onUploadSucceeded right after it.
     */
    public interface PictureUploadListener {
        void onMessageRemoved();

        void onUploadSucceeded();

        void onUploadFailed();

        void onPictureMessageCreated();
    }

    private Message message;
    private long otherUserId;
    PictureUploadListener listener;
    public PictureUploadTask(Message m, long otherUserId, PictureUploadAtom atom, PictureUploadListener listener) {
        message = m;
        this.otherUserId = otherUserId;
        this.listener = listener;
        // The upload id is the other user's id, which names the chat the picture is posted to and
        // is the key used to remove the message from the cache.
        atom.setUploadId(otherUserId);
        // The upload starts inside the constructor, after all fields are assigned.
        executeTask(new PictureUploadAtom[]{atom});
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected void onUploadResult(PictureUploadResult result) {

        boolean resultSentToListener = false;
        Exception exception = null;
        // All four conditions must hold. Otherwise nothing is updated and the failure branch runs
        // with a null exception.
        if (result != null && result.getMessage() != null && result.getCode() == PictureUploadResult.Code.RESULT_OK && message != null) {

            String serverMessage = result.getMessage();
            if (message.isPictureInCache()) {
                // When logged in, the server text is parsed as XML. Otherwise the values come
                // straight from the result fields: getTimeSent as timestamp and getImageId as
                // message id.
                if(useNewUpload) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // do not resolve external entities from the server response
                    dbf.setExpandEntityReferences(false);
                    try {
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        // feature not supported by this parser
                    }
                    DocumentBuilder db;
                    try {
                        db = dbf.newDocumentBuilder();
                        ByteArrayInputStream bais = new ByteArrayInputStream(serverMessage.getBytes());
                        Document document = db.parse(bais);
                        Element rootElement = document.getDocumentElement();
                        // Only the first ax21:id and ax21:description elements are used. A missing
                        // element or empty text makes item(0) or getFirstChild null, and the
                        // NullPointerException caught below leads to the failure branch.
                        NodeList imageNodes = rootElement.getElementsByTagName("ax21:id");
                        NodeList descriptionNodes = rootElement.getElementsByTagName("ax21:description");
                        String id = imageNodes.item(0).getFirstChild().getNodeValue();
                        String description = descriptionNodes.item(0).getFirstChild().getNodeValue();
                        message.setPictureUrl(description);
                        message.setMessage("%%TEMP%% src=\"" + description + "\"");
                        long idLong = Long.parseLong(id);
                        // The cached message is re-keyed to the server id before it is marked
                        // ready for download.
                        MessagesCache.getInstance().replaceMessage(message, idLong);
                        message.setPictureReadyForDownload(true);
                        ChatFeature.applyServerTimestamp(message, rootElement);
                        resultSentToListener = true;
                    } catch (SAXException e) {
                        exception = e;
                        DebugLog.logError("talkboxerror", exception.getMessage(), exception);
                    } catch (IOException e) {
                        exception = e;
                        DebugLog.logError("talkboxerror", exception.getMessage(), exception);
                    } catch (ParserConfigurationException e) {
                        exception = e;
                        DebugLog.logError("talkboxerror", exception.getMessage(), exception);
                    } catch (NullPointerException e) {
                        exception = e;
                        DebugLog.logError("talkboxerror", exception.getMessage(), exception);
                    }
                } else {
                    Long timeSent = result.getTimeSent();
                    String description = result.getServerMessage();
                    long idLong = result.getImageId();
                    message.setPictureUrl(description);
                    message.setMessage("%%TEMP%% src=\"" + description + "\"");
                    MessagesCache.getInstance().replaceMessage(message, idLong);
                    message.setPictureReadyForDownload(true);
                    message.setTimestamp(timeSent);
                    resultSentToListener = true;
                }
            } else {
                // The picture is no longer cached, so the message is dropped from the cache and
                // from the last-message collection. This still counts as a success.
                DebugLog.log("talkboxuploadimage", "removing message from cache because isPictureInCache == false: ");
                //remove message from cache
                MessagesCache.getInstance().removeMessage(message, otherUserId);
                message.setPictureReadyForDownload(true);

                //remove from collection containing last messages
                MessagesCache.getInstance().removeFromCollection(Message.LAST_MESSAGE, otherUserId);

                //let caller know
                listener.onMessageRemoved();
                resultSentToListener = true;
            }
        }
        if (resultSentToListener) {
            listener.onUploadSucceeded();
        } else {
            DebugLog.log("talkboxuploadimage", "fail when getting picture upload result, reason: " + exception);
            //remove message from cache
            MessagesCache.getInstance().removeMessage(message, otherUserId);
            listener.onUploadFailed();
        }
    }
}
