/*
 * Handles image uploads and image-backed posts. Uploading takes two steps: getUploadUrl asks the
 * server for an upload URL and a media URL, then uploadImage sends the bytes to that upload URL.
 * The posting methods pass an image URL to a profile, backstage, buzz or chat endpoint through
 * requestImageResult, which packs the reply into an ImagePostResult. Other methods list chat
 * images and delete an image by id.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Pair;

import com.belranix.android.connector.Picture;
import com.belranix.android.connector.base.BaseResultArrayList;
import com.belranix.android.connector.jsoncalls.NoRetryServerErrorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageRestCalls extends RestCalls {

    /**
     * Holds the parsed reply of an image post. id and timeSent are -1 when the reply lacked them
     * or no id field was requested, and imageUrl is empty when absent.
     */
    public static class ImagePostResult {
        private long id;
        private long timeSent;
        private final String imageUrl;
        
        public ImagePostResult(long id, long timeSent, String imageUrl) {
            this.id = id;
            this.timeSent = timeSent;
            this.imageUrl = imageUrl;
        }
        
        public long getId() {
            return id;
        }
        
        public long getTimeSent() {
            return timeSent;
        }
        
        public String getImageUrl() {
            return imageUrl;
        }
    }
    
    /**
     * Builds alternating name/value strings: the four face box edges when a rectangle is given,
     * then always "private" with "true" or "false". A reply without upload_url or media_url throws
     * NoRetryServerErrorException wrapping the parse error. The returned pair holds the upload URL
     * first and the media URL second.
     */
    public static Pair<String, String> getUploadUrl(final Rect faceRect, boolean setPrivate) throws NoRetryServerErrorException {
        final ArrayList<String> paramsAl = new ArrayList<String>(10);
        
        if(faceRect != null) {
            paramsAl.add("xmin");
            paramsAl.add(faceRect.left + "");
            
            paramsAl.add("xmax");
            paramsAl.add(faceRect.right + "");
            
            paramsAl.add("ymax");
            paramsAl.add(faceRect.bottom + "");
            
            paramsAl.add("ymin");
            paramsAl.add(faceRect.top + "");
        }
        
        paramsAl.add("private");
        paramsAl.add(setPrivate + "");
        
        final String params[] = new String[paramsAl.size()];
        paramsAl.toArray(params);

        final String responseString = getRequest("images/upload_url", true, params);

        try {
            final JSONObject obj = new JSONObject(responseString);
            final String uploadUrl = obj.getString("upload_url");
            final String mediaUrl = obj.getString("media_url");
            return new Pair<String, String>(uploadUrl, mediaUrl);
        } catch (JSONException ex) {
            throw new NoRetryServerErrorException(ex);
        }
    }

    public static String uploadImage(final String uploadUrl, final byte[] image) throws NoRetryServerErrorException, IOException {
        return new ImageUploadRequest(uploadUrl, image).call();
    }

    /**
     * Requests up to count chat images. Returns null on any parse error or NullPointerException;
     * otherwise returns the pictures with has_more, which defaults to false when absent.
     */
    public static BaseResultArrayList<Picture> getChatImages(int count) {
        
        final String responseString = getRequest("chats/images", true, "limit", count + "");
        
        final BaseResultArrayList<Picture> results = new BaseResultArrayList<Picture>();
        try {
            final JSONObject responseObj = new JSONObject(responseString);
            
            final JSONArray array = responseObj.getJSONArray("images");
            
            for(int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.getJSONObject(i);
                results.add(new Picture(obj));
            }

            results.setHasMore(responseObj.optBoolean("has_more"));
            
        } catch (JSONException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "exception when parsing: " + e.getMessage());
            return null;
        } catch (NullPointerException e) {
            DebugLog.logVerbose(RestCalls.serviceName, "NPE: " + e.getMessage());
            return null;
        }
        return results;
    }

    public static ImagePostResult addBackstageImage(String url) {
        // No id field is read for backstage images, so the result id is always -1.
        return requestImageResult("me/backstage_images/add", null, "image_url", url);
    }

    public static ImagePostResult addProfileImage(final String imageUrl) {
        return requestImageResult("me/profile_images/add", "id", "image_url", imageUrl);
    }

    public static ImagePostResult postBuzzImage(final String imageUrl, final String imageText) {
        // An empty caption is sent as an empty string.
        return requestImageResult("buzzes/post/image", null, "image_url", imageUrl, "text", StringUtils.isEmpty(imageText)? "" : imageText);
    }

    public static ImagePostResult postChatImage(final String imageUrl, final long chatId) {
        // The new chat message id is read from "message_id", whereas profile images read theirs
        // from "id".
        return requestImageResult("chats/" + chatId + "/post/image", "message_id", "image_url", imageUrl);
    }
    
    /**
     * params are name/value pairs passed straight to postRequest, and idParam names the reply
     * field holding the new id, or is null to skip it. Returns null for a null reply or for
     * unparsable JSON, which is dropped without logging.
     */
    public static ImagePostResult requestImageResult(final String endpoint, final String idParam, final String... params) {
        final String responseString = postRequest(endpoint, true, params);

        if (responseString != null) {
            try {
                final JSONObject obj = new JSONObject(responseString);
                final long id = (idParam != null) ? obj.optLong(idParam, -1) : -1;
                final long timeSent = obj.optLong("time_sent", -1);
                final String url = obj.optString("image_url", "");
                return new ImagePostResult(id, timeSent, url);
            } catch (JSONException e) {}
        }
        return null;
    }

    public static boolean deleteImage(long imgId) {
        // Only status_code 0 counts as deleted; a missing code defaults to -1 and gives false.
        final String responseString = postRequest(String.format(Locale.US, "images/%d/delete", imgId), true, new String[0]);
        if (responseString != null) {
            try {
                final JSONObject obj = new JSONObject(responseString);
                return (obj.optInt("status_code", -1) == 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
