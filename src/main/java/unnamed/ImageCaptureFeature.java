/*
 * pickImage, when NetworkHelper reports the device online, clears the current upload image and
 * opens either the in-app CameraActivity, if the server config enables the pro camera, or a system
 * chooser offering gallery picking plus one entry for each installed camera app. Camera apps are
 * told to write to a new file under external storage, whose uri is kept in imageUri and carried
 * through instance state, so a recreated activity still finds it. onActivityResult reads the
 * bitmap from that file when the result intent carries nothing, and decodes it from the intent
 * otherwise. The bitmap, possibly null, is handed to the BitmapCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.belranix.android.activities.CameraActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lets the user take or pick an image and reports the resulting bitmap to a single callback.
 */
public class ImageCaptureFeature extends EmptyFeature implements ActivityFeature {
    
    public interface BitmapCallback {
        
        void onBitmapReady(Bitmap bitmap);
    }
    
    private BitmapCallback listener;
    /**
     * Where camera apps were asked to write their picture; replaced each time a chooser is built,
     * and restored in onCreate.
     */
    private Uri imageUri = null;
    
    /**
     * Both request codes are accepted by isResultOk; the two launches shown both use
     * requestCodeAlt.
     */
    private int requestCode = 16544;
    private int requestCodeAlt = 16543;
    
    public ImageCaptureFeature(BitmapCallback listener) {
        this.listener = listener;
    }
    
    public void pickImage(BaseActivity activity) {
        if ( NetworkHelper.isOnlineOrNotify(activity) ) {
            ImageCache.setCurrentUploadImage( (Bitmap)null);
            if ( ServerConfigManager.getCurrentConfig().isProCameraEnabled() ) {
                // pro camera
                startCameraActivity( activity );
            }
            else {
                // old-fashion approach
                showImageChooser( activity );
            }
        }
    }
    
    private void startCameraActivity(BaseActivity activity) {
        Intent pickPhoto = new Intent(activity, CameraActivity.class);
        activity.launchActivityForResult(pickPhoto, requestCodeAlt);
    }
    
    private void showImageChooser(BaseActivity activity) {
        ImageCache.setCurrentUploadImage( (Bitmap)null);
        Intent cameraIntent = buildCameraIntent();
        // The gallery picker is the chooser's main target, and the camera apps are added as extra
        // initial entries.
        Intent chooserIntent = Intent.createChooser(buildGalleryIntent(), "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, queryCameraIntents( activity, cameraIntent ));
        activity.launchActivityForResult(chooserIntent, requestCodeAlt);
    }
    
    private Intent[] queryCameraIntents(Activity activity, Intent cameraIntent) {
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(cameraIntent, 0);
        Intent[] cameraIntents = new Intent[list.size()];
        
        // Replaces the uri that buildCameraIntent just made, so the camera entries and
        // onActivityResult share this second uri.
        refreshImageUri();
        
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo infoApp = list.get(i);
            String packageName = infoApp.activityInfo.packageName;
            Intent currentCameraIntent = new Intent();
            currentCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            currentCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            currentCameraIntent.setComponent(new ComponentName(packageName, infoApp.activityInfo.name));
            CharSequence title = infoApp.loadLabel(packageManager);
            // Wrapping each camera app in a LabeledIntent gives the chooser that app's own label
            // and icon.
            cameraIntents[i] = new LabeledIntent(currentCameraIntent, packageName, title, infoApp.icon);
        }
        
        return cameraIntents;
    }
    
