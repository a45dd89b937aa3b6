package unnamed;

/**
 * A profile gallery that loads its user (to show the backstage ratings) and knows where the
 * backstage item sits among its pictures.
 */
public interface GalleryRatingListener extends UserCallback {

	int getBackstagePosition();
}
