package unnamed;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur, run across the rows and then down the columns. Returns a new
 * bitmap and leaves the source as it is.
 */
public class BitmapBlurrer {

    private final Bitmap source;
    private int radius = 8;

    public BitmapBlurrer(Bitmap source) {
        this.source = source;
    }

    public static Bitmap blur(Bitmap bitmap) {
        return new BitmapBlurrer(bitmap).blur();
    }

    /**
     * Pixels this far on each side are averaged with each pixel; 8 by default.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public Bitmap blur() {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] pass = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            blurLine(pixels, pass, y * width, 1, width);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pass, pixels, x, width, height);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each channel over the window around every pixel of one line (a row or a column);
     * the window is cut at the ends of the line.
     */
    private void blurLine(int[] in, int[] out, int start, int step, int count) {
        for (int i = 0; i < count; i++) {
            int from = Math.max(0, i - radius);
            int to = Math.min(count - 1, i + radius);
            int a = 0, r = 0, g = 0, b = 0;
            for (int j = from; j <= to; j++) {
                int p = in[start + j * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            int n = to - from + 1;
            out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
        }
    }
}
