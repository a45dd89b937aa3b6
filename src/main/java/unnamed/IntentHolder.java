/*
 * Wraps an Intent with status flags and an optional back-stack option. The constructor sets
 * hasIntent to true, while isHandled and isConsumed start false and are visible within the
 * package.
 */
package unnamed;

import android.content.Intent;

public class IntentHolder {

    boolean isHandled = false;
    public boolean hasIntent = false;
    boolean isConsumed = false;
    public Intent intent = null;

    public BackStackOption backOption = null;

    public IntentHolder(Intent intent){
        this.hasIntent = true;
        this.intent = intent;
    }

    public Intent getIntent() {
        return this.intent;
    }
}
