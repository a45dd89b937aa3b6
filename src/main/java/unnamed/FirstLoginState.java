/*
 * Process-wide singleton holding two flags for the popup manager: firstLogin, which makes one
 * resume skip popups, and wasShown, kept in a static field so its value does not depend on the
 * instance.
 */
package unnamed;

public class FirstLoginState {
    private static FirstLoginState instance;
    private static boolean wasShown = false;
    protected long lastShown = 0;
    private boolean firstLogin = false;

    private FirstLoginState() {
    }

    public static FirstLoginState getInstance() {
        if (instance == null) {
            instance = new FirstLoginState();
        }

        return instance;
    }

    public boolean isWasShown() {
        return wasShown;
    }

    public void setWasShown(boolean wasShown) {
        FirstLoginState.wasShown = wasShown;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }
}
