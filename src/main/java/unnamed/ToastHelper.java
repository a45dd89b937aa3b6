/*
 * Shows toasts in three forms: the plain system text toast, a dark padded TextView with an icon on
 * its left, or an inflated layout whose first TextView and first ImageView take the text and icon.
 * The two custom forms both end in showView, which builds the Toast on the application context
 * with the caller's duration, while the showToast overloads only forward.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts: plain text, text with an icon, or a toast layout filled with text and an icon.
 */
public class ToastHelper {

    public static void show(Context context, String text) {
        // The plain form is always Toast.LENGTH_SHORT; only the icon and custom forms take a
        // duration.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, String text, int iconRes, int duration) {
        showIconToast(context, text, iconRes, duration);
    }

    /**
     * The icon stands left of the text, on a dark background.
     */
    public static void showIconToast(Context context, String text, int iconRes, int duration) {
        TextView view = new TextView(context);
        // 12dp in pixels, used on every side and between icon and text; at density 2.0 this gives
        // (int) 24.0 = 24 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // Alpha 0xCC is 204 of 255, so the black is 80% opaque.
        view.setBackgroundColor(0xCC000000);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        // An iconRes of 0 sets no left drawable, leaving a text-only toast.
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        view.setCompoundDrawablePadding(padding);
        showView(context, view, duration);
    }

    /**
     * Inflates the layout and puts the text in its first TextView and the icon in its first
     * ImageView.
     */
    public static void showCustomToast(Context context, int layoutRes, String text, int iconRes, int duration) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        TextView textView = findFirst(view, TextView.class);
        // A layout with no TextView or ImageView still shows, only without that part.
        if (textView != null) {
            textView.setText(text);
        }
        ImageView imageView = findFirst(view, ImageView.class);
        if (imageView != null) {
            imageView.setImageResource(iconRes);
        }
        showView(context, view, duration);
    }

    private static void showView(Context context, View view, int duration) {
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Searches depth-first, testing a view before its children and children in index order, so the
     * first match in layout order wins; null when nothing matches.
     */
    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
