package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Draws text inside a stroked rounded rect, rotated by angle degrees, into a new bitmap sized to
 * hold the rotated box.
 */
public class TextBitmapFactory {

	public static Bitmap createRotatedTextBitmap(String text, int textSize, int angle, int border, int textColor) {

		Paint paint = createTextPaint(textSize, border, textColor);

		// get total size
		Rect rectText = new Rect();
		// Empty text gives a zero-size text box, so the balloon is padding only.
		paint.getTextBounds(text, 0, text.length(), rectText);

		int textWidth = rectText.right - rectText.left;
		int textHeight = rectText.bottom - rectText.top;

		setBoundsWithPadding(rectText, textWidth, textHeight);


		int[] bounds = new int[2];

		// offset = shift applied to the rect: subtracted in x and added in y
		int[] offset = new int[2];


		// compute bounds and translation to make it fit into the the final bounding rectangle
		computeRotatedBounds(angle, rectText, bounds, offset);


		RectF baloonRect = new RectF(rectText);

		// At angle 0, 100x30 text gives a 150x80 box, which is also the bitmap size, with zero
		// offset.
		Bitmap flagBubble = Bitmap.createBitmap(bounds[0], bounds[1], Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(flagBubble);

		//Rotate the canvas
		canvas.rotate(angle);

		int roundRectCornersSizePixels = 20;


		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(baloonRect, roundRectCornersSizePixels, roundRectCornersSizePixels, paint);


		//fill
		paint.setStyle(Paint.Style.FILL);

		// text starts half the padding plus the 1px inset away from the rect's edges
		int x = 26 - offset[0];
		int y = textHeight + 26 + offset[1] - 6;

		canvas.drawText(text, x, y, paint);

		return flagBubble;
	}

	/**
	 * Compute the rotated bounding rect from the given side lengths and rotation
	 *
	 * @param angle  rotation angle
	 * @param rect   rect to be rotated. After this method finishes, it is shifted by the offset
	 * @param bounds output, size in each dimension of the bounding box
	 * @param offset output, shift of the rect in each dimension. It is subtracted from the rect in x
	 *               and added to it in y to make sure the rect fits into the bounding box
	 */
	private static void computeRotatedBounds(int angle, Rect rect, int[] bounds, int[] offset) {
		// Example with a 150x80 box at 30 degrees: bounds are ceil(40 + 129.9) = 170 by ceil(69.3
		// + 75) = 145, and offsets are ceil(37.5) = 38 and ceil(64.95) = 65.
		int x = rect.right - rect.left;
		int y = rect.bottom - rect.top;

		double radians = Math.toRadians(angle);
		double abs_y = Math.abs(x * Math.sin(radians));
		double abs_x = Math.abs(y * Math.cos(radians));

		bounds[0] = (int) Math.ceil(Math.abs(y * Math.sin(radians)) + Math.abs(x * Math.cos(radians)));
		bounds[1] = (int) Math.ceil(abs_x + abs_y);

		offset[0] = (int) Math.ceil(Math.abs(Math.sin(radians) * abs_y));
		offset[1] = (int) Math.ceil(Math.abs(Math.cos(radians) * abs_y));

		rect.left -= offset[0];
		rect.right -= offset[0];

		rect.top += offset[1];
		rect.bottom += offset[1];
	}

	/**
	 * Mutate rect bounds to include some padding. Left and top is set to 1,
	 * and right and bottom to w + p + 1, h + p + 1
	 */
	private static void setBoundsWithPadding(Rect originalRect, int textWidth, int textHeight) {
		// The 50 is split as 25 per side. The text x of 26 in createRotatedTextBitmap depends on
		// this value.
		int padding = 50;

		originalRect.bottom = textHeight + padding + 1 + 0;
		originalRect.right = textWidth + padding + 1;

		originalRect.top = 1;
		originalRect.left = 1;
	}

	private static Paint createTextPaint(int textSize, int border, int textColor) {
		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		// The border width applies to the balloon outline, which is drawn with the STROKE style.
		paint.setStrokeWidth(border);
		return paint;
	}
}
