/*
 * Maps one styled text to another, returning the transformed Spanned.
 */
package unnamed;

import android.text.Spanned;

public interface SpannedTransformer
{
    Spanned transform(Spanned source);
}