    private Intent buildCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null uri is stored when external storage is not mounted or the folder cannot be made.
        refreshImageUri();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return cameraIntent;
    }
    
    private Intent buildGalleryIntent() {
        Intent outerSerachForImage;
        outerSerachForImage = new Intent();
        // Any image type may be picked through ACTION_GET_CONTENT.
        outerSerachForImage.setType("image/*");
        outerSerachForImage.setAction(Intent.ACTION_GET_CONTENT);
        return outerSerachForImage;
    }
    
    private void refreshImageUri() {
        imageUri = createImageUri(MEDIA_TYPE_IMAGE);
    }
    
    public final static int MEDIA_TYPE_IMAGE = 1;
    
    public final static int MEDIA_TYPE_VIDEO = 2;
    
    /** Create a file Uri for saving an image or video */
    public static Uri createImageUri(int type) {
        // Returns null when no file could be placed, for example when the type is neither image
        // nor video.
        File imageFile = createImageFile(type);
        Uri imageUri = null;
        if (imageFile != null) {
            imageUri = Uri.fromFile(imageFile);
        }
        
        return imageUri;
    }
    
    /** Create a File for saving an image or video */
    public static File createImageFile(int type) {
        String fileNameForImage = createFileName(type);
        File imageFile = getPublicFile(fileNameForImage);
        return imageFile;
    }
    
    public static File getPublicFile(String imageFileName) {
        File imageFile = null;
        
        // Files go in a "Belranix" folder at the root of external storage. Returns null when storage
        // is unmounted or the folder cannot be created.
        if (!StringUtils.isEmpty(imageFileName) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Belranix");
            
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                DebugLog.logDebug("app", "failed to create directory");
            }
            else {
                // Only the File object is built; nothing is written to disk here.
                imageFile = new File(mediaStorageDir.getPath() + File.separator + imageFileName);
            }
        }
        return imageFile;
    }
    
    public static String createFileName(int type) {
        // Names carry the time to the second, for example IMG_ plus the yyyyMMdd_HHmmss stamp plus
        // .jpg for an image.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = null;
        
        if (type == MEDIA_TYPE_IMAGE) {
            imageFileName = "IMG_" + timeStamp + ".jpg";
        }
        else if (type == MEDIA_TYPE_VIDEO) {
            imageFileName = "VID_" + timeStamp + ".mp4";
        }
        // Types other than image or video give null.
        return imageFileName;
    }
    
    /* @param context - passed for the sake of decoding file paths from path */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        DebugLog.logVerbose("appimagetaking", "onActivityResult");
        
        if (isResultOk( requestCode, resultCode ) ) {
            Bitmap bitmap = null;
            
            // A result with neither extras nor a data uri means the camera wrote to the file given
            // in EXTRA_OUTPUT.
            if ( data == null || (data.getExtras() == null && data.getData() == null) ) {
                // use the file the camera was asked to write to
                if ( imageUri != null ) {
                    // The file is loaded, made the current upload image and deleted, so the
                    // picture survives only in memory.
                    bitmap = ImageUtils.loadBitmap( imageUri );
                    ImageCache.setCurrentUploadImage( bitmap );
                    // clean up file
                    File file = new File( imageUri.getPath() );
                    if ( file != null )
                        file.delete();
                }
            }
            else {
                // The context must be an Activity, because the media store lookup queries through
                // it.
                bitmap = decodeResultBitmap( data, (Activity) context );
            }
            
            if ( listener != null)
                listener.onBitmapReady( bitmap );
        }
        
    }
    
    private boolean isResultOk(int requestCode, int resultCode) {
        // Needs both a known request code and RESULT_OK; a cancelled pick produces no callback.
        return ( requestCode == requestCodeAlt || requestCode == this.requestCode )  && resultCode == Activity.RESULT_OK;
    }
    
    public static Bitmap decodeResultBitmap(Intent data, Activity activity) {
        Bitmap bmp = null;
        
        try {
            // The image cache is emptied before every decode.
            ImageCache.getInstance().clear();
            if (data.getData() == null) {
                DebugLog.logDebug("appimagetaking", "intent.getData = null");
                DebugLog.logVerbose("appimagetaking", "image taking 1");
                Bundle bundle = data.getExtras();
                // Without a data uri the image comes as a bitmap in the "data" extra.
                // onActivityResult calls this only when extras or a data uri exist, so here the
                // bundle is present.
                bmp = (Bitmap) bundle.get("data");
                if (bmp != null) {
                    // The bitmap is scaled to fit ImageUtils.getMaxImageSize().
                    Bitmap resized = ImageUtils.scaleToFit(bmp,  ImageUtils.getMaxImageSize());
                    if (resized != null && resized != bmp) {
                        DebugLog.logDebug("appili", "Result: bmp NOT NULL");
                        // The unscaled bitmap is recycled once a scaled copy replaces it; a bitmap
                        // that fits already comes back as it is.
                        bmp.recycle();
                        bmp = resized;
                    }
                }
                else {
                    // A missing bitmap ends here, without touching the current upload image.
                    return null;
                }
            }
            else {
                DebugLog.logDebug("appimagetaking", "intent.getData NOT null");
                
                Uri uri = data.getData();
                // The media store path is preferred; the file-scheme path is used when that lookup
                // gives null or a web address.
                String realPathFromUri = getRealPathFromUri(activity, uri);
                String filePath = getFilePath(uri);
                
                if (realPathFromUri == null || realPathFromUri.startsWith("http://") || realPathFromUri.startsWith("https://")) {
                    realPathFromUri = filePath != null ? filePath : null;
                }
                
                if (realPathFromUri != null) {
                    DebugLog.logDebug("appimagetaking", "path NOT null");
                    DebugLog.logVerbose("appimagetaking", "image taking 2 |" + realPathFromUri);
                    // When a local path is known, the bitmap is loaded through a file uri built
                    // from it; otherwise the original uri is loaded unchanged.
                    uri = Uri.fromFile(new File(realPathFromUri));
                }
                else {
                    DebugLog.logDebug("appimagetaking", "path NULL");
                }
                bmp = ImageUtils.loadBitmap(uri);
            }
        }
        catch (Exception e) {
            // Any failure while decoding is reported and logged, and null is returned.
            CrashReporter.logException(e);
            DebugLog.logError("apperror", e.toString(), e);
            return null;
        }
        
        try {
            // A failure while storing the upload image is only logged; the decoded bitmap is still
            // returned.
            ImageCache.setCurrentUploadImage(bmp);
        }
        catch (Exception e) {
            CrashReporter.logException(e);
            DebugLog.logError("apperror", e.toString(), e);
        }
        
        return bmp;
    }
    
    /**
     * Returns the path of a file uri, or null for any other uri.
     */
    private static String getFilePath(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
    
    /**
     * Returns the storage path that the media store holds for an uri, or null.
     */
    private static String getRealPathFromUri(Activity activity, Uri contentUri) {
        String res = null;
        
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            
            // Queries the DATA column of the media store for this uri and reads the first row; any
            // exception is logged and gives null.
            Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
            
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                res = cursor.getString(column_index);
            }
        }
        catch (Exception e) {
            DebugLog.logError("apperror", e.toString(), e);
        }
        
        return res;
    }
    
    /**
     * Bundle key under which onSaveInstanceState stores the path of imageUri.
     */
    private static final String keyUri = "fileUri";
    
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // Rebuilds imageUri from the saved path, so a camera result that arrives after the
        // activity is recreated still finds its file.
        if ( savedInstanceState != null ) {
            String uri = savedInstanceState.getString(keyUri);
            if ( uri != null )
                imageUri = Uri.fromFile(new File( uri ));
            DebugLog.logVerbose( "appimagetakingforget", "loading from file! " + (imageUri != null ? imageUri.getPath() : "null") );
        }
    }
    
    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
        // Saves the path only; onCreate turns it back into a file uri.
        if ( imageUri != null ) {
            outState.putString( keyUri, imageUri.getPath() );
        }
    }
    
    @Override
    public void onResume(Context context) {}
    @Override
    public void onPause(Context context) {}
    
    @Override
    public void onStart(Context context) {}
    @Override
    public void onStop(Context context) {}
    @Override
    public void onDestroy(Context context) {}
    @Override
    public void onWindowFocusChanged(boolean hasFocus, Context context) {}
    
}
