/*
 * Restricts typed or pasted text to ASCII letters and digits, allowing one leading '@' only for
 * input placed at the very start; refused input shows a short toast and is replaced by an empty
 * string.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.branovan.android.R;

public class AlphanumericInputFilter implements InputFilter {
    private Context context;

    public AlphanumericInputFilter(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String value = source.subSequence(start, end).toString();

        // At the start, any non-empty insertion is also refused when the character just after the
        // replaced range is already '@', e.g. typing "a" in front of "@bob".
        if (dstart == 0) {
            if (!value.matches("^@?[a-zA-Z0-9]*$")
                    || (!value.isEmpty() && dend < dest.length() && dest.charAt(dend) == '@')) {
                Toast.makeText(context, R.string.invalid_character, Toast.LENGTH_SHORT).show();
                return "";
            }
        } else if (!value.matches("^[a-zA-Z0-9]*$")) {
            Toast.makeText(context, R.string.invalid_character, Toast.LENGTH_SHORT).show();
            return "";
        }
        // Returning null keeps the source text unchanged, per the InputFilter contract.
        return null;
    }
}
