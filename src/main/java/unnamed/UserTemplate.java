/*
 * Holds the "{[user]}" placeholder token as a constant on a TemplateBase subclass.
 */
package unnamed;

public class UserTemplate extends TemplateBase {

    public static final CharSequence userTemplate = "{[user]}";

}
