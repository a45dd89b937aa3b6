/*
 * Maps photo size choices to file-name suffixes, resolves placeholder profile images to drawable
 * resource ids, and loads or rotates bitmaps. The three get*ThumbSuffix methods return the suffix
 * for a size tier. getDefaultImageId takes such a suffix together with a default-image name and
 * looks both up in defaultImageIds, a two-level map built once in a static block.
 * applyExifRotation reads a file's EXIF orientation to rotate a bitmap that is already decoded,
 * and decodeResourceSafely turns a resource id into a bitmap while absorbing OutOfMemoryError.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoUtils {

	/**
	 * High-res asks for the larger file, _tn248 instead of _tn124; both suffixes have entries in
	 * every default-image map.
	 */
	public static String getLargeThumbSuffix(boolean highRes) {
		String suffix = "_tn248.jpg";
		
		if (!highRes) {
			suffix = "_tn124.jpg";
		}
		
		return suffix;
	}
	
	/**
	 * Returns _tn80.jpg or _tn65.jpg; _tn80.jpg is not a key in defaultImageIds, so
	 * getDefaultImageId yields null for it.
	 */
	public static String getMediumThumbSuffix(boolean highRes) {
		String suffix = "_tn80.jpg";
		
		if (!highRes) {
			suffix = "_tn65.jpg";
		}
		
		return suffix;
	}
	
	/**
	 * The high-res small size is the same _tn65.jpg that the low-res medium size uses.
	 */
	public static String getSmallThumbSuffix(boolean highRes) {
		String suffix = "_tn65.jpg";
		
		if (!highRes) {
			suffix = "_tn32.jpg";
		}
		
		return suffix;
	}

	//the name of the different thumbnail sizes that we can access:
	static List<String> thumbnailSuffixes = new ArrayList<String>();
	static {
		// Listed from the smallest numeric size up, with the unsized _tn.jpg placed before _tn320.
		thumbnailSuffixes.add("_tn32.jpg");
		thumbnailSuffixes.add("_tn50.jpg");
		thumbnailSuffixes.add("_tn65.jpg");
		thumbnailSuffixes.add("_tn80.jpg");
		thumbnailSuffixes.add("_tn.jpg");
		thumbnailSuffixes.add("_tn320.jpg");
	}
	
	static List<String> backgroundSuffixes = new ArrayList<String>();
	static {
		// Background variants from small to large, with the unsized _bg.jpg last; _bg.jpg has no
		// entry in the default-image maps.
		backgroundSuffixes.add("_bg50.jpg");
		backgroundSuffixes.add("_bg160.jpg");
		backgroundSuffixes.add("_bg320.jpg");
		backgroundSuffixes.add("_bg.jpg");
	}	
	
	/**
	 * The outer key is a default-image name and the inner key a size suffix, and the value is a
	 * drawable id. It is filled only in the static block below and read only by getDefaultImageId.
	 */
	private static final Map<String, Map<String, Integer>> defaultImageIds;
	
	static {
	    defaultImageIds = new HashMap<String, Map<String, Integer>>();
	    
	    //default_male and default_pending_male
	    Map<String, Integer> defaultMale = new HashMap<String, Integer>();
        // Ten suffixes share four drawables: _tn50 and _bg50 take the _tn65 drawable, _tn124 and
        // _bg160 take _tn, and _tn248 and _tn320 take _bg320.
        defaultMale.put("_tn32.jpg", ResourceIds2.DrawableIds.default_male_tn32);
        defaultMale.put("_tn50.jpg", ResourceIds2.DrawableIds.default_male_tn65);
        defaultMale.put("_tn65.jpg", ResourceIds2.DrawableIds.default_male_tn65);
        defaultMale.put("_tn.jpg",   ResourceIds2.DrawableIds.default_male_tn);
        defaultMale.put("_tn124.jpg", ResourceIds2.DrawableIds.default_male_tn);
        defaultMale.put("_tn248.jpg", ResourceIds2.DrawableIds.default_male_bg320);
        defaultMale.put("_bg50.jpg", ResourceIds2.DrawableIds.default_male_tn65);
        defaultMale.put("_bg160.jpg", ResourceIds2.DrawableIds.default_male_tn);
        defaultMale.put("_bg320.jpg", ResourceIds2.DrawableIds.default_male_bg320);
        defaultMale.put("_tn320.jpg", ResourceIds2.DrawableIds.default_male_bg320);
        defaultImageIds.put("default_male", defaultMale);
        
        // Holds exactly the same ids as the male map, so pending and non-pending male names
        // resolve to identical drawables.
        Map<String, Integer> defaultPendingMale = new HashMap<String, Integer>();
        defaultPendingMale.put("_tn32.jpg", ResourceIds2.DrawableIds.default_male_tn32);
        defaultPendingMale.put("_tn50.jpg", ResourceIds2.DrawableIds.default_male_tn65);
        defaultPendingMale.put("_tn65.jpg", ResourceIds2.DrawableIds.default_male_tn65);
        defaultPendingMale.put("_tn.jpg",   ResourceIds2.DrawableIds.default_male_tn);
        defaultPendingMale.put("_tn124.jpg", ResourceIds2.DrawableIds.default_male_tn);
        defaultPendingMale.put("_tn248.jpg", ResourceIds2.DrawableIds.default_male_bg320);
        defaultPendingMale.put("_bg50.jpg", ResourceIds2.DrawableIds.default_male_tn65);
        defaultPendingMale.put("_bg160.jpg", ResourceIds2.DrawableIds.default_male_tn);
        defaultPendingMale.put("_bg320.jpg", ResourceIds2.DrawableIds.default_male_bg320);
        defaultPendingMale.put("_tn320.jpg", ResourceIds2.DrawableIds.default_male_bg320);
        defaultImageIds.put("default_pending_male", defaultPendingMale);
        
        //default_female and default_pending_female
        Map<String, Integer> defaultFemale = new HashMap<String, Integer>();
        // Same suffix-to-drawable layout as the male maps, using the female drawables.
        defaultFemale.put("_tn32.jpg", ResourceIds2.DrawableIds.default_female_tn32);
        defaultFemale.put("_tn50.jpg", ResourceIds2.DrawableIds.default_female_tn65);
        defaultFemale.put("_tn65.jpg", ResourceIds2.DrawableIds.default_female_tn65);
        defaultFemale.put("_tn.jpg",   ResourceIds2.DrawableIds.default_female_tn);
        defaultFemale.put("_tn124.jpg", ResourceIds2.DrawableIds.default_female_tn);
        defaultFemale.put("_tn248.jpg", ResourceIds2.DrawableIds.default_female_bg320);
        defaultFemale.put("_bg50.jpg", ResourceIds2.DrawableIds.default_female_tn65);
        defaultFemale.put("_bg160.jpg", ResourceIds2.DrawableIds.default_female_tn);
        defaultFemale.put("_bg320.jpg", ResourceIds2.DrawableIds.default_female_bg320);
        defaultFemale.put("_tn320.jpg", ResourceIds2.DrawableIds.default_female_bg320);
        defaultImageIds.put("default_female", defaultFemale);
        
        // Identical to the female map above, so pending and non-pending female names give the same
        // drawables.
        Map<String, Integer> defaultPendingFemale = new HashMap<String, Integer>();
        defaultPendingFemale.put("_tn32.jpg", ResourceIds2.DrawableIds.default_female_tn32);
        defaultPendingFemale.put("_tn50.jpg", ResourceIds2.DrawableIds.default_female_tn65);
        defaultPendingFemale.put("_tn65.jpg", ResourceIds2.DrawableIds.default_female_tn65);
        defaultPendingFemale.put("_tn.jpg",   ResourceIds2.DrawableIds.default_female_tn);
        defaultPendingFemale.put("_tn124.jpg", ResourceIds2.DrawableIds.default_female_tn);
        defaultPendingFemale.put("_tn248.jpg", ResourceIds2.DrawableIds.default_female_bg320);
        defaultPendingFemale.put("_bg50.jpg", ResourceIds2.DrawableIds.default_female_tn65);
        defaultPendingFemale.put("_bg160.jpg", ResourceIds2.DrawableIds.default_female_tn);
        defaultPendingFemale.put("_bg320.jpg", ResourceIds2.DrawableIds.default_female_bg320);
        defaultPendingFemale.put("_tn320.jpg", ResourceIds2.DrawableIds.default_female_bg320);
        defaultImageIds.put("default_pending_female", defaultPendingFemale);
        
        //default_unknown and default_pending_unknown
        Map<String, Integer> defaultUnknown = new HashMap<String, Integer>();
        // Same layout again, using the unknown drawables.
        defaultUnknown.put("_tn32.jpg", ResourceIds2.DrawableIds.default_unknown_tn32);
        defaultUnknown.put("_tn50.jpg", ResourceIds2.DrawableIds.default_unknown_tn65);
        defaultUnknown.put("_tn65.jpg", ResourceIds2.DrawableIds.default_unknown_tn65);
        defaultUnknown.put("_tn.jpg",   ResourceIds2.DrawableIds.default_unknown_tn);
        defaultUnknown.put("_tn124.jpg", ResourceIds2.DrawableIds.default_unknown_tn);
        defaultUnknown.put("_tn248.jpg", ResourceIds2.DrawableIds.default_unknown_bg320);
        defaultUnknown.put("_bg50.jpg", ResourceIds2.DrawableIds.default_unknown_tn65);
        defaultUnknown.put("_bg160.jpg", ResourceIds2.DrawableIds.default_unknown_tn);
        defaultUnknown.put("_bg320.jpg", ResourceIds2.DrawableIds.default_unknown_bg320);
        defaultUnknown.put("_tn320.jpg", ResourceIds2.DrawableIds.default_unknown_bg320);
        defaultImageIds.put("default_unknown", defaultUnknown);
        
        // Identical to the unknown map above.
        Map<String, Integer> defaultPendingUnknown = new HashMap<String, Integer>();
        defaultPendingUnknown.put("_tn32.jpg", ResourceIds2.DrawableIds.default_unknown_tn32);
        defaultPendingUnknown.put("_tn50.jpg", ResourceIds2.DrawableIds.default_unknown_tn65);
        defaultPendingUnknown.put("_tn65.jpg", ResourceIds2.DrawableIds.default_unknown_tn65);
        defaultPendingUnknown.put("_tn.jpg",   ResourceIds2.DrawableIds.default_unknown_tn);
        defaultPendingUnknown.put("_tn124.jpg", ResourceIds2.DrawableIds.default_unknown_tn);
        defaultPendingUnknown.put("_tn248.jpg", ResourceIds2.DrawableIds.default_unknown_bg320);
        defaultPendingUnknown.put("_bg50.jpg", ResourceIds2.DrawableIds.default_unknown_tn65);
        defaultPendingUnknown.put("_bg160.jpg", ResourceIds2.DrawableIds.default_unknown_tn);
        defaultPendingUnknown.put("_bg320.jpg", ResourceIds2.DrawableIds.default_unknown_bg320);
        defaultPendingUnknown.put("_tn320.jpg", ResourceIds2.DrawableIds.default_unknown_bg320);
        // This key must match, character for character, the string in the last endsWith test of
        // getDefaultImageId, which looks it up.
        defaultImageIds.put("default_pendign_unknown", defaultPendingUnknown);
	    
	}
	
	/**
	 * Returns a default image Id provided default image name and thumbnail size suffix.
	 * Returns null if the name isn't a known default image or the thumbnail suffix is unknown.
	 */
	public static Integer getDefaultImageId(String defaultImage, String thumbnailSuffix) {
	    // Stays null when the name is empty, lacks "default", ends with none of the six keys, or
	    // the suffix has no entry, e.g. _bg.jpg or _tn80.jpg.
	    Integer imageId = null;
	    
	    // Passing this contains test is not enough; a name still needs one of the endsWith matches
	    // below, so a path such as "img/default_female" works as well as the bare name.
	    if (!StringUtils.isEmpty(defaultImage) && defaultImage.contains("default")) {
	        // Example: "img/default_male" with "_tn32.jpg" gets default_male_tn32.
	        // "default_pending_male" does not end with "default_male", because its last twelve
	        // characters are "pending_male", so the branches never overlap.
	        if (defaultImage.endsWith("default_male"))
	        {
	            // The outer get always finds these keys because all six are inserted in the static
	            // block; only the inner get can return null.
	            imageId= defaultImageIds.get("default_male").get(thumbnailSuffix);
	        }
	        else if (defaultImage.endsWith("default_female"))
	        {
	            imageId = defaultImageIds.get("default_female").get(thumbnailSuffix);
	        }
	        else if (defaultImage.endsWith("default_unknown"))
	        {
	            imageId = defaultImageIds.get("default_unknown").get(thumbnailSuffix);
	        }
	        else if (defaultImage.endsWith("default_pending_male"))
	        {
	            imageId = defaultImageIds.get("default_pending_male").get(thumbnailSuffix);
	        }
	        else if (defaultImage.endsWith("default_pending_female"))
	        {
	            imageId = defaultImageIds.get("default_pending_female").get(thumbnailSuffix);
	        }
	        else if (defaultImage.endsWith("default_pendign_unknown"))
	        {
	            imageId = defaultImageIds.get("default_pendign_unknown").get(thumbnailSuffix);
	        }
	    }
	    
	    return imageId;
	}
	
	
	/**
	 * Correct bitmap orientation by reading the exif on the file. if the exif says we rotate
	 * apply the appropriate rotation. If recycleOld is true, then clean up the old bitmap we just rotated.
	 * 
	 * @return the rotated bitmap (if any)
	 */
	public static Bitmap applyExifRotation(File f, Bitmap b, boolean recycleOld){

		// A null bitmap returns before the file is touched; a null f with a non-null b throws
		// NullPointerException, since only IOException is caught.
		if(b == null) return null;

		// Stays 0 when reading the EXIF throws IOException, and in that case the bitmap is
		// returned unchanged.
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			// A file without an orientation tag reports ExifInterface.ORIENTATION_NORMAL, which is
			// not 0, so such a file still goes through createBitmap below.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {}

		if(orientation != 0) {
			Matrix matrix = new Matrix();
            // Values other than 6, 3 and 8 leave the matrix as identity, so the result keeps the
            // same pixels and size.
            if(orientation == 6) {
                matrix.postRotate(90);
            }
            else if(orientation == 3) {
                matrix.postRotate(180);
            }
            else if(orientation == 8){
                matrix.postRotate(270);
            }
            // A 90 or 270 rotation swaps width and height, e.g. a 400x300 bitmap comes back
            // 300x400; passing true requests filtered sampling while transforming.
            Bitmap ret = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true); // rotating bitmap
            
            // createBitmap can return the source itself, as with an identity matrix on an
            // immutable bitmap. Skipping recycle in that case avoids freeing the very bitmap being
            // returned.
            if(recycleOld && ret != b) b.recycle(); //cleanup 
            b = ret;
		}
		
		return b;
	}


	public static Bitmap decodeResourceSafely(Resources res, int id) {
		
		Bitmap b = null;
		
		// Android uses 0 for "no resource", so a null Resources or a non-positive id returns null
		// without trying to decode.
		if (res == null || id <= 0) {
			return null;
		}
		
        try {
            // decodeResource also returns null when the resource cannot be decoded as an image, so
            // callers must handle null either way.
            b = BitmapFactory.decodeResource(res, id);
        } catch (OutOfMemoryError e) {

        	//we're toast if this happens, but at least we're prepared
        	e.printStackTrace();
        	// After an OutOfMemoryError, b is still null; the gc call only asks the VM to reclaim
        	// memory before the caller's next allocation.
        	System.gc();
        }
        
        return b;
	}
	
	
}
