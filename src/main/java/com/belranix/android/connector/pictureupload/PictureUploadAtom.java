/*
 * Holds one picture upload: the image source, the request parameters and an optional crop
 * rectangle, and turns the source into a size-limited Bitmap. A caller builds it with create(),
 * which adds default parameters and sets it to use the cached upload image, then calls setSource()
 * and setUseCachedBitmap(false) to decode from a content Uri, the file cache, a byte array or a
 * file path instead. getBitmap() drives decodeWithinSize() and decodeSampled(), which open the
 * source twice, sample and scale it down to the server-configured maximum, and rescale the crop
 * bounds at each step so they stay in the bitmap's pixel coordinates. setBounds() copies every
 * bounds change into the xmin/xmax/ymin/ymax params. The object is Parcelable, writing and reading
 * its fields in one fixed order.
 */
package com.belranix.android.connector.pictureupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belranix.android.common.exceptions.BelranixLowMemoryException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppController;
import unnamed.AppConfig;
import unnamed.PhotoUtils;
import unnamed.NetworkHelper;
import unnamed.ImageCache;
import unnamed.DebugLog;
import unnamed.FileCache;
import unnamed.ImageUtils;
import unnamed.SoapCalls;
import unnamed.ServerConfigManager;

public class PictureUploadAtom implements Parcelable {

    /**
     * Selects how openStream() reads the image, and each value expects a matching source.
     * FILE_CACHE takes a String key and CONTENT_RESOLVER takes a Uri. FILE_SYSTEM takes a String
     * path. MEMORY_STREAM ignores source and reads the array given to setData().
     */
    public static enum GetStreamMethod {
        CONTENT_RESOLVER, FILE_CACHE, MEMORY_STREAM, FILE_SYSTEM
    }

    /**
     * Android uses this to rebuild atoms from a Parcel, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PictureUploadAtom> CREATOR = new Parcelable.Creator<PictureUploadAtom>()
    {
            @Override
            public PictureUploadAtom createFromParcel(Parcel in) {
            return readAtom(in);
        }
        @Override
        public PictureUploadAtom[] newArray(int size) {
        return newAtomArray(size);
        }
        public PictureUploadAtom readAtom(Parcel p) {
            PictureUploadAtom atom = new PictureUploadAtom(p);
            return atom;
        }
        public PictureUploadAtom[] newAtomArray(int size) {
            return new PictureUploadAtom[size];
        }
    };

    /**
     * Crop rectangle in pixels of the bitmap at its current scale, or null for no crop. This class
     * replaces it with a new Rect rather than changing it in place, so a saved reference keeps the
     * old values.
     */
    private Rect bounds;
    private HashMap<String, String> params;
    private GetStreamMethod streamMethod;
    private Object source;
    private byte[] data;
    /**
     * When true, getBitmap() skips decoding and returns the image held by ImageCache.
     */
    private boolean useCachedBitmap;
    private long uploadId;
    private UploadType uploadType;
    private String caption = "";

    private PictureUploadAtom() {
        bounds = null;
        params = new HashMap<String, String>();
        useCachedBitmap = false;
    }

    /**
     * Reads the fields in exactly the order writeToParcel() writes them. uploadType is restored
     * from its ordinal, so both sides must see the same UploadType constant order.
     */
    public PictureUploadAtom(Parcel p) {
        bounds = (Rect) p.readValue(Rect.class.getClassLoader());
        params = new HashMap<String, String>();
        p.readMap(params, null);
        streamMethod = (GetStreamMethod) p.readValue(GetStreamMethod.class
                .getClassLoader());
        source = p.readValue(Object.class.getClassLoader());
        useCachedBitmap = false;
        data = null;
        data = p.createByteArray();
        useCachedBitmap = p.readByte() == 1;
        uploadType = UploadType.values()[p.readInt()];
        caption = p.readString();
        uploadId = p.readLong();
    }

    /**
     * Starts with default params and the cached-bitmap path turned on. setUseCachedBitmap(false)
     * is needed before getBitmap() will decode from a source.
     */
    public static PictureUploadAtom create(UploadType uploadType) {
        PictureUploadAtom pu = new PictureUploadAtom();
        pu.addDefaultParams();
        pu.useCachedBitmap = true;
        pu.uploadType = uploadType;
        return pu;
    }

    public void setUseCachedBitmap(boolean useCachedBitmap) {
        this.useCachedBitmap = useCachedBitmap;
    }

