/*
 * Static emoticon table built once at class load. emoticonCodes is the ordered list shown to the
 * user and addressed by position. emoticonIcons maps every listed code, plus two icon-only point
 * codes, to a drawable id. firstChars holds each listed code's first character as an int, so a
 * character can be tested as a possible emoticon start.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SmileEmoticons {
	public static final Set<Integer> firstChars = new HashSet<Integer>(); 
	public static final ArrayList<String> emoticonCodes = new ArrayList<String>(); 
	public static final HashMap<String, Integer> emoticonIcons = new HashMap<String, Integer>();
	
	
	static {
		emoticonCodes.add(":)");
		emoticonIcons.put(":)", ResourceIds.drawable.smile_smile);
		emoticonIcons.put(":D", ResourceIds.drawable.smile_big_smile);
		emoticonCodes.add(":D");
		emoticonIcons.put(":(", ResourceIds.drawable.smile_sad);
		emoticonCodes.add(":(");
		emoticonIcons.put(":'(", ResourceIds.drawable.smile_crying);
		emoticonCodes.add(":'(");
		emoticonIcons.put(";)", ResourceIds.drawable.smile_wink);
		emoticonCodes.add(";)");
		emoticonIcons.put(":P", ResourceIds.drawable.smile_smile_with_tongue);
		emoticonCodes.add(":P");
		emoticonIcons.put(";P", ResourceIds.drawable.smile_wink_with_tongue);
		emoticonCodes.add(";P");
		emoticonIcons.put(":*", ResourceIds.drawable.smile_kiss);
		emoticonCodes.add(":*");
		emoticonIcons.put(":O", ResourceIds.drawable.smile_surprised);
		emoticonCodes.add(":O");
		emoticonIcons.put(":@", ResourceIds.drawable.smile_angry);
		emoticonCodes.add(":@");
		emoticonIcons.put("<3", ResourceIds.drawable.smile_heart);
		emoticonCodes.add("<3");
		emoticonIcons.put("</3", ResourceIds.drawable.smile_broken_heart);
		emoticonCodes.add("</3");
		emoticonIcons.put("(k)", ResourceIds.drawable.smile_kiss_lips);
		emoticonCodes.add("(k)");
		emoticonIcons.put(":$", ResourceIds.drawable.smile_embarassed);
		emoticonCodes.add(":$");
		emoticonIcons.put("8ol", ResourceIds.drawable.smile_baring_teeth);
		emoticonCodes.add("8ol");
		emoticonIcons.put("(6)", ResourceIds.drawable.smile_devil);
		emoticonCodes.add("(6)");
		emoticonIcons.put("*inlove*", ResourceIds.drawable.smile_in_love);
		emoticonCodes.add("*inlove*");
		emoticonIcons.put("*blush*", ResourceIds.drawable.smile_blush);
		emoticonCodes.add("*blush*");
		emoticonIcons.put("*sweat*", ResourceIds.drawable.smile_sweat);
		emoticonCodes.add("*sweat*");
		emoticonIcons.put("*blowkiss*", ResourceIds.drawable.smile_blow_kiss);
		emoticonCodes.add("*blowkiss*");
		emoticonIcons.put("(B)", ResourceIds.drawable.smile_drink);
		emoticonCodes.add("(B)");
		emoticonIcons.put("*unamused*", ResourceIds.drawable.smile_unamused);
		emoticonCodes.add("*unamused*");
		emoticonIcons.put(":X", ResourceIds.drawable.smile_lips_sealed);
		emoticonCodes.add(":X");
		emoticonIcons.put("(Y)", ResourceIds.drawable.smile_thumbs_up);
		emoticonCodes.add("(Y)");
		// icon-only codes, not offered in the emoticon list
		emoticonIcons.put("(pts)", ResourceIds.drawable.generic_points_icon_12x12dp_grey);
		emoticonIcons.put("(wpts)", ResourceIds.drawable.generic_points_icon_16x16dp_white);
		
		// The 24 listed codes give 6 distinct starts: ':', ';', '<', '(', '8' and '*'. The
		// icon-only codes begin with '(' and so are covered too.
		for (String emoticon: emoticonCodes) {
			firstChars.add((int) emoticon.charAt(0));
		}
	}

	
	public static Bitmap loadEmoticonBitmap(Context context, int pos) {
		// The position indexes the list, then the code is looked up in the map: position 0 gives
		// ":)" and its smile drawable. A position outside the list throws
		// IndexOutOfBoundsException.
		int id = emoticonIcons.get(emoticonCodes.get(pos));
		return PhotoUtils.decodeResourceSafely(context.getResources(), id);
	}
	
	public static String getEmoticon(int pos) {
		return emoticonCodes.get(pos);
	}
	
	public static int getCount() {
		return emoticonCodes.size();
	}
	
	public static void removeDrink()
	{
		// Only the list entry goes; its icon mapping and first character stay. Later positions
		// shift down by one, so "*unamused*" moves from 21 to 20 and getCount drops from 24 to 23;
		// a second call changes nothing.
		emoticonCodes.remove("(B)");
	}
}
