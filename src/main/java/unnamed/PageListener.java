package unnamed;

/**
 * A page of the main tabs pager that shows a paged list; the list tells it when a page of items
 * has loaded.
 */
public interface PageListener extends ViewFeature {

	public void onPageLoaded(int page);

}
