package unnamed;

/**
 * A page of the main tabs pager, told when its page comes into view.
 */
public interface PageListener extends ViewFeature {

	public void onPageShown();

}
