/*
 * Helpers for passport ticket images: mapping a destination's city name to a masked ticket
 * drawable and back, and drawing the ticket shape onto a bitmap. It also keeps a refresh timer in
 * the preferences file passport_prefs, where setShouldRefresh and setLastRefreshTime write the two
 * values that shouldRefresh combines. getTicketImageFor and getCityName are inverses over the same
 * ten cities, with passport_ticket_masked_default as the fallback drawable and "default" as the
 * fallback name.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belranix.android.activities.passport.PassportDestination;
import com.branovan.android.R;

public class PassportTicketUtil {
	/**
	 * All eleven ticket drawables with the default first; the city order here is not the order the
	 * if-chains below use.
	 */
	public static int[] ticketImages = {R.drawable.passport_ticket_masked_default,
                                        R.drawable.passport_ticket_masked_chicago,
                                        R.drawable.passport_ticket_masked_losangeles,
                                        R.drawable.passport_ticket_masked_newyork,
                                        R.drawable.passport_ticket_masked_sanfrancisco,
                                        R.drawable.passport_ticket_masked_sydney,
                                        R.drawable.passport_ticket_masked_hongkong,
                                        R.drawable.passport_ticket_masked_london,
                                        R.drawable.passport_ticket_masked_seoul,
                                        R.drawable.passport_ticket_masked_shanghai,
                                        R.drawable.passport_ticket_masked_tokyo};

    /**
     * The flag and the time live in "passport_prefs", a file separate from "belranix_passport_prefs"
     * used by PassportPrefs.
     */
    public static void setShouldRefresh(Context context, boolean flag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("passport_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag stays set until a caller writes false, forcing shouldRefresh to return true
        // meanwhile.
        editor.putBoolean("shouldRefresh", flag);
        editor.apply();
    }

    public static void setLastRefreshTime(Context context, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("passport_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // shouldRefresh compares this value with System.currentTimeMillis, so it is read as epoch
        // milliseconds.
        editor.putLong("lastRefreshTime", time);
        editor.apply();
    }

    public static boolean shouldRefresh(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("passport_prefs", Context.MODE_PRIVATE);
        boolean shouldRefresh = sharedPreferences.getBoolean("shouldRefresh", false);
        // The variable holds the earliest time a timed refresh is due; when no time was ever
        // stored, the default 0 gives 300000, far in the past, so a refresh is due at once.
        long timeSinceLastRefresh = sharedPreferences.getLong("lastRefreshTime", 0) + 300000; //five minutes after the last refresh
        // Example: a last refresh stored as 1,000,000 makes the result true from 1,300,000 ms on,
        // or at any time while the flag is set.
        return shouldRefresh || timeSinceLastRefresh <= System.currentTimeMillis();
    }
	
	public static int getTicketImageFor(PassportDestination passportDestination) {
		int image = R.drawable.passport_ticket_masked_default;
		
		// A null destination or a name outside the ten listed cities yields the default ticket;
		// matching ignores case.
		if (passportDestination != null) {
			if (passportDestination.getName().equalsIgnoreCase("Chicago")) {
				image = R.drawable.passport_ticket_masked_chicago;
			} else if (passportDestination.getName().equalsIgnoreCase("Hong Kong")) {
				image = R.drawable.passport_ticket_masked_hongkong;
			} else if (passportDestination.getName().equalsIgnoreCase("London")) {
				image = R.drawable.passport_ticket_masked_london;
			} else if (passportDestination.getName().equalsIgnoreCase("Los Angeles")) {
				image = R.drawable.passport_ticket_masked_losangeles;
			} else if (passportDestination.getName().equalsIgnoreCase("New York City")) {
				image = R.drawable.passport_ticket_masked_newyork;
			} else if (passportDestination.getName().equalsIgnoreCase("San Francisco")) {
				image = R.drawable.passport_ticket_masked_sanfrancisco;
			} else if (passportDestination.getName().equalsIgnoreCase("Seoul")) {
				image = R.drawable.passport_ticket_masked_seoul;
			} else if (passportDestination.getName().equalsIgnoreCase("Shanghai")) {
				image = R.drawable.passport_ticket_masked_shanghai;
			} else if (passportDestination.getName().equalsIgnoreCase("Sydney")) {
				image = R.drawable.passport_ticket_masked_sydney;
			} else if (passportDestination.getName().equalsIgnoreCase("Tokyo")) {
				image = R.drawable.passport_ticket_masked_tokyo;
			} 
		}
		
		return image;
	}

    public static String getCityName(int val) {
        String ret = "default";
        // Compares drawable ids; any id not listed, including the default ticket, returns
        // "default".
        if (val ==  R.drawable.passport_ticket_masked_chicago) {
            ret = "Chicago";
        } else if (val == R.drawable.passport_ticket_masked_hongkong) {
            ret = "Hong Kong";
        } else if (val == R.drawable.passport_ticket_masked_london) {
            ret = "London";
        } else if (val == R.drawable.passport_ticket_masked_losangeles) {
            ret = "Los Angeles";
        } else if (val == R.drawable.passport_ticket_masked_newyork) {
            ret = "New York City";
        } else if (val == R.drawable.passport_ticket_masked_sanfrancisco) {
            ret = "San Francisco";
        } else if (val == R.drawable.passport_ticket_masked_seoul) {
            ret = "Seoul";
        } else if (val == R.drawable.passport_ticket_masked_shanghai) {
            ret = "Shanghai";
        } else if (val == R.drawable.passport_ticket_masked_sydney) {
            ret = "Sydney";
        } else if (val == R.drawable.passport_ticket_masked_tokyo) {
            ret = "Tokyo";
        }
        return ret;
    }

    public static int getDefaultTicketImage() {
        return R.drawable.passport_ticket_masked_default;
    }

    public static Bitmap maskTicket(Bitmap bitmap, int bitmapWidth, int bitmapHeight, int cornerRadius, float density) {
        Bitmap toRet = bitmap;

        if (bitmap != null) {
            try{
                // A new ARGB_8888 bitmap of the requested size, so areas left unpainted stay
                // transparent; creation may throw OutOfMemoryError, which the catch below handles.
                Bitmap masked = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(masked);
                Paint paint = new Paint();
                // The source rectangle starts three pixels down and is given in the requested
                // width and height; drawBitmap stretches that region over the whole rectF.
                Rect rect = new Rect(0, 3, bitmapWidth, bitmapHeight);
                RectF rectF = new RectF(0f, 0f, bitmapWidth, bitmapHeight);

                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xFFCFDDE6);
                // The rounded rectangle plus a plain rectangle over the lower part leave rounded
                // corners only at the top; for example with height 200 and radius 10 the second
                // fill covers y 90 to 200, squaring off the bottom corners.
                canvas.drawRoundRect(rectF, (float) cornerRadius, (float) cornerRadius, paint);
                canvas.drawRect(new Rect(0, bitmapHeight / 2 - cornerRadius, bitmapWidth, bitmapHeight), paint);
                // SRC_IN makes the next draw keep the ticket image only where the shape was
                // painted, so the image takes the shape's outline.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rectF, paint);

                // Notch radius in pixels: corner radius plus the pixel value of 3 dp, scaled by
                // density; if dpToPx(3) returned 6 with cornerRadius 10 and density 2, it would be
                // (10 + 6) * 2 = 32.
                int punchRadius = (int) ((cornerRadius + (AppUtils.dpToPx(3))) * density);
                Paint paint1=new Paint(Paint.ANTI_ALIAS_FLAG);
                paint1.setColor(0xFFCFDDE6);
                paint1.setStrokeWidth(4);
                paint1.setStyle(Paint.Style.FILL_AND_STROKE);
                // CLEAR erases whatever the circle covers, so the paint colour has no visible
                // effect; centred on y 0, only the lower half lands on the canvas, cutting a
                // semicircular notch at the top, with its centre x taken from the input bitmap's
                // width rather than bitmapWidth.
                paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawCircle(bitmap.getWidth()/2,0, punchRadius, paint1);

                Paint linePaint = new Paint();
                linePaint.setColor(0xBBB4B4B4);
                linePaint.setAntiAlias(true);
                linePaint.setStrokeWidth(1);
                // Drawn at y = bitmapHeight, along the canvas's bottom edge.
                canvas.drawLine(0, bitmapHeight, bitmapWidth, bitmapHeight, linePaint);
                toRet = masked;
            } catch (OutOfMemoryError e) {
                //if the masked bitmap can't be created, return the unmasked one
            }
        }

        return toRet;
    }
}
