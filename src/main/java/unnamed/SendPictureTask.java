/*
 * Creates a picture chat message to another user and starts its upload. The task is built from
 * either a Bitmap or an image URI. setCallback must be called before execute, because sendToUser
 * calls the callback unconditionally; setTimestamp sets the message time, which stays 0 if it is
 * never called. In the background, a bitmap is compressed to JPEG and written to FileCache as a
 * 50x50 thumbnail and a full-size file. The message is then added to MessagesCache, and a
 * PictureUploadAtom naming the byte source is handed to a new PictureUploadTask.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import com.belranix.android.connector.Message;
import com.belranix.android.connector.pictureupload.PictureUploadAtom;
import com.belranix.android.connector.pictureupload.UploadType;
import com.belranix.android.services.UserService;
import com.belranix.android.utils.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SendPictureTask extends AsyncTask<String, Void, Void> {

    private long timestamp;

    private PictureUploadTask.PictureUploadListener callback;

    private long userId;
    private Bitmap bitmap;
    private byte[] imageBytes;
    private String imageUri;
    /**
     * True selects the FILE_SYSTEM source in buildUploadAtom, ahead of every other source.
     */
    private boolean fromFile = false;
    /**
     * False when the full-size disk write fails; the JPEG bytes are then kept in imageBytes
     * instead.
     */
    private boolean cachedOnDisk;

    public SendPictureTask(Bitmap bitmap, long userId) {
        this.bitmap = bitmap;
        this.userId = userId;
    }

    public SendPictureTask(String imageUri, long userId) {
        DebugLog.logVerbose("skoutcommon", "constructor, uri: " + imageUri);

        this.imageUri = imageUri;
        this.userId = userId;

        fromFile = true;
    }

    public SendPictureTask setCallback(PictureUploadTask.PictureUploadListener listener) {
        callback = listener;
        return this;
    }

    public SendPictureTask setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(String... params) {
        // The params are unused; the target user comes from the constructor.
        sendToUser(userId);

        return null;
    }

    private void sendToUser(long userId) {
        // A task built from a URI skips caching and uses imageUri exactly as given.
        if (bitmap!=null) {
            cacheScaledImages();
        }

        /**
         * We create the message template
         */
        Message message = createMessage(userId, imageUri, cachedOnDisk);

        // If caching on disk failed, we put the bytes directly into the message
        if (bitmap!=null && !cachedOnDisk) {
            // The bytes move onto the message, and the field is cleared so the task does not hold
            // a second reference.
            message.setTempImageToUpload(imageBytes);
            imageBytes = null;
        }

        // Fires after the message is in MessagesCache but before the upload atom is built.
        callback.onPictureMessageCreated();
			/*
			 * We create the upload atom, with the properties defining
			 * where to grab the data
			 */
        PictureUploadAtom atom = buildUploadAtom(message);

        Log.v("skoutuploadpicture", "uploading to user: " + userId);
        new PictureUploadTask(message, userId, atom, callback);
    }


    /**
     * Builds the upload atom for the given message.
     */
    private PictureUploadAtom buildUploadAtom(Message message) {

        DebugLog.logVerbose("skoutcommon", "prepare atom...");

        PictureUploadAtom atom = PictureUploadAtom.create(UploadType.CHAT);
        atom.putParam("userId", String.valueOf(userId));

        // The order of checks matters: a file URI wins, then the disk cache, then in-memory bytes.
        if (fromFile) {
            atom.setSource(PictureUploadAtom.GetStreamMethod.FILE_SYSTEM, imageUri);
            atom.setUseCachedBitmap(false);
        }
        else if (cachedOnDisk) {
            atom.setSource(PictureUploadAtom.GetStreamMethod.FILE_CACHE, imageUri);
            atom.setUseCachedBitmap(false);
        }
        else if (message.getTempImageToUpload() != null) {
            atom.setSource(PictureUploadAtom.GetStreamMethod.MEMORY_STREAM, null);
            atom.setData(message.getTempImageToUpload());
            // The bytes move from the message to the atom, so only the atom holds them afterwards.
            message.setTempImageToUpload(null);
            atom.setUseCachedBitmap(false);
        }

        return atom;
    }

    private void cacheScaledImages() {
        ByteArrayOutputStream outstream = null;

        // Both cache names derive from this id, e.g. localId + "_bg50.jpg" for the thumbnail and
        // localId + "_bg320.jpg" for the full image.
        String localId = "local://chatImage" + System.currentTimeMillis();

        //cache a 50px thumbnail of the image
        final int MAX_DIMENSION = 50;
        ByteArrayInputStream thumbnailInputStream = null;
        try {
            outstream = new ByteArrayOutputStream(4096);
            // The thumbnail is scaled to exactly 50x50 regardless of aspect ratio and compressed
            // at JPEG quality 95.
            Bitmap.createScaledBitmap(bitmap, MAX_DIMENSION, MAX_DIMENSION, true).compress(Bitmap.CompressFormat.JPEG, 95, outstream);
            byte[] bytes = outstream.toByteArray();
            thumbnailInputStream = new ByteArrayInputStream(bytes);
            FileCache.getInstance().writeStream(thumbnailInputStream, localId + "_bg" + MAX_DIMENSION + ".jpg");
        } finally {
            // Close failures are ignored; closing byte-array streams releases nothing.
            try {
                if (thumbnailInputStream != null) {
                    thumbnailInputStream.close();
                }
                if (outstream != null) {
                    outstream.close();
                }
            } catch (Exception ignored) { }
        }

        outstream = new ByteArrayOutputStream(4096);
        // The full image is compressed at its original size; no scaling happens here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outstream);
        // The bitmap is unusable after recycle, so one task can send it only once.
        bitmap.recycle();

        byte[] bytes = outstream.toByteArray();
        DebugLog.logVerbose("skoutcommon", "image byte size: " + bytes.length);
        ByteArrayInputStream istream = new ByteArrayInputStream(bytes);

        cachedOnDisk = FileCache.getInstance().writeStream(istream, localId + "_bg320.jpg");
        if (!cachedOnDisk) {
            imageBytes = bytes;
        }

        // imageUri is set even if the disk write failed; in that case buildUploadAtom uses the
        // memory source, because cachedOnDisk is false.
        imageUri = localId + "_bg320.jpg";

        DebugLog.logVerbose("skoutcommon", "isCached successfully? " + cachedOnDisk + "; uri: " + imageUri);
    }

    /**
     * Creates message template that is read by PictureUploadTask
     */
    private Message createMessage(long userId, String pictureUrl, boolean imageCachedOnDisk) {
        DebugLog.logVerbose("skoutcommon", "prepare message...");

        Message message = new Message();
        // The message takes its id from MessagesCache.getMinUnsentId() instead of any
        // server-assigned id.
        message.setMessageId(MessagesCache.getInstance().getMinUnsentId());

        message.setMessage("%%TEMP%%");

        message.setPictureReadyForDownload(false);
        message.setTimestamp(timestamp);
        message.setMessage("");
        message.setFromUserId(UserService.getCurrentUserId());
        message.setPictureUrl(pictureUrl);
        message.setToUserId(userId);

        message.setPictureInCache(true);

        MessagesCache.getInstance().addMessage(message, false, Message.ADDED_NEW_MESSAGE);

        return message;
    }
}
