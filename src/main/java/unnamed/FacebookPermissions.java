/*
 * Permission name sets used by FacebookManager: the full read set for login, a birthday-only set,
 * and the publish set.
 */
package unnamed;

public interface FacebookPermissions {
    // Read permissions requested at Facebook login
    String[] READ_PERMISSIONS = new String[]{ "public_profile", "email", "user_birthday", "user_photos" };
    String[] BIRTHDAY_PERMISSIONS = new String[]{ "user_birthday" };

    String[] PUBLISH_PERMISSIONS = new String[]{"publish_actions"};
}
