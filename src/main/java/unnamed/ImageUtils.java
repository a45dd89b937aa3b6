/*
 * Bitmap helpers for loading, saving, resizing, cropping and face-centered cropping, plus lookups
 * of cached user thumbnails. Loading runs loadBitmap, loadScaledBitmap, loadDownsampled,
 * decodeWithSampleSize and then scaleToFit, capped by the server-configured maximum size. The EXIF
 * rotation from ExifRotationReader is applied afterwards. Face cropping runs detectFaces and then
 * cropFace.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;
import android.net.Uri;

import com.belranix.android.connector.User;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtils {

	private static long loadStartTime = 0;
	private static long lastLoadTime = 0;

	public static Bitmap loadBitmap(Uri uri) {

		loadStartTime = System.currentTimeMillis();
		lastLoadTime = loadStartTime;
		
		// Rotation is read from the source URI before decoding, because BitmapFactory does not
		// apply EXIF orientation.
		int degrees = getExifRotation(uri);

		boolean rotate = degrees != 0;

		Bitmap tempBitmap = loadScaledBitmap(uri);

		Bitmap bitmap = tempBitmap;

		// The unrotated bitmap is recycled only when a rotated copy was produced; if rotation
		// returns null, the unrotated bitmap is returned instead.
		if (rotate && tempBitmap != null) {
			Bitmap returnBitmap = rotateBitmap(tempBitmap, degrees);
			if( returnBitmap != null ) {
				tempBitmap.recycle();
				tempBitmap = null;
				
				bitmap = returnBitmap;
			}
		}

		return bitmap;
	}
	
	private static int getExifRotation(Uri uri) {
		return ExifRotationReader.getRotation( uri );
	}

	/**
	 * @param bitmap A new bitmap that will be saved as a JPEG temp file
	 * @return URI of the newly saved bitmap if success, otherwise null
	 * */
	public static Uri saveNewBitmap(Bitmap bitmap) {
		Uri uri = null;
		
		// A null temp path returns null without writing anything.
		String path = FileCache.getInstance().createTempFilePath();
		DebugLog.logVerbose("app","temp path: " + path);
		DebugLog.logDebug("appimagetaking","ImageUtils.saveNewBitmap tempPath is " + (path == null ? "NULL" : "NOT NULL"));
		
		if( path != null ) {
			
			File f = new File(path);
			FileOutputStream fos = null;
			
			try {
				fos = new FileOutputStream( f );
				// Written as JPEG at quality 95; the stream is closed in finally whether or not
				// the write succeeded.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
				uri = Uri.fromFile( f );
				
			} catch( FileNotFoundException e ) {
				DebugLog.logBelranixError("apperror","could not create temp file for saveNewBitmap");
				uri = null;
			} finally {
				NetworkHelper.closeQuietly( fos );
			}
			
		}
		
		return uri;
	}
	
	private static Bitmap loadScaledBitmap(Uri uri) {
		return loadDownsampled(uri, getMaxImageSize());
	}

    public static int getMaxImageSize() {
        return ServerConfigManager.getCurrentConfig().getMaxImageSize();
    }
	

	
	private static Bitmap loadDownsampled(Uri uri, int maxSize) {
		Bitmap bm = null;
		try {

			// decode image size
			InputStream inputStream = AppController.getApp()
					.getContentResolver().openInputStream(uri);
			BufferedInputStream stream = new BufferedInputStream(inputStream);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// This first pass decodes only the dimensions, so no pixel memory is allocated for the
			// full image.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, opt);
			NetworkHelper.closeQuietly(stream);
			NetworkHelper.closeQuietly(inputStream);

			int width = opt.outHeight;
			int height = opt.outWidth;
			int reductionFactor = 1;

			/**
			 * If we need to reduce
			 */
			if (needsReduction(width, height)) {
				reductionFactor = computeSampleSize(width, height);
			}
			bm = decodeWithSampleSize(reductionFactor, uri, maxSize);

		} catch (FileNotFoundException e) {
			bm = null;
		} catch(OutOfMemoryError e) {
			DebugLog.logDebug("appimage", "OOM caught! Force sampling");
			bm = decodeWithSampleSize(2, uri, maxSize);
		} 

		return bm;
	}
	
	
	private static Bitmap decodeWithSampleSize(int reductionFactor, Uri uri, int maxSize)
	{
		Bitmap bm = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			// A factor of 1 decodes directly at full size; larger factors set inSampleSize and
			// decode through ImageCache's decodeStream.
			if (reductionFactor > 1)
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = reductionFactor;
				opt.inJustDecodeBounds = false;

				is = AppController.getApp().getContentResolver()
						.openInputStream(uri);
				bis = new BufferedInputStream(is);
		
				bm = ImageCache.getInstance().decodeStream(bis, opt);
			} else
			{
				is = AppController.getApp().getContentResolver()
						.openInputStream(uri);
				bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis);
			}
	
			bm = scaleToFit(bm, maxSize);

		} catch (FileNotFoundException e) {
			bm = null;
		}
		finally {
			// Closing the buffered stream also closes the content stream it wraps.
			NetworkHelper.closeQuietly(bis);
		}
		return bm;
	}

	/**
	 * The sample size comes from the larger ratio of a side to the maximum size. Ratios up to 2
	 * give 1; larger ratios give floor(log2(ratio)) + 1. E.g. with a maximum of 1024 and a
	 * 5000-pixel side, the ratio is about 4.88 and log2 about 2.29, so the factor is 3.
	 */
	static int computeSampleSize(int width, int height) {
		int reductionFactor = 1;

		double tempRedFactor = width / (double) (getMaxImageSize() ); // using double to
															// handle the case
															// when width <
															// the max image size
		double tempRedFactor2 = height
				/ (double) (getMaxImageSize());

		if (tempRedFactor2 > tempRedFactor) {
			tempRedFactor = tempRedFactor2;
		}

		if (tempRedFactor > 2) {
			reductionFactor = (int) (Math.log(tempRedFactor) / Math.log(2)) + 1;
		} else {
			reductionFactor = 1;
		}

		reductionFactor = Math.max(1, reductionFactor);

		return reductionFactor;
	}

	static boolean needsReduction(int width, int height) {
		DebugLog.logDebug("appimage","Needs reduction W: " + width + " , H: " + height);
        return (height > getMaxImageSize() * 2) && (width > getMaxImageSize() * 2);
	}

	/**
	 * If the bitmap is larger than maxSize, scale it down so that the larger
	 * size is equal to maxSize
	 */
	public static Bitmap scaleToFit(Bitmap bitmap, int maxSize) {
		if (bitmap == null) {
			return null;
		}

		// The longer side is scaled to maxSize with proportions kept; for 2048x1536 and a maximum
		// of 1024 the factor is 0.5, giving 1024x768. A bitmap with a zero side keeps factor 1.
		float scaleFactor = 1.0f;
		if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			scaleFactor = getScaleFactor(maxSize, bitmap.getWidth(),
					bitmap.getHeight());
		}
		int width = (int) (bitmap.getWidth() * scaleFactor);
		int height = (int) (bitmap.getHeight() * scaleFactor);

		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}

	private static Bitmap rotateBitmap(Bitmap b, int degrees) {
		if (b == null || b.isRecycled()) {
			return null;
		}
		int w = b.getWidth();
		int h = b.getHeight();

		Matrix transform = new Matrix();

		transform.postRotate(degrees);
		Bitmap dstBit = Bitmap.createBitmap(b, 0, 0, w, h, transform, true);
		return dstBit;
	}

	/**
	 * Returns 1 when both sides fit; otherwise it returns maxSize divided by the longer side. When
	 * the sides are equal the height is used, which gives the same value.
	 */
	public static float getScaleFactor(int maxSize, int width, int height) {
		float scaleFactor = 1.0f;
		boolean useWidth = width > height;
		if (width > maxSize || height > maxSize) {
			if (useWidth) {
				scaleFactor = (float) width;
			} else {
				scaleFactor = (float) height;
			}
			scaleFactor = maxSize / scaleFactor;
		}
		return scaleFactor;
	}

	/**
	 * Crop a Bitmap into a new RGB_565 bitmap, or copy it whole if the crop
	 * rect is missing or empty.
	 */
	public static Bitmap cropBitmap(Bitmap bm, Rect crop) {
		if (bm == null) {
			return bm;
		}

		// In both branches the result is a separate bitmap from the input.
		if (crop == null || crop.width() <= 0 || crop.height() <= 0) {
			return bm.copy(Bitmap.Config.RGB_565, false);
		} else {
			DebugLog.logVerbose("app","showing cropped image...");
			Bitmap dstBm = Bitmap.createBitmap(crop.width(), crop.height(),
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(dstBm);
			Rect dst = new Rect(0, 0, crop.width(), crop.height());
			// Copies the crop region of the source into a new bitmap of the same size, so pixels
			// map one to one.
			canvas.drawBitmap(bm, crop, dst, null);
			return dstBm;
		}
	}

	/**
	 * Doubles the sample size until both decoded sides fit the request; e.g. 4000x3000 into
	 * 1000x1000 goes 1, 2, 4 and stops at 4, giving 1000x750. An image that already fits returns
	 * 1.
	 */
	public static int calculateInSampleSize(int reqWidth, int reqHeight,
			BitmapFactory.Options options) {
		int inSampleSize = 1;

		DebugLog.logVerbose("app"," outWidth: " + options.outWidth + " outHeight: "
				+ options.outHeight);

		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			inSampleSize = 1;

			while (options.outWidth / inSampleSize > reqWidth
					|| options.outHeight / inSampleSize > reqHeight) {
				inSampleSize *= 2;
			}

		}
		return inSampleSize;
	}

	public static Bitmap centerCrop(Bitmap bitmap, final int width,
			final int height) {
		return centerCropAt(bitmap, width, height, 0.5f, 0.5f);
	}

	/**
	 * WARNING: Cannot set width OR height to: 0, -1
	 * 
	 * @param horizontalCenterPercent
	 *            Percentage from the left side of the bitmap.
	 * @param verticalCenterPercent
	 *            Percentage from the top side of the bitmap.
	 */
	public static Bitmap centerCropAt(Bitmap bitmap, final int width,
			final int height, float horizontalCenterPercent,
			float verticalCenterPercent) {

		if (horizontalCenterPercent < 0f || horizontalCenterPercent > 1f
				|| verticalCenterPercent < 0f || verticalCenterPercent > 1f) {
			throw new IllegalArgumentException(
					"horizontalCenterPercent and verticalCenterPercent must be between "
							+ "0.0f and 1.0f, inclusive.");
		}

		final int srcWidth = bitmap.getWidth();
		final int srcHeight = bitmap.getHeight();

		// When the size already matches, the input bitmap itself is returned.
		if (width != srcWidth || height != srcHeight) {

			Matrix matrix = new Matrix();

			// The larger of the two ratios is used so the scaled region covers the whole target
			// with no empty edges; the excess is cut off.
			float scale = Math.max((float) width / (float) srcWidth,
					(float) height / (float) srcHeight);

			matrix.setScale(scale, scale);

			// Example: a 400x300 source cropped to 100x100 at the center gives scale 1/3 and a
			// 300x300 source region, with x0 = 200 - 150 = 50 and y0 = 0; the matrix then scales
			// that region to 100x100.
			int cropWidth = Math.round(width / scale);
			int cropHeight = Math.round(height / scale);

			int x0 = (int) ((srcWidth * horizontalCenterPercent) - (cropWidth / 2));
			int y0 = (int) ((srcHeight * verticalCenterPercent) - (cropHeight / 2));

			// Clamping keeps the source region inside the bitmap when the chosen center is near an
			// edge.
			x0 = Math.max(Math.min(x0, srcWidth - cropWidth), 0);
			y0 = Math.max(Math.min(y0, srcHeight - cropHeight), 0);

			bitmap = Bitmap.createBitmap(bitmap, x0, y0, cropWidth, cropHeight,
					matrix, true);
		}

		return bitmap;
	}

	public static Bitmap decodeResource(Resources resources, int resId) {
		Bitmap bitmap = null;

		// Returns null for null resources, a non-positive id, or when decoding runs out of memory;
		// the error is also reported to CrashReporter.
		if (resources != null && resId > 0) {
			try {
				bitmap = BitmapFactory.decodeResource(resources, resId);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				CrashReporter.logException(e);
			}
		}

		return bitmap;
	}

		/**
		 * Crop a Bitmap vertically around the first detected face, or return
		 * null if no face was found.
		 */
		public static Bitmap cropToFace(Bitmap bitmap) {
			try {
				Face[] faces = detectFaces(bitmap, 1);
	
				// Only the first face is used, and only when its confidence is at least 0.30; any
				// exception also returns null.
				if (faces.length > 0 && !(faces[0].confidence() < 0.30)) {
					Bitmap cropedBmp = cropFace(bitmap, faces[0]);					
					return cropedBmp;
				}
	
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
			
		}
	
		public static Face[] detectFaces(Bitmap bitmap, int maxFaces) {
			BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
			bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	
			Face[] faces = new Face[maxFaces];
			FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(),
					bitmap.getHeight(), maxFaces);
	
			// FaceDetector works on RGB_565 bitmaps, so a bitmap in any other config is copied
			// first and the copy is recycled after detection.
			Bitmap detectBitmap = bitmap.getConfig() == bitmapFatoryOptions.inPreferredConfig
					? bitmap : bitmap.copy(bitmapFatoryOptions.inPreferredConfig, false);
			// findFaces fills the first entries of faces and returns how many it found; the result
			// array is trimmed to that count.
			Face[] realFaces = new Face[faceDetector.findFaces(detectBitmap, faces)];
			if (detectBitmap != bitmap) {
				detectBitmap.recycle();
			}
			for (int i = 0; i < realFaces.length; i++) {
				realFaces[i] = faces[i];
			}
	
			return realFaces;
		}
	
		/**
		 * Crops rows only and keeps the full width. A face midpoint in the top quarter returns the
		 * top half, and one in the bottom quarter returns the bottom half. Otherwise the band from
		 * halfway above the midpoint to halfway below it is kept; for height 800 and midpoint 400,
		 * that is rows 200 to 600.
		 */
		public static Bitmap cropFace(Bitmap bitmap, Face face) {
			PointF pfc = new PointF();
	
			face.getMidPoint(pfc);
	
			int height = bitmap.getHeight();
			int yoffsetTopToMid = (int) (pfc.y / 2);
			int yoffsetMidToBottom = (int) ((height - pfc.y) / 2);
	
			int qSize = height/4;
	
			if (yoffsetTopToMid <= 0) {
				yoffsetTopToMid = 0;
			}
			if (yoffsetMidToBottom <= 0) {
				yoffsetMidToBottom = 0;
			}
	
			if (pfc.y < qSize) {
				return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						height / 2);
			}
			else if (height - pfc.y < qSize) {
				return Bitmap.createBitmap(bitmap, 0, height / 2,
						bitmap.getWidth(), height / 2);
			} else {
				Bitmap top = Bitmap.createBitmap(bitmap, 0, yoffsetTopToMid,
						bitmap.getWidth(), bitmap.getHeight()
								- yoffsetTopToMid);
	
				Bitmap btm = Bitmap.createBitmap(top, 0, 0, bitmap.getWidth(),
						top.getHeight() - yoffsetMidToBottom);
				return btm;
			}
	
		}

    public static boolean isThumbnailCached(User u) {
        return isThumbnailCached(u, false);
    }

    /**
     * True when the user has no picture URL, so there is nothing to load, or when either thumbnail
     * size for the chosen style is in memory; false for a null user.
     */
    public static boolean isThumbnailCached(User user, boolean circle) {
        return user != null ? user.getPictureUrl() == null
                || ImageCache
                        .getInstance()
                        .isInMemory(
                                user.getPictureUrl()
                                        + (circle ? "_tn248.jpg" : "_tn124.jpg"))
                || ImageCache
                        .getInstance()
                        .isInMemory(
                                user.getPictureUrl()
                                        + (circle ? "_tn80.jpg" : "_tn65.jpg"))
				: false;
	}
    

    /**
     * Tries cache keys from the largest thumbnail suffix down, then the small and large picture
     * URLs from UserPictureUtils, and returns the first hit or null.
     */
    public static Bitmap loadUserPicture(User user, boolean circle){ 
        Bitmap defaultBitmap = null;
        if (user!=null && user.getPictureUrl()!=null) {
            String pictureUrl = user.getPictureUrl();  

            
            defaultBitmap = ImageCache.getInstance().get(pictureUrl+"_tn248.jpg", circle);
            
            if (defaultBitmap==null) {
                defaultBitmap = ImageCache.getInstance().get(pictureUrl+"_tn124.jpg", circle);
            }
            
            if (defaultBitmap==null) { 
                defaultBitmap = ImageCache.getInstance().get(pictureUrl+"_tn.jpg", circle);
            }
            
            if (defaultBitmap==null) {
                defaultBitmap = ImageCache.getInstance().get(pictureUrl+"_tn80.jpg", circle);
            }

            
            
            if (defaultBitmap==null) {
                defaultBitmap = ImageCache.getInstance().get(UserPictureUtils.getSmallPictureUrl(user), circle);
            }

            if (defaultBitmap==null) {
                defaultBitmap = ImageCache.getInstance().get(UserPictureUtils.getLargePictureUrl(user), circle);
            }
        }
        
        return defaultBitmap;
    }
    
    /**
     * Replaces the host "app.example" with the brand domain, then switches that domain's gifts
     * host to its images-gifts host unless the URL already contains "images-gifts". Input that
     * StringUtils.isEmpty reports as empty is returned unchanged.
     */
    public static String rewriteImageUrl(String url) {
		if (!StringUtils.isEmpty(url)) {
			url = url.replace("app.example", AppConfig.brandKey + ".com");
			if (url.contains("gifts." + AppConfig.brandKey + ".com")
					&& !url.contains("images-gifts")) {
				url = url.replace("gifts." + AppConfig.brandKey + ".com", "images-gifts." + AppConfig.brandKey + ".com");
			}
		}
		return url;
	}

}
