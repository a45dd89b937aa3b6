/*
 * Stores downloaded or generated images as files named by a hash of their rewritten URL, inside
 * whichever rotation directory CacheDirManager currently gives out for writing under the app's
 * external files path. It is a lazily created singleton that listens for external media mount and
 * removal broadcasts and keeps readable and writable flags that gate reads and writes. Writes go
 * through prepareDir and getCacheFile, then report the resulting file size to CacheDirManager so a
 * full directory can be retired. Temporary files go in a separate subdirectory, or in internal
 * storage when external storage is not writable.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class FileCache {

    private static FileCache instance = null;
    /**
     * Relative to the external storage root; externalCacheDir is resolved once, when the class
     * loads.
     */
    private static final String cacheSubdir = "/Android/data/" + AppConfig.packageName + "/files/";
    public static final String externalCacheDir = new File(Environment.getExternalStorageDirectory(), cacheSubdir).toString();
    private static String TEMP_SUFFIX = ".temp";

    /**
     * Set from the context in the constructor; in this code it serves as the fallback directory
     * for temporary files.
     */
    public static File filesDir = null;


    /**
     * Both stay false until the constructor's first updateStorageState; readable can be true while
     * writable is false, for read-only media.
     */
    boolean externalWritable = false, externalReadable = false;

    /**
     * The application context is passed so the broadcast receiver is registered against the
     * application rather than a single screen.
     */
    public static FileCache getInstance() {
        if(instance == null) {
            instance = new FileCache(AppController.getApp().getApplicationContext());
        }

        return instance;
    }

    private FileCache(Context ctx) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateStorageState(context);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Mount and removal broadcasts run updateStorageState again, so the flags follow media
        // changes after startup.
        ctx.registerReceiver(broadcastReceiver, filter);

        filesDir = ctx.getFilesDir(); //gets app dir on internal storage which we can use if external is not available

        updateStorageState(ctx);
    }

    /**
     * Any state other than mounted or mounted read-only clears both flags; when writable, both
     * rotation directories and the temp directory are created if missing.
     */
    public void updateStorageState(Context context) {
        DebugLog.logDebug("skoutfilecache","updateExternalStorageState");
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            DebugLog.logDebug("skoutfilecache","using external media");
            // We can read and write the media
            externalWritable = true;
            externalReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            DebugLog.logDebug("skoutfilecache", "not using external, media mounted read only");
            // We can only read the media
            externalReadable = true;
            externalWritable = false;
        } else {
            DebugLog.logDebug("skoutfilecache", "using external media, reason unknown");
            externalWritable = false;
            externalReadable = false;
        }

        if(externalWritable) {
            CacheDirManager.getInstance().ensureDirectories();

            File file = new File(externalCacheDir, TEMP_SUFFIX);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }


    private String hashKey(String url) {
        return StringUtils.hash(url);
    }

    /**
     * url argument will be re-mapped using rewriteImageUrl()
     */
    public File getCacheFile(String url) {

        File cacheFile = null;
        url = ImageUtils.rewriteImageUrl(url);


        // An empty rewritten URL returns null before any directory is chosen.
        if (StringUtils.isEmpty(url)) {
            return cacheFile;
        }

        // The file name depends only on the URL, but the directory is whichever one is writable
        // now, so the same URL maps to a different path after the directories rotate.
        String localFilename = hashKey(url);

        if (localFilename != null) {
            // This lookup can change state: it may retire a full directory or mark a ready one as
            // in use.
            CacheDirEntry dir = CacheDirManager.getInstance().getWritableDir();
            if(dir != null) {
                return new File(externalCacheDir + "/" + dir.getPath(), localFilename);
            }

        }

        return null;
    }

    /**
     * url argument will be re-mapped using rewriteImageUrl()
     */
    public boolean writeStream(InputStream inStream, String url) {
        boolean ret = false;

        if (externalWritable) {

            url = ImageUtils.rewriteImageUrl(url);
            // The entry returned here is the one credited with the bytes written below.
            CacheDirEntry dir = prepareDir();
            if(dir == null) {
                return false;
            }

            File cacheFile = getCacheFile(url);
            if (cacheFile == null) {
                return false;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cacheFile);
                AppUtils.copyStream(inStream, fos);
                fos.close();
                // Bytes are counted only after the stream has been fully copied and closed, using
                // the file's size on disk.
                CacheDirManager.getInstance().addBytes(dir, cacheFile.length());
                ret = true;

            } catch (Exception ex) {
                ex.printStackTrace();
                // The partial file is removed so a later isCached check does not find it.
                NetworkHelper.closeQuietly(fos);
                cacheFile.delete();
            }

        }

        return ret;
    }

    /**
     * from and to arguments will be re-mapped using rewriteImageUrl()
     */
    public boolean renameCache(String from, String to) {
        boolean ret = false;

        from = ImageUtils.rewriteImageUrl(from);
        to = ImageUtils.rewriteImageUrl(to);

        // Each rewritten name gets its own getCacheFile lookup, so both files are placed in the
        // directory writable at the time of the call.
        if (from == null || to == null) {
            return ret;
        }

        File fromFile = getCacheFile(from);
        File toFile = getCacheFile(to);

        if (fromFile == null || toFile == null) {
            return ret;
        }

        // Returns File.renameTo's result, which is false when the source file is absent or the
        // move fails; byte counts are left unchanged.
        ret = fromFile.renameTo(toFile);

        return ret;
    }

    /**
     * Checks the returned entry again, e.g. a directory saved as in use at 10.5 MB comes back
     * ready with that count, is handed out by getWritableDir, and is retired here so the next
     * ready one is used; a null entry is passed back unchanged.
     */
    private CacheDirEntry prepareDir(){
        CacheDirEntry dir = CacheDirManager.getInstance().getWritableDir();
        if(CacheDirManager.getInstance().isFull(dir)){
            CacheDirManager.getInstance().markForDeletion(dir);
            dir = CacheDirManager.getInstance().getWritableDir();
        }

        return dir;
    }

    /**
     * Writes a bitmap to the cache as PNG or JPEG.
     * @param url url argument will be re-mapped using rewriteImageUrl()
     */
    public boolean writeBitmap(Bitmap bmp, String url, boolean asPNG) {
        boolean ret = false;

        // A null bitmap or URL, or storage that is not writable, returns false without touching
        // the cache; so does a recycled bitmap further down.
        if (bmp != null && url != null && externalWritable) {

            url = ImageUtils.rewriteImageUrl(url);
            CacheDirEntry dir = prepareDir();
            if(dir == null) {
                return false;
            }
            if (!bmp.isRecycled()) {


                File cacheFile = getCacheFile(url);
                if (cacheFile == null) {
                    return false;
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(cacheFile);

                    if (asPNG) {
                        // PNG ignores the quality value, while JPEG is written at quality 95.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    }

                    fos.close();


                    CacheDirManager.getInstance().addBytes(dir, cacheFile.length());
                    ret = true;


                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                    DebugLog.logError("skouterror", e.getMessage(), e);
                    NetworkHelper.closeQuietly(fos);
                    cacheFile.delete();
                } catch (IllegalStateException ex) {
                    DebugLog.logError("skouterror", ex.getMessage(), ex);
                    NetworkHelper.closeQuietly(fos);
                    cacheFile.delete();
                }

            }

        }

        return ret;

    }

    /**
     * url argument will be re-mapped using rewriteImageUrl()
     */
    public boolean downloadToCache(String urlString) {
        URL u = null;
        boolean ret = false;

        if (!externalWritable)  {
            return ret;
        }

        urlString = ImageUtils.rewriteImageUrl(urlString);

        try {
            // A malformed URL returns false before any network access.
            u = new URL(urlString);
        } catch (MalformedURLException me) {
            return ret;
        }

        HttpURLConnection conn = null;
        InputStream is = null;

        try {


            conn = (HttpURLConnection)u.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();

            // The result is writeStream's; an IOException while connecting or opening the input
            // yields false, and the connection and stream are released in finally either way.
            ret = writeStream(is, urlString);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            NetworkHelper.disconnectConnection(conn);
            NetworkHelper.closeQuietly(is);
        }

        return ret;
    }

    /**
     * url argument will be re-mapped using rewriteImageUrl()
     */
    public InputStream openCachedStream(String url) {
        InputStream is = null;

        if (externalReadable) {
            url = ImageUtils.rewriteImageUrl(url);

            File file = getCacheFile(url);

            // The caller owns and must close the returned stream; a file that does not exist makes
            // FileInputStream throw, so null is returned.
            if (file != null) {
                try {
                    is = new FileInputStream(file);

                } catch (IOException e) {
                    DebugLog.logError("skouterror", "getCachedFile: " + e.getMessage(), e);
                    is = null;
                }

            }
        }
        return is;
    }

    /**
     * url argument will be re-mapped using rewriteImageUrl()
     */
    public File getFile(String url){
        // Unlike isCached and openCachedStream, this does not check the storage flags before
        // building the path.
        return getCacheFile(url);
    }

    /**
     * url argument will be re-mapped using rewriteImageUrl()
     */
    public boolean isCached(String url) {
        boolean ret = false;

        if (externalReadable) {
            url = ImageUtils.rewriteImageUrl(url);
            File cacheFile = getCacheFile(url);
            // Only existence is checked, so a file of any size counts as cached.
            if (cacheFile != null && cacheFile.exists()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Creates a temporary file path
     *
     * @return the absolute path or NULL if no directory is available
     */
    public String createTempFilePath() {
        String ret = null;
        File dir = new File(externalCacheDir,TEMP_SUFFIX);
        File tempFile = null;

        // When external storage is not writable, the internal files directory is used instead, and
        // without one the method returns null.
        if (!externalWritable) {
            DebugLog.logDebug("skoutimagetaking", "FileCache.getTemporaryFilePath : mExternalStorageWriteable FALSE");
            if (filesDir == null) {
                DebugLog.logDebug("skoutimagetaking", "FileCache.getTemporaryFilePath : internalStorageFile NULL");
                return ret;
            }
            DebugLog.logDebug("skoutimagetaking", "FileCache.getTemporaryFilePath : USING internalStorageFile");
            dir = new File(filesDir.toString());

        }

        try {
            DebugLog.logDebug("skoutimagetaking", "FileCache.getTemporaryFilePath : dir = " + dir);
            // createTempFile picks a unique name with the temp_ prefix and the default .tmp
            // suffix; deleteOnExit removes the file only when the VM exits normally.
            tempFile = File.createTempFile("temp_", null, dir);
            tempFile.deleteOnExit();
            ret = tempFile.getAbsolutePath();
        } catch (IOException ex) {
            DebugLog.logDebug("skoutimagetaking", "FileCache.getTemporaryFilePath : Exception = " + ex.getMessage());
        }
        return ret;
    }

    @Override
    protected void finalize() {
    }



}
