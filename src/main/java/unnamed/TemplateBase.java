package unnamed;

/**
 * Base of the holders of the markers that notification texts carry in place of names.
 */
public class TemplateBase {
}