    public long getUploadId() {
        return uploadId;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * @return Crop bounds sent along with the upload.
     */
    public Rect getBounds() {
        return bounds;
    }

    /**
     * Rect fields are ints, so each product is truncated. For example, left 101 with ratio 0.5
     * becomes 50. Nothing happens when no bounds are set.
     */
    public void scaleBounds(float ratio) {
        if (this.getBounds() != null) {
            Rect newBounds = new Rect(this.getBounds());
            newBounds.left *= ratio;
            newBounds.right *= ratio;
            newBounds.top *= ratio;
            newBounds.bottom *= ratio;
            setBounds(newBounds);
        }
    }

    /**
     * Stores a copy, so later edits to the caller's Rect do not leak in. It also rewrites the four
     * crop params, keeping them equal to the stored bounds.
     */
    public void setBounds(Rect bounds) {
        this.bounds = new Rect(bounds);
        params.put("xmin", bounds.left + "");
        params.put("xmax", bounds.right + "");
        params.put("ymin", bounds.top + "");
        params.put("ymax", bounds.bottom + "");
    }

    /**
     * The session id is read once, here, and stored as a string. A later session change is not
     * reflected unless this is called again.
     */
    public void addDefaultParams() {
        params.put("apiKey", "YOUR_API_KEY");
        params.put("applicationCode", AppConfig.applicationCode);
        String sessionId = SoapCalls.getSessionId();
        params.put("sessionId", sessionId);
    }

    public void setSource(GetStreamMethod method, Object source) {
        this.streamMethod = method;
        this.source = source;
    }

    /**
     * Returns null when no method is set or when the source does not match the method's expected
     * type. The caller owns and must close the returned stream.
     */
    private InputStream openStream() throws FileNotFoundException {
        InputStream is = null;
        if (GetStreamMethod.FILE_CACHE.equals(streamMethod)
                && source instanceof String) {
            is = FileCache.getInstance().openCachedStream((String) source);
        } else if (GetStreamMethod.CONTENT_RESOLVER.equals(streamMethod)
                && source instanceof Uri) {
            is = AppController.getApp().getContentResolver()
                    .openInputStream((Uri) source);
        } else if (GetStreamMethod.MEMORY_STREAM.equals(streamMethod)
                && getData() != null) {
            is = new ByteArrayInputStream(getData());
        } else if (GetStreamMethod.FILE_SYSTEM.equals(streamMethod)) {
            is = new FileInputStream(new File((String) source));
        }

        return is;
    }

    public void putParam(String name, String value) {
        params.put(name, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Returns a bitmap to upload. It decodes whatever source has been set via
     * `setSource()` and downscales it to the configured maximum size, or
     * returns the cached upload image if that one is to be used.
     * 
     * @return Bitmap to upload
     * @throws BelranixLowMemoryException
     *             If cannot open and process the bitmap within memory limit
     * @throws FileNotFoundException
     *             If opened stream is not found (e.g. by `FILE_SYSTEM` method
     *             when file does not exist)
     */
    public Bitmap getBitmap() throws BelranixLowMemoryException,
            FileNotFoundException {
        Bitmap finalBitmap = null;
        if (!isUseCachedBitmap()) {
            DebugLog.logVerbose("skoutcommon", "IMAGE get bitmap from: "
                    + streamMethod.name() + " " + source);
            // Each failed attempt halves the limit, for example 1024, then 512, then 256. The
            // fourth halving is never used.
            final int maxAttempts = 3;
            int maxSize = getMaxSize(isChat());
            boolean compression = isCompressionEnabled();
            // Each attempt rescales bounds, so the pre-attempt Rect is kept and restored before a
            // retry. Without this, retries would compound the scaling.
            final Rect originalBounds = bounds;
            for (int attempt = 0; attempt < maxAttempts; attempt++) {
                if (attempt > 0 && originalBounds != null) {
                    setBounds(originalBounds);
                }
                DebugLog.logVerbose("skoutuploadimage", "max size: " + maxSize);
                // A null result means the decode or the downscale ran out of memory, or the stream
                // gave no image.
                if ((finalBitmap = decodeWithinSize(maxSize, compression)) != null) {
                    break;
                }
                // Retry with a smaller size
                maxSize /= 2;
            }
            // Reached only after all three attempts return null.
            if (finalBitmap == null) {
                throw new BelranixLowMemoryException();
            }
            DebugLog.logVerbose("skoutuploadimage", "bitmap to be uploaded: "
                        + finalBitmap.getWidth() + " " + finalBitmap.getHeight());
        } else {
            DebugLog.logVerbose("skoutcommon", "IMAGE returning bitmap: "
                    + ImageCache.getCurrentUploadImage());
            // This path can return null without throwing if no upload image is cached.
            finalBitmap = ImageCache.getCurrentUploadImage();
        }
        return finalBitmap;
    }

    private boolean isUseCachedBitmap() {
        return useCachedBitmap;
    }

    private Bitmap decodeWithinSize(int maxSize, boolean compression)
            throws FileNotFoundException {
        // Empties the shared image cache before every attempt, including retries.
        ImageCache.getInstance().clear();
        Bitmap uploadImage;
        int realMaxSize = maxSize;
        // With compression on, decoding targets twice the limit, and the exact limit is then
        // reached by the matrix scale below.
        if (compression) {
            realMaxSize *= 2;
        }
        uploadImage = decodeSampled(realMaxSize, realMaxSize);
        if (uploadImage != null) {
            DebugLog.logVerbose("skoutuploadimage", "current image size: "
                    + uploadImage.getWidth() + " " + uploadImage.getHeight()
                    + " required: " + maxSize);
            // For example, with maxSize 640 a decoded 1200x900 image gives ratio 640/1200 ≈ 0.533
            // and becomes 640x480. An image already within the limit is returned unchanged.
            if (uploadImage.getWidth() > maxSize
                    || uploadImage.getHeight() > maxSize) {
                float ratio = (float) maxSize
                        / Math.max(uploadImage.getWidth(),
                                uploadImage.getHeight());
                DebugLog.logVerbose("skoutuploadimage", "ratio to reduce: " + ratio);
                try {
                    Matrix matrix = new Matrix();
                    matrix.postScale(ratio, ratio);
                    // Keeps the crop rectangle in the coordinates of the scaled result.
                    this.scaleBounds(ratio);
                    return Bitmap.createBitmap(uploadImage, 0, 0,
                            uploadImage.getWidth(), uploadImage.getHeight(),
                            matrix, true);
                } catch (OutOfMemoryError ex) {
                    DebugLog.logError("skoutuploadimage", "Out of memory "
                            + "on picture upload, retry may follow: " + ex.getMessage(), null);
                } finally {
                    // Runs on success too. The decoded bitmap is always recycled, and only the
                    // scaled copy survives.
                    uploadImage.recycle();
                }
                // Only reached after an OutOfMemoryError, and it tells getBitmap() to retry
                // smaller.
                return null;
            }
        }
        return uploadImage;
    }

    /**
     * Both limits are read from the current server config on every call, so a config change
     * affects the next attempt.
     */
    private static int getMaxSize(boolean isChat) {
        if (isChat) {
            return ServerConfigManager.getCurrentConfig().getChatImageMaxSize();
        }
        return ServerConfigManager.getCurrentConfig().getImageMaxSize();
    }

    private static boolean isCompressionEnabled() {
        return ServerConfigManager.getCurrentConfig().isImageCompressionEnabled();
    }

    /**
     * This decodes (part of) bitmap to match required height and width.
     * 
     * @param reqWidth
     *            Required width
     * @param reqHeight
     *            Required height
     * @return Bitmap
     * @throws FileNotFoundException
     */
    private Bitmap decodeSampled(int reqWidth, int reqHeight)
            throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        InputStream is = openStream();
        // The first pass only measures the image.
        BufferedInputStream bis = new BufferedInputStream(is);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are decoded; the call only fills options with the
        // image's width and height.
        BitmapFactory.decodeStream(bis, null, options);

        // Calculate inSampleSize
        int inSampleSize = ImageUtils.calculateInSampleSize(reqWidth,
                reqHeight, options);

        // Adjust bounds to the sampled size
        scaleBounds(1.0f / inSampleSize);

        // Close streams
        NetworkHelper.closeQuietly(bis);
        NetworkHelper.closeQuietly(is);

        // Create new options
        BitmapFactory.Options newOptions = new BitmapFactory.Options();
        // The sampled bitmap is smaller in each dimension by this factor, and the bounds were
        // already divided by the same value. For example, factor 2 turns crop left 800 into 400.
        newOptions.inSampleSize = inSampleSize;
        // A 16 KiB scratch buffer that BitmapFactory uses while decoding.
        newOptions.inTempStorage = new byte[16 * 1024];

        // Open stream again and decode bitmap
        is = openStream();
        // The first pass consumed the stream, so the source is opened again and must be readable
        // twice. MEMORY_STREAM supports this by wrapping the array in a fresh stream each time.
        bis = new BufferedInputStream(is);
        Bitmap bitmap = ImageCache.getInstance().decodeStream(bis, newOptions);
        // Rotate if needed
        bitmap = applyOrientation(bitmap);

        // Close streams
        NetworkHelper.closeQuietly(bis);
        NetworkHelper.closeQuietly(is);

        // Size logging is limited to non-production builds.
        if (AppConfig.isNonProductionBuild()) {        
            DebugLog.logVerbose("skoutuploadimage", "uploaded image: " + 
                    (bitmap != null ? bitmap.getWidth() + " " + bitmap.getHeight() : "null"));
        }
        
        return bitmap;
    }

    private Bitmap applyOrientation(Bitmap bitmap) {
        Bitmap output = bitmap;
        // EXIF rotation is applied only for FILE_SYSTEM sources, since it reads the orientation
        // from the file path.
        if (GetStreamMethod.FILE_SYSTEM.equals(streamMethod)) {
            output = PhotoUtils.applyExifRotation(new File((String) source),
                    bitmap, true);
        }
        return output;
    }

    /**
     * The array is used as the MEMORY_STREAM source and is written into the Parcel.
     */
    public void setData(byte[] image) {
        data = image;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order. uploadType must be non-null
        // here because ordinal() is called on it.
        dest.writeValue(bounds);
        dest.writeMap(params);
        dest.writeValue(streamMethod);
        dest.writeValue(source);
        dest.writeByteArray(data);
        // The boolean is stored as a byte, with 1 meaning true.
        dest.writeByte((byte) (useCachedBitmap ? 1 : 0));
        dest.writeInt(uploadType.ordinal());
        dest.writeString(caption);
        dest.writeLong(uploadId);
    }

    public UploadType getUploadType() {
        return uploadType;
    }

    /**
     * Chat uploads use the chat image size limit in getBitmap().
     */
    public boolean isChat() {
        return UploadType.CHAT.equals(uploadType);
    }

}
